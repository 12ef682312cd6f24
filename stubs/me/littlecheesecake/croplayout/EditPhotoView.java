// Stand-in (the crop layout library is not served): a small working replacement for
// me.littlecheesecake.croplayout.EditPhotoView with the members the app calls: it shows an editable
// image (a_2) fitted into the view with its crop box, lets the user move the box or drag a corner to
// resize it, and reports the box to the listener when the finger lifts.
package me.littlecheesecake.croplayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EditPhotoView extends View {
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int LEFT = 2;
    private static final int TOP = 4;
    private static final int RIGHT = 8;
    private static final int BOTTOM = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final float touchRadius;
    private a_2 image;
    private me.littlecheesecake.croplayout.a.a_2 listener;
    private float scale;
    private int dragMode = NONE;
    private float downX;
    private float downY;
    private final int[] startBox = new int[4];

    public EditPhotoView(Context context) {
        this(context, null);
    }

    public EditPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchRadius = 24 * context.getResources().getDisplayMetrics().density;
    }

    /** initView: shows the image and its box. */
    public void a(Context context, a_2 editableImage) {
        image = editableImage;
        invalidate();
    }

    public void setUpdatedBox(a_2 editableImage) {
        image = editableImage;
        invalidate();
    }

    public void setOnBoxChangedListener(me.littlecheesecake.croplayout.a.a_2 listener) {
        this.listener = listener;
    }

    /** The image's own bounds, in image pixels (the box's coordinates). */
    public RectF getImageBounds() {
        return new RectF(0, 0, image.width, image.height);
    }

    /** The bottom of the shown image, in screen pixels. */
    public int getImageBottom() {
        updateImageRect();
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location[1] + (int) imageRect.bottom;
    }

    /** The crop box as shown, in screen pixels. */
    public me.littlecheesecake.croplayout.b.a_2 getDisplayBox() {
        if (image == null || image.box == null) {
            return null;
        }
        updateImageRect();
        int[] location = new int[2];
        getLocationOnScreen(location);
        me.littlecheesecake.croplayout.b.a_2 box = new me.littlecheesecake.croplayout.b.a_2();
        box.a(location[0] + (int) toViewX(image.box.a()));
        box.b(location[0] + (int) toViewX(image.box.b()));
        box.c(location[1] + (int) toViewY(image.box.c()));
        box.d(location[1] + (int) toViewY(image.box.d()));
        return box;
    }

    private void updateImageRect() {
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (image == null || image.width <= 0 || image.height <= 0) {
            imageRect.setEmpty();
            scale = 0;
            return;
        }
        scale = Math.max(0, Math.min(availableWidth / image.width, availableHeight / image.height));
        float left = getPaddingLeft() + (availableWidth - image.width * scale) / 2;
        float top = getPaddingTop() + (availableHeight - image.height * scale) / 2;
        imageRect.set(left, top, left + image.width * scale, top + image.height * scale);
    }

    private float toViewX(int x) {
        return imageRect.left + x * scale;
    }

    private float toViewY(int y) {
        return imageRect.top + y * scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateImageRect();
        if (image == null || image.bitmap == null) {
            return;
        }
        canvas.drawBitmap(image.bitmap, null, imageRect, paint);
        if (image.box == null) {
            return;
        }
        float left = toViewX(image.box.a());
        float top = toViewY(image.box.c());
        float right = toViewX(image.box.b());
        float bottom = toViewY(image.box.d());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(128, 0, 0, 0));
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, top, paint);
        canvas.drawRect(imageRect.left, bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, top, left, bottom, paint);
        canvas.drawRect(right, top, imageRect.right, bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(touchRadius / 8);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        float handle = touchRadius / 3;
        canvas.drawCircle(left, top, handle, paint);
        canvas.drawCircle(right, top, handle, paint);
        canvas.drawCircle(left, bottom, handle, paint);
        canvas.drawCircle(right, bottom, handle, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null || image.box == null || scale <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = pick(x, y);
                if (dragMode == NONE) {
                    return false;
                }
                downX = x;
                downY = y;
                startBox[0] = image.box.a();
                startBox[1] = image.box.c();
                startBox[2] = image.box.b();
                startBox[3] = image.box.d();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                drag(Math.round((x - downX) / scale), Math.round((y - downY) / scale));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode != NONE && listener != null) {
                    listener.a(image.box.a(), image.box.c(), image.box.b(), image.box.d());
                }
                dragMode = NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** A corner near the touch resizes, inside the box moves, elsewhere nothing. */
    private int pick(float x, float y) {
        float left = toViewX(image.box.a());
        float top = toViewY(image.box.c());
        float right = toViewX(image.box.b());
        float bottom = toViewY(image.box.d());
        int horizontal = Math.abs(x - left) <= touchRadius ? LEFT : Math.abs(x - right) <= touchRadius ? RIGHT : NONE;
        int vertical = Math.abs(y - top) <= touchRadius ? TOP : Math.abs(y - bottom) <= touchRadius ? BOTTOM : NONE;
        if (horizontal != NONE && vertical != NONE) {
            return horizontal | vertical;
        }
        return x > left && x < right && y > top && y < bottom ? MOVE : NONE;
    }

    private void drag(int dx, int dy) {
        int minSize = Math.max(1, Math.round(2 * touchRadius / scale));
        int left = startBox[0];
        int top = startBox[1];
        int right = startBox[2];
        int bottom = startBox[3];
        if (dragMode == MOVE) {
            dx = Math.max(-left, Math.min(image.width - right, dx));
            dy = Math.max(-top, Math.min(image.height - bottom, dy));
            left += dx;
            right += dx;
            top += dy;
            bottom += dy;
        } else {
            if ((dragMode & LEFT) != 0) {
                left = Math.max(0, Math.min(right - minSize, left + dx));
            }
            if ((dragMode & RIGHT) != 0) {
                right = Math.min(image.width, Math.max(left + minSize, right + dx));
            }
            if ((dragMode & TOP) != 0) {
                top = Math.max(0, Math.min(bottom - minSize, top + dy));
            }
            if ((dragMode & BOTTOM) != 0) {
                bottom = Math.min(image.height, Math.max(top + minSize, bottom + dy));
            }
        }
        image.box.a(left);
        image.box.b(right);
        image.box.c(top);
        image.box.d(bottom);
    }
}
