/*
 * Hosts the React Native home screen. onCreate builds a ReactInstanceManager that loads a JS
 * bundle from the app's files directory when a stored copy exists, or from assets otherwise, and
 * mounts it in a ReactRootView. Native state reaches JS as device events named ProfileDataReceive,
 * Internet and Home. Once the phone-state permission is held, the activity watches account
 * changes, connects the account service and listens for time changes; a config fetch feeds
 * handleConfig, which either offers an update or requests a device id. Config and wish-list
 * results are handled by message code in handleMessage, and a connectivity subscription holds back
 * the Internet event in internetPending while the activity is paused.
 */
package com.sec.android.app.esd.homepage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dylanvann.fastimage.FastImageViewPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.shell.MainReactPackage;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.ftu.PermissionDeniedActivity;
import com.sec.android.app.esd.profile.ProfileApiClient;
import com.sec.android.app.esd.profile.ProfileUtility;
import com.sec.android.app.esd.profile.SamsungAccountConnection;
import com.sec.android.app.esd.proxy.ActivityStarterReactPackage;
import com.sec.android.app.esd.searchresultspage.SearchResultsActivity;
import com.sec.android.app.esd.searchresultspage.SearchResultsData;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.textsearch.TextSearchApiClient;
import com.sec.android.app.esd.textsearch.TextSearchPresenterImpl;
import com.sec.android.app.esd.utils.AppUpdateReceiver;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.ErrorLogger;
import com.sec.android.app.esd.utils.LoadingDialog;
import com.sec.android.app.esd.utils.PermissionUtils;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.TimeChangeNotifier;
import com.sec.android.app.esd.utils.common.ActivityHandler;
import com.sec.android.app.esd.utils.common.ESDBaseActivity;
import com.sec.android.app.esd.utils.connectivity.ConnectivityStatus;
import com.sec.android.app.esd.wishlist.WishListDataBean;
import com.sec.android.app.esd.wishlist.WishListNetworkController;
import com.sec.android.clm.sdk.ClmApiMain;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.reactnative.camera.RNCameraPackage;

public class MainActivity extends ESDBaseActivity implements ComponentCallbacks2,  DefaultHardwareBackBtnHandler, PermissionAwareActivity, TimeChangeNotifier.TimeChangeListener {

    /**
     * Root view that shows the React app; onDestroy unmounts it before the instance manager is
     * destroyed.
     */
    private ReactRootView reactRootView;

    /**
     * Runs the JS bundle and receives lifecycle and back-press calls; its current React context
     * stays null until the bundle has loaded, which is why each emit path checks it first.
     */
    ReactInstanceManager reactInstanceManager;

    /**
     * Listener for a single permission request made from the React side; it is cleared once its
     * result is delivered.
     */
    private PermissionListener permissionListener;
    private LoadingDialog loadingDialog;
    /**
     * Request codes 100, 101 and 200 are matched in onActivityResult.
     */
    private final static int ACCOUNT_UPDATE_REQ = 100;

    private final static int SPEECH_RECOGNITION_CALL = 101;
    private final static int ACCOUNT_SIGN_OUT = 200;

    /**
     * Used as the file name looked up in the files directory and also as the asset name when no
     * stored bundle is found.
     */
    private static String defaultBundleName = "index.android.bundle";
    private final String logTag = "MainActivity";
    private OnAccountsUpdateListener accountsListener;
    private SamsungAccountConnection configServiceConnector;
    private DialogHelper dialogHelper;
    private AccountManager accountManager;
    private TextSearchApiClient voiceSearchClient = null;
    /**
     * Query of the latest voice search, read by the search client's handler when it builds the
     * results intent.
     */
    private String searchKeyword = null;
    private AppPreferences userPreferences = null;

