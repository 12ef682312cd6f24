package com.sec.android.app.esd.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.samsungmall.AppHarness;
import com.samsungmall.stub.ShopStub;
import com.sec.android.app.esd.contracts.TpoContextContract;
import com.sec.android.app.esd.database.DatabaseHelper;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.notifications.NotificationData;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.NotificationCutoffTimeChangeReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

/**
 * Push messages and tokens, and the at-home context they rest on: push messages delivered to
 * PushMsgService, token refresh to PushInstanceIdService, and the context broadcast to
 * TpoContextProviderChangedReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static final String SALE = "https://shop.example/sale";

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        AppHarness.presentDevice();
        // DatabaseManager outlives the test's Application: open this test's own database.
        DatabaseManager old = DatabaseManager.getInstance();
        if (old != null) {
            ((DatabaseHelper) ReflectionHelpers.getField(old, "helper")).close();
            ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        }
        AppHarness.app().deleteDatabase("ESD.sqlite");
        DatabaseManager.init(AppHarness.app());
        // A browser opens the shop's web links.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(SALE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(AppHarness.app().getPackageManager()).addResolveInfoForIntent(view, browser);
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    /** The push service delivers a message with these extras, as FCM does. */
    private static void deliver(String... kv) {
        Bundle extras = new Bundle();
        extras.putString("from", "1234567890");
        for (int i = 0; i < kv.length; i += 2) extras.putString(kv[i], kv[i + 1]);
        Robolectric.buildService(PushMsgService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras))
                .create().startCommand(0, 1);
    }

    /** A campaign message from the CLM (MoEngage) console, opening a web page. */
    private static String[] campaign(String title, String... more) {
        String[] base = {"push_from", "moengage", "gcm_title", title, "gcm_alert", "Up to 40% off",
                "gcm_notificationType", "gcm_webNotification", "gcm_webUrl", SALE};
        String[] all = java.util.Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    private static List<Notification> posted() {
        NotificationManager nm = (NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /** CLM builds its notifications on a worker thread: wait for them within the harness's budget. */
    private static List<Notification> awaitPosted(int count) {
        AppHarness.within(() -> posted().size() >= count);
        return posted();
    }

    private static List<NotificationData> saved() {
        return DatabaseManager.getInstance().getNotificationDBHelper().getNotifications();
    }

    /** The device's context engine (Rubin) is installed; at home if atHome, with its snapshot provider. */
    private static void contextEngine(boolean atHome) {
        PackageInfo rubin = new PackageInfo();
        rubin.packageName = "com.samsung.android.rubin.app";
        shadowOf(AppHarness.app().getPackageManager()).installPackage(rubin);
        ContentProvider provider = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{"tpo_context", "confidence"});
                c.addRow(new Object[]{atHome ? "HOME" : "WORK", 0.9f});
                return c;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues v) {
                return null;
            }

            @Override
            public int delete(Uri uri, String s, String[] a) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues v, String s, String[] a) {
                return 0;
            }
        };
        ShadowContentResolver.registerProviderInternal(TpoContextContract.contentUri.getAuthority(), provider);
    }

    // A notification message is shown with the app's name; a tap opens the home screen.
    @Test
    public void notificationMessageIsShown() {
        deliver("gcm.notification.body", "Big sale today");
        List<Notification> shown = posted();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Big sale today", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AppHarness.app().getString(com.samsungmall.R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    // A campaign data message is shown by CLM, and kept for the notifications screen when
    // it asks to be saved.
    @Test
    public void campaignMessageIsShownAndKept() {
        deliver(campaign("Weekend sale", "noti_save", "1"));
        List<Notification> shown = awaitPosted(1);
        assertEquals(1, shown.size());
        assertEquals("Weekend sale", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SALE, shadowOf(shown.get(0).contentIntent).getSavedIntent().getDataString());
        List<NotificationData> kept = saved();
        assertEquals(1, kept.size());
        assertEquals("Weekend sale", kept.get(0).getNotificationHashMap().get("gcm_title"));
        assertFalse(kept.get(0).isRunestone());
        assertEquals(1, DatabaseManager.getInstance().getNotificationDBHelper().getUnreadCount());
    }

    // A campaign message that is not a web link is shown too, and a tap opens the app.
    @Test
    public void campaignMessageWithoutAWebLinkIsShown() {
        deliver("push_from", "moengage", "gcm_title", "Flash deal", "gcm_alert", "Today only");
        List<Notification> shown = awaitPosted(1);
        assertEquals(1, shown.size());
        assertEquals("Flash deal", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(AppHarness.app().getPackageName(), tap.getComponent().getPackageName());
        assertNull(tap.getData());
    }

    // Rules: nothing on a device of another maker, nothing with notifications turned off,
    // and a message not asked to be saved is only shown.
    @Test
    public void messagesDroppedOffSamsungOrWhenTurnedOff() {
        ShadowBuild.setManufacturer("other");
        deliver("gcm.notification.body", "Big sale today");
        deliver(campaign("Weekend sale", "noti_save", "1"));
        ShadowBuild.setManufacturer("samsung");
        AppPreferences prefs = new AppPreferences();
        prefs.setNotificationEnabled(false);
        deliver("gcm.notification.body", "Big sale today");
        deliver(campaign("Weekend sale", "noti_save", "1"));
        AppHarness.idle(300);
        assertTrue(posted().isEmpty());
        assertTrue(saved().isEmpty());

        prefs.setNotificationEnabled(true);
        deliver(campaign("Flash sale"));
        assertEquals(1, awaitPosted(1).size());
        assertTrue(saved().isEmpty());
    }

    // A delayed ("runestone") message waits for the user to be at home: away it is
    // kept unshown and the 21:00 cut-off is set; without the context engine it is dropped.
    @Test
    public void delayedMessageWaitsUntilHome() {
        deliver(campaign("Evening deals", "noti_save", "1", "noti_delay", "1"));
        AppHarness.idle(300);
        assertTrue(posted().isEmpty());
        assertTrue(saved().isEmpty());

        contextEngine(false);
        deliver(campaign("Evening deals", "noti_save", "1", "noti_delay", "1"));
        AppHarness.idle(300);
        assertTrue(posted().isEmpty());
        assertEquals(1, saved().size());
        assertTrue(saved().get(0).isRunestone());
        // Away from home a runestone does not count as unread yet.
        assertEquals(0, DatabaseManager.getInstance().getNotificationDBHelper().getUnreadCount());
        PackageManager pm = AppHarness.app().getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(AppHarness.app(), NotificationCutoffTimeChangeReceiver.class)));
        AlarmManager am = (AlarmManager) AppHarness.app().getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(am).getNextScheduledAlarm().triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
    }

    // At home the delayed message is shown at once.
    @Test
    public void delayedMessageShownAtHome() {
        contextEngine(true);
        deliver(campaign("Evening deals", "noti_save", "1", "noti_delay", "1"));
        assertEquals(1, awaitPosted(1).size());
        assertEquals(1, DatabaseManager.getInstance().getNotificationDBHelper().getUnreadCount());
    }

    // When the context engine reports the user at home, the kept runestones are shown once.
    @Test
    public void arrivingHomeShowsKeptMessagesOnce() {
        contextEngine(false);
        deliver(campaign("Evening deals", "noti_save", "1", "noti_delay", "1"));
        AppHarness.idle(300);
        assertTrue(posted().isEmpty());

        Intent changed = new Intent("com.samsung.android.rubin.context.intent.action.CONTEXT_CHANGED").setPackage(AppHarness.app().getPackageName());
        java.util.ArrayList<Bundle> snapshot = new java.util.ArrayList<>();
        Bundle work = new Bundle();
        work.putString("tpo_context", "HOME");
        work.putFloat("confidence", 0.5f);
        snapshot.add(work);
        changed.putParcelableArrayListExtra("tpo_snapshot", snapshot);
        AppHarness.app().sendBroadcast(changed);
        AppHarness.idle(300);
        assertTrue("not sure enough of home", posted().isEmpty());

        Bundle home = new Bundle();
        home.putString("tpo_context", "HOME");
        home.putFloat("confidence", 0.9f);
        snapshot.add(home);
        changed.putParcelableArrayListExtra("tpo_snapshot", snapshot);
        AppHarness.app().sendBroadcast(changed);
        List<Notification> shown = awaitPosted(1);
        assertEquals(1, shown.size());
        assertEquals("Evening deals", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(DatabaseManager.getInstance().getNotificationDBHelper().getUnreadRunestones().isEmpty());

        AppHarness.app().sendBroadcast(changed);
        AppHarness.idle(300);
        assertEquals(1, posted().size());
    }

    // A refreshed token is sent to the CLM (MoEngage) device endpoint.
    @Test
    public void refreshedTokenIsSent() {
        int before = ShopStub.received("moengage").size();
        Robolectric.buildService(PushInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();
        // Event reports of earlier work may arrive meanwhile: the token goes in a device registration.
        AppHarness.await(() -> deviceAdd(before) != null);
        assertTrue(deviceAdd(before).toString(), deviceAdd(before).toString().contains(token));
    }

    /** The first push-token registration the stand-in received after the first {@code from} requests, or null. */
    private static JsonElement deviceAdd(int from) {
        List<JsonElement> got = ShopStub.received("moengage");
        for (JsonElement sent : got.subList(from, got.size()))
            if (sent.getAsJsonObject().get("path").getAsString().equals("/v2/device/add")) return sent;
        return null;
    }
}
