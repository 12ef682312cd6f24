// Stand-in: Glide 4's Glide under the shrunk name e_2 the app calls; hands on to the served com.bumptech.glide.Glide.
package com.bumptech.glide;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public final class e_2 {
    final Glide a;

    e_2(Glide glide) {
        a = glide;
    }

    /** Glide.with(Context). */
    public static RequestManager b(Context context) {
        return Glide.with(context);
    }

    /** Glide.with(FragmentActivity). */
    public static RequestManager a(FragmentActivity activity) {
        return Glide.with(activity);
    }
}
