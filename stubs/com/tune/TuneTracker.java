// Stand-in for TUNE's TuneTracker (the TUNE SDK is not served): install attribution keeps the
// install referrer in the app's preferences; nothing is sent.
package com.tune;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TuneTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("com.tune", Context.MODE_PRIVATE).edit()
                .putString("install_referrer", intent.getStringExtra("referrer")).apply();
    }
}
