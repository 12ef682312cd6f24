/*
 * Computes the Euclidean distance between two points, in whatever units the coordinates use, and
 * holds no state.
 */
package com.sec.android.app.esd.gallery.cropper.touch;

/**
 * Distance helper for the crop handles.
 */
public class TouchMath {

    // Straight-line distance between two points.
    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
