/*
 * Request body pairing a mobile number with a smart card number. Gson serializes them as Mobile
 * and CardNumber, the same keys that RewardResponseModel reads back.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused"})
public class RewardCardRequestModel extends APIBaseRequestModel {
    @Expose
    @SerializedName("Mobile")
    private String mobileNumber;

    @Expose
    @SerializedName("CardNumber")
    private String smartCardNumber;

    public RewardCardRequestModel(String mobileNumber, String cardNumber) {
        this.mobileNumber = mobileNumber;
        this.smartCardNumber = cardNumber;
    }
}
