/*
 * Reads tab titles and their count from the gallery_tab string array in the application's
 * resources on every call, so both follow the current resource configuration.
 */
package com.sec.android.app.esd.gallery;

import com.samsungmall.R;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

public class TabTitleProvider implements TabContract.TabTitles {
    public TabTitleProvider(TabContract.TabCallback tab_gallery_view) {
    }

    @Override
    public String getTitle(int position) {
        // A position outside the array throws ArrayIndexOutOfBoundsException.
        return ShoppersDelightApplication.getAppContext().getResources().getStringArray(R.array.gallery_tab)[position];
    }

    @Override
    public int getCount() {
        return ShoppersDelightApplication.getAppContext().getResources().getStringArray(R.array.gallery_tab).length;
    }
}
