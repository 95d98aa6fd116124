/*
 * Request body giving a barcode and a quantity, sent as Barcode and Quantity. Quantity is a float,
 * so fractional amounts such as 1.5 go through unchanged.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused"})
public class SyncCartRequestModel extends APIBaseRequestModel {
    @Expose
    @SerializedName("Barcode")
    String barcode;

    @Expose
    @SerializedName("Quantity")
    float quantity;

    // Quantity comes first here, the reverse of the field order.
    public SyncCartRequestModel(float quantity, String barcode) {
        this.barcode = barcode;
        this.quantity = quantity;
    }
}
