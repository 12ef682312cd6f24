// Stand-in for Play services' analytics Tracker (play-services-analytics is not served): a hit sent
// is the tracker's own parameters (client id, screen name, ...) with the hit's, kept by
// GoogleAnalytics; nothing leaves the device.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hits get only what set stored, while Play services also adds the client id itself.
 */
public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new HashMap<>();

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    public synchronized void send(Map<String, String> hitParams) {
        Map<String, String> hit = new HashMap<>(params);
        hit.putAll(hitParams);
        analytics.getHits().add(hit);
    }
}
