/*
 * Response wrapper whose data key holds one Shop, which getData returns as parsed.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.zallatro.veemart.models.Shop;

@SuppressWarnings({"unused"})
public class ShopInfoResponseModel extends APIBaseResponseModel {
    @Expose
    private Shop data;

    public Shop getData() {
        return data;
    }
}
