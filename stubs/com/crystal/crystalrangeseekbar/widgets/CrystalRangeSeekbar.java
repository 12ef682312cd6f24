// Stand-in (the Crystal Range Seekbar library is not served): a small working replacement for
// com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar with the members the app calls, under
// their shrunk names: a two-thumb range bar that reports the chosen min and max.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.a.a_2;
import com.crystal.crystalrangeseekbar.a.b_2;

public class CrystalRangeSeekbar extends View {
    private static final int DATA_TYPE_INTEGER = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float minValue = 0f;
    private float maxValue = 100f;
    private float minStartValue = 0f;
    private float maxStartValue = 100f;
    private float steps = 0f;
    private int dataType = -1;
    private float selectedMin = 0f;
    private float selectedMax = 100f;
    private int pressedThumb;
    private a_2 changeListener;
    private b_2 finalValueListener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        // No attributes of the library's own are read from attrs, so values, steps, colours and
        // thumbs come only from the setters and the fixed defaults here, whereas the library also
        // takes them from the layout XML.
        super(context, attrs);
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    /** setMinValue. */
    public void a(float value) {
        minValue = value;
    }

    /** setMaxValue. */
    public void b(float value) {
        maxValue = value;
    }

    /** setMinStartValue. */
    public void c(float value) {
        minStartValue = value;
    }

    /** setMaxStartValue. */
    public void d(float value) {
        maxStartValue = value;
    }

    /** setDataType (2 = whole numbers). */
    public void a(int type) {
        dataType = type;
    }

    /** setSteps. */
    public void e(float value) {
        steps = value;
    }

    /** apply: puts the thumbs on the start values and reports them. */
    public void b() {
        selectedMin = clamp(minStartValue);
        selectedMax = Math.max(selectedMin, clamp(maxStartValue));
        invalidate();
        notifyChanged();
    }

    public Number getSelectedMinValue() {
        return toNumber(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return toNumber(selectedMax);
    }

    public void setOnRangeSeekbarChangeListener(a_2 listener) {
        changeListener = listener;
        notifyChanged();
    }

    public void setOnRangeSeekbarFinalValueListener(b_2 listener) {
        finalValueListener = listener;
    }

    /**
     * Only data type 2 is converted, rounding to an Integer; any other type, including the default
     * -1, returns the Float unchanged, whereas the library converts its other data types as well.
     */
    private Number toNumber(float value) {
        if (dataType == DATA_TYPE_INTEGER) {
            return Math.round(value);
        }
        return value;
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.a(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float toX(float value) {
        float range = maxValue - minValue;
        return barLeft() + (range == 0 ? 0 : (value - minValue) / range * (barRight() - barLeft()));
    }

    private float toValue(float x) {
        float width = barRight() - barLeft();
        float value = minValue + (width <= 0 ? 0 : (x - barLeft()) / width * (maxValue - minValue));
        if (steps > 0) {
            value = minValue + Math.round((value - minValue) / steps) * steps;
        }
        return clamp(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(barLeft(), y, barRight(), y, paint);
        paint.setColor(Color.rgb(25, 118, 210));
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        canvas.drawCircle(toX(selectedMin), y, thumbRadius, paint);
        canvas.drawCircle(toX(selectedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = Math.abs(x - toX(selectedMin)) <= Math.abs(x - toX(selectedMax)) ? 1 : 2;
                if (selectedMin == selectedMax && x > toX(selectedMax)) {
                    pressedThumb = 2;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(x);
                pressedThumb = 0;
                if (finalValueListener != null) {
                    finalValueListener.a(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        float value = toValue(x);
        if (pressedThumb == 1) {
            selectedMin = Math.min(value, selectedMax);
        } else if (pressedThumb == 2) {
            selectedMax = Math.max(value, selectedMin);
        } else {
            return;
        }
        invalidate();
        notifyChanged();
    }
}
