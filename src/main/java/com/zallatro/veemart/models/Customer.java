/*
 * Holds a customer record read from JSON by Gson; id, name and points have getters, while avatar
 * and phone are public fields.
 */
package com.zallatro.veemart.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Customer {
    /**
     * The JSON key "id" fills modelId, which getId returns.
     */
    @SerializedName(value = "id")
    @Expose
    private int modelId;
    @Expose
    private String name;
    @Expose
    private String location;
    @Expose
    private int points;
    @Expose
    private boolean is_active;
    @Expose
    public String avatar;
    @Expose
    public String phone;

    public int getId() {
        return modelId;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }
}
