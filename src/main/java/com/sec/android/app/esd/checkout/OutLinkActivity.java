/*
 * Hosts store checkout, order tracking and several informational pages in a WebView, picking the
 * mode from the "pcp_outlink_type" intent extra read in initViews. For the two checkout modes,
 * onCreate first makes sure the payment-status script is in internal storage, fetching config and
 * the script through the config controller when needed. It then calls loadCheckout, which asks the
 * checkout controller for a direct-buy or cart checkout. Replies come back as numbered messages to
 * handleMessage, which may load a dummy page in a hidden WebView before the checkout URL. The
 * script loader built in setupWebView reports order results through its own Handler, and lifecycle
 * callbacks send tracking events through the same checkout controller until onDestroy tears down
 * every WebView, handler, the timer and pending calls.
 */
package com.sec.android.app.esd.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.samsungmall.R;
import com.sec.android.app.esd.checkout.model.Item;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.homepage.ConfigData;
import com.sec.android.app.esd.homepage.ConfigNetworkController;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.profile.MyOrderData;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ErrorLogger;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.common.ActivityHandler;
import com.sec.android.app.esd.utils.common.ESDBaseActivity;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OutLinkActivity extends ESDBaseActivity {

    private final String TAG = "OutLinkActivity";
    private RelativeLayout pretextLayout;
    private LinearLayout loadMoreProgressBar;
    private TextView spare = null;
    private WebView outLinkWebView, dummyWebView;
    private String checkoutUrl;
    private TextView progressText, pretextText;
    private ConfigNetworkController homePresenter;
    private CheckoutNetworkController tracker;
    private String storeName;
    private ActivityHandler commonHandler = null;
    private WebViewTracker outLinkData = null;
    private String outLinkType;
    private ConfigData configData;
    /**
     * Set only when the script loader reports a completed order; onDestroy then skips the
     * EXIT_CHECKOUT action.
     */
    private Boolean orderCompleted = false;
    /**
     * Set by onPause so the next onResume reports RESUME_CHECKOUT instead of PROCEED_CHECKOUT, and
     * cleared there again.
     */
    private Boolean paused = false;
    private ImageView storeLogoPretext, storeLogo;
    private MyOrderJsInterface scriptLoader;
    /**
     * Read lazily from internal storage on the first setupWebView call and reused by every later
     * client setup.
     */
    private String paymentStatusScript;
    /**
     * Order id from the latest direct-buy or cart checkout reply, attached to the order record
     * when the script loader reports success.
     */
    private String serverOrderId;
    private Timer timer = null;
    /**
     * Same object as commonHandler once initCommonHandler runs; startTimeout posts the
     * pretext-timeout message through it.
     */
    private Handler timeoutHandler = null;
    private TextView titleText;
    private String screenName;
    /**
     * True once the user leaves through back or home; error replies that arrive afterwards then
     * skip their toast or dialog.
     */
    private boolean activityFinishing = false;
    /**
     * Starts true and is changed only by applyFlags from a checkout reply; together with the
     * application-wide loaded flag it decides whether the dummy page is loaded first.
     */
    private Boolean showDummyPage = true;
    /**
     * Becomes true only when a checkout reply asks for it, and is passed to the checkout web
     * clients built after that.
     */
    private Boolean synthetic = false;
    /**
     * Items from the latest checkout reply, copied into the order record on success.
     */
    private List<Item> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A layout inflation failure only shows a toast, and setup goes on, so later view
            // lookups can return null.
            setContentView(R.layout.outlink_layout);
        } catch (Exception e) {
            ShopperDelightUtility.showToast(getString(R.string.webview_error), Toast.LENGTH_SHORT);
            e.printStackTrace();
        }

        activityFinishing = false;
        String data = getIntent().getStringExtra("Checkout_sessionData");
        Gson gson = new Gson();
        // Gson returns null for a missing extra, and every tracking step below checks outLinkData
        // for null before use.
        outLinkData = gson.fromJson(data, WebViewTracker.class);
        // Must run before titleText is used below, because initViews is what reads storeName and
        // finds the title view.
        initViews();

        if (titleText != null) {
            titleText.setText(storeName);
        }

        /*
        Back button
         */
        ImageView backButton = (ImageView) findViewById(R.id.outlink_backkey);
        if (null != backButton) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (outLinkType.equals("outlink_buy") || outLinkType.equals("outlink_checkout")) {
                        AnalyticsLogger.logEvent(OutLinkActivity.this.getApplicationContext(), "CHECKOUT_CANCEL", screenName);
                    }
                    if (tracker != null) {
                        // Marks the screen as finishing before cancelling calls, so a late error
                        // reply does not pop a toast or dialog over the closing screen.
                        activityFinishing = true;
                        tracker.cancelPendingCalls();
                    }
                    finish();
                }
            });
            ShopperDelightUtility.expandTouchArea(backButton);
        }

        /*
        Camera Button
         */

        ImageView cameraButton = (ImageView) findViewById(R.id.outlink_camera);
        ImageView homeButton = (ImageView) findViewById(R.id.outlink_homebutton);

        // On first launch both shortcut buttons are hidden and get no click listeners.
        if ((new FirstLaunchPrefs(this)).isFirstTimeLaunch()) {
            cameraButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
        } else {

            if (cameraButton != null) {
                cameraButton.setVisibility(View.VISIBLE);
                cameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logEvent(OutLinkActivity.this.getApplicationContext(), "TEXT_SEARCH_CLICK", screenName);

                        // Pending checkout calls are cancelled, but this screen stays on the back
                        // stack under the search screen.
                        if (tracker != null) {
                            tracker.cancelPendingCalls();
                        }
                        Intent picSearchIntent = new Intent(OutLinkActivity.this, TextSearchScreen.class);
                        startActivity(picSearchIntent);
                    }
                });
            }



            homeButton.setVisibility(View.VISIBLE);
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logEvent(OutLinkActivity.this.getApplicationContext(), "HOME_ICON_CLICK", screenName);
                    if (tracker != null) {
                        activityFinishing = true;
                        tracker.cancelPendingCalls();
                    }
                    Intent intent = new Intent(OutLinkActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The bundle name extra is only added when a bundle name is stored in
                    // preferences.
                    if (new AppPreferences().getBundleName() != null) {
                        intent.putExtra("ReactBundleName", "index.reactnative.bundle");
                    }
                    startActivity(intent);
                    // Finishing after starting the main screen keeps this checkout from being
                    // returned to with back.
                    finish();
                }
            });
        }
        ShopperDelightUtility.expandTouchArea(homeButton);


        // Both initialisers share one commonHandler, created by whichever runs first, and
        // loadCheckout needs the tracker, so these calls must come before the mode switch.
        initTracker();
        initHomePresenter();

        if (outLinkType != null) {
            if (outLinkType.equals("outlink_buy") || outLinkType.equals("outlink_checkout")) {
                configData = ((ShoppersDelightApplication) getApplicationContext()).getConfigData();
                // When config is already held and names a script, this branch only starts the
                // download and does not call loadCheckout here. Checkout then depends on a handler
                // message arriving from the controller.
                if (!hasInternalFile(ShoppersDelightApplication.getAppContext(), "payment_status.js")) {
                    if (configData == null) {
                        if (homePresenter != null) {
                            homePresenter.requestConfigData(Integer.toString(20215));
                        }
                    } else {
                        if (homePresenter != null) {
                            List<ConfigData.JsFragment> jsFragmentList = configData.getJs_fragments();
                            // Without a script to download, checkout starts at once.
                            if ((jsFragmentList != null) && !jsFragmentList.isEmpty() && (jsFragmentList.get(0) != null)) {
                                homePresenter.downloadJsParser2(jsFragmentList.get(0).getUrl());
                            } else {
                                loadCheckout(outLinkType);
                            }
                        }

                    }
                } else {
                    loadCheckout(outLinkType);
                }
                // This must run before startTimeout, because the timer task sends its message
                // through timeoutHandler and would have no handler otherwise.
                initCommonHandler();

                // Shows the pretext layout for 3000 ms, after which message 1800 hides it and
                // shows the WebView.
                startTimeout(timeoutHandler);

            } else if (outLinkType.equals("track_order")) {
                // Order tracking uses the checkout-style clients from setupWebView, with the
                // payment-status script and tracker, instead of the plain page setup.
                setTitleText(getString(R.string.outlink_Track_Order));
                String orderUrl = getIntent().getStringExtra("srp_selected_product_url");
                progressText.setText(getString(R.string.srp_loading));
                setupWebView(orderUrl);
                outLinkWebView.setVisibility(View.VISIBLE);
                outLinkWebView.loadUrl(orderUrl);
                screenName = "ORDER_SCREEN";


            } else if (outLinkType.equals("outlink_checkout")) {
                loadCheckout(outLinkType);

            } else if (outLinkType.equals("outlink_about")) {
                setTitleText(getString(R.string.outlink_Terms_conditions));
                progressText.setText(getString(R.string.srp_loading));
                String url = getIntent().getStringExtra("terms_conditions");
                setupPageWebView(url);
                outLinkWebView.setVisibility(View.VISIBLE);
                outLinkWebView.loadUrl(url);
                screenName = "TERMS_CONDITIONS";

            } else if (outLinkType.equals("outlink_about_policy")) {
                setTitleText(getString(R.string.outlink_Privacy_Policy));
                progressText.setText(getString(R.string.srp_loading));
                String url = getIntent().getStringExtra("privacy_policy");
                setupPageWebView(url);
                outLinkWebView.setVisibility(View.VISIBLE);
                outLinkWebView.loadUrl(url);
                screenName = "PRIVACY_POLICY";


            } else if (outLinkType.equals("outlink_contactUs")) {
                setTitleText(getString(R.string.outlink_Contact_US));
                progressText.setText(getString(R.string.srp_loading));
                String url = getIntent().getStringExtra("contact_us");
                setupPageWebView(url);
                outLinkWebView.setVisibility(View.VISIBLE);
                outLinkWebView.loadUrl(url);
                screenName = "CONTACTUS_SCREEN";


            } else if (outLinkType.equals("outlink_Offers")) {
                setTitleText(getString(R.string.profile_offers));
                progressText.setText(getString(R.string.srp_loading));
                String url = getIntent().getStringExtra("offers_url");
                setupPageWebView(url);
                outLinkWebView.setVisibility(View.VISIBLE);
                outLinkWebView.loadUrl(url);
                screenName = "OFFERS_SCREEN";


            } else if (outLinkType.equals("outlink_banner")) {
                // The banner title comes from the intent, so a missing extra leaves the title as
                // null.
                setTitleText(getIntent().getStringExtra("banner_title"));
                progressText.setText(getString(R.string.srp_loading));
                String url = getIntent().getStringExtra("banner_url");
                setupPageWebView(url);
                outLinkWebView.setVisibility(View.VISIBLE);
                outLinkWebView.loadUrl(url);
                screenName = "BANNER_WEBVIEW";


            }
        }


    }

    /**
     * Looks the title view up each time and quietly does nothing when the layout has no such view.
     */
    private void setTitleText(String title) {
        TextView titleTextView = (TextView) (OutLinkActivity.this).findViewById(R.id.outlink_title_text);
        if (null != titleTextView) {

            titleTextView.setText(title);
        }
    }


    /**
     * getFileStreamPath resolves the name inside the app's private files directory; onCreate uses
     * the result to decide whether the payment-status script must be fetched before checkout.
     */
    public boolean hasInternalFile(Context ctx, String fileName) {
        File f = ctx.getFileStreamPath(fileName);
        return (f != null && f.exists());
    }

    private void initViews() {
        // storeName and outLinkType are fields read by onCreate, loadCheckout and handleMessage,
        // so they are set here before anything else uses them.
        storeName = getIntent().getStringExtra("pcp_selected_store_name");
        outLinkType = getIntent().getStringExtra("pcp_outlink_type");
        loadMoreProgressBar = (LinearLayout) findViewById(R.id.OutLink_LoadMoreprogressBar);
        progressText = (TextView) findViewById(R.id.OutLink_LoadMoreprogressBarText);
        outLinkWebView = (WebView) findViewById(R.id.outlink_webview);
        dummyWebView = (WebView) findViewById(R.id.dummy_webview);
        // The dummy view stays hidden for its whole life; it only loads the dummy page so that the
        // checkout can follow in the visible view.
        dummyWebView.setVisibility(View.GONE);

        pretextLayout = (RelativeLayout) findViewById(R.id.OutLink_pretextLayout);
        storeLogoPretext = (ImageView) findViewById(R.id.pretext_image);

        // Glide loads the animated drawable into the pretext image shown while checkout is being
        // prepared.
        Glide.with(this).load(R.drawable.checkout_thirdparty_gif).into(storeLogoPretext);

        storeLogo = (ImageView) findViewById(R.id.store_logo);
        pretextText = (TextView) findViewById(R.id.outLink_pretext);

        if (storeName != null) {

            try {
                // When no display name is known for the store, the raw store name is shown.
                String dispalyStoreName = ShopperDelightUtility.getStoreName(storeName);
                if (dispalyStoreName == null) {
                    dispalyStoreName = storeName;
                }

                SpannableString ss1 = new SpannableString(getString(R.string.checkout_pretext1) + " " + dispalyStoreName + " " + getString(R.string.checkout_pretext2));
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);

                // The bold span starts at the space after the first text. For a first text of
                // length 10 and the store "Shop", the string is the 10 characters, a space,
                // "Shop", a space and the second text, so start is 10 and end is 10 + 1 + 4 = 15,
                // bolding " Shop".
                int startPosition = getString(R.string.checkout_pretext1).length();
                int endPosition = getString(R.string.checkout_pretext1).length() + 1 + dispalyStoreName.length();
                ss1.setSpan(styleSpan, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                pretextText.setText(ss1);
            } catch (Exception e) {
                // Any failure here leaves the pretext text as the layout defines it.
                Log.d(TAG, "Runtime excep. to track" + e.getMessage());ErrorLogger.logException(e);
            }

        }
        // The shared image loader is configured before the logo request is made through it.
        ImageLoaderHelper.getInstance(getApplicationContext()).applyLoaderConfig();
        ImageLoaderHelper.getInstance(getApplicationContext()).getImageLoader().displayImage(ShopperDelightUtility.getStoreUrl(storeName), storeLogo);

        // The progress bar is visible from the start; the error paths in handleMessage hide it
        // when a checkout reply fails.
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.outlink_title_text);

    }

    /**
     * Only starts a network request; the result arrives later in handleMessage, as 7001 or 7002
     * for direct buy and 1000 or 1100 for a cart checkout.
     */
    private void loadCheckout(String outLinkType) {

        switch (outLinkType) {
            case "outlink_buy":
                setTitleText(getString(R.string.outlink_Checkout));
                // The direct buy is made for quantity 1, using the offer id, customer hash, store
                // name and product URL passed in the intent.
                String selectedProducutSKUId = getIntent().getStringExtra("srp_selected_offer_id");
                String did = getIntent().getStringExtra("x-did");
                String selectedStoreName = getIntent().getStringExtra("pcp_selected_store_name");
                String buyurl = getIntent().getStringExtra("OUTLINK_URL");
                outLinkWebView.setVisibility(View.VISIBLE);
                // The trailing space is part of the screen name; onResume and showError log the
                // same literal.
                screenName = "STORE_CHECKOUT_SCREEN ";

                directBuy(selectedProducutSKUId, 1, did, selectedStoreName, buyurl);
                break;

            case "outlink_checkout":
                setTitleText(getString(R.string.outlink_Checkout));
                progressText.setText(getString(R.string.transfer_cart_loading));
                // Cleared so the reply to this request is handled even if an earlier action had
                // marked the screen as finishing.
                activityFinishing = false;
                tracker.checkoutStore(storeName, getIntent().getStringExtra("x-did"));
                screenName = "STORE_CHECKOUT_SCREEN ";


                break;

            default:
                Log.d("OutLinkActivity", "Default case");

        }
    }

    /**
     * Only http and https load in the WebView; for example a URL whose scheme is "intent" returns
     * false and is blocked. A URL that fails to parse returns true, so its load goes ahead.
     */
    private boolean isSchemeSupported(@NonNull String url) {
        try {
            String scheme = new URI(url).getScheme();

            switch (scheme) {
                case "http":
                case "https":
                    return true;
                default:
                    return false;
            }
        } catch (URISyntaxException e) {
            Log.e(TAG, "isSchemeSupported exception " + e.getMessage());
        }
        return true;
    }


    /**
     * The dummy page loads in the hidden view first; once it finishes, the real checkout URL saved
     * in checkoutUrl loads in the main view.
     */
    private void setupDummyWebViewClient() {
        dummyWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "  dummywebview onPageStarted- url is" + url);
                super.onPageStarted(view, url, favicon);
            }

            // This overload is the one WebView calls on newer platform levels, the String overload
            // below on older ones; both apply the same scheme check.
            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
                Log.d(TAG, " shouldOverrideUrlLoading dummywebview - url is" + request.getUrl().toString());

                if (isSchemeSupported(request.getUrl().toString())) {
                    // The base class returns false, which lets the WebView load the URL itself;
                    // returning true below cancels the load.
                    return super.shouldOverrideUrlLoading(view, request);
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {
                Log.d(TAG, "dummywebview - url is" + url.toString());

                if (isSchemeSupported(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, " onPageFinished dummywebview - url is" + url.toString());
                super.onPageFinished(view, url);
                if (outLinkWebView != null) {
                    // The checkout load is started from here, because handleMessage left it
                    // waiting for the dummy page.
                    setupWebView(checkoutUrl);
                    outLinkWebView.setVisibility(View.VISIBLE);
                    outLinkWebView.loadUrl(checkoutUrl);
                    pretextLayout.setVisibility(View.GONE);
                    outLinkWebView.setVisibility(View.VISIBLE);
                    dummyWebView.removeAllViews();
                    // The dummy view is destroyed and nulled, so the null check in handleMessage
                    // sends any later checkout straight to the main view.
                    dummyWebView.destroy();
                    dummyWebView = null;
                    ((ShoppersDelightApplication) getApplication()).setDummyPageLoaded(true);

                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d(TAG, "dummywebview onReceivedError: " + view.getUrl() + error.toString());
                // On an error the checkout still goes ahead, so the user is not left on the
                // pretext. The dummy view is kept here and the loaded flag stays unset.
                view.stopLoading();
                if (outLinkWebView != null) {
                    setupWebView(checkoutUrl);
                    outLinkWebView.setVisibility(View.VISIBLE);
                    outLinkWebView.loadUrl(checkoutUrl);
                    pretextLayout.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Builds the checkout clients for the main view. Callers run applyFlags first, so the
     * synthetic flag handed to both clients reflects the current checkout reply.
     */
    private void setupWebView(String url) {

        // The script loader is made once and reused, so every later client setup shares the same
        // loader and order handler.
        if (scriptLoader == null) {
            scriptLoader = new MyOrderJsInterface(outLinkWebView, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Codes 0 and -1 are only logged; the screen stays open and no order is
                        // recorded.
                        case 0:
                            Log.d(TAG, "Order Incomplete");
                            break;
                        case -1:
                            Log.d(TAG, "Order Failed");
                            break;
                        case 1:
                            Bundle bundle = msg.getData();
                            String orderID = (String) bundle.get("orderID");
                            // This local storeName is the store named in the message and hides the
                            // field of the same name.
                            String storeName = (String) bundle.get("store");
                            MyOrderData orderdata = new MyOrderData();

                            orderdata.setOrderId(orderID);
                            orderdata.setItems(items);
                            orderdata.setStoreName(storeName);
                            // serverOrderId and items come from the latest checkout reply handled
                            // in handleMessage.
                            orderdata.setServerOrderId(serverOrderId);

                            if (outLinkData != null) {
                                outLinkData.setAction("CHECKOUT_SUCCESS");
                                tracker.sendTracker(outLinkData);
                            }

                            // The scope tells the server whether the order came from a direct buy
                            // or from the cart.
                            if ((getIntent().getStringExtra("pcp_outlink_type")).equals("outlink_buy")) {
                                orderdata.setScope("direct_buy");
                            } else {
                                orderdata.setScope("cart");
                            }

                            // orderCompleted stops onDestroy from sending EXIT_CHECKOUT, and
                            // clearing activityFinishing keeps later replies from being treated as
                            // arriving on a closing screen.
                            orderCompleted = true;
                            activityFinishing = false;
                            tracker.updateOrder(storeName, orderdata, getIntent().getStringExtra("x-did"));
                            // The screen stays open after the success dialog; only the activity
                            // result is set for the caller.
                            showOrderResult(OutLinkActivity.this, orderdata);

                            break;
                        default:
                            Log.d(TAG, "Order code mismatch");
                            break;


                    }
                }
            });
        }
        if (paymentStatusScript == null) {
            paymentStatusScript = scriptLoader.readFromInternalStorage(OutLinkActivity.this, "payment_status.js");
        }

        if (outLinkWebView != null) {
            // The chrome client and the web client both receive the same script loader, script
            // text, tracking data, tracker and synthetic flag.
            outLinkWebView.setWebChromeClient(new OutLinkWebChromeClient(OutLinkActivity.this, spare, outLinkWebView, loadMoreProgressBar, scriptLoader, paymentStatusScript, outLinkData, tracker, synthetic));
            outLinkWebView.getSettings().setJavaScriptEnabled(true);
            outLinkWebView.getSettings().setDomStorageEnabled(true);
            outLinkWebView.getSettings().setSupportMultipleWindows(true);
            outLinkWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Mixed-content mode exists only from Lollipop on; on older releases the platform
            // default applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outLinkWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            outLinkWebView.getSettings().setDatabaseEnabled(true);
            outLinkWebView.getSettings().setBuiltInZoomControls(true);
            outLinkWebView.getSettings().setSupportZoom(true);
            outLinkWebView.getSettings().setDisplayZoomControls(false);
            outLinkWebView.getSettings().setTextZoom(100);
            // From Lollipop on, third-party cookies are allowed per WebView; older releases only
            // have the global accept switch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(outLinkWebView, true);
            } else {
                CookieManager.getInstance().setAcceptCookie(true);
            }

            // Clears one fixed store domain's cookies while the clear-cookie preference is unset.
            // clearCookies sets that preference only once it finds cookies, so the clear happens
            // at most once after cookies first exist.
            if (!new AppPreferences().isClearCookie()) {
                clearCookies("www.tatacliq.com");
            }

            outLinkWebView.setHapticFeedbackEnabled(true);
            outLinkWebView.setWebViewClient(new OutLinkWebViewClient(spare, outLinkWebView, loadMoreProgressBar, scriptLoader, paymentStatusScript, outLinkData, tracker, synthetic));
        }
    }

    /**
     * Sets up the main view for plain pages. Pop-up windows are stacked as new WebViews in the web
     * view layout, and back handling and teardown walk that stack from the top.
     */
    private void setupPageWebView(String url) {

        if (outLinkWebView != null) {
            outLinkWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                    RelativeLayout webViewLayout = (RelativeLayout) OutLinkActivity.this.findViewById(R.id.outlink_webview_layout);
                    // Each pop-up gets its own WebView with the basic script and window settings
                    // and a plain WebViewClient, so none of the checkout tracking runs in it.
                    WebView newWebView = new WebView(view.getContext());
                    newWebView.getSettings().setJavaScriptEnabled(true);
                    newWebView.getSettings().setDomStorageEnabled(true);
                    newWebView.getSettings().setSupportMultipleWindows(true);
                    newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    newWebView.setWebViewClient(new WebViewClient());
                    // Reusing this chrome client lets a pop-up open further pop-ups, each added on
                    // top of the stack.
                    newWebView.setWebChromeClient(this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager.getInstance().setAcceptThirdPartyCookies(newWebView, true);
                    } else {
                        CookieManager.getInstance().setAcceptCookie(true);
                    }

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    newWebView.setLayoutParams(params);
                    webViewLayout.addView(newWebView);
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    // Handing the new view back through the transport and sending the message
                    // completes the window request; returning true tells WebView a window was
                    // created.
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();

                    return true;
                }

                @Override
                public void onCloseWindow(WebView window) {
                    RelativeLayout webViewLayout = (RelativeLayout) OutLinkActivity.this.findViewById(R.id.outlink_webview_layout);
                    webViewLayout.removeView(window);
                    // After the closed window is removed and destroyed, the topmost remaining
                    // child is resumed and becomes outLinkWebView, so back handling and teardown
                    // follow it.
                    destroyWebView(window);
                    if (webViewLayout.getChildCount() > 0) {
                        WebView nextWebView = (WebView) webViewLayout.getChildAt(webViewLayout.getChildCount() - 1);
                        if (null != nextWebView) {
                            nextWebView.onResume();
                            outLinkWebView = nextWebView;

                        }
                    }
                    super.onCloseWindow(window);
                }
            });
            outLinkWebView.getSettings().setJavaScriptEnabled(true);
            outLinkWebView.getSettings().setDomStorageEnabled(true);
            outLinkWebView.getSettings().setSupportMultipleWindows(true);
            outLinkWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outLinkWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of web content is turned on only when the app is built as
                // debuggable.
                WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }

            outLinkWebView.getSettings().setDatabaseEnabled(true);
            outLinkWebView.getSettings().setBuiltInZoomControls(true);
            outLinkWebView.getSettings().setSupportZoom(true);
            outLinkWebView.getSettings().setDisplayZoomControls(false);
            outLinkWebView.getSettings().setTextZoom(100);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(outLinkWebView, true);
            } else {
                CookieManager.getInstance().setAcceptCookie(true);
            }

            outLinkWebView.setHapticFeedbackEnabled(true);
            // No script, tracking data, tracker or synthetic flag is passed here, so plain pages
            // are never tracked as checkouts.
            outLinkWebView.setWebViewClient(new OutLinkWebViewClient(spare, outLinkWebView, loadMoreProgressBar, null, null, null, null, false));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        String outLinkType = getIntent().getStringExtra("pcp_outlink_type");

        // Checkout screens report whether this is the first resume (PROCEED_CHECKOUT) or a return
        // after onPause (RESUME_CHECKOUT).
        if ((outLinkType.equals("outlink_buy")) || outLinkType.equals("outlink_checkout")) {

            if (outLinkData != null) {

                if (paused) {
                    outLinkData.setAction("RESUME_CHECKOUT");
                } else {
                    outLinkData.setAction("PROCEED_CHECKOUT");
                }
                outLinkData.setScreen_name("WEBVIEW");

                tracker.sendTracker(outLinkData);
                paused = false;
            }
            AnalyticsLogger.logScreen(OutLinkActivity.this.getApplicationContext(), "STORE_CHECKOUT_SCREEN ");
        }
    }

    /**
     * Back first goes back through the topmost pop-up's history. A pop-up with no history left is
     * removed and destroyed and the one under it is resumed. Only when no pop-up is left does back
     * go to the main view, and the activity closes once that view has no history either.
     */
    @Override
    public void onBackPressed() {

        RelativeLayout webViewLayout = (RelativeLayout) OutLinkActivity.this.findViewById(R.id.outlink_webview_layout);
        if (webViewLayout.getChildCount() > 0) {
            WebView currentWebView = (WebView) webViewLayout.getChildAt(webViewLayout.getChildCount() - 1);

            if (null != currentWebView) {
                if (currentWebView.canGoBack()) {
                    currentWebView.goBack();
                } else {
                    webViewLayout.removeView(currentWebView);
                    destroyWebView(currentWebView);
                    if (webViewLayout.getChildCount() > 0) {
                        WebView nextWebView = (WebView) webViewLayout.getChildAt(webViewLayout.getChildCount() - 1);
                        nextWebView.onResume();
                        outLinkWebView = nextWebView;
                    } else {
                        if (tracker != null) {
                            // The finishing flag is set before pending calls are cancelled, so a
                            // late error reply shows no toast or dialog.
                            activityFinishing = true;
                            tracker.cancelPendingCalls();
                        }
                        super.onBackPressed();
                    }
                }
            }
        } else {
            if (outLinkWebView.canGoBack()) {
                outLinkWebView.goBack();
            } else {

                if (tracker != null) {
                    activityFinishing = true;
                    tracker.cancelPendingCalls();
                }
                super.onBackPressed();
            }
        }

    }

    /**
     * Clients are detached before destroy so the view sends no more callbacks into this activity.
     * It is static so the chrome client can call it.
     */
    public static void destroyWebView(WebView webView) {
        if (webView != null) {
            webView.clearHistory();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }
    }


    /**
     * The controller is created and its network client set up only once, and it reports through
     * commonHandler.
     */
    private void initTracker() {
        if (commonHandler == null) {
            commonHandler = new ActivityHandler(this);
        }

        if (tracker == null) {
            tracker = new CheckoutNetworkController(commonHandler);
            tracker.initRetrofit();
        }
    }

    /**
     * timeoutHandler is only an alias of commonHandler, so removing callbacks on either clears the
     * same queue.
     */
    private void initCommonHandler() {
        if (commonHandler == null) {
            commonHandler = new ActivityHandler(this);
        }
        if (null == timeoutHandler) {
            timeoutHandler = commonHandler;
        }
    }

    private void initHomePresenter() {
        if (commonHandler == null) {
            commonHandler = new ActivityHandler(this);
        }

        if (homePresenter == null) {
            homePresenter = new ConfigNetworkController(commonHandler);
            homePresenter.initRetrofit();
        }
    }

    /**
     * An order error shows a dialog whose title and message fall back to the defaults when empty,
     * and the activity finishes when the dialog is answered. Any other error shows a toast and
     * finishes at once. For example, an error with an empty message shows the default text in the
     * toast, but the analytics event logs the empty message.
     */
    private void showError(RestError error, String defaultMessageTxt, String defaultMessageTitle) {
        String layoutTitle = null;
        String layoutMessage = null;
        if (ShopperDelightUtility.isOrderError(error)) {

            layoutMessage = TextUtils.isEmpty(error.getMessage()) ? defaultMessageTxt : error.getMessage();
            layoutTitle = TextUtils.isEmpty(error.getTitle()) ? defaultMessageTitle : error.getTitle();
            String okButton = getString(R.string.cart_remove_ok);

            DialogHelper dialogHelper = new DialogHelper(this);

            dialogHelper.showConfirmDialog(layoutTitle, layoutMessage, null, okButton, new DialogHelper.AlertDialogListener() {
                @Override
                public void calledOnAlertDialogResponse(Message message) {
                    finish();
                }
            });
        } else {
            layoutMessage = (null == error) ? null : error.getMessage();
            ShopperDelightUtility.showToast((!TextUtils.isEmpty(layoutMessage)) ? layoutMessage : defaultMessageTxt, Toast.LENGTH_LONG);
            finish();
        }
        AnalyticsLogger.logEvent(OutLinkActivity.this.getApplicationContext(), "STORE_CHECKOUT_SCREEN ", "EVENT_CATEGORY_CHECKOUT", "STORE_CHECKOUT_FAILURE", layoutMessage, -1L);


    }

    /**
     * The result intent carries the order ids back to the caller, and the message reads as the
     * completion text, the store, the order-id label, the order id and a closing " .".
     */
    private void showOrderResult(Activity activity, MyOrderData orderData) {
        Intent intent = new Intent();
        intent.putExtra("orderID", orderData.getOrderId());
        intent.putExtra("store", orderData.getStoreName());
        intent.putExtra("serverOrderID", orderData.getServerOrderId());

        setResult(RESULT_OK, intent);
        String message = null;
        Log.d(TAG, "Showing Order Pop-up");
        message = getString(R.string.order_complete_store) + " " + orderData.getStoreName() + " " + getString(R.string.order_complete_orderId) + " " + orderData.getOrderId() + " .";

        Log.d(TAG, "Order complete Just show success order pop-up.");
        showOrderPopup(message, orderData.getStoreName());

    }

    private void showOrderPopup(String orderMsg, String store) {
        DialogHelper dialogHelper = new DialogHelper(this);

        // The dialog is given no negative button text, and either response is only logged; the
        // screen stays open.
        dialogHelper.showConfirmDialog(getString(R.string.order_successful), orderMsg, null, (this.getResources().getString(R.string.ok)), new DialogHelper.AlertDialogListener() {
            @Override
            public void calledOnAlertDialogResponse(Message message) {
                if (message.what == DialogInterface.BUTTON_POSITIVE) {
                    Log.d(TAG, "Order complete Ok pressed");


                }
                if (message.what == DialogInterface.BUTTON_NEGATIVE) {
                    Log.d(TAG, " no button should be shown but pressed");
                }

            }
        });

    }

    /**
     * The store name passed in is sent as the store id, and the link type is derived from it. The
     * reply arrives as message 7001 or 7002.
     */
    public void directBuy(String offerId, int quantity, String customerHash, String storeid, String buyurl) {
        DirectBuyRequest directBuyRequest = new DirectBuyRequest();
        SearchMainData.OfferInfo offerInfo = new SearchMainData.OfferInfo();

        offerInfo.setOfferId(offerId);
        directBuyRequest.setOffer(offerInfo);
        directBuyRequest.setQuantity(quantity);
        offerInfo.setProductUrl(buyurl);
        directBuyRequest.setStoreId(storeid);
        directBuyRequest.setLink_type(ShopperDelightUtility.getStoreLinkUrl(storeid));
        // Cleared so the reply to this request is handled as for a live screen.
        activityFinishing = false;
        tracker.updateDirectBuy(directBuyRequest, customerHash);


    }


    @Override
    protected void onDestroy() {
        if (outLinkData != null) {
            // The last URL of the main view is reported. Without a completed order the action
            // becomes EXIT_CHECKOUT; otherwise the action set last, often PAUSE_CHECKOUT from
            // onPause, is sent again.
            outLinkData.setUrl(outLinkWebView.getUrl());
            if (!orderCompleted) {
                outLinkData.setAction("EXIT_CHECKOUT");
            }
            tracker.sendTracker(outLinkData);
        }
        RelativeLayout webViewLayout = (RelativeLayout) OutLinkActivity.this.findViewById(R.id.outlink_webview_layout);
        // Every stacked child, pop-ups included, is removed and destroyed from the top down.
        while (webViewLayout.getChildCount() > 0) {
            WebView nextWebView = (WebView) webViewLayout.getChildAt(webViewLayout.getChildCount() - 1);
            webViewLayout.removeView(nextWebView);
            destroyWebView(nextWebView);
        }

        if (outLinkWebView != null) {
            // Nulling the view makes handleMessage ignore any message that still arrives.
            outLinkWebView = null;
        }
        if (dummyWebView != null) {
            dummyWebView = null;
        }

        paymentStatusScript = null;
        if (outLinkData != null) {
            outLinkData = null;
        }

        if (scriptLoader != null) {
            scriptLoader = null;
        }

        // The timer task holds its own reference to the handler, so cancelling the timer below is
        // what stops a late 1800 message being sent.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }

        cancelTimeout();

        if (commonHandler != null) {
            commonHandler.removeCallbacksAndMessages(null);
            commonHandler = null;
        }

        // The tracker is cancelled only here, after the final tracking event above has been sent
        // through it.
        if (tracker != null) {
            tracker.cancelPendingCalls();
            tracker = null;
        }

        if (homePresenter != null) {
            homePresenter.cancelRequests();
            homePresenter = null;
        }

        super.onDestroy();
    }

    /**
     * Handles replies from the config and checkout controllers, both built on commonHandler, and
     * the 1800 message the pretext timer sends through the same handler.
     */
    @Override
    public void handleMessage(Message msg) {
        // Once onDestroy has nulled the main view, every message is dropped.
        if (outLinkWebView == null) {
            Log.d(TAG, "mOutLinkWebView NULL");
            return;
        }

        switch (msg.what) {
            // The config controller has already started the script download on this reply, and
            // checkout then starts on its reply (103 or 104). Without a script to download,
            // checkout starts at once.
            case 100: // config data received

                configData = (ConfigData) msg.obj;
                ShoppersDelightApplication application = (ShoppersDelightApplication) getApplicationContext();
                // Config is stored on the application, so a later checkout launch finds it and
                // skips the config request.
                application.setConfigData(configData);
                List<ConfigData.JsFragment> jsFragmentList = configData.getJs_fragments();
                if ((jsFragmentList == null) || jsFragmentList.isEmpty() || (jsFragmentList.get(0) == null)) {
                loadCheckout(outLinkType);
                }

                break;
            case 101:
                // The toast is shown only for a live screen, but checkout starts in either case.
                if (!activityFinishing) {
                    ShopperDelightUtility.showToast(getString(R.string.all_internal_erroos), Toast.LENGTH_SHORT);
                }
                loadCheckout(outLinkType);

                break;

            case 103:
                loadCheckout(outLinkType);

                break;
            // On a clock conflict checkout proceeds without config, as when config fails (101).
            // Requesting config again as well would start a second checkout on its reply.
            case 102:
                loadCheckout(outLinkType);

                break;
            case 104:
                loadCheckout(outLinkType);
                break;
            case 7001: // direct buy response
                DirectBuyResponse directbuyData = (DirectBuyResponse) msg.obj;
                if (directbuyData != null) {

                    // Flags are applied before any client setup, so the synthetic flag and the
                    // dummy-page choice both come from this reply.
                    applyFlags(directbuyData.getCheckout_synthetic_click(), directbuyData.getCheckout_dummy_url_loading());

                    String checkoutdummyUrl = directbuyData.getCheckout_dummy_url();
                    serverOrderId = directbuyData.getOrderId();
                    items = directbuyData.getItems();

                    // The dummy page is used only when the reply asks for it, it has not been
                    // loaded yet in this app run, the dummy view still exists and the reply gives
                    // a dummy URL. Otherwise the checkout URL loads directly.
                    if ((showDummyPage && !((ShoppersDelightApplication) (getApplication())).isDummyPageLoaded()) && (dummyWebView != null) && (null != checkoutdummyUrl)) {
                        // The checkout URL is saved for the dummy client, which loads it once the
                        // dummy page finishes or fails.
                        checkoutUrl = directbuyData.getCheckoutUrl();
                        Log.d(TAG, "  calling launchDummyPage");
                        setupDummyWebViewClient();
                        dummyWebView.setVisibility(View.GONE);
                        dummyWebView.loadUrl(checkoutdummyUrl);
                    } else {
                        setupWebView(directbuyData.getCheckoutUrl());
                        outLinkWebView.setVisibility(View.VISIBLE);
                        outLinkWebView.loadUrl(directbuyData.getCheckoutUrl());
                    }
                } else {
                    // An empty reply ends the screen, with a toast only if the user had not
                    // already chosen to leave.
                    loadMoreProgressBar.setVisibility(View.GONE);
                    if (!activityFinishing) {
                        ShopperDelightUtility.showToast(getString(R.string.all_internal_erroos), Toast.LENGTH_SHORT);
                    }
                    finish();
                }
                break;
            // The error dialog is only shown when the activity is not already finishing. The
            // activity then finishes in either case. For an order error, showError finishes
            // from the dialog's callback, for other errors at once.
            case 7002: // direct buy error
                loadMoreProgressBar.setVisibility(View.GONE);
                if (!activityFinishing) {
                    showError((RestError) msg.obj, getString(R.string.all_internal_erroos), getString(R.string.all_internal_erroos));
                } else {
                    finish();
                }

                break;
            // Same flow as the direct-buy reply, with two differences: the store's cookies are set
            // before any page loads, and the loading text changes.
            case 1000: // cart checkout response
                Log.d(TAG, "CheckOut Store is Success");
                CartCheckoutStoreResponse checkoutStoreResponse = (CartCheckoutStoreResponse) msg.obj;

                if (checkoutStoreResponse != null) {

                    applyFlags(checkoutStoreResponse.getCheckout_synthetic_click(), checkoutStoreResponse.getCheckout_dummy_url_loading());

                    this.checkoutUrl = checkoutStoreResponse.getCheckoutUrl();
                    this.items = checkoutStoreResponse.getItems();
                    // Cookie strings from the reply are set against the checkout URL's host, so
                    // the store page sees them on its first request. For a checkout URL whose host
                    // is h, each string in the list is set for h.
                    ArrayList<String> mylist = checkoutStoreResponse.getCookies();
                    CookieManager cookieManager = CookieManager.getInstance();

                    if (serverOrderId != null) {
                        Log.d(TAG,"mServerOrderID Contains value");
                    }
                    serverOrderId = checkoutStoreResponse.getOrderId();

                    // Cookies are accepted globally here, before any WebView for this checkout is
                    // set up.
                    cookieManager.setAcceptCookie(true);
                    //Setting the cookies
                    if (mylist != null) {
                        URL urlWeb = null;
                        String domain = null;
                        try {
                            // A malformed checkout URL leaves domain null, and the loop below
                            // still runs with it.
                            urlWeb = new URL(checkoutUrl);
                            Log.d(TAG,"Host is " + urlWeb.getHost());
                            domain = urlWeb.getHost();
                        } catch (MalformedURLException mue) {
                            Log.d(TAG, "Exception occured is: " + mue.toString());
                        }
                        for (int i = 0; i < mylist.size(); i++) {

                            String cookie = mylist.get(i);
                            Log.d(TAG, "Cookie to set for host " + domain);
                            cookieManager.setCookie(domain, cookie);
                        }
                    }
                    progressText.setText(getString(R.string.checkout_store_loading));
                    String dummyUrl = checkoutStoreResponse.getCheckout_dummy_url();
                    if ((showDummyPage && !((ShoppersDelightApplication) (getApplication())).isDummyPageLoaded()) && (dummyWebView != null) && (null != dummyUrl)) {
                        Log.d(TAG, "  calling launchDummyPage");
                        setupDummyWebViewClient();
                        dummyWebView.setVisibility(View.GONE);
                        dummyWebView.loadUrl(dummyUrl);
                    } else {
                        setupWebView(checkoutUrl);
                        outLinkWebView.setVisibility(View.VISIBLE);
                        outLinkWebView.loadUrl(checkoutUrl);
                    }

                } else {
                    loadMoreProgressBar.setVisibility(View.GONE);
                    if (!activityFinishing) {
                        ShopperDelightUtility.showToast(getString(R.string.all_internal_erroos), Toast.LENGTH_SHORT);
                    }
                    finish();
                }


                break;
            case 1100: // cart checkout error

                // Unlike the direct-buy error case, nothing finishes the activity here when it is
                // already finishing; showError finishes it otherwise.
                loadMoreProgressBar.setVisibility(View.GONE);
                if (!activityFinishing) {
                    showError((RestError) msg.obj, getString(R.string.all_internal_erroos), getString(R.string.all_internal_erroos));
                }
                break;

            // The pretext timer's message hides the pretext and shows the main view even if the
            // page is still loading. Cancelling the timer releases its thread.
            case 1800: // pretext delay elapsed
                pretextLayout.setVisibility(View.GONE);
                if (outLinkWebView != null)
                    outLinkWebView.setVisibility(View.VISIBLE);
                cancelTimeout();

                break;
            default:
                break;

        }
    }


    @Override
    protected void onPause() {
        // PAUSE_CHECKOUT is sent for any mode that parsed tracking data, and paused makes the next
        // onResume report a resume.
        if (outLinkData != null) {
            outLinkData.setAction("PAUSE_CHECKOUT");
            tracker.sendTracker(outLinkData);
            paused = true;
        }
        super.onPause();
    }

    /**
     * The task runs on the timer's own thread and only sends a message; the view changes happen in
     * handleMessage. A new Timer is created on each call.
     */
    private void startTimeout(final Handler handler) {
        pretextLayout.setVisibility(View.VISIBLE);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 1800;
                handler.sendMessage(msg);

            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 3000L);
    }

    private void cancelTimeout() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * A synthetic-click value of 1 turns the flag on, and any other value leaves it unchanged, so
     * it is never turned off again. For the dummy page, 0 turns it off and 1 turns it on. A value
     * of 2 keeps it on but marks the page as already loaded, so the dummy step is skipped for the
     * rest of the app run. A null or other value leaves the current choice.
     */
    private void applyFlags(Integer syntheticClick, Integer showDummyPage) {
        if (syntheticClick != null) {
            if (syntheticClick == 1) {
                synthetic = true;
            }
        }


        if (showDummyPage != null) {
            if (showDummyPage == 0) {
                this.showDummyPage = false;
            } else if (showDummyPage == 1) {
                this.showDummyPage = true;
            } else if (showDummyPage == 2) {
                this.showDummyPage = true;
                ((ShoppersDelightApplication) getApplication()).setDummyPageLoaded(true);
            }
        }


    }

    public void clearCookies(String domain) {
        // createInstance must come before the CookieSyncManager.getInstance call below, which
        // needs an existing instance.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance(); // the singleton CookieManager instance
        String cookies = cookieManager.getCookie(domain); // get cookies for target host.
        Log.d(TAG, "Clearing cookies " + domain);
        if (cookies == null) {

            // With no cookies the preference stays unset, so the clear is tried again on the next
            // checkout setup.
            return;
        }
        new AppPreferences().setClearCookie(true);
        // expire all the existing cookies:
        String[] cookieArray = cookies.split(";");
        for (int i = 0; i < cookieArray.length; i++) {
            // Only the name before the first "=" is kept. For "a=1; b=2" the names "a" and "b" are
            // each set to an empty value with an expiry in 1970, which removes them.
            String[] cookieParts = cookieArray[i].split("=");
            String newCookie = cookieParts[0].trim() + "=;expires=Thu, 01 Jan 1970 00:00:01 GMT;";
            cookieManager.setCookie(domain, newCookie);
        }
        // Syncing flushes the expired cookies to storage on older platform releases.
        CookieSyncManager.getInstance().sync();

    }


}
