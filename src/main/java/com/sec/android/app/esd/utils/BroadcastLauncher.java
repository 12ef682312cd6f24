/*
 * Routes each external entry into the app (the default action, widget, shortcuts, share sheet,
 * camera, gallery, push notifications and deep-link VIEW intents) to the right screen after a
 * short startup phase. On a first run onCreate packs the intent into a launch payload and hands
 * off to the splash screen. Otherwise it starts a connectivity check and a 5-second timer, while
 * onStart decides whether a home-screen bundle must be fetched through remote config. Controller
 * replies reach handleMessage and report bits, and launchActivity routes once the reported bits
 * equal the required bits or the timer forces it. Deep links go through handleCtaUrl.
 */
package com.sec.android.app.esd.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.samsungmall.R;
import com.sec.android.app.esd.aegis.AegisInitializer;
import com.sec.android.app.esd.camera.ViewFinderActivity;
import com.sec.android.app.esd.category.CategoryData;
import com.sec.android.app.esd.category.CategoryFullScreen;
import com.sec.android.app.esd.category.CategorySecondScreen;
import com.sec.android.app.esd.category.SerializableList;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.homepage.ConfigData;
import com.sec.android.app.esd.homepage.ConfigNetworkController;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.homepage.SplashScreen;
import com.sec.android.app.esd.notifications.NotificationData;
import com.sec.android.app.esd.productcomparisionpage.VariantFilter;
import com.sec.android.app.esd.productdetailspage.PDPNetworkController;
import com.sec.android.app.esd.productdetailspage.ProductDetailActivity;
import com.sec.android.app.esd.profile.ProfileApiClient;
import com.sec.android.app.esd.profile.SamsungAccountConnection;
import com.sec.android.app.esd.searchresultspage.SearchApiController;
import com.sec.android.app.esd.searchresultspage.SearchResultsActivity;
import com.sec.android.app.esd.searchresultspage.SearchResultsData;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter;
import com.sec.android.app.esd.textsearch.TextSearchPresenterImpl;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.ads.Payload;
import com.sec.android.app.esd.utils.common.ActivityHandler;
import com.sec.android.app.esd.utils.common.ESDBaseActivity;
import com.sec.android.app.esd.wishlist.WishListScreen;
import com.sec.android.clm.sdk.ClmApiMain;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every terminal path ends in finish(), so this activity never stays on the back stack after
 * routing. The network controllers below are all built around one shared uiHandler, and
 * handleMessage switches on the message codes they post.
 */
public class BroadcastLauncher extends ESDBaseActivity {

    private static final String TAG1 = "BroadcastLauncher";

    /**
     * Each controller is created lazily by its start method on first use and is cancelled and
     * cleared in onDestroy, so no reply can arrive after the activity is gone.
     */
    private PDPNetworkController productDetailController = null;
    private SearchApiController searchResultsController = null;
    private ConfigNetworkController homePageController = null;
    private ProfileApiClient profileController = null;

    /**
     * One handler is shared by every controller. Whichever start method runs first creates it, and
     * onDestroy drops all of its queued messages.
     */
    private ActivityHandler uiHandler = null;
    /**
     * The search inputs below are filled by handleCtaUrl or launchActivity before
     * startSearchResults reads them. searchKeyword and nodeId are also copied into the
     * results-screen intent when the search reply arrives.
     */
    private String searchKeyword = null;
    private String nodeId = null;
    private String pickboxId = null;
    /**
     * Holds the raw body query parameter, and only when it parsed into a TextSearchRequest. It is
     * forwarded unchanged to the results screen.
     */
    private String textSearchRequestJson = null;

    /**
     * Both banner values come from the "image_url" and "image_tc" keys of a deep-link fragment and
     * are only read when building the search-results intent.
     */
    private String bannerUrl = null;
    private String bannerTcUrl = null;

    /**
     * Set from the "ref_id" fragment key and passed on to every next screen as the "x-ban" extra.
     */
    private String refId = null;
    /**
     * After handleCtaUrl runs, neither map is null, because a missing or unparsable value is
     * replaced by a one-entry map holding "default" -> "default".
     */
    private Map<String, String> queryParams = null;
    private Map<String, String> headerParams = null;


    // PDP
    private SearchMainData searchMainData = null;

    private TextSearchRequest textSearchRequest = null;
    private String listingId = null;
    private String campaignId = null;

    private String sourceTag = "DOD";
    /**
     * Set by the campaign-style deep links. When it is true, an empty search reply falls back to
     * the main screen instead of the results screen, and the results intent is tagged CAMPAIGN.
     */
    private boolean showOnlyTitle = false;

    /**
     * Starts as the CALLER_APP extra. It is overwritten with "NOTIF_INB" for notification-inbox
     * launches and with the xref query parameter of a deep link.
     */
    private String callerApp;
    private String screenType;

    private boolean shareViaText;

    /**
     * Holds the gcm_campaign_id extra with everything from its first underscore removed.
     */
    private String notificationId;
    // Profile connection to profile APP
    private SamsungAccountConnection profileConnection;
    /**
     * Starts as the intent's x-did extra and is replaced by the value carried in a product-detail
     * reply.
     */
    private String xDid;

    /**
     * Created only in onCreate's supported-device branch. onStart and the remote-config flow
     * dereference it, so they depend on onCreate having reached that branch.
     */
    private AppPreferences prefs = null;

    // Time out before openeing home.
    private CountDownTimer timeoutTimer = null;

