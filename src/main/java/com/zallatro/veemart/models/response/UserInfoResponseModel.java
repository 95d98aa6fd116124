/*
 * Response wrapper whose data key holds one Customer record, which getData returns as parsed.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.zallatro.veemart.models.Customer;

@SuppressWarnings({"unused"})
public class UserInfoResponseModel extends APIBaseResponseModel {
    @Expose private Customer data;

    public Customer getData() {
        return data;
    }
}
