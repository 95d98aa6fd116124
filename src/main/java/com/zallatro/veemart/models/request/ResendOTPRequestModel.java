/*
 * Request body holding a single phone number. The constructor stores it, and Gson sends it under
 * the key mobile.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;

@SuppressWarnings({"unused"})
public class ResendOTPRequestModel extends APIBaseRequestModel {
    @Expose
    private String mobile;

    public ResendOTPRequestModel(String phone) {
        this.mobile = phone;
    }
}
