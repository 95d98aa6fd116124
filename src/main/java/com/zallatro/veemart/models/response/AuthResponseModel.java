/*
 * Response whose data key holds a nested object carrying a token string, a Cart and a Customer.
 * Callers reach each one through the nested class's getters after calling getData.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.zallatro.veemart.models.Customer;
import com.zallatro.veemart.models.db.Cart;

@SuppressWarnings({"unused"})
public class AuthResponseModel extends APIBaseResponseModel {
    @Expose private AuthResponseModelChild data;

    public AuthResponseModelChild getData() {
        return data;
    }

    // The keys inside data are token, cart and customer, matching the field names. A missing key
    // leaves its getter returning null.
    public class AuthResponseModelChild {
        @Expose private String token;
        @Expose private Cart cart;
        @Expose private Customer customer;

        public String getToken() {
            return token;
        }

        public Cart getCart() {
            return cart;
        }

        public Customer getCustomer() {
            return customer;
        }
    }
}
