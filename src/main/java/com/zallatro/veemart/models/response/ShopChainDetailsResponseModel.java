/*
 * Response with a list of Shop records under data and an integer under Version, exposed as
 * getMinVersion. A missing Version leaves it at 0.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallatro.veemart.models.Shop;

import java.util.List;

@SuppressWarnings({"unused"})
public class ShopChainDetailsResponseModel extends APIBaseResponseModel {
    @Expose
    private List<Shop> data;

    @Expose
    @SerializedName("Version")
    private int minVersion;

    public List<Shop> getData() {
        return data;
    }

    public int getMinVersion() {
        return minVersion;
    }
}
