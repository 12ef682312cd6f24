/*
 * Carries the state of one search results screen. Fields marked @SerializedName take the named
 * JSON keys when Gson reads a response. The others hold filter data, listing and deal IDs, the
 * selected store, device ID, image ID and ROI list, which are set through setters. The result list
 * starts empty and grows by appending, and its getter hands out the live list, so the adapters and
 * callers all share it.
 */
package com.sec.android.app.esd.searchresultspage;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sec.android.app.esd.deals.DataObjects.DealsBaseObject;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsData {

    private final String TAG = SearchResultsData.class.getSimpleName();

    @SerializedName("deals_results")
    @Expose
    private DealsBaseObject deals_results;

    @SerializedName("trending_results")
    @Expose
    private SearchMainDataForFilter trending_data;

    private SearchMainDataForFilter filterData;

    @SerializedName("results")
    @Expose
    private ArrayList<SearchMainData> data = new ArrayList<>();

    @SerializedName("title")
    @Expose
    private String searchResultsTitle;

    @SerializedName("res_type")
    @Expose
    private String res_type;

    @SerializedName("pickboxID")
    @Expose
    private String pickboxID;

    @SerializedName("campaignID")
    @Expose
    private String campaignID;

    private String curatedListingID;     //curated listing id

    private String dealsSrpFiltersListingID; //Deals SRP listing id

    private String dealID;      //deal id

    /**
     * Defaults to 0 until a store is chosen through the setter.
     */
    private int selectedStorePcp = 0;

    private String xdid;

    private String imageID;

    /**
     * Stays null until setROI is called.
     */
    private  List<String> ROI = null;

    private boolean isROIFromVisenze = false;

    public SearchMainDataForFilter getTrending_data() {
        return trending_data;
    }

    public void setTrending_data(SearchMainDataForFilter trending_data) {
        this.trending_data = trending_data;
    }

    public DealsBaseObject getDeals_results() {
        return deals_results;
    }

    public void setDeals_results(DealsBaseObject deals_results) {
        this.deals_results = deals_results;
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public List<String> getROI() {
        return ROI;
    }

    public void setROI(List<String> ROI) {
        this.ROI = ROI;
    }

    /**
     * Holds an empty string until setTotalCount runs.
     */
    private  String TotalCount = "";

    public String getTotalCount() {
        return TotalCount;
    }

    /**
     * Counts that are zero or not numeric are stored as "0", while other values keep the original
     * text. For example, "25" stays "25", and "007" stays "007". By contrast, "abc", " 25" and
     * null all throw NumberFormatException inside the try and end up as "0".
     */
    public void setTotalCount(String totalCount) {
        int countval = 0;
        try {
            countval = Integer.parseInt(totalCount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (countval == 0) {
            TotalCount = "0";
        } else {
            TotalCount = totalCount;
        }
    }

    public String getXdid() {
        return xdid;
    }

    public void setXdid(String xdid) {
        this.xdid = xdid;
    }

    /**
     * Returns the live list, not a copy, so changes made through it are seen by everyone holding
     * this object.
     */
    public ArrayList<SearchMainData> getData() {
        return data;
    }

    public int getSelectedStorePcp() {
        return selectedStorePcp;
    }

    public void setSelectedStorePcp(int selectedStorePcp) {
        this.selectedStorePcp = selectedStorePcp;
    }

    public void setData(ArrayList<SearchMainData> data) {
        this.data = data;
    }

    /**
     * Appends the new items in order; a null or empty list adds nothing, and the size is logged
     * either way.
     */
    public void updateSearchedData(ArrayList<SearchMainData> newData) {

        if (newData != null && newData.size() > 0) {
            for (int i = 0; i < newData.size(); i++) {
                this.data.add(newData.get(i));
            }
        }
        Log.d(TAG, "Final Searched Data size is" + data.size());
    }

    public boolean isROIFromVisenze() {
        return isROIFromVisenze;
    }

    public void setROIFromVisenze(boolean ROIFromVisenze) {
        this.isROIFromVisenze = ROIFromVisenze;
    }

    public void setFilterData(SearchMainDataForFilter filterData) {
        this.filterData = filterData;
    }

    public SearchMainDataForFilter getFilterData(){
        return filterData;
    }

    public String getSearchResultsTitle() {
        return searchResultsTitle;
    }

    public void setSearchResultsTitle(String searchResultsTitle) {
        this.searchResultsTitle = searchResultsTitle;
    }

    public String getRes_type() {
        return res_type;
    }

    public void setRes_type(String res_type) {
        this.res_type = res_type;
    }

    public String getPickboxID() {
        return pickboxID;
    }

    public void setPickboxID(String pickboxID) {
        this.pickboxID = pickboxID;
    }
    public String getCampaignID() {
        return campaignID;
    }

    public void setCampaignID(String campaignID) {
        this.campaignID = campaignID;
    }
    public String getCuratedListingID() {
        return curatedListingID;
    }

    public void setCuratedListingID(String curatedListingID) {
        this.curatedListingID = curatedListingID;
    }

    public String getDealsSrpFiltersListingID() {
        return dealsSrpFiltersListingID;
    }

    public void setDealsSrpFiltersListingID(String dealsSrpFiltersListingID) {
        this.dealsSrpFiltersListingID = dealsSrpFiltersListingID;
    }

    public String getDealID() {
        return dealID;
    }

    public void setDealID(String dealID) {
        this.dealID = dealID;
    }
}
