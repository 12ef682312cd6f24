/*
 * Handles an install broadcast by forwarding the same Intent first to TUNE's tracker and then to
 * Google Analytics' CampaignTrackingReceiver. Forwarding happens only when the Intent carries a
 * non-null "referrer" extra.
 */
package com.sec.android.app.esd.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.tune.TuneTracker;

public class InstallReceiver extends BroadcastReceiver {
    private static String analyticsTag = "GoogleAnalyticsUtility";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A new thread is started for each broadcast, so onReceive returns at once.
        new Thread(new Runnable() {
            public void run() {
                Log.w("InstallReceiver", "Installed");

                Bundle extras = intent.getExtras();
                // If there are no extras or no referrer, nothing is forwarded.
                if (null != extras) {
                    String referrer = extras.getString("referrer");
                    if (null != referrer) {
                        Log.w("InstallReceiver", referrer);
                        //TUNE
                        TuneTracker tuneTracker = new TuneTracker();
                        // The same Intent goes to TUNE before it goes to Google Analytics.
                        tuneTracker.onReceive(context, intent);

                        if (referrer.contains("mat_click_id=")) {
                        }

                        // Google Analytics campaign tracking
                        CampaignTrackingReceiver rereceiver = new CampaignTrackingReceiver();
                        rereceiver.onReceive(context, intent);
                    }
                }
            }
        }).start();
    }
}