    /**
     * Set by handleConfig; forceUpdate is only true while updateAvailable is also true.
     */
    private boolean forceUpdate = false;
    private boolean updateAvailable = false;
    /**
     * Per-activity guard so that showUpdateDialog builds at most one dialog during this activity's
     * lifetime.
     */
    private boolean updateDialogShown = false;
    /**
     * True between onResume and onPause; decides whether the Internet event is sent now or
     * deferred.
     */
    boolean resumed=false;
    private ConfigNetworkController versionChecker = null;
    /**
     * One handler shared by the config controller and the wish-list controller, created lazily by
     * whichever of them runs first.
     */
    private ActivityHandler mainHandler = null;
    private io.reactivex.disposables.Disposable homeDisposable;
    /**
     * Set when connectivity returns while the activity is paused, so that onResume can send the
     * missed Internet_Connected event.
     */
    boolean internetPending=false;
    private WishListNetworkController wishListLoader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch carrying FINISH_ACTIVITY ends the whole task before any React or account setup
        // happens, so onDestroy then sees null fields and skips their cleanup.
        boolean finishFlag = getIntent().getBooleanExtra("FINISH_ACTIVITY", false);
        if(finishFlag) {
            ShopperDelightUtility.showToast(getString(R.string.please_correct_date), Toast.LENGTH_LONG);
            finishAffinity();
            return;
        }
        reactRootView = new ReactRootView(getApplicationContext());
        final String bundleName = getIntent().getStringExtra("ReactBundleName");
        final String launchedFrom = getIntent().getStringExtra("esd.intent.action.LAUNCHED_FROM");

        userPreferences = new AppPreferences();
        // A pending app-update flag is consumed once: it is cleared and the launcher badge count
        // is reset to 0.
        if (userPreferences.isAppUpdate()) {
            userPreferences.setAppUpdate(false);
            AppUpdateReceiver.showBadgeCount(this, 0);
        }

        Log.d(logTag, "Bundle Name came is " + bundleName);

        // Developer support is turned off and the manager starts in BEFORE_RESUME, so it stays
        // paused until onResume calls onHostResume.
        ReactInstanceManagerBuilder reactInstanceManagerBuilder = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setJSMainModulePath("index")
                .addPackage(new ActivityStarterReactPackage())
                .addPackage(new MainReactPackage())
                .addPackage(new RNCameraPackage())
                .addPackage(new FastImageViewPackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);

        // A non-null result is a validated path in the files directory; null makes the builder
        // fall back to the bundled asset.
        String bundleFile = getBundleFile(bundleName);

        if (bundleFile != null) {
            Log.d(logTag, "setting dynamic bundle");
            reactInstanceManagerBuilder.setJSBundleFile(bundleFile);
        } else {
            Log.d(logTag, "setting bundle from assets folder");
            reactInstanceManagerBuilder.setBundleAssetName(defaultBundleName);
        }
        reactInstanceManager = reactInstanceManagerBuilder.build();

        // The module name has to match the name the JS bundle registers, or the root view has
        // nothing to render.
        reactRootView.startReactApplication(reactInstanceManager, "AwesomeReactApp", null);
        setContentView(reactRootView);

