/*
 * Request body holding one phone number, sent under the JSON key mobile.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;

public class ResendAccessKeyRequestModel extends APIBaseRequestModel {
    @Expose
    private String mobile;

    public ResendAccessKeyRequestModel(String phone) {
        this.mobile = phone;
    }
}
