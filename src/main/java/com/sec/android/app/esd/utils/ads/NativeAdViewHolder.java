/*
 * Binds a native banner ad into a list row and registers the title and call-to-action button for
 * clicks. If binding throws, the row collapses to zero height, and a later successful bind
 * restores its original height.
 */
package com.sec.android.app.esd.utils.ads;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeBannerAd;
import com.sec.android.app.esd.utils.ErrorLogger;
import com.samsungmall.R;

import java.util.ArrayList;
import java.util.List;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    protected RelativeLayout adChoicesContainer;
    protected TextView titleView;
    protected TextView socialContextView;
    protected TextView sponsoredLabel;
    protected AdIconView iconView;
    protected Button callToActionButton;
    public View rootView;
    /**
     * The layout height captured at construction, used to undo a collapse.
     */
    private int originalHeight;
    /**
     * The AdChoicesView added by the last bind, kept so the next bind can remove it from the
     * container.
     */
    private AdChoicesView adChoicesView;

    public NativeAdViewHolder(View itemView){
        super(itemView);
        adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
        titleView = itemView.findViewById(R.id.native_ad_title);
        socialContextView = itemView.findViewById(R.id.native_ad_social_context);
        sponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label);
        iconView = itemView.findViewById(R.id.native_icon_view);
        callToActionButton = itemView.findViewById(R.id.native_ad_call_to_action);
        rootView = itemView;
        // The item view must already have layout params when the holder is created.
        originalHeight = rootView.getLayoutParams().height;
    }

    public void bindAd(NativeBannerAd nativeAd){
        try {
            // Unregister last ad
            nativeAd.unregisterView();

            // Add the AdOptionsView
            AdChoicesView adChoicesRetry = new AdChoicesView(rootView.getContext(), nativeAd, true);
            // Each bind replaces the AdChoicesView added by the previous bind at index 0.
            if (adChoicesView != null)
                adChoicesContainer.removeView(adChoicesView);
            // Index 0 places the view first in the container, ahead of its other children.
            adChoicesContainer.addView(adChoicesRetry, 0);
            adChoicesView = adChoicesRetry;

            // Set the Text.
            callToActionButton.setText(nativeAd.getAdCallToAction());
            // INVISIBLE keeps the button's space in the layout, so the row keeps its shape when
            // the ad has no call to action.
            callToActionButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            titleView.setText(nativeAd.getAdvertiserName());
            socialContextView.setText(nativeAd.getAdSocialContext());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            // Collect the Title and the Call To Action button
            List<View> clickableViews = new ArrayList<>();
            // Only the title and the button are registered as click targets. The icon is passed
            // separately as the icon view.
            clickableViews.add(titleView);
            clickableViews.add(callToActionButton);

            // Register the Title and CTA button to listen for clicks.
            nativeAd.registerViewForInteraction(rootView, iconView, clickableViews);
            // A height of 0 means an earlier bind collapsed this row, so the captured height is
            // put back.
            if(rootView.getLayoutParams().height == 0)
                rootView.getLayoutParams().height = originalHeight;
        }
        catch (Exception e){
            // Any failure during binding is logged and then handled by collapsing the row.
            Log.e("AdViewHolder","Exception while inflating facebook banner ad");
            ErrorLogger.logException(e);
            // Collapse the ad view on failure
            rootView.getLayoutParams().height = 0;
        }
    }

}
