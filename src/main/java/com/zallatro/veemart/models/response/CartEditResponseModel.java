/*
 * Response whose data key holds the resulting Cart together with a list named response, made of
 * per-item status objects.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.zallatro.veemart.models.db.Cart;

import java.util.List;

@SuppressWarnings({"unused", "all"})
public class CartEditResponseModel extends APIBaseResponseModel {
    @Expose
    private CartEditResponseModelChild data;

    public CartEditResponseModelChild getData() {
        return data;
    }

    // Each entry carries success and error strings. Neither has a getter, so callers of this class
    // only reach the cart through getCart.
    public class CartItemStatus {
        @Expose private String success;
        @Expose private String error;
    }

    public class CartEditResponseModelChild {
        @Expose private Cart cart;
        @Expose private List<CartItemStatus> response;

        public Cart getCart() {
            return cart;
        }
    }
}
