/*
 * Response wrapper whose data key holds a single Address, which getData returns as parsed.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.zallatro.veemart.models.db.Address;

@SuppressWarnings({"unused"})
public class AddressResponseModel extends APIBaseResponseModel {
    @Expose private Address data;

    public Address getData() {
        return data;
    }
}
