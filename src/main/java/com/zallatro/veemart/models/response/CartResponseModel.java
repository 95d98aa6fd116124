/*
 * Response whose data key is a list of cart lines. Each line is a flat record of item id, barcode,
 * name, image, prices, quantity, subcategory and stock flag, read as public fields.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings({"unused", "all"})
public class CartResponseModel extends APIBaseResponseModel {
    @Expose
    private List<CartRespItem> data;

    public List<CartRespItem> getData() {
        return data;
    }

    // Keys missing from the JSON leave Java defaults: 0 for the numbers, null for the strings and
    // false for isInStock.
    public static class CartRespItem {
        @Expose
        @SerializedName("ItemID")
        public int itemId;

        @Expose
        @SerializedName("Barcode")
        public String barcode;

        @Expose
        @SerializedName("ItemName")
        public String itemName;

        /**
         * The key here is lowercase image, unlike the capitalized keys around it.
         */
        @Expose
        @SerializedName("image")
        public String itemImage;

        @Expose
        @SerializedName("MRP")
        public float mrp;

        @Expose
        @SerializedName("SalesPrice")
        public float salesPrice;

        @Expose
        @SerializedName("NetAmount")
        public float netAmount;

        @Expose
        @SerializedName("Quantity")
        public float quantity;

        @Expose
        @SerializedName("SubCategoryID")
        public int subCategoryId;

        /**
         * Filled from the ShowOnline key, so its value is exactly what the server sends as
         * ShowOnline.
         */
        @Expose
        @SerializedName("ShowOnline")
        public boolean isInStock;
    }
}
