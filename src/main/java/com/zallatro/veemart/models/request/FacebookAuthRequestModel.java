/*
 * Request body carrying a single Facebook sign-in token. Gson serializes it under the JSON key
 * facebook_token rather than the field name.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused"})
public class FacebookAuthRequestModel extends APIBaseRequestModel {
    @Expose
    @SerializedName("facebook_token")
    private String facebookToken;

    public FacebookAuthRequestModel(String token) {
        this.facebookToken = token;
    }
}
