package com.sec.aegis;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.ConnectivityManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.samsungmall.AppHarness;
import com.samsungmall.stub.ShopStub;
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
import com.sec.aegis.utils.service.AegisGCMTaskService;
import com.sec.android.app.esd.aegis.AegisInitializer;
import com.sec.android.app.esd.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Aegis SDK's jobs under the real Application, with the API stand-in as the ingest server: the
 * app starts the SDK when the config it fetches enables Aegis (MainActivity msg 100 →
 * ShopperDelightUtility.initAegis → AegisInitializer); batches go to ingestion/{tracker}/v2 and are
 * deleted on the log time the server echoes.
 */
@RunWith(RobolectricTestRunner.class)
public class AegisSdkTest {
    private static final Class<?>[] SINGLETONS = {AegisSDK.class, AegisInitializer.class, LogDispatcher.class,
            PayloadManager.class, PayloadBatcher.class, DatabaseHelper.class, PrefsStore.class, ConfigController.class,
            NetworkClient.class, PayloadBuilder.class, DeviceInfoCollector.class, ActivityLifecycleTracker.class,
            UserAttributesTracker.class, UserAttributesBean.class, AppTrackerProvider.class, GcmNetworkManager.class};

    private String tracker;
    private String key;

    @BeforeClass
    public static void forgetEarlierClasses() throws Exception {
        forget();
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.endAll();
        forget();
    }

