/*
 * Leaf of the suggestions JSON, which Gson reads from the key suggestion; it is null when that key
 * is absent.
 */
package com.sec.android.app.esd.textsearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One suggested term.
 */
public class Suggestion {

    @Expose
    @SerializedName("suggestion")
    private String suggestion;

    public String getSuggestion() {
        return suggestion;
    }
}
