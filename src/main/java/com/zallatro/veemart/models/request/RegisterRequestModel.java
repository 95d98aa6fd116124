/*
 * Request body with phone, name and location strings. The field names serve directly as JSON keys,
 * and the constructor takes the values in that same order.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;

@SuppressWarnings({"unused"})
public class RegisterRequestModel extends APIBaseRequestModel {
    @Expose
    private String phone;

    @Expose
    private String name;

    @Expose
    private String location;

    public RegisterRequestModel(String phone, String name, String location) {
        this.phone = phone;
        this.name = name;
        this.location = location;
    }
}
