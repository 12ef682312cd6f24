/*
 * Runs the results page of an image search: the user can crop a region on the image, the search
 * goes out through the hosting activity, and the layouts switch between ROI selection, analysing,
 * results and no-results states. The constructor wires the views and listeners and picks the
 * starting state from the source string. performSearch and the Shop Now button pass the image path
 * and ROI string to the activity, and later calls to showSearchResults or showNoResults move the
 * screen on. Those calls take any ROI in the response, size the sliding panel, redraw the title
 * bar and fill a two-column grid whose scroll listener asks for more pages through loadNextPage.
 * Filter state goes out as JSON in a local broadcast, and a new filter request coming back from
 * the filter panel re-runs the search through applyFilter.
 */
package com.sec.android.app.esd.searchresultspage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.samsungmall.R;
import com.sec.android.app.esd.gallery.GalleryFileUtility;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ImageSaver;
import com.sec.android.app.esd.utils.LoadingDialog;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ads.AdGridConfig;
import com.sec.android.app.esd.wishlist.WishListScreen;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.littlecheesecake.croplayout.EditPhotoView;

/**
 * This class is collection of all views which holds all core functionality of SRP
 */
public class SearchResultsScreen implements SearchResultsListener {

    /**
     * Holds the results list; its height and enabled flag change with each screen state, and
     * showNoResults looks the same view up again by id.
     */
    private final SlidingUpPanelLayout slidingPanel;
    /**
     * Every visibility decision reads this, so it must be set before updateTitleBar and
     * setupResultsList run; the constructor, performSearch, showSearchResults, showNoResults and
     * Shop Now change it.
     */
    private ScreenState currentState;

    /**
     * The filter request from the filter panel; it is null for a plain image search and Shop Now
     * clears it again. It goes with each forwarded search, next-page load and adapter rebind.
     */
    private TextSearchRequest textSearchRequest;

    private RelativeLayout analysingLayout;
    private LinearLayout noResultsLayout, filterLayout;
    private LinearLayout listLayout;
    private RecyclerView resultsList;
    /**
     * Set only in loadNextPage and cleared only in hideLoadMore, so the activity has to call
     * hideLoadMore after each page, or no later page is requested.
     */
    private boolean loadingInProgress = false;// avoids parallel requests
    private SearchResultsActivity activity = null;
    private LinearLayout loadMoreProgressBar;
    /**
     * Stays "INAPP" when the constructor gets null; only "show_roi_screen" starts the screen in
     * ROI selection.
     */
    private String source = "INAPP";
    /**
     * The latest response; it stays null until showSearchResults stores one, and the results
     * title, filter broadcast and refreshResults all read it.
     */
    private SearchResultsData resultsData = null;
    private ImageView goToTopButton;
    private LoadingDialog loadingDialog;
    /**
     * Taken from the response's filter data and reused for next pages and filter searches; it is
     * null before the first results arrive.
     */
    private String engine = null;
    /**
     * Sent with every search; it starts as the constructor's isForConsumer flag, and Shop Now sets
     * it to false.
     */
    private boolean imageSearch = false;
    /**
     * Created on the first filter message from the filter panel and kept across searches, so later
     * broadcasts still carry the last chosen filter; Shop Now clears it.
     */
    private SearchFilterState searchState = null;
    private SearchResultsAdapter2 adapter;
    private TextView cartCountBadge;
    /**
     * Assigned only in performSearch (screen height minus 400dp); showSearchResults works with a
     * local of the same name instead.
     */
    private int panelHeight;

    /**
     * Builds the search results screen for the given image and region of interest.
     */

    public SearchResultsScreen(SearchResultsActivity activity, String imagePath, AdGridConfig box, String source, boolean isForConsumer) {
        this.activity = activity;
        // The layout has to be set before any of the findViewById calls below, which would
        // otherwise find nothing.
        activity.setContentView(R.layout.activity_search_results);
        this.imagePath = imagePath;
        this.imageSearch = isForConsumer;
        RelativeLayout headerDummyLayout = (RelativeLayout) activity
                .findViewById(R.id.searchresults_page_content_dummy_header);
        imageLayout = (SRPImageLayout) activity.findViewById(R.id.search_results_main_image_root);
        cropView = (EditPhotoView) activity.findViewById(R.id.srp_crop_image);
        shopNowButton = (ImageView) activity.findViewById(R.id.srp_shop_now);
        analysingLayout = (RelativeLayout) activity.findViewById(R.id.searchresults_analysingLayout);
        listLayout = (LinearLayout) activity.findViewById(R.id.searchresults_ListLinearLayout);
        filterLayout = (LinearLayout) activity.findViewById(R.id.filter_include);
        slidingPanel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);

        if (source != null) {
            this.source = source;
        }
        // Built from the image path; the ROI box is applied to it in both branches below before
        // cropView shows it.
        cropBox = new me.littlecheesecake.croplayout.a_2(this.imagePath);

