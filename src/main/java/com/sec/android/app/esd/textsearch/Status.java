/*
 * Gson reads end_time into a long, which is 0 when the key is absent. Being Serializable, the
 * status can travel in a Bundle or an Intent extra.
 */
package com.sec.android.app.esd.textsearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The status of an offer; a deal's countdown ends at endTime (UTC milliseconds).
 */
public class Status implements Serializable {

    @Expose
    @SerializedName("end_time")
    private long endTime;

    public long getEndTime() {
        return endTime;
    }
}