        // Without mandatory permissions the accounts listener is not registered and the version
        // check and analytics thread are skipped. When the permission is then granted (request
        // code 100), the result path registers the listener and sets up the loading dialog, the
        // account service and the time-change listener.
            accountsListener = new OnAccountsUpdateListener() {
                @Override
                public void onAccountsUpdated(Account[] accounts) {
                    // Account updates arriving before the JS bundle has loaded are dropped, since
                    // there is no context to emit into.
                    if (reactInstanceManager == null || reactInstanceManager.getCurrentReactContext() == null) {
                        Log.d(logTag, "onAccountsUpdated return context null");
                        return;
                    }
                    // When no Samsung account is left on the device, the stored profile, login
                    // flag, access token and cached wish list are all cleared, and a null
                    // ProfileDataReceive tells JS that the profile is gone.
                    if (!ProfileUtility.hasSamsungAccount()) {
                        DatabaseManager.getInstance().getProfileDBHelper().deleteProfile();
                        new AppPreferences().setLoggedIn(false);
                        new AppPreferences().setAccessToken(null);

                        ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setWishListData((WishListDataBean)null);
                        ReactContext context = reactInstanceManager.getCurrentReactContext();
                        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                        if (emitter != null) {
                            emitter.emit("ProfileDataReceive", null);
                        }
                    }
                }
            };
        // A missing permission only triggers the request here; the rest of the setup waits for
        // onRequestPermissionsResult.
        if (!PermissionUtils.hasReadPhoneStatePermission(this)) {
            PermissionUtils.requestPhoneStatePermission(this);
        }else {

            ShoppersDelightApplication application = (ShoppersDelightApplication) ShoppersDelightApplication.getAppContext();

            // A config fetched earlier in the process is reused at once unless the app-wide flag
            // says an update dialog has already been shown.
            if (application.getConfigData() != null && !application.isUpdateDialogShown()) {
                handleConfig(application.getConfigData());
            }

            try {

                loadingDialog = new LoadingDialog(this);
                loadingDialog.setCancelable(false);
                // A new config request is only sent when the application holds no config yet.
                if(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getConfigData() == null) {
                    startVersionCheck();
                }

                accountManager = AccountManager.get(this);
                // The false flag means the listener is not called immediately with the current
                // accounts, only on later changes.
                accountManager.addOnAccountsUpdatedListener(accountsListener, new Handler(), false);
                configServiceConnector = new SamsungAccountConnection(ShoppersDelightApplication.getAppContext());
                configServiceConnector.connect();
                // Listener registration and Firebase and CLM setup run off the main thread. A null
                // launch source counts as a launch from the app icon: the device token is sent,
                // and APP_LAUNCH is logged at most once per application instance through the
                // app-level flag.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TimeChangeNotifier.getInstance().addListener(MainActivity.this);
                        if (launchedFrom == null) {
                            if (AnalyticsLogger.isEnabled()) {
                                FirebaseApp.initializeApp(getApplicationContext());
                                String token = FirebaseInstanceId.getInstance().getToken();
                                if (token != null) {
                                    Log.d(logTag, "Retrieved token");
                                    ClmApiMain.sendDeviceToken(token);
                                }
                                ClmApiMain.setSectionName("R_HOME_SCREEN");
                                ShoppersDelightApplication app = (ShoppersDelightApplication) ShoppersDelightApplication.getAppContext();
                                if (!app.isAppLaunchLogged()) {
                                    AnalyticsLogger.logEvent("APP_LAUNCH", null);
                                    ClmApiMain.setEntryPoint("DEFAULT");
                                    app.setAppLaunchLogged(true);
                                }
                                ClmApiMain.uploadCachedEvents();
                            }

                            userPreferences.setLastTouchPoint("APPICON_TOUCHPOINT");

                        }
                    }
                }).start();
            } catch (Exception e) {
                // Any failure during this setup is logged and swallowed, so the React view is
                // still shown.
                ErrorLogger.logException(e);
            }
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // React permission requests store their listener here, so that the matching result is
        // routed back to JS and not to the phone-state handling.
        permissionListener=listener;
        requestPermissions(permissions,requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A pending React listener takes priority over the phone-state branch and is used for one
        // result only.
        if(permissionListener!=null){
            Log.i(logTag, "onRequestPermissionsResult listner is not null");
            permissionListener.onRequestPermissionsResult(requestCode,permissions,grantResults);
            permissionListener=null;
        }else if(requestCode==PermissionUtils.REQUEST_PHONESTT){
            Log.i(logTag, "onRequestPermissionsResult MANDATORY_PERMISSION_REQ");

            AnalyticsLogger.logPermissionResult(PermissionUtils.REQUEST_PHONESTT, getApplicationContext(), "R_HOME_SCREEN");

            // On grant, setup is done only when onCreate skipped it, which accountManager == null
            // detects. The cached wish list is then cleared, the profile is refreshed when a token
            // is stored or reported as empty to JS otherwise, and JS is told that it is online.
            if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if (accountManager == null) {
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.setCancelable(false);
                    accountManager = AccountManager.get(this);
                    accountManager.addOnAccountsUpdatedListener(accountsListener, new Handler(), false);
                    configServiceConnector = new SamsungAccountConnection(ShoppersDelightApplication.getAppContext());
                    configServiceConnector.connect();
                    TimeChangeNotifier.getInstance().addListener(this);
                }
                ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setWishListData((WishListDataBean)null);
                AppPreferences pref = new AppPreferences();
                if (pref.getAccessToken() != null) {
                    ProfileUtility.getProfileFromServer(reactInstanceManager.getCurrentReactContext());
                } else if (reactInstanceManager.getCurrentReactContext() != null) {
                    ReactContext context = reactInstanceManager.getCurrentReactContext();
                    DeviceEventManagerModule.RCTDeviceEventEmitter emitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                    if (emitter != null) {
                        emitter.emit("ProfileDataReceive", null);
                    }
                }

                if (reactInstanceManager.getCurrentReactContext() != null) {
                    ReactContext context = reactInstanceManager.getCurrentReactContext();
                    DeviceEventManagerModule.RCTDeviceEventEmitter emitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                    if (emitter != null) {
                        emitter.emit("Internet", "Internet_Connected");
                    }
                }
            }else if(!PermissionUtils.shouldShowPhoneStateRationale(this)) {
                Log.i(logTag, "onRequestPermissionsResult MANDATORY_PERMISSION_REQ DONT ASK");
                Intent intent = new Intent(this, PermissionDeniedActivity.class);
                startActivity(intent);
            }else{
                Log.i(logTag, "onRequestPermissionsResult MANDATORY_PERMISSION_REQ DENIED");
                finishAffinity();
            }
        }
        else{
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    /**
     * An empty or null name falls back to the default bundle name. The path is returned only if it
     * stays inside the files directory and hasStoredFile confirms it for that name. For example,
     * "../x.bundle" resolves outside the directory and gives null, so the asset bundle is used.
     */
    protected String getBundleFile(String bundleName) {
        String bundleFile;
        if (TextUtils.isEmpty(bundleName)) {
            bundleFile = ShoppersDelightApplication.getAppContext().getFilesDir() + "/" + defaultBundleName;
            bundleName = defaultBundleName;
        } else {
            bundleFile = ShoppersDelightApplication.getAppContext().getFilesDir() + "/" + bundleName;
        }

        if (!isInsideFilesDir(bundleFile)) {
            Log.d(logTag, "Bundle path outside files folder, ignoring " + bundleName);
            return null;
        }

        return ShopperDelightUtility.hasStoredFile(ShoppersDelightApplication.getAppContext(), bundleName) ? bundleFile : null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. Adding the separator
     * rejects a sibling such as "files2" as well as the files directory itself. An IOException
     * counts as outside.
     */
    private boolean isInsideFilesDir(String path) {
        try {
            String base = ShoppersDelightApplication.getAppContext().getFilesDir().getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Called by React Native when JS does not consume a back press, which gives the default
        // Activity behaviour.
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
       // Cleared before the React host is paused, so connectivity events from here on are deferred
       // through internetPending.
       resumed=false;

        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        AnalyticsLogger.logScreen(getApplicationContext(), "R_HOME_SCREEN");
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(this, this);

            // Sends the Internet event that was missed while the activity was paused, then clears
            // the flag so it is sent once.
            if(internetPending){
                ReactContext context = reactInstanceManager.getCurrentReactContext();
                DeviceEventManagerModule.RCTDeviceEventEmitter emitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                if (emitter != null) {
                    emitter.emit("Internet", "Internet_Connected");
                }
                internetPending=false;
            }
        }

        final ShoppersDelightApplication application = (ShoppersDelightApplication) ShoppersDelightApplication.getAppContext();

        // Created once per activity instance; onDestroy disposes it and resets the field to null.
        if (homeDisposable == null) {
            // Observe connectivity changes; notify JS when back online or defer until resumed
            homeDisposable = com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork.observeInternetConnectivity()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(isOnline -> {
                        // Only a confirmed online state with a loaded React context counts. A
                        // missing config is fetched again at this point, which retries after an
                        // earlier failure or a cleared config.
                        if (ShopperDelightUtility.isNetworkConnected() && isOnline && reactInstanceManager.getCurrentReactContext() != null) {
                            if (application.getConfigData() == null) {
                                startVersionCheck();
                            }
                            if (resumed) {
                                ReactContext context = reactInstanceManager.getCurrentReactContext();
                                DeviceEventManagerModule.RCTDeviceEventEmitter emitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                                if (emitter != null) {
                                    emitter.emit("Internet", "Internet_Connected");
                                }
                            } else {
                                internetPending = true;
                            }
                        }
                        // Going offline drops any deferred event, so a stale Internet_Connected is
                        // not sent on the next resume.
                        if (!isOnline) {
                            internetPending = false;
                        }
                        Log.d(logTag, "internetDisposable---->" + isOnline.toString());
                        // Every emission, online or offline, updates the shared connectivity
                        // status.
                        ConnectivityStatus.setConnected(isOnline.booleanValue());
                    });
        }


        // Resuming retries an update prompt that handleConfig skipped because the activity was
        // paused or offline; it needs loaded config, an available update and no app-wide record of
        // a dialog shown.
        if (application.getConfigData() != null && isUpdateAvailable() && !application.isUpdateDialogShown()) {
            if(ShopperDelightUtility.isNetworkConnected()) {
                showUpdateDialog(application.getConfigData());
            }
            else{
                Log.d(logTag, "No Network Aavailable,hence ignoring the pop-up " + System.currentTimeMillis());
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag,"onDestroy");
        // The service is unbound only when a connection was actually made, which is not the case
        // when the permission was never granted.
        if (configServiceConnector != null && configServiceConnector.getConnection()!=null) {
            ShoppersDelightApplication.getAppContext().unbindService(configServiceConnector.getConnection());
        }
        configServiceConnector = null;
        TimeChangeNotifier.getInstance().removeListener(this);

        // unregister accounts listener
        if (accountManager != null) {
            accountManager.removeOnAccountsUpdatedListener(accountsListener);
            accountsListener = null;
            accountManager = null;
        }

        // The root view is detached first, then the host is told it is destroyed and the manager
        // is torn down.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }

        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }

        if (homeDisposable != null) {
            disposeAll(homeDisposable);
            homeDisposable = null;
        }

        if (versionChecker != null) {
            versionChecker.cancelRequests();
            versionChecker = null;
        }

        if (voiceSearchClient != null) {
            voiceSearchClient.cancelAllRequests();
            voiceSearchClient = null;
        }

        if (wishListLoader != null) {
            wishListLoader.cancelPendingRequests();
            wishListLoader = null;
        }

        // Removing every queued callback and message keeps late network results from reaching this
        // activity after it is destroyed.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        if (userPreferences != null) {
            userPreferences = null;
        }

        if (dialogHelper != null) {
            dialogHelper = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null) {
            ReactContext context = reactInstanceManager.getCurrentReactContext();
            DeviceEventManagerModule.RCTDeviceEventEmitter emitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            if (emitter != null) {
                // Tells JS to go back to its home view when the activity is brought to the front
                // again.
                emitter.emit("Home", null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(logTag,"onBackPressed");
        if (reactInstanceManager != null) {
            // React gets the back press first and calls invokeDefaultOnBackPressed if JS leaves it
            // unhandled.
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens React's developer options dialog and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACCOUNT_UPDATE_REQ:
                if (resultCode == RESULT_OK) {
                    // A successful account update or sign-out both lead to a refresh of the
                    // profile from the server.
                    ProfileUtility.getProfileFromServer(reactInstanceManager.getCurrentReactContext());
                }
                break;
            case ACCOUNT_SIGN_OUT:
                if (resultCode == RESULT_OK) {
                    ProfileUtility.getProfileFromServer(reactInstanceManager.getCurrentReactContext());
                }
                break;
            case SPEECH_RECOGNITION_CALL:
                // Only a successful recognition is used; with no network a toast is shown and
                // nothing else happens.
                if (resultCode == RESULT_OK && null != data) {
                    if(!ShopperDelightUtility.isNetworkConnected()){
                        ShopperDelightUtility.showToast(ShoppersDelightApplication.getAppContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                        return;
                    }

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // The first recognition candidate is shown to the user and used as the search
                    // query.
                    Toast.makeText(this, result.get(0),
                            Toast.LENGTH_SHORT).show();
                    String resultText = result.get(0);
                    showProgress("Analysing for Products...");
                    startVoiceSearch(resultText);
                }
                break;
        }
    }

    /**
     * Does nothing while loadingDialog is null, which is the case until the permission-dependent
     * setup has run.
     */
    public void showProgress(String message) {
        if (loadingDialog != null) {
            loadingDialog.show(message, false);
        }
    }


    public void dismissProgress() {
        // Skipped while the activity is finishing; a dismiss that throws IllegalArgumentException
        // is printed and not propagated.
        if (loadingDialog != null && !isFinishing()) {
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void startVoiceSearch(final String query) {
        // The client and its handler are created on first use and reused for later searches.
        if (voiceSearchClient == null) {
            voiceSearchClient = new TextSearchApiClient(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // What 200 means success: when there is a product list, the results are passed
                    // to SearchResultsActivity as JSON together with the x-did value and the
                    // query. Code 400 means failure. In both cases the progress dialog is
                    // dismissed.
                    if (msg.what == 200) {
                        SearchResultsData searchResultsData = (SearchResultsData) msg.obj;
                        ArrayList productList = null;
                        if (searchResultsData != null) {
                            productList = searchResultsData.getData();
                        }
                        if (productList != null) {
                            Log.d(logTag, "Voice SRP no of products found are" + productList.size());
                            Intent srpIntent = new Intent(MainActivity.this, SearchResultsActivity.class);
                            srpIntent.putExtra(SearchResultsData.class.getName(), new Gson().toJson(searchResultsData, SearchResultsData.class));
                            srpIntent.putExtra("x-did", searchResultsData.getXdid());
                            srpIntent.putExtra("esd.intent.action.SEARCH_KEYWORD", searchKeyword);
                            srpIntent.putExtra("esd.intent.action.SEARCH_TYPE", "Keyword");
                            startActivity(srpIntent);
                        }
                        dismissProgress();
                    } else if (msg.what == 400) {
                        if (!ShopperDelightUtility.isNetworkConnected()) {
                        }

                        dismissProgress();
                    }
                }
            });
            voiceSearchClient.initApi();
        }
        // Stored before the request starts so the handler reads the query of this search.
        searchKeyword = query;

        String notificationID = null;
        String callerApp = null;
        String banId = null;
        // Notification, caller and x-ban extras from the launch intent are forwarded with the
        // search request.
        if (getIntent() != null) {
            notificationID = getIntent().getStringExtra("notificationID");
            callerApp = getIntent().getStringExtra("CALLER_APP");
            banId = getIntent().getStringExtra("x-ban");
        }
        voiceSearchClient.startSearch(searchKeyword, TextSearchPresenterImpl.DEFAULT_LIMIT, null, null, notificationID, callerApp, null, banId);
    }

    /**
     * Null and already disposed entries are skipped, so it is harmless to call it more than once.
     */
    private void disposeAll(io.reactivex.disposables.Disposable... disposables) {
        for (io.reactivex.disposables.Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    /**
     * Requests a device id from the server only when none is stored; the response handler does
     * nothing beyond the default Handler behaviour.
     */
    private void requestCategoryData() {
        String deviceId = new AppPreferences().getDeviceIdFromServer();
        if (deviceId == null || deviceId.isEmpty()) {
            ProfileApiClient profileClient = new ProfileApiClient(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            });
            profileClient.initApi();
            profileClient.getDeviceId();
        }
    }

    /**
     * The last config entry for platform android with a build version equal to this device's SDK
     * level decides the flags; if no entry matches, the flags keep their earlier values. With min
     * 20300, 20215 is below min, so the update is forced. With min 20000 and max 20300 it is
     * optional. With min 20000 and max 20215 there is no update.
     */
    public void handleConfig(ConfigData configData) {

        if(configData != null) {
            int buildVersion = Build.VERSION.SDK_INT;
            ArrayList<ConfigData.AppVersion> appVersonData = configData.getAppVersionList();
            if(appVersonData != null) {
                for (ConfigData.AppVersion appVersionData : appVersonData) {
                    if (appVersionData != null && appVersionData.getPlatform().equalsIgnoreCase("android")
                            && buildVersion == appVersionData.getBuildVersion()) {
                        Log.v(logTag, "jordan currentAppVersion = 20215 min = " +  appVersionData.getMin() + " max = " + appVersionData.getMax());

                        if (20215 < appVersionData.getMin()) {
                            updateAvailable = true;
                            forceUpdate = true;
                        } else if (20215 >= appVersionData.getMin() && 20215 < appVersionData.getMax()) {
                            updateAvailable = true;
                            forceUpdate = false;
                        } else {
                            updateAvailable = false;
                            forceUpdate = false;
                        }
                    }
                }
            }
        }

        if (updateAvailable) {
            // The dialog appears only when the activity is resumed and online; otherwise it is
            // skipped here and onResume tries again.
            if (resumed &&(ShopperDelightUtility.isNetworkConnected())) {
                showUpdateDialog(configData);
            } else {
                Log.d(logTag, "No Network Aavailable,hence ignoring the pop-up " + System.currentTimeMillis());
            }
        } else {
            // With no update pending, startup goes on to the device-id request.
            requestCategoryData();
        }
    }

    private boolean isUpdateAvailable() {
        return updateAvailable;
    }

    /**
     * The heading, message and change text default to empty strings. Change items are joined with
     * no separator.
     */
    private void showUpdateDialog(final ConfigData configData) {
        Log.d(logTag, "showUpdateDialog: Called now");
        if (!updateDialogShown) {
            if (configData == null) {
                return;
            }
            dialogHelper = new DialogHelper(this);
            // The forced flag is captured when the dialog is built, so a later handleConfig run
            // does not change how this dialog behaves.
            final boolean isForced = forceUpdate;
            String changes = "";
            String message = "";
            String heading = "";

            ConfigData.ChangeLog changeLog = configData.getChangeLog();
            if (changeLog != null) {
                heading = changeLog.getHeading();
                message = changeLog.getMessage();
                ArrayList<ConfigData.ChangeItem> list = changeLog.getChanges();
                if (list != null) {
                    for (ConfigData.ChangeItem item : list) {
                        changes = changes + item.getText();
                    }
                }
            }

            dialogHelper.showAppUpdateDialog(getResources().getString(R.string.update_later), getResources().getString(R.string.update_now), forceUpdate, changes, message, heading, new DialogHelper.AlertDialogListener() {
                @Override
                public void calledOnAlertDialogResponse(Message message) {
                    // "Update now" opens the store listing when online or shows a toast when
                    // offline, and finishes the activity either way. "Later" finishes only a
                    // forced update; for an optional one it continues with the device-id request.
                    if (message.what == DialogInterface.BUTTON_POSITIVE) {
                        if (!ShopperDelightUtility.isNetworkConnected()) {
                            Log.d(logTag, "showUpdateDialog: No Network Returning now");
                            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                        } else {
                            ShopperDelightUtility.openPlayStoreListing((Context) MainActivity.this);
                        }
                        finish();
                    } else if (message.what == DialogInterface.BUTTON_NEGATIVE) {
                        if (isForced) {
                            finish();
                        } else {
                            Log.d(logTag, "Profile: requesting category data " + System.currentTimeMillis());
                            requestCategoryData();
                        }
                    }
                }
            });
            // Set once the dialog has been built, whatever the user later chooses.
            updateDialogShown = true;
        }
    }

    /**
     * The controller and the shared handler are created lazily once, but each call sends a new
     * config request; outcomes come back as codes 100 to 102 in handleMessage.
     */
    public void startVersionCheck() {
        if (versionChecker == null) {
            if (mainHandler == null) {
                mainHandler = new ActivityHandler(this);
            }
            versionChecker = new ConfigNetworkController(mainHandler);
            versionChecker.initRetrofit();
        }
        // The same constant that handleConfig compares against min and max is sent as the version.
        versionChecker.requestConfigData(Integer.toString(20215));
    }

    /**
     * Reuses the shared handler; the outcome arrives as code 10 or 20 in handleMessage, which only
     * logs it.
     */
    private void requestWishList() {
        if (wishListLoader == null) {
            if (mainHandler == null) {
                mainHandler = new ActivityHandler(this);
            }
            wishListLoader = new WishListNetworkController(mainHandler);
            wishListLoader.init();
        }
        String notificationID = null;
        String callerApp = null;
        if (getIntent() != null) {
            notificationID = getIntent().getStringExtra("notificationID");
            callerApp = getIntent().getStringExtra("CALLER_APP");
        }
        wishListLoader.fetchWishList(false, notificationID, callerApp, null, null);
    }

    @Override
    public void onTimeChanged() {
        requestWishList();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level clears the image cache; other trim levels are passed to
        // the superclass alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            Log.e(MainActivity.class.getName(), "TRIM_MEMORY_RUNNING_CRITICAL");
            ShopperDelightUtility.clearImageCache();
        }
    }

    @Override
    public void handleMessage(Message msg) {

        // Results that arrive while the activity is finishing are ignored.
        if (isFinishing()) {
            return;
        }

        switch (msg.what) {
            case 10:
                Log.v(logTag,"GetWishList Succeeded in Mainactivity");
                break;
            case 20:
                Log.v(logTag,"GetWishList Failed in Mainactivity");
                break;
            case 100: {
                ConfigData configData = (ConfigData) msg.obj;
                ShoppersDelightApplication app = (ShoppersDelightApplication) getApplicationContext();
                // The config is stored app-wide even when it is null; Aegis is started only for a
                // config that has a version and has it enabled.
                app.setConfigData(configData);
                if(configData != null && configData.getVersion() != null) {
                    if(configData.isAegisEnabled()) {
                        Log.d(logTag, "intializeAegis called");
                        ShopperDelightUtility.initAegis();
                    }
                    Log.d(logTag, "Config version is " + configData.getVersion());
                } else {
                    Log.d(logTag, "Config Didn't come ");
                }
                handleConfig(configData);
                break;
            }
            case 101:
                ShoppersDelightApplication app = (ShoppersDelightApplication) getApplicationContext();
                // A failed fetch clears the stored config, so the connectivity subscription
                // requests it again the next time the device is online.
                app.setConfigData((ConfigData) null);
                break;
            case 102:
                Log.d(logTag, "MainActivity received GET_CONFIG_TIME_CONFLICT  ");
                // On a confirmed time conflict the signing offset is reset to 0, the config is
                // cleared and the whole task is closed with the same message that a
                // FINISH_ACTIVITY launch shows.
                if (RequestSigner.isTimeConflict()) {
                    RequestSigner.setTimeOffset(0L);
                    ShoppersDelightApplication configApp = (ShoppersDelightApplication) getApplicationContext();
                    configApp.setConfigData((ConfigData) null);
                    ShopperDelightUtility.showToast(getString(R.string.please_correct_date), Toast.LENGTH_LONG);
                    finishAffinity();
                }
                break;
        }
    }

}
