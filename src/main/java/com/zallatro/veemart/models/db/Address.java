/*
 * Stores a delivery address as a Realm object keyed by AddressID, mapped to and from JSON through
 * Gson field names. Getters and setters wrap the private fields, while latitude and longitude are
 * public and also have setters. There are two text forms: toString gives a one-line summary led by
 * name and mobile, and detailsString gives a form with the mobile on its own line. Equality and
 * the hash both depend on the id alone.
 */
package com.zallatro.veemart.models.db;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Address extends RealmObject {
    /**
     * Name of the primary-key field as Realm queries spell it; it has to match the modelId field
     * below.
     */
    public static final String fieldModelId = "modelId";

    @Expose
    @SerializedName("AddressID")
    @PrimaryKey
    private int modelId;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Address")
    private String addressLine1;
    @Expose
    @SerializedName("BuildingName")
    private String addressLine2;
    @Expose
    @SerializedName("Landmark")
    private String landmark;
    @Expose
    @SerializedName("PinCode")
    private String pincode;
    @Expose
    @SerializedName("District")
    private String district;
    @Expose
    @SerializedName("AddressType")
    private String type;
    @Expose
    @SerializedName("Mobile1")
    private String mobile;
    @Expose
    @SerializedName("Mobile2")
    private String alternateMobile;
    @Expose
    @SerializedName("Location_lat")
    public double latitude;
    /**
     * The JSON key here is Location_log, not Location_long.
     */
    @Expose
    @SerializedName("Location_log")
    public double longitude;

    public Address() {
    }

    public int getModelId() { return this.modelId; }

    public void setModelId(int modelId) { this.modelId = modelId; }

    public String getName() { return this.name; }

    public void setName(String name) { this.name = name; }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPincode() { return this.pincode; }

    public void setPincode(String pincode) { this.pincode = pincode; }

    public String getAddressLine1() { return this.addressLine1; }

    public void setAddressLine1(String addressLine1) { this.addressLine1 = addressLine1; }

    public String getAddressLine2() { return this.addressLine2; }

    public void setAddressLine2(String addressLine2) { this.addressLine2 = addressLine2; }

    public String getLandmark() { return this.landmark; }

    public void setLandmark(String landmark) { this.landmark = landmark; }

    public String getDistrict() { return this.district; }

    public void setDistrict(String district) { this.district = district; }

    public String getType() {
        // Returns an empty string instead of null, so callers can compare or show the type without
        // a null check.
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // A null field appears as the text "null", because string concatenation converts it.
        return "" + this.name + ", " + this.mobile + ", " + this.pincode + ", " + this.addressLine1 + ", " + this.addressLine2 + ", " + this.landmark;
    }

    public String detailsString() {
        return "" + this.addressLine1 + ", " + this.addressLine2 + ", " + this.landmark + ", " + this.pincode + ", " + "\n" + this.mobile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Address address = (Address) o;
        return modelId == address.modelId;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which keeps hash codes consistent with equals; for example,
        // AddressID 42 hashes to 42.
        return modelId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
