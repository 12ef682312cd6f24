/*
 * Maps a touch on a crop rectangle to the CropHandle being grabbed, then works out how far the
 * touch sits from that grabbed corner, edge or centre. findHandleAt tries the four corners first,
 * then the edge bands, then the interior, so corners win wherever these regions overlap.
 * computeDragOffset takes the chosen handle and the same rectangle and fills a PointF that the
 * caller owns.
 */
package com.sec.android.app.esd.gallery.cropper.touch;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.sec.android.app.esd.gallery.cropper.model.handle.CropHandle;

public class CropTouchHelper {

    // Returns the handle under the touch point, or null if the touch is outside the crop area.
    public static CropHandle findHandleAt(float touchX, float touchY,
                                          float left, float top, float right, float bottom,
                                          float handleRadius) {
        CropHandle nearestHandle = null;
        // Starting at infinity means the first corner with a finite distance always becomes the
        // current best.
        float minDistance = Float.POSITIVE_INFINITY;

        // Corners are tried in the order top-left, top-right, bottom-left, bottom-right, and the
        // strict < keeps the earlier corner on a tie.
        float dist = TouchMath.distance(touchX, touchY, left, top);
        if (dist < minDistance) {
            minDistance = dist;
            nearestHandle = CropHandle.TOP_LEFT;
        }

        dist = TouchMath.distance(touchX, touchY, right, top);
        if (dist < minDistance) {
            minDistance = dist;
            nearestHandle = CropHandle.TOP_RIGHT;
        }

        dist = TouchMath.distance(touchX, touchY, left, bottom);
        if (dist < minDistance) {
            minDistance = dist;
            nearestHandle = CropHandle.BOTTOM_LEFT;
        }

        dist = TouchMath.distance(touchX, touchY, right, bottom);
        if (dist < minDistance) {
            minDistance = dist;
            nearestHandle = CropHandle.BOTTOM_RIGHT;
        }

        // Only the nearest corner matters here; if even it lies beyond handleRadius, the code
        // falls through to the edge and interior tests.
        if (minDistance <= handleRadius) {
            return nearestHandle;
        }

        // TOP is tested before BOTTOM (and LEFT before RIGHT), so in a rectangle thinner than
        // twice the radius the first band wins. Example: top=0, bottom=100, radius 20, touch
        // (50,110) gives BOTTOM, because |110-100|=10 and 0<50<100.
        if (isNearHorizontalEdge(touchX, touchY, left, right, top, handleRadius))
            return CropHandle.TOP;
        if (isNearHorizontalEdge(touchX, touchY, left, right, bottom, handleRadius))
            return CropHandle.BOTTOM;
        if (isNearVerticalEdge(touchX, touchY, left, top, bottom, handleRadius))
            return CropHandle.LEFT;
        if (isNearVerticalEdge(touchX, touchY, right, top, bottom, handleRadius))
            return CropHandle.RIGHT;
        // The interior test uses inclusive bounds, while the edge bands exclude the span's ends.
        if (isInsideRect(touchX, touchY, left, top, right, bottom))
            return CropHandle.CENTER;

        return null;
    }

    /**
     * The offset is the grabbed coordinate minus the touch, and any axis the handle does not move
     * stays 0. Example: LEFT with left=100 and touchX=90 gives (10,0).
     */
    public static void computeDragOffset(@NonNull CropHandle handle,
                                         float touchX, float touchY,
                                         float left, float top, float right, float bottom,
                                         @NonNull PointF outOffset) {
        float dx = 0.0f;
        float dy = 0.0f;
        switch (handle) {
            case LEFT:
                dx = left - touchX;
                break;
            case RIGHT:
                dx = right - touchX;
                break;
            case TOP:
                dy = top - touchY;
                break;
            case BOTTOM:
                dy = bottom - touchY;
                break;
            case TOP_LEFT:
                dx = left - touchX;
                dy = top - touchY;
                break;
            case TOP_RIGHT:
                dx = right - touchX;
                dy = top - touchY;
                break;
            case BOTTOM_LEFT:
                dx = left - touchX;
                dy = bottom - touchY;
                break;
            case BOTTOM_RIGHT:
                dx = right - touchX;
                dy = bottom - touchY;
                break;
            case CENTER:
                // CENTER measures from the midpoint. With left=0, right=100 and touchX=40 the
                // centre is 50, so dx=10.
                float centerX = (left + right) / 2f;
                float centerY = (top + bottom) / 2f;
                dx = centerX - touchX;
                dy = centerY - touchY;
                break;
        }
        // Both components are always overwritten, so one PointF can be reused across calls.
        outOffset.x = dx;
        outOffset.y = dy;
    }

    private static boolean isNearHorizontalEdge(float x, float y,
                                                float left, float right, float edgeY,
                                                float margin) {
        // The bounds on x are strict, so a touch level with the top edge but beyond its ends is
        // not counted here.
        return x > left && x < right && Math.abs(y - edgeY) <= margin;
    }

    private static boolean isNearVerticalEdge(float x, float y,
                                              float edgeX, float top, float bottom,
                                              float margin) {
        return Math.abs(x - edgeX) <= margin && y > top && y < bottom;
    }

    private static boolean isInsideRect(float x, float y,
                                        float left, float top, float right, float bottom) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
