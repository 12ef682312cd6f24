/*
 * Runs the camera screen that captures a photo and sends it to image search, and also starts
 * keyword searches from speech input and shows the wish-list count. onCreate builds the views and
 * a CameraPreview, with an optional SmartCropOverlay attached when the OS is Nougat or later.
 * onResume shows the preview and starts processing only once both permissions are granted, and
 * onPause stops the detector threads and hides the preview. A capture returns through
 * onPictureSaved, which either opens SearchResultsActivity with the image path and a crop
 * rectangle rotated to the capture's orientation, or, when offline, offers to bookmark the photo
 * and then restarts the preview.
 */
package com.sec.android.app.esd.camera;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.samsung.air.vision.roi.SmartCropOverlay;
import com.samsungmall.R;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.ftu.PermissionDeniedActivity;
import com.sec.android.app.esd.gallery.GalleryFileUtility;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.homepage.SplashScreen;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.searchresultspage.SearchResultsActivity;
import com.sec.android.app.esd.searchresultspage.SearchResultsData;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.textsearch.TextSearchApiClient;
import com.sec.android.app.esd.textsearch.TextSearchPresenterImpl;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ErrorLogger;
import com.sec.android.app.esd.utils.ImagePathHelper;
import com.sec.android.app.esd.utils.ImageSaver;
import com.sec.android.app.esd.utils.LoadingDialog;
import com.sec.android.app.esd.utils.PermissionUtils;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ads.CaptureResult;
import com.sec.android.app.esd.wishlist.WishListDataBean;
import com.sec.android.app.esd.wishlist.WishListNetworkController;
import com.sec.android.app.esd.wishlist.WishListScreen;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Serves as the CameraPreview.PictureListener that takePicture reports to, and as the
 * ComponentCallbacks2 receiver for onTrimMemory; its UI and camera fields are nulled in onDestroy,
 * so they are valid only between onCreate and onDestroy.
 */
