/*
 * Response whose data key holds a referral count, an integer earned total, and a history list of
 * referred card holders with the points each one added.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings({"unused", "all"})
public class SCReferResponseModel extends APIBaseResponseModel {
    @Expose
    private SCReferData data;

    public SCReferData getData() {
        return data;
    }

    public static class SCReferData {
        @Expose
        @SerializedName("Referrals")
        public int referrals;

        @Expose
        @SerializedName("Earned")
        public int earned;

        @Expose
        public List<SCRefer> history;
    }

    public static class SCRefer {
        @Expose
        @SerializedName("CardHolderName")
        public String name;

        /**
         * AddPoint is kept as a string here, unlike the integer Earned total.
         */
        @Expose
        @SerializedName("AddPoint")
        public String earnings;
    }
}