    /** Forgets the SDK's process state, as a new process would. */
    private static void forget() throws Exception {
        Field instance = LogDispatcher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object dispatcher = instance.get(null);
        if (dispatcher != null) {
            Field stopped = LogDispatcher.class.getDeclaredField("stopped");
            stopped.setAccessible(true);
            stopped.set(dispatcher, true);
        }
        for (Class<?> c : SINGLETONS)
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive() && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
    }

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        AppHarness.presentDevice();
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tracker = AppHarness.app().getString(com.samsungmall.R.string.aegis_tracker_id);
        key = AppHarness.app().getString(com.samsungmall.R.string.aegis_encryption_key);
    }

    /** The home screen's config turns Aegis on; its batch goes out when connectivity returns. */
    @Test
    public void appStartsAegisFromConfigAndConnectivityReturningSendsTheBatch() throws Exception {
        int before = ShopStub.received("ingest").size();
        AppHarness.app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(AppHarness.app().getPackageName())
                .putExtra("referrer", "utm_source=news-letter x&utm_medium=mail"));
        Activity home = AppHarness.launch(homeIntent());
        DatabaseHelper db = DatabaseHelper.getInstance(home);
        await(() -> actions(db.findWithoutLogTime()).contains("USER_ATTRIBUTES"));
        assertEquals("20", ConfigController.getInstance(home).getConfig().getSdk().getBatchSize());
        AppHarness.launch(homeIntent());
        await(() -> actions(db.findWithoutLogTime()).contains("ACTIVITY_RESUME"));
        await(() -> new AppPreferences().getDeviceIdFromServer() != null);

        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> holding(before, "ACTIVITY_CREATE") != null && db.count() == 0);
        JsonObject sent = holding(before, "ACTIVITY_CREATE");
        assertEquals(tracker, sent.get("tracker_id").getAsString());
        JsonObject body = sent.getAsJsonObject("body");
        assertEquals(HmacSigner.sign(new Gson().toJson(body), key), sent.get("security_token").getAsString());
        String lazyId = new AppPreferences().getDeviceIdFromServer();
        assertEquals(lazyId, body.getAsJsonObject("GET").get("USER_ID").getAsString());
        List<String> views = new ArrayList<>();
        JsonObject user = null;
        for (JsonElement e : body.getAsJsonArray("EVENTS_INFO")) {
            JsonObject attrs = e.getAsJsonObject().getAsJsonObject("EVENT_ATTRS");
            String action = e.getAsJsonObject().get("EVENT_ACTION").getAsString();
            user = action.equals("USER_ATTRIBUTES") ? attrs : user;
            views.add(action + ":" + (attrs.has("VIEW") ? attrs.get("VIEW").getAsString() : ""));
        }
        assertTrue(views.toString(), views.contains("ACTIVITY_CREATE:HOME"));
        assertEquals("newsletterx", user.get("APP_INSTALL_REFERRER").getAsString());
        assertEquals("SM-G960F", user.get("MODEL_NUMBER").getAsString());
    }

    /** Custom events are stored, go out by themselves in full batches of the config's size, and are deleted on the echoed log time. */
    @Test
    public void customEventsGoOutInFullBatchesAndAreDeletedOnTheEchoedLogTime() throws Exception {
        keepConfig("{\"sdk\":{\"eventLimit\":\"20\"},\"event\":{},\"device\":{}}");
        int before = ShopStub.received("ingest").size();
        AegisSDK sdk = start();
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("sku", "S-1");
        for (int i = 0; i < 40; i++) sdk.trackEvent("api-key", "ADD_TO_CART", attrs);

        DatabaseHelper db = DatabaseHelper.getInstance(AppHarness.app());
        await(() -> full(before) != null && db.count() == db.findWithoutLogTime().size());
        JsonObject body = full(before);
        assertEquals(20, body.getAsJsonArray("EVENTS_INFO").size());
        JsonObject event = null;
        for (JsonElement e : body.getAsJsonArray("EVENTS_INFO"))
            if (e.getAsJsonObject().get("EVENT_ACTION").getAsString().equals("ADD_TO_CART")) event = e.getAsJsonObject();
        assertEquals("api-key", event.get("EVENT_SECTION").getAsString());
        assertEquals("S-1", event.getAsJsonObject("EVENT_ATTRS").get("sku").getAsString());
    }

    /** Empty settings and a missing tracker resource are refused; a kept config's kill switch stops the SDK. */
    @Test
    public void startRulesRefuseBadSettingsAndHonourTheKillSwitch() throws Exception {
        try {
            AegisSDK.getInstance(AppHarness.app(), "", key, com.samsungmall.R.raw.aegis_tracker);
            fail("empty tracker id accepted");
        } catch (AegisException expected) {
        }
        try {
            AegisSDK.getInstance(AppHarness.app(), tracker, key, 0x7f0effff);
            fail("missing tracker resource accepted");
        } catch (AegisException expected) {
        }
        keepConfig("{\"sdk\":{\"stopSDKInit\":\"1\"},\"event\":{},\"device\":{}}");
        start().trackEvent("key", "AFTER_STOP", new HashMap<String, String>());
        Robolectric.buildActivity(Activity.class).setup();
        AppHarness.idle(300);
        assertEquals(0, DatabaseHelper.getInstance(AppHarness.app()).count());
    }

    /** The periodic task, run as GCM runs it, sends what is pending. */
    @Test
    public void scheduledTaskRunSendsPendingEvents() throws Exception {
        assertFlushedBy(() -> Robolectric.buildService(AegisGCMTaskService.class,
                new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK).putExtra("tag", "AegisGCMTaskService_Repeat_Task"))
                .create().startCommand(0, 1));
    }

    /** A database error in the periodic task's send cancels the task and leaves the app's process running. */
    @Test
    public void aDatabaseErrorInTheScheduledTaskCancelsItAndLeavesTheAppRunning() throws Exception {
        start();
        Field dao = DatabaseHelper.class.getDeclaredField("payloadDao");
        dao.setAccessible(true);
        dao.set(DatabaseHelper.getInstance(AppHarness.app()), new RuntimeExceptionDao<>((Dao<?, ?>) Proxy.newProxyInstance(
                Dao.class.getClassLoader(), new Class<?>[]{Dao.class}, (proxy, method, args) -> {
                    throw new SQLiteDiskIOException("disk I/O error");
                })));
        Robolectric.buildService(AegisGCMTaskService.class, new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .putExtra("tag", "AegisGCMTaskService_Repeat_Task")).create().startCommand(0, 1);
        AppHarness.idle(300);
        Field tasks = GcmNetworkManager.class.getDeclaredField("tasks");
        tasks.setAccessible(true);
        assertTrue(((Map<?, ?>) tasks.get(GcmNetworkManager.getInstance(AppHarness.app()))).isEmpty());
    }

    /** Only a database error fails the send of what is pending (the task then cancels itself); another runtime error is not taken for one. */
    @Test
    public void aRuntimeErrorInAnUploadIsNotTakenForADatabaseError() throws Exception {
        start().trackEvent("key", "PENDING", new HashMap<String, String>());
        DatabaseHelper db = DatabaseHelper.getInstance(AppHarness.app());
        await(() -> actions(db.findWithoutLogTime()).contains("PENDING"));
        PayloadManager manager = PayloadManager.getInstance(AppHarness.app());
        Field config = PayloadManager.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(manager, new Gson().fromJson("{}", GetConfigBean.class));
        try {
            manager.sendAllRemaining();
            fail("the upload's NullPointerException was taken for a database error");
        } catch (NullPointerException expected) {
            // the config without its sdk group fails the upload
        }
    }

    /** Going to the background sends what is pending after the wait of the kept config (its fetch failed). */
    @Test
    public void goingToTheBackgroundSendsPendingEventsAfterTheConfiguredWait() throws Exception {
        keepConfig("{\"sdk\":{\"waitTimeInPause\":\"0\"},\"event\":{},\"device\":{}}");
        failing("http://127.0.0.1:1/", () -> start());
        assertFlushedBy(() -> AppHarness.app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN));
    }

    /** A batch the server never got (connection refused) or refused (error reply) is sent again when connectivity returns. */
    @Test
    public void aFailedSendIsRetriedWhenConnectivityReturns() throws Exception {
        Intent online = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        start().trackEvent("key", "PENDING", new HashMap<String, String>());
        DatabaseHelper db = DatabaseHelper.getInstance(AppHarness.app());
        await(() -> actions(db.findWithoutLogTime()).containsAll(Arrays.asList("PENDING", "USER_ATTRIBUTES")));
        int before = ShopStub.received("ingest").size();
        failing("http://127.0.0.1:1/", () -> {
            AppHarness.app().sendBroadcast(online);
            await(() -> db.findWithoutLogTime().isEmpty());
        });
        failing(System.getProperty("esd.api.url"), () -> AppHarness.app().sendBroadcast(online));
        assertFalse(sentActions(before).contains("PENDING"));
        assertEquals(2, db.count());
        AppHarness.app().sendBroadcast(online);
        await(() -> sentActions(before).contains("PENDING") && db.count() == 0);
    }

    private void assertFlushedBy(Runnable trigger) throws Exception {
        start().trackEvent("key", "PENDING", new HashMap<String, String>());
        DatabaseHelper db = DatabaseHelper.getInstance(AppHarness.app());
        await(() -> actions(db.findWithoutLogTime()).containsAll(Arrays.asList("PENDING", "USER_ATTRIBUTES")));
        int before = ShopStub.received("ingest").size();
        trigger.run();
        await(() -> sentActions(before).contains("PENDING") && db.count() == 0);
    }

    /** Runs the step with the ingest requests going to {@code url} (no server, or one that answers with an error). */
    private static void failing(String url, Step step) throws Exception {
        String server = System.getProperty("aegis.api.url");
        System.setProperty("aegis.api.url", url);
        try {
            step.run();
            AppHarness.idle(500);
        } finally {
            System.setProperty("aegis.api.url", server);
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    /**
     * Starts the SDK as AegisInitializer does, and returns its instance once the threads its start
     * began have ended but its dispatcher's worker: one of them sends what is stored, and would take
     * the test's first events with it if it ran late.
     */
    private AegisSDK start() throws Exception {
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        AegisInitializer.init(AppHarness.app());
        AegisSDK sdk = AegisSDK.getInstance(AppHarness.app(), tracker, key, com.samsungmall.R.raw.aegis_tracker);
        Field instance = LogDispatcher.class.getDeclaredField("instance");
        Field worker = LogDispatcher.class.getDeclaredField("worker");
        instance.setAccessible(true);
        worker.setAccessible(true);
        Object own = worker.get(instance.get(null));
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!running.contains(t) && t != own && t.getName().startsWith("Thread-")) t.join(AppHarness.BUDGET_MILLIS);
        return sdk;
    }

    /** A config kept from an earlier run. */
    private static void keepConfig(String json) {
        PrefsStore.getInstance(AppHarness.app()).setConfigData(new Gson().fromJson(json, GetConfigBean.class));
        PrefsStore.getInstance(AppHarness.app()).setFirstLaunch(false);
    }

    private static Intent homeIntent() {
        return new Intent().setClassName(AppHarness.app(), "com.sec.android.app.esd.homepage.MainActivity");
    }

    /** Ingest requests the stand-in received after the first {@code from}. */
    private static List<JsonObject> batches(int from) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonElement> all = ShopStub.received("ingest");
        for (JsonElement e : all.subList(from, all.size())) out.add(e.getAsJsonObject());
        return out;
    }

    /** The first batch received after the first {@code from} requests that holds an event of this action (earlier tests' batches may arrive late). */
    private static JsonObject holding(int from, String action) {
        for (JsonObject sent : batches(from))
            for (JsonElement e : sent.getAsJsonObject("body").getAsJsonArray("EVENTS_INFO"))
                if (e.getAsJsonObject().get("EVENT_ACTION").getAsString().equals(action)) return sent;
        return null;
    }

    /** The body of the first full batch (20 events) received after the first {@code from} requests. */
    private static JsonObject full(int from) {
        for (JsonObject sent : batches(from))
            if (sent.getAsJsonObject("body").get("EVENTS_COUNT").getAsInt() == 20) return sent.getAsJsonObject("body");
        return null;
    }

    private static List<String> sentActions(int from) {
        List<String> out = new ArrayList<>();
        for (JsonObject sent : batches(from))
            for (JsonElement e : sent.getAsJsonObject("body").getAsJsonArray("EVENTS_INFO"))
                out.add(e.getAsJsonObject().get("EVENT_ACTION").getAsString());
        return out;
    }

    private static List<String> actions(List<PayloadBean.Payload> rows) {
        List<String> out = new ArrayList<>();
        for (PayloadBean.Payload p : rows) out.add(new Gson().toJsonTree(p).getAsJsonObject().get("EVENT_ACTION").getAsString());
        return out;
    }

    private static void await(BooleanSupplier condition) {
        AppHarness.await(condition);
    }
}