        // If any of the four values is -1, the box counts as no ROI given, and a default is worked
        // out from the displayed image instead.
        if (box.getPosition() != -1 && box.getRowIndex() != -1
                && box.getColumnIndex() != -1 && box.getSpacing() != -1) {
            // A complete box is used as given, and its four values become the comma-separated ROI
            // string, e.g. 10,20,110,220.
            this.roiBox = box;
            cropBox.a(toCropBox(roiBox));
            cropView.a(activity, cropBox);

            roiString = roiBox.getPosition() + "," + roiBox.getRowIndex() + "," + roiBox.getColumnIndex() + "," + roiBox.getSpacing();
        } else {
            // Placeholder values, overwritten just below once cropView has the image and can
            // report its bounds.
            roiBox = new AdGridConfig(300, 400, 400, 500);
            cropView.a(activity, cropBox);
            // cropView must be bound first for these bounds to exist. Example: bounds 0,0,1000,800
            // give insets 150 and 120, so the default box is 150,120,850,680, 15% in from each
            // edge.
            RectF imageBoundingRect = cropView.getImageBounds();
            float width = imageBoundingRect.width() * 0.15f;
            float height = imageBoundingRect.height() * 0.15f;
            roiBox.setPosition((int) imageBoundingRect.left + (int) width);
            roiBox.setRowIndex((int) imageBoundingRect.top + (int) height);
            roiBox.setColumnIndex((int) imageBoundingRect.right - (int) width);
            roiBox.setSpacing((int) imageBoundingRect.bottom - (int) height);
            // When no ROI was passed in, a fixed marker is sent instead of coordinates; Shop Now
            // later replaces it with the box the user edited.
            roiString = "visenze_roi";
            cropBox.a(toCropBox(this.roiBox));
        }
        // Keeps roiBox in step with the user's dragging, storing left, top, right and bottom as
        // position, row index, column index and spacing; roiString is rebuilt from it only when
        // Shop Now is pressed.
        cropView.setOnBoxChangedListener(new me.littlecheesecake.croplayout.a.a_2() {
            @Override
            public void a(int left, int top, int right, int bottom) {
                // Update ROI Box
                roiBox.setPosition(left);
                roiBox.setRowIndex(top);
                roiBox.setColumnIndex(right);
                roiBox.setSpacing(bottom);
            }
        });


        // The list and filter bar stay hidden until showSearchResults reveals the list and
        // scrolling reveals the filter bar.
        listLayout.setVisibility(View.GONE);
        filterLayout.setVisibility(View.GONE);

        // The image layout gets the filter bar and panel so it can act on them itself.
        imageLayout.setmFilterMenu(filterLayout);
        imageLayout.setSlidingUpPanelLayout(slidingPanel);


