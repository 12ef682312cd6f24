/*
 * Drives two receivers through real broadcasts: the app-replaced notice and the notification
 * cutoff alarm. Each test starts the local server, presents a device, marks the first launch done
 * and empties the stored notifications, because that database lasts for the whole process. The
 * cutoff test checks that only unread stored rows are posted again, and only once a specific
 * package is installed; all stored rows are then deleted.
 */
package com.sec.android.app.esd.utils;

import static com.sec.android.app.esd.utils.JobSupport.await;
import static com.sec.android.app.esd.utils.JobSupport.next;
import static com.sec.android.app.esd.utils.JobSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.samsungmall.AppHarness;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.notifications.NotificationDBHelper;
import com.sec.android.app.esd.notifications.NotificationData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashMap;

/** App updated, and deferred notifications re-posted at the cutoff time. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverJobsTest {

    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        AppHarness.presentDevice();
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(false);
        notifications = (NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's database is the process's: earlier tests' notifications would count here.
        NotificationDBHelper store = DatabaseManager.getInstance().getNotificationDBHelper();
        store.deleteNotifications(store.getNotifications());
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    @Test
    public void appUpdatePostsANoticeWhoseTapOpensHome() throws Exception {
        // Posts an unrelated notification with id 5 first. The update broadcast has to remove it,
        // since afterwards exactly one notification remains and it has id 1.
        notifications.notify(5, new Notification.Builder(AppHarness.app(), "1").setContentTitle("older").build());
        // The broadcast is limited to this app's package. The 100 ms idle lets the receiver finish
        // before the checks.
        AppHarness.app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(AppHarness.app().getPackageName()));
        AppHarness.idle(100);

        assertEquals(1, shadowOf(notifications).size());
        Notification notice = shadowOf(notifications).getNotification(1);
        assertEquals("App updated", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tap to open the updated app.", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(new AppPreferences().isCartMigrationPending());
        assertFalse(new AppPreferences().isAppUpdate()); // the badge flag is for releases before O

        // This is the intent the content PendingIntent would start on a tap. With the package set,
        // route launches it and must see MainActivity opened next.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        tap.setPackage(AppHarness.app().getPackageName());
        assertEquals("com.sec.android.app.esd.homepage.MainActivity", screen(JobSupport.route(tap)));
    }

    /**
     * Inserts one stored notification, dated now, shaped like a deferred web push to the wishlist
     * deep link, with the given read flag and title. It returns the inserted row.
     */
    private static NotificationData stored(boolean read, String title) {
        HashMap<String, String> push = new HashMap<>();
        push.put("push_from", "moengage");
        push.put("gcm_notificationType", "gcm_webNotification");
        push.put("gcm_webUrl", "esd://samsung/v1.0/wishlist/@self");
        push.put("gcm_title", title);
        push.put("gcm_alert", "Your wishlist item is cheaper");
        NotificationData row = new NotificationData();
        row.setNotificationHashMap(push);
        row.setNotificationdate(new Date());
        row.setNotificationRead(read);
        DatabaseManager.getInstance().getNotificationDBHelper().insert(row);
        return row;
    }

    private static void cutoffAlarm() {
        // What PushMsgService.scheduleCutoffReset arms: the receiver enabled, then its explicit broadcast.
        ComponentName receiver = new ComponentName(AppHarness.app(), NotificationCutoffTimeChangeReceiver.class);
        // The component is enabled first because Android delivers nothing to a disabled component,
        // even when the intent names it. The explicit broadcast then runs it, and the idle lets it
        // finish.
        AppHarness.app().getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        AppHarness.app().sendBroadcast(new Intent().setComponent(receiver));
        AppHarness.idle(100);
    }

    @Test
    public void cutoffRepostsTheUnreadDeferredNotificationsOnlyWhereTheContextServiceIs() throws Exception {
        // One unread row and one read row: only "Price drop" may be posted again.
        stored(false, "Price drop");
        stored(true, "Seen already");

        // Without the context service (Rubin) nothing is re-posted and the rows stay.
        cutoffAlarm();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(2, DatabaseManager.getInstance().getNotificationDBHelper().getNotifications().size());

        // A PackageInfo carrying just this package name is enough to change the outcome of the
        // second cutoff run.
        PackageInfo rubin = new PackageInfo();
        rubin.packageName = "com.samsung.android.rubin.app";
        shadowOf(AppHarness.app().getPackageManager()).installPackage(rubin);
        cutoffAlarm();
        // Waits for the first post, then idles another 200 ms so that any second post would
        // already have landed before the count is checked.
        await(() -> shadowOf(notifications).size() > 0);
        AppHarness.idle(200);
        assertEquals(1, shadowOf(notifications).size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Price drop", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification opens the stored web URL as its intent data. Afterwards both rows are
        // gone, the read one included.
        assertEquals("esd://samsung/v1.0/wishlist/@self", shadowOf(posted.contentIntent).getSavedIntent().getDataString());
        assertTrue(DatabaseManager.getInstance().getNotificationDBHelper().getNotifications().isEmpty());
    }
}
