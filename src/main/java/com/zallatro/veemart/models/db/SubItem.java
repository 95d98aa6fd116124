/*
 * Describes a priced variant of an item, keyed by its id and read from JSON by Gson.
 */
package com.zallatro.veemart.models.db;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SubItem extends RealmObject {

    public static final String fieldItem = "item";

    @PrimaryKey
    @Expose
    @SerializedName("id")
    private int modelId;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * A primitive float, so it reads as 0 rather than null when the JSON omits price.
     */
    @Expose
    @SerializedName("price")
    private float price;

    public SubItem() {}

    public int getModelId() {
        return modelId;
    }

    public String getDescription() {
        return description;
    }

    public float getPrice() {
        return price;
    }
}
