/*
 * Static entry points that ask e_2 for a request manager, by Context or by FragmentActivity, and
 * cast it to GlideRequestManager. The cast throws ClassCastException unless e_2 returns that
 * subclass.
 */
package com.sec.android.app.esd.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.e_2;

public final class GlideHelper {

    @NonNull
    public static GlideRequestManager getRequestManager(@NonNull Context context) {
        return (GlideRequestManager) e_2.b(context);
    }

    @NonNull
    public static GlideRequestManager getRequestManager(@NonNull FragmentActivity activity) {
        return (GlideRequestManager) e_2.a(activity);
    }

}
