/*
 * One entry that Gson reads from a trending keywords reply; value is null when the item has no
 * value key.
 */
package com.sec.android.app.esd.textsearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One item of the trending keywords reply.
 */
public class TrendingModel {

    @Expose
    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }
}
