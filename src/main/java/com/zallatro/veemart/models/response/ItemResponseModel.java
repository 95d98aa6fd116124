/*
 * Response wrapper whose data key holds one Item, which getData returns, or null when absent.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.zallatro.veemart.models.db.Item;

@SuppressWarnings({"unused"})
public class ItemResponseModel extends APIBaseResponseModel {
    @Expose
    private Item data;

    public Item getData() {
        return data;
    }
}
