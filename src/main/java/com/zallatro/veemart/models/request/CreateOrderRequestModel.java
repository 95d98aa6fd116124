/*
 * Request body for placing an order, holding a note, order type, delivery date and time, and
 * payment method, all as strings. The snake_case field names are themselves the JSON keys.
 */
package com.zallatro.veemart.models.request;

import com.google.gson.annotations.Expose;

@SuppressWarnings({"unused"})
public class CreateOrderRequestModel extends APIBaseRequestModel {
    @Expose
    private String note;

    @Expose
    private String order_type;

    @Expose
    private String delivery_date;

    @Expose
    private String delivery_time;

    @Expose
    private String payment_method;

    // All five parameters are Strings, so the compiler cannot catch swapped arguments. Keep this
    // order.
    public CreateOrderRequestModel(String note, String orderType, String deliveryDate,
                                   String deliveryTime, String paymentMethod) {
        this.note = note;
        this.order_type = orderType;
        this.delivery_date = deliveryDate;
        this.delivery_time = deliveryTime;
        this.payment_method = paymentMethod;
    }
}
