/*
 * Holds one offer image, whose URL Gson reads from the JSON key ImageUrl.
 */
package com.zallatro.veemart.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/*
* Store the offer image details
* */
public class OfferImage {
    @SerializedName(value = "ImageUrl")
    @Expose
    public String imageUrl;
}
