/*
 * Plain holder for one finished order, with no JSON or database mapping; every field starts as
 * null and is filled through the setters.
 */
package com.sec.android.app.esd.profile;

import com.sec.android.app.esd.checkout.model.Item;

import java.util.List;

/**
 * A finished store order: the store's order id and name, the server's order id, the lines, and
 * the scope ("direct_buy" or "cart").
 */
public class MyOrderData {

    private String orderId;
    private String storeName;
    private String serverOrderId;
    private String scope;
    private List<Item> items;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getServerOrderId() {
        return serverOrderId;
    }

    public void setServerOrderId(String serverOrderId) {
        this.serverOrderId = serverOrderId;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getItems.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }
}
