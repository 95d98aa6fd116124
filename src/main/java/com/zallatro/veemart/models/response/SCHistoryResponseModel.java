/*
 * Response for a smart card points statement. Its data key holds card number, holder name, mobile,
 * totals redeemed and earned, current points, and a history list of transactions.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

@SuppressWarnings({"unused", "all"})
public class SCHistoryResponseModel extends APIBaseResponseModel {
    @Expose
    private RewardHistoryData data;

    public RewardHistoryData getData() {
        return data;
    }

    public static class RewardHistoryData {
        @Expose
        @SerializedName("CardNumber")
        public String cardNumber;

        @Expose
        @SerializedName("Name")
        public String name;

        @Expose
        @SerializedName("Mobile")
        public String mobile;

        /**
         * The point totals are floats, so fractional points are kept. Absent keys leave them at 0.
         */
        @Expose
        @SerializedName("TotalRedeemed")
        public float totalRedeemed;

        @Expose
        @SerializedName("Points")
        public float point;

        @Expose
        @SerializedName("TotalEarned")
        public float totalEarned;

        /**
         * There is no SerializedName, so the key is history exactly as written.
         */
        @Expose
        public List<RewardTx> history;
    }

    // Each transaction's keys are upper-case, such as POINT, VOUCHERNUMBER, VOUCHERTYPE and
    // BRANCHNAME, apart from TransactionDate. They must match exactly.
    public static class RewardTx {
        @Expose
        @SerializedName("TransactionDate")
        public Date date;

        @Expose
        @SerializedName("POINT")
        public float point;

        @Expose
        @SerializedName("VOUCHERNUMBER")
        public String reference;

        @Expose
        @SerializedName("VOUCHERTYPE")
        public String type;

        @Expose
        @SerializedName("BRANCHNAME")
        public String location;
    }
}
