/*
 * Request body for confirming a sign-up OTP; it holds the mobile number, the code and the chosen
 * password in fields marked for Gson.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;

@SuppressWarnings({"unused"})
public class ConfirmOTPRequestModel extends APIBaseRequestModel {
    @Expose
    private String mobile;

    @Expose
    private String otp;

    @Expose
    private String password;

    // The phone argument is stored in the field named mobile.
    public ConfirmOTPRequestModel(String phone, String otp, String password) {
        this.mobile = phone;
        this.otp = otp;
        this.password = password;
    }
}
