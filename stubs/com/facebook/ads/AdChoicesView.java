// Stand-in for Facebook Audience Network's AdChoicesView (Audience Network cannot run here): an
// empty view where the ad's choices icon would go.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdChoicesView extends RelativeLayout {
    public AdChoicesView(Context context, NativeBannerAd nativeAd, boolean expandable) {
        super(context);
    }
}
