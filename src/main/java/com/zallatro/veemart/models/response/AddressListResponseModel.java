/*
 * Response wrapper whose data key holds a list of Address records. getData returns null if that
 * key is absent.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.zallatro.veemart.models.db.Address;

import java.util.List;

@SuppressWarnings("all")
public class AddressListResponseModel extends APIBaseResponseModel {
    @Expose private List<Address> data;

    public List<Address> getData() {
        return data;
    }
}
