package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.zallatro.veemart.models.Offer;

import java.util.List;

@SuppressWarnings({"unused"})
public class OfferListResponseModel extends APIBaseResponseModel {
    @Expose
    private List<Offer> data;

    // Null, not empty, when the response has no "data" key.
    public List<Offer> getData() {
        return data;
    }
}
