/*
 * Handles a broadcast that carries a list of context snapshot bundles. When a snapshot places the
 * user at home or in the daily living area with high confidence, the first such snapshot is used
 * to hand each unread stored notification to ClmApiMain.handlePushNotification. Each handed-on
 * bundle is a copy of that snapshot with the notification's parameters and date added, together
 * with a builder that carries an app icon and colour. The nested enum turns the snapshot's context
 * string into a type and pairs each type with a category and a subject. Any exception ends the
 * handling and is passed to ErrorLogger.
 */
package com.sec.android.app.esd.contracts;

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
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.ErrorLogger;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.clm.sdk.ClmApiMain;

import java.util.List;
import java.util.Map;

public class TpoContextProviderChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "TpoContextProvider";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Nothing happens unless ShopperDelightUtility.isTpoSupported returns true; in that
            // case the intent is not even logged.
            if (ShopperDelightUtility.isTpoSupported()) {
                Log.d(TAG, "inside tpcontext broadcast");

                // A null intent or one without an action is ignored; the action itself is only
                // logged, so any action that carries a snapshot list is processed.
                if ((intent != null) && (intent.getAction() != null)) {
                    Log.d(TAG, "Action=" + intent.getAction());
                    Log.d(TAG, "Data=" + intent.getData());

                    // Snapshots arrive as an array list of bundles under the tpo_snapshot extra; a
                    // missing or empty list ends the method.
                    List<Bundle> bundles = intent.getParcelableArrayListExtra("tpo_snapshot");
                    if ((bundles != null) && (bundles.size() > 0)) {
                        for (Bundle bundle : bundles) {
                            // fromString maps a missing or unrecognised tpo_context string to
                            // UNKNOWN rather than null, and UNKNOWN fails the place test below.
                            TpoContextType type = TpoContextType.fromString(bundle.getString("tpo_context"));
                            // A bundle without a confidence value gets -1, which never passes the
                            // threshold. The float is widened to double before it is compared with
                            // 0.7, so a sent value of 0.7F, about 0.69999999 as a double, is
                            // rejected, while 0.71F passes.
                            float confidence = bundle.getFloat("confidence", -1.0F);

                            if ((type != null) && (type.toString() != null)) {
                                // Only the first snapshot at home or in the daily living area with confidence above 0.7 is handled
                                if((type.toString().equalsIgnoreCase(TpoContextType.HOME.toString()) || type.toString().equalsIgnoreCase(TpoContextType.DAILY_LIVING_AREA.toString()))
                                        && confidence > 0.7) {

                                    // DatabaseManager.init must already have run; otherwise
                                    // getInstance returns null and the resulting exception is
                                    // swallowed by the outer catch.
                                    List<NotificationData> notificationList = DatabaseManager.getInstance().getNotificationDBHelper().getUnreadRunestones();
                                    if ((notificationList != null) && (notificationList.size() > 0)) {
                                        // The whole list is passed to updateRunestones before any
                                        // notification is handed on; the loop below still checks
                                        // each entry's read flag and skips those marked read.
                                        DatabaseManager.getInstance().getNotificationDBHelper().updateRunestones(notificationList);

                                        for (NotificationData notificationData : notificationList) {
                                            if (!notificationData.isNotificationRead()) {
                                                Map<String, String> notifParams = notificationData.getNotificationHashMap();
                                                // The copy keeps the snapshot's own keys, such as
                                                // tpo_context and confidence, so a notification
                                                // parameter with the same key overwrites them in the
                                                // copy.
                                                Bundle notifBundle = new Bundle(bundle);
                                                for (Map.Entry<String, String> entry : notifParams.entrySet()) {
                                                    // Notification parameters are written into a
                                                    // copy of the snapshot bundle made for each
                                                    // notification, so keys from earlier entries
                                                    // do not carry over.
                                                    notifBundle.putString(entry.getKey(), entry.getValue());
                                                }
                                                // The date is stored as milliseconds since the
                                                // epoch; a null date throws, and the outer catch
                                                // then stops handling every remaining notification.
                                                notifBundle.putLong("notificationdate", notificationData.getNotificationdate().getTime());

                                                // The large icon is decoded again for each
                                                // notification.
                                                Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                                                        R.drawable.tw_app_ic);


                                                // A fresh builder is made for each notification from
                                                // the application instance, while colour and icon
                                                // resources come from the receiver's context.
                                                final NotificationCompat.Builder notificationBuilder =
                                                        new NotificationCompat.Builder(ShoppersDelightApplication.getInstance())
                                                                .setSmallIcon(R.drawable.tw_quickpanel_samsung_mall )
                                                                .setColor(context.getResources().getColor(R.color.esd_button_blue))
                                                                .setLargeIcon(icon);
                                                // Only a true result leads to the two analytics
                                                // events; the log line below runs either way.
                                                boolean result = ClmApiMain.handlePushNotification(ShoppersDelightApplication.getInstance(), notifBundle, notificationBuilder , 0);
                                                Log.d("TpoContentProvider", " Moengage Notification message present");
                                                if(result){
                                                    Log.d("TpoContentProvider", " CLM handler for notification called successfully");
                                                    AnalyticsLogger.logEvent("CLM NotificationReceived", null);
                                                    AnalyticsLogger.logEvent("NOTIFICATION_RECEIVED", null);
                                                }

                                            }
                                        }
                                    }
                                    // The break leaves the snapshot loop after the first matching
                                    // snapshot even when no unread notifications were found, so
                                    // later bundles are not examined.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Every exception, whether from the database, the bitmap decode or the library call,
            // is logged here, and onReceive returns normally.
            ErrorLogger.logException(e);
        }
    }


    /**
     * Each constant pairs a context name with a category and a subject; the receiver above uses
     * only the names, through fromString.
     */
    public enum TpoContextType {
        UNKNOWN(TpoCategory.UNKNOWN, TpoSubject.UNKNOWN),

        // Time
        BEFORE_BEDTIME(TpoCategory.TIME, TpoSubject.SLEEP_TIME),
        PROBABLY_ASLEEP(TpoCategory.TIME, TpoSubject.SLEEP_TIME),
        BEFORE_WAKEUP_TIME(TpoCategory.TIME, TpoSubject.SLEEP_TIME),
        BEFORE_COMMUTING_TO_WORK_TIME(TpoCategory.TIME, TpoSubject.COMMUTING_TIME),
        BEFORE_COMMUTING_TO_SCHOOL_TIME(TpoCategory.TIME, TpoSubject.COMMUTING_TIME),
        BEFORE_COMMUTING_TO_HOME_TIME(TpoCategory.TIME, TpoSubject.COMMUTING_TIME),
        BEFORE_EXERCISE_TIME(TpoCategory.TIME, TpoSubject.EXERCISE_TIME),

        // Place
        HOME(TpoCategory.PLACE, TpoSubject.CURRENT_PLACE),
        WORK(TpoCategory.PLACE, TpoSubject.CURRENT_PLACE),
        SCHOOL(TpoCategory.PLACE, TpoSubject.CURRENT_PLACE),
        CAR(TpoCategory.PLACE, TpoSubject.CURRENT_PLACE),
        USER_DEFINED_PLACE(TpoCategory.PLACE, TpoSubject.CURRENT_PLACE),
        FREQUENTLY_VISITED_PLACE(TpoCategory.PLACE, TpoSubject.CURRENT_PLACE),
        NEAR_HOME(TpoCategory.PLACE, TpoSubject.CURRENT_PLACE),
        NEAR_WORK(TpoCategory.PLACE, TpoSubject.CURRENT_PLACE),
        NEAR_SCHOOL(TpoCategory.PLACE, TpoSubject.CURRENT_PLACE),
        OUT_AND_ABOUT(TpoCategory.PLACE, TpoSubject.CURRENT_PLACE),
        UNKNOWN_PLACE(TpoCategory.PLACE, TpoSubject.CURRENT_PLACE),
        DAILY_LIVING_AREA(TpoCategory.PLACE, TpoSubject.DAILY_LIVING),
        UNUSUAL_AREA(TpoCategory.PLACE, TpoSubject.DAILY_LIVING),
        HOME_COUNTRY(TpoCategory.PLACE, TpoSubject.COUNTRY_INFO),
        FOREIGN_COUNTRY(TpoCategory.PLACE, TpoSubject.COUNTRY_INFO),

        // Occasion
        BEFORE_DRIVING(TpoCategory.OCCASION, TpoSubject.DRIVING),
        DRIVING(TpoCategory.OCCASION, TpoSubject.DRIVING),
        FINISH_DRIVING(TpoCategory.OCCASION, TpoSubject.DRIVING),
        COMMUTING_TO_WORK(TpoCategory.OCCASION, TpoSubject.COMMUTING),
        COMMUTING_TO_SCHOOL(TpoCategory.OCCASION, TpoSubject.COMMUTING),
        COMMUTING_TO_HOME(TpoCategory.OCCASION, TpoSubject.COMMUTING),
        FINISH_COMMUTING(TpoCategory.OCCASION, TpoSubject.COMMUTING),
        CANCELLED_COMMUTING(TpoCategory.OCCASION, TpoSubject.COMMUTING),
        WAKEUP(TpoCategory.OCCASION, TpoSubject.WAKEUP),
        ON_TRIP(TpoCategory.OCCASION, TpoSubject.TRIP),
        FINISH_TRIP(TpoCategory.OCCASION, TpoSubject.TRIP),
        CANCELLED_TRIP(TpoCategory.OCCASION, TpoSubject.TRIP),
        REFRESHING(TpoCategory.OCCASION, TpoSubject.REFRESHING),
        FINISH_REFRESHING(TpoCategory.OCCASION, TpoSubject.REFRESHING),
        MUSIC_LISTENING(TpoCategory.OCCASION, TpoSubject.MUSIC_LISTENING),
        FINISH_MUSIC_LISTENING(TpoCategory.OCCASION, TpoSubject.MUSIC_LISTENING),
        WORKING(TpoCategory.OCCASION, TpoSubject.WORKING),
        FINISH_WORKING(TpoCategory.OCCASION, TpoSubject.WORKING),
        STUDYING(TpoCategory.OCCASION, TpoSubject.STUDYING),
        FINISH_STUDYING(TpoCategory.OCCASION, TpoSubject.STUDYING);

        private final TpoCategory category;
        private final TpoSubject subject;

        TpoContextType(TpoCategory category, TpoSubject subject) {
            this.category = category;
            this.subject = subject;
        }

        /**
         * valueOf matches the exact constant name, so HOME gives HOME, while home, an unknown name
         * or null all fall back to UNKNOWN instead of throwing.
         */
        public static TpoContextType fromString(String value) {
            TpoContextType type;
            try {
                type = valueOf(value);
            } catch (IllegalArgumentException | NullPointerException e) {
                type = UNKNOWN;
            }

            return type;
        }

        public enum TpoCategory {
            UNKNOWN,
            TIME,
            PLACE,
            OCCASION
        }

        public enum TpoSubject {
            UNKNOWN,
            SLEEP_TIME,
            COMMUTING_TIME,
            EXERCISE_TIME,
            CURRENT_PLACE,
            DAILY_LIVING,
            COUNTRY_INFO,
            DRIVING,
            COMMUTING,
            WAKEUP,
            TRIP,
            REFRESHING,
            MUSIC_LISTENING,
            WORKING,
            STUDYING
        }
    }
}
