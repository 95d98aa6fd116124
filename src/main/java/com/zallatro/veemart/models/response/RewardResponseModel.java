/*
 * Response whose data key holds one reward card record with card id, mobile, card number, card
 * type, points and last modified date.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings({"unused", "all"})
public class RewardResponseModel extends APIBaseResponseModel {
    @Expose
    private Reward data;

    public Reward getData() {
        return data;
    }

    public static class Reward {
        @Expose
        @SerializedName("ConsumerCardID")
        public String id;

        @Expose
        @SerializedName("Mobile")
        public String mobileNumber;

        @Expose
        @SerializedName("CardNumber")
        public String smartCardNumber;

        @Expose
        @SerializedName("CardType")
        public String cardType;

        /**
         * Points arrive under the lowercase key point and are kept as a string, not a number.
         */
        @Expose
        @SerializedName("point")
        public String earnPoint;

        /**
         * ModifiedDate is parsed into a Date through Gson's date handling.
         */
        @Expose
        @SerializedName("ModifiedDate")
        public Date date;
    }
}
