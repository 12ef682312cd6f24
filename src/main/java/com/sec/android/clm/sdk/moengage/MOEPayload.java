/*
 * Holds a payload of view events for Gson serialization. It has a count and a list of ViewsInfo
 * entries, each carrying string attributes, two times and an action under fixed JSON keys.
 * addViewsInfo creates the list on first use and sets the count to the list size after each add.
 */
package com.sec.android.clm.sdk.moengage;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class MOEPayload {

  @SerializedName("viewsCount")
  int viewsCount;

  @SerializedName("viewsInfo")
  private ArrayList<ViewsInfo> mViewsInfo;

  public int getViewsCount() {
    return viewsCount;
  }

  public ArrayList<ViewsInfo> getViewsInfo() {
    return mViewsInfo;
  }

  public void addViewsInfo(ViewsInfo item) {
    // The list is created lazily, so getViewsInfo returns null and the count stays 0 until the
    // first add.
    if (mViewsInfo == null) {
      mViewsInfo = new ArrayList<>();
    }
    mViewsInfo.add(item);
    // The count is taken from the list size rather than incremented, so after three adds it is 3.
    viewsCount = mViewsInfo.size();
  }

  /**
   * Each field serializes under the JSON key given by its SerializedName, which matches the field
   * name.
   */
  public static class ViewsInfo {
    @SerializedName("EVENT_ATTRS")
    String EVENT_ATTRS;

    @SerializedName("EVENT_G_TIME")
    String EVENT_G_TIME;

    @SerializedName("EVENT_L_TIME")
    String EVENT_L_TIME;

    @SerializedName("EVENT_ACTION")
    String EVENT_ACTION;

    public String getEVENT_ACTION() { return this.EVENT_ACTION; }
    public void setEVENT_ACTION(String compVal) { this.EVENT_ACTION = compVal; }
    public String getEVENT_ATTRS() { return this.EVENT_ATTRS; }
    public void setEVENT_ATTRS(String compVal) { this.EVENT_ATTRS = compVal; }
    public String getEVENT_L_TIME() { return this.EVENT_L_TIME; }
    public void setEVENT_L_TIME(String compVal) { this.EVENT_L_TIME = compVal; }
    public String getEVENT_G_TIME() { return this.EVENT_G_TIME; }
    public void setEVENT_G_TIME(String compVal) { this.EVENT_G_TIME = compVal; }
  }
}
