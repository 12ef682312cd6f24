/*
 * Read-only reply that Gson fills from the JSON keys order_status, order_id and store_id.
 */
package com.sec.android.app.esd.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What the payment status script passes to OrderCB.echo: status 1 ok, 0 incomplete, -1 failed.
 */
public class OrderStatusResponse {

    /**
     * An int, so a reply without order_status reads as 0, the incomplete state.
     */
    @SerializedName("order_status")
    @Expose
    private int orderStatus;

    @SerializedName("order_id")
    @Expose
    private String orderID;

    @SerializedName("store_id")
    @Expose
    private String store;

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getStore() {
        return store;
    }
}
