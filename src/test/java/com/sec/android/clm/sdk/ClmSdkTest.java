/*
 * Runs the analytics SDK inside the real Application against the harness's local server, which
 * ShopStub records requests for under a key. Each test notes how many requests were already
 * recorded and looks only at later ones. Helpers split those requests into device registrations
 * and event reports, read the SDK's stored events and run the upload job service directly. The SDK
 * keeps its setup in static fields, so those are reset before the class and after each test, and
 * each Application start then sets the SDK up anew.
 */
package com.sec.android.clm.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsungmall.AppHarness;
import com.samsungmall.stub.ShopStub;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.push.PushMsgService;
import com.sec.android.app.esd.utils.BroadcastLauncher;
import com.sec.android.clm.sdk.moengage.CLMJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The CLM SDK's jobs under the real Application (its onCreate starts CLM), with the API stand-in as
 * the MoEngage server: /v2/device/add for the push token, /v2/report/add for the events, which the
 * upload job (CLMJobService, run here as JobScheduler would run it) sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ClmSdkTest {
    private Context app;

    @BeforeClass
    public static void forgetEarlierClasses() throws Exception {
        forget();
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.endAll();
        forget();
    }

    /** Forgets the SDK's process state, so that the next Application start sets it up anew. */
    private static void forget() throws Exception {
        // Sets each static, non-final field of these classes back to a default by type: false for
        // boolean, 0 for int and null for everything else. Static finals are left alone.
        for (Class<?> c : new Class<?>[]{ClmApiMain.class, Analytics.class, EventMgr.class, AppDatabase.class,
                ActivityLifecycleCallback.class, Utility.class, DeviceInfo.class})
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? 0 : null);
                }
    }

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        AppHarness.presentDevice();
        app = AppHarness.app();
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The home screen registers the push token; its events go out when the app is in the background. */
    @Test
    public void homeRegistersTheTokenAndItsEventsAreUploadedInTheBackground() throws Exception {
        int before = ShopStub.received("moengage").size();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for both effects of opening the home screen: exactly one device registration since
        // before, and APP_LAUNCH in the SDK's in-memory event cache.
        await(() -> sent(before, "/v2/device/add").size() == 1 && names(EventMgr.getInstance(app).getCachedEventBeanList()).contains("APP_LAUNCH"));
        JsonObject device = sent(before, "/v2/device/add").get(0).getAsJsonObject("query");
        // The registration sends the current FCM token as push_id and the app id string resource
        // as app_id.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("push_id").getAsString());
        assertEquals(app.getString(com.samsungmall.R.string.moengage_app_id), device.get("app_id").getAsString());

        // Pausing and stopping the home screen puts the app in the background. That schedules job
        // 0 and moves the cached events into the SDK's database, which the next await checks.
        home.pause().stop();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        await(() -> jobs.getPendingJob(0) != null && names(stored()).contains("APP_LAUNCH"));
        assertEquals(CLMJobService.class.getName(), jobs.getPendingJob(0).getService().getClassName());
        // Robolectric's JobScheduler never runs jobs, so the job service is started by hand.
        // Success means the event reached the server and the events table is empty.
        runUploadJob();
        await(() -> reported(before).containsKey("APP_LAUNCH") && stored().isEmpty());
        JsonObject launch = reported(before).get("APP_LAUNCH");
        assertEquals("Download", launch.get("UserType").getAsString());
        assertEquals("R_HOME_SCREEN", launch.get("Section").getAsString());
        assertEquals("SM-G960F", launch.get("MODEL NO").getAsString());
        assertTrue(reported(before).get("EVENT_ACTION_ACTIVITY_CREATE").get("ACTIVITY_NAME").getAsString().endsWith(MainActivity.class.getName()));
    }

    /** A MoEngage web push is shown; its tap (through BroadcastLauncher) and its dismissal are reported with the campaign. */
    @Test
    public void aMoEngagePushIsShownAndItsTapAndDismissalAreReported() throws Exception {
        int before = ShopStub.received("moengage").size();
        // A web push that carries a link must produce one notification with the push's title and
        // text and a picture downloaded from the local server's image path.
        push("gcm_webNotification", "esd://shop/deal");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Deal", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price today", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));

        // The push is reported as received before any tap.
        await(() -> reported(before).containsKey("NOTIFICATION_RECEIVED_MOE"));

        new FirstLaunchPrefs(app).setFirstTimeLaunch(false);
        // Launching the content intent's saved intent plays the user's tap. It must open
        // BroadcastLauncher, which then reports the click.
        Activity opened = AppHarness.launch(shadowOf(shown.contentIntent).getSavedIntent());
        assertTrue(opened instanceof BroadcastLauncher);
        await(() -> reported(before).containsKey("NOTIFICATION_CLICKED_MOE"));
        AppHarness.idle(100);
        // Sending the delete PendingIntent plays the user dismissing the notification. All three
        // reports must keep the campaign id c-1 that the push carried.
        shown.deleteIntent.send();
        await(() -> reported(before).containsKey("NOTIFICATION_CLEARED_MOE"));
        for (String name : new String[]{"NOTIFICATION_RECEIVED_MOE", "NOTIFICATION_CLICKED_MOE", "NOTIFICATION_CLEARED_MOE"})
            assertEquals(name, "c-1", reported(before).get(name).get("gcm_campaign_id").getAsString());
    }

    /** Silent pushes and pushes with an unusable web URL are consumed but not shown. */
    @Test
    public void silentAndLinklessPushesAreNotShown() throws Exception {
        // Neither push may post a notification or cache a received event: one is silent and the
        // other's URL is not a link. The 300 ms idle gives the service time to do its work.
        push("gcm_silentNotification", "esd://shop/deal");
        push("gcm_webNotification", "no link");
        AppHarness.idle(300);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        assertFalse(names(EventMgr.getInstance(app).getCachedEventBeanList()).contains("NOTIFICATION_RECEIVED_MOE"));
    }

    /** Stored events stay stored while the upload fails, and go out on the next run. */
    @Test
    public void storedEventsOutliveAFailedUpload() throws Exception {
        int before = ShopStub.received("moengage").size();
        // Taking a plain Activity through setup to pause is enough for the SDK's lifecycle
        // callbacks to store an activity-create event.
        Robolectric.buildActivity(Activity.class).setup().pause();
        await(() -> names(stored()).contains("EVENT_ACTION_ACTIVITY_CREATE"));
        String server = System.getProperty("moengage.api.url");
        // Changes the server URL property for one upload run and restores it in finally, so the
        // retry below and later tests reach the local server again.
        System.setProperty("moengage.api.url", "http://127.0.0.1:1");
        try {
            runUploadJob();
            AppHarness.idle(500);
        } finally {
            System.setProperty("moengage.api.url", server);
        }
        // The failed run left the event stored. The next run sends it and empties the table.
        assertTrue(names(stored()).contains("EVENT_ACTION_ACTIVITY_CREATE"));
        runUploadJob();
        await(() -> reported(before).containsKey("EVENT_ACTION_ACTIVITY_CREATE") && stored().isEmpty());
    }

    /** A MoEngage data push as FCM delivers it to the app's push service. */
    private void push(String type, String url) {
        // Every field is an extra on the messaging-event intent. The image URL is built from the
        // same property the failing-upload test swaps to redirect the SDK.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("push_from", "moengage").putExtra("gcm_notificationType", type).putExtra("gcm_webUrl", url)
                .putExtra("gcm_title", "Deal").putExtra("gcm_alert", "Half price today").putExtra("gcm_campaign_id", "c-1")
                .putExtra("gcm_image_url", System.getProperty("moengage.api.url") + "/stub/img/deal.png");
        Robolectric.buildService(PushMsgService.class, message).create().startCommand(0, 1);
    }

    /** Runs the upload job as JobScheduler would. */
    private static void runUploadJob() {
        Robolectric.setupService(CLMJobService.class).onStartJob(null);
    }

    private static List<JsonObject> sent(int from, String path) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonElement> all = ShopStub.received("moengage");
        // Skips the first from recorded requests, which came from earlier tests or steps, and
        // keeps only those whose path matches exactly.
        for (JsonElement e : all.subList(from, all.size()))
            if (e.getAsJsonObject().get("path").getAsString().equals(path)) out.add(e.getAsJsonObject());
        return out;
    }

    /** The attributes of each event reported after the first {@code from} requests, by event name. */
    private static java.util.Map<String, JsonObject> reported(int from) {
        java.util.Map<String, JsonObject> out = new java.util.HashMap<>();
        // Flattens every report's viewsInfo into one map keyed by event action, so a later event
        // with the same action replaces an earlier one.
        for (JsonObject report : sent(from, "/v2/report/add"))
            for (JsonElement e : report.getAsJsonObject("body").getAsJsonArray("viewsInfo"))
                out.put(e.getAsJsonObject().get("EVENT_ACTION").getAsString(),
                        JsonParser.parseString(e.getAsJsonObject().get("EVENT_ATTRS").getAsString()).getAsJsonObject());
        return out;
    }

    private List<EventBean> stored() {
        try {
            // A SQL failure becomes an AssertionError, so lambdas passed to await can call this
            // without handling a checked exception.
            return AppDatabase.getInstance(app).getEvenBeanDao().queryForAll();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> names(List<EventBean> events) {
        List<String> out = new ArrayList<>();
        for (EventBean e : new ArrayList<>(events)) out.add(e.getEventName());
        return out;
    }

    private static void await(BooleanSupplier condition) {
        AppHarness.await(condition);
    }
}
