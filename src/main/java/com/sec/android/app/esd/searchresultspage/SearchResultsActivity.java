/*
 * Shows search results for either a keyword search or an image search, and onCreate picks the path
 * from intent extras. Keyword launches rebuild their first results from a JSON extra. Image
 * launches come from an in-app path, a gallery share or a Bixby preview, and each needs storage
 * permission first. Whichever path runs creates one screen object (textSearch or imageSearch) and
 * a SearchResultsPresenter that wraps it. The public search methods pass work to that presenter,
 * adding ids and request maps captured in onCreate. If permission is missing,
 * onRequestPermissionsResult later re-enters the same handler chosen by launchedFrom, and
 * onDestroy cancels the gallery load and releases the screen and presenter.
 */
package com.sec.android.app.esd.searchresultspage;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.samsungmall.R;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.ftu.PermissionDeniedActivity;
import com.sec.android.app.esd.gallery.GalleryFileUtility;
import com.sec.android.app.esd.homepage.SplashScreen;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ErrorLogger;
import com.sec.android.app.esd.utils.FileSaver;
import com.sec.android.app.esd.utils.ImageConstants;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.PermissionUtils;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ads.AdGridConfig;
import com.sec.android.app.esd.utils.ads.CaptureResult;
import com.sec.android.app.esd.utils.ads.NativeAdManager;
import com.sec.android.app.esd.utils.common.NetworkChecks;
import com.sec.android.app.esd.wishlist.WishListDataBean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements ComponentCallbacks2 so onTrimMemory can drop the image cache, or close the screen,
 * when the system reports memory pressure.
 */
public class SearchResultsActivity extends AppCompatActivity implements ComponentCallbacks2 {

    /**
     * Intent extra keys read by handleGalleryLaunch. The image path is read under
     * imagePathExtraKey, and a comma-separated four-number region is read under
     * roiOrgImageExtraKey.
     */
    private static String roiViewExtraKey = "ROI_VIEW_CONSTANTS";
    private static String roiOrgImageExtraKey = "ROI_ORG_IMAGE_CONSTANTS";
    private static String imagePathExtraKey = "ESD_SEARCH";
    private final String logTag = "SearchResultsActivity";
    /**
     * A launch path creates at most one of textSearch and imageSearch. Methods that handle both
     * test textSearch first, and the presenter always wraps whichever screen was built last.
     */
    private TextSearchResultsUi textSearch;
    private SearchResultsScreen imageSearch;
    private SearchResultsPresenter resultsController;
    private BroadcastReceiver filterReceiver;
    /**
     * Region-of-interest bounds passed to AdGridConfig. The Bixby path sets all four to -1 when no
     * rectangle arrives. Paths that read nothing leave them at the int default of 0.
     */
    private int roiLeft;
    private int roiTop;
    private int roiRight;
    private int roiBottom;
    /**
     * Read from the "is_auto_roi" extra and passed unchanged to every SearchResultsScreen this
     * activity builds.
     */
    private boolean autoRoi = false;
    private FirstLaunchPrefs firstTimeUserHelper;

    /**
     * Holds the gallery image load so onDestroy can cancel it while it is still running.
     */
    private AsyncTask imageLoadTask = null;
    /**
     * Set only in the gallery fallback branch, from GalleryFileUtility.getProcessedImagePath, and
     * cleared in onDestroy.
     */
    private String resultImagePath;
    /**
     * Launch source taken from the intent. onCreate defaults it to INAPP when the extra is absent,
     * so it is non-null once any launch branch runs. onRequestPermissionsResult and onBackPressed
     * both branch on it.
     */
    private String launchedFrom = null;
    /**
     * Used only in onResume, to build the analytics screen name for campaign launches.
     */
    private String screenType = null;
    /**
     * Copied from the keyword SearchResultsData in onCreate and sent unchanged with later text
     * search requests from loadTextSearch and loadSearchScreen.
     */
    private String pickboxId = null;
    private String campaignId = null;
    private String curatedListingId = null;
    private String dealId = null;
    private String dealsSrpFiltersListingId = null;
    private String dealType = null;
    private AppPreferences tracker = null;
    /**
     * Taken from the "NodeID" extra. When it is non-null, onResume records CATEGORY_SEARCH as the
     * last touch point instead of TEXT_SEARCH.
     */
    private String nodeId = null;
    /**
     * Parsed from the "query_map" and "header_map" JSON extras. They stay null when an extra is
     * missing or cannot be parsed, and are otherwise sent with every text search request.
     */
    private Map<String, String> queryMap = null;
    private Map<String, String> headerMap = null;

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(logTag, "SearchResultsActivity onRestart()");

