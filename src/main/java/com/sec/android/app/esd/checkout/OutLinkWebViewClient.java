/*
 * Limits checkout navigation to http and https, and tells the page's get_status function about
 * each URL. On a legacy-overload navigation it runs the configured script and calls
 * get_status(url,false). When a page finishes it calls get_status(url,flag), where the flag is
 * true only for the first finished page. It registers the order interface as OrderCB, shows the
 * loading view while navigating and hides it on finish. It also sends a PROCEED_CHECKOUT tracker
 * event for every page start. When enableCheckoutLoader is false, pageLoadedOnce starts as true,
 * so get_status never receives true.
 */
package com.sec.android.app.esd.checkout;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;

public class OutLinkWebViewClient extends WebViewClient {

    private TextView titleView = null;
    private WebView webView = null;
    private LinearLayout loadingView = null;
    private MyOrderJsInterface orderInterface = null;
    private String script = null;
    private WebViewTracker tracker = null;
    private CheckoutNetworkController apiClient = null;
    private final String logTag = "OutLinkWebviewClient";
    private boolean loadingEnabled = false;
    /**
     * Becomes true on the first onPageFinished and is never reset.
     */
    private boolean pageLoadedOnce = false;

    public OutLinkWebViewClient(TextView oTitleView, WebView oWebView, LinearLayout oLoadingView, MyOrderJsInterface oInterface, String oScript, WebViewTracker oTracker, CheckoutNetworkController oApiClient, boolean enableCheckoutLoader) {
        titleView = oTitleView;
        webView = oWebView;
        loadingView = oLoadingView;
        orderInterface = oInterface;
        script = oScript;
        tracker = oTracker;
        apiClient = oApiClient;
        if (enableCheckoutLoader) {
            loadingEnabled = true;
            pageLoadedOnce = false;
        } else {
            pageLoadedOnce = true;
        }
    }

    /**
     * Returns false only when the URL parses and its scheme is not http or https; "mailto:a" gives
     * false. A URISyntaxException is logged and the result stays true.
     */
    private boolean isSchemeSupported(@NonNull String urlString) {

        boolean schemeSupported = true;

        try {
            URI url = new URI(urlString);
            String scheme = url.getScheme();

            switch (scheme) {
                case "http":
                case "https":
                    break;
                default:
                    schemeSupported = false;
                    break;
            }
        } catch (URISyntaxException use) {
            Log.e(logTag, "isSchemeSupported exception " + use.getMessage());
        }

        return schemeSupported;
    }

    /**
     * API 21 overload: for unsupported schemes it returns true, so the WebView does not load them;
     * http and https get the default handling.
     */
    @TargetApi(21)
    @Override
    public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
        Log.d(logTag, "shouldOverrideUrlLoading  request- url is" + request.getUrl().toString());
        if (isSchemeSupported(request.getUrl().toString())) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        return true;
    }

    /**
     * Legacy overload; unlike the API 21 one it also injects the script and stops loading for
     * unsupported schemes.
     */
    @Override
    public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {

        boolean result = true;

        Log.d(logTag, "shouldOverrideUrlLoading - url is" + url.toString());

        if (isSchemeSupported(url)) {
            Log.d(logTag, "shouldOverrideUrlLoading - url is " + url);
            if (url != null && !url.isEmpty()) {
                view.getSettings().setJavaScriptEnabled(true);
                if (script != null && orderInterface != null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        // The script runs before get_status, both in the field's view.
                        // JSONObject.quote wraps the URL in double quotes and escapes quotes and
                        // backslashes, giving a valid JS string literal.
                        webView.evaluateJavascript(script, null);//run JS code
                        String status = new String();
                        status = "get_status(" + JSONObject.quote(url) + ",false);";
                        webView.evaluateJavascript(status, null);//run JS code
                        webView.evaluateJavascript("console.log(location)", null);//run JS code
                    }
                }
                // Registered even when no script was run, and always on the field's view, not on
                // the view passed in.
                webView.addJavascriptInterface(orderInterface, "OrderCB");
            }

            if (loadingView != null)
                loadingView.setVisibility(View.VISIBLE);

            result =  super.shouldOverrideUrlLoading(view,url);


        }else {
            // result stays true, so the unsupported URL is also reported as handled.
            view.stopLoading();
        }
        return result;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Tracking runs only when a tracker was supplied, and then it also needs apiClient.
        if (tracker != null) {
            tracker.setUrl(url);
            tracker.setAction("PROCEED_CHECKOUT");
            apiClient.sendTracker(tracker);
        }

        super.onPageStarted(view, url, favicon);
    }


    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);

        Log.d(logTag, "onPageFinished - url " + " is " + url);

        if (url != null && !url.isEmpty()) {
            view.getSettings().setJavaScriptEnabled(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                String scriptToRun = script;
                boolean navType;
                if (pageLoadedOnce == false) {
                    // page is loading for the first time, so send true
                    navType = true;
                    pageLoadedOnce = true;
                } else {
                    // page is loading again, so send false
                    navType = false;
                }
                 String status = new String();
                status = "get_status(" + JSONObject.quote(url) + "," + navType + ");";
                webView.evaluateJavascript(status, null);
             }
        }

        // Registered again after each finished page, even if the URL was empty.
        webView.addJavascriptInterface(orderInterface, "OrderCB");

        // Hides the loading view shown in shouldOverrideUrlLoading. Load errors below are only
        // logged and do not change it.
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError
    error){
        Log.d(logTag, "onReceivedError: " + view.getUrl() + error.toString());
    }
}
