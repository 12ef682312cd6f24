/*
 * Receives the Firebase App Indexing update broadcast and hands the indexing work to
 * AppIndexingUpdateService, which runs it as queued background work.
 */
package com.sec.android.app.esd.indexing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.appindexing.FirebaseAppIndex;

public class AppIndexingUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AppIndexUpdateReceiver", "" + intent.getAction() + "----------------");
        // Broadcasts with any action other than ACTION_UPDATE_INDEX are ignored.
        if (intent != null && FirebaseAppIndex.ACTION_UPDATE_INDEX.equals(intent.getAction())){
            // Use JobIntentService.enqueueWork to ensure that your work gets done.
            AppIndexingUpdateService.enqueueIndexing(context);
        }
    }
}
