/*
 * Gson model of one deal, read through getters only. Price and image reuse the search result
 * types, and status reuses the search Status.
 */
package com.sec.android.app.esd.deals.DataObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.Status;

/**
 * One deal: a single store's offer with its price, image, status (end time) and link. The
 * remaining time is not part of the JSON.
 */
public class DealsData {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("store_id")
    private String storeId;
    @Expose
    @SerializedName("store_logo")
    private String storeLogo;
    @Expose
    @SerializedName("cta")
    private String cta;
    /**
     * A primitive int, so a missing key reads as 0, not null.
     */
    @Expose
    @SerializedName("display_count")
    private int displayCount;
    @Expose
    @SerializedName("price")
    private SearchMainData.PriceInfo price;
    @Expose
    @SerializedName("image")
    private SearchMainData.ProductImage image;
    @Expose
    @SerializedName("status")
    private Status status;
    private String timeRemaining;

    public String getTitle() {
        return title;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public String getCta() {
        return cta;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public SearchMainData.PriceInfo getPrice() {
        return price;
    }

    public SearchMainData.ProductImage getImage() {
        return image;
    }

    public Status getStatus() {
        return status;
    }

    public String getTimeRemaining() {
        return timeRemaining;
    }
}
