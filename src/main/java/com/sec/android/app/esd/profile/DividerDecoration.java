/*
 * Reads the divider drawable from the theme once, and on each draw pass paints it in the gap
 * beneath every visible child except the last.
 */
package com.sec.android.app.esd.profile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider below every row but the last, across the full width.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerDecoration(Context context) {
        // Asking for a single attribute puts listDivider at index 0. recycle() releases the
        // TypedArray once the drawable has been taken.
        TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    /**
     * Left edge of the divider; the inset variant moves it right.
     */
    int getLeft(RecyclerView parent) {
        return parent.getPaddingLeft();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A theme without listDivider gives null, and then nothing is drawn.
        if (divider == null) {
            return;
        }
        int left = getLeft(parent);
        int right = parent.getWidth() - parent.getPaddingRight();
        // Covers only attached children and stops one short, so nothing is drawn below the last
        // visible row. With 0 or 1 children the loop body never runs.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider begins below the child's bottom margin and is as tall as the drawable's
            // intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
