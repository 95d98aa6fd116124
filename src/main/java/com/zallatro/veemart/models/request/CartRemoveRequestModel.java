/*
 * Request body naming a cart by its numeric id and listing the cart items to take out of it. It is
 * filled through setters.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;
import com.zallatro.veemart.models.db.CartItem;

import java.util.List;

@SuppressWarnings({"unused"})
public class CartRemoveRequestModel extends APIBaseRequestModel {
    // Stays 0 unless setCart is called, since no constructor sets it.
    @Expose
    private int cart;

    @Expose
    private List<CartItem> items;

    public void setCart(int id) {
        this.cart = id;
    }

    public void setItems(List<CartItem> items) {
        this.items = items;
    }
}
