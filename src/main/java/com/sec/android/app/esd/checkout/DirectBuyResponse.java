/*
 * Read-only to callers: it has getters and no setters, so every field holds what the reply
 * carried, or null when the key was absent.
 */
package com.sec.android.app.esd.checkout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sec.android.app.esd.checkout.model.Item;

import java.util.List;

/**
 * Reply of POST buys/@self: the store checkout page, an optional dummy page loaded first, and the
 * server's order id and lines.
 */
public class DirectBuyResponse {

    @SerializedName("checkout_url")
    @Expose
    private String checkoutUrl;

    @SerializedName("checkout_dummy_url")
    @Expose
    private String checkout_dummy_url;

    /**
     * 0 no dummy page, 1 load it, 2 load it and mark it loaded for this run.
     */
    @SerializedName("checkout_dummy_url_loading")
    @Expose
    private Integer checkout_dummy_url_loading;

    /**
     * 1 turns the synthetic click on.
     */
    @SerializedName("checkout_synthetic_click")
    @Expose
    private Integer checkout_synthetic_click;

    @SerializedName("order_id")
    @Expose
    private String orderId;

    /**
     * Each Item keeps every key of its order line as raw JSON, so lines pass on unchanged.
     */
    @SerializedName("items")
    @Expose
    private List<Item> items;

    public String getCheckoutUrl() {
        return checkoutUrl;
    }

    public String getCheckout_dummy_url() {
        return checkout_dummy_url;
    }

    /**
     * Boxed, so it is null when the key is missing; unboxing it for a comparison with 1 or 2 needs
     * a null check first.
     */
    public Integer getCheckout_dummy_url_loading() {
        return checkout_dummy_url_loading;
    }

    /**
     * Also boxed and null when absent, so only a non-null value of 1 counts as on.
     */
    public Integer getCheckout_synthetic_click() {
        return checkout_synthetic_click;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<Item> getItems() {
        return items;
    }
}
