/*
 * Holds one chosen sub-item and its quantity as a Realm object that Gson can read from and write
 * to JSON. Quantity changes go through increaseQuantity and reduceQuantity, and reduceQuantity
 * never leaves it below zero.
 */
package com.zallatro.veemart.models.db;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class CartSubItem extends RealmObject {

    @Expose
    @SerializedName("id")
    private int modelId;

    @Expose
    @SerializedName("sub_item")
    private int subItem;

    @Expose
    @SerializedName("quantity")
    private Float quantity;

    public CartSubItem(int subItem, Float quantity) {
        this();

        this.subItem = subItem;
        this.quantity = quantity;
    }

    public CartSubItem() {}

    public void increaseQuantity(float quantity) {
        this.quantity = this.quantity + quantity;
    }

    /**
     * Subtracts and then clamps at zero, so a quantity of 2 reduced by 5 ends at 0 rather than -3.
     */
    public void reduceQuantity(float quantity) {
        this.quantity = this.quantity - quantity;

        if(this.quantity < 0) {
            this.quantity = 0f;
        }
    }

    public int getModelId() {
        return modelId;
    }

    public int getSubItem() {
        return subItem;
    }

    public Float getQuantity() {
        return quantity;
    }
}
