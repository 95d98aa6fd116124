/*
 * Request body carrying a single Google sign-in token. Gson serializes it under the JSON key
 * google_token rather than the field name.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused"})
public class GoogleAuthRequestModel extends APIBaseRequestModel {
    @Expose
    @SerializedName("google_token")
    private String googleToken;

    public GoogleAuthRequestModel(String token) {
        this.googleToken = token;
    }
}
