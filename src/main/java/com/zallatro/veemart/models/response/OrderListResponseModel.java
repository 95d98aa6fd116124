/*
 * Response whose data key is a list of orders, each a record of id, party, location, reference,
 * invoice, status, dates, totals, order type, payment method, note, items and delivery addresses.
 * Callers read the public fields directly and use isDelivery to branch on the order type. The
 * snake_case keys match those that CreateOrderRequestModel sends.
 */
package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallatro.veemart.models.db.Address;
import com.zallatro.veemart.models.db.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unused", "all"})
public class OrderListResponseModel extends APIBaseResponseModel {
    @Expose
    @SerializedName("data")
    private List<OrderResponse> data = new ArrayList<>();

    public List<OrderResponse> getData() {
        return data;
    }

    public static class OrderResponse {

        /**
         * This is a boxed Integer, so a missing or null ID stays null instead of becoming 0.
         */
        @Expose
        @SerializedName("ID")
        public Integer modelId;

        /**
         * TransactionDate is read into deliveryTime as a plain, unparsed string.
         */
        @Expose
        @SerializedName("TransactionDate")
        public String deliveryTime;

        @Expose
        @SerializedName("PartyName")
        public String name;

        @Expose
        @SerializedName("Location")
        public String location;

        @Expose
        @SerializedName("ReferenceNumber")
        public String referenceNumber;

        @Expose
        @SerializedName("ReferenceDate")
        public Date referenceDate;

        @Expose
        @SerializedName("delivery_date")
        public String deliveryDate;

        /**
         * The grand total arrives as a string and must be converted before any arithmetic.
         */
        @Expose
        @SerializedName("GrandTotal")
        public String grandTotal;

        @Expose
        @SerializedName("InvoiceNumber")
        public int invoiceNumber;

        @Expose
        @SerializedName("Status")
        public String status;

        @Expose
        @SerializedName("CreatedDate")
        public Date createdAt;

        @Expose
        @SerializedName("ModifiedDate")
        public Date updatedAt;

        @Expose
        @SerializedName("payment_method")
        public String paymentMethod;

        @Expose
        @SerializedName("note")
        public String note;

        @Expose
        @SerializedName("order_type")
        public String orderType;

        @Expose
        public List<Item> items;

        @Expose
        @SerializedName("address")
        public List<Address> deliverAddress;

        /**
         * True only when orderType equals "Delivery" exactly, including case. A null type gives
         * false.
         */
        public boolean isDelivery() {
            return "Delivery".equals(this.orderType);
        }
    }
}
