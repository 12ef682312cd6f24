package com.sec.aegis;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.beans.UserAttributesBean;
import com.sec.aegis.database.DatabaseHelper;
import com.sec.aegis.database.PayloadBatcher;
import com.sec.aegis.database.PrefsStore;
import com.sec.aegis.network.NetworkClient;
import com.sec.aegis.payload.ConfigController;
import com.sec.aegis.payload.LogDispatcher;
import com.sec.aegis.payload.PayloadBuilder;
import com.sec.aegis.payload.PayloadManager;
import com.sec.aegis.sdk.AegisSDK;
import com.sec.aegis.tracker.ActivityLifecycleTracker;
import com.sec.aegis.tracker.UserAttributesTracker;
import com.sec.aegis.utils.AppTrackerProvider;
import com.sec.aegis.utils.HmacSigner;
import com.sec.aegis.utils.buffer.DeviceInfoCollector;
import com.sec.aegis.utils.exceptionhadler.AegisException;
import com.sec.aegis.utils.referrer.AppInstallReferrer;
import com.sec.aegis.utils.service.AegisGCMTaskService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Aegis SDK's jobs on the device, through AegisSDK and its receivers and service. Requests are
 * answered in-process by an OkHttp interceptor put in NetworkClient, so nothing leaves the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AegisSdkTest {
    private static final String KEY = "test-encryption-key";
    private static final Class<?>[] SINGLETONS = {AegisSDK.class, LogDispatcher.class, PayloadManager.class,
            PayloadBatcher.class, DatabaseHelper.class, PrefsStore.class, ConfigController.class, NetworkClient.class,
            PayloadBuilder.class, DeviceInfoCollector.class, ActivityLifecycleTracker.class, UserAttributesTracker.class,
            UserAttributesBean.class, AppTrackerProvider.class, GcmNetworkManager.class};

    private Application app;
    /** Each request seen: {method, path, security_token header, body}. */
    private final List<String[]> requests = new CopyOnWriteArrayList<>();
    private volatile String configReply;
    private volatile boolean ackEvents;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        boot();
    }

    /** Forgets the SDK's process state (as a new process would) and routes its requests here. */
    private void boot() throws Exception {
        Object dispatcher = get(LogDispatcher.class, null, "instance");
        if (dispatcher != null) set(dispatcher, "stopped", true);
        for (Class<?> c : SINGLETONS)
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive() && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
        PrefsStore.getInstance(app).setHostName("localhost");
        PrefsStore.getInstance(app).setRemoteAddress("127.0.0.1");
        OkHttpClient local = new OkHttpClient.Builder().addInterceptor(this::answer).build();
        set(NetworkClient.getInstance(app), "retrofit", new Retrofit.Builder().baseUrl("http://localhost/")
                .client(local).addConverterFactory(GsonConverterFactory.create()).build());
    }

    private Response answer(Interceptor.Chain chain) throws IOException {
        Request r = chain.request();
        Buffer body = new Buffer();
        if (r.body() != null) r.body().writeTo(body);
        String text = body.readUtf8();
        requests.add(new String[]{r.method(), r.url().encodedPath(), r.header("security_token"), text});
        String reply = null;
        if (r.method().equals("GET")) reply = configReply;
        else if (ackEvents) reply = "{\"log_time\":\"" + json(text).getAsJsonObject("GET").get("DEVICE_TS").getAsString() + "\"}";
        return new Response.Builder().request(r).protocol(Protocol.HTTP_1_1).code(reply == null ? 503 : 200).message("-")
                .body(ResponseBody.create(MediaType.get("application/json"), reply == null ? "" : reply)).build();
    }

    private AegisSDK start() throws AegisException {
        return AegisSDK.getInstance(app, "tracker-1", KEY, R.raw.aegis_tracker);
    }

    @Test
    public void startStoresSettingsLoadsTrackerJsonAndAsksForConfig() throws Exception {
        try {
            AegisSDK.getInstance(app, "", KEY, R.raw.aegis_tracker);
            fail("empty tracker id accepted");
        } catch (AegisException expected) {
        }
        assertNotNull(start());
        PrefsStore prefs = PrefsStore.getInstance(app);
        assertEquals("tracker-1", prefs.getTrackerId());
        assertEquals(KEY, prefs.getEncryptionKey());
        assertTrue(prefs.isEnableStaging());
        assertEquals("50", ConfigController.getInstance(app).getConfig().getSdk().getBatchSize());
        await(() -> sent("GET", "/ingestion/config/tracker-1").size() == 1);
    }

    @Test
    public void fetchedConfigIsKeptAndItsKillSwitchStopsTheNextStart() throws Exception {
        configReply = "{\"sdk\":{\"eventLimit\":\"7\",\"stopSDKInit\":\"1\"},\"event\":{},\"device\":{}}";
        start();
        await(() -> "7".equals(ConfigController.getInstance(app).getConfig().getSdk().getBatchSize()));

        boot();
        start().trackEvent("key", "AFTER_STOP", new HashMap<String, String>());
        Thread.sleep(300);
        assertFalse(actions(DatabaseHelper.getInstance(app).findWithoutLogTime()).contains("AFTER_STOP"));
    }

    @Test
    public void eventsAreStoredBatchedSignedAndRemovedOnceAcknowledged() throws Exception {
        keepConfig("{\"sdk\":{\"eventLimit\":\"3\"},\"event\":{},\"device\":{}}");
        ackEvents = true;
        AegisSDK sdk = start();
        sdk.setUserID("lazy-1");
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("sku", "S-1");
        for (int i = 0; i < 6; i++) sdk.trackEvent("api-key", "ADD_TO_CART", attrs);

        await(() -> sent("POST", "/ingestion/tracker-1/v2").size() >= 2);
        int fullBatches = 0;
        for (String[] post : sent("POST", "/ingestion/tracker-1/v2")) {
            assertEquals(HmacSigner.sign(post[3], KEY), post[2]);
            JsonObject batch = json(post[3]);
            assertEquals(batch.getAsJsonArray("EVENTS_INFO").size(), batch.get("EVENTS_COUNT").getAsInt());
            if (batch.get("EVENTS_COUNT").getAsInt() == 3) fullBatches++;
            if (post[3].contains("ADD_TO_CART"))
                assertEquals("lazy-1", batch.getAsJsonObject("GET").get("USER_ID").getAsString());
        }
        assertTrue(fullBatches >= 1);
        assertTrue(sentActions().contains("ADD_TO_CART"));
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        await(() -> db.count() == db.findWithoutLogTime().size());
    }

    @Test
    public void activityEventsCarryTheScreenNameFromTheTrackerJson() throws Exception {
        start();
        Robolectric.buildActivity(Activity.class, new Intent().setClassName(app,
                "com.sec.android.app.esd.homepage.MainActivity")).setup();
        await(() -> stored().contains("ACTIVITY_RESUME:HOME"));
        assertTrue(stored().contains("ACTIVITY_CREATE:HOME"));
    }

    @Test
    public void userAttributesAreCollectedIntoOneEvent() throws Exception {
        start();
        await(() -> actions(DatabaseHelper.getInstance(app).findWithoutLogTime()).contains("USER_ATTRIBUTES"));
        for (PayloadBean.Payload p : DatabaseHelper.getInstance(app).findWithoutLogTime()) {
            JsonObject row = json(new Gson().toJson(p));
            if (!row.get("EVENT_ACTION").getAsString().equals("USER_ATTRIBUTES")) continue;
            JsonObject user = row.getAsJsonObject("EVENT_ATTRS");
            assertEquals(Build.MODEL, user.get("MODEL_NUMBER").getAsString());
            assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), user.get("GAID").getAsString());
        }
    }

    @Test
    public void scheduledTaskRunSendsPendingEvents() throws Exception {
        assertFlushedBy(() -> Robolectric.buildService(AegisGCMTaskService.class,
                new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK).putExtra("tag", "AegisGCMTaskService_Repeat_Task"))
                .create().startCommand(0, 1));
    }

    @Test
    public void connectivityReturningSendsPendingEvents() throws Exception {
        assertFlushedBy(() -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void goingToTheBackgroundSendsPendingEventsAfterTheConfiguredWait() throws Exception {
        keepConfig("{\"sdk\":{\"waitTimeInPause\":\"0\"},\"event\":{},\"device\":{}}");
        assertFlushedBy(() -> app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN));
    }

    @Test
    public void installReferrerKeepsItsSource() {
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=news-letter x&utm_medium=mail");
        new AppInstallReferrer().onReceive(app, referral);
        assertEquals("newsletterx", PrefsStore.getInstance(app).getAppReferrer());
    }

    private void assertFlushedBy(Runnable trigger) throws Exception {
        start().trackEvent("key", "PENDING", new HashMap<String, String>());
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        await(() -> actions(db.findWithoutLogTime()).contains("PENDING"));
        trigger.run();
        await(() -> sentActions().contains("PENDING"));
        assertFalse(actions(db.findWithoutLogTime()).contains("PENDING"));
    }

    /** A config kept from an earlier run. */
    private void keepConfig(String json) {
        PrefsStore.getInstance(app).setConfigData(new Gson().fromJson(json, GetConfigBean.class));
        PrefsStore.getInstance(app).setFirstLaunch(false);
    }

    private List<String[]> sent(String method, String path) {
        List<String[]> out = new ArrayList<>();
        for (String[] r : requests) if (r[0].equals(method) && r[1].equals(path)) out.add(r);
        return out;
    }

    private List<String> sentActions() {
        List<String> out = new ArrayList<>();
        for (String[] post : sent("POST", "/ingestion/tracker-1/v2"))
            for (com.google.gson.JsonElement e : json(post[3]).getAsJsonArray("EVENTS_INFO"))
                out.add(e.getAsJsonObject().get("EVENT_ACTION").getAsString());
        return out;
    }

    /** Stored unsent rows as "ACTION:VIEW". */
    private List<String> stored() {
        List<String> out = new ArrayList<>();
        for (PayloadBean.Payload p : DatabaseHelper.getInstance(app).findWithoutLogTime()) {
            JsonObject row = json(new Gson().toJson(p));
            JsonObject attrs = row.getAsJsonObject("EVENT_ATTRS");
            out.add(row.get("EVENT_ACTION").getAsString() + ":" + (attrs.has("VIEW") ? attrs.get("VIEW").getAsString() : ""));
        }
        return out;
    }

    private static List<String> actions(List<PayloadBean.Payload> rows) {
        List<String> out = new ArrayList<>();
        for (PayloadBean.Payload p : rows) out.add(json(new Gson().toJson(p)).get("EVENT_ACTION").getAsString());
        return out;
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Object get(Class<?> c, Object target, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
