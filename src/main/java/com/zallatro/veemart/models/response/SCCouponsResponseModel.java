/*
 * Response whose data key wraps a history list of coupons. Each coupon has an id, gift type,
 * voucher code, value, remarks and a validity end date.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

@SuppressWarnings({"unused", "all"})
public class SCCouponsResponseModel extends APIBaseResponseModel {
    @Expose
    private SCCouponData data;

    public SCCouponData getData() {
        return data;
    }

    public static class SCCouponData {
        @Expose
        public List<SCCoupon> history;
    }

    public static class SCCoupon {
        /**
         * This field has no SerializedName, so its key is id as written, while the other keys are
         * capitalized.
         */
        @Expose
        public String id;

        /**
         * GiftType is read into the field called name.
         */
        @Expose
        @SerializedName("GiftType")
        public String name;

        @Expose
        @SerializedName("GiftVoucherCode")
        public String code;

        @Expose
        @SerializedName("Value")
        public String value;

        @Expose
        @SerializedName("Remarks")
        public String remarks;

        @Expose
        @SerializedName("ValidityTo")
        public Date date;
    }
}
