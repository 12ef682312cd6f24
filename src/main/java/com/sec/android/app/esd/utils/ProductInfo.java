/*
 * Gson model for one product record. SerializedName maps each JSON key, including the capitalised
 * "Price", to a private field. There are only getters, so values come from deserialization alone.
 */
package com.sec.android.app.esd.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ProductInfo {

    /**
     * Expose matters only for a Gson instance built to exclude unannotated fields. Keys absent
     * from the JSON leave their field null.
     */
    @SerializedName("productId")
    @Expose
    private String productId;
    @SerializedName("customDimensions")
    @Expose
    private HashMap<String, String> customDimensions;
    @SerializedName("Price")
    @Expose
    private String price;
    @SerializedName("productTitle")
    @Expose
    private String productTitle;
    @SerializedName("position")
    @Expose
    private String position;
    @SerializedName("productList")
    @Expose
    private String productList;
    @SerializedName("screenName")
    @Expose
    private String screenName;

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getPosition() {
        return position;
    }

    public String getProductList() {
        return productList;
    }

    public String getScreenName() {
        return screenName;
    }

    public Map<String, String> getCustomDimensions() {
        // Returns the stored HashMap itself, typed as Map, so changes made by the caller affect
        // this object.
        return customDimensions;
    }
}
