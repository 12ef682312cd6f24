/*
 * Middle level of the suggestions JSON: SuggesetionModel.result holds it, and it holds the
 * Suggestion items. The list is null when the key is absent.
 */
package com.sec.android.app.esd.textsearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The result part of the suggestions reply.
 */
public class Result {

    @Expose
    @SerializedName("suggestions")
    private List<Suggestion> suggestions;

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }
}
