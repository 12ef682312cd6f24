/*
 * Gson model of one funnel step, parsed from the incoming extra; its screen, action and url can
 * then be overwritten before it is sent.
 */
package com.sec.android.app.esd.checkout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One step of the checkout funnel (screen, action, page), sent to POST tracker/webview. It comes
 * in as the JSON extra "Checkout_sessionData".
 */
public class WebViewTracker {

    /**
     * Has a getter but no setter, so the session id is only ever the one parsed from JSON.
     */
    @SerializedName("session_id")
    @Expose
    private String session_id;

    @SerializedName("screen_name")
    @Expose
    private String screen_name;

    @SerializedName("action")
    @Expose
    private String action;

    @SerializedName("url")
    @Expose
    private String url;

    public String getSession_id() {
        return session_id;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
