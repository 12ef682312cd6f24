/*
 * Groups camera sizes by aspect ratio, keeping each group as a TreeSet ordered by area through
 * CameraSize.compareTo, so first() is the smallest and last() the largest size.
 */
package com.sec.android.app.esd.camera;

import android.support.v4.util.ArrayMap;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A map class for CameraSize management
 */
class SizeMap {

    private final ArrayMap<AspectRatio, SortedSet<CameraSize>> mRatios = new ArrayMap<>();

    /**
     * Adds to the first existing ratio the size matches, returning false for a duplicate;
     * otherwise it creates a new group keyed by AspectRatio.of.
     */
    public boolean add(CameraSize size) {
        for (AspectRatio ratio : mRatios.keySet()) {
            if (ratio.matches(size)) {
                final SortedSet<CameraSize> sizes = mRatios.get(ratio);
                if (sizes == null) continue;
                if (sizes.contains(size)) {
                    return false;
                } else {
                    sizes.add(size);
                    return true;
                }
            }
        }
        // Aspect ratio not found
        SortedSet<CameraSize> sizes = new TreeSet<CameraSize>();
        sizes.add(size);
        mRatios.put(AspectRatio.of(size.getWidth(), size.getHeight()), sizes);
        return true;
    }

    /**
     * Returns null for a ratio that has no sizes, which callers treat as unsupported.
     */
    SortedSet<CameraSize> getSizes(AspectRatio ratio) {
        return mRatios.get(ratio);
    }

    void clear() {
        mRatios.clear();
    }
}
