/*
 * Broadcast receiver that reports a dismissed notification as a "Notification Cleared" event with
 * the intent extras; the event is dropped if ClmApiMain was not initialized.
 */
package com.sec.android.clm.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationClearedService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ClmApiMain.sendEventOfNotification(context.getApplicationContext(),Constants.NOTIFICATION_CLEARED,intent.getExtras());
    }
}
