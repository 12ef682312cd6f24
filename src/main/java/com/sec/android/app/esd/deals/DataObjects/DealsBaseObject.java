/*
 * Gson model of a deals response. The three annotated fields come from the JSON body, and the five
 * plain ones are filled through setters by the code that parsed it.
 */
package com.sec.android.app.esd.deals.DataObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter;

import java.util.List;

/**
 * A deals response: its title, the deals and the facets. Total count, xdid, result type, campaign
 * and listing ids come from the response headers and the request, set after parsing.
 */
public class DealsBaseObject {

    @Expose
    @SerializedName("title")
    private String title;
    /**
     * Starts null and stays null when the key is missing, so callers must check before iterating;
     * an empty JSON array gives an empty list instead.
     */
    @Expose
    @SerializedName("deals")
    private List<DealsData> deals = null;
    @Expose
    @SerializedName("gen_facets_values")
    private List<SearchMainDataForFilter.GenFacetsValue> genFacetsValues = null;
    private String totalCount;
    private String xdid;
    private String resType;
    private String campaignId;
    private String curatedListingId;

    public String getTitle() {
        return title;
    }

    public List<DealsData> getDeals() {
        return deals;
    }

    public List<SearchMainDataForFilter.GenFacetsValue> getGenFacetsValues() {
        return genFacetsValues;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getXdid() {
        return xdid;
    }

    public void setXdid(String xdid) {
        this.xdid = xdid;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getCuratedListingId() {
        return curatedListingId;
    }

    public void setCuratedListingId(String curatedListingId) {
        this.curatedListingId = curatedListingId;
    }
}
