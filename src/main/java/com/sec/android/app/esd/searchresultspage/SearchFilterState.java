/*
 * Pairs a TextSearchRequest with a separate copy of a set of facet values.
 */
package com.sec.android.app.esd.searchresultspage;

import com.sec.android.app.esd.textsearch.SearchMainDataForFilter;
import com.sec.android.app.esd.textsearch.TextSearchRequest;

import java.util.HashSet;

public class SearchFilterState {
    private TextSearchRequest request;
    private HashSet<SearchMainDataForFilter.GenFacetsValue> facets = null;

    public TextSearchRequest getRequest() {
        return request;
    }

    public void setRequest(TextSearchRequest request) {
        this.request = request;
    }

    public HashSet<SearchMainDataForFilter.GenFacetsValue> getFacets() {
        return facets;
    }

    /**
     * Copying means later edits to the caller's set do not change this one. A null argument throws
     * NullPointerException, and getFacets returns null until this method runs.
     */
    public void setFacets(HashSet<SearchMainDataForFilter.GenFacetsValue> facets) {
        this.facets = new HashSet<>(facets);
    }

}
