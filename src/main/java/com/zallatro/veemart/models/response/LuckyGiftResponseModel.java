/*
 * Response whose data key holds one gift with a numeric id, expiry date and time, value, type,
 * name, description and footer text, all read as public fields.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "all"})
public class LuckyGiftResponseModel extends APIBaseResponseModel {
    @Expose
    private LuckyGift data;

    public LuckyGift getData() {
        return data;
    }

    // Only GiftID is numeric. The value and the expiry parts stay strings as sent, so any
    // arithmetic or date comparison must parse them first.
    public static class LuckyGift {
        @Expose
        @SerializedName("GiftID")
        public int id;

        @Expose
        @SerializedName("ExpiryDate")
        public String expiryDate;

        @Expose
        @SerializedName("ExpiryTime")
        public String expiryTime;

        @Expose
        @SerializedName("GiftValue")
        public String value;

        @Expose
        @SerializedName("GiftType")
        public String type;

        @Expose
        @SerializedName("GiftName")
        public String name;

        @Expose
        @SerializedName("GiftDescription")
        public String description;

        @Expose
        @SerializedName("GiftFooter")
        public String footer;
    }
}
