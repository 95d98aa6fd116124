/*
 * Request body for creating an account from name, mobile, gender, postcode, email and location
 * strings. The field names are the JSON keys, except that postCode is sent as postcode.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused"})
public class SignUpRequestModel extends APIBaseRequestModel {
    @Expose
    private String name;

    @Expose
    private String mobile;

    @Expose
    private String gender;

    @Expose
    @SerializedName("postcode")
    private String postCode;

    @Expose
    private String email;

    @Expose
    private String location;

    @Expose
    private String password;

    public SignUpRequestModel(String name, String phone, String gender,
                              String postCode, String email, String location) {
        this.name = name;
        this.mobile = phone;
        this.gender = gender;
        this.postCode = postCode;
        this.email = email;
        this.location = location;
        // Set to an empty string rather than left null, so Gson still emits the password key even
        // though it skips null fields by default.
        this.password = "";
    }
}
