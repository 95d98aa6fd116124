/*
 * Response wrapper whose data key holds a list of Item records, which getData returns as parsed.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.zallatro.veemart.models.db.Item;

import java.util.List;

@SuppressWarnings({"unused"})
public class ItemListResponseModel extends APIBaseResponseModel {
    @Expose
    private List<Item> data;

    public List<Item> getData() {
        return data;
    }
}
