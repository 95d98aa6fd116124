/*
 * Request body pairing an OTP with a smart card number, serialized as OTP and CardNumber. Both are
 * kept as strings, so any leading zeros are preserved.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused"})
public class SCVerifyRequestModel extends APIBaseRequestModel {
    @Expose
    @SerializedName("OTP")
    private String otp;

    @Expose
    @SerializedName("CardNumber")
    private String smartCardNumber;

    public SCVerifyRequestModel(String otp, String cardNumber) {
        this.otp = otp;
        this.smartCardNumber = cardNumber;
    }
}
