/*
 * Plain holder for the trending keywords, filled through the setter; the list is stored as given,
 * not copied.
 */
package com.sec.android.app.esd.textsearch;

import java.util.List;

/**
 * The trending keywords kept on the application object.
 */
public class TrendingData {

    private List<String> trending;

    public List<String> getTrending() {
        return trending;
    }

    public void setTrending(List<String> trending) {
        this.trending = trending;
    }
}
