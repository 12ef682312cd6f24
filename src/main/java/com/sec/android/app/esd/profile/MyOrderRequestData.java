/*
 * Request body built only through the setters; Gson writes orderId as order_id and items as items,
 * and nothing here is read back.
 */
package com.sec.android.app.esd.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sec.android.app.esd.checkout.model.Item;

import java.util.List;

/**
 * Body of PUT orders/@self/id/{id}: the store's order id and the order lines.
 */
public class MyOrderRequestData {

    @SerializedName("order_id")
    @Expose
    private String orderId;

    @SerializedName("items")
    @Expose
    private List<Item> items;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
