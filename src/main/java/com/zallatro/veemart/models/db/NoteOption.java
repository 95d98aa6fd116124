/*
 * Holds a named note choice that can be linked to a cart item, with identity taken from its id
 * alone. setModelId returns the same object, so creation and id assignment can be chained.
 */
package com.zallatro.veemart.models.db;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class NoteOption extends RealmObject {

    @PrimaryKey
    @Expose
    @SerializedName("id")
    private int modelId;

    @Expose
    private String name;

    private CartItem cartItem;

    public NoteOption(String name) {
        this.name = name;
    }

    public NoteOption() {}

    public String getName() {
        return name;
    }

    public int getModelId() {
        return modelId;
    }

    public NoteOption setModelId(int id) {
        this.modelId = id;

        return this;
    }

    public void setCartItem(CartItem cartItem) {
        this.cartItem = cartItem;
    }

    /**
     * Only modelId is compared, so two options made with just a name both keep id 0 and are equal
     * until setModelId gives them distinct ids.
     */
    @Override
    public boolean equals(Object other) {
        if(this == other) return true;

        if(other == null || getClass() != other.getClass()) return false;

        NoteOption that = (NoteOption)other;

        return modelId == that.modelId;
    }

    @Override
    public int hashCode() {
        return modelId;
    }
}
