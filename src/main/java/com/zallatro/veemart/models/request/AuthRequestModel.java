/*
 * Request body carrying a mobile number and a password, serialized by Gson under the keys mobile
 * and password, which are the field names.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;

@SuppressWarnings({"unused"})
public class AuthRequestModel extends APIBaseRequestModel {
    @Expose
    private String mobile;

    @Expose
    private String password;

    public AuthRequestModel(String mobile, String password) {
        this.mobile = mobile;
        this.password = password;
    }
}