    // Update dialog state derived from the config
    private boolean forceUpdate;
    /**
     * Only handleConfigUpdate writes these flags. Being fields, they keep their last value across
     * config messages.
     */
    private boolean updateAvailable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // On a device whose manufacturer string does not match, the user gets a toast and the
        // activity finishes before any intent handling or state setup.
        if (!Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            ShopperDelightUtility.showToast(getString(R.string.not_supported_device_msg), Toast.LENGTH_SHORT);
            finish();
        } else {
            Intent intent = getIntent();
            // Resets the reported-module mask so that a freshly created instance starts with
            // nothing reported.
            launchedFlags = 0;

            prefs = new AppPreferences();
            // Clears the app-update marker once and zeroes the launcher badge that goes with it.
            if (prefs.isAppUpdate()) {
                prefs.setAppUpdate(false);
                AppUpdateReceiver.showBadgeCount(this, 0);
            }
            callerApp = intent.getStringExtra("CALLER_APP");

            screenType = intent.getStringExtra("esd.intent.action.SCREEN_TYPE");


            notificationId = intent.getStringExtra("gcm_campaign_id");


            // The id is trimmed at its first underscore; for example "4711_A_B" becomes "4711".
            notificationId = removeUnderscoreSuffix(notificationId);


            xDid = intent.getStringExtra("x-did");
            // A missing action, or a launch from the widget caller, is rewritten to the DEFAULT
            // action. For example, a widget VIEW intent is then routed to the main screen instead
            // of being parsed as a deep link.
            if (intent.getAction() == null || (callerApp != null && callerApp.equals("MY_GALAXY_WIDGET"))) {
                intent.setAction("com.sec.android.app.esd.action.DEFAULT");
            }

            Log.d(TAG1, "BroadcastLauncher: onCreate");

            // Actions outside the supported list end the activity without touching the launch
            // payload or analytics.
            if (!isSupportedAction(intent.getAction())) {
                finish();
            } else {
                //clear the launch payload from previous session
                ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setLaunchPayload((Payload) null);
                //check if first launch (if yes, send an analytics event about app lauunch);
                if (!((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).isAppLaunchLogged()) {
                    AnalyticsLogger.logEvent("APP_LAUNCH", null);
                    ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setAppLaunchLogged(true);
                }
                // LAUNCH_FROM is present only for shortcut launches. When it is absent, the action
                // alone must justify the launch.
                String extra_entry = intent.getStringExtra("LAUNCH_FROM");

                fromPush = false;
                if (TextUtils.isEmpty(extra_entry)) {
                    if (isPushNotification()) {
                        intent.getData();
                    }
                    // Without LAUNCH_FROM, only VIEW, DEFAULT, SEND and the partial-binding action
                    // are accepted. CAMERA, SEARCH and TEXTSEARCH in that state are rejected with
                    // the wrong-parameters toast.
                    if ((!Intent.ACTION_VIEW.equals(intent.getAction())) &&
                            (!"com.sec.android.app.esd.action.DEFAULT".equals(intent.getAction()))
                            && (!Intent.ACTION_SEND.equals(intent.getAction())) &&
                            (!"com.samsung.android.sdk.bixbyvision.PartialBinding".equals(intent.getAction()))) {
                        Log.e(TAG1, "BroadcastLauncher: launch from deatils are empty");
                        ShopperDelightUtility.showToast(getString(R.string.parametrs_wrong), Toast.LENGTH_SHORT);
                        finish();
                        return;
                    } else {
                        // fromPush covers both push notifications and share-sheet launches; later
                        // it decides which layout is shown and whether notifications are marked
                        // read.
                        if (isPushNotification() || Intent.ACTION_SEND.equals(intent.getAction()))
                            fromPush = true;
                        // The account connection opened here is unbound in onDestroy.
                        profileConnection = new SamsungAccountConnection(ShoppersDelightApplication.getAppContext());
                        profileConnection.connect();
                    }
                }

                // On a first run the intent is not routed here. Its details are stored as a
                // Payload on the application object and the splash screen takes over.
                ftuHelper = new FirstLaunchPrefs(ShoppersDelightApplication.getAppContext());
                if (ftuHelper.isFirstTimeLaunch()) {

                    // Payload indices by action: CAMERA 1, SEARCH 2, shared text 3, shared image
                    // 4, partial binding 5, TEXTSEARCH 6, deals shortcut 7, trending shortcut 8.
                    if ("com.sec.android.app.esd.action.CAMERA".equals(getIntent().getAction()) || "com.sec.android.app.esd.action.SEARCH".equals(getIntent().getAction())) {
                        Payload payload = new Payload();
                        if ("com.sec.android.app.esd.action.CAMERA".equals(getIntent().getAction())) {
                            Log.d(TAG1, "launching SERVICES_FROM_CAMERA_INTENT");
                            payload.setIndex(1);

                        } else if ("com.sec.android.app.esd.action.SEARCH".equals(getIntent().getAction())) {
                            Log.d(TAG1, "launching SERVICES_FROM_GALLERY_INTENT");
                            payload.setIndex(2);
                            Payload.LabelValue labelValue = new Payload.LabelValue();
                            // For gallery search the label carries ESD_SEARCH, the value carries
                            // the original image path and the key carries the ROI view constants.
                            labelValue.setLabel(intent.getStringExtra("ESD_SEARCH"));
                            String roiViewConstants = intent.getStringExtra("ROI_VIEW_CONSTANTS");
                            String orgImageFilePath = intent.getStringExtra("ROI_ORG_IMAGE_CONSTANTS");
                            labelValue.setValue(orgImageFilePath);
                            labelValue.setKey(roiViewConstants);
                            payload.setDetails(labelValue);

                        }
                        ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setLaunchPayload(payload);
                    } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                        prefs.setLastTouchPoint("SHAREVIA_TOUCHPOINT");
                        Log.d(TAG1, "BroadcastLauncher: launching SHARE VIA FLOW");
                        String sharedData = intent.getStringExtra(Intent.EXTRA_TEXT);
                        // The MIME type of the shared content picks the flow: text/... becomes a
                        // text payload and image/... a copied-file payload. Any other type leaves
                        // no payload.
                        if (intent.getType().startsWith("text")) {
                            Log.d(TAG1, "BroadcastLauncher: launching SHARE VIA FLOW TEXT");
                            Payload payload = new Payload();
                            payload.setIndex(3);
                            Payload.LabelValue labelValue = new Payload.LabelValue();
                            labelValue.setLabel(sharedData);
                            payload.setDetails(labelValue);
                            ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setLaunchPayload(payload);
                        } else if (intent.getType().startsWith("image")) {
                            Log.d(TAG1, "launching SHARE VIA FLOW IMAGE");
                            Uri imageFileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            if (imageFileUri != null) {
                                Payload payload = new Payload();
                                payload.setIndex(4);
                                Payload.LabelValue labelValue = new Payload.LabelValue();
                                String filePath = null;
                                try {
                                    // The shared URI is copied into the app cache, and the payload
                                    // carries the copy's path. A SecurityException is logged and
                                    // then no payload is stored.
                                    filePath = ShopperDelightUtility.copyUriToCache(imageFileUri);
                                } catch (SecurityException e) {
                                    ErrorLogger.logException(e);
                                }

                                if (filePath != null) {
                                    labelValue.setLabel(filePath);
                                    payload.setDetails(labelValue);
                                    ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setLaunchPayload(payload);
                                }
                            }
                        }

                    } else if ("com.samsung.android.sdk.bixbyvision.PartialBinding".equals(intent.getAction())) {
                        // The partial-binding launch is forwarded as its whole "bundle" extra.
                        // Without that extra, no payload is set.
                        Bundle bundle = intent.getBundleExtra("bundle");
                        if (bundle != null) {
                            Payload payload = new Payload();
                            payload.setIndex(5);
                            Payload.BundleHolder bundleHolder = new Payload.BundleHolder();
                            bundleHolder.setBundle(bundle);
                            payload.setExtras(bundleHolder);
                            ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setLaunchPayload(payload);
                        }
                    } else if ("com.sec.android.app.esd.action.TEXTSEARCH".equals(intent.getAction())) {
                        Log.d(TAG1, "BroadcastLauncher: launching shortcut text search");
                        Payload payload = new Payload();
                        payload.setIndex(6);
                        ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setLaunchPayload(payload);
                    } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                        Payload payload = new Payload();
                        // A VIEW payload always carries the URI string. It gets an index only for
                        // the "trending" or "deals" shortcut titles; the comparison ignores case.
                        payload.setLabel(intent.getData().toString());
                        String shortCutTitle = intent.getStringExtra("LAUNCH_FROM");

                        if (shortCutTitle != null) {
                            if (shortCutTitle.equalsIgnoreCase("trending")) {
                                Log.d(TAG1, "launching from trending shortcut");
                                payload.setIndex(8);
                            } else if (shortCutTitle.equalsIgnoreCase("deals")) {
                                Log.d(TAG1, "launching from deals shortcut");
                                payload.setIndex(7);
                            }
                        }
                        ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setLaunchPayload(payload);
                    }
                    Log.d(TAG1, "BroadcastLauncher: launching splash screen");
                    Intent intentSplashActivity = new Intent(this, SplashScreen.class);
                    // CLEAR_TASK together with finish() leaves the splash screen as the only
                    // activity in the task.
                    intentSplashActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intentSplashActivity);
                    finish();
                } else {

                    // The connectivity check runs on the io scheduler and its result is delivered
                    // on the main thread. That keeps proceedToHome on the same thread as
                    // handleMessage and the timer callback.
                    com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork.checkInternetConnectivity().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                            new io.reactivex.functions.Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean isLoaded) throws Exception {
                                    bundleLoaded = isLoaded;
                                    proceedToHome();
                                }
                            }
                    );

                    if (fromPush) {
                        if (!intent.getBooleanExtra("NOTISCREEN", false)) {
                            // The extra defaults to -1, and only a positive timestamp triggers
                            // marking every stored notification of that date as read.
                            Long notificationDate = intent.getLongExtra("notificationdate", -1L);
                            try {
                                if (notificationDate > 0L) {
                                    // mark the notifications of that date as read
                                    List<NotificationData> notificationDataList = DatabaseManager.getInstance().getNotificationDBHelper().getNotificationsByDate(new Date(notificationDate.longValue()));

                                    if (notificationDataList != null) {
                                        for (NotificationData n : notificationDataList) {
                                            n.setNotificationRead(true);
                                            DatabaseManager.getInstance().getNotificationDBHelper().update2(n);
                                        }
                                    }
                                }
                                // The database update and the splash layout share one try block,
                                // so a failure while marking notifications read also skips setting
                                // the content view.
                                setTheme(R.style.SplashTheme);
                                setContentView(R.layout.splash_screen);
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                            }
                        } else {
                            // Opening from the notification inbox relabels the caller as
                            // "NOTIF_INB" for whichever screen is opened next.
                            callerApp = "NOTIF_INB";
                            setContentView(R.layout.broad_cast);
                        }

                    } else {
                        if (intent.getBooleanExtra("NOTISCREEN", false)) {
                            callerApp = "NOTIF_INB";
                        }
                        setContentView(R.layout.broad_cast);
                    }

                    // Register the stored device ids with analytics
                    String lUid;
                    String eUid;
                    // The device id from the server is registered as the unique and lazy user id.
                    // The enrolled id is registered only when a device id exists.
                    if (AnalyticsLogger.isEnabled()) {
                        AppPreferences appPreference = new AppPreferences();
                        lUid = appPreference.getDeviceIdFromServer();
                        if (!TextUtils.isEmpty(lUid)) {

                            ClmApiMain.setUniqueId(lUid);
                            ClmApiMain.setLazyUserId(lUid);
                            if (ShopperDelightUtility.isAegisEnabled()) {
                                AegisInitializer.setLazyUserId(lUid);
                            }
                            eUid = new AppPreferences().getRuid();
                            if (eUid != null) {
                                ClmApiMain.setEnRolledUserId(eUid);
                                if (ShopperDelightUtility.isAegisEnabled()) {
                                    AegisInitializer.setEnrolledUserId(eUid);
                                }
                            }
                        } else {
                            // Without a stored device id, "0" is registered as the lazy user id
                            // and a device-id error event is logged.
                            ClmApiMain.setLazyUserId("0");
                            AnalyticsLogger.logEvent(ShoppersDelightApplication.getAppContext(), "DEVICE ID ERROR" + " - " + TAG1, null);

                        }
                    }

                    // Interval and duration are both 5000 ms, so onTick has nothing to do and
                    // onFinish is the only effect.
                    timeoutTimer = new CountDownTimer(5000L, 5000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            Log.d(TAG1, "Timer timed out: Response not received within 5sec move ahead!!");
                            // Passing requiredFlags ORs every required bit into launchedFlags,
                            // forcing the equality check in launchActivity to pass. For example,
                            // with requiredFlags = 2 and nothing reported, launchedFlags becomes 2
                            // and routing proceeds.
                            launchActivity(requiredFlags);
                        }
                    };

                    Log.d(TAG1, "Timer started");
                    timeoutTimer.start();
                }
            }
        }
    }

    private FirebaseRemoteConfig remoteConfig;
    private boolean bundleLoaded;

    /**
     * The defaults from the XML resource ensure getString returns a value for known keys even
     * before any fetch succeeds.
     */
    private void setupRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_default);


    }

    private void loadHomeScreenBundle() {

        // An empty value under "homescreen_bundle" means no remote bundle is configured.
        String bundleUrl = remoteConfig.getString("homescreen_bundle");
        // In both outcomes HOMESCREEN is eventually reported: directly here, or by message 105 or
        // 106 after the download. That way the launch is never left waiting on this module.
        if (!bundleUrl.isEmpty() && ShopperDelightUtility.isNetworkConnected()) {
            prefs.setBundleUrl(bundleUrl);
            startHomePage(bundleUrl);
        } else {

            Log.d(TAG1, "Url is empty or network is not avaliable");
            launchActivity(HOMESCREEN);
        }
    }

    private void fetchRemoteConfig() {
        // 43200 s = 12 × 3600 s.
        long cacheExpiration = 43200L; // 12 hours in seconds.
        // In developer mode, or without a stored bundle url, cacheExpiration is set to 0, so the fetch will
        // retrieve values from the service.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ||
                prefs.getBundleUrl() == null) {
            // A zero expiration forces a real fetch the first time, before any bundle URL has been
            // stored.
            cacheExpiration = 0L;

        }
        Log.d(TAG1, " cacheExpiration time is" + cacheExpiration);
        // On a failed fetch both the failure listener and the complete listener run. Reporting
        // HOMESCREEN twice does no harm, because the OR into launchedFlags is idempotent and
        // launched blocks a second start.
        remoteConfig.fetch(cacheExpiration).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG1, "Failed to get remote configuration");
                launchActivity(HOMESCREEN);
            }
        }).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.d(TAG1, "fetch exception..." + task.getException());
                if (task.isSuccessful()) {
                    Log.d("Remote", "task is successful");
                    // The fetched values must be activated before loadHomeScreenBundle reads them;
                    // otherwise getString would still return the previous or default values.
                    remoteConfig.activateFetched();
                    loadHomeScreenBundle();
                } else {
                    Log.d(TAG1, "Failed to get remote configuration");
                    launchActivity(HOMESCREEN);
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the stored app version differs from 20215, which this class also uses as the
        // current version in the config request and update checks, the stored bundle URL is
        // dropped and the downloaded bundle file is deleted.
        if (prefs.getAppVersion() != 20215) {
            prefs.setBundleUrl(null);
            if (ShopperDelightUtility.deleteStoredFile(ShoppersDelightApplication.getAppContext(), "index.reactnative.bundle")) {
                Log.d(TAG1, "Removed old remote bundle");
                // The bundle name and ETag are cleared only after a successful delete, so they
                // keep describing a file that still exists.
                prefs.setBundleName(null);
                prefs.setRnEtag(null);
            } else {
                Log.d(TAG1, "Removing old remote bundle failed");
            }
            prefs.setAppVersion(20215);
        }

        // Online with no bundle name: requiredFlags becomes 2 and the remote-config fetch later
        // reports bit 2. Offline: requiredFlags stays 0, so any launchActivity call, including the
        // timer's, routes at once.
        if (ShopperDelightUtility.isNetworkConnected()) {
            requiredFlags |= HOMESCREEN;
            String bundleName = new AppPreferences().getBundleName();
            if (bundleName == null) {
                Log.d(TAG1, "Bundle download started");
                setupRemoteConfig();
                fetchRemoteConfig();
            } else {
                Log.d(TAG1, "Bundle already available");
                launchActivity(HOMESCREEN);
            }

        }
    }

    /**
     * The condition reduces to "connected and bundleLoaded", where bundleLoaded is the reactive
     * connectivity result. When a config is already held by the application, the config request is
     * skipped and the flow goes straight to the device-id step.
     */
    private void proceedToHome() {

        if (ShopperDelightUtility.isNetworkConnected() && (!ShopperDelightUtility.isNetworkConnected() || bundleLoaded)) {
            if (((ShoppersDelightApplication) getApplicationContext()).getConfigData() == null) {
                startHomePage(null);
            } else {
                proceedWithLuid();
            }
        } else {
            // Calling with requiredFlags reports every required module at once, so routing starts
            // immediately.
            launchActivity(requiredFlags);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Replies that arrive while the activity is finishing are ignored, so nothing is launched
        // twice after a route has already been taken.
        if (isFinishing()) {
            return;
        }

        switch (msg.what) {
            // config received
            case 100:
                Log.d(TAG1, "Profile: Received config response " + System.currentTimeMillis());

                Log.d(TAG1, "BroadcastLauncher: config response success");
                ConfigData configData = (ConfigData) msg.obj;
                // Aegis is initialised before the config is stored or the update check runs, and
                // only when the config enables it.
                if (configData != null && configData.isAegisEnabled()) {
                    Log.d(TAG1, "intializeAegis called");
                    ShopperDelightUtility.initAegis();
                }

                ((ShoppersDelightApplication) getApplicationContext()).setConfigData(configData);
                if (configData != null && configData.getVersion() != null) {
                    Log.d(TAG1, "Config version is " + configData.getVersion());
                } else {
                    Log.d(TAG1, "Config Didn't come ");
                }
                // handleConfigUpdate either shows the update dialog or continues straight to the
                // device-id step.
                handleConfigUpdate(configData);
                break;

            // A failed config request triggers no follow-up here. The launch then depends on other
            // reports or on the 5-second timer.
            case 101:
                Log.e(TAG1, "BroadcastLauncher: config response failed");
                break;

            // device time conflicts with the server time
            case 102:
                // On a real clock conflict the signing offset is reset to zero and a date-error
                // dialog is shown, with no launch triggered from here. Otherwise flow continues as
                // after a device-id reply.
                if (RequestSigner.isTimeConflict()) {
                    RequestSigner.setTimeOffset(0L);
                    DateErrorDialogHelper.showDateError(this);
                } else {
                    Log.d("TIME", "SplashScreenController received GET_CONFIG_TIME_CONFLICT  ");
                    launchIfReady();
                }
                break;

            case 103:
            case 104:
                break;

            // bundle download result
            case 105:
                Log.d(TAG1, "Bundle download success");
                launchActivity(HOMESCREEN);
                break;

            case 106:
                Log.d(TAG1, "Bundle download failed");
                launchActivity(HOMESCREEN);
                break;

            // search results received
            case 204:
                SearchResultsData searchResultsData = (SearchResultsData) msg.obj;
                // With showOnlyTitle set, a reply with null data or a total count of "0" opens the
                // main screen instead of an empty results screen.
                if (showOnlyTitle && (null == searchResultsData.getData() || Integer.parseInt(searchResultsData.getTotalCount()) == 0)) {
                    //if no data found launch main activity
                    launchMainActivity();
                } else {

                    Intent srpIntent = new Intent(ShoppersDelightApplication.getAppContext(), SearchResultsActivity.class);
                    // The whole reply is serialised to JSON under the SearchResultsData class
                    // name, together with the keyword, node, deal type and raw header/query JSON
                    // taken from the deep link.
                    srpIntent.putExtra(SearchResultsData.class.getName(), new Gson().toJson(searchResultsData, SearchResultsData.class));
                    srpIntent.putExtra("x-did", searchResultsData.getXdid());
                    srpIntent.putExtra("esd.intent.action.SEARCH_KEYWORD", searchKeyword);
                    srpIntent.putExtra("NodeID", nodeId);
                    srpIntent.putExtra("esd.intent.action.SEARCH_TYPE", "Keyword");
                    srpIntent.putExtra("ShowOnlyTitle", showOnlyTitle);
                    srpIntent.putExtra("deal_type", dealType);
                    srpIntent.putExtra("header_map", headerJson);
                    srpIntent.putExtra("query_map", queryJson);

                    srpIntent.putExtra("textSearchRequest", textSearchRequestJson);
                    srpIntent.putExtra("CALLER_APP", callerApp);
                    srpIntent.putExtra("notificationID", notificationId);


                    srpIntent.putExtra("BannerUrl", bannerUrl);
                    srpIntent.putExtra("BannerTcUrl", bannerTcUrl);

                    // NEW_TASK is needed because the intent is started from the application
                    // context rather than from this activity.
                    srpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (screenType != null) {
                        srpIntent.putExtra("esd.intent.action.SCREEN_TYPE", screenType);
                    }


                    if (showOnlyTitle) {
                        srpIntent.putExtra("esd.intent.action.LAUNCHED_FROM", "CAMPAIGN");
                    }
                    // SHARE_VIA_TEXT is put after CAMPAIGN under the same key, so for a
                    // shared-text search it is the value that survives.
                    if (shareViaText) {
                        srpIntent.putExtra("esd.intent.action.LAUNCHED_FROM", "SHARE_VIA_TEXT");
                        AnalyticsLogger.logScreen(ShoppersDelightApplication.getAppContext(), "PHONE SHAREVIA_TEXT");
                    }
                    ShoppersDelightApplication.getAppContext().startActivity(srpIntent);
                }
                // The activity finishes in both branches, so a search reply always ends routing.
                finish();
                break;

            case 304:
                launchMainActivity();
                finish();
                break;

            // product detail result
            case 410:
                Log.e(TAG1, "BroadcastLauncher: PDP response success");
                searchMainData = (SearchMainData) msg.obj;

                // A null product reply falls back to the main screen; otherwise the reply's x-did
                // replaces the stored one before the detail screen is built.
                if (searchMainData == null) {
                    launchMainActivity();
                    finish();
                } else {
                    xDid = searchMainData.getXdid();
                    launchProductDetailActivity();
                }
                break;

            case 420:
                Log.e(TAG1, "BroadcastLauncher: PDP response failed");
                launchMainActivity();
                finish();
                break;

            // device id result
            case 500:
                // A device-id success launches only if the LUID bit is required (see
                // launchIfReady).
                Log.d(TAG1, "BroadcastLauncher: LUID response success");
                launchIfReady();
                break;

            case 600:
                // A failed device-id request finishes the activity without opening any screen.
                Log.e(TAG1, "BroadcastLauncher: LUID response failed");
                finish();
                break;

            default:
                // Any code not listed above, including replies this class never requests, sends
                // the user to the main screen.
                launchMainActivity();
                finish();
                break;

        } //switch
    }

    /**
     * Checks the config's version list against this build (20215) and the device SDK level, then
     * either shows an update dialog or moves on to the device-id step.
     */
    public void handleConfigUpdate(ConfigData configData) {
        if (configData != null) {
            int sdkVersion = Build.VERSION.SDK_INT;
            ArrayList appVersionList = configData.getAppVersionList();
            if (appVersionList != null) {
                for (ConfigData.AppVersion versionInfo : (ArrayList<ConfigData.AppVersion>) appVersionList) {
                    // An entry applies only when its platform is "android" (case-insensitive) and
                    // its build version equals the device's SDK_INT. Non-matching entries leave
                    // the flags untouched.
                    if (versionInfo != null && versionInfo.getPlatform().equalsIgnoreCase("android") && sdkVersion == versionInfo.getBuildVersion()) {
                        // Worked example with min 20300: forced update. With min 20000 and max
                        // 20300: optional update. With min 20000 and max 20215: 20215 < 20215
                        // fails, so there is no update.
                        if (20215 < versionInfo.getMin()) {
                            updateAvailable = true;
                            forceUpdate = true;
                            continue;
                        }
                        if (20215 >= versionInfo.getMin() && 20215 < versionInfo.getMax()) {
                            updateAvailable = true;
                            forceUpdate = false;
                            continue;
                        }
                        // A later matching entry overwrites the result of an earlier one, so the
                        // last matching entry in the list decides.
                        updateAvailable = false;
                        forceUpdate = false;
                    }
                }
            }
        }
        if (updateAvailable) {
            DialogHelper dialogHelper = new DialogHelper(this);
            // The force flag is copied into a final local so the dialog callback keeps the value
            // that was shown, even if the field changes later.
            final boolean isForceUpdate = forceUpdate;
            String title = "";
            String description = "";
            ArrayList<ConfigData.ChangeItem> changeItems = null;
            ConfigData.ChangeLog changeLog = configData.getChangeLog();
            if (changeLog != null) {
                description = changeLog.getMessage();
                title = changeLog.getHeading();
                changeItems = changeLog.getChanges();
            }
            String changeText;
            if (changeItems != null) {
                // Change texts are joined with no separator; for example ["Faster. ", "Fixes."]
                // gives "Faster. Fixes.".
                Iterator iterator = changeItems.iterator();
                changeText = "";
                while (iterator.hasNext()) {
                    changeText = changeText + ((ConfigData.ChangeItem) iterator.next()).getText();
                }
            } else {
                changeText = "";
            }
            dialogHelper.showAppUpdateDialog(getResources().getString(R.string.update_later), getResources().getString(R.string.update_now),
                    forceUpdate, changeText, title, description, new DialogHelper.AlertDialogListener() {
                        @Override
                        public void calledOnAlertDialogResponse(Message message) {
                            // -1: positive button, -2: negative button
                            if (message.what == -1) {
                                // The positive button opens the app's store listing and ends
                                // routing.
                                ShopperDelightUtility.openPlayStoreListing(BroadcastLauncher.this);
                                BroadcastLauncher.this.finish();
                            } else if (message.what == -2) {
                                // The negative button closes the app on a forced update and
                                // otherwise continues as if no update existed.
                                if (isForceUpdate) {
                                    BroadcastLauncher.this.finish();
                                } else {
                                    proceedWithLuid();
                                }
                            }
                        }
                    });
            ((ShoppersDelightApplication) getApplicationContext()).setUpdateDialogShown(true);
        } else {
            // Without an update, the device-id step runs right away.
            proceedWithLuid();
        }
    }

    /**
     * Only prepares the controller. Callers issue the product request themselves, and its reply
     * arrives as 410 or 420.
     */
    public void startProductDetailPage() {
        if (null == productDetailController) {
            if (null == uiHandler) {
                uiHandler = new ActivityHandler(this);
            }

            productDetailController = new PDPNetworkController(uiHandler);
            productDetailController.initRetrofit();
        }
    }

    /**
     * Unlike the other start methods, this one always sends a request: page 1 with the default
     * limit, built from whichever search fields the deep link or share flow filled. The reply is
     * handled in case 204.
     */
    public void startSearchResults() {
        if (null == searchResultsController) {
            if (null == uiHandler) {
                uiHandler = new ActivityHandler(this);
            }

            searchResultsController = new SearchApiController(uiHandler);
            searchResultsController.initApi();
        }
        searchResultsController.startTextSearchFilter(searchKeyword,
                TextSearchPresenterImpl.DEFAULT_LIMIT, 1,
                nodeId, pickboxId, listingId, null,
                dealsSrpId, textSearchRequest, xDid, false,
                null, queryParams, headerParams,
                notificationId, callerApp, refId, campaignId);
    }

    /**
     * A null argument requests the config, passing 20215 as the version string. Any other value is
     * treated as the bundle location and downloaded, with the reply arriving as 105 or 106.
     */
    private void startHomePage(String bundleName) {
        if (null == homePageController) {
            if (null == uiHandler) {
                uiHandler = new ActivityHandler(this);
            }

            homePageController = new ConfigNetworkController(uiHandler);
            homePageController.initRetrofit();
        }
        if (null == bundleName)
            homePageController.requestConfigData(Integer.toString(20215));
        else
            homePageController.downloadRnBundle(bundleName);
    }

    /**
     * Requests the device id; the reply arrives as 500 on success or 600 on failure.
     */
    private void loadProfile() {
        if (null == profileController) {
            if (null == uiHandler) {
                uiHandler = new ActivityHandler(this);
            }
            profileController = new ProfileApiClient(uiHandler);
            profileController.initApi();
        }
        profileController.getDeviceId();
    }

    /**
     * A stored, non-empty device id skips the network request and goes straight to the launch
     * check.
     */
    private void proceedWithLuid() {
        String luid = new AppPreferences().getDeviceIdFromServer();
        if (luid != null && !luid.isEmpty()) {
            launchIfReady();
        } else {
            loadProfile();
        }
    }

    // Only launches when the device id is among the required modules
    private void launchIfReady() {
        // Tests bit 0 of requiredFlags. With requiredFlags = 2, (2 >> 0) & 1 = 0 and nothing
        // happens; with requiredFlags = 3 it equals 1 and LUID is reported.
        if (((requiredFlags >> 0) & 0x01) == 1){
            launchActivity(LUID);
        }
    }

    /**
     * Sets the analytics entry point, checked in priority order: shortcut title first, then
     * camera, gallery, share, push, DEFAULT and partial binding. Nothing is set when analytics is
     * disabled.
     */
    private void trackEntryPoint() {
        Intent intent = getIntent();
        Boolean fromShortcut = intent.getBooleanExtra("FROM_SHORTCUT", false);
        if (AnalyticsLogger.isEnabled()) {
            if (fromShortcut) {
                //if launched from shortcuts

                String shortCutTitle = intent.getStringExtra("LAUNCH_FROM");
                // The title checks are independent ifs. Since the four titles differ, at most one
                // of them matches.
                if (shortCutTitle.equalsIgnoreCase("deals")) {
                    ClmApiMain.setEntryPoint("ENTRYPOINT_APPSHORTCUT_DEALS");
                    AnalyticsLogger.logScreen(ShoppersDelightApplication.getAppContext(), "APP_ENTRY_SHORTCUT_DEALS");
                }
                if (shortCutTitle.equalsIgnoreCase("trending")) {
                    ClmApiMain.setEntryPoint("ENTRYPOINT_APPSHORTCUT_TRENDING");
                    AnalyticsLogger.logScreen(ShoppersDelightApplication.getAppContext(), "APP_ENTRY_SHORTCUT_TRENDING");
                }
                if (shortCutTitle.equalsIgnoreCase("image")) {
                    ClmApiMain.setEntryPoint("ENTRYPOINT_APPSHORTCUT_CAMERA");
                    AnalyticsLogger.logScreen(ShoppersDelightApplication.getAppContext(), "APP_ENTRY_SHORTCUT_CAMERA");
                }
                if (shortCutTitle.equalsIgnoreCase("text")) {
                    ClmApiMain.setEntryPoint("ENTRYPOINT_APPSHORTCUT_SEARCH");
                    AnalyticsLogger.logScreen(ShoppersDelightApplication.getAppContext(), "APP_ENTRY_SHORTCUT_SEARCH");
                }


            } else if ("com.sec.android.app.esd.action.CAMERA".equals(intent.getAction())) {
                ClmApiMain.setEntryPoint("CAMERA");
            } else if ("com.sec.android.app.esd.action.SEARCH".equals(intent.getAction())) {
                ClmApiMain.setEntryPoint("GALLERY");
            } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                // Shared content whose type does not start with "text" counts as a shared image.
                if (intent.getType().startsWith("text")) {
                    ClmApiMain.setEntryPoint("SHAREVIA_TEXT");
                } else {
                    ClmApiMain.setEntryPoint("SHAREVIA_IMAGE");
                }
            } else if (isPushNotification()) {
                ClmApiMain.setEntryPoint("PUSH NOTIFICATION");
            } else if ("com.sec.android.app.esd.action.DEFAULT".equals(intent.getAction())) {
                ClmApiMain.setEntryPoint("PLUSONEWIDGET");
            } else if ("com.samsung.android.sdk.bixbyvision.PartialBinding".equals(intent.getAction())) {
                ClmApiMain.setEntryPoint("BIXBY");
            }
        }
    }

    /**
     * Bit values: LUID = 1 and HOMESCREEN = 2. Modules report by OR-ing their bit into
     * launchedFlags.
     */
    private final static int LUID = 0x01;
    private final static int HOMESCREEN = 0x01 << 1;
    /**
     * Becomes true on the first routing decision, so later reports or the timer cannot open a
     * second screen.
     */
    private boolean launched;
    private final long timeoutMillis = 5000L;
    // modules that must report before launching
    private int requiredFlags;
    // modules that have reported
    private int launchedFlags;

    /**
     * Records a module's report and routes once every required module has reported. It is
     * synchronized so that concurrent reports cannot both pass the launched check.
     */
    private synchronized void launchActivity(int module) {
        Log.d(TAG1, "launchActivity called with" + module);
        launchedFlags |=  module;
        // Example: requiredFlags = 2; launchActivity(2) sets launchedFlags to 2, which equals
        // requiredFlags, so routing continues. Any other combination returns here and waits for
        // more reports or the timer.
        if (launchedFlags != requiredFlags) {
            Log.d(TAG1, "launchActivity: returning  with value" + module);
            return;
        }
        if (!launched && !isFinishing()) {
            launched = true;
            trackEntryPoint();
            Intent intent = getIntent();
            String launched_from = intent.getStringExtra("LAUNCH_FROM");

            // The action chooses the route. Push notifications are tested before internal
            // campaigns, and both before DEFAULT, so a VIEW intent goes to the first matching
            // branch.
            if ("com.sec.android.app.esd.action.CAMERA".equals(intent.getAction())) {
                Log.d(TAG1, "BroadcastLauncher: launching ViewFinderActivity");
                Intent launchViewFinderActivity = new Intent(ShoppersDelightApplication.getAppContext(), ViewFinderActivity.class);
                launchViewFinderActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchViewFinderActivity.putExtra("esd.intent.action.LAUNCHED_FROM", launched_from);
                launchViewFinderActivity.putExtra("notificationID", this.notificationId);
                AnalyticsLogger.logScreen(ShoppersDelightApplication.getAppContext(), "PHONE CAMERA");
                startActivity(launchViewFinderActivity);
                finish();
            } else if ("com.sec.android.app.esd.action.SEARCH".equals(intent.getAction())) {
                Log.d(TAG1, "BroadcastLauncher: launching SearchResultsActivity");
                String galleryFilePath = intent.getStringExtra("ESD_SEARCH");
                String roiViewConstants = intent.getStringExtra("ROI_VIEW_CONSTANTS");
                String orgImageFilePath = intent.getStringExtra("ROI_ORG_IMAGE_CONSTANTS");
                Intent intentLaunchSearchResultsActivity = new Intent(ShoppersDelightApplication.getAppContext(), SearchResultsActivity.class);
                intentLaunchSearchResultsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentLaunchSearchResultsActivity.putExtra("gallery_src_file", galleryFilePath);
                intentLaunchSearchResultsActivity.putExtra("ESD_SEARCH", galleryFilePath);
                intentLaunchSearchResultsActivity.putExtra("ROI_VIEW_CONSTANTS", roiViewConstants);
                intentLaunchSearchResultsActivity.putExtra("ROI_ORG_IMAGE_CONSTANTS", orgImageFilePath);
                intentLaunchSearchResultsActivity.putExtra("CALLER_APP", this.callerApp);
                intentLaunchSearchResultsActivity.putExtra("notificationID", this.notificationId);
                intentLaunchSearchResultsActivity.putExtra("x-ban", refId);
                intentLaunchSearchResultsActivity.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentLaunchSearchResultsActivity.putExtra("esd.intent.action.LAUNCHED_FROM", launched_from);
                AnalyticsLogger.logEvent(getApplicationContext(), "IMAGE_SEARCH_EVENT", "PHONE GALLERY");
                AnalyticsLogger.logScreen(ShoppersDelightApplication.getAppContext(), "PHONE GALLERY");
                startActivity(intentLaunchSearchResultsActivity);
                finish();
            } else if ("com.sec.android.app.esd.action.TEXTSEARCH".equals(intent.getAction())) {
                if (intent.getExtras() != null) {
                    // A TEXTSEARCH launch that carries MESSAGE_PATH searches for it directly, and
                    // the activity stays until the 204 reply. Without it, the empty text-search
                    // screen opens instead.
                    searchKeyword = intent.getStringExtra("MESSAGE_PATH");
                    if (searchKeyword != null) {
                        startSearchResults();
                    } else {
                        Intent intentLaunchTextSearchScreen = new Intent(this, TextSearchScreen.class);
                        intentLaunchTextSearchScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentLaunchTextSearchScreen);
                        finish();
                    }
                }
            } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                Log.d(TAG1, "launching SHARE VIA FLOW");
                String sharedData = intent.getStringExtra(Intent.EXTRA_TEXT);

                if (intent.getType().startsWith("text")) {
                    Log.d(TAG1, "launching SHARE VIA FLOW TEXT");
                    // Shared text is used as the search keyword. shareViaText later tags the
                    // results intent and logs the share-via-text screen.
                    searchKeyword = sharedData;
                    shareViaText = true;
                    startSearchResults();
                } else if (intent.getType().startsWith("image")) {
                    Uri imageFileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (imageFileUri != null) {
                        String filePath = null;
                        try {
                            // The shared image is copied into the cache again here, because the
                            // first-run copy in onCreate runs only on a first launch.
                            filePath = ShopperDelightUtility.copyUriToCache(imageFileUri);
                        } catch (SecurityException e) {
                            ErrorLogger.logException(e);
                        }
                        if (filePath != null) {
                            Log.d(TAG1, "BroadcastLauncher: launching SHARE VIA FLOW IMAGE" + filePath);

                            Intent intentLaunchSearchResultsActivity = new Intent(ShoppersDelightApplication.getAppContext(), SearchResultsActivity.class);
                            intentLaunchSearchResultsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentLaunchSearchResultsActivity.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intentLaunchSearchResultsActivity.putExtra("gallery_src_file", filePath);
                            intentLaunchSearchResultsActivity.putExtra("ESD_SEARCH", filePath);
                            intentLaunchSearchResultsActivity.putExtra("esd.intent.action.LAUNCHED_FROM", "GALLERY");
                            intentLaunchSearchResultsActivity.putExtra("CALLER_APP", this.callerApp);
                            intentLaunchSearchResultsActivity.putExtra("notificationID", this.notificationId);
                            intentLaunchSearchResultsActivity.putExtra("x-ban", refId);
                            AnalyticsLogger.logScreen(ShoppersDelightApplication.getAppContext(), "PHONE SHAREVIA_IMAGE");
                            startActivity(intentLaunchSearchResultsActivity);
                            finish();
                        } else {
                            // If the copy failed, the main screen opens in place of the image
                            // search.
                            goToMainAndFinish();
                        }
                    }
                }
            } else if (isPushNotification()) {

                Log.d(TAG1, "launchActivity called from notification");
                // A push with a data URI is routed like a deep link, with handleCtaUrl opening the
                // target. The notification analytics below run either way.
                if (intent.getData() != null) {
                    handleCtaUrl(intent, false);
                }
                if (AnalyticsLogger.isEnabled()) {
                    prefs.setLastTouchPoint("NOTI_TOUCHPOINT");
                    // The click event is sent only for notifications that ClmApiMain recognises as
                    // its own.
                    if (ClmApiMain.isNotificationFromMoEngage(intent.getExtras())) {
                        AnalyticsLogger.logEvent("NOTIFICATION_CLICKED", null);
                        ClmApiMain.sendEventOfNotification(ShoppersDelightApplication.getAppContext(), "Notification Clicked", intent.getExtras());
                    }
                }

                AnalyticsLogger.logScreen(ShoppersDelightApplication.getAppContext(), "PUSH NOTIFICATION");

            } else if (isInternalCampaign()) {
                Log.d(TAG1, "launchActivity called from internal campaign");
                // A VIEW intent that is not a web notification is treated as an internal campaign
                // link, and its URI alone decides the target.
                handleCtaUrl(intent, false);

            } else if ("com.sec.android.app.esd.action.DEFAULT".equals(intent.getAction())) {
                Log.d(TAG1, "launchActivity called from SERVICES_FROM_DEFAULT");

                prefs.setLastTouchPoint("PLUSONE_TOUCHPOINT");

                AnalyticsLogger.logScreen(ShoppersDelightApplication.getAppContext(), "PLUSONEWIDGET");
                // The widget or default launch opens the main screen, passing the caller's
                // CALLER_APP extra.
                openMainWithExtra("CALLER_APP", intent.getStringExtra("CALLER_APP"));
                finish();
            } else if ("com.samsung.android.sdk.bixbyvision.PartialBinding".equals(intent.getAction())) {
                Log.d(TAG1, "launchActivity called from SERVICES_FROM_BIXBYVISION20");

                Bundle bundle = intent.getBundleExtra("bundle");

                // Without a "bundle" extra this route opens nothing and the activity stays open.
                if (bundle != null) {
                    Intent intentLaunchSearchResultsActivity = new Intent(ShoppersDelightApplication.getAppContext(), SearchResultsActivity.class);
                    intentLaunchSearchResultsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentLaunchSearchResultsActivity.putExtra("bundle", bundle);

                    intentLaunchSearchResultsActivity.putExtra("esd.intent.action.LAUNCHED_FROM", "BIXBY20");

                    startActivity(intentLaunchSearchResultsActivity);
                    finish();
                }
            } else {
                Log.d(TAG1, "launchActivity called last else");
                // Any other action, such as a plain VIEW already handled above, falls back to the
                // main screen.
                launchMainActivity();
                finish();
            }
        }
    }

    /**
     * This list must stay in step with the action checks in onCreate and launchActivity; an action
     * missing here is finished in onCreate before any routing.
     */
    private boolean isSupportedAction(final String action) {
        return "com.sec.android.app.esd.action.CAMERA".equals(action) ||
                "com.sec.android.app.esd.action.SEARCH".equals(action) ||
                Intent.ACTION_SEND.equals(action) ||
                Intent.ACTION_VIEW.equals(action) ||
                "com.sec.android.app.esd.action.TEXTSEARCH".equals(action) ||
                "com.sec.android.app.esd.action.DEFAULT".equals(action) ||
                "com.samsung.android.sdk.bixbyvision.PartialBinding".equals(action);

    }

    /**
     * Opens product detail for the first store and its first offer in the reply. It builds the
     * filter request and the variant selection the detail screen expects, then finishes in every
     * case.
     */
    private void launchProductDetailActivity() {

        SearchMainData searchMainData = this.searchMainData;
        if (null != searchMainData) {
            ((ShoppersDelightApplication)getApplicationContext()).setSelectedOffer(
                    (SearchMainData.OfferInfo)((SearchMainData.StoreInfo) searchMainData.getStores().get(0)).getOffers().get(0));
            // The offer chosen above is stored on the application object before the detail screen
            // starts.
            Intent intentLaunchProductDetailScreen = new Intent(ShoppersDelightApplication.getAppContext(),
                    ProductDetailActivity.class);
            intentLaunchProductDetailScreen.putExtra("x-did", searchMainData.getXdid());
            intentLaunchProductDetailScreen.putExtra("pcp_selected_store_position", 0);
            intentLaunchProductDetailScreen.putExtra("CALLER_APP", this.callerApp);
            intentLaunchProductDetailScreen.putExtra("notificationID", this.notificationId);
            intentLaunchProductDetailScreen.putExtra("x-ban", refId);

            TextSearchRequest textSearchRequest = new TextSearchRequest();
            intentLaunchProductDetailScreen.putExtra("srp_selected_store_id", ((SearchMainData.StoreInfo) searchMainData.getStores().get(0)).getStoreId());
            // The request filters by the first store's id, stored as a one-element array under
            // "storeId".
            textSearchRequest.getGen_filters().put("storeId", new String[]{((SearchMainData.StoreInfo) searchMainData.getStores().get(0)).getStoreId()});
            intentLaunchProductDetailScreen.putExtra("Entry", "normal");


            HashSet<SearchMainDataForFilter.GenFacetsValue> varients = null;
            Hashtable<String, ArrayList<String>> selectedVarients = null;
            if (searchMainData.getSelectedVariant() != null && searchMainData.getSelectedVariant().size() > 0) {
                selectedVarients = new Hashtable<>();
                for (SearchMainDataForFilter.GenFacetsValue value : searchMainData.getSelectedVariant()) {
                    ArrayList<String> selectedValues = new ArrayList<String>();
                    // Only the first value of each selected variant is kept. For example, a
                    // "color" variant with values [red, blue] maps to "color" -> [red's id].
                    selectedValues.add(((SearchMainDataForFilter.Value) value.getValues().get(0)).getValueId());
                    selectedVarients.put(value.getId(), selectedValues);
                }
                textSearchRequest.getSelected_variant().putAll(selectedVarients);


                HashSet<SearchMainDataForFilter.GenFacetsValue> chosenVariants = null;
                chosenVariants = new HashSet<SearchMainDataForFilter.GenFacetsValue>();
                // chosenVariants is the intersection of the available and selected variants,
                // tested with the set's contains.
                for (SearchMainDataForFilter.GenFacetsValue value : searchMainData.getAvailableVariants()) {
                    if (searchMainData.getSelectedVariant().contains(value)) {
                        chosenVariants.add(value);
                    }
                }
                varients = chosenVariants;
            }
            // The VariantFilter is always serialised. Without selected variants it is sent empty.
            VariantFilter variantFilter = new VariantFilter();
            if (selectedVarients != null && varients != null) {
                variantFilter.setSelectedVariantValues(selectedVarients);
                variantFilter.setChosenVariants(varients);
            }
            intentLaunchProductDetailScreen.putExtra(VariantFilter.class.getName(), new Gson().toJson(variantFilter, VariantFilter.class));

            // offer_id and pid come from the same first offer, and mpid comes from the reply
            // itself.
            textSearchRequest.setOffer_id(((SearchMainData.OfferInfo) ((SearchMainData.StoreInfo) searchMainData.getStores().get(0)).getOffers().get(0)).getOfferId());
            textSearchRequest.setPid(((SearchMainData.OfferInfo) ((SearchMainData.StoreInfo) searchMainData.getStores().get(0)).getOffers().get(0)).getPid());
            textSearchRequest.setMpid(searchMainData.getMpid());


            intentLaunchProductDetailScreen.putExtra(TextSearchRequest.class.getName(),
                    new Gson().toJson(textSearchRequest, TextSearchRequest.class));

            intentLaunchProductDetailScreen.putExtra(SearchMainData.class.getName(), new Gson().toJson(searchMainData, SearchMainData.class));

            startActivity(intentLaunchProductDetailScreen);
        } else
            launchMainActivity();
        // Clearing the stored reply prevents a later call from reopening the same product.
        this.searchMainData = null;

        finish();
    }

    private boolean fromPush;
    private FirstLaunchPrefs ftuHelper;

    /**
     * Opens the camera view finder with the current caller, notification, x-did and ref ids, and
     * marks a notification launch.
     */
    private void launchViewFinder(boolean launchFromNotification) {
        Intent launchViewFinderActivity = new Intent(ShoppersDelightApplication.getAppContext(),
                ViewFinderActivity.class);
        launchViewFinderActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (launchFromNotification) {
            launchViewFinderActivity.putExtra("esd.intent.action.LAUNCHED_FROM", "Notification");
        }
        launchViewFinderActivity.putExtra("CALLER_APP", callerApp);
        launchViewFinderActivity.putExtra("notificationID", notificationId);
        launchViewFinderActivity.putExtra("x-did", xDid);
        launchViewFinderActivity.putExtra("x-ban", refId);

        startActivity(launchViewFinderActivity);
        finish();
    }

    /**
     * Shared fallback route. CLEAR_TOP reuses an existing main screen in the task.
     */
    private void launchMainActivity() {
        Intent launchMainActivity = new Intent(this,MainActivity.class);
        AppPreferences prefs = new AppPreferences();
        // The fixed bundle file name, the same name onStart deletes, is passed whenever some
        // bundle name is stored.
        if (prefs.getBundleName() != null)
            launchMainActivity.putExtra("ReactBundleName", "index.reactnative.bundle");
        launchMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchMainActivity);
    }

    /**
     * Opens the main screen with one caller-chosen extra plus the usual caller and id extras.
     */
    private void openMainWithExtra(String key, String value) {
        Intent launchMainActivity = new Intent(this,MainActivity.class);
        launchMainActivity.putExtra(key, value);
        launchMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A later putExtra with the same key replaces an earlier one. So when key is "CALLER_APP"
        // or "notificationID", the field values written here win.
        launchMainActivity.putExtra("CALLER_APP", callerApp);
        launchMainActivity.putExtra("notificationID", notificationId);
        launchMainActivity.putExtra("x-did", xDid);
        launchMainActivity.putExtra("x-ban", refId);

        AppPreferences prefs = new AppPreferences();
        if (prefs.getBundleName() != null)
            launchMainActivity.putExtra("ReactBundleName", "index.reactnative.bundle");
        startActivity(launchMainActivity);
    }

    /**
     * REORDER_TO_FRONT brings an existing wish-list screen forward instead of stacking a new one.
     */
    private void launchWishList(boolean fromNotification) {
        Intent launchWishList = new Intent(ShoppersDelightApplication.getAppContext(),
                WishListScreen.class);
        launchWishList.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (fromNotification) {
            launchWishList.putExtra("esd.intent.action.LAUNCHED_FROM", "Notification");
        }
        launchWishList.putExtra("CALLER_APP", callerApp);
        launchWishList.putExtra("notificationID", notificationId);
        launchWishList.putExtra("x-did", xDid);
        launchWishList.putExtra("x-ban", refId);
        startActivity(launchWishList);
        finish();
    }

    /**
     * Set from the last path segment of a deals deep link and sent as the deals id of the search
     * request.
     */
    private String dealsSrpId = null;

    /**
     * These three values are raw strings from the deep link, forwarded unchanged in the
     * search-results intent.
     */
    private String dealType = null;
    private String headerJson = null;
    private String queryJson = null;

    private String xRef = null;

    /**
     * Requests product variants for one store offer in "deals" mode. The reply comes back as a
     * product-detail message (410 or 420).
     */
    private void openDealsSearch(String storeId, String offerId, String xdid) {
        startProductDetailPage();
        TextSearchRequest textSearchRequest = new TextSearchRequest();

        textSearchRequest.getGen_filters().put("storeId", new String[]{storeId});
        textSearchRequest.setOffer_id(offerId);

        productDetailController.requestProductDetailsVariant(textSearchRequest, "deals",
                xdid, true, null, null);
    }

    /**
     * Requests a product page by its id and type, together with the notification and caller
     * context, so the reply can open the detail screen.
     */
    private void openProductDetailById(String id_type, String id
            , String storeId, String pid_or_mpid, String originalId, String xdid) {
        startProductDetailPage();

        productDetailController.requestNotificationPdp(id_type, id
                , storeId, pid_or_mpid, originalId, notificationId, callerApp, xdid, refId);
    }

    private boolean isPushNotification() {
        Intent intent = getIntent();
        // A launch counts as a push only when gcm_notificationType is exactly
        // "gcm_webNotification".
        return "gcm_webNotification".equals(
                intent.getStringExtra("gcm_notificationType"));
    }

    private boolean isInternalCampaign() {
        Intent intent = getIntent();
        // Any VIEW intent that is not such a push counts as an internal campaign.
        return (!"gcm_webNotification"
                .equals(intent.getStringExtra("gcm_notificationType"))
                && Intent.ACTION_VIEW.equals(intent.getAction()));
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG1, "BroadcastLauncher: onDestroy");

        // The account service is unbound only if a connection was actually established, which
        // avoids unbinding something that was never bound.
        if (null != profileConnection && profileConnection.getConnection() != null){
            ShoppersDelightApplication.getAppContext().unbindService(profileConnection.getConnection());
            profileConnection = null;
        }

        // Cancelling every controller before the handler is cleared prevents in-flight replies
        // from reaching a destroyed activity.
        if (null != searchResultsController) {
            searchResultsController.cancelRequests();
            searchResultsController = null;
        }

        if (null != productDetailController) {
            productDetailController.cancelRequests();
            productDetailController = null;
        }

        if (null != homePageController) {
            homePageController.cancelRequests();
            homePageController = null;
        }

        if (null != profileController) {
            profileController.cancelPendingCalls();
            profileController = null;
        }

        if (null != uiHandler) {
            // Passing null removes every pending callback and message from the handler.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        if (timeoutTimer != null) {
            // Cancelling the timer stops onFinish from routing after the activity is gone.
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        super.onDestroy();
    }


    /**
     * Returns the text before the first underscore, or the input unchanged when it has none. For
     * example "abc_1_2" gives "abc", "_x" gives "", and null or "" is returned as is.
     */
    public String removeUnderscoreSuffix(String suffix) {
        String toRet = suffix;
        if (suffix != null && suffix.length() > 0) {
            int ind = suffix.indexOf("_");
            if (ind != -1) {
                toRet = suffix.substring(0, ind);
            }
        }
        return toRet;
    }

    /**
     * Opens a category screen chosen by the fragment's "level1" and "level2" indices and falls
     * back to the main screen when they do not fit the stored tree. The caller has already checked
     * that at least one category exists.
     */
    private void launchCategoryScreen(Intent intent, boolean launchFromNotification, Uri sUri) {
        boolean isValid = true;
        int mainPosition = -1;
        int selectedSubPosition = -1;
        CategoryData categoryData = DatabaseManager.getInstance().getCategoryDBHelper().getCategory().get(0);
        String fragment = sUri.getFragment();
        if (null != fragment) {
            // Backslashes are removed first, so an escaped fragment such as {\"level1\":\"2\"}
            // parses as JSON.
            fragment = fragment.replace("\\", "");
            Map<String, String> fragmentMap = null;
            try {
                fragmentMap = new Gson().fromJson(fragment, new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception e) {
                ErrorLogger.logException(e);
                goToMainAndFinish();
                return;
            }
            String mainCategory = null;
            if (fragmentMap.containsKey("level1")) {
                mainCategory = fragmentMap.get("level1");
            }
            String subCategory = null;
            if (fragmentMap.containsKey("level2")) {
                subCategory = fragmentMap.get("level2");
            }
            if (null != mainCategory) {
                try {
                    // A non-numeric index is logged and treated as -1, the "not given" value.
                    mainPosition = Integer.parseInt(mainCategory);
                } catch (NumberFormatException e) {
                    ErrorLogger.logException(e);
                    mainPosition = -1;
                }
            }
            if (null != subCategory) {
                try {
                    selectedSubPosition = Integer.parseInt(subCategory);
                } catch (NumberFormatException e) {
                    ErrorLogger.logException(e);
                    selectedSubPosition = -1;
                }
            }

            // A missing or unparsable level1 opens the full category list.
            if (mainPosition == -1) {
                // Main category all
                Intent launchCategoryFullScreen = new Intent(this,
                        CategoryFullScreen.class);
                // Replaces the existing activity in the stack
                launchCategoryFullScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchCategoryFullScreen.putExtra("CALLER_APP", callerApp);
                launchCategoryFullScreen.putExtra("notificationID", notificationId);
                launchCategoryFullScreen.putExtra("x-did", xDid);
                launchCategoryFullScreen.putExtra("x-ban", refId);

                startActivity(launchCategoryFullScreen);
            } else {
                SerializableList<CategoryData.Node> mainCategoryNodeList = categoryData.getNodes();
                // The main index must fall within the top-level nodes, and that node must have
                // children; otherwise isValid is cleared.
                if (mainPosition >= 0 && mainPosition < mainCategoryNodeList.size()) {
                    CategoryData.Node mainMode = mainCategoryNodeList.get(mainPosition);
                    if (null != mainMode && null != mainMode.getNodes() && mainMode.getNodes().size() > 0) {
                        // Without level2, the second-level screen opens for the main category
                        // alone.
                        if (selectedSubPosition == -1) {
                            Intent launchSecondLeve = new Intent(this, CategorySecondScreen.class);
                            launchSecondLeve.putExtra("MainPosition", mainPosition);
                            // Replaces the existing activity in the stack
                            launchSecondLeve.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            launchSecondLeve.putExtra("CALLER_APP", callerApp);
                            launchSecondLeve.putExtra("notificationID", notificationId);
                            launchSecondLeve.putExtra("x-did", xDid);
                            launchSecondLeve.putExtra("x-ban", refId);
                            startActivity(launchSecondLeve);
                        } else {

                            // With level2 = 0 and level1 = 2, the sub-node at index 0 of node 2
                            // must exist and have children before it is opened with both
                            // positions.
                            if (selectedSubPosition >= 0 && selectedSubPosition < mainMode.getNodes().size()) {
                                CategoryData.Node mainSubMode = (CategoryData.Node) mainMode.getNodes().get(selectedSubPosition);
                                if (null != mainSubMode && null != mainSubMode.getNodes() && mainSubMode.getNodes().size() > 0) {
                                    Intent launchSecondLeve = new Intent(this, CategorySecondScreen.class);
                                    launchSecondLeve.putExtra("MainPosition", mainPosition);
                                    launchSecondLeve.putExtra("Position", selectedSubPosition);
                                    // Replaces the existing activity in the stack
                                    launchSecondLeve.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    launchSecondLeve.putExtra("CALLER_APP", callerApp);
                                    launchSecondLeve.putExtra("notificationID", notificationId);
                                    launchSecondLeve.putExtra("x-did", xDid);
                                    launchSecondLeve.putExtra("x-ban", refId);
                                    startActivity(launchSecondLeve);
                                } else {
                                    isValid = false;
                                }
                            } else
                                isValid = false;

                        }
                    } else
                        isValid = false;

                } else {
                    isValid = false;
                }

                // Every invalid index combination falls back to the main screen.
                if (!isValid) {
                    launchMainActivity();
                }
            }
        }
        // The activity finishes after any category decision.
        finish();
    }

    /**
     * Used as the fallback for every malformed deep link.
     */
    private void goToMainAndFinish() {
        launchMainActivity();
        finish();
    }

    /**
     * Parses a deep link into search, product, category or screen launches. The path substring
     * picks the branch, and the returned label names the branch that was taken.
     */
    private String handleCtaUrl(Intent intent, boolean launchFromNotification) {

        String defaltFlow = "default";
        String url = intent.getData().toString();
        Log.d(TAG1, "CTA url = " + url);
        Uri sUri = Uri.parse(url);

        // "queries" and "headers" hold JSON objects. Their raw strings are kept for the results
        // intent and their parsed maps for the request.
        String queries = sUri.getQueryParameter("queries");
        queryJson = queries;

        xRef = sUri.getQueryParameter("xref");
        if (xRef != null) {
            // An xref parameter replaces the caller label for every screen opened from this link.
            callerApp = xRef;
        }
        String headers = sUri.getQueryParameter("headers");
        headerJson = headers;


        String body = sUri.getQueryParameter("body");

        if (null != body && !body.trim().isEmpty()) {

            try {
                // A malformed body is logged and leaves textSearchRequest unchanged.
                textSearchRequest = new Gson().fromJson(body, TextSearchRequest.class);
            } catch (JsonSyntaxException e) {
                ErrorLogger.logException(e);
            }
        }
        if (null != textSearchRequest) {
            textSearchRequestJson = body;
        }

        Map<String, String> queryMap = null;
        Map<String, String> headerMap = null;

        try {
            Type mapType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            // Gson returns null for a null input, so an absent parameter becomes null here and is
            // then replaced by the default map below.
            queryMap = new Gson().fromJson(queries, mapType);
            headerMap = new Gson().fromJson(headers, mapType);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        // With the placeholder maps, lookups such as get("q") return null, and the search runs
        // with a null keyword.
        if (null == headerMap) {
            headerMap = new HashMap<>();
            headerMap.put("default", "default");
        }
        if (queryMap == null) {
            queryMap = new HashMap<>();
            queryMap.put("default", "default");
        }

        queryParams = queryMap;
        headerParams = headerMap;

        // Only a path whose last segment is exactly "products" reaches this branch. For example, a
        // path ending "v1.0/products" qualifies, but "v1.0/products/42" does not.
        if (sUri.getPath().contains("v1.0/products") && sUri.getLastPathSegment().equals("products")) {

            //for products the result have to be filtered with title
            showOnlyTitle = true;
            String fragment = sUri.getFragment();
            if (fragment != null) {
                fragment = fragment.replace("\\", "");
                Map<String, String> fragmentMap = null;
                if (null != fragment) {
                    try {
                        Type fragmentMapType = new TypeToken<HashMap<String, String>>() {
                        }.getType();
                        fragmentMap = new Gson().fromJson(fragment, fragmentMapType);
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
                if (null == fragmentMap) {
                    goToMainAndFinish();
                } else {
                    // containsValue checks the fragment's values, not a particular key. So
                    // {"type":"CAT_SRP"} matches whatever key holds it.
                    if (fragmentMap.containsValue("CAT_SRP")) {
                        if (null != queryMap) {
                            // The category search uses query key "c" as the node id and the
                            // fragment's "title" as the keyword.
                            nodeId = queryMap.get("c");
                        }
                        searchKeyword = fragmentMap.get("title");
                        bannerUrl = fragmentMap.get("image_url");
                        bannerTcUrl = fragmentMap.get("image_tc");
                        refId = fragmentMap.get("ref_id");
                        startSearchResults();
                        //call category search
                        return "LAUNCHCATEGORYSEARCH";
                    } else if (fragmentMap.containsValue("TEXT_SRP")) {

                        bannerUrl = fragmentMap.get("image_url");
                        bannerTcUrl = fragmentMap.get("image_tc");
                        refId = fragmentMap.get("ref_id");

                        if (null != queryMap) {
                            // The text search takes its keyword from query key "q".
                            searchKeyword = queryMap.get("q");
                            //call text search
                            startSearchResults();
                        }
                    } else {
                        goToMainAndFinish();
                    }
                }
                defaltFlow = "LAUNCHTEXTSEARCH";
            } else {
                goToMainAndFinish();
            }

        } else if (sUri.getPath().contains("v1.0/pickbox/products")) {

            // Example:
            // .../v1.0/pickbox/products/77?queries={"title":"tv"}#{"t":"PICKBOX_SRP","ref_id":"r1"}
            // sets pickboxId "77", keyword "tv" and refId "r1", starts the search and returns
            // "LAUNCHPICKBOXSEARCH".
            showOnlyTitle = true;

            String fragment = sUri.getFragment();

            if (fragment != null) {
                fragment = fragment.replace("\\", "");
                Map<String, String> fragmentMap = null;

                if (null != fragment) {

                    try {
                        Type fragmentMapType = new TypeToken<HashMap<String, String>>() {
                        }.getType();
                        fragmentMap = new Gson().fromJson(fragment, fragmentMapType);
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
                if (null == fragmentMap) {
                    goToMainAndFinish();
                } else {
                    if (fragmentMap.containsValue("PICKBOX_SRP")) {
                        bannerUrl = fragmentMap.get("image_url");
                        bannerTcUrl = fragmentMap.get("image_tc");
                        refId = fragmentMap.get("ref_id");
                        if (null != queryMap) {
                            searchKeyword = queryMap.get("title");
                        }
                        pickboxId = sUri.getLastPathSegment();
                        startSearchResults();
                        defaltFlow = "LAUNCHPICKBOXSEARCH";
                    } else {
                        goToMainAndFinish();
                    }
                }
            } else {
                goToMainAndFinish();
            }

        } else if (sUri.getPath().contains("v1.0/curated_listing")) {


            // Curated listings need the CURATED_LISTING marker in the fragment. The listing id is
            // the path's last segment.
            showOnlyTitle = true; //show filtered result in srp

            String fragment = sUri.getFragment();
            if (fragment != null) {
                fragment = fragment.replace("\\", "");
                Map<String, String> fragmentMap = null;
                if (null != fragment) {
                    try {
                        Type fragmentMapType = new TypeToken<HashMap<String, String>>() {
                        }.getType();
                        fragmentMap = new Gson().fromJson(fragment, fragmentMapType);
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }

                if (null == fragmentMap) {
                    goToMainAndFinish();
                } else {
                    if (fragmentMap.containsValue("CURATED_LISTING")) {
                        bannerUrl = fragmentMap.get("image_url");
                        bannerTcUrl = fragmentMap.get("image_tc");
                        listingId = sUri.getLastPathSegment();
                        refId = fragmentMap.get("ref_id");
                        startSearchResults();
                        defaltFlow = "LAUNCHLISTING";
                    } else {
                        goToMainAndFinish();
                    }
                }

            } else {
                goToMainAndFinish();
            }
        } else if (sUri.getPath().contains("v1.0/operation/launch_camera")) {

            String fragment = sUri.getFragment();
            // The camera route only reads ref_id from the fragment before opening the view finder.
            applyRefIdFromFragment(fragment);
            defaltFlow = "LAUNCHCAMERA";
            launchViewFinder(launchFromNotification);

        } else if (sUri.getPath().contains("v1.0/wishlist/@self")) {
            String fragment = sUri.getFragment();
            // The wish-list route likewise reads only ref_id before opening.
            applyRefIdFromFragment(fragment);
            defaltFlow = "LAUNCHWISHLIST";
            launchWishList(launchFromNotification);
        } else if (sUri.getPath().contains("v1.0/deal/products_srp")) {
            // Unlike the fragment-checked routes, the deals search starts even with no fragment or
            // a malformed one.
            defaltFlow = "LAUNCHDEALSSRP";

            dealsSrpId = sUri.getLastPathSegment();

            String fragment = sUri.getFragment();
            if (fragment != null) {
                fragment = fragment.replace("\\", "");
                Map<String, String> fragmentMap = null;
                if (null != fragment) {
                    try {
                        Type fragmentMapType = new TypeToken<HashMap<String, String>>() {
                        }.getType();
                        fragmentMap = new Gson().fromJson(fragment, fragmentMapType);
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
                if (fragmentMap != null) {
                    bannerUrl = fragmentMap.get("image_url");
                    bannerTcUrl = fragmentMap.get("image_tc");
                    refId = fragmentMap.get("ref_id");
                }

            }

            if (null != queryMap) {
                searchKeyword = queryMap.get("title");
                dealType = queryMap.get("deal_type");
                // Because queryMap is never null here, showOnlyTitle is always set on this route.
                showOnlyTitle = true;
            }
            startSearchResults();

        } else if (sUri.getPath().contains("v1.0/curated_campaign")) {
            defaltFlow = "LAUNCHDEALS";

            String fragment = sUri.getFragment();
            if (fragment != null) {
                fragment = fragment.replace("\\", "");
                Map<String, String> fragmentMap = null;
                if (null != fragment) {
                    try {
                        Type fragmentMapType = new TypeToken<HashMap<String, String>>() {
                        }.getType();
                        fragmentMap = new Gson().fromJson(fragment, fragmentMapType);
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
                if (fragmentMap != null) {
                    bannerUrl = fragmentMap.get("image_url");
                    bannerTcUrl = fragmentMap.get("image_tc");
                    refId = fragmentMap.get("ref_id");
                }
            }

            // The campaign id is the last path segment. The search starts whether or not the
            // fragment parsed.
            campaignId = sUri.getLastPathSegment();
            showOnlyTitle = true;
            startSearchResults();

        } else if (sUri.getPath().contains("v1.0/categories")) {
            defaltFlow = "LAUNCHCATEGORYSCREEN";

            String fragment = sUri.getFragment();
            applyRefIdFromFragment(fragment);

            // The category screen needs a stored category tree; without one the main screen opens.
            List<CategoryData> categoryDataList = DatabaseManager.getInstance().getCategoryDBHelper().getCategory();
            if (null != categoryDataList && categoryDataList.size() != 0)
                launchCategoryScreen(intent, true, sUri);
            else
                goToMainAndFinish();

        } else if (sUri.getPath().contains("v1.0/offer")) {
            String fragment = sUri.getFragment();
            if (fragment != null) {
                fragment = fragment.replace("\\", "");
                Map<String, String> fragmentMap = null;
                if (null != fragment) {
                    try {
                        Type fragmentMapType = new TypeToken<HashMap<String, String>>() {
                        }.getType();
                        fragmentMap = new Gson().fromJson(fragment, fragmentMapType);
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
                if (fragmentMap != null) {

                    refId = fragmentMap.get("ref_id");

                }
            }

            if (queryMap != null) {

                // Query keys are case-sensitive; note "mPid" with a capital P. pid and mPid go to
                // the fourth and fifth arguments of openProductDetailById.
                String pid = queryMap.get("pid");
                String mpid = queryMap.get("mPid");
                String id_type = queryMap.get("id_type");
                String id = queryMap.get("id");
                String storeId = queryMap.get("store_id");
                String xdid = queryMap.get("x-did");
                String offerId = queryMap.get("offer_id");

                // An offer_id selects the deals variant request. Otherwise the product is looked
                // up by id_type and id.
                if (offerId != null) {
                    openDealsSearch(storeId, offerId, xdid);
                } else {
                    openProductDetailById(id_type, id, storeId, pid, mpid, xdid);
                }


            } else {
                goToMainAndFinish();
            }
            defaltFlow = "LAUNCHCATEGORYSEARCH";


        } else if (sUri.getPath().contains("v1.0/operation/launch_home")) {

            defaltFlow = "LAUNCHHOME";
            // The notification id is recomputed from gcm_campaign_id with its underscore suffix
            // removed, the same way onCreate derives the field.
            openMainWithExtra("notificationID", removeUnderscoreSuffix(intent.getStringExtra("gcm_campaign_id")));
            finish();


        } else {
            // Any path not matched above opens the main screen.
            goToMainAndFinish();
        }
        // "default" is returned only for paths that end in the fallback.
        return defaltFlow;
    }

    /**
     * Sets refId from the fragment's "ref_id". A null fragment or a parse failure leaves refId as
     * it was; a parsed fragment without that key sets it to null.
     */
    private void applyRefIdFromFragment(String fragment) {
        if (fragment != null) {
            fragment = fragment.replace("\\", "");
            Map<String, String> fragmentMap = null;
            if (null != fragment) {
                try {
                    Type fragmentMapType = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    fragmentMap = new Gson().fromJson(fragment, fragmentMapType);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
            if (null != fragmentMap) {

                refId = fragmentMap.get("ref_id");

            }
        }
    }
}
