/*
 * Request body holding one free-text feedback message. It is sent under the capitalized JSON key
 * Message instead of the field name.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused"})
public class FeedbackRequestModel extends APIBaseRequestModel {
    @Expose
    @SerializedName("Message")
    private String message;

    public FeedbackRequestModel(String message) {
        this.message = message;
    }
}
