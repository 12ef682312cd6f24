/*
 * Wraps an image area so that, while the intercept flag is on, the layout takes every touch from
 * its children. When such a touch ends, it puts the first child of the linked sliding-up panel
 * back at zero translation, re-enables and hides the panel, hides the filter menu if one is set,
 * and turns the flag off. The panel must be set before an intercepted touch ends, because the up
 * handler uses it without a null check.
 */
package com.sec.android.app.esd.searchresultspage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SRPImageLayout extends RelativeLayout {

    private boolean shouldIntercept =  false;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private LinearLayout filterMenu;
    private boolean touchEnabled =  true;

    public SRPImageLayout(Context context) {
        super(context);
    }

    public SRPImageLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public SRPImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
    }
    /**
     * Returning true sends the rest of the gesture to onTouchEvent instead of to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return shouldIntercept;
    }

    /**
     * Consuming every event, ACTION_DOWN included, is what keeps ACTION_UP coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if(touchEnabled) {
                    if (shouldIntercept) {
                        // The child's translation is reset before the panel is enabled and hidden,
                        // so the panel hides from its normal position.
                        slidingUpPanelLayout.getChildAt(0).setTranslationY(0);
                        slidingUpPanelLayout.setEnabled(true);
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        if (filterMenu != null)
                            filterMenu.setVisibility(GONE);
                        // Turning the flag off lets the next gesture reach the children again.
                        shouldIntercept = false;
                    }
                }
                break;
        }
        return true;
    }

    public LinearLayout getmFilterMenu() {
        return filterMenu;
    }

    public void setmFilterMenu(LinearLayout mFilterMenu) {
        this.filterMenu = mFilterMenu;
    }

    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return slidingUpPanelLayout;
    }

    public void setSlidingUpPanelLayout(SlidingUpPanelLayout slidingUpPanelLayout) {
        this.slidingUpPanelLayout = slidingUpPanelLayout;
    }

    public void setShouldIntercept(boolean shouldIntercept) {
        this.shouldIntercept = shouldIntercept;
    }

    /**
     * While this is false, ACTION_UP does nothing, so the flag and the panel stay as they are.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }
}
