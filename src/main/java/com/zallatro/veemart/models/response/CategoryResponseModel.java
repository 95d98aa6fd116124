/*
 * Response carrying a list of Category records under data and a server timestamp under ServerDate.
 * Gson parses that timestamp into a Date according to its configured date handling.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallatro.veemart.models.db.Category;

import java.util.Date;
import java.util.List;

@SuppressWarnings({"unused"})
public class CategoryResponseModel extends APIBaseResponseModel {
    @Expose
    private List<Category> data;

    @Expose
    @SerializedName("ServerDate")
    private Date time;

    public List<Category> getData() {
        return data;
    }

    public Date getTime() {
        return time;
    }
}
