/*
 * Holds process-wide state: the application context in a static field, analytics trackers, the
 * shared HTTP client and JSON converter, and in-memory data that screens hand to each other
 * through getters and setters. onCreate stores the context first, then starts the database,
 * analytics, smart crop, ClmApiMain and the Facebook SDK. getAppContext and getInstance return
 * null until onCreate runs. The HTTP client, converter factory and user tracker are built on first
 * request and then reused.
 */
package com.sec.android.app.esd.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.samsung.air.vision.roi.SmartCropOverlay;
import com.samsungmall.R;
import com.sec.android.app.esd.category.CategoryData;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.deals.DataObjects.DealsBaseObject;
import com.sec.android.app.esd.deals.DataObjects.DealsData;
import com.sec.android.app.esd.homepage.ConfigData;
import com.sec.android.app.esd.profile.ProfileData;
import com.sec.android.app.esd.searchresultspage.SearchResultsData;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.TrendingData;
import com.sec.android.app.esd.utils.ads.NativeAdManager;
import com.sec.android.app.esd.utils.ads.Payload;
import com.sec.android.app.esd.wishlist.WishListDataBean;
import com.sec.android.clm.sdk.ClmApiMain;
import com.sec.android.clm.sdk.Utility;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class ShoppersDelightApplication extends Application {

    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    /**
     * Set in onCreate; getInstance casts it back to this class.
     */
    private static Context appContext;
    /**
     * True only when smart crop reported itself enabled during onCreate on Nougat or later.
     */
    private boolean roiReady = false;
    private boolean appUpdated = false;
    private boolean enabled = true;
    private WishListDataBean wishList;
    private SearchResultsData searchResults;
    private SearchMainData.OfferInfo searchMain;
    private TrendingData trending;
    private ConfigData config;
    private CategoryData category;
    private CategoryData.Node categoryNode;
    private ProfileData profile;
    private DealsBaseObject deals;
    private SearchMainData.OfferInfo searchResultsMain;
    private boolean s2Flag = false;
    private List<DealsData> dealsList;
    private SearchMainData searchData;
    private ConfigData.CameraIconAnimation.CameraIconParam cameraAnimation;
    private Payload utilsHelper = null;
    private OkHttpClient httpClient = null;
    private Converter.Factory converterFactory = null;
    private boolean appLaunchLogged = false;
    private boolean updateDialogShown = false;
    private boolean dummyPageLoaded = false;
    /**
     * The search results as JSON, handed from the results screens to the filter screen.
     */
    private static String searchResultsJson;

    /**
     * Static, so it belongs to the process rather than the instance; null until setSessionId is
     * called.
     */
    private static String sessionId;

    public ShoppersDelightApplication() {
    }

    @Override
    public synchronized void onCreate() {
        Log.d("ESDAppContext", "OnCreate");
        super.onCreate();

        // Stored before the initialization steps, which read it through appContext, and before any
        // other class can call getAppContext.
        ShoppersDelightApplication.appContext = this;

        // One try covers every step: an exception skips all steps after it and is only logged with
        // a fixed message.
        try {
            DatabaseManager.init(this);

            // Enabling Analytics
            analytics = GoogleAnalytics.getInstance(this);

            // On older devices smart crop is never set up and roiReady stays false.
            if (ShopperDelightUtility.isNougatOrLater()) {
                new SmartCropOverlay(ShoppersDelightApplication.appContext);
                roiReady = SmartCropOverlay.isSmartCropEnabled();
            }
            // ClmApiMain is started only when analytics logging is enabled.
            if (AnalyticsLogger.isEnabled()) {
                Utility.setClmToolEnabled(true);
                ClmApiMain.init(this, "Download", "ABtesting", R.drawable.tw_app_ic);
            }

            FacebookSdk.setApplicationId(appContext.getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(appContext);
            AppEventsLogger.activateApp(this);
        } catch (Exception e) {
            Log.d("ESDAppContext", "Initialization of utilities exceptions");
        }
    }


    @Override
    public void onTerminate() {
        Log.d("ESDAppContext", "onTerminate");
        // Clears the cached client and screen data; the static context, tracker, JSON and session
        // fields are not reset here.
        httpClient = null;
        searchResults = null;
        searchMain = null;
        trending = null;
        config = null;
        category = null;
        categoryNode = null;
        wishList = null;
        profile = null;
        deals = null;
        searchResultsMain = null;
        dealsList = null;
        searchData = null;
        utilsHelper = null;
        converterFactory = null;
        super.onTerminate();
    }

    public static Context getAppContext() {
        return ShoppersDelightApplication.appContext;
    }

    public static ShoppersDelightApplication getInstance() {
        // A cast of the stored context, so it is null before onCreate.
        return (ShoppersDelightApplication) ShoppersDelightApplication.appContext;
    }

    public static String getSearchResultsJson() {
        return searchResultsJson;
    }

    public static void setSearchResultsJson(String json) {
        searchResultsJson = json;
    }

    /**
     * APP_LAUNCH is logged once per process.
     */
    public boolean isAppLaunchLogged() {
        return appLaunchLogged;
    }

    public void setAppLaunchLogged(boolean appLaunchLogged) {
        this.appLaunchLogged = appLaunchLogged;
    }

    /**
     * Set once the update dialog for the current config has been shown.
     */
    public boolean isUpdateDialogShown() {
        return updateDialogShown;
    }

    public void setUpdateDialogShown(boolean updateDialogShown) {
        this.updateDialogShown = updateDialogShown;
    }

    public boolean isDummyPageLoaded() {
        return dummyPageLoaded;
    }

    public void setDummyPageLoaded(boolean dummyPageLoaded) {
        this.dummyPageLoaded = dummyPageLoaded;
    }

    /**
     * True when the Vision Intelligence (Bixby) camera can be started on this device.
     */
    public boolean isVisionIntelligenceAvailable() {
        // True when some installed activity handles that action.
        return new Intent("samsung.intentfilter.visionintelligence.camera")
                .resolveActivity(getPackageManager()) != null;
    }

    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public WishListDataBean getWishListData() {
        return wishList;
    }

    public void setWishListData(WishListDataBean wishList) {
        this.wishList = wishList;
    }

    public SearchMainData.OfferInfo getOfferInfo() {
        return searchMain;
    }

    public void setSelectedOffer(SearchMainData.OfferInfo searchMain) {
        this.searchMain = searchMain;
    }

    public void setTrendingData(TrendingData trending) {
        this.trending = trending;
    }

    public TrendingData getTrendingData() {
        return this.trending;
    }

    public ConfigData getConfigData() {
        return config;
    }

    public void setConfigData(ConfigData config) {
        this.config = config;

        if (config != null) {
            // Ad positions and source ids go to NativeAdManager for each non-null config; a null
            // config is stored without touching the ads.
            NativeAdManager.updateConfig(config.getAdPosList(), config.getAdSourceIdList());
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    synchronized public Tracker getDefaultTracker() {
        Tracker defaultTracker;
        Log.d("getDefaultTracker", "Tracker Called");

        // The staging tracker config is chosen when the system property esd.api.url (or its
        // default when unset) does not contain the production API path.
        if (System.getProperty("esd.api.url", "https://api.shop.example/api/v1.0/").contains("api.shop.example/api/v1.0/")) {

            defaultTracker = analytics.newTracker(R.xml.track_app);
        } else {
            defaultTracker = analytics.newTracker(R.xml.track_staging_app);
        }
        // Unlike getUserTracker, this makes a new tracker on every call and always gives it the
        // fixed client id FTU_USER.
        defaultTracker.set("&cid", "FTU_USER");
        return defaultTracker;
    }

    synchronized public Tracker getUserTracker() {
        Log.d("getDefaultTracker", "Tracker Called");
        String cid = new AppPreferences().getDeviceIdFromServer();
        // Without a device id from the server, no tracker is built; the result is then null unless
        // an earlier call built one.
        if (cid != null) {
            // Built once per process and kept in a static field, so a later change of device id
            // does not reach the client id.
            if (tracker == null) {
                if (System.getProperty("esd.api.url", "https://api.shop.example/api/v1.0/").contains("api.shop.example/api/v1.0/")) {

                    tracker = analytics.newTracker(R.xml.track_app);
                } else {
                    tracker = analytics.newTracker(R.xml.track_staging_app);
                }
                tracker.set("&cid", cid); // setting cid
            }
            // The user id is set again on every call, so a newly stored id is picked up.
            String uid = new AppPreferences().getRuid();
            if (uid != null)
                tracker.set("&uid", uid); // setting uid to tracker for every hit sent
        }

        return tracker;
    }

    public CategoryData getCategoryData() {
        return category;
    }

    public void setCategoryData(CategoryData category) {
        this.category = category;
    }

    public CategoryData.Node getCurrentNode() {
        return categoryNode;
    }

    public void setCurrentNode(CategoryData.Node categoryNode) {
        this.categoryNode = categoryNode;
    }

    public void setProfile(ProfileData profile) {
        this.profile = profile;
    }

    public SearchMainData.OfferInfo getSearchResultsMain() {
        return searchResultsMain;
    }

    public void setSearchResultsMain(SearchMainData.OfferInfo searchResultsMain) {
        this.searchResultsMain = searchResultsMain;
    }

    public boolean isRoiReady() {
        return roiReady;
    }

    public String getDeviceId2() {
        // Returns null without the phone-state permission, so callers get null in that case.
        if (PermissionUtils.hasReadPhoneStatePermission(getAppContext())) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        }
        return null;
    }

    public boolean isS2Flag() {
        return s2Flag;
    }

    public void setS2Flag(boolean s2Flag) {
        this.s2Flag = s2Flag;
    }

    public void setCameraIconAnimationParam(ConfigData.CameraIconAnimation.CameraIconParam cameraAnimation) {
        this.cameraAnimation = cameraAnimation;
    }

    public void setLaunchPayload(Payload utilsHelper) {
        this.utilsHelper = utilsHelper;
    }

    public Payload getPendingPayload() {
        // Never returns null. A null passed to setLaunchPayload is replaced by a fresh Payload here.
        if (utilsHelper == null)
            utilsHelper = new Payload();
        return utilsHelper;
    }

    public void markAppUpdated(boolean val) {
        appUpdated = true;
    }

    public boolean isAppUpdated() {
        return appUpdated;
    }

    public OkHttpClient getHttpClient() {
        // Built once and reused until onTerminate clears it.
        if (httpClient == null) {
            // An https base URL gets the app's own SSL socket factory and any other scheme a plain
            // client; both use the HTTP cache from ShopperDelightUtility.
            if (System.getProperty("esd.api.url", "https://api.shop.example/api/v1.0/").startsWith("https://")) {
                httpClient = new OkHttpClient.Builder()
                        .cache(ShopperDelightUtility.createHttpCache())
                        .sslSocketFactory(SslHelper.createSslSocketFactory(getAppContext()))
                        .build();
            } else {
                httpClient = new OkHttpClient.Builder()
                        .cache(ShopperDelightUtility.createHttpCache())
                        .build();
            }
        }
        return httpClient;
    }

    public Converter.Factory getConverterFactory() {
        if (converterFactory == null) {
            // Built once with default Gson settings and reused afterwards.
            converterFactory = GsonConverterFactory.create();
        }
        return converterFactory;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }
}
