/*
 * Bridges JavaScript calls from a React Native screen to Android screens, network requests and
 * analytics under the module name "ActivityStarter". Launch methods check for a current,
 * unfinished activity and start an intent; most copy the "notificationID" and "CALLER_APP" extras
 * from that activity's intent onto the request or the next screen. Data methods read cached or
 * database data, or build a network controller around an anonymous Handler whose message codes
 * choose the success or error callback, then trim to maxDisplayItems and return Gson JSON. Product
 * launches share one LoadingDialog and start ProductDetailActivity when the reply arrives. The
 * event emitter exists only between initialize and onCatalystInstanceDestroy.
 */
package com.sec.android.app.esd.proxy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.samsungmall.R;
import com.sec.android.app.esd.camera.ViewFinderActivity;
import com.sec.android.app.esd.category.CategoryData;
import com.sec.android.app.esd.category.CategoryFullScreen;
import com.sec.android.app.esd.category.CategoryNetworkController;
import com.sec.android.app.esd.category.CategorySecondScreen;
import com.sec.android.app.esd.category.CategoryUtility;
import com.sec.android.app.esd.checkout.OutLinkActivity;
import com.sec.android.app.esd.common.ApiResponse;
import com.sec.android.app.esd.common.GenericApiClient;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.ftu.PermissionDeniedActivity;
import com.sec.android.app.esd.gallery.GalleryMainActivity;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.notifications.NotificationsScreen;
import com.sec.android.app.esd.productcomparisionpage.PcpController;
import com.sec.android.app.esd.productcomparisionpage.VariantFilter;
import com.sec.android.app.esd.productdetailspage.PDPNetworkController;
import com.sec.android.app.esd.productdetailspage.ProductDetailActivity;
import com.sec.android.app.esd.profile.EditProfileScreen;
import com.sec.android.app.esd.profile.ProfilePhoneNoScreen;
import com.sec.android.app.esd.profile.ProfileUtility;
import com.sec.android.app.esd.profile.SettingMainScreen;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.searchresultspage.SearchApiController;
import com.sec.android.app.esd.searchresultspage.SearchResultsActivity;
import com.sec.android.app.esd.searchresultspage.SearchResultsData;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter;
import com.sec.android.app.esd.textsearch.TextSearchPresenterImpl;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ErrorLogger;
import com.sec.android.app.esd.utils.LoadingDialog;
import com.sec.android.app.esd.utils.ProductInfo;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ads.Payload;
import com.sec.android.app.esd.wishlist.WishListDataBean;
import com.sec.android.app.esd.wishlist.WishListNetworkController;
import com.sec.android.app.esd.wishlist.WishListScreen;
import com.sec.android.app.esd.wishlist.model.CartItem;
import com.sec.android.clm.sdk.ClmApiMain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ActivityStarterModule extends ReactContextBaseJavaModule {
    private final String TAG = "ActivityStarterModule";

    /**
     * Package-private, so only code in this package can construct and register the module.
     */
    ActivityStarterModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public synchronized void initialize() {
        super.initialize();
        eventEmitter = this.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        mProgressDialog = null;
        eventEmitter = null;
        super.onCatalystInstanceDestroy();
    }

    @Override
    public String getName() {
        return "ActivityStarter";
    }


    /**
     * Null until initialize and again after onCatalystInstanceDestroy. sendWishListData checks it
     * for null before each emit.
     */
    private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = null;
    /**
     * Request code for the speech recognizer. The recognizer's result goes to the launching
     * activity's onActivityResult, not to this module.
     */
    protected final int RESULT_SPEECH = 101;
    /**
     * Shared by the product comparison and product detail flows. It is created lazily on the UI
     * thread with the activity that is current at the first request, then reused until teardown
     * clears it.
     */
    private LoadingDialog mProgressDialog = null;

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put("BuildType", "prod");
        constants.put("BaseURL", System.getProperty("esd.api.url", "https://api.store.example/api/v1.0/"));
        return constants;
    }

    @ReactMethod
    void navigateToExample() {
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, TextSearchScreen.class);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * Extra keys used by launchGallery. Each key's text is the same as its field name, so the
     * receiving screen reads them by these literal strings.
     */
    private   static String ESD_SEARCH = "ESD_SEARCH";
    private   static String ROI_VIEW_CONSTANTS
            = "ROI_VIEW_CONSTANTS";
    private   static String ROI_ORG_IMAGE_CONSTANTS
            = "ROI_ORG_IMAGE_CONSTANTS";


    /**
     * Reached only from onReactHomePageRendered for payload index 1. It clears the application's
     * launch payload before building the camera intent.
     */
    private void launchCamera() {
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }
        ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setLaunchPayload(null);
        Intent intent = new Intent(ShoppersDelightApplication.getAppContext(), ViewFinderActivity.class);
        intent.putExtra("esd.intent.action.LAUNCHED_FROM", "BIXBY_GALLERY");
        // The screen view is always logged. The entry point is set only when analytics are
        // enabled.
        AnalyticsLogger.logScreen(ShoppersDelightApplication.getAppContext(), "PHONE CAMERA");
        if (AnalyticsLogger.isEnabled()) {
            ClmApiMain.setEntryPoint("CAMERA");
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Handles payload indexes 2 and 4. The payload details are unpacked as label to image path,
     * key to view constants, and value to original image key. The image path is sent under two
     * extra names.
     */
    private void launchGallery(Payload payload) {
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }
        ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setLaunchPayload(null);
        Payload.LabelValue labelValue = payload.getDetails();
        String imageFilePath = labelValue.getLabel();
        String viewConstantsConstants = labelValue.getKey();
        String orgImageKey = labelValue.getValue();

        // Carries the current activity's notification and caller extras forward, so the results
        // screen keeps the same attribution. Both stay null when that activity has no intent.
        String notifId = null;
        String callerApp= null;
        if(activity.getIntent() != null) {
            notifId = activity.getIntent().getStringExtra("notificationID");
            callerApp=activity.getIntent().getStringExtra("CALLER_APP");
        }
        Intent intent  = new Intent(ShoppersDelightApplication.getAppContext(), SearchResultsActivity.class);

        // The intent is built against the application context, and this flag lets it start a task
        // of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("esd.intent.action.LAUNCHED_FROM", "GALLERY");
        intent.putExtra("gallery_src_file", imageFilePath);
        intent.putExtra(ActivityStarterModule.ESD_SEARCH,imageFilePath);

        intent.putExtra(ActivityStarterModule.
                ROI_VIEW_CONSTANTS,viewConstantsConstants);
        intent.putExtra(ActivityStarterModule.
                ROI_ORG_IMAGE_CONSTANTS,orgImageKey);
        intent.putExtra("notificationID", notifId);
        intent.putExtra("CALLER_APP", callerApp);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The index chooses the analytics label: 2 logs the gallery screen and 4 logs
        // share-via-image. Both indexes start the same results screen.
        if (payload.getIndex() == 2) {
            AnalyticsLogger.logScreen(ShoppersDelightApplication.getAppContext(), "PHONE GALLERY");
            if (AnalyticsLogger.isEnabled()) {
                ClmApiMain.setEntryPoint("GALLERY");
            }
        } else if (payload.getIndex() == 4) {
            AnalyticsLogger.logScreen(ShoppersDelightApplication.getAppContext(), "PHONE SHAREVIA_IMAGE");
            if (AnalyticsLogger.isEnabled()) {
                ClmApiMain.setEntryPoint("SHAREVIA_IMAGE");
            }
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Handles payload index 5. The payload's bundle is forwarded unchanged as the "bundle" extra
     * for the results screen to unpack.
     */
    private void launchImageSearch(Payload payload) {
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }
        ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setLaunchPayload(null);
        Payload.BundleHolder bundleHolder = payload.getExtras();

        Intent intent = new Intent(ShoppersDelightApplication.getAppContext(), SearchResultsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("esd.intent.action.LAUNCHED_FROM", "BIXBY20");
        intent.putExtra("bundle", bundleHolder.getBundle());

        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Runs asynchronously. It builds a reply handler, starts a keyword search, and only opens the
     * results screen when code 204 arrives. Nothing is shown while the request is pending.
     */
    private void launchTextSearch(Payload payload, final String keyword) {
        Log.d(TAG, "Keyword is + " + keyword);
        ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setLaunchPayload(null);
        // The anonymous Handler is bound to the looper of the thread that creates it, so search
        // replies are processed on that thread.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Code 204 carries SearchResultsData. It is serialized with Gson into an extra
                // keyed by the class name, and the keyword comes from the captured final
                // parameter.
                if (msg.what == 204) {
                    SearchResultsData resultData = (SearchResultsData) msg.obj;
                    String  notifID = null;
                    String callerApp = null;
                    // The extras are read again at reply time, so they come from whichever
                    // activity is current when the response arrives, not from the one current at
                    // the request.
                    if(getCurrentActivity() != null) {
                        if (getCurrentActivity().getIntent() != null) {
                            notifID = getCurrentActivity().getIntent().getStringExtra("notificationID");
                            callerApp = getCurrentActivity().getIntent().getStringExtra("CALLER_APP");
                        }
                    }
                    Gson gson = new Gson();
                    Intent searchResultsPage = new Intent(ShoppersDelightApplication.getAppContext(), SearchResultsActivity.class);
                    searchResultsPage.putExtra(SearchResultsData.class.getName(), gson.toJson(resultData, SearchResultsData.class));
                    searchResultsPage.putExtra("x-did", resultData.getXdid());
                    searchResultsPage.putExtra("esd.intent.action.SEARCH_KEYWORD", keyword);
                    searchResultsPage.putExtra("esd.intent.action.SEARCH_TYPE", "Keyword");
                    searchResultsPage.putExtra("notificationID",notifID);
                    searchResultsPage.putExtra("CALLER_APP",callerApp);
                    // The intent is started from the application context, which Android only
                    // allows for activities when FLAG_ACTIVITY_NEW_TASK is set.
                    searchResultsPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    searchResultsPage.putExtra("esd.intent.action.LAUNCHED_FROM", "SHARE_VIA_TEXT");
                    AnalyticsLogger.logScreen(ShoppersDelightApplication.getAppContext(), "PHONE SHAREVIA_TEXT");
                    if (AnalyticsLogger.isEnabled()) {
                        ClmApiMain.setEntryPoint("SHAREVIA_TEXT");
                    }
                    try {
                        ShoppersDelightApplication.getAppContext().startActivity(searchResultsPage);
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                } else if (msg.what == 304) {
                    RestError error = (RestError) msg.obj;
                    ShopperDelightUtility.showErrorDialog(error, getCurrentActivity().getString(R.string.all_internal_erroos), getCurrentActivity().getString(R.string.pdp_default_error_title), getCurrentActivity());
                }
            }
        };

        SearchApiController searchApiController = new SearchApiController(mHandler);
        // initApi runs before the search starts, so the controller is ready when
        // startTextSearchFilter is called.
        searchApiController.initApi();
        String  notifID = null;
        String callerApp = null;
        String xBanner = null;
        if(getCurrentActivity() != null) {
            if (getCurrentActivity().getIntent() != null) {
                 notifID = getCurrentActivity().getIntent().getStringExtra("notificationID");
                 callerApp = getCurrentActivity().getIntent().getStringExtra("CALLER_APP");
                 xBanner = getCurrentActivity().getIntent().getStringExtra("x-ban");
            }
        }
        // Searches the keyword with the default limit and the integer 1. Every filter argument is
        // null or false, and the notification, caller and x-ban extras go last.
        searchApiController.startTextSearchFilter(keyword, TextSearchPresenterImpl.DEFAULT_LIMIT, 1, null, null, null, null, null, null, null, false, null, null, null, notifID,callerApp,xBanner,null);


    }

    @ReactMethod
    public void onReactHomePageRendered() {
        Payload payload = ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getPendingPayload();
        if (payload.getIndex() == 1) {
            launchCamera();
        } else if (payload.getIndex() == 2 || payload.getIndex() == 4) {
            launchGallery(payload);
        } else if (payload.getIndex() == 3) {
            final String keyword = payload.getDetails().getLabel();
            // A text entry with no keyword is dropped, and its payload cleared.
            if (keyword != null) {
                launchTextSearch(payload, keyword);
            } else {
                ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setLaunchPayload(null);
            }
        } else if (payload.getIndex() == 5) {
            // Index 5 reads the payload's extras bundle instead of its details.
            launchImageSearch(payload);
        } else  if (payload.getIndex() == 6) {
            ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setLaunchPayload(null);
            // Index 6 clears the payload itself, because navigateToTextSearch does not.
            navigateToTextSearch();
        } else if(payload.getIndex() == 7 || payload.getIndex() == 8) {
            Log.d(TAG, "from uri ");
            // Deep-link entries open the payload label as a VIEW URI.
            ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setLaunchPayload(null);
            // The URI comes from payload.getLabel() and not from getDetails().getLabel(). Android
            // resolves whatever activity handles it, and a missing handler ends up in the catch
            // block as a logged exception.
            Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
            deepLinkIntent.setData(Uri.parse(payload.getLabel()));
            try {
                getCurrentActivity().startActivity(deepLinkIntent);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

    }

    @ReactMethod
    void navigateToTextSearch() {
        Log.d(TAG, "Text Search API called");
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, TextSearchScreen.class);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    @ReactMethod
    void navigateToImageSearch() {
        Log.d(TAG, "Image Search API called");
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            ShopperDelightUtility.showToast("Not Launching Image Search", Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(activity, ViewFinderActivity.class);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @ReactMethod
    void launchPermissionDeniedScreen() {
        Log.d(TAG, "launchPermissionDeniedScreen");
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            ShopperDelightUtility.showToast("Not Launching PermissionDeniedScreen", Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(activity, PermissionDeniedActivity.class);
        intent.putExtra("FROM", "CAMERA");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @ReactMethod
    void navigateToVoiceSearch() {
        Log.d(TAG, "Voice Search API called");
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                activity.getComponentName().flattenToString());
        try {
            // Devices with no recognizer throw ActivityNotFoundException, which shows the
            // unsupported toast. Any other failure is only logged.
            activity.startActivityForResult(intent, RESULT_SPEECH);
        } catch (ActivityNotFoundException ex) {
            ShopperDelightUtility.showToast(activity.getString(R.string.voice_func_not_supported), Toast.LENGTH_SHORT);
            Log.w(TAG, "VoiceSearch ActivityNotFoundException");
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @ReactMethod
    public void navigateToCategoryListing() {
        Log.d(TAG, "navigateToCategoryListing API called");
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }
        Intent intent = new Intent(activity, CategoryFullScreen.class);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    @ReactMethod
    public void getCategory(final Integer maxDisplayItems, final Callback successCallback, final Callback errorCallback) {
        if (((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getCategoryData() != null || !ShopperDelightUtility.isNetworkConnected()) {
            List<CategoryData> categoryData = DatabaseManager.getInstance().getCategoryDBHelper().getCategory();
            if (categoryData == null || categoryData.size() == 0) {
                errorCallback.invoke("Empty Category Data");
                Log.d(TAG, "Empty Category Data");
                return;
            }
            CategoryData data = categoryData.get(0);
            sendCategoryData(data, maxDisplayItems, successCallback, errorCallback);
            return;
        }
        fetchCategoryData(maxDisplayItems, successCallback, errorCallback);

    }

    /**
     * Code 107 stores the received tree in the database before returning it. 108 and any other
     * code report "Empty Category Data".
     */
    private void fetchCategoryData(final Integer maxDisplayItems, final Callback successCallback, final Callback errorCallback) {
        CategoryNetworkController categoryNetworkController = new CategoryNetworkController(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 107:
                        Log.d(TAG, " received category response " + System.currentTimeMillis());
                        CategoryData data = (CategoryData) msg.obj;
                        DatabaseManager.getInstance().getCategoryDBHelper().addCategory(data);
                        Log.d(TAG, " launching main activity " + System.currentTimeMillis());
                        sendCategoryData(data, maxDisplayItems, successCallback, errorCallback);
                        break;
                    case 108:
                        Log.d(TAG, ": received category response " + System.currentTimeMillis());
                        errorCallback.invoke("Empty Category Data");
                        break;
                    default:
                        errorCallback.invoke("Empty Category Data");
                        break;

                }
            }
        });
        // The network library is initialized before getCategories, and the request carries the
        // current activity's notification and caller extras.
        categoryNetworkController.initNetworkLibrary();
        String notifId = null;
        String callerApp= null;
        if(getCurrentActivity() != null) {
            if(getCurrentActivity().getIntent() != null) {
                notifId = getCurrentActivity().getIntent().getStringExtra("notificationID");
                callerApp= getCurrentActivity().getIntent().getStringExtra("CALLER_APP");
            }
        }
        categoryNetworkController.getCategories(notifId,callerApp);
    }

    /**
     * Returns the first maxDisplayItems top-level nodes as a JSON array. Example: 10 nodes with
     * max 4 gives nodes 0 to 3. A max of 0 gives "[]" through the success callback.
     */
    private void sendCategoryData(CategoryData data, Integer maxDisplayItems, Callback successCallback, Callback errorCallback) {
        if (data == null) {
            errorCallback.invoke("Empty Category Data");
            Log.d(TAG, "Empty Category Data");
            return;
        }
        ArrayList<CategoryData.Node> items = data.getNodes();
        if (items == null || items.size() == 0) {
            errorCallback.invoke("Empty Category Data");
            Log.d(TAG, "Empty Category Data");
            return;
        }
        ArrayList<CategoryData.Node> requiredData = new ArrayList<>();
        int j = 0;
        for (CategoryData.Node item : items) {
            if (j >= maxDisplayItems) {
                break;
            }
            requiredData.add(item);
            j++;
        }
        Gson gson = new Gson();
        successCallback.invoke(gson.toJson(requiredData));

    }

    @ReactMethod
    void navigateToCategoryTree(Integer position) {
        Log.d(TAG, "Given category position is" + position);
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }

        List<CategoryData> categoryData = DatabaseManager.getInstance().getCategoryDBHelper().getCategory();
        CategoryData data = categoryData.get(0);
        if (data == null) {
            Log.d(TAG, "Empty Category Data");
            return;
        }
        CategoryData.Node node = data.getNodes().get(position);
        if (node.getNodes().size() == 0) {
            new CategoryUtility().startCategoryServerCall(node, activity, null);
        } else {
            Intent intent = new Intent(activity, CategorySecondScreen.class);
            intent.putExtra("MainPosition", position);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

        }

    }

    @ReactMethod
    void callGenericServerAPI(final String baseUrl, final String relUrl, final String callerType, final ReadableMap requestMap, final ReadableMap headerMap, final String jsonBody, final Callback successCallback, final Callback errorCallback) {
        Log.d(TAG, "callGenericServerAPI APIis called ");

        GenericApiClient
                genericApiClient = null;
        try {
            genericApiClient = new
                    GenericApiClient(new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                        case 5001:
                            ApiResponse  response = (ApiResponse) msg.obj;
                            successCallback.invoke( response.getBody(), response.getHeaderMap());
                            break;
                        case 6001:
                            Log.d(TAG, "callGenericServerAPI "+"Failed");
                            errorCallback.invoke("Fail");
                            break;
                        default:
                            errorCallback.invoke("Fail");
                            break;

                    }
                    super.handleMessage(msg);
                }
            });
            genericApiClient.init();

            // This check runs after the client is initialized. With no live activity the method
            // returns without sending the request or invoking either callback.
            final Activity activity = getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                Log.d(TAG, "Empty activity");
                return;
            }
            HashMap<String, String> apiHeaderMap = ShopperDelightUtility
                    .readableMapToHashMap(headerMap);
            Map apiRequestMap = ShopperDelightUtility
                    .readableMapToHashMap(requestMap);
            String notifID = null;
            String callerApp = null;

            if (getCurrentActivity().getIntent() != null) {
                notifID = getCurrentActivity().getIntent()
                        .getStringExtra("notificationID");
                callerApp = getCurrentActivity().getIntent()
                        .getStringExtra("CALLER_APP");

                // The notification id and caller app are added as x-notif-id and x-referrer only
                // when present, so JavaScript's own request entries are otherwise left as they
                // are.
                if (notifID != null) {
                    apiRequestMap.put("x-notif-id", notifID);
                }
                if (callerApp != null) {
                    apiRequestMap.put("x-referrer", callerApp);
                }
            }
            genericApiClient.request(baseUrl,
                    relUrl, callerType, apiRequestMap, apiHeaderMap, jsonBody);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            errorCallback.invoke("Fail");
        }


    }

    @ReactMethod
    public void getDeals(String keyword,
                         String campaignId,
                         final Callback successCallback, final Callback errorCallback) {
        Log.d(TAG, "Get Deals API is called and campaign id is " + campaignId);
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }
        String notifId = null;
        String callerApp= null;
        if(getCurrentActivity().getIntent() != null) {
            notifId = getCurrentActivity().getIntent().getStringExtra("notificationID");
            Log.d(TAG, "Get Deals API is called and notification id is " + notifId);
            callerApp= getCurrentActivity().getIntent().getStringExtra("CALLER_APP");
            Log.d(TAG, "Get Deals API is called and notification id is " + notifId);

        }


        initializeDealsNetworkController(keyword,campaignId, notifId ,callerApp, successCallback, errorCallback);
    }

    @ReactMethod
    public void getWishList(final Integer maxDisplayItems, final Callback sucessCallback, final Callback errorCallback) {
        Log.d(TAG, "Get WishList API is called");
        ShoppersDelightApplication context = (ShoppersDelightApplication) ShoppersDelightApplication.getAppContext();
        if (context == null || context.getWishListData() == null) {
            fetchWishListFromServer(maxDisplayItems, sucessCallback, errorCallback);
            return;
        }
        sendWishListData(maxDisplayItems, context.getWishListData(), sucessCallback, errorCallback);
    }

    @ReactMethod
    public void getUnreadNotification(Callback successCallback) {
        successCallback.invoke(DatabaseManager.getInstance().getNotificationDBHelper().getUnreadCount());
    }

    /**
     * Code 10 reverses the items in place before caching them on the application, so the cache and
     * the callback see the same reversed order. Code 20 and unknown codes report "Fail".
     */
    private void fetchWishListFromServer(final Integer maxDisplayItems, final Callback sucessCallback, final Callback errorCallback) {
        final Activity activity = getCurrentActivity();

        WishListNetworkController wishListNetworkController = new WishListNetworkController(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 10:
                        WishListDataBean dataBean = (WishListDataBean) msg.obj;
                        if (dataBean != null) {
                            Log.d(TAG,"updating App Contect with WishList Data");
                            ShoppersDelightApplication context = (ShoppersDelightApplication) ShoppersDelightApplication.getAppContext();
                            if(dataBean.getItems() != null && dataBean.getItems().size() > 0) {
                                Collections.reverse(dataBean.getItems());
                            }
                            context.setWishListData(dataBean);
                            sendWishListData(maxDisplayItems, dataBean, sucessCallback, errorCallback);
                        } else {
                            errorCallback.invoke("No WishList Items");
                        }
                        break;
                    case 20:
                        errorCallback.invoke("Fail");
                        break;
                    // Code 102 only acts when RequestSigner reports a time conflict. In that case
                    // it resets the offset, drops the config data and restarts MainActivity in a
                    // cleared task. When there is no conflict, no callback is invoked.
                    case 102:
                        Log.d(TAG, "ActivityStarterModule GetWishList received GET_CONFIG_TIME_CONFLICT  ");
                        if (RequestSigner.isTimeConflict()) {
                            RequestSigner.setTimeOffset(0L);
                            ShoppersDelightApplication context = (ShoppersDelightApplication) activity.getApplicationContext();
                            context.setConfigData(null);
                            Intent restartApp = new Intent(ShoppersDelightApplication.getAppContext(), MainActivity.class);
                            restartApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            AppPreferences prefs = new AppPreferences();
                            // The bundle name extra is added only when preferences hold a bundle
                            // name. Its value is always the fixed name and not the stored one.
                            if (prefs.getBundleName() != null) {
                                restartApp.putExtra("ReactBundleName", "index.reactnative.bundle");
                            }
                            restartApp.putExtra("FINISH_ACTIVITY", true);
                            try {
                                ShoppersDelightApplication.getAppContext().startActivity(restartApp);
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                            }
                            errorCallback.invoke("Fail");
                        }
                        break;

                    default:
                        errorCallback.invoke("Fail");
                        break;

                }
            }
        });
        wishListNetworkController.init();
        String notifId = null;
        String callerApp= null;
        String xbanner = null;
        if(getCurrentActivity() != null) {
            if(getCurrentActivity().getIntent() != null) {
                notifId = getCurrentActivity().getIntent().getStringExtra("notificationID");
                callerApp= getCurrentActivity().getIntent().getStringExtra("CALLER_APP");
                Log.d(TAG,"notificationID "+notifId+" callerApp "+callerApp);
                xbanner =  getCurrentActivity().getIntent().getStringExtra("x-ban");
            }
        }
        // Fetches the wishlist with the boolean argument false, the two attribution extras, a null
        // argument and the x-ban extra.
        wishListNetworkController.fetchWishList(false,notifId,callerApp,null,xbanner);
    }

    /**
     * A null or empty list reports "No WishList Items" and emits a count of 0. Otherwise it
     * returns the first maxDisplayItems items and emits the full size. Example: 12 items with max
     * 5 gives 5 items, totalItemsCount 12, and an emitted 12.
     */
    private void sendWishListData(int maxDisplayItems, WishListDataBean dataBean, Callback successCallback, Callback errorCallback) {
        if (dataBean == null || dataBean.getItems() == null || dataBean.getItems().size() <= 0) {
            errorCallback.invoke("No WishList Items");
            if (eventEmitter != null) {
                eventEmitter.emit("WishlistUpdated", 0);
            }
        } else {
            int j = 0;
            ArrayList<CartItem> requiredData = new ArrayList<>();
            for (CartItem cartItem : dataBean.getItems()) {
                if (j >= maxDisplayItems) {
                    break;
                }
                // These setters change the CartItem objects themselves, so the cached wishlist
                // keeps the store logo and display price too.
                cartItem.setStoreLogo(ShopperDelightUtility.getStoreImageUrl(cartItem.getStoreId()));
                // A null price leaves the display price unset. Otherwise the formatted amount gets
                // the escaped currency sign in front of it.
                if (cartItem.getOffer().getPrice() != null) {
                    String formattedPrice = "\u20b9 " + ShopperDelightUtility.formatPrice(cartItem.getOffer().getPrice().getAmount());
                    cartItem.getOffer().getPrice().setDisplayPrice(formattedPrice);
                }
                requiredData.add(cartItem);
                j++;
            }
            WishListDataBean filteredData = new WishListDataBean();
            filteredData.setItems(requiredData);
            filteredData.settotalItemsCount(dataBean.getItems().size());
            if (eventEmitter != null) {
                eventEmitter.emit("WishlistUpdated", dataBean.getItems().size());
            }
            Gson gson = new Gson();
            successCallback.invoke(gson.toJson(filteredData));

        }
    }

    @ReactMethod
    void getRecents(final Integer maxDisplayItems, Callback successCallback, Callback errorCallback) {
        Log.d(TAG, "Get getRecents API is called");
        List<CartItem> recents = DatabaseManager.getInstance().getRecentDBHelper().getAllRecentViewData();
        if (recents == null || recents.size() <= 0) {
            errorCallback.invoke("No Recent Items");
        } else {
            Collections.reverse(recents);
            int j = 0;
            ArrayList<CartItem> requiredData = new ArrayList<>();
            for (CartItem cartItem : recents) {
                if (j >= maxDisplayItems) {
                    break;
                }
                cartItem.setStoreLogo(ShopperDelightUtility.getStoreImageUrl(cartItem.getStoreId()));
                if (cartItem.getOffer().getPrice() != null) {
                    String formattedPrice = "\u20b9 " + ShopperDelightUtility.formatPrice(cartItem.getOffer().getPrice().getAmount());
                    cartItem.getOffer().getPrice().setDisplayPrice(formattedPrice);
                }
                requiredData.add(cartItem);
                j++;
            }
            WishListDataBean filteredData = new WishListDataBean();
            filteredData.setItems(requiredData);
            filteredData.settotalItemsCount(recents.size());
            Gson gson = new Gson();
            successCallback.invoke(gson.toJson(filteredData));
        }
    }
    @ReactMethod
    void clearRecents(Callback successCallback, Callback errorCallback) {
        Log.d(TAG, "clearRecents API is called");
        if (DatabaseManager.getInstance().getRecentDBHelper() == null) {
            errorCallback.invoke("Fail");
        } else {
            if (DatabaseManager.getInstance().getRecentDBHelper().deleteAllRecentViewData()) {
                successCallback.invoke("Success");
            } else {
                errorCallback.invoke("Fail");
            }
        }
    }

    @ReactMethod
    void launchDealspdp(ReadableMap readableMap, String callerApp, Integer position, String xdid, Callback successCallback) {
        if(!ShopperDelightUtility.isNetworkConnected()){
            ShopperDelightUtility.showToast(ShoppersDelightApplication.getAppContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            return;
        }
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }
        if(activity.getIntent() != null) {
            activity.getIntent().getStringExtra("notificationID");
            activity.getIntent().getStringExtra("CALLER_APP");
        }
        if (readableMap.hasKey("PdpItem")) {
            String activeItem = readableMap.getString("PdpItem");
            Gson gson = new Gson();
            final SearchMainData item = gson.fromJson(activeItem, SearchMainData.class);
            if (item != null) {
                // A deal with a CTA opens that URI directly and skips the product detail request.
                // A deal without one goes through requestDealsPdp.
                String deepLink = item.getCta();
                if(deepLink != null) {
                    Intent deepLinkIntent =  new Intent(Intent.ACTION_VIEW);
                    deepLinkIntent.setData(Uri.parse(deepLink));
                    deepLinkIntent.putExtra("x-did", xdid);
                    if(readableMap.hasKey("AnalyticsCampaignType")) {
                        deepLinkIntent.putExtra("esd.intent.action.SCREEN_TYPE", readableMap.getString("AnalyticsCampaignType"));
                    }
                    try {
                        activity.startActivity(deepLinkIntent);
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                } else {
                    requestDealsPdp(item, xdid);
                }
            }

        }
        if(readableMap.hasKey("SearchResults")){
            String searchData = readableMap.getString("SearchResults");
            Gson gson = new Gson();
            final SearchResultsData data = gson.fromJson(searchData, SearchResultsData.class);
            // The result chosen by position opens the comparison flow when more than one store
            // sells it, and the detail flow otherwise. Example: storeCnt 3 goes to requestSRPPCP.
            if (data.getData().get(position).getStoreCnt() > 1) {
                requestSRPPCP(data, position, callerApp);
            } else {
                requestSRPPDP(data, position, callerApp);
            }
        }

    }

    @ReactMethod
    void dialNumber(String number) {
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @ReactMethod
    void getActivityName(Callback callback) {
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        callback.invoke(activity.getClass().getSimpleName());
    }

    @ReactMethod
    void getActivityNameAsPromise(Promise promise) {
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        promise.resolve(activity.getClass().getSimpleName());
    }

    @ReactMethod
    void launchWebview(String url) {
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ShopperDelightUtility.openTermsPage(activity, url);
    }

    @ReactMethod
    void launchBanner(String url,String xdid) {
        if(!ShopperDelightUtility.isNetworkConnected()){
            ShopperDelightUtility.showToast(ShoppersDelightApplication.getAppContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            return;
        }
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (url != null) {
            try {
                Intent deepLinkIntent =  new Intent(Intent.ACTION_VIEW);
                deepLinkIntent.setData(Uri.parse(url));
                deepLinkIntent.putExtra("x-did", xdid);
                if(deepLinkIntent.resolveActivity(ShoppersDelightApplication.getAppContext().getPackageManager()) != null)
                   activity.startActivity(deepLinkIntent);
                else {
                    Intent intent = new Intent(activity, OutLinkActivity.class);
                    intent.putExtra("pcp_outlink_type", "outlink_banner");
                    intent.putExtra("banner_url", url);
                    intent.putExtra("banner_title", "WEB STORE");
                    activity.startActivity(intent);
                }

            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    @ReactMethod
    void callJavaScript() {
        getCurrentActivity();
    }

    /**
     * Uses only the first store and its first offer. The store id becomes the storeId filter, and
     * the offer's id and pid complete the request, with scope "deals" and position 0.
     */
    public void requestDealsPdp(SearchMainData item, String xdid) {
        if(!ShopperDelightUtility.isNetworkConnected()){
            ShopperDelightUtility.showToast(ShoppersDelightApplication.getAppContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            return;
        } else
        {
            ArrayList<SearchMainData.OfferInfo> requiredItems = (ArrayList<SearchMainData.OfferInfo>) item.getStores().get(0).getOffers();
            TextSearchRequest request = new TextSearchRequest();
            request.getGen_filters().put("storeId", new String[]{item.getStores().get(0).getStoreId()});
            request.setOffer_id(requiredItems.get(0).getOfferId());
            request.setPid(requiredItems.get(0).getPid());

            initializePdpNetworkController(request, getCurrentActivity().getString(R.string.srp_loading), "deals", "deals",null,0,xdid);
        }
    }

    /**
     * The scope is "deals" only when the product type equals "deals", and "normal" otherwise. Each
     * selected variant maps its facet id to its first value id. Example: facet "size" with values
     * [M, L] becomes {"size": ["M"]}.
     */
    public void requestPdp(CartItem item,String callerApp) {
        String pdpscope = item.getProduct_type().equals("deals") ? "deals" : "normal";
        TextSearchRequest request = new TextSearchRequest();
        request.getGen_filters().put("storeId", new String[]{item.getStoreId()});
        request.setOffer_id(item.getOffer().getOfferId());
        request.setPid(item.getOffer().getPid());
        request.setMpid(item.getMpid());

        if(item.getOffer().getSelectedVariants() != null && item.getOffer().getSelectedVariants().size()>0) {
            Hashtable<String,ArrayList<String>> selectedVariants = new Hashtable<>();
            for(SearchMainDataForFilter.GenFacetsValue value : item.getOffer().getSelectedVariants()) {
                ArrayList<String> values = new ArrayList<>();
                values.add(value.getValues().get(0).getValueId());
                selectedVariants.put(value.getId(), values);
            }
            request.getSelected_variant().putAll(selectedVariants);
        }

        initializePdpNetworkController(request, getCurrentActivity().getString(R.string.srp_loading), callerApp, pdpscope,null,0,null);
    }

    /**
     * Shows the loading dialog, then requests the comparison data. Code 140 stores the first offer
     * of the first store as the application's selected offer and opens ProductDetailActivity with
     * JSON extras. Code 150 shows an error dialog, and every path dismisses the dialog.
     */
    public void initializePcpNetworkController(final TextSearchRequest request, final String loadingTitle, final int offerCount, final String engine, final Integer position , final String xdid) {
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The dialog is shown through runOnUiThread, because a React method may run off the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = new LoadingDialog(activity);
                }
                mProgressDialog.show(loadingTitle, true);
                mProgressDialog.setCancelable(false);
            }

        });

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 140:
                        SearchMainData item = (SearchMainData) msg.obj;
                        ShoppersDelightApplication context = (ShoppersDelightApplication) activity.getApplicationContext();
                        context.setSelectedOffer(item.getStores().get(0).getOffers().get(0));

                        Gson gson = new Gson();
                        Intent pcpIntent = new Intent(activity, ProductDetailActivity.class);
                        pcpIntent.putExtra("pcp_selected_store_position", 0);
                        pcpIntent.putExtra("srp_selected_product_position", position);
                        // A new request is built from the reply's first store offer instead of
                        // reusing the incoming one. The VariantFilter is sent empty.
                        TextSearchRequest request = new TextSearchRequest();
                        pcpIntent.putExtra("srp_selected_store_id", item.getStores().get(0).getStoreId());
                        pcpIntent.putExtra("Entry", "normal");
                        pcpIntent.putExtra("x-did",xdid);
                        VariantFilter variantFilter = new VariantFilter();
                        pcpIntent.putExtra(VariantFilter.class.getName(), gson.toJson(variantFilter, VariantFilter.class));
                        request.setOffer_id(item.getStores().get(0).getOffers().get(0).getOfferId());
                        request.setPid(item.getStores().get(0).getOffers().get(0).getPid());
                        request.setMpid(item.getMpid());
                        pcpIntent.putExtra(TextSearchRequest.class.getName(), gson.toJson(request, TextSearchRequest.class));
                        pcpIntent.putExtra(SearchMainData.class.getName(), gson.toJson(item, SearchMainData.class));
                        try {
                            activity.startActivity(pcpIntent);
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                        if (mProgressDialog != null) {
                            mProgressDialog.dismissDialog();
                        }
                        break;
                    case 150:
                        Log.e(TAG, "error in review response");
                        if (mProgressDialog != null) {
                            mProgressDialog.dismissDialog();
                        }
                        RestError error = (RestError) msg.obj;
                        ShopperDelightUtility.showErrorDialog(error, activity.getString(R.string.all_internal_erroos), activity.getString(R.string.pdp_default_error_title), activity);
                        break;
                    default:
                        if (mProgressDialog != null) {
                            mProgressDialog.dismissDialog();
                        }
                }
            }
        };
        PcpController controller = new PcpController(handler);
        controller.initApi();
        // The position goes as text, so a null position is sent as "null".
        controller.requestPcp(request.getMpid(), "default", offerCount, request, true, engine,xdid,position+"",false);
    }


    /**
     * Shows the loading dialog and requests product details. Code 410 opens ProductDetailActivity,
     * 420 shows an error dialog, 430 a not-available toast, and any other code only dismisses the
     * dialog.
     */
    public void initializePdpNetworkController(final TextSearchRequest request, final String loadingTitle, final String callerApp, final String pdpscope, final String engine, final Integer position, final String xdid) {
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = new LoadingDialog(activity);
                }
                mProgressDialog.show(loadingTitle, true);
                mProgressDialog.setCancelable(false);
            }

        });

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 410:
                        Log.d(TAG, " PDP response came");
                        SearchMainData item = (SearchMainData) msg.obj;
                        ShoppersDelightApplication context = (ShoppersDelightApplication) activity.getApplication();
                        context.setSelectedOffer(item.getStores().get(0).getOffers().get(0));
                        String  notifID = null;
                        String callerApp1 = null;
                        if(getCurrentActivity() != null) {
                            if (getCurrentActivity().getIntent() != null) {
                                notifID = getCurrentActivity().getIntent().getStringExtra("notificationID");
                                callerApp1 = getCurrentActivity().getIntent().getStringExtra("CALLER_APP");
                                // For callerApp "recents", CALLER_APP becomes "RECENT_PROD", but
                                // only when there is a current activity with an intent. Otherwise
                                // it stays null.
                                if(callerApp.equals("recents"))
                                {
                                    callerApp1 = "RECENT_PROD";
                                }
                            }
                        }
                        Gson gson = new Gson();
                        Intent pdpIntent = new Intent(activity, ProductDetailActivity.class);
                        // The x-did extra uses the caller's value when one was given, and the
                        // reply's own value otherwise.
                        if(xdid!=null)
                            pdpIntent.putExtra("x-did", xdid);
                        else
                            pdpIntent.putExtra("x-did", item.getXdid());
                        pdpIntent.putExtra("pcp_selected_store_position", 0);
                        TextSearchRequest request = new TextSearchRequest();
                        pdpIntent.putExtra("Entry", pdpscope);
                        pdpIntent.putExtra("srp_selected_store_id", item.getStores().get(0).getStoreId());
                        pdpIntent.putExtra("notificationID", notifID);
                        pdpIntent.putExtra("CALLER_APP", callerApp1);
                        request.getGen_filters().put("storeId", new String[]{item.getStores().get(0).getStoreId()});
                        request.setOffer_id(item.getStores().get(0).getOffers().get(0).getOfferId());
                        request.setPid(item.getStores().get(0).getOffers().get(0).getPid());
                        request.setMpid(item.getMpid());
                        VariantFilter variantFilter = new VariantFilter();
                        if(callerApp.equals("deals") || callerApp.equals("mixeddeals")){
                            Log.d(TAG, "Executing case"+callerApp);
                        } else if(callerApp.equals("wishlist") || callerApp.equals("cart") || callerApp.equals("recents")) {
                            Hashtable<String, ArrayList<String>> selectedFilters = null;
                            HashSet<SearchMainDataForFilter.GenFacetsValue> chosenVariants = null;
                            if (item.getSelectedVariant() != null && item.getSelectedVariant().size() > 0) {
                                selectedFilters = new Hashtable<String, ArrayList<String>>();
                                for (SearchMainDataForFilter.GenFacetsValue selectedFilter : item
                                        .getSelectedVariant()) {
                                    ArrayList<String> selectedValue = new ArrayList<>();
                                    selectedValue.add(selectedFilter.getValues().get(0)
                                            .getValueId());
                                    selectedFilters.put(selectedFilter.getId(), selectedValue);
                                }

                                request.getSelected_variant().putAll(selectedFilters);
                                chosenVariants = new HashSet<>();
                                for (SearchMainDataForFilter.GenFacetsValue
                                        availavleVariant : item
                                        .getAvailableVariants()) {
                                    // A chosen variant is an available variant that the selected
                                    // set contains, judged by equals.
                                    if (item.getSelectedVariant().contains(availavleVariant)) {
                                        chosenVariants.add(availavleVariant);
                                    }

                                }

                                if (selectedFilters != null && chosenVariants != null) {
                                    variantFilter.setSelectedVariantValues(selectedFilters);
                                    variantFilter.setChosenVariants(chosenVariants);
                                }
                            }
                        }
                        pdpIntent.putExtra(VariantFilter.class.getName(), gson.toJson
                                (variantFilter, VariantFilter.class));
                        pdpIntent.putExtra(TextSearchRequest.class.getName(), gson.toJson(request, TextSearchRequest.class));
                        pdpIntent.putExtra(SearchMainData.class.getName(), gson.toJson(item, SearchMainData.class));
                        try {
                            activity.startActivity(pdpIntent);
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                        if (mProgressDialog != null) {
                            mProgressDialog.dismissDialog();
                        }
                        break;
                    case 420:
                        if (mProgressDialog != null) {
                            mProgressDialog.dismissDialog();
                        }
                        RestError error = (RestError) msg.obj;
                        ShopperDelightUtility.showErrorDialog(error, activity.getString(R.string.all_internal_erroos), activity.getString(R.string.pdp_default_error_title), activity);
                        break;
                    case 430:
                        if (mProgressDialog != null) {
                            mProgressDialog.dismissDialog();
                        }
                        ShopperDelightUtility.showToast(activity.getString(R.string.pdp_product_not_available), Toast.LENGTH_SHORT);
                        break;
                    default:
                        if (mProgressDialog != null) {
                            mProgressDialog.dismissDialog();
                        }
                        break;
                }
            }
        };
        PDPNetworkController controller = new PDPNetworkController(handler);
        controller.initRetrofit();
        // "mixeddeals" uses the direct request with the engine and position. Every other caller
        // uses the variant request, which gets "RECENT_PROD" only for recents.
        if (callerApp.equals("mixeddeals")) {
            Log.d(TAG, "calling SRP pdp");
            controller.requestProductDetailsDirect(request, engine, xdid,position+"");
        } else
            controller.requestProductDetailsVariant(request, pdpscope, xdid, true,(callerApp.equals("recents")?"RECENT_PROD":null),engine);
    }

    /**
     * Runs a search with an empty keyword, with the campaign id as the last argument. Code 204
     * with data returns the whole result as JSON, and anything else reports "Fail".
     */
    public void initializeDealsNetworkController(String keyword, String campaignId, String notifId,String callerApp, final Callback successCallback, final Callback errorCallback) {

        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 204:
                        SearchResultsData searchResultsData = (SearchResultsData) msg.obj;
                        if (searchResultsData != null) {
                            // For res_type "LD" the deal timers are updated and expired deals are
                            // removed before the empty check. This means a list that held only
                            // expired deals reports "Fail".
                            if (searchResultsData.getRes_type().equalsIgnoreCase("LD")) {
                                ShopperDelightUtility.updateDealTimers(searchResultsData.getData());
                                ShopperDelightUtility.removeExpiredDeals(searchResultsData.getData());
                                if (searchResultsData.getData() == null || searchResultsData.getData().size() == 0) {
                                    Log.d(TAG, "All deals are expired");
                                }
                            }
                            if (searchResultsData.getData() != null && searchResultsData.getData().size() > 0) {

                                // Each result gets its store logo and display price from its first
                                // store and that store's first offer.
                                for (SearchMainData searchMainData : searchResultsData.getData()) {
                                    String storeLogo = ShopperDelightUtility.getStoreImageUrl(searchMainData.getStores().get(0).getStoreId());
                                    searchMainData.getStores().get(0).setStoreLogo(storeLogo);
                                    if (searchMainData.getStores().get(0).getOffers().get(0).getPrice() != null) {
                                        String formattedPrice = "\u20b9 " + ShopperDelightUtility.formatPrice(searchMainData.getStores().get(0).getOffers().get(0).getPrice().getAmount());
                                        searchMainData.getStores().get(0).getOffers().get(0).getPrice().setDisplayPrice(formattedPrice);
                                    }
                                }
                                Gson gson = new Gson();
                                String temp = gson.toJson(searchResultsData);
                                successCallback.invoke(temp);
                            } else {
                                errorCallback.invoke("Fail");
                            }
                        } else {
                            errorCallback.invoke("Fail");
                        }
                        break;
                    default:
                        errorCallback.invoke("Fail");
                        break;
                }

                super.handleMessage(msg);
            }
        };

        SearchApiController searchApiController = new SearchApiController(mHandler);
        searchApiController.initApi();
        AppPreferences prefs = new AppPreferences();
        Log.d(TAG, "bundle name" + prefs.getBundleName() + " " + notifId + " " + callerApp);
        searchApiController.startTextSearchFilter("", TextSearchPresenterImpl.DEFAULT_LIMIT, 1, null, null, null, null, null,
                null, null, false, null, null, null, notifId, callerApp,null,campaignId);
    }

    @ReactMethod
    void navigateToDealsListingScreen(ReadableMap readableMap) {

        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String notifId = null;
        String callerApp= null;
        if(getCurrentActivity() != null) {
            if(getCurrentActivity().getIntent() != null) {
                notifId = getCurrentActivity().getIntent().getStringExtra("notificationID");
                callerApp= getCurrentActivity().getIntent().getStringExtra("CALLER_APP");
            }
        }
        Intent  searchResultsPage = new Intent(ShoppersDelightApplication.getAppContext(), SearchResultsActivity.class);
        if (readableMap.hasKey("CardData")) {
            String activeItem = readableMap.getString("CardData");
            Gson gson = new Gson();
            SearchResultsData item = gson.fromJson(activeItem, SearchResultsData.class);
            Gson gson2 = new Gson();
            String searchResultsJson = gson2.toJson(item, SearchResultsData.class);
            searchResultsPage.putExtra(SearchResultsData.class.getName(), searchResultsJson);
            searchResultsPage.putExtra("x-did", item.getXdid());
            searchResultsPage.putExtra("esd.intent.action.SEARCH_KEYWORD",item.getSearchResultsTitle());
            searchResultsPage.putExtra("esd.intent.action.SEARCH_TYPE", "Keyword");
            searchResultsPage.putExtra("ShowOnlyTitle", true);
            searchResultsPage.putExtra("notificationID", notifId);
            searchResultsPage.putExtra("esd.intent.action.LAUNCHED_FROM", "CAMPAIGN");
            if(readableMap.hasKey("AnalyticsCampaignType")) {
                searchResultsPage.putExtra("esd.intent.action.SCREEN_TYPE", readableMap.getString("AnalyticsCampaignType"));
            }
            searchResultsPage.putExtra("CALLER_APP", callerApp);
            searchResultsPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(searchResultsPage);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @ReactMethod
    void navigateToSearchResultsPage(ReadableMap readableMap) {
        Log.d(TAG,"navigateToSearchResultsPage called");
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String notifId = null;
        String callerApp= null;
        if(getCurrentActivity() != null) {
            if(getCurrentActivity().getIntent() != null) {
                notifId = getCurrentActivity().getIntent().getStringExtra("notificationID");
                callerApp= getCurrentActivity().getIntent().getStringExtra("CALLER_APP");
            }
        }
        Intent searchResultsPage = new Intent(ShoppersDelightApplication.getAppContext(), SearchResultsActivity.class);
        if (readableMap.hasKey("CardData")) {
            final String activeItem = readableMap.getString("CardData");
            final Gson gson = new Gson();
            final SearchResultsData item = gson.fromJson(activeItem, SearchResultsData.class);
            searchResultsPage.putExtra(SearchResultsData.class.getName(), activeItem);
            searchResultsPage.putExtra("x-did", item.getXdid());
            searchResultsPage.putExtra("esd.intent.action.SEARCH_KEYWORD", item.getSearchResultsTitle());
            searchResultsPage.putExtra("esd.intent.action.SEARCH_TYPE", "Keyword");
            searchResultsPage.putExtra("ShowOnlyTitle", true);
            searchResultsPage.putExtra("notificationID", notifId);
            searchResultsPage.putExtra("esd.intent.action.LAUNCHED_FROM", "CAMPAIGN");
            searchResultsPage.putExtra("CALLER_APP", callerApp);
            if(readableMap.hasKey("AnalyticsCampaignType")) {
                searchResultsPage.putExtra("esd.intent.action.SCREEN_TYPE", readableMap.getString("AnalyticsCampaignType"));
            }

            searchResultsPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(searchResultsPage);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }


    }

    @ReactMethod
    void navigateToSetting() {
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, SettingMainScreen.class);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    @ReactMethod
    void navigateToGallery() {
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }
        Intent intent = new Intent(activity, GalleryMainActivity.class);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @ReactMethod
    void navigateToOfferScreen() {
        if(!ShopperDelightUtility.isNetworkConnected()){
            ShopperDelightUtility.showToast(ShoppersDelightApplication.getAppContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            return;
        } else {
            String url = ShopperDelightUtility.getMicrositeUrl("offers");
            Log.d(TAG, "url is" + url);
            Activity activity = getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                Log.d(TAG, "Empty activity");
                return;
            }
            if (url != null) {
                Intent intent = new Intent(activity, OutLinkActivity.class);
                intent.putExtra("pcp_outlink_type", "outlink_Offers");
                intent.putExtra("offers_url", url);
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        }

    }

    @ReactMethod
    public void isOfferURLAvailable(Callback callback) {
        String offersUrl = ShopperDelightUtility.getMicrositeUrl("offers");
        callback.invoke(offersUrl != null);
    }

    @ReactMethod
    void navigateToNotificationScreen() {
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }
        Intent intent = new Intent(activity, NotificationsScreen.class);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
    @ReactMethod
    void navigateToWishlistScreen() {
        if(!ShopperDelightUtility.isNetworkConnected()){
            ShopperDelightUtility.showToast(ShoppersDelightApplication.getAppContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            return;
        } else {
            final Activity activity = getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                Log.d(TAG, "Empty activity");
                return;
            }
            Intent intent = new Intent(activity, WishListScreen.class);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    @ReactMethod
    void navigateToSignUpScreen(){
        if(!ShopperDelightUtility.isNetworkConnected()){
            ShopperDelightUtility.showToast(ShoppersDelightApplication.getAppContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            return;
        } else {
            Activity activity = getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                Log.d(TAG, "Empty activity");
                return;
            }
            Intent intent = new Intent(activity, ProfilePhoneNoScreen.class);
            try {
                activity.startActivityForResult(intent, 200);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    @ReactMethod
    void launchPDP(ReadableMap readableMap, String callerApp, final Callback successCallback) {
        if(!ShopperDelightUtility.isNetworkConnected()){
            ShopperDelightUtility.showToast(ShoppersDelightApplication.getAppContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            return;
        } else {
            final Activity activity = getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                successCallback.invoke("No Current activity");
                return;
            }
            if (readableMap.hasKey("PdpItem")) {
                String activeItem = readableMap.getString("PdpItem");
                Gson gson = new Gson();
                final CartItem item = gson.fromJson(activeItem, CartItem.class);
                requestPdp(item, callerApp);
            }
        }
    }

    /**
     * Takes the result at the given position and builds the request from its first store offer,
     * with the store id going into the store name. The filter data's engine is used, and the title
     * is "Loading ...".
     */
    private void requestSRPPCP(SearchResultsData data, final Integer position, String callerApp) {
        new Gson().toJson(data.getFilterData());
        SearchMainData item = data.getData().get(position);
        final TextSearchRequest request = ShopperDelightUtility.newTextSearchRequest();
        request.setStoreName(item.getStores().get(0).getStoreId());
        request.setPid(item.getStores().get(0).getOffers().get(0).getPid());
        request.setMpid(item.getMpid());
        request.setProd_url(item.getStores().get(0).getOffers().get(0).getProductUrl());
        String engine = data.getFilterData().getEngine();
        int offerCount = item.getOffer_count();
        initializePcpNetworkController(request, "Loading " + "..." , offerCount,engine,position,data.getXdid());

    }

    /**
     * Like requestSRPPCP, but the store id goes into the storeId filter and the detail flow runs
     * with scope "normal".
     */
    private void requestSRPPDP(SearchResultsData data, Integer position, String callerApp) {
        SearchMainData item = data.getData().get(position);
        final TextSearchRequest request = ShopperDelightUtility.newTextSearchRequest();
        request.getGen_filters().put("storeId", new String[]{item.getStores().get(0)
                .getStoreId()});
        request.setPid(item.getStores().get(0).getOffers().get(0).getPid());
        request.setMpid(item.getMpid());
        request.setProd_url(item.getStores().get(0).getOffers().get(0).getProductUrl());
        String engine = data.getFilterData().getEngine();
        initializePdpNetworkController(request, getCurrentActivity().getString(R.string.srp_loading), callerApp, "normal",engine,position,data.getXdid());
    }

    @ReactMethod
    void checkAndRetrieveProfileIfUserLoggedIn() {
        AppPreferences prefs = new AppPreferences();
        if (prefs.isLoggedIn()) {
            ProfileUtility.getProfileFromServer(getReactApplicationContext());
        }
    }

    @ReactMethod
    void launchEditProfileScreen() {
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }
        Intent intent = new Intent(activity, EditProfileScreen.class);
        try {
            activity.startActivityForResult(intent,100);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @ReactMethod
    void analyticsClickEvent(String group, String event) {
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }
        AnalyticsLogger.logEvent(activity.getApplicationContext(), event, group);
    }

    @ReactMethod
    void analyticsGAClickEvent(String label,String group) {
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }
        AnalyticsLogger.logEvent(activity.getApplicationContext(), group, "CLICK", label, null, -1L);
    }



    @ReactMethod
    void analyticsMoengageClickEvent(String label,String  detailsJSON) {
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }

        activity.getApplicationContext();
        AnalyticsLogger.logEvent(label, null);
    }

    @ReactMethod
    void analyticsComplexEvent(ReadableMap readableMap) {
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }
        String event= readableMap.getString("event");
        ReadableMap dMap= readableMap.getMap("moengageData");
        Context context=activity.getApplicationContext();

        try {

            if(readableMap.hasKey("gaData")) {
                ReadableMap gaData = readableMap.getMap("gaData");
                AnalyticsLogger.logEvent(context, gaData.getString("Screen"), gaData.getString("eventCategory"), readableMap.getString("event"), gaData.getString("eventLabel"), -1L);
            }

            AnalyticsLogger.logEvent(event,(HashMap)dMap.toHashMap());

        } catch (Exception  e) {
            ErrorLogger.logException(e);
        }
    }

    @ReactMethod
    void analyticsEcommerceEvent(ReadableMap readableMap) {
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Empty activity");
            return;
        }
        HashMap<String, Object> map= (HashMap<String, Object>) readableMap.getMap("ecommerce").toHashMap();
        Gson gson = new Gson();
        String productJson = gson.toJson(map);
        ProductInfo productInfo = gson.fromJson(productJson, ProductInfo.class);
        AnalyticsLogger.logEcommerceEvent(activity.getApplicationContext(),productInfo);
    }

    @ReactMethod
    void setLastTouchPoint(String  touchPoint) {
        AppPreferences prefs = new AppPreferences();
        prefs.setLastTouchPoint(touchPoint);
    }



}
