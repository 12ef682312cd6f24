/*
 * Gson model of the checkout reply, adding a cookie list to the direct buy fields it inherits.
 */
package com.sec.android.app.esd.checkout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of PUT carts/@self/checkout: what a direct buy returns, plus the cookies to set for the
 * store's checkout host. The store id is not in the reply; the controller sets it.
 */
public class CartCheckoutStoreResponse extends DirectBuyResponse {

    @SerializedName("cookies")
    @Expose
    private ArrayList<String> cookies;

    /**
     * transient, so Gson neither reads nor writes it; it holds only what setStoreID puts there.
     */
    private transient String storeID;

    public ArrayList<String> getCookies() {
        return cookies;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }
}
