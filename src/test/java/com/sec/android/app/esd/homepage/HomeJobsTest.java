/*
 * Robolectric tests that launch the home screen (MainActivity) and the launcher entry through
 * AppHarness, then check what the app sent to ShopStub, stored, showed in dialogs and toasts,
 * started next, or emitted to JavaScript. setUp starts the server, presents a device, marks first
 * launch as done, grants phone-state and accounts permissions and snapshots the served
 * app_versions array. tearDown ends everything, zeroes the clock skew and signer offset, and puts
 * that array back, because tests edit ShopStub's static config in place. Helpers reach private
 * static state by reflection: ShopStub's config and the CLM SDK's event cache. Asynchronous
 * results are awaited or given idle time, never assumed in order.
 */
package com.sec.android.app.esd.homepage;

import static com.sec.android.app.esd.utils.JobSupport.await;
import static com.sec.android.app.esd.utils.JobSupport.events;
import static com.sec.android.app.esd.utils.JobSupport.next;
import static com.sec.android.app.esd.utils.JobSupport.react;
import static com.sec.android.app.esd.utils.JobSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.speech.RecognizerIntent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.samsungmall.stub.ShopStub;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.JobSupport;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ads.NativeAdManager;
import com.sec.android.clm.sdk.EventBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen, its config fetch and what it starts, the SplashScreen gate, and what config feeds. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Deep copy of the served app_versions taken before each test; serveVersions edits the entries
     * themselves with addProperty, so a plain reference would already hold the edits when tearDown
     * restores it.
     */
    private JsonArray savedVersions;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        AppHarness.presentDevice();
        // With first launch marked done, launches go straight to home instead of the agreement;
        // the launcher test flips this itself.
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(false);
        // Both permissions are granted up front so home does not stop at a permission request; the
        // phone-state test denies it again.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
        savedVersions = stubConfig().getAsJsonArray("app_versions").deepCopy();
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.endAll();
        ShopStub.setClockSkew(0);
        RequestSigner.setTimeOffset(0L);
        // add replaces the whole app_versions property, undoing any min and max written by
        // serveVersions during the test.
        stubConfig().add("app_versions", savedVersions);
    }

    /**
     * Returns the live object held in ShopStub's private static field, not a copy, so every change
     * made through it persists until tearDown restores it.
     */
    private static JsonObject stubConfig() throws Exception {
        Field field = ShopStub.class.getDeclaredField("config");
        field.setAccessible(true);
        return (JsonObject) field.get(null);
    }

    /** The stand-in's app_versions entry for this SDK level gets these bounds. */
    private static void serveVersions(int min, int max) throws Exception {
        // Only the entry whose build_version equals the running SDK level is changed; if none
        // matches, nothing changes and no update dialog follows. The app reports version 20215, so
        // bounds 20000 to 20300 give the optional case and a minimum of 20300 gives the forced
        // one.
        for (JsonElement e : stubConfig().getAsJsonArray("app_versions")) {
            if (e.getAsJsonObject().get("build_version").getAsInt() == Build.VERSION.SDK_INT) {
                e.getAsJsonObject().addProperty("min", min);
                e.getAsJsonObject().addProperty("max", max);
            }
        }
    }

    private Activity home(Intent intent) throws Exception {
        return AppHarness.launch(intent);
    }

    private Activity home() throws Exception {
        return home(new Intent(AppHarness.app(), MainActivity.class));
    }

    private static ShoppersDelightApplication app() {
        return (ShoppersDelightApplication) AppHarness.app();
    }

    @Test
    public void launcherGatesFirstLaunchThroughTheAgreement() throws Exception {
        // Setting the package makes the launcher intent resolve to this app's entry activity,
        // SplashScreen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AppHarness.app().getPackageName());
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(true);
        Activity splash = AppHarness.launch(launcher);
        assertEquals("com.sec.android.app.esd.homepage.SplashScreen", splash.getClass().getName());
        // next returns the intent the splash started, and screen gives the class it targets; on
        // first launch that is the agreement, not home.
        assertEquals("com.sec.android.app.esd.ftu.UserAgreementActivity", screen(next(splash)));

        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(false);
        // The bundle name kept in preferences is handed to home as the ReactBundleName extra,
        // checked just below.
        new AppPreferences().setBundleName("index.reactnative.bundle");
        Intent next = next(AppHarness.launch(launcher));
        assertEquals("com.sec.android.app.esd.homepage.MainActivity", screen(next));
        assertEquals("index.reactnative.bundle", next.getStringExtra("ReactBundleName"));
    }

    @Test
    public void homeFetchesTheConfigAndStartsWhatItTurnsOn() throws Exception {
        Activity home = home();
        await(() -> app().getConfigData() != null);

        // Stays null if no configs/20215 request was received, and then the next assertion fails
        // with a NullPointerException; with several such requests the last one's headers are kept.
        JsonObject request = null;
        for (JsonElement e : ShopStub.received("api")) {
            if (e.getAsJsonObject().get("path").getAsString().equals("configs/20215")) {
                request = e.getAsJsonObject().getAsJsonObject("headers");
            }
        }
        // The version in the path and in the x-app-ver header match, and the signature and
        // timestamp headers must both be present.
        assertEquals("20215", request.get("x-app-ver").getAsString());
        assertTrue(request.has("x-app-sig") && request.has("x-uats"));
        assertEquals("1", app().getConfigData().getVersion());
        // The network reaches the internet: JavaScript is told so.
        ReactContext js = react(home);
        // Awaited because the connectivity event reaches JavaScript only after the bridge is up.
        await(() -> events(js).contains("Internet=Internet_Connected"));

        // The bridge module JavaScript calls is made by the program; the checkout script is stored.
        List<String> modules = new ArrayList<>();
        for (NativeModule module : react(home).getNativeModules()) {
            modules.add(module.getName());
        }
        // The module list is put in the failure message so a missing ActivityStarter shows what
        // was registered instead.
        assertTrue(modules.toString(), modules.contains("ActivityStarter"));
        // The script is written after the config reply, so the test waits until the file is
        // non-empty instead of just present.
        await(() -> new File(AppHarness.app().getFilesDir(), "payment_status.js").length() > 0);
        // Ads go to the configured result positions; Aegis is on.
        assertEquals(Arrays.asList(6, 18), NativeAdManager.getSlotPositions());
        // The AegisInitializer static field is private, so it is read by reflection; non-null
        // means initialisation ran.
        Field aegis = com.sec.android.app.esd.aegis.AegisInitializer.class.getDeclaredField("aegis");
        aegis.setAccessible(true);
        assertTrue(aegis.get(null) != null);
        // No update is due (max 20215 for this SDK): the device id is asked for and kept.
        assertTrue(JobSupport.dialogTexts().isEmpty());
        await(() -> new AppPreferences().getDeviceIdFromServer() != null);
    }

    @Test
    public void homeRunsADownloadedBundleOnlyFromItsOwnFiles() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE; the file lands in the app's own files folder, the only
        // place a named bundle is loaded from.
        try (java.io.FileOutputStream out = AppHarness.app().openFileOutput("index.reactnative.bundle", 0)) {
            out.write("/* bundle */".getBytes());
        }
        MainActivity home = (MainActivity) home(new Intent(AppHarness.app(), MainActivity.class).putExtra("ReactBundleName", "index.reactnative.bundle"));
        // A valid name gives the absolute path inside the files folder as the JS bundle.
        assertEquals(new File(AppHarness.app().getFilesDir(), "index.reactnative.bundle").getPath(), home.reactInstanceManager.getJSBundle());

        // A name that leads out of the files folder, or a bundle that isn't there: the built-in one.
        home = (MainActivity) home(new Intent(AppHarness.app(), MainActivity.class).putExtra("ReactBundleName", "../files/index.reactnative.bundle/../../x"));
        // Both a name that climbs out of the files folder with ".." and a name with no file behind
        // it fall back to the asset bundle.
        assertEquals("assets://index.android.bundle", home.reactInstanceManager.getJSBundle());
        home = (MainActivity) home(new Intent(AppHarness.app(), MainActivity.class).putExtra("ReactBundleName", "other.bundle"));
        assertEquals("assets://index.android.bundle", home.reactInstanceManager.getJSBundle());
    }

    @Test
    public void aegisStaysOffWhenTheConfigSaysSo() throws Exception {
        Field aegis = com.sec.android.app.esd.aegis.AegisInitializer.class.getDeclaredField("aegis");
        aegis.setAccessible(true);
        // Cleared first so a value left by an earlier test cannot make the null check pass or fail
        // on its own.
        aegis.set(null, null);
        stubConfig().addProperty("aegis_enabled", false);
        try {
            home();
            await(() -> app().getConfigData() != null);
            assertNull(aegis.get(null));
        } finally {
            // Restored in finally because the flag sits in the shared static config, which
            // tearDown does not reset.
            stubConfig().addProperty("aegis_enabled", true);
        }
    }

    @Test
    public void installReferrerIsHandedToTheAttributionReceivers() throws Exception {
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(AppHarness.app().getPackageName());
        // Sent as a copy first, without a referrer extra; putExtra below then changes only the
        // original intent.
        AppHarness.app().sendBroadcast(new Intent(install));
        // There is nothing to wait for when nothing should be stored, so a fixed idle period is
        // given before checking absence.
        AppHarness.idle(300);
        assertNull(AppHarness.app().getSharedPreferences("com.tune", 0).getString("install_referrer", null));

        AppHarness.app().sendBroadcast(install.putExtra("referrer", "utm_source=news&mat_click_id=7"));
        // The analytics preference is written last among the receivers' effects the test waits on,
        // then both stores are checked.
        await(() -> AppHarness.app().getSharedPreferences("com.google.android.gms.analytics", 0).getString("referrer", null) != null);
        assertEquals("utm_source=news&mat_click_id=7", AppHarness.app().getSharedPreferences("com.tune", 0).getString("install_referrer", null));
        assertEquals("utm_source=news&mat_click_id=7", AppHarness.app().getSharedPreferences("com.google.android.gms.analytics", 0).getString("referrer", null));
    }

    @Test
    public void appLaunchIsReportedToClmOnceWithTheDeviceDimensions() throws Exception {
        // Earlier tests' events fill the process's cache, and a full cache moves to the database.
        clm("clearCachedEventList");
        // Counted relative to the cache rather than from zero, since the cache is shared across
        // the process.
        int before = count("APP_LAUNCH");
        home();
        home();
        await(() -> count("APP_LAUNCH") > before);
        // Extra idle time lets a second, late APP_LAUNCH appear if the two launches were both
        // reported, so exactly one more proves once-only.
        AppHarness.idle(200);
        assertEquals(before + 1, count("APP_LAUNCH"));
        // getEventData returns an array, so Arrays.toString turns it into text for the substring
        // checks and the failure message.
        String data = Arrays.toString(find("APP_LAUNCH").getEventData());
        assertTrue(data, data.contains("MODEL NO=SM-G960F"));
        assertTrue(data, data.contains("LAST_TOUCH_POINT="));
    }

    /** The CLM SDK's events not yet uploaded. */
    @SuppressWarnings("unchecked")
    private static List<EventBean> clmEvents() {
        // Copies the SDK's cached list into a new ArrayList, so callers iterate their own list
        // rather than the SDK's.
        return new ArrayList<>((List<EventBean>) clm("getCachedEventBeanList"));
    }

    /** Calls the CLM SDK's event manager (one per process, its memory cache with it). */
    private static Object clm(String method) {
        try {
            Class<?> manager = Class.forName("com.sec.android.clm.sdk.EventMgr");
            // getInstance takes a Context and is static, so it is invoked below with a null
            // receiver and the application.
            java.lang.reflect.Method get = manager.getDeclaredMethod("getInstance", android.content.Context.class);
            get.setAccessible(true);
            java.lang.reflect.Method call = manager.getDeclaredMethod(method);
            call.setAccessible(true);
            return call.invoke(get.invoke(null, AppHarness.app()));
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so a renamed SDK method fails the test
            // instead of forcing checked exceptions on callers.
            throw new AssertionError(e);
        }
    }

    private static int count(String name) {
        int n = 0;
        for (EventBean e : clmEvents()) {
            n += e.getEventName().equals(name) ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the first matching event, or null if none; callers that use it directly then fail
     * with a NullPointerException.
     */
    private static EventBean find(String name) {
        for (EventBean e : clmEvents()) {
            if (e.getEventName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void optionalUpdateOffersTheChangesAndLaterCarriesOn() throws Exception {
        serveVersions(20000, 20300);
        home();
        await(() -> JobSupport.dialogTexts().contains("LATER"));
        List<String> texts = JobSupport.dialogTexts();
        // Dialog texts are gathered separately, so the changes list appears joined as one string
        // with no separator.
        assertTrue(texts.toString(), texts.contains("What's new") && texts.contains("This version brings:") && texts.contains("Faster searchWishlist sync"));
        // Choosing LATER lets home carry on as if no update were due, so the device id fetch still
        // happens.
        JobSupport.tapDialog("LATER");
        await(() -> new AppPreferences().getDeviceIdFromServer() != null);
    }

    @Test
    public void forcedUpdateSendsToTheStoreAndCloses() throws Exception {
        // A minimum of 20300 is above the app's version, which makes the update forced: the only
        // way on is the store.
        serveVersions(20300, 20400);
        Activity home = home();
        await(() -> JobSupport.dialogTexts().contains("Update"));
        JobSupport.tapDialog("Update");
        Intent store = next(home);
        assertEquals("market://details?id=com.samsungmall", String.valueOf(store.getData()));
        // After starting the store intent, home finishes instead of carrying on.
        assertTrue(home.isFinishing());
    }

    @Test
    public void wrongDeviceClockClosesHomeWithAHint() throws Exception {
        // Three days in milliseconds: 3 × 24 × 3600 × 1000 = 259,200,000.
        ShopStub.setClockSkew(3L * 24 * 3600 * 1000);
        new AppPreferences().setDeviceIdFromServer("luid-1");
        // Held at creation until its config reply: resumed, its first connectivity report would fetch
        // the config again and cancel the fetch in flight.
        Activity home = Robolectric.buildActivity(MainActivity.class).create().get();
        // Created but not started or resumed, so no connectivity report triggers a second config
        // fetch before the reply arrives.
        await(home::isFinishing);
        assertEquals(AppHarness.app().getString(R.string.please_correct_date), JobSupport.toast());
        // The clock offset changed, so home asked again for what failed under the old one (its wishlist).
        await(() -> ShopStub.received("api").toString().contains("\"path\":\"wishlists"));

        // Another screen closing the task through home says the same.
        ShopStub.setClockSkew(0);
        // With the skew back at zero, home opened with FINISH_ACTIVITY true still closes at once.
        Activity closing = home(new Intent(AppHarness.app(), MainActivity.class).putExtra("FINISH_ACTIVITY", true));
        assertTrue(closing.isFinishing());
    }

    @Test
    public void voiceSearchOpensResultsOrSaysOffline() throws Exception {
        MainActivity home = (MainActivity) home();
        Intent speech = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Smartphone")));
        // Request code 101 is the one home treats as a speech result; the first spoken match
        // becomes the search keyword.
        home.onActivityResult(101, Activity.RESULT_OK, speech);
        assertTrue(JobSupport.dialogTexts().contains("Analysing for Products..."));
        Intent next = next(home);
        assertEquals("com.sec.android.app.esd.searchresultspage.SearchResultsActivity", screen(next));
        assertEquals("Smartphone", next.getStringExtra("esd.intent.action.SEARCH_KEYWORD"));
        assertEquals("Keyword", next.getStringExtra("esd.intent.action.SEARCH_TYPE"));
        // The progress dialog is gone once the results screen has been started.
        assertTrue(JobSupport.dialogTexts().isEmpty());

        ConnectivityManager cm = (ConnectivityManager) AppHarness.app().getSystemService(ConnectivityManager.class);
        // A null active network makes home treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.onActivityResult(101, Activity.RESULT_OK, speech);
        assertEquals(AppHarness.app().getString(R.string.no_internet_try_again), JobSupport.toast());
        // next with a 500 ms limit returns null when nothing was started in that time.
        assertNull(next(home, 500));
    }

    @Test
    public void relaunchAndSignOutAreToldToJavaScript() throws Exception {
        AccountManager accounts = AccountManager.get(AppHarness.app());
        Account samsung = new Account("user@example.com", "com.osp.app.signin");
        // Adding the account and marking logged in makes removing it below a real sign-out that
        // home notices.
        shadowOf(accounts).addAccount(samsung);
        new AppPreferences().setLoggedIn(true);
        MainActivity home = (MainActivity) home();
        ReactContext js = react(home);

        // A new intent arriving while home is open is reported to JavaScript as the Home event
        // with no payload.
        home.onNewIntent(new Intent(AppHarness.app(), MainActivity.class));
        assertTrue(events(js).contains("Home=null"));

        accounts.removeAccountExplicitly(samsung);
        AppHarness.idle(200);
        assertTrue(events(js).toString(), events(js).contains("ProfileDataReceive=null"));
        // Sign-out also clears the logged-in flag in preferences, not just the JavaScript event.
        assertFalse(new AppPreferences().isLoggedIn());
    }

    @Test
    public void phoneStatePermissionDecidesWhetherHomeCarriesOn() throws Exception {
        shadowOf(AppHarness.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        String[] asked = {Manifest.permission.READ_PHONE_STATE};
        // The result is fed straight to onRequestPermissionsResult with request code 100, so no
        // system dialog is involved.
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // Denied for good: the screen that explains it opens.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onRequestPermissionsResult(100, asked, denied);
        // With no rationale to show, the denial counts as permanent and the explanation screen is
        // started.
        assertEquals("com.sec.android.app.esd.ftu.PermissionDeniedActivity", screen(next(home)));

        // Denied once (the system would ask again): the app closes.
        shadowOf(AppHarness.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onRequestPermissionsResult(100, asked, denied);
        assertTrue(home.isFinishing());

        // Granted: JavaScript hears that the profile is empty and that the internet is there.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting lets home carry on, and JavaScript gets both the empty profile and the
        // connectivity event.
        assertTrue(events(react(home)).containsAll(Arrays.asList("ProfileDataReceive=null", "Internet=Internet_Connected")));
    }
}
