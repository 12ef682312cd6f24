/*
 * Declares tab contracts: TabTitles and TabSource give a count and a title per position, and
 * TabSource also creates each fragment; TabHostCallback and TabCallback have no methods.
 */
package com.sec.android.app.esd.gallery;

import android.support.v4.app.Fragment;

public interface TabContract {

    interface TabTitles {

        int getCount();

        String getTitle(int position);
    }

    interface TabSource {

        String getTitle(int position);

        int getCount();

        Fragment createFragment(int position);
    }

    interface TabHostCallback {

    }

    interface TabCallback{

    }
}
