package com.sec.android.app.esd.utils.common;

import android.app.Activity;

import com.sec.android.app.esd.utils.PermissionUtils;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

/**
 * Network checks for activities.
 */

public class NetworkChecks {

    /**
     * Plain pass-through to ShopperDelightUtility; it exists so activities need not import it directly.
     */
    public static boolean isNetworkConnected(Activity activity){
        return ShopperDelightUtility.isNetworkConnected();
    }

    public static boolean isMobileNetwork(Activity activity){
        return PermissionUtils.isMobileNetwork(activity);
    }
}
