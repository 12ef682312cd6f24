// Stand-in for Play services' GoogleAnalytics (play-services-analytics is not served): makes
// trackers and keeps every hit they send, in order, where a run can read them (getHits).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * newTracker ignores the resource id that Play services reads tracker settings from, so every
 * tracker starts with no parameters.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
