/*
 * Handles incoming Firebase messages, but only on devices whose manufacturer is samsung and while
 * notifications are enabled in AppPreferences. When analytics is enabled, a data payload is copied
 * into a Bundle with a receipt timestamp and handed to the CLM SDK with a notification builder.
 * Depending on flags, it may first be saved to the notification database. Messages flagged as
 * delayed are shown only when the user is at home, and they arm an alarm that triggers
 * NotificationCutoffTimeChangeReceiver at 21:00. A notification body payload is shown separately
 * through showNotification.
 */
package com.sec.android.app.esd.push;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.notifications.NotificationData;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.NotificationCutoffTimeChangeReceiver;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.clm.sdk.ClmApiMain;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PushMsgService extends FirebaseMessagingService {
    private static final String TAG = "PushMsgService";
    /**
     * Data key whose value "1" marks a message to be saved in the notification database.
     */
    private static String saveKey = "noti_save";
    /**
     * Data key whose value "1" marks a delayed message. It is checked only when noti_save is also
     * "1".
     */
    private static String delayKey = "noti_delay";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // On other manufacturers every message is ignored, including a notification payload.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            AppPreferences appPrefs = new AppPreferences();
            if (appPrefs.isNotificationEnabled()) {
                if (remoteMessage.getFrom() != null) {
                    Log.d(TAG, "From: " + remoteMessage.getFrom());
                } else {
                    Log.d(TAG, " From is null");
                }
                // isDelay becomes the runestone flag of a saved notification. showNotification
                // decides whether the CLM SDK gets the message.
                boolean isDelay = false;
                boolean showNotification = true;
                if (AnalyticsLogger.isEnabled() && remoteMessage.getData() != null) {
                    Map<String, String> data = remoteMessage.getData();
                    Bundle bundle = new Bundle();
                    // Copy the message data into a bundle for the CLM SDK
                    for (Map.Entry<String, String> entry : data.entrySet()){
                        bundle.putString(entry.getKey(), entry.getValue());
                    }

                    Date date = new Date();
                    // The same Date is stored with a saved notification, so the bundle and the
                    // database entry share one receipt time.
                    bundle.putLong("notificationdate", date.getTime());
                    // Cases: save=1 and delay=1 with TPO support saves as delayed and shows only
                    // when the user is at home. delay=1 without TPO support neither saves nor
                    // shows. save=1 alone saves as not delayed and shows. Without save=1, the
                    // message is shown but not saved.
                    if (data.get(saveKey) != null && data.get(saveKey).equals("1")) {
                        if (data.get(delayKey) != null && data.get(delayKey).equals("1")) {
                            isDelay = true;
                            if (ShopperDelightUtility.isTpoSupported()) {
                                if (!ShopperDelightUtility.isUserAtHome()) {
                                    showNotification = false;
                                }
                                saveNotification(data, date, isDelay);
                                // Every delayed message re-arms the cutoff alarm, even when it is
                                // not shown.
                                scheduleCutoffReset();
                            } else {
                                showNotification = false;
                            }
                        } else {
                            saveNotification(data, date, isDelay);
                        }
                    }
                    if (showNotification) {
                        Bitmap icon = null;
                        icon = BitmapFactory.decodeResource(getResources(),
                                R.drawable.tw_app_ic);

                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        String channelId = "1";
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        // Notification channels exist only from Android O. On older versions the
                        // channel id given to the builder is not used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel channel = new NotificationChannel(channelId, "SamsungMall", importance);
                            manager.createNotificationChannel(channel);
                        }
                        // Prepares notification info
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                                .setSmallIcon(R.drawable.tw_quickpanel_samsung_mall)
                                .setColor(getResources().getColor(R.color.esd_button_blue))
                                .setLargeIcon(icon);
                        // Hands the data and the notification builder to the CLM SDK
                        boolean result = ClmApiMain.handlePushNotification(getApplicationContext(), bundle, builder, 0);
                        Log.d(TAG, " Moengage Notification message present");

                        // Both analytics events are logged only when the CLM SDK reports that it
                        // handled the message.
                        if (result) {
                            Log.d(TAG, " CLM handler for notification called successfully");
                            AnalyticsLogger.logEvent("CLM NotificationReceived", null);
                            AnalyticsLogger.logEvent("NOTIFICATION_RECEIVED", null);
                        }
                    }
                }

                // Check if message contains a notification payload
                if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null) {
                    // This path runs whatever happened to the data payload above, including when
                    // analytics is disabled.
                    String message = remoteMessage.getNotification().getBody();
                    showNotification(message);
                } else {
                    Log.d(TAG, " No Notification data");
                }
            } else {
                Log.d(TAG, " Notification disabled");
            }
        }
    }

    private void showNotification(String message) {
        // CLEAR_TOP with CLEAR_TASK opens MainActivity in a fresh task when the notification is
        // tapped.
        Intent intent = new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ONE_SHOT lets the pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "1";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "SamsungMall", importance);
            manager.createNotificationChannel(channel);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(ShoppersDelightApplication.getAppContext().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // Using the fixed id 0 means each new message replaces the previous notification instead
        // of stacking.
        manager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Stores the message only when gcm_webUrl is non-empty and some installed activity can view
     * it. If the helper returns an oldest notification for the same isRunestone flag, that entry
     * is overwritten with the new one; otherwise a new row is inserted.
     */
    private void saveNotification(Map<String, String> data, Date date, boolean isRunestone) {
        if (data != null){
            String webUrl = data.get("gcm_webUrl");
            if (webUrl != null && !webUrl.isEmpty()) {
                Uri newsUri = Uri.parse(webUrl.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, newsUri);
                if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    NotificationData notification = new NotificationData();
                    // A copy of the data map is stored, so the saved entry does not share the
                    // message's map.
                    notification.setNotificationHashMap(new HashMap<>(data));
                    notification.setNotificationdate(date);
                    notification.setRunestone(isRunestone);
                    NotificationData oldNotification = DatabaseManager.getInstance().getNotificationDBHelper().getOldestNotification(isRunestone);
                    if (oldNotification != null) {
                        DatabaseManager.getInstance().getNotificationDBHelper().updateNotification(oldNotification, notification);
                    } else {
                        DatabaseManager.getInstance().getNotificationDBHelper().insert(notification);
                    }
                }
            }
        }
    }

    private void scheduleCutoffReset() {
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Picks the next 21:00. At 20:30 the target is 21:00 today; at 21:10 it moves to 21:00
        // tomorrow.
        if (calendar.before(now)){
            calendar.add(Calendar.DATE,1);
        }
        // enable the cutoff time receiver
        ComponentName notificationCutoffTimeChangeReceiver = new ComponentName(getApplicationContext(), NotificationCutoffTimeChangeReceiver.class);
        PackageManager pm = getApplicationContext().getPackageManager();
        // The receiver is enabled at runtime, and DONT_KILL_APP keeps the app process alive
        // through the change.
        pm.setComponentEnabledSetting(notificationCutoffTimeChangeReceiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent resetIntent = new Intent(getApplicationContext(), NotificationCutoffTimeChangeReceiver.class);
        // Deliver the cutoff time reset at 21:00 within a one-day window
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 999,
                resetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Request code 999 with FLAG_UPDATE_CURRENT makes repeated calls replace the same pending
        // alarm instead of adding new ones.
        am.setWindow(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }
}
