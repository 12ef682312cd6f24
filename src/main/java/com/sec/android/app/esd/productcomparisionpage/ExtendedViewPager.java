package com.sec.android.app.esd.productcomparisionpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets the pager ask a zoomed TouchImageView whether it can still pan before the pager takes a
     * horizontal swipe.
     */
    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {

        if (view instanceof TouchImageView) {
            // canScroll method in TouchImageView is custom and canScrollHorizontally function is inbuilt. So the change in sign for dx
            return ((TouchImageView) view).canScroll(-dx);
        } else
            return super.canScroll(view, checkV, dx, x, y);

    }

}
