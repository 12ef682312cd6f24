/*
 * Narrows the dividers that DividerDecoration draws. It overrides only the left edge, so all other
 * drawing stays with the superclass.
 */
package com.sec.android.app.esd.profile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

/**
 * The list divider starting 60dp in, past the row icons of the profile menu.
 */
public class InsetDividerDecoration extends DividerDecoration {

    public InsetDividerDecoration(Activity activity) {
        super(activity);
    }

    @Override
    int getLeft(RecyclerView parent) {
        // At density 2.0 with 16 px of padding this gives 16 + 60 × 2.0 = 136 px, and the cast
        // drops any fraction.
        return (int) (parent.getPaddingLeft() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                parent.getResources().getDisplayMetrics()));
    }
}
