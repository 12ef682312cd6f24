package com.sec.android.clm.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sec.android.clm.sdk.moengage.CLMJobService;
import com.sec.android.clm.sdk.moengage.MoEngage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Request;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The CLM SDK's jobs on the device, through ClmApiMain. Uploads are held back (the upload-running
 * flag is set), so events stay where the SDK keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClmSdkTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{ClmApiMain.class, Analytics.class, EventMgr.class, AppDatabase.class,
                ActivityLifecycleCallback.class, Utility.class, DeviceInfo.class})
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? 0 : null);
                }
        Field uploading = Analytics.class.getDeclaredField("isUploadEventsProgress");
        uploading.setAccessible(true);
        uploading.set(null, true);
        Utility.setClmToolEnabled(true);
        ClmApiMain.init(app, "Download", "ABtesting", 0);
    }

    @Test
    public void eventsCarryTheDimensionsAndAreStoredWhenTheActivityPauses() throws Exception {
        ClmApiMain.setEntryPoint("CAMERA");
        ClmApiMain.setSectionName("SEARCH");
        ClmApiMain.setLazyUserId("lazy-9");
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("q", "shoes");
        ClmApiMain.sendEvent("SEARCH_CLICKED", attrs);
        Robolectric.buildActivity(Activity.class).setup().pause();

        await(() -> names(stored()).containsAll(Arrays.asList("SEARCH_CLICKED", "EVENT_ACTION_ACTIVITY_CREATE", "EVENT_ACTION_ACTIVITY_START")));
        for (EventBean e : stored())
            if (e.getEventName().equals("SEARCH_CLICKED"))
                assertTrue(Arrays.asList(e.getEventData()).containsAll(Arrays.asList(
                        "q=shoes", "EntryPoint=CAMERA", "Section=SEARCH", "lazyUserId=lazy-9", "UserType=Download")));
    }

    @Test
    public void aFullCacheIsStoredTheUploadJobScheduledAndTheBatchBuilt() throws Exception {
        for (int i = 0; i < 31; i++) ClmApiMain.sendEvent("VIEW_" + i, new HashMap<String, String>());
        await(() -> stored().size() == 31);

        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        await(() -> jobs.getPendingJob(0) != null);
        assertEquals(CLMJobService.class.getName(), jobs.getPendingJob(0).getService().getClassName());
        Request request = new MoEngage(app, Analytics.getAnalyticsObj()).getRequestOfEventsData(app, stored());
        assertEquals("/v2/report/add", request.url().encodedPath());
        Buffer body = new Buffer();
        request.body().writeTo(body);
        JsonObject batch = JsonParser.parseString(body.readUtf8()).getAsJsonObject();
        assertEquals(31, batch.getAsJsonArray("viewsInfo").size());
    }

    @Test
    public void aWebPushIsPostedAndCountedAsReceived() throws Exception {
        Bundle push = new Bundle();
        push.putString("push_from", "moengage");
        push.putString("gcm_notificationType", "gcm_webNotification");
        push.putString("gcm_webUrl", "https://shop.example/deal");
        push.putString("gcm_title", "Deal");
        push.putString("gcm_alert", "Half price today");
        push.putString("gcm_campaign_id", "c-1");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "1").setSmallIcon(android.R.drawable.star_on);

        assertTrue(ClmApiMain.handlePushNotification(app, push, builder, 7));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).getNotification(7) != null);
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("Deal", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price today", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(cachedData("NOTIFICATION_RECEIVED_MOE").contains("gcm_campaign_id=c-1"));
    }

    @Test
    public void notificationClickAndClearAreCountedWithTheCampaign() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("gcm_campaign_id", "c-2");
        extras.putString("gcm_action_id", "buy");
        extras.putString("moe_cid_attr", "{\"slot\":\"top\"}");
        ClmApiMain.sendEventOfNotification(app, "Notification Clicked", extras);
        new NotificationClearedService().onReceive(app, new Intent().putExtras(extras));

        assertTrue(cachedData("NOTIFICATION_CLICKED_MOE").containsAll(Arrays.asList("gcm_campaign_id=c-2", "gcm_action_id=buy", "slot=top")));
        assertTrue(cachedData("NOTIFICATION_CLEARED_MOE").contains("gcm_campaign_id=c-2"));
    }

    private List<EventBean> stored() {
        try {
            return AppDatabase.getInstance(app).getEvenBeanDao().queryForAll();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    private List<String> cachedData(String name) {
        for (EventBean e : EventMgr.getInstance(app).getCachedEventBeanList())
            if (e.getEventName().equals(name)) return Arrays.asList(e.getEventData());
        throw new AssertionError(name + " not cached");
    }

    private static List<String> names(List<EventBean> events) {
        List<String> out = new ArrayList<>();
        for (EventBean e : events) out.add(e.getEventName());
        return out;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
