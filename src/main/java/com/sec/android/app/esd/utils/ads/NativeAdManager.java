/*
 * All state is static and shared across the process. updateConfig replaces the config only when
 * the slot or placement list differs from the stored one: it destroys the old ads, sorts the
 * positions, creates one AdSlot per placement up to the number of positions, and starts loading
 * each one. loadAdSlot builds a NativeBannerAd whose listener updates the slot's retry count and
 * its loading, in-use and impressed flags. getAds walks the slots in HashMap order, reloading
 * invalidated or impressed ads and returning the ready ones paired with sorted positions.
 * refreshAds, and getAds with refresh set, restart slots whose retries ran out.
 */
package com.sec.android.app.esd.utils.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Keeps one native banner ad per placement id from the server config and hands out
 * the loaded ads for the configured slot positions.
 * Failed loads are retried up to a maximum retry count; invalidated or impressed ads are reloaded.
 */
public class NativeAdManager{

    /**
     * Number of placement ids in the current config.
     */
    private static int slotCount = 0;
    /**
     * The smaller of the position count and the placement count. Only this many AdSlots are
     * created.
     */
    private static int activeSlotCount = 0;
    private static boolean adsEnabled = false;
    /**
     * Keyed by placement id, so a duplicate id in the config ends up as a single slot.
     */
    private static HashMap<String,AdSlot> adsByPlacement = new HashMap<>();
    private static ArrayList<Integer> slotPositions = new ArrayList<>();
    private static ArrayList<String> placementIds = new ArrayList<>();

    public static void updateConfig(ArrayList<Integer> slots,ArrayList<String> placements){
        // The config is rebuilt when either list is null or not equal to the stored list. Equality
        // depends on element order.
        if(!(slots != null && slots.equals(NativeAdManager.slotPositions)) || !((placements != null && placements.equals(NativeAdManager.placementIds)))) {

            destroyAds();// Destroy any previously loaded ads

            // When the config is empty or missing, the old ads are already destroyed before ads
            // are switched off.
            if (slots == null || slots.isEmpty() || placements == null || placements.isEmpty()) {
                adsEnabled = false;
                Log.v("AdData", "Ads disabled from server");
                return;
            }

            adsEnabled = true; // Enable ads
            slotPositions = slots;
            slotCount = placements.size();
            placementIds = placements;
            // This sorts the caller's list in place, because the stored field is that same object.
            Collections.sort(slotPositions);
            // Example: slots [9, 3, 6] with placements [A, B] sorts to [3, 6, 9], with slotCount 2
            // and activeSlotCount 2. Two AdSlots are made and position 9 is never used.
            activeSlotCount = Math.min(slotPositions.size(), slotCount);
            // Placements beyond the number of positions get no AdSlot.
            for (int i = 0; i < activeSlotCount; i++) {
                adsByPlacement.put(placementIds.get(i), new AdSlot(placementIds.get(i)));
            }

            Log.v("AdData", "Server ad config rows = " + slotPositions.toString());
            loadAllAds();
        }
    }

    /**
     * Clears the stored lists and destroys every loaded ad before dropping the slots. adsEnabled
     * is left unchanged.
     */
    private static void destroyAds(){
        slotPositions.clear();
        placementIds.clear();

        // Destroy any ads that might exist
        for (AdSlot slot:adsByPlacement.values()){
            NativeBannerAd nativeAd = slot.getNativeAd();
            if(nativeAd != null)
                nativeAd.destroy();
        }
        adsByPlacement.clear();
    }

    private static void loadAllAds(){
        for (AdSlot slot:adsByPlacement.values()){
            loadAdSlot(slot);
        }
    }