public class ViewFinderActivity extends AppCompatActivity implements ComponentCallbacks2, CameraPreview.PictureListener {
    private final String TAG = "ViewFinderFragment";
    /**
     * The three results of getPermissionState; only STATE_GRANTED is compared against elsewhere,
     * so the difference between partial and denied has no effect in this class.
     */
    private static int STATE_GRANTED = 1;
    private static int STATE_PARTIAL = 2;
    private static int STATE_DENIED = 3;
    /**
     * The keyword taken from the first speech result in onActivityResult; the search handler reads
     * it again when it builds the results intent.
     */
    private String searchKeyword = null;
    private LoadingDialog progressHelper = null;
    private TextSearchApiClient imageSearchClient;
    /**
     * Set only by a tap on the camera frame and read once in onPictureSaved, which then marks the
     * results intent with show_roi_screen and resets the flag, so a later capture-button shot goes
     * without the mark.
     */
    private boolean roiScreenRequested = false;
    private RelativeLayout rootLayout;
    private ImageView flashButton;
    private ImageView captureButton;
    private ImageView backButton;
    private ImageView previewImage;
    private TextView cartCountBadge;
    private AlertDialog bookmarkDialog;
    private SmartCropOverlay roiDetector;
    /**
     * Holds -1 on every side until the detector maps a region; when roiDetector is null it is
     * never overwritten, so those -1 values are what reach the results screen.
     */
    private Rect roiRect;
    /**
     * True from the moment the results screen is launched until the next granted onResume; while
     * it is set, onPause leaves the preview surface showing.
     */
    private boolean navigatingToResults = false;
    /**
     * Changed only through setPreviewRunning; both tap handlers ignore taps while it is false, so
     * no picture is requested before a preview exists.
     */
    private boolean previewRunning = false;
    /**
     * Both flags are read from the overlay in onCreate, and only roiLibrariesAvailable is checked
     * later, to decide whether onPause stops the detector threads.
     */
    private boolean bixbyVisionAvailable;
    private boolean roiLibrariesAvailable;
    /**
     * Created lazily by initWishList the first time onResume finds no cached wish list in the
     * application object.
     */
    private WishListNetworkController wishListLoader;
    private CameraPreview cameraPreview;
    private FrameLayout cameraFrame;
    private int cameraCount;

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("ViewFinderActivity", "OnRestart");
    }

    /**
     * Sends a first launch to SplashScreen and stops there. Otherwise it inflates the layout,
     * builds the preview and overlay, wires every button, and, when permissions are missing, hides
     * the preview and asks for them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_ACTIVITY_CLEAR_TASK with finish() leaves the splash screen as the only activity in
        // the task, so Back cannot return to an empty viewfinder.
        if ((new FirstLaunchPrefs(this)).isFirstTimeLaunch()) {
            Intent innerIntent = new Intent(this, SplashScreen.class);
            innerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(innerIntent);
            finish();
        } else {
            try {
                // An InflateException here finishes the activity before any field is set.
                // Lifecycle methods that run after finish() start from super calls and permission
                // checks, not from this layout.
                setContentView(R.layout.activity_view_finder);
            } catch (InflateException e) {
                ShopperDelightUtility.showToast(getString(R.string.not_supported_device), Toast.LENGTH_SHORT);
                finish();
                return;
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            rootLayout = (RelativeLayout) findViewById(R.id.viewfinder_root_layout);
            cameraFrame = (FrameLayout) findViewById(R.id.cameraFrame);
            backButton = (ImageView) findViewById(R.id.viewfinder_backkey);
            // Fills the -1 sentinel on all four sides at once. onPictureSaved copies these values
            // into the intent when no detector ever replaces them.
            roiRect = new Rect();
            roiRect.left = roiRect.top = roiRect.right = roiRect.bottom = -1;
            // Below Nougat no overlay exists, so every later roiDetector branch (addView,
            // removeView, initParameters, stopThreads, mapRoi) is skipped, and the crop extras
            // keep the -1 sentinel.
            if (ShopperDelightUtility.isNougatOrLater()) {
                roiDetector = new SmartCropOverlay(getApplicationContext());
                bixbyVisionAvailable = roiDetector.isSmartCropEnabled();
                roiLibrariesAvailable = roiDetector.hasSmartCropModels();
                Log.d("ViewFinderFragment", "BixbyVision present ? : " + bixbyVisionAvailable + "; Libraries present ? :  " + roiLibrariesAvailable);
            } else {
                roiDetector = null;
            }
            // The overlay, which may be null, is handed to the preview. The preview is added to
            // cameraFrame, so the frame's click listener below receives taps made on the live
            // image.
            cameraPreview = new CameraPreview(this, getBaseContext(), roiDetector);
            cameraFrame.addView(cameraPreview);
            flashButton = (ImageView) findViewById(R.id.flashButton);
            captureButton = (ImageView) findViewById(R.id.captureButton);
            previewImage = (ImageView) findViewById(R.id.preview_image);
            ImageView textSearchButton = (ImageView) findViewById(R.id.viewfinder_text_search);
            RelativeLayout cartWidget = (RelativeLayout) findViewById(R.id.cart_widget);
            cartCountBadge = (TextView) findViewById(R.id.cart_count_badge);
            // Kept hidden until updateCartBadge receives a positive count, either from the cached
            // wish list or from the loader's reply.
            cartCountBadge.setVisibility(View.INVISIBLE);
            ImageView homeButton = (ImageView) findViewById(R.id.viewfinder_homebutton);
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ViewFinderActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The extra is added only when AppPreferences reports a bundle name; its value
                    // is the fixed string, whatever name is stored.
                    if (new AppPreferences().getBundleName() != null) {
                        intent.putExtra("ReactBundleName", "index.reactnative.bundle");
                    }
                    startActivity(intent);
                    finish();
                }
            });
            ShopperDelightUtility.expandTouchArea(homeButton);
            // A tap on the live image captures the same way the shutter button does, but it also
            // sets roiScreenRequested so that the results intent carries show_roi_screen.
            cameraFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (previewRunning) {
                        roiScreenRequested = true;
                        captureButton.setEnabled(false);
                        if(cameraPreview!=null) {
                            // The overlay is detached from the preview before the shot. onResume
                            // and both bookmark-dialog branches attach it again after a one-second
                            // delay.
                            if (roiDetector != null) {
                                cameraPreview.removeView(roiDetector);
                            }
                            cameraPreview.takePicture(ViewFinderActivity.this);
                        }
                        previewImage.setVisibility(View.VISIBLE);
                    } else {
                        Log.v("elsecase", "preview not started");
                    }
                }
            });
            // Opens the wish list only while online. REORDER_TO_FRONT brings forward a
            // WishListScreen already in the task instead of stacking a second copy.
            cartWidget.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!ShopperDelightUtility.isNetworkConnected()) {
                        ShopperDelightUtility.showToast(v.getContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent(ViewFinderActivity.this, WishListScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                }
            });
            textSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ViewFinderActivity.this, TextSearchScreen.class);
                    startActivity(intent);
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the LAUNCHED_FROM extra equals BIXBY_GALLERY, ignoring case, the screen
                    // simply closes. Otherwise it closes only if returnToHomeIfTaskRoot returns
                    // false; when that helper returns true, this handler does nothing more.
                    String launched = getIntent().getStringExtra("esd.intent.action.LAUNCHED_FROM");
                    if (launched != null && launched.equalsIgnoreCase("BIXBY_GALLERY")) {
                        finish();
                    }else if(!ShopperDelightUtility.returnToHomeIfTaskRoot(ViewFinderActivity.this)){
                        finish();
                    }
                }
            });
            // Logs analytics on every tap, even when no preview is running. It then disables
            // itself until onResume or the bookmark dialog enables it again, which blocks a second
            // takePicture while one is pending.
            captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logEvent(v.getContext().getApplicationContext(), "CAMERA_VIEW_SCREEN", "SEARCH", "IMAGE_SEARCH_EVENT", "CAPTURE_BUTTON_CLICK", -1L);
                    if(AnalyticsLogger.isEnabled())
                        AnalyticsLogger.logEvent("IMAGE_SEARCH_EVENT", new HashMap<String, String>());
                    if (previewRunning) {
                        captureButton.setEnabled(false);
                        if(cameraPreview!=null) {
                            if (roiDetector != null) {
                                cameraPreview.removeView(roiDetector);
                            }
                            cameraPreview.takePicture(ViewFinderActivity.this);
                        }

                    } else {
                        Log.v("ESDTEST", "preview not started");
                    }
                }
            });

            // toggleFlash's return value becomes the button's selected state, so the icon follows
            // what the preview reports and not the button's own state before the tap.
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flashButton.setSelected(cameraPreview.toggleFlash());
                }
            });

            // Created before the offline check so that showProgress and hideProgress have a
            // dialog. onDestroy dismisses it and sets it to null.
            progressHelper = new LoadingDialog(this);
            if (!ShopperDelightUtility.isNetworkConnected()) {
                showOfflineWarning();
            }
            // Fills cameraInfo for each camera index in turn; each call writes into the same
            // object, and the loop keeps nothing afterwards.
            cameraCount = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
            }
            // onResume sets up the camera only once both are granted; the answer comes back as 104.
            // Until then the surface stays hidden, so no camera is opened without the permission.
            if (getPermissionState() != STATE_GRANTED) {
                cameraPreview.hidePreview();
                PermissionUtils.requestCameraAndStoragePermissions(this);
            }

        }
    }


    /**
     * Mirrors the back-button handler. For BIXBY_GALLERY launches, and whenever
     * returnToHomeIfTaskRoot returns false, the default Back behavior runs and closes the screen.
     */
    @Override
    public void onBackPressed() {
        String launched = getIntent().getStringExtra("esd.intent.action.LAUNCHED_FROM");
        Log.d(TAG, "onback pressed, launched from = " + launched);
        if (launched != null && launched.equalsIgnoreCase("BIXBY_GALLERY")) {
            super.onBackPressed();
        }else if (!ShopperDelightUtility.returnToHomeIfTaskRoot(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Everything here depends on both permissions being granted. With a denied or partial state
     * the preview stays hidden, as onCreate left it, and onRequestPermissionsResult decides
     * whether the screen stays.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getPermissionState() == STATE_GRANTED) {
            // Clears the flag so a later onPause hides the preview again, since coming back here
            // means any results screen has been left.
            navigatingToResults = false;
            // A bookmark dialog still open from before the pause is dropped, because the lines
            // below restart the preview that the dialog's buttons would otherwise restart.
            if (bookmarkDialog != null && bookmarkDialog.isShowing()) {
                bookmarkDialog.dismiss();
            }
            // The capture button was disabled when the last shot began; it is enabled again here,
            // and only here or in the bookmark dialog.
            captureButton.setEnabled(true);
            cameraPreview.setVisibility(View.VISIBLE);
            cameraPreview.showPreview();
            // The overlay is re-added after one second instead of at once, and only when it has no
            // parent, so repeated resumes never add it twice. setZOrderMediaOverlay puts its
            // surface above the camera surface.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (roiDetector != null && roiDetector.getParent() == null) {
                        cameraPreview.addView(roiDetector);
                    }
                    if (roiDetector != null) {
                        roiDetector.setZOrderMediaOverlay(true);
                    }
                }
            }, 1000L);
            if (roiDetector != null) {
                roiDetector.setVisibility(View.VISIBLE);
                roiDetector.initParameters();
            }
            // The smart crop threads start right after the preview is shown; onPause stops them.
            cameraPreview.startProcessing();


            // A wish list already held by the application is used for the badge straight away.
            // Otherwise the loader is built and a fetch begins, and the badge is updated when its
            // handler receives code 10.
            WishListDataBean data = ((ShoppersDelightApplication) getApplication()).getWishListData();
            if (data == null) {
                initWishList();
                wishListLoader.fetchWishList(false, null, null, null, null);
            } else {
                updateCartBadge(ShopperDelightUtility.getWishListCount(data));
            }
            AnalyticsLogger.logScreen(getApplicationContext(),"CAMERA_VIEW_SCREEN");
        }
    }


    /**
     * Only request code 1 is handled; any other code falls through the switch and does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: {
                // A cancelled recognizer or a null intent leaves the screen as it was, without a
                // search and without the progress dialog.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Toast.makeText(ViewFinderActivity.this, result.get(0), Toast.LENGTH_SHORT).show();
                    // The first recognizer result becomes the keyword, is shown as a toast, and is
                    // kept in searchKeyword for the results intent built later in the search
                    // handler.
                    searchKeyword = result.get(0);
                    // The progress dialog stays open until the search handler gets HTTP 200 or
                    // 400; hideProgress is called only in those two branches.
                    showProgress(getString(R.string.analysing));
                    initImageSearch();
                    String notificationID = null;
                    String callerApp = null;
                    String xDID = null;
                    String xBAN = null;
                    // The caller's tracking values (notificationID, CALLER_APP, x-did, x-ban) are
                    // read from the launching intent and passed through. Each is null when the
                    // extra is absent.
                    if (getIntent() != null) {
                        notificationID = getIntent().getStringExtra("notificationID");
                        callerApp = getIntent().getStringExtra("CALLER_APP");
                        xDID = getIntent().getStringExtra("x-did");
                        xBAN = getIntent().getStringExtra("x-ban");
                    }
                    imageSearchClient.startSearch(searchKeyword, TextSearchPresenterImpl.DEFAULT_LIMIT, null, null, notificationID, callerApp, xDID, xBAN);
                }
                break;
            }
        }
    }


    /**
     * Shown from onCreate and after a permission grant while offline. The OK handler only logs, so
     * the screen stays usable offline and captures then lead to the bookmark dialog.
     */
    public void showOfflineWarning() {
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showConfirmDialog(getString(R.string.no_internet_connection), getString(R.string.some_functionalities_may_not_work), "", getString(R.string.ok), new DialogHelper.AlertDialogListener() {
            @Override
            public void calledOnAlertDialogResponse(Message msg) {
                if (msg.what == DialogInterface.BUTTON_POSITIVE) {
                    Log.d(TAG, "OK is pressed");
                }
            }
        });
    }

    /**
     * Called on the main thread from onPictureSaved when a capture happens offline. The dialog is
     * kept in bookmarkDialog so that onResume and onDestroy can dismiss it. Both buttons end by
     * restarting the preview and the overlay in the same way onResume does.
     */
    public void showBookmarkDialog(final String filePath) {
        Log.d(TAG, "File Path is " + filePath);
        DialogHelper dialogHelper = new DialogHelper(this);
        bookmarkDialog = dialogHelper.createConfirmDialog(getApplicationContext().getString(R.string.add_picture_to_bookmarks), getApplicationContext().getString(R.string.you_can_bookmark_this_picture), "CANCEL", "ADD", new DialogHelper.AlertDialogListener() {
            @Override
            public void calledOnAlertDialogResponse(Message msg) {
                if (msg.what == DialogInterface.BUTTON_POSITIVE) {
                    Log.d(TAG, "Save to Bookmarks Now");
                    // The current time in milliseconds names the copy; for a value of
                    // 1700000000000 the path built below ends in /.ESD/1700000000000.png under
                    // external storage.
                    long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                    GalleryFileUtility utility = new GalleryFileUtility();
                    boolean result = utility.copyFileToEsdFolder(filePath, currentTimeMillis);
                    if (result) {
                        Log.d(TAG, "Added to Bookmarks");
                        String bookmarkFilePath = Environment.getExternalStorageDirectory() + "/.ESD/" + currentTimeMillis + ".png";
                        ImageSaver imageSaver = new ImageSaver(getApplicationContext(), bookmarkFilePath, "image/jpg");
                    } else {
                        Log.d(TAG, "Adding to Bookmarks Failed");
                    }
                    // The steps from here on repeat onResume's restart: show the layout, enable
                    // capture, resume the preview, re-add the overlay after one second, initialize
                    // it and start processing. If any were left out the screen would stay frozen
                    // after the dialog closes.
                    rootLayout.setVisibility(View.VISIBLE);
                    captureButton.setEnabled(true);
                    cameraPreview.resumePreview();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (roiDetector != null && roiDetector.getParent() == null) {
                                cameraPreview.addView(roiDetector);
                            }
                            if (roiDetector != null) {
                                roiDetector.setZOrderMediaOverlay(true);
                            }
                        }
                    }, 1000L);
                    if (roiDetector != null) {
                        roiDetector.setVisibility(View.VISIBLE);
                        roiDetector.initParameters();
                    }
                    cameraPreview.startProcessing();
                    ShopperDelightUtility.showToast(getString(R.string.image_added_to_bookmarks),Toast.LENGTH_SHORT);
                } else if (msg.what == DialogInterface.BUTTON_NEGATIVE) {
                    Log.d(TAG, "Cancel the save. Remove the File");
                    GalleryFileUtility utility = new GalleryFileUtility();
                    boolean result = utility.deleteFile(filePath);
                    if (result) {
                        Log.d(TAG, "Local File Deleted");
                        ImageSaver imageSaver = new ImageSaver(getApplicationContext(), filePath, "image/jpg");
                    } else {
                        Log.d(TAG, "Local File Delete Failed");
                    }
                    rootLayout.setVisibility(View.VISIBLE);
                    captureButton.setEnabled(true);
                    cameraPreview.resumePreview();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (roiDetector != null && roiDetector.getParent() == null) {
                                cameraPreview.addView(roiDetector);
                            }
                            if (roiDetector != null) {
                                roiDetector.setZOrderMediaOverlay(true);
                            }
                        }
                    }, 1000L);
                    if (roiDetector != null) {
                        roiDetector.setVisibility(View.VISIBLE);
                        roiDetector.initParameters();
                    }
                    cameraPreview.startProcessing();
                }
            }
        });

    }

    /**
     * Builds the search client once; repeat speech searches reuse it and its handler. onDestroy
     * cancels its requests and sets it to null.
     */
    private void initImageSearch() {
        if (imageSearchClient == null) {
            imageSearchClient = new TextSearchApiClient(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // HTTP 200 carries a SearchResultsData in msg.obj. It is serialized to JSON
                    // with Gson under the class name as key, because the intent carries it as a
                    // string.
                    if (msg.what == HttpURLConnection.HTTP_OK) {
                        SearchResultsData searchResponse = (SearchResultsData) msg.obj;
                        Intent intent = new Intent(ViewFinderActivity.this, SearchResultsActivity.class);
                        Gson gson = new Gson();
                        String jsonStringAd = gson.toJson(searchResponse, SearchResultsData.class);
                        intent.putExtra(SearchResultsData.class.getName(), jsonStringAd);
                        intent.putExtra("esd.intent.action.SEARCH_KEYWORD", searchKeyword);
                        intent.putExtra("esd.intent.action.SEARCH_TYPE", "Keyword");
                        intent.putExtra("x-did", searchResponse.getXdid());
                        startActivity(intent);
                        hideProgress();
                    } else if (msg.what == HttpURLConnection.HTTP_BAD_REQUEST) {
                        if (!ShopperDelightUtility.isNetworkConnected()) {
                            showNoInternetDialog();
                        } else {
                            ShopperDelightUtility.showErrorDialog((RestError) msg.obj, getString(R.string.all_internal_erroos), getString(R.string.pdp_default_error_title), (ViewFinderActivity) ViewFinderActivity.this);
                        }
                        hideProgress();
                    }
                }
            });
            imageSearchClient.initApi();
        }
    }

    /**
     * Shows the dialog with false as its second argument. Callers must pair this with
     * hideProgress; the search handler does so only for 200 and 400.
     */
    public void showProgress(String message) {
        Log.d(TAG, "Showing Progress bar now");
        progressHelper.show(message, false);
    }

    public void hideProgress() {
        Log.d(TAG, "Hiding Progress bar now");
        progressHelper.dismiss();
    }


    /**
     * Null-checked because the loader's reply can arrive after onDestroy has cleared the badge.
     * For example, 5 shows "5", 150 shows the digit99 string followed by "+", and 0 or any
     * negative count hides the badge.
     */
    public void updateCartBadge(int count) {
        if(cartCountBadge!=null) {
            if (count > 0) {
                cartCountBadge.setVisibility(View.VISIBLE);
                if (count > 99) {
                    cartCountBadge.setText(getString(R.string.digit99) + "+");
                } else {
                    cartCountBadge.setText(count + "");
                }
            } else {
                cartCountBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shown by the search handler when a 400 reply comes in while offline; its OK button only
     * logs.
     */
    public void showNoInternetDialog() {
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showConfirmDialog(getString(R.string.no_internet), getString(R.string.check_internet_try_again), "", "OK", new DialogHelper.AlertDialogListener() {
            @Override
            public void calledOnAlertDialogResponse(Message msg) {
                if (msg.what == DialogInterface.BUTTON_POSITIVE) {
                    Log.d(TAG, "OK is pressed");
                }
            }
        });
    }

    /**
     * Receives the finished capture from CameraPreview. Online, it opens SearchResultsActivity
     * with the image path, the caller extras and the crop rectangle turned to the capture's
     * rotation. Offline, it stops the detector and offers to bookmark the photo. When filePath is
     * null, nothing happens after the flash toggle.
     */
    @Override
    public void onPictureSaved(final CaptureResult data, final String filePath, int rotation) {

        // Every capture toggles the flash once and copies the returned state to the button; any
        // exception from the toggle is logged and the search still goes ahead.
        try {
            flashButton.setSelected(cameraPreview.toggleFlash());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        if (ShopperDelightUtility.isNetworkConnected()) {
            Log.v("TimeESD", "OnImageCaptured");

            if (filePath != null) {
                // The path is stored with ImagePathHelper under the same key the intent extra uses
                // below.
                ImagePathHelper.setImagePath(filePath, "esd.intent.action.SEARCH_IMAGE_PATH");
                String notificationID = null;
                String callerApp = null;
                String xDID = null;
                String xBAN = null;
                if (getIntent() != null) {
                    notificationID = getIntent().getStringExtra("notificationID");
                    callerApp = getIntent().getStringExtra("CALLER_APP");
                    xDID = getIntent().getStringExtra("x-did");
                    xBAN = getIntent().getStringExtra("x-ban");
                }
                Intent intent = new Intent(this, SearchResultsActivity.class);
                intent.putExtra("esd.intent.action.SEARCH_IMAGE_PATH", filePath);
                intent.putExtra("esd.intent.action.SEARCH_TYPE", "Image");
                intent.putExtra("is_auto_roi", true);
                intent.putExtra("x-did", xDID);
                intent.putExtra("notificationID", notificationID);
                intent.putExtra("CALLER_APP", callerApp);
                intent.putExtra("x-ban", xBAN);
                // Reads and clears the tap flag in one place, so only the shot that set it gets
                // the show_roi_screen mark.
                if (roiScreenRequested) {
                    intent.putExtra("esd.intent.action.LAUNCHED_FROM", "show_roi_screen");
                }
                roiScreenRequested = false;

                // mapRoi receives the capture's width and height. Without a detector, roiRect
                // keeps either the -1 sentinel or the rectangle from an earlier capture.
                if (roiDetector != null) {
                    roiRect = roiDetector.getJarCallBack().mapRoi(data.getWidth(), data.getHeight());
                }

                // The unrotated rectangle goes in first. Each rotation case then overwrites the
                // same four keys and merges the bundle into the intent again, so the last
                // putExtras decides what the results screen receives.
                Bundle bundle = new Bundle();
                bundle.putInt("left", roiRect.left);
                bundle.putInt("top", roiRect.top);
                bundle.putInt("right", roiRect.right);
                bundle.putInt("bottom", roiRect.bottom);
                intent.putExtras(bundle);
                Log.v("ESDTEST", "left-->" + roiRect.left + "top-->" + roiRect.top + "right-->" + roiRect.right + "Bottom-->" + roiRect.bottom);
                Rect actualROI = new Rect(0, 0, 0, 0);
                // Rotate ROI Points using the rotation value
                switch (rotation) {
                    // Rotation 0 swaps the axes and flips along the width. With width 4000 and
                    // roiRect (100,200,1100,900), left=200, right=900, top=4000-1100=2900,
                    // bottom=4000-100=3900.
                    case 0:
                        actualROI.left = roiRect.top;
                        actualROI.right = roiRect.bottom;
                        actualROI.top = data.getWidth() - roiRect.right;
                        actualROI.bottom = data.getWidth() - roiRect.left;

                        bundle.putInt("left", actualROI.left);
                        bundle.putInt("top", actualROI.top);
                        bundle.putInt("right", actualROI.right);
                        bundle.putInt("bottom", actualROI.bottom);
                        intent.putExtras(bundle);
                        Log.v("ESDTEST", "left-->" + actualROI.left + "top-->" + actualROI.top + "right-->" + actualROI.right + "Bottom-->" + actualROI.bottom);
                        break;
                    // Rotation 180 maps the vertical values across the height. With height 3000
                    // and the same (100,200,1100,900), left=3000-900=2100, right=3000-200=2800,
                    // top=100, bottom=1100.
                    case 180:
                        actualROI.left = data.getHeight() - roiRect.bottom;
                        actualROI.right = data.getHeight() - roiRect.top;
                        actualROI.top = roiRect.left;
                        actualROI.bottom = roiRect.right;

                        bundle.putInt("left", actualROI.left);
                        bundle.putInt("top", actualROI.top);
                        bundle.putInt("right", actualROI.right);
                        bundle.putInt("bottom", actualROI.bottom);
                        intent.putExtras(bundle);
                        Log.v("ESDTEST", "left-->" + actualROI.left + "top-->" + actualROI.top + "right-->" + actualROI.right + "Bottom-->" + actualROI.bottom);
                        break;
                    // Rotation 270 mirrors both axes. With width 4000, height 3000 and
                    // (100,200,1100,900), left=4000-1100=2900, right=4000-100=3900,
                    // top=3000-900=2100, bottom=3000-200=2800.
                    case 270:
                        actualROI.left = data.getWidth() - roiRect.right;
                        actualROI.right = data.getWidth() - roiRect.left;
                        actualROI.top = data.getHeight() - roiRect.bottom;
                        actualROI.bottom = data.getHeight() - roiRect.top;

                        bundle.putInt("left", actualROI.left);
                        bundle.putInt("top", actualROI.top);
                        bundle.putInt("right", actualROI.right);
                        bundle.putInt("bottom", actualROI.bottom);
                        intent.putExtras(bundle);
                        Log.v("ESDTEST", "left-->" + actualROI.left + "top-->" + actualROI.top + "right-->" + actualROI.right + "Bottom-->" + actualROI.bottom);
                        break;
                    // For 90, the usual portrait shot, the capture lies as the display does, so
                    // the unrotated values already in the bundle are kept.
                    case 90:
                    default:
                        break;
                }
                // Set before startActivity so that the onPause which follows keeps the preview
                // surface, and the return trip does not need to show it again.
                navigatingToResults = true;
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else {
            // The dialog and stopThreads are posted to the main looper, so the UI work runs on the
            // main thread wherever this callback came from.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Log.d("TAG", "UI thread");
                    if (roiDetector != null) {
                        roiDetector.stopThreads();
                    }
                    showBookmarkDialog(filePath);
                }
            });

        }


    }

    /**
     * Turns the flash off, stops the detector threads when the models are present, detaches the
     * overlay, and hides the preview unless the results screen is being opened.
     */
    @Override
    protected void onPause() {
        super.onPause();


        // Runs the same toggle as the flash button. The button is first marked unselected, then
        // takes whatever state toggleFlash returns.
        if (flashButton.isSelected()) {
            flashButton.setSelected(false);
            flashButton.setSelected(cameraPreview.toggleFlash());
        }

        // The threads are stopped only when roiLibrariesAvailable was reported true in onCreate;
        // without the models this step is skipped.
        if (roiLibrariesAvailable && roiDetector != null) {
            Log.v(TAG, "ROI stopDetection");
            roiDetector.stopThreads();
        }

        // The overlay is always detached while paused, and onResume attaches it again after its
        // one-second delay.
        if (cameraPreview != null && roiDetector != null) {
            cameraPreview.removeView(roiDetector);
        }

        if (!navigatingToResults && cameraPreview != null) {
            cameraPreview.hidePreview();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "ViewFinder Fragment stop");
    }

    /**
     * Returns STATE_GRANTED only when camera and storage are both granted. With one missing, the
     * result is PARTIAL if that permission's rationale should be shown, and DENIED if not. With
     * both missing, it is PARTIAL when isAudioGranted returns true, and DENIED otherwise.
     */
    private int getPermissionState() {
        int permissionState = 0;
        boolean storageRational = false;
        boolean cameraRational = false;
        boolean audioRational = false;

        if (!PermissionUtils.hasCameraPermission(this) && !PermissionUtils.hasStoragePermission(this)) {
            audioRational = PermissionUtils.isAudioGranted(this);
        } else if (!PermissionUtils.hasCameraPermission(this)) {
            cameraRational = PermissionUtils.shouldShowCameraRationale(this);
        } else if (!PermissionUtils.hasStoragePermission(this)) {
            storageRational = PermissionUtils.shouldShowStorageRationale(this);
        } else {
            permissionState = 1;
        }
        // The local value 1 is only an intermediate marker, mapped here to the static state
        // constants.
        if (permissionState == 1) {
            permissionState = STATE_GRANTED;
        } else if (audioRational || storageRational || cameraRational) {
            permissionState = STATE_PARTIAL;
        } else {
            permissionState = STATE_DENIED;
        }
        return permissionState;
    }

    /**
     * Cancels network work and dismisses dialogs before the views are released, so late handler
     * replies find null fields and not a destroyed window. updateCartBadge checks for null because
     * of this.
     */
    @Override
    public void onDestroy() {
        if (imageSearchClient != null) {
            imageSearchClient.cancelAllRequests();
            imageSearchClient = null;
        }

        if (progressHelper != null) {
            progressHelper.dismiss();
            progressHelper = null;
        }
        if (bookmarkDialog != null) {
            if (bookmarkDialog.isShowing()) {
                bookmarkDialog.dismiss();
            }
            bookmarkDialog = null;
        }
        // The orientation listener is stopped and the overlay detached before both references are
        // dropped.
        if (cameraPreview != null) {
            cameraPreview.stopOrientationListener();
            if (roiDetector != null) {
                cameraPreview.removeView(roiDetector);
            }
            cameraPreview = null;
            roiDetector = null;
        }

        if (wishListLoader != null) {
            wishListLoader.cancelPendingRequests();
            wishListLoader = null;
        }
        cameraFrame = null;
        cameraPreview = null;
        backButton = null;
        rootLayout = null;
        cartCountBadge = null;
        captureButton = null;
        flashButton = null;
        previewImage = null;
        super.onDestroy();
    }

    /**
     * Logs analytics for every request code. Code 104 needs the first two results granted, and 101
     * or 102 need the first one. Any other code counts as refused, which finishes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean permissionResult = false;
        AnalyticsLogger.logPermissionResult(requestCode, getApplicationContext(), "CAMERA_VIEW_SCREEN");
        if (requestCode == 104) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                permissionResult = true;
            }
        } else if (requestCode == 101 || requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionResult = true;
            }
        }
        // On a grant the screen stays and only warns when offline; onResume, which follows the
        // permission dialog, then starts the preview.
        if (permissionResult) {
            if (!ShopperDelightUtility.isNetworkConnected()) {
                showOfflineWarning();
            }
        } else {
            // When no rationale may be shown any more, PermissionDeniedActivity opens with
            // FROM=VIEWFINDER. In both cases this screen finishes.
            if (!PermissionUtils.shouldShowCameraOrStorageRationale(this, requestCode)) {
                Intent intent = new Intent(this, PermissionDeniedActivity.class);
                intent.putExtra("FROM", "VIEWFINDER");
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * The flag that both tap handlers check before a capture; this class never sets it except
     * through setPreviewRunning.
     */
    public boolean isPreviewRunning() {
        return previewRunning;
    }

    public void setPreviewRunning(boolean previewRunning) {
        this.previewRunning = previewRunning;
    }

    /**
     * RUNNING_LOW only clears the image cache, while RUNNING_CRITICAL shows a toast and closes the
     * screen. Other trim levels just reach the superclass.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            Log.e(ViewFinderActivity.class.getName(), "TRIM_MEMORY_RUNNING_LOW");
            ShopperDelightUtility.clearImageCache();
        } else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            Log.e(ViewFinderActivity.class.getName(), "TRIM_MEMORY_RUNNING_CRITICAL");
            ShopperDelightUtility.showToast(getString(R.string.low_memory_msg), Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Built once; the handler receives the loader's replies on the thread the Handler was created
     * on. Code 10 is a fetch result, 20 a failure, and 102 a config time conflict; only code 10
     * changes the screen.
     */
    public void initWishList() {
        if (wishListLoader == null) {
            wishListLoader = new WishListNetworkController(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case 10: {
                            //parse wishList Object and update badge
                            WishListDataBean wishList = (WishListDataBean) msg.obj;
                            // Only a non-empty list is cached in the application object. An empty
                            // or missing list still updates the badge, so the next onResume
                            // fetches again.
                            if (wishList != null && wishList.getItems() != null && wishList.getItems().size() > 0) {
                                Log.d(TAG, "updating App Contect with WishList Data");
                                ((ShoppersDelightApplication) ShoppersDelightApplication.getInstance()).setWishListData(wishList);
                            }
                            updateCartBadge(ShopperDelightUtility.getWishListCount(wishList));
                            break;
                        }
                        case 20: {
                            Log.v(TAG, "GetWishList Failed in Category");
                            break;
                        }
                        case 102: {
                            Log.d(TAG, "GetWishList received GET_CONFIG_TIME_CONFLICT  ");
                            break;
                        }
                    }
                }
            });
            // init() runs right after construction; onResume calls fetchWishList only after
            // initWishList has returned.
            wishListLoader.init();
        }
    }

}
