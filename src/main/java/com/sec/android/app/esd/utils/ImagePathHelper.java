/*
 * Keeps one lazily created, process-wide Hashtable of image values keyed by string. setImagePath
 * replaces any earlier value under the same key, and Hashtable rejects null keys or values with
 * NullPointerException.
 */
package com.sec.android.app.esd.utils;

import java.util.Hashtable;

public class ImagePathHelper {
    private static ImagePathHelper instance;

    private Hashtable<String, Object> store;

    private ImagePathHelper() {
        store = new Hashtable<String, Object>();
    }

    private static synchronized ImagePathHelper getInstance() {
        if (instance == null) {
            instance = new ImagePathHelper();
        }
        return instance;
    }

    public static void setImagePath(Object value, String key) {
        getInstance().store.put(key, value);
    }

}
