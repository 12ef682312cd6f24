/*
 * Handles its broadcast by flagging a pending cart migration and posting a notification whose tap
 * opens the home screen through a deep link. Below Android O it also sets the launcher badge to 1
 * and records the update in preferences. showBadgeCount finds this app's launcher activity through
 * getLauncherClassName and sends the badge broadcast for that class. showNotification sets up the
 * notification channel and posts under a fixed id.
 */
package com.sec.android.app.esd.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.samsungmall.R;

import java.util.List;

public class AppUpdateReceiver extends BroadcastReceiver {
    public AppUpdateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cart migration flag is set before anything else, so it is recorded even if building
        // the notification later throws.
        AppPreferences appPreferences = new AppPreferences();
        appPreferences.setCartMigrationPending(true);
        Log.i(AppUpdateReceiver.class.getName(), "ShopApp App Updated");

        showNotification(context, context.getString(R.string.appupdate_notification_title), context.getString(R.string.appupdate_notification_message));
        // The badge broadcast and the update flag happen only before O; from O onward only the
        // notification is posted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            showBadgeCount(context, 1);
            appPreferences.setAppUpdate(true);
        }

    }

    /**
     * Set the number in the badge counter of the application.
     *
     * @param context Application Context.
     * @param count   Badge count.
     */
    public static void showBadgeCount(Context context, int count) {
        String className = getLauncherClassName(context);
        // No launcher activity of this package was found, so there is no class to name in the
        // badge broadcast and nothing is sent.
        if (className == null) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", className);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Gets the launchers class full name.
     *
     * @param context The context used to get the
     *                package manager.
     * @return Launcher class full name.
     */
    private static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String className = null;
        // Flag 0 returns every launcher activity on the device; the loop keeps the first one whose
        // package equals this app's package, ignoring case, and later matches are never looked at.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                className = resolveInfo.activityInfo.name;
                break;
            }
        }
        return className;
    }

    void showNotification(Context context, String title, String message) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification this app has posted is removed first, so only this update notice
        // remains.
        mNotifyMgr.cancelAll();
        String NOTIFICATION_CHANNEL_ID = "1";
        // From O a notification must name an existing channel; channel "1" is created on each
        // call, and creating an id that already exists does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "ShopApp",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tw_app_ic);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.tw_quickpanel_samsung_mall)
                        .setColor(context.getResources().getColor(R.color.esd_button_blue))
                        .setAutoCancel(true)
                        .setSound(notificationSound)
                        .setLargeIcon(icon)
                        .setContentTitle(title)
                        .setContentText(message);

        Uri screenUri = Uri.parse("esd://samsung/v1.0/operation/launch_home");
        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        resultIntent.setData(screenUri);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once, so the
        // tap action works a single time.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(resultPendingIntent);
        // With the fixed id 1, a later post from this method replaces this notification instead of
        // adding another.
        mNotifyMgr.notify(1, mBuilder.build());
    }
}
