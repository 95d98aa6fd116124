/*
 * Request body for an error report with name, email, message text and mobile number. Gson
 * serializes them under the capitalized keys Name, Email, Message and Mobile.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused"})
public class ErrorReportRequestModel extends APIBaseRequestModel {
    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("Email")
    private String email;

    @Expose
    @SerializedName("Message")
    private String message;

    @Expose
    @SerializedName("Mobile")
    private String mobile;

    // All four parameters are Strings, so the compiler does not check argument order. Mobile comes
    // last, after message.
    public ErrorReportRequestModel(String name, String email, String message,
                                   String mobile) {
        this.name = name;
        this.email = email;
        this.message = message;
        this.mobile = mobile;
    }
}