        // The phone-state permission can be changed in system settings while the activity is
        // stopped, so it is checked again here. A permanent denial replaces this screen with
        // PermissionDeniedActivity.
        if (PermissionUtils.isPhoneStatePermanentlyDenied(this)) {
            startActivity(new Intent(this, PermissionDeniedActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(logTag, "SearchResultsActivity onCreate()");
        super.onCreate(savedInstanceState);
        firstTimeUserHelper = new FirstLaunchPrefs(this);
        tracker = new AppPreferences();
        // On a first launch the splash screen is started with task-clearing flags and this
        // activity finishes without building any results UI.
        if (firstTimeUserHelper.isFirstTimeLaunch()) {
            Intent intent = new Intent(this, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            if (PermissionUtils.isPhoneStatePermanentlyDenied(this)) {
                startActivity(new Intent(this, PermissionDeniedActivity.class));
                finish();
            } else {
                Intent i = getIntent();
                // Runs before the search-type branches, so the shared image loader is configured
                // whichever path the launch takes.
                ImageLoaderHelper.getInstance(getApplicationContext()).getImageLoader();
                ImageLoaderHelper.getInstance(getApplicationContext()).applyLoaderConfig();
                if (i != null) {
                    String searchType = i.getStringExtra("esd.intent.action.SEARCH_TYPE");
                    launchedFrom = i.getStringExtra("esd.intent.action.LAUNCHED_FROM");
                    screenType = i.getStringExtra("esd.intent.action.SCREEN_TYPE");
                    autoRoi = i.getBooleanExtra("is_auto_roi", false);
                    boolean showOnlyTitle = i.getBooleanExtra("ShowOnlyTitle", false);
                    String bannerUrl = i.getStringExtra("BannerUrl");
                    String bannerTcUrl = i.getStringExtra("BannerTcUrl");
                    // Defaulting to INAPP lets onRequestPermissionsResult send an image search
                    // without a source extra back into handleImageSearch.
                    if (launchedFrom == null) {
                        launchedFrom = "INAPP";
                    }

                    if (!TextUtils.isEmpty(searchType)
                            && searchType.equals("Image")) {
                        // Without storage permission nothing is built here. The permission
                        // callback resumes the launch by calling handleImageSearch once access is
                        // granted.
                        if (!PermissionUtils.hasStoragePermission(this)) {
                            PermissionUtils.requestStoragePermission(this);
                        } else {
                            handleImageSearch();
                        }
                    } else if (!TextUtils.isEmpty(searchType)
                            && searchType.equals("Keyword")) {
                        String searchKeyword = i.getStringExtra("esd.intent.action.SEARCH_KEYWORD");
                        Log.d(logTag, "launched for Keyword search for" + searchKeyword);
                        // The first page of results arrives as JSON under the class name of
                        // SearchResultsData. Gson returns null for a missing extra, which leads to
                        // the toast-and-return below.
                        SearchResultsData results = ((new Gson()).fromJson(getIntent().getStringExtra(SearchResultsData.class.getName()), SearchResultsData.class));
                        //Load Search Results from results data to display it on UI
                        ArrayList<SearchMainData> searchResults = null;
                        if (results != null) {
                            searchResults = results.getData();
                        }

                        if (results == null) {
                            ShopperDelightUtility.showToast(getString(R.string.no_data_show), Toast.LENGTH_SHORT);
                            // Returning here skips building the screen and presenter and skips
                            // registering filterReceiver further down.
                            return;
                        }

                        // A missing or empty keyword falls back to the results title, so the
                        // screen still has a heading. For example, a null keyword with title
                        // "Shoes" becomes "Shoes".
                        if ((searchKeyword == null || searchKeyword.isEmpty()) && results.getSearchResultsTitle() != null) {
                            searchKeyword = results.getSearchResultsTitle();
                        }

                        nodeId = getIntent().getStringExtra("NodeID");
                        pickboxId = results.getPickboxID();
                        campaignId = results.getCampaignID();
                        curatedListingId = results.getCuratedListingID();
                        dealId = results.getDealID();
                        dealType = getIntent().getStringExtra("deal_type");
                        String headerMapAsJson = getIntent().getStringExtra("header_map");
                        String queryMapAsJson = getIntent().getStringExtra("query_map");
                        // A parse failure is only logged. The query map is parsed first, so if the
                        // header JSON fails after it, queryMap stays set while headerMap stays
                        // null.
                        try {
                            if (queryMapAsJson != null) {
                                queryMap = new Gson().fromJson(queryMapAsJson, new TypeToken<HashMap<String, String>>() {
                                }.getType());
                            }
                            if (headerMapAsJson != null) {
                                headerMap = new Gson().fromJson(headerMapAsJson, new TypeToken<HashMap<String, String>>() {
                                }.getType());
                            }
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                        dealsSrpFiltersListingId = results.getDealsSrpFiltersListingID();
                        textSearch = new TextSearchResultsUi(this, searchKeyword,
                                results, showOnlyTitle, bannerUrl, bannerTcUrl, dealType);
                        // The presenter is built after the screen because it wraps it; the x-did
                        // extra is handed to the presenter only when present.
                        resultsController = new SearchResultsPresenter(textSearch, this);
                        if (getIntent().getStringExtra("x-did") != null) {
                            resultsController.setXdid(getIntent().getStringExtra("x-did"));
                        }
                        int totalPages = 0;
                        if (searchResults != null) {
                            // lastPageNum counts the pages already held from the intent.
                            // totalPages below counts the pages in the server's total. For a page
                            // size of 20, 45 items in hand give 3 pages, and a total count of
                            // "120" gives 6.
                            totalPages = calculatePageCount(searchResults.size());
                            Log.d(logTag, "no of text search initial results are" + searchResults.size() + " no of pages are " + totalPages);
                        } else {
                            Log.d(logTag, "no text search  results,  no of pages are " + 0);
                        }
                        resultsController.setLastPageNum(totalPages);
                        totalPages = calculatePageCount(Integer.parseInt(results.getTotalCount()));
                        resultsController.setTotalPages(totalPages);
                        if (resultsController != null) {
                            resultsController.initProductDetailsController();
                            resultsController.initReviewController();
                            resultsController.initWishListController();
                        }
                    } else if (launchedFrom != null && launchedFrom.equalsIgnoreCase("GALLERY")) {

                        handleGalleryLaunch();

                    } else if (launchedFrom != null && launchedFrom.equalsIgnoreCase("BIXBY20")) {

                        handleBixbyLaunch();
                    }
                }
                // Filter changes published in-process under this action are sent to the active
                // screen. The text screen takes precedence, and a bad payload is logged and
                // ignored.
                filterReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        try {
                            String dataJson = intent.getStringExtra(SearchFilterState.class.getName());
                            SearchFilterState filterData = new Gson().fromJson(dataJson, SearchFilterState.class);
                            if (textSearch != null) {
                                textSearch.applyFilter(filterData);
                            } else if (imageSearch != null) {
                                imageSearch.applyFilter(filterData);
                            }
                        } catch (Exception e) {
                            Log.e(SearchResultsActivity.class.getName(), "Error while parsing FilterData in SearchResultsActivity");
                            e.printStackTrace();
                        }
                    }
                };
                // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
                // onDestroy unregisters this receiver.
                IntentFilter filter = new IntentFilter("com.samsungmall.filterApplied.SRP");
                LocalBroadcastManager.getInstance(this).registerReceiver(filterReceiver, filter);
            }
        }
    }

    /**
     * Does nothing without storage permission. onResume requests it, and
     * onRequestPermissionsResult calls this method again when it is granted. With a readable
     * preview URI it saves a rotated copy of the image and starts an image search on it.
     */
    private void handleBixbyLaunch() {
        if (PermissionUtils.hasStoragePermission(this)) {
            Intent i = getIntent();
            Bundle dataFromIntent = i.getBundleExtra("bundle");
            if (dataFromIntent != null) {
                Uri file = (Uri) dataFromIntent.getParcelable("preview_buffer");
                if (file != null) {
                    // The whole image is read into memory once, and the same bytes feed both the
                    // EXIF reader and CaptureResult.
                    byte[] imageBuffer = ShopperDelightUtility.readUriBytes(this, file);
                    if (imageBuffer != null) {
                        ByteArrayInputStream inputImageStream = new ByteArrayInputStream(imageBuffer);
                        ExifInterface exif = null;

                        try {
                            exif = new ExifInterface(inputImageStream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        int rotation = 0;

                        if (exif != null) {
                            // EXIF orientation values 3, 6 and 8 mean rotations of 180, 90 and 270
                            // degrees. Any other value, or an unreadable header, gives 0.
                            int exifRotation = exif.getAttributeInt("Orientation", 0);
                            switch (exifRotation) {
                                case 3:
                                    rotation = 180;
                                    break;
                                case 6:
                                    rotation = 90;
                                    break;
                                case 8:
                                    rotation = 270;
                                    break;
                                default:
                                    rotation = 0;
                            }
                        }

                        CaptureResult result = new CaptureResult(imageBuffer, ImageConstants.BIXBY_SOURCE, rotation, true);
                        String resImagePath = FileSaver.saveImage(this, result.getImage());
                        ArrayList<Rect> rectList = dataFromIntent.getParcelableArrayList("roi_rect_list");
                        Log.v(logTag, "path ---->" + resImagePath);
                        // Only the first rectangle in the list is used. An empty list or a null
                        // first entry gives -1 on all four sides.
                        if (rectList != null && rectList.size() > 0) {
                            if (rectList.get(0) != null) {
                                Log.v(logTag, "RoiRect ---->" + rectList.get(0));
                                roiLeft = rectList.get(0).left;
                                roiTop = rectList.get(0).top;
                                roiRight = rectList.get(0).right;
                                roiBottom = rectList.get(0).bottom;
                            } else {
                                roiLeft = roiRight = roiTop = roiBottom = -1;
                            }
                        } else {
                            roiLeft = roiRight = roiTop = roiBottom = -1;
                        }
                        // The saved copy must exist on disk before a screen is built. If FileSaver
                        // returns null, nothing happens and the activity stays open without
                        // results.
                        if (resImagePath != null) {
                            File resultImageFile = new File(resImagePath);
                            if (!resultImageFile.exists()) {
                                Log.d(logTag, "Not Proper Launch");
                                finish();
                            } else {
                                AdGridConfig adGrid = null;
                                adGrid = new AdGridConfig(roiLeft, roiTop, roiRight, roiBottom);
                                imageSearch = new SearchResultsScreen(this, resImagePath, adGrid, launchedFrom, autoRoi);
                                resultsController = new SearchResultsPresenter(imageSearch, this);
                                imageSearch.performSearch(true, null);
                                resultsController.initProductDetailsController();
                                resultsController.initReviewController();
                                resultsController.initWishListController();
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Starts an image search on a file path passed in the intent, using the region given by the
     * left, top, right and bottom extras. A path that does not exist finishes the activity.
     */
    private void handleImageSearch() {
        String imagePath = getIntent().getStringExtra("esd.intent.action.SEARCH_IMAGE_PATH");
        Log.d(logTag, "launched for Image search with image @" + imagePath);
        File fileOfImage = new File(imagePath);
        if (!fileOfImage.exists()) {
            Log.d(logTag, "Not Proper Launch");
            finish();
        } else {
            Bundle bundle = getIntent().getExtras();
            // Bundle.getInt returns 0 for a missing key, so a launch without region extras gives a
            // region of 0,0,0,0.
            roiLeft = bundle.getInt("left");
            roiRight = bundle.getInt("right");
            roiTop = bundle.getInt("top");
            roiBottom = bundle.getInt("bottom");
            String roi = String.valueOf(roiLeft) + ",";
            roi = roi + roiTop + ",";
            roi = roi + roiRight + ",";
            roi = roi + roiBottom;
            imageSearch = new SearchResultsScreen(this, imagePath, new AdGridConfig(roiLeft, roiTop, roiRight, roiBottom), launchedFrom, autoRoi);
            resultsController = new SearchResultsPresenter(imageSearch, this);
            // launchedFrom is non-null here because onCreate defaults it. A show_roi_screen launch
            // builds the screen but does not start the search at once.
            if (!launchedFrom.equals("show_roi_screen")) {
                imageSearch.performSearch(true, null);
            }
            AnalyticsLogger.logScreen(getApplicationContext(), "IMAGE_SEARCH_RESULTS");
            tracker.setLastTouchPoint("IMAGE_TOUCHPOINT");
            resultsController.initProductDetailsController();
            resultsController.initReviewController();
            resultsController.initWishListController();
        }
    }

    /**
     * Copies a gallery image off the main thread and then builds the image search screen. It
     * rejects missing files and files inside the app's data directory, and, like the Bixby path,
     * does nothing without storage permission. The try only covers setup and starting the task;
     * onPostExecute runs later, outside it.
     */
    private void handleGalleryLaunch() {
        if (PermissionUtils.hasStoragePermission(this)) {
            try {
                Intent intent = getIntent();
                intent.getStringExtra(roiViewExtraKey);
                String origImagePath = intent
                        .getStringExtra(imagePathExtraKey);
                String orgImageSize = intent
                        .getStringExtra(roiOrgImageExtraKey);
                File imageFile = new File(origImagePath);
                // Files inside the app's own data directory are refused, so this entry point
                // cannot be used to read private app files. The third-party cache folder is the
                // one exception allowed by isInsideAppDataDir.
                if (!imageFile.exists() || isInsideAppDataDir(imageFile)) {
                    Log.d(logTag, "Not Proper Launch");
                    finish();
                } else {
                    imageLoadTask = new AsyncTask<Void, Void, String>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // Runs on the main thread before the background work, so the user sees
                            // a loading layout while the image is read and saved.
                            setContentView(R.layout.image_loading_layout);
                        }

                        @Override
                        protected String doInBackground(Void... params) {
                            byte[] imageBuffer = null;
                            String resImagePath = null;
                            // A task cancelled before it starts returns null without reading
                            // anything, and onPostExecute then returns early.
                            if (!isCancelled()) {
                                imageBuffer = ShopperDelightUtility.readFileBytes(origImagePath);
                                if (imageBuffer != null) {
                                    ExifInterface exif = null;
                                    try {
                                        // Unlike the Bixby path, EXIF data is read again from the
                                        // file path instead of from the buffer already in memory.
                                        exif = new ExifInterface(origImagePath);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    int rotation = 0;

                                    if (exif != null) {
                                        int exifRotation = exif.getAttributeInt("Orientation", 0);
                                        switch (exifRotation) {
                                            case 3:
                                                rotation = 180;
                                                break;
                                            case 6:
                                                rotation = 90;
                                                break;
                                            case 8:
                                                rotation = 270;
                                                break;
                                            default:
                                                rotation = 0;
                                        }
                                    }
                                    // Any failure while building or saving the image is swallowed
                                    // and leaves resImagePath null. The activity then finishes in
                                    // onPostExecute.
                                    try {
                                        CaptureResult cr = new CaptureResult(imageBuffer, ImageConstants.GALLERY_SOURCE, rotation, true);
                                        resImagePath = FileSaver.saveImage(SearchResultsActivity.this, cr.getImage());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            return resImagePath;
                        }

                        @Override
                        protected void onPostExecute(String resImagePath) {
                            super.onPostExecute(resImagePath);
                            // onDestroy cancels this task, and this guard keeps a late result from
                            // building views on a finishing or destroyed activity.
                            if (SearchResultsActivity.this.isFinishing() || isCancelled()) {
                                return;
                            }
                            if (resImagePath != null && !resImagePath.trim().isEmpty()) {
                                // A region string such as "10.7,20,300.2,400" is parsed as doubles
                                // and truncated to 10, 20, 300 and 400. It needs at least four
                                // comma-separated parts.
                                if (orgImageSize != null && !TextUtils.isEmpty(orgImageSize)) {
                                    String[] sizes = orgImageSize.split(",");
                                    roiLeft = (int) Double.parseDouble(sizes[0]);
                                    roiTop = (int) Double.parseDouble(sizes[1]);
                                    roiRight = (int) Double.parseDouble(sizes[2]);
                                    roiBottom = (int) Double.parseDouble(sizes[3]);
                                    imageSearch = new SearchResultsScreen(SearchResultsActivity.this, resImagePath,
                                            new AdGridConfig(roiLeft, roiTop, roiRight, roiBottom), "THIRDPARTYAPPS", autoRoi);
                                    resultsController = new SearchResultsPresenter(imageSearch, SearchResultsActivity.this);
                                    AnalyticsLogger.logScreen(getApplicationContext(), "IMAGE_SEARCH_RESULTS");
                                    tracker.setLastTouchPoint("IMAGE_TOUCHPOINT");
                                    imageSearch.performSearch(true, null);
                                    resultsController.initProductDetailsController();
                                    resultsController.initReviewController();
                                    resultsController.initWishListController();
                                } else {
                                    // With no region string, the search runs on the path
                                    // GalleryFileUtility derives from the original image, not on
                                    // the copy saved in the background. The region keeps its
                                    // current field values, which are 0 on a fresh launch.
                                    resultImagePath = GalleryFileUtility.getProcessedImagePath(origImagePath);
                                    if (resultImagePath != null) {
                                        imageSearch = new SearchResultsScreen(SearchResultsActivity.this,
                                                resultImagePath, new AdGridConfig(roiLeft, roiTop, roiRight,
                                                roiBottom), "THIRDPARTYAPPS", autoRoi);
                                        resultsController = new SearchResultsPresenter(imageSearch, SearchResultsActivity.this);
                                        AnalyticsLogger.logScreen(getApplicationContext(), "IMAGE_SEARCH_RESULTS");
                                        tracker.setLastTouchPoint("IMAGE_TOUCHPOINT");
                                        imageSearch.performSearch(true, null);
                                        resultsController.initProductDetailsController();
                                        resultsController.initReviewController();
                                        resultsController.initWishListController();
                                    } else {
                                        Log.d(logTag, "Not Proper Launch");
                                        finish();
                                        return;
                                    }
                                }
                                // The wish list is synced here because onResume may already have
                                // run while imageSearch was still null. When the application has
                                // no wish list, the presenter is asked to fetch one with null
                                // arguments.
                                if (((ShoppersDelightApplication) getApplication()).getWishListData() == null) {
                                    if (resultsController != null) {
                                        resultsController.updateWishList(null, null);
                                    }
                                } else {
                                    applyWishList();
                                }
                            } else {
                                Log.d(logTag, "Not Proper Launch");
                                finish();
                            }
                        }

                    }.execute();
                }
            } catch (Exception e) {
                Log.e(logTag, "error =" + e.getMessage());
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        Log.i(logTag, "SearchResultsActivity onResume()");
        super.onResume();
        // With no network connection the activity closes on every resume, not only on first
        // launch.
        if (!NetworkChecks.isNetworkConnected(this)) {
            finish();
        } else {
            // Runs on every resume, so returning from another screen refreshes whichever results
            // screen exists.
            refreshPresenter();
            if (textSearch != null) {
                textSearch.resume();
            }

            Intent intent = getIntent();
            if (intent != null) {
                String searchType = intent.getStringExtra("esd.intent.action.SEARCH_TYPE");
                // This local variable shadows the field and holds the raw extra, so it is null
                // when the intent had no source. It does not take the INAPP default.
                String launchedFrom = intent.getStringExtra("esd.intent.action.LAUNCHED_FROM");

                if (launchedFrom != null && launchedFrom.equalsIgnoreCase("GALLERY")) {
                    // Gallery and Bixby launches ask for storage here because their handlers in
                    // onCreate silently do nothing without it. The grant then re-enters them
                    // through onRequestPermissionsResult.
                    ensurePermission();
                }
                if (launchedFrom != null && launchedFrom.equalsIgnoreCase("BIXBY20")) {
                    ensurePermission();
                }
                if (searchType != null
                        && searchType.equalsIgnoreCase("Keyword")) {
                    SearchResultsData results = ((new Gson()).fromJson(getIntent().getStringExtra(SearchResultsData.class.getName()), SearchResultsData.class));
                    String s_res_type = new String();
                    // The analytics suffix is _SRP for result types SRP and LD, or when the type
                    // is missing, and _LISTING for any other type. For example, a CAMPAIGN launch
                    // with no screenType and type "LD" logs "CAMPAIGN_SRP".
                    if (results != null && results.getRes_type() != null) {
                        if (results.getRes_type().equalsIgnoreCase("SRP")) {
                            s_res_type = "_SRP";
                        } else if (results.getRes_type().equalsIgnoreCase("LD")) {
                            s_res_type = "_SRP";
                        } else {
                            s_res_type = "_LISTING";
                        }
                    } else {
                        s_res_type = "_SRP";
                    }

                    if (launchedFrom != null && launchedFrom.equalsIgnoreCase("CAMPAIGN")) {
                        if (launchedFrom.equalsIgnoreCase("CAMPAIGN")) {
                            if (screenType != null) {
                                AnalyticsLogger.logScreen(getApplicationContext(), screenType + s_res_type);
                            } else {
                                AnalyticsLogger.logScreen(getApplicationContext(), "CAMPAIGN" + s_res_type);
                            }
                        }
                    } else {

                        // Non-campaign keyword launches always log TEXT_SEARCH_RESULTS. The touch
                        // point depends only on whether a NodeID extra was present.
                        AnalyticsLogger.logScreen(getApplicationContext(), "TEXT_SEARCH_RESULTS");
                        if (nodeId == null) {
                            tracker.setLastTouchPoint("TEXT_SEARCH");
                        } else {
                            tracker.setLastTouchPoint("CATEGORY_SEARCH");

                        }
                    }


                }
                // Runs on every resume, so wish list changes made on other screens show up in the
                // results when the user returns.
                if (((ShoppersDelightApplication) getApplication()).getWishListData() == null) {
                    if (resultsController != null) {
                        resultsController.updateWishList(null, null);
                    }
                } else {
                    applyWishList();
                }
            }
        }
    }

    /**
     * Pushes the application's current wish list items into whichever screens exist. The image
     * screen additionally needs storage permission, and without it the activity finishes before
     * the text screen is touched.
     */
    private void applyWishList() {
        WishListDataBean wishList = ((ShoppersDelightApplication) getApplication()).getWishListData();
        if (wishList != null) {
            if (imageSearch != null) {

                if (!PermissionUtils.hasStoragePermission(this)) {

                    finish();
                    return;
                } else {

                    imageSearch.refreshResults(ShopperDelightUtility.getWishListItems(wishList));
                }
            }

            if (textSearch != null) {
                textSearch.updateSearchResults(ShopperDelightUtility.getWishListItems(wishList));
            }
        }
    }

    /**
     * Only starts a request when permission is missing. The answer arrives asynchronously in
     * onRequestPermissionsResult.
     */
    private void ensurePermission() {
        if (!PermissionUtils.hasStoragePermission(this)) {
            PermissionUtils.requestStoragePermission(this);
        }
    }

    /**
     * Compares canonical paths, so symbolic links and ".." segments are resolved before the prefix
     * test. Both prefixes end with a separator so that a sibling folder whose name only begins
     * with the same text does not match. If a path cannot be resolved, the file is treated as
     * inside the directory and is refused.
     */
    private boolean isInsideAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            // The app's own copy of a shared picture (BroadcastLauncher) is searched.
            String shared = new File(getCacheDir(), "ImageFromThirdParty").getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dataDir) && !file.getCanonicalPath().startsWith(shared);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Returns the number of pages needed for size items, which is the ceiling of size divided by
     * PAGE_SIZE, with at least 1. For a page size of 20, size 0 or 20 gives 1, size 40 gives 2,
     * and size 41 gives 2 + 1 = 3.
     */
    private Integer calculatePageCount(int size) {
        int fullPages = 0;
        if (size <= SearchResultsPresenter.PAGE_SIZE) {
            fullPages = 1;
        } else {
            fullPages = size / SearchResultsPresenter.PAGE_SIZE;
            Log.d(logTag, "no of full pages are" + fullPages);
            //remaining pages
            int remainingPage = size % SearchResultsPresenter.PAGE_SIZE;
            if (remainingPage >= 1) {
                fullPages = fullPages + 1;
            }
        }
        return fullPages;
    }

    public boolean hasMoreResults() {
        return resultsController.isLastPage();
    }

    /**
     * Requests the next page of text results. It reads the notification, caller and x-ban extras
     * from the launch intent on each call, and adds the maps and listing ids stored by onCreate.
     */
    public void loadTextSearch(String searchText, TextSearchRequest request, String mCatId, boolean isProductDetailsSearch, String searchTitle) {
        String notificationID = null, callerApp = null, x_ban = null;
        if (getIntent() != null) {
            notificationID = getIntent().getStringExtra("notificationID");
            callerApp = getIntent().getStringExtra("CALLER_APP");
            x_ban = getIntent().getStringExtra("x-ban");
        }

        resultsController.loadMoreTextResults(searchText, request, mCatId, isProductDetailsSearch, searchTitle, queryMap, headerMap, pickboxId, campaignId, curatedListingId, dealsSrpFiltersListingId, dealId, notificationID, callerApp, x_ban);
    }

    /**
     * Starts a fresh text search with filters, using the same stored state as loadTextSearch plus
     * the x-did extra. It calls NativeAdManager.getAds for the text search screen before sending
     * the request.
     */
    public void loadSearchScreen(String trendingKeyword, TextSearchRequest request, String catId, boolean isProductDetailsSearch, String title) {
        String notificationID = null, callerApp = null, x_did = null, x_ban = null;
        if (getIntent() != null) {
            notificationID = getIntent().getStringExtra("notificationID");
            callerApp = getIntent().getStringExtra("CALLER_APP");
            x_did = getIntent().getStringExtra("x-did");
            x_ban = getIntent().getStringExtra("x-ban");
        }
        NativeAdManager.getAds(false, "TEXT_SEARCH_SCREEN");
        resultsController.searchTextWithFilters(trendingKeyword, request, catId, pickboxId, curatedListingId, dealsSrpFiltersListingId, dealId, isProductDetailsSearch, title, queryMap, headerMap, notificationID, callerApp, x_did, x_ban, campaignId);
    }

    /**
     * Requests more image search results through the presenter, with the notification, caller and
     * x-ban extras read from the launch intent.
     */
    public void searchWithRequest(TextSearchRequest request, String trendingKeyword, String catId, boolean isReviewsFirstSearch) {
        String notificationID = null, callerApp = null, x_ban=null;
        if (getIntent() != null) {
            notificationID = getIntent().getStringExtra("notificationID");
            callerApp = getIntent().getStringExtra("CALLER_APP");
            x_ban = getIntent().getStringExtra("x-ban");
        }
        resultsController.loadMoreImageResults(request, trendingKeyword, catId, isReviewsFirstSearch, notificationID, callerApp, x_ban);
    }

    @Override
    public void onBackPressed() {
        // Each existing screen gets the first chance to consume Back. The activity closes only
        // when neither screen handles it.
        if ((textSearch == null || !textSearch.handleBackPressed())
                && (imageSearch == null || !imageSearch.handleBackPressed())) {
            if (resultsController != null) {
                // Pending requests are cancelled before finishing, so their responses do not
                // arrive for a closing screen.
                resultsController.cancelRequests();
            }
            if (launchedFrom != null && launchedFrom.equalsIgnoreCase("GALLERY")) {
                Log.d(logTag, "onBackPressed after launching from gallery");
                // Gallery launches clear the third-party image cache as they leave, which is the
                // same folder isInsideAppDataDir exempts.
                ShopperDelightUtility.clearThirdPartyCache();
                super.finish();
            } else if (launchedFrom != null && launchedFrom.equalsIgnoreCase("BIXBY20")) {
                Log.d(logTag, "onBackPressed after launching from Bixby");

                super.finish();
            } else if (launchedFrom != null && launchedFrom.equalsIgnoreCase("SHARE_VIA_TEXT")) {
                Log.d(logTag, "onBackPressed after launching from SHARE_VIA_TEXT");

                super.finish();
            } else {
                // For other sources, returnToHomeIfTaskRoot decides the exit. The activity
                // finishes here only when that call returns false.
                if (!ShopperDelightUtility.returnToHomeIfTaskRoot(this)) {
                    super.finish();
                }
            }
        }
    }

    public void fetchSuggestions(String keyword) {
        Log.d(logTag, "getSuggestions");
        resultsController.fetchSuggestions(keyword);
    }

    public void cancelRequests() {
        Log.d(logTag, "cancelRequests");
        resultsController.cancelRequests();

    }

    public void forwardSearch(String fKeyword, String keyword, TextSearchRequest request, String category, boolean isProductDetailSearch, String catId, String currentScreen, String origin, String searchResultsTitle) {
        if (resultsController != null) {
            resultsController.searchText(fKeyword, keyword, request, category, isProductDetailSearch, catId, currentScreen, origin, searchResultsTitle);
        }
    }

    /**
     * Picks the clicked item from the trending list or the main list by the same index. A null
     * image id marks the result as a text search for analytics. An item with a CTA opens that URI;
     * otherwise more than one store opens the review product path, and one store or none opens
     * product details.
     */
    public void onResultClicked(SearchResultsData responseObj, TextSearchRequest request, int itemIndex, boolean isTrendingData) {
        SearchMainData searchData;
        if (isTrendingData) {
            searchData = responseObj.getTrending_data().getResult().get(itemIndex);
        } else {
            searchData = responseObj.getData().get(itemIndex);
        }
        if (responseObj.getImageID() == null) {
            AnalyticsLogger.logResultClick(getApplicationContext(), searchData, itemIndex, "Search Results", responseObj.getXdid(), "TEXT_SEARCH_RESULTS");
        } else {
            AnalyticsLogger.logResultClick(getApplicationContext(), searchData, itemIndex, "Image search", responseObj.getXdid(), "IMAGE_SEARCH_RESULTS");
        }

        String url = searchData.getCta();
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The presenter's x-did goes with the view intent, so the page opened from the CTA
            // receives the same value the presenter is using.
            intent.putExtra("x-did", resultsController.getXdid());
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            if (searchData.getStoreCnt() > 1) {
                Log.d(logTag, "Try to go to SRP->PCP path");
                resultsController.openReviewProduct(responseObj, request, itemIndex, resultsController.getXdid(), isTrendingData);
            } else {
                Log.d(logTag, "Try to go to SRP->PDP path");
                resultsController.openProductDetailsPage(responseObj, request, itemIndex, resultsController.getXdid(), isTrendingData);
            }
        }
    }

    public void refreshFilterResults() {
        if (textSearch != null) {
            textSearch.resetSearchField();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AnalyticsLogger.logPermissionResult(requestCode, getApplicationContext(), "IMAGE_SEARCH_RESULTS");

        // Android delivers empty result arrays when a permission request is interrupted, so the
        // length check keeps that case on the denial branch.
        boolean moveFurtherToLaunchImage = requestCode == PermissionUtils.REQUEST_STORAGE
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // On a grant, the launch is resumed by source: gallery, in-app or ROI-screen image search,
        // or Bixby. Any other source does nothing further.
        if (moveFurtherToLaunchImage) {
            if (launchedFrom != null && launchedFrom.equalsIgnoreCase("GALLERY")) {
                handleGalleryLaunch();
            } else if (launchedFrom != null && (launchedFrom.equalsIgnoreCase("INAPP") || launchedFrom.equalsIgnoreCase("show_roi_screen"))) {
                handleImageSearch();
            } else if (launchedFrom != null && launchedFrom.equalsIgnoreCase("BIXBY20")) {
                handleBixbyLaunch();
            }
        } else {
            // When no rationale should be shown, which is the case after a permanent denial, the
            // user is sent to PermissionDeniedActivity tagged as coming from GALLERY. The activity
            // finishes in every denial case.
            if (!PermissionUtils.shouldShowStorageRationale(this)) {
                Intent PermissionDeniedActivity = new Intent(this, PermissionDeniedActivity.class);
                PermissionDeniedActivity.putExtra("FROM", "GALLERY");
                startActivity(PermissionDeniedActivity);
                finish();
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The gallery task is cancelled first, so its onPostExecute returns early instead of
        // building screens on a destroyed activity.
        if (imageLoadTask != null) {
            imageLoadTask.cancel(true);
            imageLoadTask = null;
        }
        if (textSearch != null) {
            textSearch.destroy();
            textSearch = null;
        }
        if (resultsController != null) {
            resultsController.release();
            resultsController = null;
        }
        if (imageSearch != null) {
            imageSearch.destroy();
            imageSearch = null;
        }
        resultImagePath = null;
        firstTimeUserHelper = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(filterReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Before pausing, each existing screen calls NativeAdManager.getAds with its own screen
        // name.
        if (textSearch != null) {
            NativeAdManager.getAds(false, "TEXT_SEARCH_SCREEN");
            textSearch.pause();
        }
        if (imageSearch != null) {
            NativeAdManager.getAds(false, "IMAGE_SEARCH_RESULTS");
            imageSearch.pause();
        }
        super.onPause();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only these two levels are handled. Running low clears the image cache, running critical
        // shows a toast and closes the screen, and other levels only reach the superclass.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            Log.e(SearchResultsActivity.class.getName(), "TRIM_MEMORY_RUNNING_LOW");
            ShopperDelightUtility.clearImageCache();
        } else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            Log.e(SearchResultsActivity.class.getName(), "TRIM_MEMORY_RUNNING_CRITICAL");
            ShopperDelightUtility.showToast(getString(R.string.low_memory_msg), Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Refreshes the text screen if it exists, otherwise the image screen. It runs on every resume.
     */
    private void refreshPresenter() {
        if (textSearch != null) {
            textSearch.refresh();
        } else if (imageSearch != null) {
            imageSearch.refresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Filter results returned from FilterActivity use the same JSON key and routing as
        // filterReceiver. A payload that fails to parse is logged and changes nothing.
        if (requestCode == FilterActivity.FILTER_REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                String dataJson = data.getStringExtra(SearchFilterState.class.getName());
                SearchFilterState filterData = new Gson().fromJson(dataJson, SearchFilterState.class);
                if (textSearch != null) {
                    textSearch.applyFilter(filterData);
                } else if (imageSearch != null) {
                    imageSearch.applyFilter(filterData);
                }
            } catch (Exception e) {
                Log.e(SearchResultsActivity.class.getName(), "Error while parsing FilterData");
                e.printStackTrace();
            }
        }
    }
}
