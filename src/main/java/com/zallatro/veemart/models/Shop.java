/*
 * Holds a shop branch's details read from JSON by Gson: name, banner list, contact channels,
 * delivery charge and threshold, and coordinates. Fields are private and read through getters;
 * only the id has a setter.
 */
package com.zallatro.veemart.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/*
*
* Shop
* */
public class Shop {
    /**
     * The id comes from the JSON key OnlineBranchID, not "id".
     */
    @SerializedName(value = "OnlineBranchID")
    @Expose
    private int modelId;

    @SerializedName(value = "name")
    @Expose
    private String name;

    @SerializedName(value = "banners")
    @Expose
    private List<String> banners;

    @SerializedName(value = "customer_care")
    @Expose
    private String customerCare;

    /**
     * The delivery charge and threshold are floats kept as read; nothing in this class applies
     * them to an amount.
     */
    @SerializedName(value = "delivery_charge")
    @Expose
    private float deliveryCharge;

    @SerializedName(value = "delivery_threshold")
    @Expose
    private float deliveryThreshold;

    /**
     * Coordinates are kept as strings, so callers must parse them before using them as numbers.
     */
    @SerializedName(value = "location_lat")
    @Expose
    private String locationLat;

    @SerializedName(value = "location_long")
    @Expose
    private String locationLong;

    @SerializedName(value = "email")
    @Expose
    private String email;

    @SerializedName(value = "whatsapp")
    @Expose
    private String whatsapp;

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public String getName() {
        return name;
    }

    public List<String> getBanners() {
        return banners;
    }

    public String getCustomerCare() {
        return customerCare;
    }

    public float getDeliveryCharge() {
        return deliveryCharge;
    }

    public float getDeliveryThreshold() {
        return deliveryThreshold;
    }

    public String getLatitude() {
        return locationLat;
    }

    public String getLongitude() {
        return locationLong;
    }

    public String getEmail() {
        return email;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    @Override
    public String toString() {
        // Returns only the name, so anything that prints a Shop shows its name; a null name gives
        // null.
        return name;
    }
}
