/*
 * Keeps one crop rectangle in view coordinates. onDraw creates it from the image bounds, and it is
 * emptied whenever the drawable, the view size or the aspect mode changes, so the next draw fits
 * it to the new layout. On a touch, CropTouchHelper picks the CropHandle and the finger-to-handle
 * offset; each move then goes through moveHandle, which clamps the rectangle to the image and to a
 * minimum size. getCroppedImage maps the rectangle back to bitmap pixels. Touches are ignored
 * until the first draw has created the rectangle.
 */
package com.sec.android.app.esd.gallery.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sec.android.app.esd.gallery.cropper.model.handle.CropHandle;
import com.sec.android.app.esd.gallery.cropper.touch.CropTouchHelper;

/**
 * An ImageView that shows its image fitted to the view with a crop rectangle on top. Corners,
 * edges and the centre of the rectangle can be dragged (CropTouchHelper finds which);
 * getCroppedImage returns the part of the bitmap under the rectangle.
 */
public class CropImageView extends ImageView {

    /**
     * View coordinates, padding included. Empty means not yet built, and onDraw fills it in.
     */
    private final RectF crop = new RectF();
    /**
     * Set on ACTION_DOWN and added to every later move, so the grabbed edge stays where it was
     * relative to the finger instead of jumping under it.
     */
    private final PointF touchOffset = new PointF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float handleRadius;
    /**
     * At density 2, handleRadius is 48 px and minSize is 96 px. The rectangle never becomes
     * narrower or shorter than two touch radii.
     */
    private final float minSize;
    private boolean fixedAspectRatio;
    private CropHandle activeHandle;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 24 * density;
        minSize = 2 * handleRadius;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        shadePaint.setColor(0x99000000);
    }

    /**
     * True keeps the crop rectangle square.
     */
    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        // Emptied so the next onDraw builds a fresh rectangle, square if fixed, instead of keeping
        // a non-square one.
        crop.setEmpty();
        invalidate();
    }

    // Where the image lies on the view, or null while there is none.
    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The image matrix holds the FIT_CENTER scale and offset, so mapping the intrinsic size
        // gives the displayed area. Padding is then added because ImageView applies the matrix
        // inside its padding.
        getImageMatrix().mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor calls this before the fields are set.
        if (crop != null) {
            crop.setEmpty();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangle's old view coordinates no longer match where the image lies.
        crop.setEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF bounds = imageBounds();
        if (bounds == null) {
            return;
        }
        if (crop.isEmpty()) {
            // Starts at 80% of the image, centred.
            float w = bounds.width() * 0.8f;
            float h = bounds.height() * 0.8f;
            if (fixedAspectRatio) {
                w = h = Math.min(w, h);
            }
            crop.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2,
                    bounds.centerX() + w / 2, bounds.centerY() + h / 2);
        }
        // Four bands shade only the image outside the rectangle. The top and bottom bands span the
        // full width, and the side bands only the rectangle's height, so no area is shaded twice.
        canvas.drawRect(bounds.left, bounds.top, bounds.right, crop.top, shadePaint);
        canvas.drawRect(bounds.left, crop.bottom, bounds.right, bounds.bottom, shadePaint);
        canvas.drawRect(bounds.left, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, bounds.right, crop.bottom, shadePaint);
        canvas.drawRect(crop, borderPaint);
        // The circles are drawn at a third of the touch radius, so the area that grabs a corner is
        // larger than what is drawn.
        float r = handleRadius / 3;
        canvas.drawCircle(crop.left, crop.top, r, borderPaint);
        canvas.drawCircle(crop.right, crop.top, r, borderPaint);
        canvas.drawCircle(crop.left, crop.bottom, r, borderPaint);
        canvas.drawCircle(crop.right, crop.bottom, r, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF bounds = imageBounds();
        if (bounds == null || crop.isEmpty()) {
            // Not consuming the event lets the parent have it while there is nothing to drag.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activeHandle = CropTouchHelper.findHandleAt(x, y, crop.left, crop.top, crop.right,
                        crop.bottom, handleRadius);
                if (activeHandle == null) {
                    // A miss returns false, so the rest of this gesture is not delivered to this
                    // view.
                    return false;
                }
                CropTouchHelper.computeDragOffset(activeHandle, x, y, crop.left, crop.top,
                        crop.right, crop.bottom, touchOffset);
                // Stops a scrolling parent from taking over the drag once a handle is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activeHandle != null) {
                    moveHandle(x + touchOffset.x, y + touchOffset.y, bounds);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activeHandle = null;
                return true;
        }
        // Any other action goes to ImageView's own handling.
        return super.onTouchEvent(event);
    }

    private void moveHandle(float x, float y, RectF bounds) {
        float left = crop.left, top = crop.top, right = crop.right, bottom = crop.bottom;
        switch (activeHandle) {
            case CENTER:
                // CENTER moves the rectangle without resizing it. With bounds.left 0, crop.left 10
                // and a pull of -30, dx is max(-10, -30) = -10, so the rectangle stops at the
                // image edge.
                float dx = Math.max(bounds.left - left, Math.min(x - crop.centerX(), bounds.right - right));
                float dy = Math.max(bounds.top - top, Math.min(y - crop.centerY(), bounds.bottom - bottom));
                crop.offset(dx, dy);
                return;
            case LEFT: case TOP_LEFT: case BOTTOM_LEFT:
                // With right at 300 and minSize 96, left can go no further right than 204, and no
                // further left than bounds.left.
                left = Math.max(bounds.left, Math.min(x, right - minSize));
                break;
            case RIGHT: case TOP_RIGHT: case BOTTOM_RIGHT:
                right = Math.min(bounds.right, Math.max(x, left + minSize));
                break;
            default:
                break;
        }
        // A second switch handles the vertical side, so corner handles pass through both switches
        // and move two edges.
        switch (activeHandle) {
            case TOP: case TOP_LEFT: case TOP_RIGHT:
                top = Math.max(bounds.top, Math.min(y, bottom - minSize));
                break;
            case BOTTOM: case BOTTOM_LEFT: case BOTTOM_RIGHT:
                bottom = Math.min(bounds.bottom, Math.max(y, top + minSize));
                break;
            default:
                break;
        }
        if (fixedAspectRatio) {
            // The side the drag set decides; the dragged sides move to it and an edge drag
            // resizes the other axis about the centre, kept inside the image.
            boolean edgeX = activeHandle == CropHandle.LEFT || activeHandle == CropHandle.RIGHT;
            boolean edgeY = activeHandle == CropHandle.TOP || activeHandle == CropHandle.BOTTOM;
            // Edge drags take the size of the dragged axis, and corner drags the smaller of the
            // two. A 300x200 corner drag gives 200, and the result is also capped at the image's
            // shorter side.
            float side = edgeY ? bottom - top : edgeX ? right - left : Math.min(right - left, bottom - top);
            side = Math.min(side, Math.min(bounds.width(), bounds.height()));
            // Corner and edge names are matched by their prefix and suffix. The edge opposite the
            // dragged one stays put, for example left = right - side. CENTER matches nothing, but
            // it has already returned above.
            String name = activeHandle.name();
            if (name.endsWith("LEFT")) {
                left = right - side;
            } else if (name.endsWith("RIGHT")) {
                right = left + side;
            }
            if (name.startsWith("TOP")) {
                top = bottom - side;
            } else if (name.startsWith("BOTTOM")) {
                bottom = top + side;
            }
            // On an edge drag, the other axis is resized about the rectangle's current centre and
            // clamped inside the image. With bounds from 0 to 600, side 200 and centre 50, cy
            // becomes max(100, min(50, 500)) = 100, giving top 0 and bottom 200.
            if (edgeX) {
                float cy = Math.max(bounds.top + side / 2, Math.min(crop.centerY(), bounds.bottom - side / 2));
                top = cy - side / 2;
                bottom = cy + side / 2;
            } else if (edgeY) {
                float cx = Math.max(bounds.left + side / 2, Math.min(crop.centerX(), bounds.right - side / 2));
                left = cx - side / 2;
                right = cx + side / 2;
            }
        }
        // All four edges are written in one set, so the rectangle is never seen half-updated.
        crop.set(left, top, right, bottom);
    }

    /**
     * The part of the shown bitmap under the crop rectangle, in the bitmap's own pixels; null
     * while no bitmap is shown.
     */
    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        RectF bounds = imageBounds();
        if (!(drawable instanceof BitmapDrawable) || bounds == null) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (crop.isEmpty()) {
            // Before the first draw there is no rectangle, so the whole bitmap is returned.
            return bitmap;
        }
        // FIT_CENTER scales both axes alike, so one factor serves both. A 2000 px bitmap shown 500
        // px wide gives scale 4, and a crop starting 50 px inside the image starts at bitmap pixel
        // 200.
        float scale = bitmap.getWidth() / bounds.width();
        int x = Math.max(0, Math.round((crop.left - bounds.left) * scale));
        int y = Math.max(0, Math.round((crop.top - bounds.top) * scale));
        int w = Math.min(bitmap.getWidth() - x, Math.round(crop.width() * scale));
        int h = Math.min(bitmap.getHeight() - y, Math.round(crop.height() * scale));
        // Sizes are clamped to the bitmap and kept at least 1, because createBitmap rejects zero
        // or negative sizes.
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
    }
}
