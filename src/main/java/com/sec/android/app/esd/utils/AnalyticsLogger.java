/*
 * Sends app analytics to three places: Google Analytics hits, CLM events through ClmApiMain, and
 * Facebook app events through AppEventsLogger. GA hits go through the Tracker obtained by casting
 * the Context to ShoppersDelightApplication. Most GA labels carry a BUNDLE_NAME: suffix followed
 * by the bundle name from the shared trackingInfo preferences. Every CLM event passes through
 * logEvent(String, HashMap), which adds model, last touch point and bundle name before sending.
 * CLM calls are gated by isEnabled(), while GA calls are gated only on the tracker being non-null.
 * Methods that build hits from product data catch every exception and only log it, so bad data
 * drops the hit instead of crashing the caller.
 */
package com.sec.android.app.esd.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.clm.sdk.ClmApiMain;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsLogger {

    /**
     * Log tag for every debug line in this class, and also the tag passed to ErrorLogger in
     * logScreen.
     */
    private static String TAG = "GoogleAnalyticsUtility";
    /**
     * Backs isEnabled(); it starts true and this class never assigns it.
     */
    private static boolean enabled = true;

    /**
     * Shared source of the bundle name and last touch point; it is queried on each call rather
     * than cached in this class.
     */
    private static AppPreferences trackingInfo = new AppPreferences();


    /**
     * @return True - if CLM event reporting is enabled or False
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Sends screen name
     */
    public static void logScreen(Context context, String screenName) {
        // The cast assumes the Context is the application object; any other Context throws
        // ClassCastException, and this method has no catch.
        Tracker mTracker = ((ShoppersDelightApplication) context).getUserTracker();
        if (mTracker != null) {
            // A null or empty name leaves the tracker's earlier screen name in place, so the
            // screen view below is reported against that earlier screen.
            if (!TextUtils.isEmpty(screenName)) {
                mTracker.setScreenName(screenName);
            }

            // Only this method also records through ErrorLogger; the others log through Log.d
            // alone.
            Log.d(TAG, "sendScreenName: screenName = " + screenName);
            ErrorLogger.logMessage(TAG, "sendScreenName: screenName = " + screenName);

            // The screen view takes its screen from the tracker's stored name, which is why
            // setScreenName has to run before this send.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.enableAdvertisingIdCollection(false);
        } else {
            Log.d(TAG, "sendScreenName: Tracker not found");
        }

        // The CLM section name is set even when no GA tracker exists, and it receives the raw
        // screenName, including null or empty.
        if (isEnabled()) {
            ClmApiMain.setSectionName(screenName);
        }
    }

    /**
     * Sends screen name as the CLM section name
     */
    public static void sendSectionName(String screenName) {

        if (isEnabled()) {
            // Unlike logScreen, this sends nothing to GA.
            ClmApiMain.setSectionName(screenName);
        }
    }


    /**
     * Sends event details to GA
     */
    public static void logEvent(Context context, String screenName, String category, String action,
                                 String lable, long value) {

        // Same cast as logScreen: the Context must be the application object, or
        // ClassCastException escapes to the caller.
        Tracker mTracker = ((ShoppersDelightApplication) context).getUserTracker();
        if (mTracker != null) {
            if (!TextUtils.isEmpty(screenName)) {
                mTracker.setScreenName(screenName);
            }

            Log.d(TAG, "sendEvent: screenName = " + screenName + " | category = " + category
                    + " | action = " + action + " | label = " + lable +
                    " | value = " + value);

            // -1 means no value and null means no label, and the four branches cover every
            // combination. Example: label banner with value 3 sends the label banner,BUNDLE_NAME:
            // followed by the bundle name, with value 3. A null label with -1 sends only
            // BUNDLE_NAME: plus the bundle name, with no value.
            if (lable != null && value != -1) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(lable + "," + "BUNDLE_NAME" +
                                ":" + trackingInfo.getBundleName())
                        .setValue(value)
                        .build());
            } else if ((lable != null && value == -1)) {
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(lable + "," + "BUNDLE_NAME" +
                                ":" + trackingInfo.getBundleName())
                        .build());

            } else if ((lable == null && value != -1)) {
                // Without a caller label, the GA label is just the bundle tag.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel("BUNDLE_NAME" + ":" +
                                trackingInfo.getBundleName())
                        .setValue(value)
                        .build());

            } else if ((lable == null && value == -1)) {
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setLabel("BUNDLE_NAME" + ":" +
                                trackingInfo.getBundleName())
                        .setAction(action)
                        .build());

            }

        }
    }

    /**
     * Sends event details to GoogleAnalytics
     */
    public static void logEventWithDetails(Context context, String screenName, String category,
                                             String action, String lable, long value, String event) {

        // Same cast requirement as logEvent: a non-application Context throws before any hit is
        // built.
        Tracker mTracker = ((ShoppersDelightApplication) context).getUserTracker();
        if (mTracker != null) {
            if (!TextUtils.isEmpty(screenName)) {
                mTracker.setScreenName(screenName);
            }

            Log.d(TAG, "sendEventWithCategory : screenName = " + screenName + " | category=" +
                    category +
                    " | action=" + action + " | label=" + lable + " | value=" + value);

            // Builds the same four hit variants as logEvent, with the same -1 and null-label
            // rules.
            if (lable != null && value != -1) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(lable + "," + "BUNDLE_NAME" +
                                ":" + trackingInfo.getBundleName())
                        .setValue(value)
                        .build());
            } else if ((lable != null && value == -1)) {
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(lable + "," + "BUNDLE_NAME" +
                                ":" + trackingInfo.getBundleName())
                        .build());

            } else if ((lable == null && value != -1)) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel("BUNDLE_NAME" + ":" +
                                trackingInfo.getBundleName())
                        .setValue(value)
                        .build());

            } else if ((lable == null && value == -1)) {
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setLabel("BUNDLE_NAME" + ":" +
                                trackingInfo.getBundleName())
                        .setAction(action)
                        .build());

            }

        }
    }

    /**
     * Reports a product click as a GA enhanced-ecommerce screen view. The price must parse as a
     * double and the position as an int. A position such as 12.5 throws NumberFormatException,
     * which the catch logs, and the hit is dropped.
     */
    public static void logEcommerceEvent(final Context context,
                                        ProductInfo productInfo) {
        try {
            Product product = new Product()
                    .setId(productInfo.getProductId())
                    .setPrice(Double.parseDouble(productInfo.getPrice()))
                    .setName(productInfo.getProductTitle())
                    .setPosition(Integer.parseInt(productInfo.getPosition()));

            // Keys are GA custom-dimension indices written as decimal strings, so the entry 4 ->
            // Mobiles sets dimension 4 to Mobiles. A null map or a non-numeric key throws inside
            // the try, and nothing is sent.
            Map<String, String> mapObj = productInfo
                    .getCustomDimensions();

            for (Map.Entry<String, String> e : mapObj.entrySet()) {
                String value = e.getValue();
                int dimension = (Integer.parseInt(e.getKey()));
                // set dimension and value
                product.setCustomDimension(dimension, value);
            }
            // Build the action
            ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK)
                    .setProductActionList(productInfo.getProductList());

            // Use hit builder to build screen view with product impression

            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                    .addProduct(product)
                    .setProductAction(productAction);
            // The tracker is fetched only after the product and action are built, so a parse
            // failure abandons the hit before the tracker's screen name is touched.
            final Tracker mUser_Tracker = ((ShoppersDelightApplication) context)
                    .getUserTracker();

            if (mUser_Tracker != null) {
                // The screen name comes from productInfo and stays set on the tracker for hits
                // sent after this one.
                mUser_Tracker.setScreenName(productInfo.getScreenName());
                mUser_Tracker.send(builder.build());
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception occured is " +
                    e.getMessage());
        }

    }

    /**
     * Sends a CLM-only click event for a search result, built from the first store and its first
     * offer, with the click position and store ids as attributes.
     */
    public static void logResultClick(final Context context,
                                             SearchMainData smd,
                                             final int position,
                                             String screenName,
                                             String category,
                                             String title) {


        Log.d(TAG, "updateProductClick ");
        try {
            // The price defaults to 0.0 when the first offer has no price object, so PRICE reads
            // 0.0 instead of being left out. An empty store or offer list throws
            // IndexOutOfBoundsException, which is caught below, and no event is sent.
            Double offerPrice = 0.0;
            if (smd.getStores().get(0).getOffers().get(0).getPrice() != null) {
                offerPrice = smd.getStores().get(0).getOffers().get(0).getPrice().getAmount();
            }

            if (isEnabled()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("POSITION", String.valueOf(position));
                map.put("PRODUCT TITLE", smd.getStores().get(0).getTitle());
                map.put("NO OF STORES", String.valueOf(smd.getStoreCnt()));
                map.put("PRICE", String.valueOf(offerPrice));
                // One STORE n entry is added per store. The key index runs from 0 to size-1, while
                // the store id is read from the position that getStoreIndices gives for that
                // index. For example, indices [2,0,1] put the id of store 2 under STORE 0.
                for (int index = 0; index < smd.getStores().size(); index++) {
                    int ii = smd.getStoreIndices().get(index);
                    map.put("STORE " + String.valueOf(index), smd.getStores().get(ii).getStoreId());
                }
                // The map becomes the CLM attributes, and logEvent adds model, touch point and
                // bundle name to it before sending.
                logEvent("SEARCH_RESULT_PRODUCT_CLICK", map);
            }


        } catch (Exception e) {
            Log.d(TAG, "Exception occured is " +
                    e.getMessage());
        }

    }


    /**
     * Sends a CLM category-path event and then a Facebook content-view event priced in INR and
     * keyed by the product's mpid. Both share one try, so an exception in the CLM part also skips
     * the Facebook event.
     */
    public static void sendProductDetailsView(final Context context,
                                              SearchMainData smd,
                                              String screenName,
                                              String category,
                                              String title) {

        Log.d(TAG, "updateProductDetailsView");
        try {

            if (isEnabled()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("CATEGORY_PATH", smd.getCat_path());
                logEvent("PRODUCT_CATEGORY_PDP_VISIT", map);
            }

            Bundle params = new Bundle();
            params.putString("fb_currency", "INR");
            params.putString("fb_content_type", "product");
            params.putString("fb_content_id", smd.getMpid());
            // The title comes from the first store; an empty store list throws here, and the
            // Facebook event is not logged.
            params.putString("Title", smd.getStores().get(0).getTitle());
            AppEventsLogger.newLogger(context).logEvent(
                    "fb_mobile_content_view", params);

        } catch (Exception e) {
            Log.d(TAG, "Exception occured is " +
                    e.getMessage());
        }

    }

    /**
     * Reports either a direct-buy click (isCheckOutSuccess false) or a completed checkout (true),
     * both to CLM and as a GA enhanced-ecommerce event. Everything sits inside the tracker check,
     * so with no tracker neither the CLM event nor the GA event is sent.
     */
    public static void logBuyNow(final Context context,
                                             SearchMainData.OfferInfo offerItem,
                                             String minPriceStore,
                                             String product_id,
                                             String screenName,
                                             boolean isCheckOutSuccess,
                                             String category_code,
                                             String cat_path) {

        Log.d(TAG, "updateDirectBuyCheckout");
        try {
            final Tracker mUser_Tracker = ((ShoppersDelightApplication) context)
                    .getUserTracker();
            if (mUser_Tracker != null) {
                // Set Product Object Property By Using Property Set Method
                Product proObj = new Product().setId(product_id)
                        .setCustomDimension(1, minPriceStore).setQuantity(1)
                        .setPrice(offerItem.getPrice().getAmount()).setCustomDimension(1, minPriceStore)
                        .setCustomDimension(2, category_code)
                        .setName(offerItem.getProductTitle());
                // The action type and event action start as checkout and DIRECT_BUY_ACTION. They
                // switch to purchase and CHECKOUT_SUCCESS below when the checkout succeeded.
                String actionType = "checkout";

                String event_action = "DIRECT_BUY_ACTION";
                // Exactly one of the two CLM events goes out per call: PDP_BUY before checkout,
                // CHECKOUT_SUCCESS after it.
                if (isEnabled() && !isCheckOutSuccess) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("PRODUCT TITLE", offerItem.getProductTitle());
                    map.put("PRODUCT QUANTITY", "DEFAULT");
                    map.put("PRODUCT STORE", minPriceStore);
                    map.put("PRODUCT PRICE", String.valueOf(offerItem.getPrice().getAmount()));
                    map.put("CATEGORY_PATH", cat_path);
                    logEvent("PDP_BUY", map);
                }

                if (isCheckOutSuccess) {
                    event_action = "CHECKOUT_SUCCESS";
                    actionType = "purchase";
                    if (isEnabled()) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("PRODUCT TITLE", offerItem.getProductTitle());
                        map.put("PRODUCT QUANTITY", "DEFAULT");
                        map.put("PRODUCT STORE", minPriceStore);
                        map.put("CATEGORY_PATH", cat_path);
                        map.put("PRODUCT PRICE", String.valueOf(offerItem.getPrice().getAmount()));
                        logEvent("CHECKOUT_SUCCESS", map);
                    }

                }

                // Any screen other than exactly Deals is reported as Search Results. A null
                // screenName throws NullPointerException here, which is caught below; the CLM
                // event above has already been sent by then, but the GA hit is not.
                String ProductList = screenName.equals("Deals") ? "Deals"
                        : "Search Results";
                // The transaction id is the fixed text Direct buy for every order, and the revenue
                // is the full offer price for the single unit.
                ProductAction productAction = new ProductAction(actionType)
                        .setTransactionId("Direct buy")
                        .setTransactionRevenue(
                                (double) (offerItem.getPrice().getAmount()))
                        .setProductActionList(ProductList);
                // The event value is the price truncated to a whole number, so 499.99 becomes 499.
                // The label is the store name followed directly by BUNDLE_NAME: and the bundle
                // name, with no separator between them.
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                        .addProduct(proObj).setAction(event_action)
                        .setCategory("EVENT_CATEGORY_CHECKOUT")
                        .setLabel(String.valueOf(minPriceStore)
                                + "BUNDLE_NAME" +
                                ":" + trackingInfo.getBundleName())
                        .setValue((long) (1.0 * offerItem.getPrice().getAmount()))
                        .setProductAction(productAction);
                // A fixed checkout screen name replaces whatever the tracker held before this hit
                // is sent.
                mUser_Tracker.setScreenName("STORE_CHECKOUT_SCREEN ");
                mUser_Tracker.send(builder.build());
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception occured is " +
                    e.getMessage());
        }

    }

    /**
     * Sends a CLICK event to GA and the same event name to CLM. A null screenName skips GA
     * entirely, but CLM still gets the event. An empty screenName sends the GA hit without
     * changing the tracker's screen.
     */
    public static void logEvent(Context context, String event, String screenName) {
        Log.d(TAG, "sendSimpleClickEvent: screenName = " + screenName + " | event=" + event);

        if (screenName != null) {
            Tracker mTracker = ((ShoppersDelightApplication) context).getUserTracker();
            if (mTracker != null) {

                if (!TextUtils.isEmpty(screenName)) {
                    mTracker.setScreenName(screenName);
                }

                Log.d(TAG, "sendEvent: screenName = " + screenName + " | event=" + event);


                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("CLICK")
                        .setLabel("BUNDLE_NAME" + ":" +
                                trackingInfo.getBundleName())
                        .setAction(event)
                        .build());
            }
        }

        // The caller supplies no CLM attributes; logEvent(String, HashMap) creates the map and
        // fills in model, touch point and bundle name.
        if (isEnabled()) {
            logEvent(event, null);
        }
    }

    /**
     * Follows the same flow as the three-argument logEvent, but the GA hit goes to the default
     * tracker instead of the user tracker and carries no bundle label.
     */
    public static void sendMandatoryPermissionsEvent(Context context, String event, String screenName) {
        Log.d(TAG, "sendMandatoryPermissionsEvent: screenName = " + screenName + " | event=" + event);

        if (screenName != null) {
            Tracker mTracker = ((ShoppersDelightApplication) context).getDefaultTracker();
            if (mTracker != null) {
                if (!TextUtils.isEmpty(screenName)) {
                    mTracker.setScreenName(screenName);
                }

                Log.d(TAG, "sendEvent: screenName = " + screenName + " | event=" + event);

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("CLICK")
                        .setAction(event)
                        .build());
            }
        }

        if (isEnabled()) {
            logEvent(event, null);
        }
    }

    /**
     * Reports the current grant state for each request code, not the result array. Combined codes
     * send two events. Phone-state results go through sendMandatoryPermissionsEvent and all others
     * through the three-argument logEvent. Unknown codes send nothing.
     */
    public static void logPermissionResult(int requestCode, Context context, String screenName) {


        Log.d(TAG, "logPermissionAnalytics: screenName = " + screenName);

        // Example: for REQUEST_CAMERA_AND_STORAGE with camera granted and storage refused, two
        // events are sent in order, CAMERA_PERMISSION_ALLOWED and then STORAGE_PERMISSION_DENIED.
        switch (requestCode) {
            case PermissionUtils.REQUEST_PHONESTT:
                if (!PermissionUtils.hasReadPhoneStatePermission(context)) {
                    sendMandatoryPermissionsEvent(context, "PHONESTT_PERMISSION_DENIED",screenName);
                } else {
                    sendMandatoryPermissionsEvent(context, "PHONESTT_PERMISSION_ALLOWED",screenName);

                }
                break;
            case PermissionUtils.REQUEST_CAMERA:
                if (!PermissionUtils.hasCameraPermission(context)) {
                    logEvent(context, "CAMERA_PERMISSION_DENIED", screenName);
                } else {
                    logEvent(context, "CAMERA_PERMISSION_ALLOWED", screenName);

                }
                break;
            case PermissionUtils.REQUEST_STORAGE:
                if (!PermissionUtils.hasStoragePermission(context)) {
                    logEvent(context, "STORAGE_PERMISSION_DENIED", screenName);
                } else {
                    logEvent(context, "STORAGE_PERMISSION_ALLOWED", screenName);
                }
                break;
            case PermissionUtils.REQUEST_CAMERA_AND_STORAGE:
                if (!PermissionUtils.hasCameraPermission(context)) {
                    logEvent(context, "CAMERA_PERMISSION_DENIED", screenName);
                } else {
                    logEvent(context, "CAMERA_PERMISSION_ALLOWED", screenName);
                }
                if (!PermissionUtils.hasStoragePermission(context)) {
                    logEvent(context, "STORAGE_PERMISSION_DENIED", screenName);
                } else {
                    logEvent(context, "STORAGE_PERMISSION_ALLOWED", screenName);
                }
                break;
            case PermissionUtils.REQUEST_GET_CONTACTS:
                if (!PermissionUtils.hasAccountsPermission(context)) {
                    logEvent(context, "CONTACTS_PERMISSION_DENIED", screenName);
                } else {
                    logEvent(context, "CONTACTS_PERMISSION_ALLOWED", screenName);
                }
                break;
            case PermissionUtils.REQUEST_RECEIVE_SMS:
                if (!PermissionUtils.hasSmsPermission(context)) {
                    logEvent(context, "SMS_PERMISSION_DENIED", screenName);
                } else {
                    logEvent(context, "SMS_PERMISSION_ALLOWED", screenName);
                }
                break;
            // The phone-state event goes to the default tracker while the camera event goes to the
            // user tracker, so this pair lands on different GA trackers.
            case PermissionUtils.REQUEST_READPHONE_STATE_AND_CAMERA:
                if (!PermissionUtils.hasReadPhoneStatePermission(context)) {
                    sendMandatoryPermissionsEvent(context, "PHONESTT_PERMISSION_DENIED",screenName);

                } else {
                    sendMandatoryPermissionsEvent(context, "PHONESTT_PERMISSION_ALLOWED",screenName);
                }

                if (!PermissionUtils.hasCameraPermission(context)) {
                    logEvent(context, "CAMERA_PERMISSION_DENIED", screenName);
                } else {
                    logEvent(context, "CAMERA_PERMISSION_ALLOWED", screenName);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Maps two app events, matched ignoring case, to Facebook standard events. searchKeyword fills
     * the search string for a search, or the registration method for a registration. Any other
     * event name logs nothing. A null event throws NullPointerException, since nothing here
     * catches it.
     */
    public static void logEventWithType(Context context, String event, String searchKeyword){
        Bundle params = new Bundle();
        String EVENT_NAME = null;

        if(event.equalsIgnoreCase("TEXT_SEARCH_KEYWORD_ACTION")){
            params.putString("fb_search_string", searchKeyword);
            EVENT_NAME = "fb_mobile_search";

        }else if(event.equalsIgnoreCase("REGISTRATION_COMPLETE")){
            params.putString("fb_registration_method", searchKeyword);
            EVENT_NAME =  "fb_mobile_complete_registration";

        }

        if(EVENT_NAME!=null)
            AppEventsLogger.newLogger(context).logEvent(EVENT_NAME, params);


    }

    /**
     * Central CLM sender that every CLM event in this class passes through. The caller's map is
     * changed in place, and the three added keys overwrite any values the caller put under MODEL
     * NO, LAST_TOUCH_POINT or BUNDLE_NAME.
     */
    public static void logEvent(String event, HashMap<String, String> attrs) {
        // attrs is logged before the standard keys are added, so the log shows only the caller's
        // entries, or null.
        Log.d(TAG, "moengageSendEvent: " + event + attrs);

        // Repeats the callers' gate, so a direct call while disabled sends nothing.
        if (isEnabled()) {
            if (attrs == null) {
                attrs = new HashMap<String, String>();
            }
            attrs.put("MODEL NO", Build.MODEL);
            attrs.put("LAST_TOUCH_POINT", trackingInfo.getLastTouchPoint());
            attrs.put("BUNDLE_NAME", trackingInfo.getBundleName());

            ClmApiMain.sendEvent(event, attrs);
        }
    }
}