        // Outside the analysing state, tapping the header hides the panel and filter bar and
        // undoes the upward shift set by showSearchResults. It also stops the image layout from
        // intercepting touches, so the crop box can be edited again.
        headerDummyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState != ScreenState.IMAGE_ANALYSING) {
                    filterLayout.setVisibility(View.GONE);
                    slidingPanel.getChildAt(0).setTranslationY(0);
                    slidingPanel.setPanelState(PanelState.HIDDEN);
                    imageLayout.setShouldIntercept(false);

                    // If the no-results view is showing, it is swapped for the analysing view a
                    // second later; the visibility check is repeated inside the runnable because
                    // the state may change during that second.
                    if (noResultsLayout != null && noResultsLayout.getVisibility() == View.VISIBLE) {
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                if (noResultsLayout != null && noResultsLayout.getVisibility() == View.VISIBLE) {
                                    noResultsLayout.setVisibility(View.GONE);
                                    analysingLayout.setVisibility(View.VISIBLE);
                                }

                            }
                        }, 1000);
                    }


                }
            }
        });

        // A source of "show_roi_screen" opens on a hidden panel so the user can adjust the box
        // first; any other source starts in the analysing state.
        if (this.source.equals("show_roi_screen")) {
            currentState = ScreenState.IMAGE_ROI_SELECTION;
            slidingPanel.setEnabled(true);
            slidingPanel.setPanelState(PanelState.HIDDEN);
        } else {
            currentState = ScreenState.IMAGE_ANALYSING;
        }

        Log.v("ESDTEST", "panel height set in ImagesearchUI-->" + panelHeight);

        Log.d("ImageSearchUI", "Display size is " + activity.getResources().getDisplayMetrics
                ().heightPixels);
        // Both callbacks only log; the panel's behaviour does not depend on them.
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("ImageSearchUI", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState
                    newState) {
                Log.i("ImageSearchUI", "onPanelStateChanged " + previousState + " , " +
                        newState);
            }
        });

        // A tap on the faded area outside the panel collapses the panel instead of hiding it.
        slidingPanel.setFadeOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(PanelState.COLLAPSED);
            }
        });

        // In the two possible starting states this builds no list; it matters when called again
        // after results arrive.
        setupResultsList();

        updateTitleBar();

        // Shop Now starts a new image search from the edited box. It drops any filter and request,
        // returns to the analysing state, locks touch on the image, and forwards the current ROI.
        shopNowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(View.INVISIBLE);
                searchState = null;
                textSearchRequest = null;
                currentState = ScreenState.IMAGE_ANALYSING;
                imageSearch = false;
                imageLayout.setShouldIntercept(true);
                imageLayout.setTouchEnabled(false);
                // Called after the state change, so the list setup and title bar see the analysing
                // state.
                setupResultsList();
                updateTitleBar();
                analysingLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);

                // These intent extras are passed through unchanged; each stays null when it is
                // missing or when there is no intent.
                String notificationID = null, callerApp = null, xDid = null, xBan = null;
                if (SearchResultsScreen.this.activity.getIntent() != null) {

                    notificationID = SearchResultsScreen.this.activity.getIntent().getStringExtra("notificationID");
                    callerApp = SearchResultsScreen.this.activity.getIntent().getStringExtra
                            ("CALLER_APP");
                    xDid = SearchResultsScreen.this.activity.getIntent().getStringExtra("x-did");
                    xBan = SearchResultsScreen.this.activity.getIntent().getStringExtra("x-ban");
                }

                // Rebuilt from roiBox, which the box-changed listener has been updating, so the
                // search uses the box as last dragged.
                roiString = roiBox.getPosition() + "," + roiBox.getRowIndex() + "," + roiBox
                        .getColumnIndex() + "," + roiBox.getSpacing();
                // No engine name is passed here, unlike performSearch and next-page loads, which
                // use the stored engine.
                SearchResultsScreen.this.activity.forwardSearch(imagePath, roiString, textSearchRequest, null, imageSearch, notificationID, callerApp, xDid, xBan);
                // The no-results view is swapped for the analysing view on a later turn of the
                // main message queue, even with zero delay.
                if (noResultsLayout != null && noResultsLayout.getVisibility() == View.VISIBLE) {
                    Handler mHandler = new Handler();

                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            noResultsLayout.setVisibility(View.GONE);
                            analysingLayout.setVisibility(View.VISIBLE);
                        }
                    }, 0);
                }

                // After 10 ms the panel drops to 300dp and collapses, leaving the image visible
                // above it while analysing.
                Handler newHandler = new Handler();
                newHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slidingPanel.setPanelHeight((int) dpToPx(300f));
                        slidingPanel.setPanelState(PanelState.COLLAPSED);
                    }
                }, 10);

            }
        });

    }

    /**
     * Shows the overlay on first launch
     */
    public void showFirstLaunchOverlay() {
        // The flag lives in default shared preferences and only the OK button clears it, so the
        // overlay appears on every results screen until OK is tapped.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(activity);
        boolean isfirstLaunch = sp.getBoolean("isFirstSRALaunch", true);

        if (isfirstLaunch) {
            try {
                overlayDialog = new Dialog(activity, R.style.OverlayTheme);
                overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                overlayDialog.getWindow().setBackgroundDrawable(new
                        ColorDrawable(0xBF252525));
                overlayDialog.setContentView(R.layout.sra_overlay);
                View overlayOkButton = overlayDialog.findViewById(R.id.overlay_ok);
                overlayOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences sp = PreferenceManager
                                .getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("isFirstSRALaunch", false);
                        editor.apply();

                        if (overlayDialog != null) {
                            overlayDialog.dismiss();
                            overlayDialog = null;
                        }
                    }
                });
                // Back finishes the activity rather than only closing the overlay, and returning
                // true consumes every key, so other keys do nothing while it shows.
                overlayDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            activity.finish();
                        }
                        return true;
                    }
                });
                overlayDialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Initiates the image search, after completing the screenstate setting neccessory to
     * for search process
     *
     * @param flag       if true, the sliding panel height is reset to 300dp
     * @param enginename the name of the engine used
     */
    public void performSearch(boolean flag, String enginename) {
        // The state is set first so a response arriving later is treated as the result of this
        // search.
        currentState = ScreenState.IMAGE_ANALYSING;
        slidingPanel.setEnabled(false);
        // Example: a 2000px screen at density 3 gives 2000 - 1200 = 800px. The value is stored but
        // not used elsewhere.
        panelHeight = activity.getResources().getDisplayMetrics().heightPixels - (int)
                dpToPx(400f);

        // When flag is true, the 300dp resize is posted to run after the current layout work.
        if (flag) {
            Handler newHandler = new Handler();
            newHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    slidingPanel.setPanelHeight((int) dpToPx(300f));
                }
            }, 0);
        }
        slidingPanel.setEnabled(false);
        // While analysing, the image layout takes touches and the crop box cannot be dragged;
        // showSearchResults and showNoResults turn touch back on.
        imageLayout.setShouldIntercept(true);
        imageLayout.setTouchEnabled(false);
        String notificationID = null, callerApp = null, xDid = null, xBan = null;
        if (activity.getIntent() != null) {

            notificationID = activity.getIntent().getStringExtra("notificationID");
            callerApp = activity.getIntent().getStringExtra("CALLER_APP");
            xDid = activity.getIntent().getStringExtra("x-did");
            xBan = activity.getIntent().getStringExtra("x-ban");
        }

        // The activity carries out the request; this class changes state again only when
        // showSearchResults or showNoResults is called.
        activity.forwardSearch(imagePath, roiString, textSearchRequest, enginename, imageSearch, notificationID, callerApp, xDid, xBan);
    }

    /**
     * Copies position, column index, row index and spacing, in that order, into a fresh
     * crop-layout box; a null input gives a box with none of them set.
     */
    private me.littlecheesecake.croplayout.b.a_2 toCropBox(AdGridConfig roiBox) {
        me.littlecheesecake.croplayout.b.a_2 box = new me.littlecheesecake.croplayout.b.a_2();
        if (roiBox != null) {
            box.a(roiBox.getPosition());
            box.b(roiBox.getColumnIndex());
            box.c(roiBox.getRowIndex());
            box.d(roiBox.getSpacing());
        }
        return box;
    }

    /**
     * This method is called when image analysis and search success
     * Show results from search.
     *
     * @param resultsData SR data
     */
    public void showSearchResults(SearchResultsData resultsData) {
        // Stored before broadcastFilterState so the broadcast, the filter panel and the title
        // count all see the new response.
        this.resultsData = resultsData;
        this.engine = resultsData.getFilterData().getEngine();
        // This also dismisses any loading dialog, e.g. the one shown by applyFilter.
        broadcastFilterState();
        showFirstLaunchOverlay();
        Log.d("ImageSearchUI", "Products to show are " + resultsData.getData().size());
        // Results are shown only while the screen is still analysing; in any other state the
        // response is not displayed and the screen returns to analysing.
        if (currentState == ScreenState.IMAGE_ANALYSING) {
            analysingLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            imageLayout.setShouldIntercept(true);
            imageLayout.setTouchEnabled(true);

            // The response may carry its own box as four strings, read in order as left, top,
            // right and bottom and parsed to ints.
            if (resultsData.isROIFromVisenze()) { //update to new ROI box provided by Visenze.
                List<String> newROI = resultsData.getROI();
                if (newROI != null) {
                    AdGridConfig newROIBox = new AdGridConfig(Integer.parseInt(newROI.get(0)),
                            Integer.parseInt(newROI.get(1)), Integer.parseInt(newROI.get(2)), Integer.parseInt(newROI.get(3)));
                    cropBox.a(toCropBox(newROIBox));
                    cropView.setUpdatedBox(cropBox);
                    roiBox = newROIBox;
                    // Registers the same drag update again for the new box, so later drags are
                    // written into it.
                    cropView.setOnBoxChangedListener(new me.littlecheesecake.croplayout.a.a_2() {
                        @Override
                        public void a(int left, int top, int right, int bottom) {
                            // Update ROI Box
                            roiBox.setPosition(left);
                            roiBox.setRowIndex(top);
                            roiBox.setColumnIndex(right);
                            roiBox.setSpacing(bottom);
                        }
                    });
                    // The ROI string now describes the box from the response, and next-page loads
                    // send it.
                    roiString = roiBox.getPosition() + "," + roiBox.getRowIndex() + "," + roiBox.getColumnIndex() + "," + roiBox.getSpacing();
                }
            }

            // Shadows the field. Example: a 2000px screen at density 3 gives 2000 - 600 = 1400px
            // for the panel.
            int panelHeight = activity.getResources().getDisplayMetrics().heightPixels - (int) dpToPx(200f);
            slidingPanel
                    .setPanelHeight(panelHeight);
            // Only the list area drags the panel, so taps on results are not taken as drags.
            slidingPanel.setDragView(R.id.searchresults_ListLinearLayout);


            Log.v("ROIISSUE", "display height ----->" + activity.getResources()
                    .getDisplayMetrics().heightPixels);
            Log.v("ROIISSUE", "SPanelHeight----->" + (activity.getResources()
                    .getDisplayMetrics().heightPixels - panelHeight));
            // This works out to 200dp in pixels, the y where the panel's top edge sits (600px at
            // density 3).
            int panelTop = activity.getResources().getDisplayMetrics().heightPixels - panelHeight;
            int imageBottom = cropView.getImageBottom();
            me.littlecheesecake.croplayout.b.a_2 displayBox = cropView.getDisplayBox();

            // Stays 0 when cropView has no display box, so no shift is applied below.
            int scaledDisplayBottom = 0;
            if (displayBox != null) {
                scaledDisplayBottom = displayBox.d();
            }

            Log.v("ROIISSUE", "Scalable ROI BOttom---->" + scaledDisplayBottom);
            Log.v("ROIISSUE", "ROI BOttom---->" + roiBox.getSpacing());

            // If the box bottom lies under the panel top, the image is moved up so that the box
            // bottom plus 80dp, capped at the image bottom, meets the panel top. Example: panelTop
            // 600, box bottom 700, 80dp = 240, image bottom 900 gives min(940, 900) = 900 and a
            // shift of -300.
            if (scaledDisplayBottom > panelTop) {
                slidingPanel.getChildAt(0).setTranslationY(panelTop - Math.min(scaledDisplayBottom + (int) dpToPx(80.0f), imageBottom));
            }

            slidingPanel.setEnabled(true);
            currentState = ScreenState.IMAGE_SEARCH_RESULTS;
        } else {
            // The analysing state is restored, with the panel disabled, though touch on the image
            // is turned back on.
            analysingLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            slidingPanel.setEnabled(false);
            currentState = ScreenState.IMAGE_ANALYSING;
            imageLayout.setShouldIntercept(true);
            imageLayout.setTouchEnabled(true);
        }

        // Runs after currentState is final, so the right title layout and result count appear.
        updateTitleBar();

        // In the results state this builds or refreshes the grid with the new data.
        setupResultsList();

    }

    /**
     * Shows the no results state
     */
    public void showNoResults() {
        // Also dismisses any loading dialog and republishes the current filter state.
        broadcastFilterState();
        RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.searchresults_analysingLayout);
        // Found here for the first time, so noResultsLayout is null until a search first returns
        // nothing; the header tap and Shop Now check for that.
        noResultsLayout = (LinearLayout) activity.findViewById(R.id.searchresults_noresults);
        layout.setVisibility(View.GONE);
        if (listLayout != null) {
            listLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
        }
        noResultsLayout.setVisibility(View.VISIBLE);
        // Any state other than the analysing and ROI states makes updateTitleBar show the page
        // title; this state also hides the result count.
        currentState = ScreenState.IMAGE_NO_SEARCH_RESULTS;
        imageLayout.setShouldIntercept(true);
        imageLayout.setTouchEnabled(true);
        updateTitleBar();
        // The same panel as slidingPanel, looked up again by id, sized to leave 200dp above it.
        SlidingUpPanelLayout newSlidingUpPanelLayout = (SlidingUpPanelLayout) activity
                .findViewById(R.id.sliding_layout);

        newSlidingUpPanelLayout
                .setPanelHeight(activity.getResources()
                        .getDisplayMetrics().heightPixels
                        - (int) dpToPx(200f));

        newSlidingUpPanelLayout.setEnabled(true);
    }

    /**
     * Each call sets the title bar listeners again and shows exactly one of the three title
     * layouts, chosen by currentState.
     */
    private void updateTitleBar() {
        RelativeLayout analysingTitleLayout = (RelativeLayout) activity
                .findViewById(R.id.searchresults_analysing_title_layout);
        ImageView analysingBackkey = (ImageView) activity.findViewById(R.id.searchresults_analysing_title_backkey);
        TextView titleResultsText = (TextView) activity.findViewById(R.id.searchresults_page_title_results);
        RelativeLayout roiTitleLayout = (RelativeLayout) activity.findViewById(R.id.searchresults_roi_title_layout);
        RelativeLayout pageTitleLayout = (RelativeLayout) activity.findViewById(R.id.searchresults_page_title_layout);
        ImageView pageBackkey = (ImageView) activity.findViewById(R.id.searchresults_page_title_backkey);
        ImageView searchIcon = (ImageView) activity.findViewById(R.id.searchresults_page_text_search_icon);
        ImageView homeKey = (ImageView) activity
                .findViewById(R.id.searchresults_page_homebutton);

        RelativeLayout cartWidgetButton = (RelativeLayout) activity.findViewById(R.id.cart_widget);
        // The badge is assigned only here, so setCartCount works only after the constructor's
        // first call.
        cartCountBadge = (TextView) activity.findViewById(R.id.cart_count_badge);

        cartWidgetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wish list opens only when a network is available; otherwise a short toast is
                // shown.
                if (ShopperDelightUtility.isNetworkConnected()) {
                    Intent intent = new Intent(activity, WishListScreen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                } else {
                    ShopperDelightUtility.showToast(v.getContext().getString(R.string
                            .no_internet_try_again), Toast.LENGTH_SHORT);
                }
            }
        });

        // One listener shared by the back controls of the analysing, ROI and results titles.
        OnClickListener backkeyListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }

        };

        // Home clears the task, starts the main screen, and then also runs the activity's back
        // handling.
        homeKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                /**
                 * Set here JS bundle path
                 */
                AppPreferences mPref = new AppPreferences();
                // When any bundle name is stored, a fixed bundle name is added as the extra, not
                // the stored value.
                if (mPref.getBundleName() != null)
                    intent.putExtra("ReactBundleName", "index.reactnative.bundle");
                activity.startActivity(intent);
                activity.onBackPressed();
            }
        });

        if (currentState == ScreenState.IMAGE_ANALYSING) {
            analysingTitleLayout.setVisibility(View.VISIBLE);
            pageTitleLayout.setVisibility(View.GONE);
            roiTitleLayout.setVisibility(View.GONE);
            analysingBackkey.setOnClickListener(backkeyListener);
        } else if (currentState == ScreenState.IMAGE_ROI_SELECTION) {
            roiTitleLayout.setVisibility(View.VISIBLE);
            TextView roiTitle = (TextView) activity.findViewById(R.id
                    .searchresults_roi_title_findingresults);
            ShopperDelightUtility.expandTouchArea(roiTitle);
            roiTitle.setOnClickListener(backkeyListener);
            pageTitleLayout.setVisibility(View.GONE);
            analysingTitleLayout.setVisibility(View.GONE);
        } else {
            analysingTitleLayout.setVisibility(View.GONE);
            roiTitleLayout.setVisibility(View.GONE);
            pageTitleLayout.setVisibility(View.VISIBLE);

            // The count reads resultsData, so this branch needs a response already stored: one
            // item shows "1 RESULT", any other size "N RESULTS", and null data leaves the previous
            // text.
            if (currentState != ScreenState.IMAGE_NO_SEARCH_RESULTS) {
                if (getResultsData().getData() != null && getResultsData().getData().size() == 1) {
                    titleResultsText.setText(getResultsData().getData().size() + " RESULT");
                } else if (getResultsData().getData() != null) {
                    titleResultsText.setText(getResultsData().getData().size() + " RESULTS");

                }
                titleResultsText.setVisibility(View.VISIBLE);
            } else {
                titleResultsText.setVisibility(View.GONE);
            }

            pageBackkey.setOnClickListener(backkeyListener);
            ShopperDelightUtility.expandTouchArea(pageBackkey);
            // The search icon opens the text search screen as a new activity on top of this one.
            searchIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TextSearchScreen.class);
                    activity.startActivity(intent);
                }
            });
        }

    }

    /**
     * Dismisses the loading dialog, then publishes the current results and filter state as JSON in
     * a local broadcast and in a static copy on the application. It then builds a new filter panel
     * whose handler sends a chosen request back through applyFilter.
     */
    private void broadcastFilterState() {
        dismissLoadingDialog();
        Intent intent = new Intent();
        // The filter state is added only once one exists; the results JSON is always added, even
        // when resultsData is still null.
        if (searchState != null)
            intent.putExtra(SearchFilterState.class.getName(), new Gson().toJson(searchState,
                    SearchFilterState.class));
        intent.putExtra(SearchResultsData.class.getName(), new Gson().toJson(resultsData,
                                                                             SearchResultsData.class));
        // The same results JSON is stored on the application.
        ShoppersDelightApplication.setSearchResultsJson(new Gson().toJson(
                        resultsData, SearchResultsData.class)
        );
        intent.setAction("com.samsungmall.filterApplied.FilterScreen");
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(intent);
        // A new panel is created on every call, with the current results and filter state.
        SearchResultsFilterPanel sortAndFilterScreenLayout = new SearchResultsFilterPanel();
        sortAndFilterScreenLayout.initSortAndFilter(activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 100 carries the chosen TextSearchRequest; the state object is
                    // created on first use and reused, and any other message code is ignored.
                    case 100:
                        TextSearchRequest request = (TextSearchRequest) msg.obj;
                        if (searchState == null)
                            searchState = new SearchFilterState();
                        searchState.setRequest(request);
                        applyFilter(searchState);
                        break;
                    default:
                        break;
                }
            }

        }, resultsData, searchState);
    }

    public void pause() {
        if (resultsList != null) {
            // Stops any scroll still in progress when the activity pauses.
            resultsList.stopScroll();
        }
    }


    private void setupResultsList() {
        // Only the results state builds the list, and it republishes filter state first; the other
        // states leave the list as it is.
        if (currentState == ScreenState.IMAGE_SEARCH_RESULTS) {
            broadcastFilterState();
            resultsList = (RecyclerView) activity.findViewById(R.id.searchresults_list);
            // Two columns: product cells fill one, while the wider item types span the whole row.
            final GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);

            goToTopButton = (ImageView) activity.findViewById(R.id.go_to_top);
            goToTopButton.setOnClickListener(scrollToTopListener);
            goToTopButton.setVisibility(View.GONE);

            resultsList.setLayoutManager(layoutManager);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int result;
                    // View type 0 takes one of the two columns, and types 1 and 2 take the full
                    // span; any other type returns -1.
                    switch (adapter.getItemViewType(position)) {
                        case 0:
                            result = 1;
                            break;
                        case 1:
                            result = layoutManager.getSpanCount();
                            break;
                        case 2:
                            result = layoutManager.getSpanCount();
                            break;

                        default:
                            result = -1;
                    }
                    return result;
                }
            });

            // The first call creates the adapter and adds the spacing decoration once; later calls
            // only swap in the latest data and request.
            if (adapter == null) {
                adapter = new SearchResultsAdapter2(getResultsData(), this, null, null);
                resultsList.addItemDecoration(new SpacingDecoration());
                resultsList.setAdapter(adapter);
                resultsList.setHasFixedSize(true);
            } else {
                adapter.setData(getResultsData(), textSearchRequest);
                adapter.notifyDataSetChanged();
            }

            loadMoreProgressBar = (LinearLayout) activity.findViewById(R.id.searchResultsLoadMoreProgressBar);
            loadMoreProgressBar.setVisibility(View.GONE);

            resultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // A state of 0 means the list has stopped (SCROLL_STATE_IDLE). The go-to-top
                    // button is hidden half a second later. The handler is null after destroy().
                    if (newState == 0 && handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goToTopButton.setVisibility(View.GONE);
                            }
                        }, 500);
                    }
                }

                @Override
                public void onScrolled(final RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    Log.d("ImageSearchUI", "dx- "+dx+" dy- "+dy);
                    Log.d("ImageSearchUI", "onScrolled:: findLastVisibleItemPosition is "+layoutManager.findLastVisibleItemPosition());
                    Log.d("ImageSearchUI", "onScrolled:: grid item count is "+layoutManager.getItemCount());
                    Log.d("ImageSearchUI", "onScrolled:: Lastpage is "+activity.hasMoreResults());

                    // Measured in pixels per scroll callback, in either direction.
                    int threshold = 10;

                    // A move of more than 10px drops any pending hide and shows the filter bar and
                    // go-to-top button; the idle callback hides the button again 500 ms after
                    // scrolling stops.
                    if (Math.abs(dy) > threshold) {

                        // Reset Handler on Scroll
                        handler.removeCallbacksAndMessages(null);

                        // Show Filter and GoToTop Button
                        goToTopButton.setVisibility(View.VISIBLE);
                        filterLayout.setVisibility(View.VISIBLE);

                    }

                    // Load More Block
                    if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - SearchResultsPresenter.HALF_PAGE_SIZE && dy > 5) {
                        // This asks for a page only when activity.hasMoreResults() returns false
                        // and the network is up; loadNextPage itself ignores calls while a load is
                        // in progress.
                        if (!activity.hasMoreResults() && ShopperDelightUtility.isNetworkConnected()) {
                            loadNextPage();
                        }
                    }
                    // A second check, six items from the end on a downward move of more than 2px,
                    // also shows the progress bar. Example: with 40 items, a last visible position
                    // of 34 or more is enough.
                    if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 6 && dy > 2) {
                        if (!activity.hasMoreResults()) {
                            loadMoreProgressBar.setVisibility(View.VISIBLE);
                            loadNextPage();
                        }
                    }

                }
            });
        } else if (currentState == ScreenState.IMAGE_ROI_SELECTION) {

        } else if (currentState == ScreenState.IMAGE_ANALYSING) {
            // Nothing is built here; the list is set up once the state becomes the results state.
            Log.d("ImageSearchUI", "No Content to update for this state" + currentState);
        }
    }

    private void loadNextPage() {
        // Only one page request at a time: the flag stays set until hideLoadMore clears it.
        if (!loadingInProgress) {
            Log.d("ImageSearchUI", "Enabling Loading flag and Loading Progress");
            loadingInProgress = true;
            // The same request, engine, ROI string and image flag as the current results are sent,
            // so the next page continues the same search.
            activity.searchWithRequest(textSearchRequest, engine, roiString, imageSearch);

        } else {
            Log.d("ImageSearchUI", "Loading in Progress!!!");
        }
    }

    public void hideLoadMore() {
        // Calls while no load is running change nothing and only log.
        if (loadingInProgress) {
            Log.d("ImageSearchUI", "Disabling Loading flag and removing Loading Progress");
            loadingInProgress = false;
            loadMoreProgressBar.setVisibility(View.GONE);
        } else {
            Log.d("ImageSearchUI", "Already Loading Disabled !!!");
        }
    }

    public boolean isLoadMoreVisible() {
        boolean visible = false;
        if (loadMoreProgressBar != null) {
            // isShown is false when the bar or any of its ancestors is hidden, not only when the
            // bar itself is.
            visible = loadMoreProgressBar.isShown();
        }

        return visible;
    }


    /**
     * The list comes from getResultsData(), not from the argument, and the title always uses the
     * plural form with the current size.
     */
    public void refreshResults(ArrayList<SearchMainData> products) {
        adapter.setData(getResultsData(), textSearchRequest);
        TextView titleResultsText = (TextView) activity.findViewById(R.id.searchresults_page_title_results);
        titleResultsText.setText(getResultsData().getData().size() + " RESULTS");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListStart() {

    }

    @Override
    public void onItemClick2(int position) {
        // The whole result set, the current filter request and the tapped position go to the
        // activity, with false as the last argument.
        activity.onResultClicked(resultsData, textSearchRequest, position, false);
    }

    @Override
    public void onItemVisible(int position) {

    }

    @Override
    public boolean isLightningDealActive() {
        // Always false, so the adapter is told no lightning deal is active.
        return false;
    }

    @Override
    public void onItemAction(int position) {

    }

    /**
     * Converts using the current display density; e.g. at density 3, 300dp gives 900px.
     */
    private float dpToPx(float dp) {
        Resources r = activity.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    private enum ScreenState {
        IMAGE_ROI_SELECTION,
        IMAGE_ANALYSING,
        IMAGE_SEARCH_RESULTS,
        IMAGE_NO_SEARCH_RESULTS, DEFAULT
    }

    /**
     * Holds the box as left in position, top in row index, right in column index and bottom in
     * spacing.
     */
    private AdGridConfig roiBox;
    /**
     * Either the four box values joined with commas or the fixed marker set when no box was given.
     */
    private String roiString;
    /**
     * Non-null only while the first-launch overlay is up; the OK button sets it back to null.
     */
    private android.app.Dialog overlayDialog;
    private ImageView shopNowButton;
    private me.littlecheesecake.croplayout.a_2 cropBox;
    private final EditPhotoView cropView;
    private SRPImageLayout imageLayout;
    /**
     * Set by bookmarkImage to the image path, or to the gallery source path when the intent
     * carries one.
     */
    private String filePath = "";
    private String imagePath;

    private View.OnClickListener scrollToTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Scrolls smoothly back to the first item; nothing happens after destroy() has cleared
            // the list.
            if (resultsList != null)
                resultsList.smoothScrollToPosition(0);
        }
    };
    /**
     * Shared by the scroll listener for delayed hiding of the go-to-top button; destroy() clears
     * it and sets it to null.
     */
    private Handler handler = new Handler();

    /**
     * Replaces any dialog already showing with a new one; cancelling it cancels the activity's
     * pending requests. Nothing is shown once the activity is finishing.
     */
    public void showLoadingDialog(String msg, boolean isCancellable) {
        if (!activity.isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = new LoadingDialog(activity);
            // Touches outside the dialog never close it; whether back does is decided by
            // isCancellable in show().
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.d("ImageSearchUI", "onCancel requests");
                    activity.cancelRequests();
                }
            });

            if (loadingDialog != null) {
                loadingDialog.show(msg, isCancellable);
            }
        }
    }

    /**
     * Nothing happens once the activity is finishing. The dialog reference is then kept for
     * destroy() to clean up.
     */
    public void dismissLoadingDialog() {
        if (!activity.isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Starts the given intent if the activity is still set
     */
    public void startActivityFrom(Intent intent) {
        // Starts the intent only while the activity reference is set.
        if (null != activity)
            activity.startActivity(intent);
    }

    /**
     * Later calls that use resultsList, adapter, handler or imageLayout fail after destroy(). The
     * code assumes adapter is non-null whenever resultsList is.
     */
    public void destroy() {
        if (resultsList != null) {
            // The adapter is taken off the list before it is cleared, so the list stops binding to
            // it.
            resultsList.setAdapter(null);
            resultsList = null;
            adapter.clear2();
            adapter = null;
        }

        if (handler != null) {
            // Drops the pending go-to-top hide before the handler is released.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (loadingDialog != null) {
            // destroy() closes the dialog with dismissDialog, unlike dismissLoadingDialog, which
            // stops doing anything once the activity is finishing.
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }

        if (analysingLayout != null) {
            analysingLayout = null;
        }

        if (imageLayout != null) {
            imageLayout = null;
        }
    }

    public void refresh() {
        if (adapter != null) {
            // Passed on to the adapter only when the list has been built.
            adapter.refreshNativeAds();
        }
    }

    public SearchResultsData getResultsData() {
        return resultsData;
    }

    /**
     * Stores the filter, shows a loading dialog that back cannot cancel, and searches again with
     * the last engine without resizing the panel. The dialog closes when showSearchResults or
     * showNoResults broadcasts the filter state.
     */
    public void applyFilter(SearchFilterState state) {
        this.searchState = state;
        this.textSearchRequest = state.getRequest();
        showLoadingDialog(activity.getString(R.string.searching_loading), false);
        performSearch(false, this.engine);
    }

    public void setCartCount(int count) {
        // Zero or a negative count hides the badge while keeping its space; 1 to 99 show the
        // number, and 100 or more show "99+".
        if (count > 0) {
            cartCountBadge.setVisibility(View.VISIBLE);

            if (count > 99) {
                cartCountBadge.setText("99+");
            } else
                cartCountBadge.setText(count + "");
        } else {
            cartCountBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * To hide Sort Menu if it is being shown
     *
     * @return true if the sort menu was hidden
     */
    public boolean handleBackPressed() {
        if (activity != null) {
            // A sort layout showing is hidden, and true tells the caller the back press has been
            // used up.
            RelativeLayout sortLayout = (RelativeLayout) activity.findViewById(R.id.sort_filter_main_LL);
            if (sortLayout != null && sortLayout.getVisibility() == View.VISIBLE) {
                sortLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    /*
     * Asks the user whether to bookmark the current image
     */
    public void bookmarkImage(boolean hasNetwork) {
        // This also dismisses any loading dialog and republishes filter state before the dialog
        // opens.
        broadcastFilterState();
        filePath = imagePath;
        Log.d("ImageSearchUI", "File Path is " + filePath);
        // When this intent extra is true, ADD only shows the already-bookmarked toast and
        // finishes, without copying anything.
        final boolean isAlreadyBookmarked = activity.getIntent().getBooleanExtra("isToShowBookmarkDialog", false);
        final long gallery_timestamp = activity.getIntent().getLongExtra("gallery_timestamp", 0);
        String gallerySrcPath = activity.getIntent().getStringExtra("gallery_src_file");
        // An image picked from the gallery is copied from its source path rather than from
        // imagePath.
        if (gallerySrcPath != null && !gallerySrcPath.isEmpty())
            filePath = gallerySrcPath;

        String bookmarkMessage;

        if (hasNetwork)
            bookmarkMessage = activity.getString(R.string.you_can_bookmark_this_picture_connected);
        else
            bookmarkMessage = activity.getString(R.string.you_can_bookmark_this_picture);

        DialogHelper dialogHelper = new DialogHelper(activity);

        dialogHelper.createConfirmDialog(activity.getString(R.string.add_picture_to_bookmarks),
                bookmarkMessage,
                "CANCEL",
                "ADD",
                new DialogHelper.AlertDialogListener() {
                    @Override
                    public void calledOnAlertDialogResponse(Message msg) {
                        // A message of -1 runs the save path and -2 only finishes; any other value
                        // leaves the activity open.
                        if (msg.what == -1) {
                            Log.d("ImageSearchUI", "Save to Bookmarks Now");
                            if (isAlreadyBookmarked) {
                                ShopperDelightUtility.showToast(activity.getString(R.string.image_already_bookmarked), Toast.LENGTH_SHORT);
                                activity.finish();
                            } else {
                                GalleryFileUtility galleryFileUtility = new GalleryFileUtility();
                                long time = gallery_timestamp;
                                // A missing timestamp defaults to the current time in
                                // milliseconds, which names the copied file.
                                if (time == 0) {
                                    Calendar calendar = Calendar.getInstance();
                                    time = calendar.getTime().getTime();
                                }
                                if (galleryFileUtility.copyFileToEsdFolder(filePath, time)) {
                                    Log.d("ImageSearchUI", "Added to Bookmarks");
                                    // The saved file's path under the .ESD folder uses the same
                                    // timestamp and is passed to ImageSaver.
                                    String imagePath = Environment.getExternalStorageDirectory() + "/.ESD/" + time
                                            + ".png";
                                    new ImageSaver(activity, imagePath, "image/jpg");
                                    ShopperDelightUtility.showToast(activity.getString(R.string.image_added_to_bookmarks), Toast.LENGTH_SHORT);
                                } else {
                                    ShopperDelightUtility.showToast(activity
                                            .getString(R.string.error_while_bookmarking), Toast.LENGTH_SHORT);
                                    Log.d("ImageSearchUI", "Adding to Bookmarks Failed");
                                }
                                // The same result code is set whether or not the copy succeeded,
                                // and the activity then closes.
                                activity.setResult(-1);
                                activity.finish();
                            }
                        } else if (msg.what == -2) {
                            activity.finish();
                        }
                    }
                });
    }

    /**
     * Adds 3dp gaps: a full-width ad gets only a bottom gap, and only while its height is not
     * zero, while product cells get gaps that depend on their column.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        public SpacingDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // For example, at density 3 every gap is 9px.
            int spacingInPixels = (int) dpToPx(3);
            if (adapter.getItemViewType(position) == 2) {
                // If Ad is visible
                if (view.getLayoutParams().height != 0) {
                    outRect.bottom = spacingInPixels;
                }
            } else if (adapter.getItemViewType(position) == 0) {
                // The right column (span index 1) gets right and bottom gaps, and the left column
                // gets left, right and bottom, so each row has 9px at both outer edges and 9px
                // between the cells at density 3.
                if (((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex() == 1) {
                    outRect.right = spacingInPixels;
                    outRect.bottom = spacingInPixels;
                } else {
                    outRect.left = spacingInPixels;
                    outRect.right = spacingInPixels;
                    outRect.bottom = spacingInPixels;
                }
            }
        }
    }
}
