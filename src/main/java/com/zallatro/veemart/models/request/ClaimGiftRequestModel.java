/*
 * Request body that claims a gift by id. It is sent under the keys giftID and IsAssigned. JSON
 * keys are case-sensitive, so both spellings must stay exactly as written.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused"})
public class ClaimGiftRequestModel extends APIBaseRequestModel {
    @Expose
    @SerializedName("giftID")
    private int id;

    @Expose
    @SerializedName("IsAssigned")
    private boolean assigned;

    public ClaimGiftRequestModel(int id, boolean assigned) {
        this.id = id;
        this.assigned = assigned;
    }
}
