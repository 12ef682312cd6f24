/*
 * Mutable state for one native banner ad placement, used by NativeAdManager. It holds the
 * placement id, the current ad, the grid position and screen it was last handed out for, a retry
 * count, and flags for loading, impression and retry exhaustion.
 */
package com.sec.android.app.esd.utils.ads;

import com.facebook.ads.NativeBannerAd;

public class AdSlot{
    private String placementId;
    private int retryCount;
    private int slot;
    private NativeBannerAd nativeAd;
    /**
     * Set by NativeAdManager after the final failed retry and cleared when an ad loads. While it
     * is set, getAds does not hand this slot out.
     */
    private boolean inUse;
    /**
     * Set when the ad logs an impression, which makes the next getAds reload it instead of
     * returning it again.
     */
    private boolean impressed;
    /**
     * True from the start of a load until the ad loads or fails, and used to block a second
     * concurrent load.
     */
    private boolean loading;
    private String screenName;

    public AdSlot(String placementId){
        this.placementId = null;
        // Starts at -1 before any attempt. NativeAdManager adds one on each failure and retries
        // only while the count stays below 3.
        this.retryCount = -1;
        // Stays -1 until getAds assigns a grid position from the sorted slot list.
        this.slot = -1;
        this.nativeAd = null;
        this.inUse = false;
        this.impressed = false;
        this.loading = false;
        this.screenName = null;
        this.placementId = placementId;
    }

    public String getScreenName(){
        return screenName;
    }

    public void setScreenName(String screenName){
        this.screenName = screenName;
    }

    public String getPlacementId(){
        return placementId;
    }

    public void setSlot(int slot){
        this.slot = slot;
    }

    public int getSlot(){
        return slot;
    }

    public void setRetryCount(int count){
        retryCount = count;
    }

    public int getRetryCount(){
        return retryCount;
    }

    public void setNativeAd(NativeBannerAd nativeAd){
        this.nativeAd = nativeAd;
    }

    public NativeBannerAd getNativeAd(){
        return nativeAd;
    }

    public void setInUse(boolean inUse){
        this.inUse = inUse;
    }

    public boolean isInUse(){
        return inUse;
    }

    public void setImpressed(boolean impressed){
        this.impressed = impressed;
    }

    public boolean isImpressed(){
        return impressed;
    }

    public void setLoading(boolean loading){
        this.loading = loading;
    }

    public boolean isLoading(){
        return loading;
    }

}