    private static void loadAdSlot(final AdSlot slot) {
        // Allows a count of up to 3. A fresh slot starts at -1 and a slot after a successful load
        // starts at 0, so both pass this check.
        if(slot.getRetryCount() <= 3) { // If max retry count has not been reached

            // Check if ad is not being loaded presently
            if(slot.isLoading())
                return;

            // Check if an existing ad was known for this slot. If so, destroy it
            if (slot.getNativeAd() != null) {
                // The previous ad is destroyed before it is replaced, so it stops holding
                // resources.
                slot.getNativeAd().destroy();
            }

            final NativeBannerAd nativeAd = new NativeBannerAd(ShoppersDelightApplication.getInstance(), slot.getPlacementId());
            // The impression flag is reset so getAds does not reload the new ad straight away.
            slot.setImpressed(false);
            slot.setLoading(true);
            slot.setNativeAd(nativeAd);
            if (AnalyticsLogger.isEnabled()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("PLACEMENT ID", slot.getPlacementId());
                params.put("SLOT", String.valueOf(slot.getSlot()));
                // String.valueOf turns a missing advertiser name into the text "null".
                params.put("TITLE", String.valueOf(slot.getNativeAd().getAdvertiserName()));
                AnalyticsLogger.logEvent("AD_REQUEST", params);
            }

            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets.
                    Log.e("AdData", "Native ad finished downloading all assets. " + slot.getPlacementId());
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                    Log.e("AdData", "Native ad failed to load: " + adError.getErrorMessage() + " " + slot.getPlacementId() + " Retry count = " + slot.getRetryCount());
                    // Retry trace for a fresh slot: failures take the count from -1 to 0, 1, 2 and
                    // then 3. The first three failures trigger a reload and the fourth stops, so
                    // there are four attempts in total.
                    slot.setRetryCount(slot.getRetryCount() + 1);
                    slot.setLoading(false);
                    if(slot.getRetryCount() < 3){ // If max retry count has not been reached
                        loadAdSlot(slot); // Attempt to load ad again
                    } else if (slot.getRetryCount() == 3) { // If max retry count has been reached
                        if (AnalyticsLogger.isEnabled()) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("PLACEMENT ID", slot.getPlacementId());
                            params.put("SLOT", String.valueOf(slot.getSlot()));
                            params.put("TITLE", String.valueOf(slot.getNativeAd().getAdvertiserName()));
                            AnalyticsLogger.logEvent("AD_REQUEST_FAILED", params);
                        }
                        // Marks the slot as exhausted, so getAds skips it and retryExhaustedAds
                        // can find it.
                        slot.setInUse(true);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    Log.d("AdData", "Native ad is loaded and ready to be displayed! " + slot.getPlacementId());
                    // Ignores callbacks for any ad other than the one this listener was attached
                    // to.
                    if (nativeAd == null || nativeAd != ad)
                        return;
                    // Resetting to 0 means a later reload gets three attempts: failures reach 1
                    // and 2 and retry, then stop at 3.
                    slot.setRetryCount(0);
                    slot.setInUse(false);
                    slot.setLoading(false);
                    if(AnalyticsLogger.isEnabled()) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("PLACEMENT ID", slot.getPlacementId());
                        params.put("TITLE", String.valueOf(slot.getNativeAd().getAdvertiserName()));
                        AnalyticsLogger.logEvent("AD_LOADED", params);
                    }
                    }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                    Log.d("AdData", "Native ad clicked! " + slot.getPlacementId() + " is invalid = " + ad.isAdInvalidated());
                    if(AnalyticsLogger.isEnabled()) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("PLACEMENT ID", slot.getPlacementId());
                        params.put("SLOT", String.valueOf(slot.getSlot()));
                        params.put("TITLE", String.valueOf(slot.getNativeAd().getAdvertiserName()));
                        AnalyticsLogger.logEvent("AD_CLICKED", params);
                    }

                    // The value is a comma-joined "placementId,advertiser,slot" string. The screen
                    // name comes from the last getAds call that handed this ad out.
                    String value =   slot.getPlacementId() + "," + slot.getNativeAd().getAdvertiserName() + "," +String.valueOf(slot.getSlot());
                    AnalyticsLogger.logEvent(ShoppersDelightApplication.getInstance(), slot.getScreenName(), "SEARCH",
                            "AD_CLICKED", value, -1L);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                    Log.d("AdData", "Native ad impression logged! " + slot.getPlacementId() + " is invalid = " + ad.isAdInvalidated());
                    // The next getAds will reload this slot instead of showing the same ad again.
                    slot.setImpressed(true); // Flag slot as impressed
                    if(AnalyticsLogger.isEnabled()) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("PLACEMENT ID", slot.getPlacementId());
                        params.put("SLOT", String.valueOf(slot.getSlot()));
                        params.put("TITLE", String.valueOf(slot.getNativeAd().getAdvertiserName()));
                        AnalyticsLogger.logEvent("AD_IMPRESSION", params);
                    }
                }
            });
            nativeAd.loadAd(); // Load the ad
        }
    }

    private static void retryExhaustedAds(){
        // Re-attempt to load all ads that had previously exhausted their max retry count
        for (AdSlot slot:adsByPlacement.values()){
            // Only exhausted slots qualify. Setting the count to 2 allows exactly one more
            // attempt, because a failure raises it to 3 and stops.
            if(slot.isInUse() && slot.getRetryCount() >= 3) {
                slot.setRetryCount(2);
                loadAdSlot(slot);
            }
        }
    }

    /**
     * Returns only the ads that are ready right now. Each returned ad gets the next sorted
     * position in HashMap iteration order, not in placement order.
     */
    public static ArrayList<NativeBannerAd> getAds(boolean refresh, String screenName){
        ArrayList<NativeBannerAd> adList = new ArrayList<>();
        if (adsEnabled) {
            int slotNum = 0;
            for (AdSlot slot : adsByPlacement.values()) {
                // When refresh is set, exhausted slots get one more load attempt and are never
                // returned on this call.
                if (refresh && slot.isInUse()) {
                    // Load ads into exhausted ad slots
                    if (slot.getRetryCount() >= 3) {
                        slot.setRetryCount(2);
                        loadAdSlot(slot);
                    }
                    continue;
                }
                // An invalidated or impressed ad triggers a reload and is left out of this result.
                if (slot.getNativeAd().isAdInvalidated() || slot.isImpressed()) // If ad is invalidated or impressed
                    loadAdSlot(slot); // Load new ad
                else {
                    // A slot that is still loading or exhausted is skipped without using up a
                    // position. Example: with positions [3, 6, 9], where the first slot is ready,
                    // the second is loading and the third is ready, the ready ads get positions 3
                    // and 6.
                    if (!slot.isInUse() && !slot.isLoading()) {
                        slot.setSlot(slotPositions.get(slotNum));
                        slot.setScreenName(screenName);
                        slotNum++;
                        adList.add(slot.getNativeAd());
                    }
                }
            }
            Log.v("AdData", "getAds adListSize = " + adList.size());
        }
        return adList;
    }

    public static ArrayList<Integer> getSlotPositions(){
        // Returns the stored sorted list itself when ads are enabled, and a new empty list
        // otherwise.
        return adsEnabled? slotPositions :new ArrayList<Integer>();
    }

    public static void refreshAds(boolean refresh) {
        // With false, this does nothing.
        if (refresh) {
            retryExhaustedAds(); // Attempt to load ads for exhausted ad slots, if available
        }
    }
}
