/*
 * Keeps its own copy of the image matrix and a running zoom factor. The first real pinch copies
 * the FIT_CENTER matrix and switches to MATRIX scale type, so the fitted layout stays the baseline
 * at 1x. Pinches and one-finger drags both end in fixTranslation, which centres content smaller
 * than the view and otherwise keeps a gap from opening at any edge. Every touch is consumed.
 */
package com.sec.android.app.esd.productcomparisionpage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that zooms with a pinch (1x to 4x) and pans while zoomed; ExtendedViewPager asks
 * canScroll before it takes a horizontal swipe.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    /**
     * A scratch buffer reused for every matrix read, so reads allocate nothing.
     */
    private final float[] values = new float[9];
    private final PointF last = new PointF();
    /**
     * Zoom relative to the fitted image. onScale keeps it between 1 and MAX_SCALE.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // At scale 3, a pinch factor of 1.5 is clamped to 4/3, so scale ends at exactly 4.
                // The lower bound of 1/scale lets a shrink land back on exactly 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                // At 1x, a shrinking pinch clamps to a factor of 1 and changes nothing, so the
                // scale type is left alone.
                if (scale == 1f && factor == 1f) {
                    return true;
                }
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only while zoomed and not mid-pinch. last is updated either way,
                // so the next move measures from the finger's current spot.
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Whether the zoomed image can still pan in direction dx, as View.canScrollHorizontally takes
     * it: negative towards its left edge, positive towards its right edge.
     */
    public boolean canScroll(int dx) {
        if (scale <= 1f || getDrawable() == null) {
            return false;
        }
        matrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        float width = getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X];
        // Content no wider than the view is centred by fixTranslation and has nothing to pan.
        if (width <= getWidth()) {
            return false;
        }
        if (dx < 0) {
            // The one-pixel margin absorbs float rounding. A translation of -0.5 already counts as
            // resting at the left edge.
            return x < -1;
        }
        return x + width > getWidth() + 1;
    }

    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        matrix.getValues(values);
        float w = d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float h = d.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        float dx = fix(values[Matrix.MTRANS_X], getWidth(), w);
        float dy = fix(values[Matrix.MTRANS_Y], getHeight(), h);
        matrix.postTranslate(dx, dy);
    }

    /**
     * Returns the shift to apply. With view 1000 and content 800, trans 50 returns 50, so the
     * content sits at 100, centred. With content 1500, trans 100 returns -100, aligning the left
     * edges, and trans -700 returns 200, aligning the right edges.
     */
    private static float fix(float trans, float view, float content) {
        if (content <= view) {
            return (view - content) / 2 - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans + content < view) {
            return view - content - trans;
        }
        return 0;
    }
}
