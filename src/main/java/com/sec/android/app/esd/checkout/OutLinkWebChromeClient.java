/*
 * Opens a new checkout WebView whenever a page asks for a new window, and closes it again. Each
 * new view is configured like the opener and added to the activity's outlink_webview_layout, so it
 * becomes the last child and covers the views before it. It gets its own client pair that reuse
 * the same title view, loading view, JS interface, script, tracker and API client, so popups
 * opened from a popup behave the same way. Closing a window removes it, lets the activity destroy
 * it, and resumes whichever WebView is now the last child.
 */
package com.sec.android.app.esd.checkout;

import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsungmall.R;

public class OutLinkWebChromeClient extends WebChromeClient{
    private OutLinkActivity activity = null;
    private TextView titleView = null;
    private WebView webView = null;
    private LinearLayout loadingView = null;
    private MyOrderJsInterface orderInterface = null;
    private String script = null;
    private WebViewTracker tracker = null;
    private CheckoutNetworkController apiClient = null;
    private final String logTag = "OutLinkWebChromeClient";
    public  OutLinkWebChromeClient(OutLinkActivity oActivity, TextView oTitleView, WebView owebView, LinearLayout oLoadingView, MyOrderJsInterface oInterface, String oSript, WebViewTracker oTracker, CheckoutNetworkController oApiClient, Boolean showLoadingSpinner){
        activity = oActivity;
        titleView = oTitleView;
        webView = owebView;
        loadingView = oLoadingView;
        orderInterface = oInterface;
        script = oSript;
        tracker = oTracker;
        apiClient = oApiClient;
        loadingEnabled = showLoadingSpinner;
    }

    /**
     * Declared after the constructor, but Java runs field initializers before the constructor
     * body, so the value passed to the constructor is the one that stays.
     */
    private Boolean loadingEnabled = false;
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message msg) {
        Log.d(logTag, "OnonCreateWindow called");
        RelativeLayout owebviewlayout= (RelativeLayout) activity.findViewById(R.id.outlink_webview_layout);
        // The new view is built from the opener's context, so it belongs to the same activity.
        WebView newWebView = new WebView(view.getContext());
        newWebView.getSettings().setJavaScriptEnabled(true);
        newWebView.getSettings().setDomStorageEnabled(true);
        newWebView.getSettings().setSupportMultipleWindows(true);
        // loadingEnabled is passed on, so each popup's client starts its own first-load flag from
        // the same setting.
        WebViewClient obj = new OutLinkWebViewClient(titleView, newWebView,loadingView,orderInterface,script,tracker,apiClient,loadingEnabled);
        WebChromeClient chromeObj = new OutLinkWebChromeClient(activity,titleView, newWebView,loadingView,orderInterface,script,tracker,apiClient,loadingEnabled);
        // Mixed content mode only exists from API 21 (Lollipop); older devices keep their default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            newWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        newWebView.getSettings().setDatabaseEnabled(true);
        newWebView.getSettings().setBuiltInZoomControls(true);
        newWebView.getSettings().setSupportZoom(true);
        newWebView.getSettings().setDisplayZoomControls(false);
        newWebView.getSettings().setTextZoom(100);

        // From API 21 third-party cookies are allowed per WebView; before that only the global
        // accept-cookie switch is available.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            CookieManager.getInstance().setAcceptThirdPartyCookies(newWebView, true);
        }
        else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        newWebView.setWebViewClient(obj);
        newWebView.setWebChromeClient(chromeObj);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        newWebView.setLayoutParams(params);
        owebviewlayout.addView(newWebView);
        // From here on this client refers to the newest popup rather than the view it was created
        // for.
        webView=newWebView;
        // The transport arrives in the message; handing it the new view and sending the message is
        // what lets the engine load the popup's content there.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
        transport.setWebView(newWebView);
        msg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window){
        Log.d(logTag, "OnonCloseWindow called");
        RelativeLayout owebviewlayout= (RelativeLayout) activity.findViewById(R.id.outlink_webview_layout);
        owebviewlayout.removeView(window);
        activity.destroyWebView(window);
        // Views are stacked in the order they were added, so the last remaining child is the one
        // now on top.
        if (owebviewlayout.getChildCount() > 0) {
            WebView nextTopWebView = (WebView)owebviewlayout.getChildAt(owebviewlayout.getChildCount() - 1);
            if (nextTopWebView != null) {
                nextTopWebView.onResume();
            }
        }
        super.onCloseWindow(window);
    }
}
