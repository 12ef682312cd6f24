/*
 * Gson reads the reply's id key into an int, which is 0 when the key is absent.
 */
package com.sec.android.app.esd.wishlist.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of adding or deleting a wishlist item: the id of the item concerned.
 */
public class CartAddUpdateDeleteResponse {

    @SerializedName("id")
    @Expose
    private int id;

    public int getId() {
        return id;
    }
}
