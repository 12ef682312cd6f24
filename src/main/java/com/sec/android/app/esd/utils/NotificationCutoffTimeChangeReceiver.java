/*
 * Takes all stored notifications out of the database and passes each unread one back to
 * ClmApiMain.handlePushNotification. Each is rebuilt as a Bundle of its stored key-value pairs
 * plus its date, together with a notification builder carrying the app's icons and color. Two
 * analytics events are logged for each one the handler accepts.
 */
package com.sec.android.app.esd.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.notifications.NotificationData;
import com.sec.android.clm.sdk.ClmApiMain;

import java.util.List;
import java.util.Map;

/**
 * Shows stored notifications again, only when ShopperDelightUtility.isTpoSupported()
 * allows it and only for unread ones.
 */
public class NotificationCutoffTimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (ShopperDelightUtility.isTpoSupported()) {
                List<NotificationData> notificationDataList = DatabaseManager.getInstance().getNotificationDBHelper().getNotifications();

                //checking Moengage Notifications Present or not
                if (null != notificationDataList && notificationDataList.size() > 0) {
                    // The whole list, read entries included, is deleted before any entry is handed
                    // on; only unread entries reach the handler.
                    DatabaseManager.getInstance().getNotificationDBHelper().deleteNotifications(notificationDataList);
                    for (NotificationData notificationData : notificationDataList) {
                        if (!notificationData.isNotificationRead()) {
                            Bundle bundle = new Bundle();
                            Map<String, String> map = notificationData.getNotificationHashMap();
                            for (Map.Entry<String, String> entry : map.entrySet()) {
                                bundle.putString(entry.getKey(), entry.getValue());
                            }
                            // The date is stored as epoch milliseconds under "notificationdate";
                            // it is put after the stored pairs, so it replaces any stored key of
                            // that name.
                            bundle.putLong("notificationdate", notificationData.getNotificationdate().getTime());
                            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tw_app_ic);
                            // No channel id and no content text are set here; the builder is
                            // passed to the handler as it is, with id 0.
                            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(ShoppersDelightApplication.getAppContext())
                                    .setSmallIcon(R.drawable.tw_quickpanel_samsung_mall)
                                    .setColor(context.getResources().getColor(R.color.esd_button_blue))
                                    .setLargeIcon(icon);

                            // The return value only decides whether the two events are logged; a
                            // false result leaves nothing but the debug log.
                            boolean isCLMNotificationHandle = ClmApiMain.handlePushNotification(ShoppersDelightApplication.getAppContext(), bundle, nBuilder, 0);
                            Log.d("NotificationCutoffTime", " Moengage Notification message present");
                            if (isCLMNotificationHandle) {
                                Log.d("NotificationCutoffTime", " CLM handler for notification called successfully");
                                AnalyticsLogger.logEvent("CLM NotificationReceived", null);
                                AnalyticsLogger.logEvent("NOTIFICATION_RECEIVED", null);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, from the database or the handler, ends the loop, so entries after the
            // failing one are not handled; ErrorLogger does nothing, and the receiver never
            // crashes.
            ErrorLogger.logException(e);
        }

    }
}
