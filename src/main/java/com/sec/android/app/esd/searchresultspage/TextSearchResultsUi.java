/*
 * Runs the text search results screen for a SearchResultsActivity. The constructor inflates the
 * layout, reads the serialized request from the intent and wires the header buttons, plus the
 * search bar unless pick-box mode is on. It then either builds the results grid or shows the
 * no-results view. New searches go out through startSearch to the activity, which calls back into
 * reloadData, updateSearchResults, hideLoadMore, cancelSearchLoading or showNoResults, while
 * filters round-trip through broadcastFilterState and applyFilter. The fields keyword,
 * searchRequest, filterState, nodeId, autoCorrectEnabled and serverOptedTextEngine carry the
 * current query into every load. For lightning-deal results a one-second timer counts deal clocks
 * down on the main thread and finishes the activity once none remain; destroy tears all of it
 * down.
 */
package com.sec.android.app.esd.searchresultspage;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.samsungmall.R;
import com.sec.android.app.esd.deals.DataObjects.DealsData;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter;
import com.sec.android.app.esd.textsearch.SuggestionAdapter;
import com.sec.android.app.esd.textsearch.SuggestionItem;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.textsearch.TrendingData;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ErrorLogger;
import com.sec.android.app.esd.utils.LoadingDialog;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.wishlist.WishListScreen;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the adapter's SearchResultsListener, so the adapter reports result taps, trending taps,
 * deal taps and list-top events back here and asks whether lightning-deal mode is on.
 */
public class TextSearchResultsUi implements SearchResultsListener
{
    /**
     * Stays null in pick-box mode because setupSearchBar is skipped there, so every method that
     * touches it first checks pickBoxMode or null.
     */
    private SearchAutoCompleteTextView searchView;
    private ImageView closeButton;
    /**
     * Current request sent with every load. It is seeded from the intent, replaced by applyFilter
     * and set to null by a fresh typed or suggested search.
     */
    private TextSearchRequest searchRequest;
    private RecyclerView resultsList;
    private SearchResultsAdapter2 resultsAdapter;
    private LinearLayout loadMoreProgressBar;
    private ImageView goToTopButton;

    private LinearLayout filterContainer;
    private LinearLayout noResultsLayout;
    private LinearLayout resultsContainer;
    private SearchResultsActivity activity = null;
    /**
     * True from loadNextPage until hideLoadMore, so the two scroll triggers in updateContent
     * cannot send a second page request while one is in flight.
     */
    private boolean loading = false;
    private SuggestionAdapter suggestionAdapter = null;
    private SearchResultsData resultsData;
    private String keyword;
    /**
     * Starts from the intent's "NodeID" extra and is sent with each load. Any typed or suggestion
     * search clears it, so later pages no longer carry it.
     */
    private String nodeId = null;
    private String launchedFrom = null;
    /**
     * Set to false only when the user taps their original keyword in the correction banner, so
     * that load asks for the literal text. A new typed or suggestion search sets it back to true.
     */
    private boolean autoCorrectEnabled = true;
    private RelativeLayout cartWidget;
    private ImageView homeButton;
    private TextView cartCountBadge;
    private LoadingDialog loadingDialog;
    /**
     * searchTimeout is posted here 400 ms after startSearch and removed by cancelSearchLoading, so
     * a response that arrives within 400 ms never shows the loading dialog. Both stay null in
     * pick-box mode.
     */
    private Handler searchHandler;
    private Runnable searchTimeout;
    /**
     * Refreshed from the filter data on each getResultsData call and passed back with page loads,
     * filter reruns and the literal-keyword rerun.
     */
    private String serverOptedTextEngine =null;
    private View filtersParent =null;
    private boolean pickBoxMode = false;
    private String searchSource = null;
    private String searchReferrer = null;
    /**
     * Null after a fresh typed search. Otherwise it is built from the intent's request or from the
     * filter panel's reply, and it is serialized into the filter broadcast.
     */
    private SearchFilterState filterState = null;
    private boolean lightningDeal = false;
    /**
     * Reused list that getSearchHistory refills on each call, so repeated suggestion builds do not
     * allocate a new history list.
     */
    private ArrayList<String> historyItems;
    /**
     * The Timer fires refreshTask on its own thread. The task posts to refreshHandler, which is
     * created with this object on the main thread, so the data and adapter are only touched on the
     * UI thread.
     */
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;
    private Handler refreshHandler = new Handler();
    /**
     * Set when go-to-top pauses the deal countdown; onListStart clears it and restarts the timer
     * once the list reaches the top.
     */
    private boolean pendingRefresh = false;

    /**
     * Dialog for activity-driven requests, kept apart from loadingDialog, which only the search
     * timeout shows.
     */
    private LoadingDialog requestDialog;

