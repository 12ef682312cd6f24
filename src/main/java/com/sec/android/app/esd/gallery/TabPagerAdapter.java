/*
 * Supplies the tab fragments, a wishlist at position 0 and the gallery at position 1, and passes
 * titles and count through to a TabTitleProvider.
 */
package com.sec.android.app.esd.gallery;

import android.support.v4.app.Fragment;

public class TabPagerAdapter implements TabContract.TabSource {

    private TabContract.TabTitles titles;

    public TabPagerAdapter(TabContract.TabHostCallback callback) {
        titles = new TabTitleProvider(new TabContract.TabCallback() {
        });
    }


    @Override
    public String getTitle(int position) {
        return titles.getTitle(position);
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.getCount();
    }


    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;
        // Any position other than 0 or 1 returns null.
        switch (position) {
            case 0:
                fragment = new WishlistFragment();
                break;
            case 1:
                fragment = new GalleryFragment();
                break;
        }
        return fragment;
    }
}
