/*
 * Entry point for parsing the suggestions JSON; result is null when the reply has no result key.
 */
package com.sec.android.app.esd.textsearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The root of the suggestions reply.
 */
public class SuggesetionModel {

    @Expose
    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return result;
    }
}