    /**
     * In lightning-deal mode the countdown is stopped before the smooth scroll, so the data set
     * does not change under the animation. pendingRefresh lets onListStart restart the countdown
     * once the top is reached.
     */
    private View.OnClickListener goToTopListener2 = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (resultsList != null)
            {
                if (lightningDeal)
                {
                    pendingRefresh = true;
                    cancelRefreshTimer();
                }
                resultsList.smoothScrollToPosition(0);
            }
        }
    };

    /**
     * Posts the delayed hide of the go-to-top button. A scroll clears its queue, so a hide that is
     * still pending is dropped while the list keeps moving.
     */
    private Handler scrollHandler = new Handler();

    public TextSearchResultsUi(final SearchResultsActivity contextParam, final String keywords, final SearchResultsData resultsDataParam, boolean pickBoxModeParam, String requestedFrom, String referrer, String resType)
    {
        activity = contextParam;
        keyword = keywords;
        resultsData = resultsDataParam;

        // Analytics events are only logged when the server response already contains trending or
        // deal items for this keyword.
        if (resultsDataParam.getTrending_data() != null && resultsDataParam.getTrending_data().getResult() != null && !resultsDataParam.getTrending_data().getResult().isEmpty())
        {
            Log.d("TextSearchUI", "TextSearchUI constructor: loaded trending now data");
            if (AnalyticsLogger.isEnabled()) {
                HashMap<String, String> eventInfoMap = new HashMap<>();
                eventInfoMap.put("KEYWORD", keywords);
                AnalyticsLogger.logEvent("TRENDING_NOW_RECEIVED_SRP", eventInfoMap);
            }
        }

        if (resultsDataParam.getDeals_results() != null && resultsDataParam.getDeals_results().getDeals() != null && !resultsDataParam.getDeals_results().getDeals().isEmpty())
        {
            Log.d("TextSearchUI", "TextSearchUI constructor: loaded deals data");
            if (AnalyticsLogger.isEnabled()) {
                HashMap<String, String> eventInfoMap = new HashMap<>();
                eventInfoMap.put("KEYWORD", keywords);
                AnalyticsLogger.logEvent("DEALS_RECEIVED_SRP", eventInfoMap);
            }
        }

        // Either the caller's resType "LIGHTNING_DEAL" or a response res_type of "LD", compared
        // without case, turns on the countdown behaviour used by pause, resume, reloadData and the
        // refresh timer.
        if((resType !=null && resType.equalsIgnoreCase("LIGHTNING_DEAL")) || ((resultsDataParam.getRes_type() !=null && resultsDataParam.getRes_type().equalsIgnoreCase("LD"))))
            lightningDeal = true;

        pickBoxMode = pickBoxModeParam;
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        activity.setContentView(R.layout.activity_search_results_text);

        Log.d("TextSearchUI","given keywords are"+keywords);
        nodeId = activity.getIntent().getStringExtra("NodeID");
        launchedFrom = activity.getIntent().getStringExtra("esd.intent.action.LAUNCHED_FROM");

        resultsContainer = (LinearLayout) activity.findViewById(R.id.searchresults_ListLinearLayout);
        filterContainer = (LinearLayout) activity.findViewById(R.id.filter_include);
        noResultsLayout = (LinearLayout) activity.findViewById(R.id.searchresults_text_noresultslayout);
        filtersParent = activity.findViewById(R.id.filters_parent);

        // Pick-box mode shows the keyword as a title instead of an editable field and hides the
        // correction banner. Its search icon opens the separate text search screen.
        if(pickBoxMode){
            TextView pickBoxTitle = (TextView)activity.findViewById(R.id.pickbox_title);
            pickBoxTitle.setText(keywords);
            pickBoxTitle.setVisibility(View.VISIBLE);

            LinearLayout searchLayout = (LinearLayout)activity.findViewById(R.id.search_LL);
            searchLayout.setVisibility(View.GONE);

            LinearLayout textCorrectionLayout = (LinearLayout)activity.findViewById(R.id.text_correction_LL);
            textCorrectionLayout.setVisibility(View.GONE);

            ImageView searchBitton = (ImageView)activity.findViewById(R.id.searchresults_text_search);
            searchBitton.setVisibility(View.VISIBLE);
            searchBitton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(activity, TextSearchScreen.class);
                    activity.startActivity(intent);
                }
            });

            // Here getFilterData() is dereferenced without a check. The filter bar is shown only
            // when at least one generic facet value came back.
            List<SearchMainDataForFilter.GenFacetsValue> mGenProductFacetsValues = resultsData.getFilterData().getGenFacetsValues();

            if(mGenProductFacetsValues !=null && mGenProductFacetsValues.size() > 0){
                filtersParent.setVisibility(View.VISIBLE);
            }else{
                filtersParent.setVisibility(View.GONE);
            }

        }

        // The "textSearchRequest" extra holds a Gson JSON TextSearchRequest. When it is present it
        // seeds both searchRequest and a filter state, so the first page load and the filter panel
        // start from the same request.
        String buildRequest = activity.getIntent().getStringExtra("textSearchRequest");
        if (buildRequest != null) {
            Gson gson = new Gson();
            searchRequest = gson.fromJson(buildRequest, TextSearchRequest.class);
            filterState = new SearchFilterState();
            filterState.setRequest(searchRequest);
        }

        searchSource = requestedFrom;
        searchReferrer = referrer;

        // Runs after resultsData and the intent fields are set, because setupSearchBar's
        // showAutoCorrect reads the response's revised query and the search bar shows keyword.
        setupHeaderButtons();

        // With results, the grid is built now. With an empty response, resultsList and
        // resultsAdapter stay null until a later reloadData calls updateContent.
        if (resultsDataParam.getData() != null && !resultsDataParam.getData().isEmpty()) {
            updateContent();
            resultsContainer.setVisibility(View.VISIBLE);
            noResultsLayout.setVisibility(View.GONE);
        } else {
            showNoResults(keywords);
        }

        if (!pickBoxMode) {
            searchHandler = new Handler();
            // Shows a cancellable loading dialog if the search has not answered within the post
            // delay. Cancelling it cancels requests and puts the last keyword back in the box. The
            // disable/enable pair around setText keeps afterTextChanged from fetching suggestions
            // for that restored text.
            searchTimeout = new Runnable() {
                @Override
                public void run() {
                    Log.d("TextSearchUI","Calling Run Method now");
                    loadingDialog = new LoadingDialog(activity);
                    loadingDialog.setCanceledOnTouchOutside(false);

                    loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            Log.d("TextSearchUI","onCancel");
                            activity.cancelRequests();
                            searchView.setEnabled(false);
                            searchView.setCursorVisible(false);
                            searchView.setAdapter(null);
                            searchView.dismissDropDown();
                            searchView.setText(keyword);
                            cartWidget.setVisibility(View.VISIBLE);
                            homeButton.setVisibility(View.VISIBLE);
                            closeButton.setVisibility(View.GONE);
                            searchView.setEnabled(true);
                        }
                    });
                    loadingDialog.show(activity.getString(R.string.load_searching),true);
                }
            };
        }
    }

    /**
     * Wires the back, home and cart controls. The cart badge starts hidden until setCartCount
     * reports a positive count. The method ends by building the editable search bar unless
     * pick-box mode is on.
     */
    private void setupHeaderButtons() {
        ImageView backKey = (ImageView) activity.findViewById(R.id.searchresults_text_back_key);
        cartCountBadge = (TextView) activity.findViewById(R.id.cart_count_badge);
        cartCountBadge.setVisibility(View.INVISIBLE);

        backKey.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsLogger.logEvent(activity.getApplicationContext(), "BACK_KEY", "TEXT_SEARCH_RESULTS");
                ComponentName cn = activity.getCallingActivity();
                // A launch from "SHARE_VIA_TEXT" simply finishes. Otherwise returnToHomeIfTaskRoot
                // gets the first chance, and the activity finishes itself only when that call
                // returns false.
                if (launchedFrom!= null && launchedFrom.equalsIgnoreCase("SHARE_VIA_TEXT")) {
                    activity.finish();
                } else {
                    boolean callIsFromMail = ShopperDelightUtility.returnToHomeIfTaskRoot(activity);
                    if (!callIsFromMail)
                    {
                        if (cn != null && cn.getClassName() != null && cn.getClassName().contains("Category")) {
                            activity.finish();
                        } else {
                            activity.finish();
                        }
                    }
                }
            }
        });
        ShopperDelightUtility.expandTouchArea(backKey);

        homeButton = (ImageView) activity.findViewById(R.id.searchresults_text_homebutton);
        cartWidget = (RelativeLayout) activity.findViewById(R.id.cart_widget);

        ShopperDelightUtility.expandTouchArea(homeButton);
        homeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsLogger.logEvent(activity.getApplicationContext(), "HOME_ICON_CLICK", "TEXT_SEARCH_RESULTS");
                // The home icon is hidden while the user types (see toggleClearButton), so it only
                // navigates when it is showing.
                if (v.getVisibility() == View.VISIBLE) {
                    Intent i = new Intent(activity, MainActivity.class);
                    // CLEAR_TOP together with CLEAR_TASK starts MainActivity as a fresh task. The
                    // bundle name extra is added only when the preferences hold one.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (new AppPreferences().getBundleName() != null) {
                        i.putExtra("ReactBundleName", "index.reactnative.bundle");
                    }
                    activity.startActivity(i);
                    activity.onBackPressed();
                }
            }
        });

        cartWidget.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsLogger.logEvent(activity.getApplicationContext(), "CART_ICON_CLICK", "TEXT_SEARCH_RESULTS");

                // The wish list screen opens only with a network connection; otherwise a toast
                // asks the user to try again.
                if (ShopperDelightUtility.isNetworkConnected())
                {

                   Intent intent = new Intent(activity, WishListScreen.class);
                    // REORDER_TO_FRONT brings an existing WishListScreen instance forward instead
                    // of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                }
                else
                {
                    ShopperDelightUtility.showToast(v.getContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                }
            }
        });

        if (!pickBoxMode) {
            setupSearchBar();
        }
    }

    /**
     * Sizes and wires the editable search box: key, text, editor and click listeners, the
     * suggestion dropdown geometry, a keyboard-state observer and a 64-character limit. It ends by
     * showing the correction banner if the response carried a revised query.
     */
    private void setupSearchBar()
    {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final LinearLayout searchbar = (LinearLayout) activity.findViewById(R.id.search_LL);
        ViewGroup.LayoutParams lp = searchbar.getLayoutParams();
        // The bar spans the screen minus 74 dp. For example, a 1080 px wide screen at density 3
        // gives 1080 − 222 = 858 px.
        lp.width = (int) (displayMetrics.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74,
                activity.getResources().getDisplayMetrics()));
        searchbar.requestLayout();


        searchView = (SearchAutoCompleteTextView) activity.findViewById(R.id.searchView);
        closeButton = (ImageView) activity.findViewById(R.id.close_button);
        // This text is set before the TextWatcher is added below, so the initial keyword does not
        // trigger a suggestion fetch.
        searchView.setText(keyword);

        searchView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event)
            {
                boolean isKeyReceived = false;
                // The back key is consumed (true is returned) after the keyboard is hidden.
                // Outside a "SHARE_VIA_TEXT" launch, the task-root check may send the user home.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    isKeyReceived = true;
                    Log.d("TextSearchUI", "OnKey - Back Key Received");
                    hideKeyboard();
                    if (launchedFrom == null || !launchedFrom.equalsIgnoreCase("SHARE_VIA_TEXT")) {
                        ShopperDelightUtility.returnToHomeIfTaskRoot(activity);
                    }
                }
                return isKeyReceived;
            }
        });

        searchView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
            {
                Log.d("TextSearchUI", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
            {
                Log.d("TextSearchUI", "onTextChanged + toggleLayout");
                toggleClearButton();
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
                Log.d("TextSearchUI", "afterTextChanged");

                // Code paths that set text themselves (setKeywordText, resetSearchField, the
                // cancel listener) disable the view first, so only user edits reach
                // fetchSuggestions.
                if (searchView.isEnabled()) {
                    if (s != null){
                        activity.fetchSuggestions(s.toString());
                    }
                }
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Soft keyboards often send a null event, and the ACTION_DOWN check keeps a key-up
                // from starting a second search. Blank or whitespace-only text shows a toast and
                // is not handled.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    CharSequence text = v.getText();
                    if (text != null && text.toString().trim().length() != 0) {
                        // A typed search drops the category node, turns autocorrect back on and
                        // makes sure the filter bar is visible before starting.
                        nodeId = null ;
                        autoCorrectEnabled = true;
                        if(filtersParent.getVisibility() == View.GONE){
                            filtersParent.setVisibility(View.VISIBLE);
                        }
                        activity.findViewById(R.id.filters_parent).setVisibility(View.VISIBLE);
                        startSearch(text + "", false, null);
                        handled =  true;
                    } else {
                        ShopperDelightUtility.showToast(activity.getString(R.string.type_searching), Toast.LENGTH_SHORT);
                    }
                }
                return handled;
            }
        });

        // A threshold of 1 lets the dropdown appear after a single character.
        searchView.setThreshold(1);
        searchView.setTextColor(Color.BLACK);
        searchView.setCursorVisible(false);

        searchView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Log.d("TextSearchUI", "OnClick");
                searchView.setCursorVisible(true);
                toggleClearButton();
            }
        });

        final FrameLayout backholder = (FrameLayout) activity.findViewById(R.id.searchresults_text_backholder);
        // The dropdown sits 3 dp below and 18 dp right of the box. Its width is the bar width plus
        // the back holder width, minus 16 dp.
        searchView.setDropDownVerticalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                activity.getResources().getDisplayMetrics()));
        searchView.setDropDownHorizontalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                activity.getResources().getDisplayMetrics()));
        searchView.setDropDownWidth(searchbar.getLayoutParams().width + backholder.getLayoutParams().width
                - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics()));

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                Log.d("TextSearchUI", "onItemClick");
                nodeId = null ;
                if(filtersParent.getVisibility() == View.GONE){
                    filtersParent.setVisibility(View.VISIBLE);
                }
                autoCorrectEnabled = true;
                // The query is read from the tapped row's tvSuggestionText view, so it matches
                // exactly what the row shows.
                startSearch(((TextView) view.findViewById(R.id.tvSuggestionText)).getText().toString(), false, null);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                searchView.setText("");
            }
        });

        // Runs on every layout pass and tells the search view whether the soft keyboard is up,
        // judged from the root view.
        searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                boolean keyboardShown = ShopperDelightUtility.isKeyboardShown(searchView.getRootView());

                if (keyboardShown)
                {
                    Log.d("TextSearchUI", "Keyboard Shown");
                }
                else
                {
                    Log.d("TextSearchUI", "Keyboard Hidden");
                }

                searchView.setKeyBoardShown(keyboardShown);
            }
        });

        InputFilter[] filterArray = new InputFilter[1];
        // LengthFilter returns null when an edit fits, so any non-null value means input was cut
        // or rejected, and a toast is shown. For example, pasting 10 characters into 60 keeps 4
        // and returns them, which raises the toast.
        filterArray[0] = new InputFilter.LengthFilter(64)
        {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                CharSequence src = source;
                CharSequence retVal = super.filter(src, start, end, dest, dstart, dend);
                if (retVal != null)
                {
                    ShopperDelightUtility.showToast(activity.getString(R.string.erroe_email_length), Toast.LENGTH_SHORT);
                }
                return retVal;
            }
        };
        searchView.setFilters(filterArray);
        // Passing true also resets the search field after the banner is set, which hides the clear
        // button and restores the cart and home icons.
        showAutoCorrect(true);
    }

    /**
     * When the response's revised_q is non-empty, the banner is shown and the box switches to the
     * corrected query. The typed keyword becomes a tappable span that reruns it literally with
     * autocorrect off. Otherwise the banner is hidden.
     */
    private void showAutoCorrect(boolean resetText)
    {
        final LinearLayout autoCorrectLayout = (LinearLayout) activity.findViewById(R.id.text_correction_LL);
        final TextView autoCorrectTextView = (TextView) activity.findViewById(R.id.text_correction_tv);


        if (resultsData != null && resultsData.getFilterData().getRevised_q() != null && !resultsData.getFilterData().getRevised_q().isEmpty())
        {
            final String autoCorrectResults = resultsData.getFilterData().getRevised_q();
            autoCorrectLayout.setVisibility(View.VISIBLE);
            // Read before setKeywordText overwrites the box, so the banner and the rerun keep what
            // the user actually typed.
            final String typedKeyword = searchView.getText().toString();
            // Both the corrected query and the typed text are formatted into the banner. The span
            // below is placed with lastIndexOf, so if the typed text also appears inside the
            // corrected query, the span lands on its last occurrence.
            final String autoCorrectText = String.format(activity.getString(R.string.autocorrect_format), autoCorrectResults, typedKeyword);
            setKeywordText(autoCorrectResults);
            SpannableString autoCorrectSpannaleString = new SpannableString(autoCorrectText);
            ClickableSpan spanClick = new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    autoCorrectLayout.setVisibility(View.GONE);
                    setKeywordText(typedKeyword);
                    autoCorrectEnabled = false;
                    startSearch(typedKeyword, false, serverOptedTextEngine);
                }

                public void updateDrawState(TextPaint ds)
                {// override updateDrawState
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false); // set to false to remove underline
                }
            };

            // A blank typed keyword leaves the banner text unset. setSpan throws if the keyword is
            // not found (index −1), which the catch logs.
            if (typedKeyword != null && !TextUtils.isEmpty(typedKeyword.trim()) && autoCorrectText != null &&
                    autoCorrectText.trim().length() > 0)
            {
                try
                {
                    autoCorrectSpannaleString.setSpan(spanClick,
                            autoCorrectText.lastIndexOf(typedKeyword),
                            autoCorrectText.lastIndexOf(typedKeyword) + typedKeyword.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                    ForegroundColorSpan foreColor =
                            new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.menu_selector));
                    autoCorrectSpannaleString
                            .setSpan(foreColor, autoCorrectText.lastIndexOf(typedKeyword),
                                    autoCorrectText.lastIndexOf(typedKeyword) + typedKeyword.length(),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    //set Text to label
                    autoCorrectTextView.setText(autoCorrectSpannaleString);

                    // Without LinkMovementMethod the ClickableSpan would never receive taps.
                    autoCorrectTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                catch (Exception e)
                {
                    Log.d("TextSearchUI", "Runtime excep. to track" + e.getMessage());
                    ErrorLogger.logException(e);
                }

                // Only the call from setupSearchBar passes true; cancelSearchLoading refreshes the
                // banner without touching the field.
                if (resetText)
                {
                    resetSearchField();
                }
            }
        }
        else
        {
            autoCorrectLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Updates both the keyword field and the box. Disabling around setText keeps the TextWatcher
     * from fetching suggestions for text the code wrote itself.
     */
    private void setKeywordText(String text)
    {
        keyword = text;
        searchView.setEnabled(false);
        searchView.setText(text);
        searchView.setEnabled(true);
    }


    /**
     * While the box has text, the cart and home icons give way to the clear button. An empty box
     * only hides the clear button; the icons come back through startSearch, resetSearchField or
     * cancelSearchLoading.
     */
    private void toggleClearButton()
    {
        if (searchView.getText().length() == 0)
        {
            closeButton.setVisibility(View.GONE);
        }
        else
        {
            cartWidget.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    public void stopScrolling() {
        if( resultsList != null ) {
            resultsList.stopScroll();
        }
    }

    /**
     * Stops the countdown so no ticks run in the background. resume later rebuilds the clocks from
     * the deal data.
     */
    public void pause() {
        if( lightningDeal ) {
            cancelRefreshTimer();
        }
        stopScrolling();
    }

    /**
     * Recomputes deal timers and drops expired deals, since the countdown was stopped while
     * paused. If any deals remain the adapter is rebound and the countdown restarts; otherwise a
     * toast is shown and the activity finishes.
     */
    public void resume() {
        if( lightningDeal && resultsData != null && resultsData.getData() != null ) {
            // Cancelled first because scheduleRefresh only creates a task when none exists, so one
            // task runs at a time.
            cancelRefreshTimer();
            ShopperDelightUtility.updateDealTimers(resultsData.getData());
            ShopperDelightUtility.removeExpiredDeals(resultsData.getData());
            if (resultsData != null && resultsData.getData() != null && resultsData.getData().size() > 0) {
                resultsAdapter.setData(resultsData, searchRequest);
                resultsAdapter.notifyDataSetChanged();
                scheduleRefresh();
            } else {
                ShopperDelightUtility.showToast(activity.getString(R.string.deals_expired), Toast.LENGTH_SHORT);
                activity.finish();
            }
        }
    }

    /**
     * Sends the filter state (when set) and the results as Gson JSON in a local broadcast, and
     * also stores the results JSON on the application. It then attaches a filter panel whose
     * handler turns a what == 100 message carrying a TextSearchRequest into applyFilter.
     */
    public void broadcastFilterState() {
        Intent intent = new Intent();

        if( filterState != null ) {
            Gson gson = new Gson();
            String json = gson.toJson(filterState, SearchFilterState.class);
            intent.putExtra(SearchFilterState.class.getName(), json);
        }

        Gson gson = new Gson();
        String json = gson.toJson(resultsData, SearchResultsData.class);
        intent.putExtra(SearchResultsData.class.getName(), json);

        ShoppersDelightApplication.setSearchResultsJson(json);

        intent.setAction("com.samsungmall.filterApplied.FilterScreen");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);


        SearchResultsFilterPanel searchResultsFilterPanel = new SearchResultsFilterPanel();


        searchResultsFilterPanel.initSortAndFilter(activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 100:
                        TextSearchRequest textSearchRequest = (TextSearchRequest) msg.obj;
                        // A filter chosen after a fresh search arrives with filterState null, so a
                        // new holder is created for the request.
                        if( filterState == null ) {
                            filterState = new SearchFilterState();
                        }
                        filterState.setRequest(textSearchRequest);
                        applyFilter(filterState);
                        break;
                    default:
                        break;
                }
            }
        }, resultsData, filterState);
    }


    /**
     * Adds spacing by item view type. Type 1 rows get 10 dp above and 2 dp below. Type 0 grid
     * cells get 3 dp: the cell at span index 1 gets right and bottom, the other gets left, right
     * and bottom. Type 2 rows get 3 dp below only when their layout height is non-zero.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        public ItemSpacingDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);

            if(resultsAdapter.getItemViewType(position) == 1) {
                outRect.top = dpToPx(10.0f);
                outRect.bottom = dpToPx(2.0f);
            } else if(resultsAdapter.getItemViewType(position) == 0) {
                // Only type 0 cells take a single span (see the span lookup), so their layout
                // params carry a span index of 0 or 1.
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                int spanIndex = lp.getSpanIndex();
                int space = dpToPx(3.0f);
                if (spanIndex == 1) {

                    outRect.right = space;
                    outRect.bottom = space;
                } else {
                    outRect.left = space;
                    outRect.right = space;
                    outRect.bottom = space;
                }
            } else if(resultsAdapter.getItemViewType(position) == 2) {
                if(view.getLayoutParams().height !=0){
                    outRect.bottom = dpToPx(3.0f);
                }
            }
        }
    }

    /**
     * Rounds density times dp. For example, 10 dp at density 2.625 gives 26.25, which rounds to 26
     * px.
     */
    private static int dpToPx(float dp) {
        return Math.round(ShoppersDelightApplication.getAppContext().getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Builds the results grid once. It broadcasts the filter state, sets a two-column layout with
     * full-width rows for non-product types, attaches the spacing decoration and adapter, and
     * installs the scroll listener that drives go-to-top visibility and paging.
     */
    @TargetApi(Build.VERSION_CODES.M)
      private void updateContent() {
        Log.d("TextSearchUI","TextSearchUI : updateContent");

        // Broadcast first so the filter screen and the stored JSON describe the same data the
        // adapter is about to show.
        broadcastFilterState();

        resultsList = (RecyclerView) activity.findViewById(R.id.searchresults_list);

        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);

        resultsList.setLayoutManager(layoutManager);
        // Type 0 items take one of the two spans, so products sit two to a row. Types 1 through 4
        // take the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int i)
            {
                int returnValue = -1;
                switch (resultsAdapter.getItemViewType(i))
                {
                    case 2:
                        returnValue = layoutManager.getSpanCount();
                        break;
                    case 0:
                        returnValue = 1;
                        break;
                    case 1:
                        returnValue = layoutManager.getSpanCount();
                        break;
                    case 3:
                        returnValue = layoutManager.getSpanCount();
                        break;
                    case 4:
                        returnValue = layoutManager.getSpanCount();
                        break;
                    default:
                        break;
                }
                return returnValue;
            }
        });

        resultsList.addItemDecoration(new ItemSpacingDecoration());


        // getResultsData also refreshes serverOptedTextEngine from the response before the adapter
        // gets the data.
        resultsAdapter = new SearchResultsAdapter2(getResultsData(), this, searchSource, searchReferrer);
        resultsList.setAdapter(resultsAdapter);
        resultsList.setHasFixedSize(true);

        resultsList.setNestedScrollingEnabled(false);

        loadMoreProgressBar = (LinearLayout) activity.findViewById(R.id.LoadMoreprogressBar);

        goToTopButton = (ImageView) activity.findViewById(R.id.go_to_top);
        goToTopButton.setOnClickListener(goToTopListener2);
        goToTopButton.setVisibility(View.GONE);

        resultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops, the go-to-top button hides after 500 ms unless another
                // scroll clears the pending hide.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goToTopButton.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                Log.d("TextSearchUI","dx- "+dx+ " dy- "+dy);
                Log.d("TextSearchUI","onScrolled:: findLastVisibleItemPosition is " + layoutManager.findLastVisibleItemPosition());

                // A vertical move of more than 10 px cancels any pending hide and shows both the
                // go-to-top button and the filter bar.
                if (Math.abs(dy) > 10) {
                    scrollHandler.removeCallbacksAndMessages(null);
                    goToTopButton.setVisibility(View.VISIBLE);
                    filterContainer.setVisibility(View.VISIBLE);
                }

                // The first trigger fires within HALF_PAGE_SIZE items of the end while scrolling
                // down more than 5 px, and needs a network connection. Both triggers act only when
                // activity.hasMoreResults() returns false.
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - SearchResultsPresenter.HALF_PAGE_SIZE && dy > 5) {
                    if (!activity.hasMoreResults()) {
                        if (ShopperDelightUtility.isNetworkConnected()) {
                            loadNextPage();
                        }
                    }
                }
                // The second trigger also shows the progress bar. For example, with 40 items and a
                // last visible position of 35, the check 35 ≥ 34 passes when dy > 2. The loading
                // flag in loadNextPage lets only one of the triggers send a request.
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 6 && dy > 2 )
                {
                    if (!activity.hasMoreResults())
                    {
                            loadMoreProgressBar.setVisibility(View.VISIBLE);
                            loadNextPage();
                    }
                }
            }
        });
    }


    /**
     * Called when the list reaches its start. It restarts the deal countdown only if go-to-top
     * paused it.
     */
    @Override
    public void onListStart()
    {
        if( lightningDeal && pendingRefresh ) {
            pendingRefresh = false;
            scheduleRefresh();
        }
    }

    /**
     * Sends the current keyword, request, node, autocorrect flag and engine, so the next page
     * matches the query behind the page already shown.
     */
    private void loadNextPage()
    {
        if (!loading)
        {
            Log.d("TextSearchUI","Enabling Loading flag and Loading Progress");
            loading = true;
            activity.loadTextSearch(keyword, searchRequest, nodeId, autoCorrectEnabled, serverOptedTextEngine);
        }
        else
        {
            Log.d("TextSearchUI","Loading in Progress!!!");
        }
    }

    /**
     * The activity calls this when a page load ends. It clears the loading flag and hides the
     * progress bar, or only logs if no load was flagged.
     */
    public void hideLoadMore()
    {
        if (loading)
        {
            Log.d("TextSearchUI","Disabling Loading flag and removing Loading Progress");
            loading = false;
            loadMoreProgressBar.setVisibility(View.GONE);
        }
        else
        {
            Log.d("TextSearchUI","Already Loading Disabled !!!");
        }
    }

    public boolean isLoadMoreShown()
    {
        // isShown also needs every ancestor visible, so a bar hidden along with its container
        // reports false.
        if (loadMoreProgressBar != null)
            return loadMoreProgressBar.isShown();
        else
            return false;
    }

    /**
     * Rebinds the adapter to resultsData, which holds the merged pages. In lightning-deal mode the
     * clocks are recomputed first, and the activity finishes if every deal has expired.
     */
    public void updateSearchResults(final ArrayList<SearchMainData> aditionalData)
    {
        if (resultsAdapter != null)
        {
            if( lightningDeal ) {
                cancelRefreshTimer();
                ShopperDelightUtility.updateDealTimers(resultsData.getData());
                ShopperDelightUtility.removeExpiredDeals(resultsData.getData());
                if (resultsData.getData() != null && resultsData.getData().size() > 0) {
                    scheduleRefresh();
                } else {
                    ShopperDelightUtility.showToast(activity.getString(R.string.deals_expired), Toast.LENGTH_SHORT);
                    activity.finish();
                }
            }
            resultsAdapter.setData(resultsData, searchRequest);
            resultsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the response to a new search. If the grid was never built it is built now; otherwise
     * the engine is re-read, the filters re-broadcast and the adapter rebound. The list then
     * returns to the top, and the keyword is recorded in history.
     */
    public void reloadData(final ArrayList<SearchMainData> aditionalData, final String newKeyword)
    {
        if( lightningDeal ) {
            cancelRefreshTimer();
            ShopperDelightUtility.updateDealTimers(resultsData.getData());
            ShopperDelightUtility.removeExpiredDeals(resultsData.getData());
            if (resultsData.getData() != null && resultsData.getData().size() > 0) {
                scheduleRefresh();
            } else {
                ShopperDelightUtility.showToast(activity.getString(R.string.deals_expired), Toast.LENGTH_SHORT);
                activity.finish();
            }
        }
        if (resultsAdapter == null) {
            updateContent();
        } else {
            getResultsData();
            broadcastFilterState();
            resultsAdapter.setData(resultsData, searchRequest);
            resultsAdapter.notifyDataSetChanged();
        }

        // Reached only after updateContent or an existing adapter, so resultsList is set by this
        // point.
        resultsList.scrollToPosition(0);
        keyword = newKeyword;
        if (!pickBoxMode) {
            ShopperDelightUtility.addToHistory(newKeyword);
            // startSearch disabled the box, so it is turned back on here now that results have
            // arrived.
            searchView.setEnabled(true);
        }

        resultsContainer.setVisibility(View.VISIBLE);
        filterContainer.setVisibility(View.VISIBLE);
        noResultsLayout.setVisibility(View.GONE);


        // Logs the same analytics as the constructor, now for the new keyword.
        if (resultsData.getTrending_data() != null && !resultsData.getTrending_data().getResult().isEmpty()) {
            Log.d("TextSearchUI","reLoadData: loaded trending data");
            if (AnalyticsLogger.isEnabled()) {
                HashMap<String, String> eventInfoMap = new HashMap<>();
                eventInfoMap.put("KEYWORD", keyword);
                AnalyticsLogger.logEvent("TRENDING_NOW_RECEIVED_SRP", eventInfoMap);
            }
        }

        if (resultsData.getDeals_results() != null && !resultsData.getDeals_results().getDeals().isEmpty()) {
            Log.d("TextSearchUI","reLoadData: loaded deals data");
            if (AnalyticsLogger.isEnabled()) {
                HashMap<String, String> eventInfoMap = new HashMap<>();
                eventInfoMap.put("KEYWORD", keyword);
                AnalyticsLogger.logEvent("DEALS_RECEIVED_SRP", eventInfoMap);
            }
        }
    }

    /**
     * Removes the pending dialog post, so a fast response never shows it, and dismisses the dialog
     * if it already appeared. It then refreshes the banner from the current data without resetting
     * the field, and restores the header. Nothing happens in pick-box mode or while the activity
     * is finishing.
     */
    public void cancelSearchLoading()
    {
        if( !pickBoxMode && !activity.isFinishing() ) {
            searchHandler.removeCallbacks(searchTimeout);
            if (loadingDialog != null) {
                loadingDialog.dismissDialog();
            }
            showAutoCorrect(false);
            closeButton.setVisibility(View.GONE);
            cartWidget.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            searchView.setCursorVisible(false);
            searchView.dismissDropDown();
            searchView.setEnabled(true);
        }
    }

    /**
     * Records the keyword and swaps the results and filter bar for the no-results layout. The
     * camera image depends on whether the application reports vision intelligence as available.
     */
    public void showNoResults(final String newKeyword)
    {
        keyword = newKeyword;
        noResultsLayout.setVisibility(View.VISIBLE);
        resultsContainer.setVisibility(View.GONE);
        filterContainer.setVisibility(View.GONE);

        Button startShoppingButton = (Button) activity.findViewById(R.id.searchresults_no_results_start_shopping_button);
        // The button is at least half the screen width.
        startShoppingButton.setMinWidth(ShopperDelightUtility.getScreenWidth() / 2);
        ImageView imgCamera = (ImageView) activity.findViewById(R.id.searchresults_text_noresultslayout_camera_image);
        if (((ShoppersDelightApplication) activity.getApplicationContext()).isVisionIntelligenceAvailable()) {
            imgCamera.setImageResource(R.drawable.esd_ic_bixby_mtrl);
        } else {
            imgCamera.setImageResource(R.drawable.tw_ic_visual_search_mtrl);
        }
        startShoppingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabled at once so a double tap cannot open the camera twice before finish
                // takes effect.
                v.setEnabled(false);

                ShopperDelightUtility.openCamera(activity);
                activity.finish();
            }
        });
    }

    /**
     * Shows a one-button notice with an empty negative label and "OK" as the positive label. The
     * listener only logs the OK press.
     */
    public void showNoInternetDialog()
    {
        DialogHelper mainSearchDialogHelper = new DialogHelper(activity);

        String forceUpdateMessage  = activity.getString(R.string.no_internet);
        String forceUpdateTitleMessge  = activity.getString(R.string.check_internet_try_again);
        String notNowButtonString  = "";
        String updateButtonString = "OK";
        DialogHelper.AlertDialogListener alertDialogListener = new DialogHelper.AlertDialogListener()
        {
            public void calledOnAlertDialogResponse(Message msg)
            {
                if (msg.what == DialogInterface.BUTTON_POSITIVE)
                {
                    Log.d("TextSearchUI", "OK is pressed");
                }
            }
        };
        mainSearchDialogHelper.showConfirmDialog(forceUpdateTitleMessge,forceUpdateMessage,notNowButtonString,updateButtonString,alertDialogListener);
    }

    /**
     * Replaces the shared data object that the adapter rebinds, the countdown and the analytics
     * all read.
     */
    public void setResultsData(SearchResultsData resultsDataParam)
    {
        resultsData = resultsDataParam;
    }

    /**
     * Also records the engine named in the response's filter data, which must be non-null whenever
     * resultsData is set. The value is then used by later loads.
     */
    public SearchResultsData getResultsData()
    {
        if (resultsData != null)
        {
            serverOptedTextEngine = resultsData.getFilterData().getEngine();
            Log.d("TextSearchUI", "mServerOptedTextEngine VALUE" + serverOptedTextEngine);
        }
        return resultsData;
    }


    /**
     * Tidies the search box, then hands the product position to the activity with the trending
     * flag set to false.
     */
    @Override
    public void onItemClick2(int position)
    {
        resetSearchField();
        activity.onResultClicked(resultsData, searchRequest, position, false);
    }

    /**
     * The position indexes the trending results list. Analytics take the first store and its first
     * offer for the store, title and price, and the activity is told the tap was on trending data.
     */
    @Override
    public void onItemVisible(int position) {
        resetSearchField();
        SearchMainData smData = resultsData.getTrending_data().getResult().get(position);

        if (AnalyticsLogger.isEnabled()) {
            HashMap<String, String> eventInfoMap = new HashMap<>();
            eventInfoMap.put("POSITION", Integer.toString(position));
            eventInfoMap.put("STORE", smData.getStores().get(0).getStoreId());
            eventInfoMap.put("PRODUCT TITLE", smData.getStores().get(0).getOffers().get(0).getProductTitle());
            eventInfoMap.put("PRICE", Double.toString(smData.getStores().get(0).getOffers().get(0).getPrice().getAmount()));
            AnalyticsLogger.logEvent("TRENDING_NOW_CLICK_SRP", eventInfoMap);
        }

        activity.onResultClicked(resultsData, searchRequest, position, true);
    }

    /**
     * The position indexes the deals list. With a network connection, the deal's cta URL opens in
     * a view intent carrying the response's "x-did" value; without one, a toast is shown.
     */
    @Override
    public void onItemAction(int position) {
        DealsData dealsData = resultsData.getDeals_results().getDeals().get(position);

        if (AnalyticsLogger.isEnabled()) {
            HashMap<String, String> eventInfoMap = new HashMap<>();
            eventInfoMap.put("POSITION", Integer.toString(position));
            eventInfoMap.put("STORE", dealsData.getStoreId());
            eventInfoMap.put("PRODUCT TITLE", dealsData.getTitle());
            eventInfoMap.put("PRICE", Double.toString(dealsData.getPrice().getAmount()));
            AnalyticsLogger.logEvent("DEALS_CLICK_SRP", eventInfoMap);
        }

        Log.d("TextSearchUI","onSRPDealsProductsSelected "+position+dealsData.getStoreId()+" "+dealsData.getTitle()+" "+ Double.toString(dealsData.getPrice().getAmount()));
        if (resultsData.getDeals_results() != null) {
            if( position < 0 ) {
                Log.d("TextSearchUI","onDealsSelected invalid position"+position);
            } else if (!ShopperDelightUtility.isNetworkConnected()) {
                ShopperDelightUtility.showToast(activity.getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            } else {
                // The URL is opened only when the deal carries a cta.
                String dealURL = resultsData.getDeals_results().getDeals().get(position).getCta();
                if (dealURL != null) {
                    Intent deals = new Intent(Intent.ACTION_VIEW);
                    deals.putExtra("x-did", resultsData.getXdid());
                    deals.setData(Uri.parse(dealURL));
                    activity.startActivity(deals);
                }
            }
        } else {
            Log.d("TextSearchUI","Deals Data is empty");
        }
    }

    @Override
    public boolean isLightningDealActive() {
        // Lets the adapter adjust its rendering for lightning-deal results.
        return lightningDeal;
    }


    /**
     * Returns the application's cached trending keywords, or null when none are cached.
     */
    private List<String> getTrendingKeywords()
    {

        TrendingData trendingData = ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getTrendingData();
        List<String> keywords = null;
        if (trendingData != null)
        {
            keywords = trendingData.getTrending();
        }
        return keywords;
    }

    /**
     * The recent-search preference is one string split on ">". For example, "tv>phone" gives [tv,
     * phone]. The fixed-size Arrays.asList result is copied into the reusable historyItems list.
     * Returns null when no history is stored.
     */
    private List<String> getSearchHistory()
    {
        List<String> list = null;
        String search_history = new AppPreferences().getRecentSearch();
        if (search_history != null)
        {
            list = Arrays.asList(search_history.split(">"));
            if (historyItems == null)
            {
                historyItems = new ArrayList<String>(list);
            }
            else
            {
                historyItems.clear();
                historyItems.addAll(list);
            }
            list = historyItems;
        }
        return list;
    }

    /**
     * Orders suggestions as live results first, then trending keywords marked as heading, then
     * history marked as recent heading. For example, live [a], trending [b, c] and history [d]
     * give four items in that order. liveSuggestions must not be null.
     */
    public List<SuggestionItem> buildSuggestions(List<String> liveSuggestions)
    {
        ArrayList<SuggestionItem> items = new ArrayList<SuggestionItem>();
        for (String liveSuggestion : liveSuggestions)
        {
            SuggestionItem item = new SuggestionItem();
            item.setHeading(false);
            item.setText(liveSuggestion);
            items.add(item);
        }
        List<String> trendingKeywords = getTrendingKeywords();
        if (trendingKeywords != null)
        {
            for (String trendingKeyword : trendingKeywords)
            {
                SuggestionItem item = new SuggestionItem();
                item.setHeading(true);
                item.setText(trendingKeyword);
                items.add(item);
            }
        }
        List<String> historyKeywords = getSearchHistory();
        if (historyKeywords != null)
        {
            for (String historyKeyword : historyKeywords)
            {
                SuggestionItem item = new SuggestionItem();
                item.setRecentHeading(true);
                item.setText(historyKeyword);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Hides and detaches the dropdown when the list is empty, the box is disabled or the search
     * dialog is showing. Otherwise it refreshes the attached adapter or creates a new one, filters
     * by the current text and shows it. The list is cast to ArrayList, which buildSuggestions
     * returns.
     */
    public void updateSuggestionDropdown(List<SuggestionItem> suggestions)
    {
        Log.d("TextSearchUI", "viewModificationAfterTextChanged: ");
        if( !activity.isFinishing() && suggestions != null ) {
            if (!(suggestions.size() > 0) || !searchView.isEnabled() || (loadingDialog != null && loadingDialog.isShowing()))
            {
                searchView.setAdapter(null);
                suggestionAdapter = null;
                searchView.dismissDropDown();
            }
            else
            {
                Log.d("TextSearchUI", "viewModificationAfterTextChanged: size is " + suggestions.size());
                if (suggestionAdapter != null && searchView.getAdapter() != null)
                {
                    suggestionAdapter.setAllItems((ArrayList<SuggestionItem>) suggestions);
                    suggestionAdapter.notifyDataSetChanged();
                }
                else
                {
                    suggestionAdapter = new SuggestionAdapter(activity,(ArrayList<SuggestionItem>) suggestions,null);
                    searchView.setAdapter(suggestionAdapter);
                }
                suggestionAdapter.getFilter().filter(searchView.getText(), null);
                try
                {
                    // showDropDown throws BadTokenException if the window is no longer valid, so
                    // that case is logged instead of crashing.
                    searchView.showDropDown();
                }
                catch (WindowManager.BadTokenException e)
                {
                    ErrorLogger.logException(e);
                }
            }
        }
    }

    /**
     * With brodcastFilter false this is a fresh search: the filter and request are dropped and the
     * search is logged. With true it reruns the current text with the request applyFilter set. The
     * engine parameter shadows the field, so typed searches pass null and reruns pass the stored
     * engine.
     */
    private void startSearch(final String text, boolean brodcastFilter, String serverOptedTextEngine)
    {
        if (!brodcastFilter) {
            filterState = null;
            searchRequest = null;
        }
        Log.d("TextSearchUI","startSearch");
        if (!brodcastFilter)
        {
            AnalyticsLogger.logEvent((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext(),
                    "TEXT_SEARCH_SCREEN",
                    "SEARCH",
                    "TEXT_SEARCH_ACTION",
                    text,
                    -1);

            if (AnalyticsLogger.isEnabled()) {
                HashMap<String, String> eventInfoMap = new HashMap<>();
                eventInfoMap.put("KEYWORD", text);
                AnalyticsLogger.logEvent("TEXT_SEARCH_EVENT", eventInfoMap);
            }
        }
        if( !pickBoxMode ) {
            hideKeyboard();
            searchView.setAdapter(null);
            searchView.dismissDropDown();
            searchView.clearFocus();
            // The box stays disabled until reloadData or cancelSearchLoading turns it back on,
            // which also stops suggestion fetches while the request runs.
            searchView.setEnabled(false);
            searchView.setCursorVisible(false);
            cartWidget.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            // Shows the cancellable dialog only if no response has removed this post within 400
            // ms.
            searchHandler.postDelayed(searchTimeout, 400);
        }
        activity.loadSearchScreen(text, searchRequest, nodeId,
                autoCorrectEnabled, serverOptedTextEngine);
    }

    /**
     * Safe to call in pick-box mode because a null search view is skipped.
     */
    private void hideKeyboard()
    {
        if (searchView != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }

    /**
     * A count above 99 shows "99+", 1 to 99 shows the number, and 0 or less hides the badge. For
     * example, 150 gives "99+".
     */
    public void setCartCount(int count)
    {
        if (count > 0)
        {
            cartCountBadge.setVisibility(View.VISIBLE);
            if (count > 99)
            {
                cartCountBadge.setText("99+");

            }
            else
            {
                cartCountBadge.setText(count + "");
            }
        }
        else
        {
            cartCountBadge.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Replaces any open request dialog with a new cancellable one whose cancel aborts the
     * activity's requests. Nothing is shown while the activity is finishing.
     */
    public void showLoadingDialog(String label) {
        if( !activity.isFinishing() ) {
            if (requestDialog != null) {
                requestDialog.dismiss();
                requestDialog = null;
            }

            requestDialog = new LoadingDialog(activity);
            requestDialog.setCanceledOnTouchOutside(false);

            requestDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.d("TextSearchUI", "onCancel requests");
                    activity.cancelRequests();
                }
            });

            if( requestDialog != null ) {
                requestDialog.show(label, true);
            }
        }
    }

    /**
     * Skipped while finishing; destroy handles dismissal in that case.
     */
    public void dismissRequestDialog() {
        if( !activity.isFinishing() && requestDialog != null ) {
            requestDialog.dismiss();
            requestDialog = null;
        }
    }

    public void launchIntent(Intent intent) {
        if( activity != null ) {
            activity.startActivity(intent);
        }
    }

    /**
     * Puts the box back to the last searched keyword after the user typed without searching, then
     * hides the dropdown and the clear button and restores the header icons. It acts only outside
     * pick-box mode and when the box has text.
     */
    public void resetSearchField()
    {
        if(!pickBoxMode && !TextUtils.isEmpty(searchView.getText().toString())) {
            searchView.setEnabled(false);
            searchView.setText(keyword);
            try {
                // Moves the cursor to the end of the restored text; any failure there is logged
                // instead of thrown.
                searchView.setSelection(searchView.getText().toString().length());
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            searchView.clearFocus();
            searchView.setCursorVisible(false);
            cartWidget.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            searchView.setAdapter(null);
            searchView.dismissDropDown();
            searchView.setEnabled(true);
        }
    }

    public void destroy() {
        // Clears every timer, handler, adapter and dialog so that no posted work runs after the
        // activity is gone. The refresh handler is set to null here, so the schedule helpers must
        // not be called after destroy.
        cancelRefreshTimer();
        if( refreshTimer != null ) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if( refreshTask != null ) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if( refreshHandler != null ) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
        if( resultsList != null ) {
            resultsList.setAdapter(null);
            resultsList = null;
            // resultsAdapter is created together with resultsList in updateContent, so it is set
            // whenever this block runs.
            resultsAdapter.clear2();
            resultsAdapter = null;
        }

        if( searchHandler != null ) {
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.removeCallbacks(searchTimeout);
            searchHandler = null;
        }
        if (requestDialog != null) {
            if( requestDialog.isShowing()) {
                requestDialog.dismiss();
            }
            requestDialog = null;
        }
        if( loadingDialog != null ) {
            if(loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        if( historyItems != null ) {
            historyItems.clear();
        }
        resultsData = null;
    }

    /**
     * Native ads are refreshed only outside lightning-deal mode, where the countdown already
     * rebinds the adapter every second.
     */
    public void refresh() {
        if( resultsAdapter != null && !lightningDeal ) {
            resultsAdapter.refreshNativeAds();
        }
    }

    /**
     * Stores the panel's state and request, then reruns the current query as a filter search so
     * that startSearch keeps them. Without a search view (pick-box mode) the text is empty.
     */
    public void applyFilter(SearchFilterState filterStateParam) {
        filterState = filterStateParam;
        searchRequest = filterStateParam.getRequest();
        if(searchView == null){
            startSearch("", true, serverOptedTextEngine);
        }else {
            startSearch(searchView.getText().toString(), true, serverOptedTextEngine);
        }
    }

    /**
     * Shares its lock with scheduleRefresh, so a cancel cannot interleave with task creation. A
     * cancelled Timer cannot be reused, so the field is set to null and scheduleRefresh makes a
     * new one.
     */
    private synchronized void cancelRefreshTimer() {
        if( refreshTimer != null ) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        if( refreshTask != null ) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    // Counts every lightning deal down by one second and drops the ones that ran out
    private synchronized void scheduleRefresh() {
        // Schedules only when no task exists, so repeated calls do not stack timers; callers
        // cancel first when they need a restart.
        if( refreshTask == null ) {
            refreshTask = new TimerTask() {

                @Override
                public void run() {
                    // TimerTask runs on the Timer thread, so the work is posted to the main-thread
                    // handler before it touches data or the adapter.
                    refreshHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("TextSearchUI","Try to refresh after every 1 seconds");
                            int dataSize = resultsData.getData().size();
                            boolean removeDeal = false;
                            for (int dataIndex = 0; dataIndex < dataSize; dataIndex++) {
                                SearchMainData item = resultsData.getData().get(dataIndex);
                                // Only type 0 items carry a countdown. Other row types are
                                // skipped.
                                if (item.getType() == 0) {
                                    Log.d("TextSearchUI"," no of secs is" + item.getNo_of_secs());
                                    // Seconds borrow from minutes and minutes from hours. For
                                    // example, 1:00:00 becomes seconds −1, then minutes −1, then
                                    // hours 0 with minutes 59, and finally seconds 59, giving
                                    // 00:59:59.
                                    int no_of_secs = item.getNo_of_secs() - 1;
                                    item.setNo_of_secs(no_of_secs);
                                    if (item.getNo_of_secs() < 0) {
                                        item.setNo_of_mins(item.getNo_of_mins() - 1);
                                        if (item.getNo_of_mins() < 0) {
                                            item.setNo_of_hours(item.getNo_of_hours() - 1);
                                            item.setNo_of_mins(59);
                                        }
                                        item.setNo_of_secs(59);
                                    }
                                    // Reaching exactly 0:00:00 marks the deal for removal. Any
                                    // other value is formatted with two digits per field, and
                                    // strMin, strSec and strMSec hold hours, minutes and seconds
                                    // in that order.
                                    if (item.getNo_of_hours() == 0 && item.getNo_of_mins() == 0 && item.getNo_of_secs() == 0) {
                                        item.setToremove(true);
                                        removeDeal = true;
                                    } else {
                                        DecimalFormat formatter = new DecimalFormat("00");
                                        String strMin = formatter.format(item.getNo_of_hours());
                                        String strSec = formatter.format(item.getNo_of_mins());
                                        String strMSec = formatter.format(item.getNo_of_secs());
                                        item.setTimeRemaining(strMin + ":" + strSec + ":" + strMSec);
                                    }
                                }
                            }
                            // If removing expired deals leaves none, the data is cleared, the
                            // timer stopped and the activity finished. The early return keeps the
                            // adapter from being touched afterwards.
                            if (removeDeal) {
                                ShopperDelightUtility.removeExpiredDeals(resultsData.getData());

                                if (resultsData.getData() == null || resultsData.getData().size() == 0) {
                                    resultsData = null;
                                    cancelRefreshTimer();
                                    ShopperDelightUtility.showToast(activity.getString(R.string.deals_expired), Toast.LENGTH_SHORT);
                                    activity.finish();
                                    return;
                                }
                            }

                            // The adapter is rebound only when the list changed, but it is
                            // notified on every tick so the clocks redraw.
                            if( removeDeal ) {
                                resultsAdapter.setData(resultsData, searchRequest);
                            }
                            resultsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            if( refreshTimer == null ) {
                refreshTimer = new Timer();
            }
            // The first run comes after 1 ms, then one every 1000 ms.
            refreshTimer.schedule(refreshTask, 1, 1000);
        }
    }

    /**
     * When the sort and filter panel is open, the back press only closes it and true tells the
     * activity the press was consumed; otherwise false lets normal back handling run.
     */
    public boolean handleBackPressed() {
        RelativeLayout sortFilterLayout;
        if( activity != null ) {
            sortFilterLayout = (RelativeLayout) activity.findViewById(R.id.sort_filter_main_LL);
            if (sortFilterLayout != null && sortFilterLayout.getVisibility() == View.VISIBLE) {
                sortFilterLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }
}
