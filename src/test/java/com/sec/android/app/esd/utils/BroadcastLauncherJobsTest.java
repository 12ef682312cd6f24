/*
 * Robolectric tests that hand entry intents to BroadcastLauncher through JobSupport.route and
 * check which screen it starts next and which extras it passes on. setUp starts the API server,
 * presents the device and marks first launch done. tearDown ends what the harness started, so no
 * test sees another's activities. The cases cover app actions, shared text and images, deep links
 * built by link, notification taps, the detour through the splash screen on first launch, and
 * entries the router refuses with a toast. Some tests go past routing: they launch the resulting
 * screen or wait for the requests the server logged after a recorded count.
 */
package com.sec.android.app.esd.utils;

import static com.sec.android.app.esd.utils.JobSupport.entry;
import static com.sec.android.app.esd.utils.JobSupport.next;
import static com.sec.android.app.esd.utils.JobSupport.route;
import static com.sec.android.app.esd.utils.JobSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.samsungmall.stub.ShopStub;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.notifications.NotificationDBHelper;
import com.sec.android.app.esd.notifications.NotificationData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;

/** BroadcastLauncher routes each entry its manifest declares to its screen. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastLauncherJobsTest {

    /**
     * Joined with suffixes such as "CAMERA", "SEARCH" and "DEFAULT" to form the entry actions.
     */
    private static final String ACTION = "com.sec.android.app.esd.action.";

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        AppHarness.presentDevice();
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(false);
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    @Test
    public void cameraEntryOpensTheViewFinder() throws Exception {
        // The LAUNCH_FROM value comes back on the next intent under
        // "esd.intent.action.LAUNCHED_FROM".
        Intent next = route(entry(ACTION + "CAMERA").putExtra("LAUNCH_FROM", "CAMERA_APP"));
        assertEquals("com.sec.android.app.esd.camera.ViewFinderActivity", screen(next));
        assertEquals("CAMERA_APP", next.getStringExtra("esd.intent.action.LAUNCHED_FROM"));
    }

    @Test
    public void galleryImageEntryOpensImageSearch() throws Exception {
        // Only routing is checked, so the image path need not exist; the path and the region
        // string must pass through unchanged.
        Intent next = route(entry(ACTION + "SEARCH").putExtra("LAUNCH_FROM", "GALLERY")
                .putExtra("ESD_SEARCH", "/sdcard/DCIM/shoe.jpg").putExtra("ROI_VIEW_CONSTANTS", "10,10,90,90"));
        assertEquals("com.sec.android.app.esd.searchresultspage.SearchResultsActivity", screen(next));
        assertEquals("/sdcard/DCIM/shoe.jpg", next.getStringExtra("ESD_SEARCH"));
        assertEquals("10,10,90,90", next.getStringExtra("ROI_VIEW_CONSTANTS"));
        assertEquals("GALLERY", next.getStringExtra("esd.intent.action.LAUNCHED_FROM"));
    }

    @Test
    public void textSearchShortcutSearchesItsKeywordOrOpensTextSearch() throws Exception {
        Intent next = route(entry(ACTION + "TEXTSEARCH").putExtra("LAUNCH_FROM", "text").putExtra("MESSAGE_PATH", "Smartphone"));
        assertEquals("com.sec.android.app.esd.searchresultspage.SearchResultsActivity", screen(next));
        assertEquals("Smartphone", next.getStringExtra("esd.intent.action.SEARCH_KEYWORD"));
        // With MESSAGE_PATH the router searches the keyword on the server and passes the results
        // along as a string extra; without it, the text search screen opens.
        assertTrue(next.getStringExtra("com.sec.android.app.esd.searchresultspage.SearchResultsData").contains("Galaxy Nova 5G Smartphone"));

        next = route(entry(ACTION + "TEXTSEARCH").putExtra("LAUNCH_FROM", "text"));
        assertEquals("com.sec.android.app.esd.textsearch.TextSearchScreen", screen(next));
    }

    @Test
    public void sharedTextIsSearched() throws Exception {
        Intent next = route(entry(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Smartphone"));
        assertEquals("com.sec.android.app.esd.searchresultspage.SearchResultsActivity", screen(next));
        assertEquals("SHARE_VIA_TEXT", next.getStringExtra("esd.intent.action.LAUNCHED_FROM"));
        assertTrue(next.getStringExtra("com.sec.android.app.esd.searchresultspage.SearchResultsData").contains("Redwave Note 12 Smartphone"));
    }

    @Test
    public void sharedImageThatCannotBeCopiedOpensHome() throws Exception {
        // The stream points at a content URI with nothing behind it here, so no copy can be made
        // and the router falls back to home.
        Intent next = route(entry(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.photos/")));
        assertEquals("com.sec.android.app.esd.homepage.MainActivity", screen(next));
    }

    @Test
    public void sharedImageIsCopiedAndSearched() throws Exception {
        // A real JPEG is written so the router has bytes to copy; the length comparison below then
        // checks that the whole file was copied.
        File shared = new File(AppHarness.app().getExternalCacheDir(), "sneaker.jpg");
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(shared)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent next = route(entry(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
        assertEquals("com.sec.android.app.esd.searchresultspage.SearchResultsActivity", screen(next));
        assertEquals("GALLERY", next.getStringExtra("esd.intent.action.LAUNCHED_FROM"));
        File copy = new File(next.getStringExtra("ESD_SEARCH"));
        // The copy keeps the file name and goes into the ImageFromThirdParty folder of the
        // internal cache.
        assertEquals(new File(AppHarness.app().getCacheDir(), "ImageFromThirdParty/sneaker.jpg"), copy);
        assertEquals(shared.length(), copy.length());

        // The results page searches the app's own copy (no region: the whole picture), for a user past the first launch.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A single-thread executor makes the results page's AsyncTasks actually run under the
        // paused looper, so its search request reaches the server.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        // The log size is taken before launch so the check below sees only this screen's requests.
        int sent = com.samsungmall.stub.ShopStub.received("api").size();
        Activity results = AppHarness.launch(next);
        // The title layout turning visible is taken as the sign that the search has come back.
        JobSupport.await(() -> results.findViewById(R.id.searchresults_page_title_layout) != null
                && results.findViewById(R.id.searchresults_page_title_layout).getVisibility() == android.view.View.VISIBLE);
        assertFalse(results.isFinishing());
        assertTrue(com.samsungmall.stub.ShopStub.received("api").subList(sent, com.samsungmall.stub.ShopStub.received("api").size())
                .toString().contains("products/hybrid"));
    }

    @Test
    public void visionBindingOpensImageSearchWithItsBundle() throws Exception {
        Bundle vision = new Bundle();
        vision.putString("image_path", "/sdcard/vision.jpg");
        Intent next = route(entry("com.samsung.android.sdk.bixbyvision.PartialBinding").putExtra("bundle", vision));
        assertEquals("com.sec.android.app.esd.searchresultspage.SearchResultsActivity", screen(next));
        assertEquals("BIXBY20", next.getStringExtra("esd.intent.action.LAUNCHED_FROM"));
        // The vision bundle is forwarded intact under the same "bundle" key.
        assertEquals("/sdcard/vision.jpg", next.getBundleExtra("bundle").getString("image_path"));
    }

    @Test
    public void defaultEntryOpensHome() throws Exception {
        Intent next = route(entry(ACTION + "DEFAULT").putExtra("CALLER_APP", "MY_GALAXY_WIDGET"));
        assertEquals("com.sec.android.app.esd.homepage.MainActivity", screen(next));
        // CALLER_APP is carried over to home unchanged.
        assertEquals("MY_GALAXY_WIDGET", next.getStringExtra("CALLER_APP"));

        // A bare entry (no extras at all) goes home the same way.
        assertEquals("com.sec.android.app.esd.homepage.MainActivity", screen(route(entry(ACTION + "DEFAULT"))));
    }

    // A later launch whose network reaches the internet takes the router's online path: it asks for the config.
    @Test
    public void laterLaunchOnlineAsksForTheConfig() throws Exception {
        // The config request goes out after routing has returned, so the test waits for it in the
        // requests logged since this count.
        int since = ShopStub.received("api").size();
        assertEquals("com.sec.android.app.esd.homepage.MainActivity", screen(route(entry(ACTION + "DEFAULT"))));
        JobSupport.await(() -> ShopStub.received("api").subList(since, ShopStub.received("api").size()).toString()
                .contains("\"path\":\"configs/20215\""));
    }

    @Test
    public void aNewAppVersionDropsTheOldDownloadedBundle() throws Exception {
        // An old bundle file and preferences that name it with a stored version of 20100 are set
        // up. Routing then deletes the file, passes no ReactBundleName and stores 20215.
        File bundle = new File(AppHarness.app().getFilesDir(), "index.reactnative.bundle");
        try (FileOutputStream out = new FileOutputStream(bundle)) {
            out.write("/* old */".getBytes());
        }
        AppPreferences prefs = new AppPreferences();
        prefs.setBundleName("index.reactnative.bundle");
        prefs.setAppVersion(20100);

        Intent next = route(entry(ACTION + "DEFAULT").putExtra("CALLER_APP", "MY_GALAXY_WIDGET"));
        assertEquals("com.sec.android.app.esd.homepage.MainActivity", screen(next));
        assertNull(next.getStringExtra("ReactBundleName"));
        assertFalse(bundle.exists());
        assertEquals(20215, new AppPreferences().getAppVersion());
    }

    /**
     * Builds a BROWSABLE VIEW intent under the v1.0 link base: queries goes in as one encoded
     * "queries" parameter and fragment is set as given. For example, link("products",
     * "{\"q\":\"tv\"}", null) yields a products link with only that parameter.
     */
    private static Intent link(String path, String queries, String fragment) {
        Uri.Builder uri = Uri.parse("esd://samsung/v1.0/" + path).buildUpon();
        if (queries != null) {
            uri.appendQueryParameter("queries", queries);
        }
        if (fragment != null) {
            uri.fragment(fragment);
        }
        return entry(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(uri.build());
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        Intent next = route(link("operation/launch_camera", null, "{\"ref_id\":\"r7\"}"));
        assertEquals("com.sec.android.app.esd.camera.ViewFinderActivity", screen(next));
        // The fragment's ref_id is handed to the camera as "x-ban".
        assertEquals("r7", next.getStringExtra("x-ban"));

        next = route(link("wishlist/@self", null, null));
        assertEquals("com.sec.android.app.esd.wishlist.WishListScreen", screen(next));
        assertNull(next.getStringExtra("CALLER_APP"));
        // From the app's own notification list.
        assertEquals("NOTIF_INB", route(link("wishlist/@self", null, null).putExtra("NOTISCREEN", true)).getStringExtra("CALLER_APP"));

        // The TEXT_SRP type sends the q keyword to search results, marks the launch as CAMPAIGN,
        // and passes image_url on as BannerUrl.
        next = route(link("products", "{\"q\":\"Smartphone\"}", "{\"type\":\"TEXT_SRP\",\"image_url\":\"http://img/b.png\",\"ref_id\":\"r8\"}"));
        assertEquals("com.sec.android.app.esd.searchresultspage.SearchResultsActivity", screen(next));
        assertEquals("Smartphone", next.getStringExtra("esd.intent.action.SEARCH_KEYWORD"));
        assertEquals("CAMPAIGN", next.getStringExtra("esd.intent.action.LAUNCHED_FROM"));
        assertEquals("http://img/b.png", next.getStringExtra("BannerUrl"));

        next = route(link("curated_campaign/cmp2", null, null));
        assertEquals("com.sec.android.app.esd.searchresultspage.SearchResultsActivity", screen(next));
        // The campaign id from the path is looked up on the server, and its products come back
        // embedded in the results extra.
        assertTrue(next.getStringExtra("com.sec.android.app.esd.searchresultspage.SearchResultsData").contains("BassBeat Wireless Earbuds"));

        next = route(link("offer", "{\"offer_id\":\"m1.shopkart\",\"store_id\":\"shopkart\"}", null));
        assertEquals("com.sec.android.app.esd.productdetailspage.ProductDetailActivity", screen(next));
        // The link's store_id reaches the product page as srp_selected_store_id.
        assertEquals("shopkart", next.getStringExtra("srp_selected_store_id"));

        assertEquals("com.sec.android.app.esd.homepage.MainActivity", screen(route(link("operation/launch_home", null, null))));

        // A categories link without a fragment names no category: the router closes without a crash.
        DatabaseManager.getInstance().getCategoryDBHelper().addCategory(new com.sec.android.app.esd.category.CategoryData());
        Activity router = AppHarness.launch(link("categories", null, null));
        JobSupport.await(router::isFinishing);
        assertNull(AppHarness.nextStarted(router));
    }

    @Test
    public void deepLinksTheServerOrAppCannotServeGoHome() throws Exception {
        // A campaign the server doesn't know, a products link with no SRP type, a path the app doesn't know.
        assertEquals("com.sec.android.app.esd.homepage.MainActivity", screen(route(link("curated_campaign/nope", null, null))));
        // Only the TEXT_SRP type leads to search results here; "OTHER" falls back to home.
        assertEquals("com.sec.android.app.esd.homepage.MainActivity", screen(route(link("products", "{\"q\":\"tv\"}", "{\"type\":\"OTHER\"}"))));
        assertEquals("com.sec.android.app.esd.homepage.MainActivity", screen(route(link("unknown/place", null, null))));
    }

    @Test
    public void notificationTapMarksThatDaysNotificationsReadAndOpensItsLink() throws Exception {
        // The same instant is stored on the notification and sent, in milliseconds, as the tap's
        // notificationdate, so the router can match that day.
        Date day = new Date(1_700_000_000_000L);
        // The app's database is the process's: the tapped day's notification is to be the only one.
        NotificationDBHelper store = DatabaseManager.getInstance().getNotificationDBHelper();
        // All earlier notifications are cleared, so get(0) at the end can only be the one inserted
        // here.
        store.deleteNotifications(store.getNotifications());
        NotificationData stored = new NotificationData();
        stored.setNotificationdate(day);
        stored.setNotificationHashMap(new HashMap<String, String>());
        store.insert(stored);

        Intent tap = link("wishlist/@self", null, null)
                .putExtra("gcm_notificationType", "gcm_webNotification").putExtra("push_from", "moengage")
                .putExtra("gcm_campaign_id", "c9_2").putExtra("notificationdate", day.getTime());
        Intent next = route(tap);
        assertEquals("com.sec.android.app.esd.wishlist.WishListScreen", screen(next));
        // The campaign id "c9_2" arrives as notificationID "c9", the part before the underscore.
        assertEquals("c9", next.getStringExtra("notificationID"));
        // The router wrote the read flag back to the store, not just to the intent.
        assertTrue(store.getNotifications().get(0).isNotificationRead());
    }

    @Test
    public void firstLaunchKeepsTheEntryForHomeAndOpensSplash() throws Exception {
        // With first launch still pending, the router opens splash instead of the camera and keeps
        // the camera entry for later.
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(true);
        Intent next = route(entry(ACTION + "CAMERA").putExtra("LAUNCH_FROM", "CAMERA_APP"));
        assertEquals("com.sec.android.app.esd.homepage.SplashScreen", screen(next));

        // After the agreement, home renders and JavaScript asks for the kept entry: the camera opens.
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(false);
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity home = AppHarness.launch(new Intent(AppHarness.app(), MainActivity.class));
        // Calls the method the JavaScript home page calls once it has rendered; home then starts
        // the kept entry.
        JobSupport.react(home).callMethod("ActivityStarter", "onReactHomePageRendered");
        assertEquals("com.sec.android.app.esd.camera.ViewFinderActivity", screen(next(home)));
    }

    @Test
    public void refusedEntriesShowWhyAndOpenNothing() throws Exception {
        // An app entry without its LAUNCH_FROM detail.
        Activity router = AppHarness.launch(entry(ACTION + "CAMERA"));
        assertTrue(router.isFinishing());
        assertNull(AppHarness.nextStarted(router));
        // The router rejects the entry before starting anything and shows the parametrs_wrong
        // text.
        assertEquals(AppHarness.app().getString(R.string.parametrs_wrong), JobSupport.toast());

        // A device of another maker (finishing in onCreate, the system takes it no further).
        ShadowBuild.setManufacturer("OtherMaker");
        // Only create() is run here, and idle(100) lets the posted work, including the toast,
        // happen before the checks.
        router = Robolectric.buildActivity(BroadcastLauncher.class, entry(ACTION + "DEFAULT").putExtra("CALLER_APP", "MY_GALAXY_WIDGET")).create().get();
        AppHarness.idle(100);
        assertTrue(router.isFinishing());
        assertNull(AppHarness.nextStarted(router));
        assertEquals(AppHarness.app().getString(R.string.not_supported_device_msg), JobSupport.toast());
        // Keeps the toast comparison above from passing on two empty strings.
        assertFalse(AppHarness.app().getString(R.string.not_supported_device_msg).isEmpty());
    }
}
