/*
 * Calls the "ActivityStarter" native module through MainActivity's React context, the way the home
 * JavaScript does. Tests check the screens it starts, what its callbacks receive, the events it
 * emits, its toasts and the preferences it writes. setUp uses BridgeSupport.home and drains the
 * starts caused by the launch, so next(home) sees only what each call starts. ask adds success and
 * error callbacks and waits for one of them. freshDevice and post give the server a wish list
 * under a device id unique to the test.
 */
package com.sec.android.app.esd.proxy;

import static com.sec.android.app.esd.proxy.BridgeSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsungmall.AppHarness;
import com.sec.android.app.esd.camera.ViewFinderActivity;
import com.sec.android.app.esd.category.CategoryFullScreen;
import com.sec.android.app.esd.category.CategorySecondScreen;
import com.sec.android.app.esd.checkout.OutLinkActivity;
import com.sec.android.app.esd.ftu.PermissionDeniedActivity;
import com.sec.android.app.esd.gallery.GalleryMainActivity;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.notifications.NotificationsScreen;
import com.sec.android.app.esd.productdetailspage.ProductDetailActivity;
import com.sec.android.app.esd.profile.EditProfileScreen;
import com.sec.android.app.esd.profile.ProfilePhoneNoScreen;
import com.sec.android.app.esd.profile.SettingMainScreen;
import com.sec.android.app.esd.searchresultspage.SearchResultsActivity;
import com.sec.android.app.esd.searchresultspage.SearchResultsData;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.wishlist.WishListScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** The home screen's bridge "ActivityStarter" called as the home JavaScript calls it. */
@RunWith(RobolectricTestRunner.class)
public class HomeBridgeJobsTest {

    private MainActivity home;
    private ReactContext js;

    @Before
    public void setUp() throws Exception {
        home = home();
        js = bridge(home);
        // Without this drain, the first next(home) in a test would return a screen that the launch
        // itself started.
        drain(home);
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    private void call(String method, Object... args) {
        js.callMethod("ActivityStarter", method, args);
    }

    /** Calls a method answering through (ok, err) and waits for one of them. */
    private Js[] ask(String method, Object... args) {
        Js ok = new Js(), err = new Js();
        // copyOf pads the array by two slots, which are then filled with ok and err. For example
        // ask("getCategory", 2) calls getCategory(2, ok, err).
        Object[] all = Arrays.copyOf(args, args.length + 2);
        all[args.length] = ok;
        all[args.length + 1] = err;
        call(method, all);
        // Fails with the method's name if neither callback fires within the harness budget.
        assertTrue(method + " answered", await(() -> !ok.calls.isEmpty() || !err.calls.isEmpty()));
        return new Js[]{ok, err};
    }

    private static String started(Intent intent) {
        // Class name when the intent has a component, otherwise its action, such as ACTION_DIAL.
        // Null for no intent.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    private static WritableNativeMap map(String... kv) {
        WritableNativeMap m = new WritableNativeMap();
        // Reads arguments as key/value pairs. An odd number of arguments throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) m.putString(kv[i], kv[i + 1]);
        return m;
    }

    // The module MainActivity's package made answers as "ActivityStarter",
    // points JS at the API, and each navigation call opens its screen.
    @Test
    public void navigationCallsOpenTheirScreens() {
        ActivityStarterModule module = js.getNativeModule(ActivityStarterModule.class);
        assertEquals("ActivityStarter", module.getName());
        // The BaseURL constant handed to JavaScript equals the esd.api.url system property.
        assertEquals(System.getProperty("esd.api.url"), module.getConstants().get("BaseURL"));
        Object[][] table = {
                {"navigateToTextSearch", TextSearchScreen.class},
                {"navigateToExample", TextSearchScreen.class},
                {"navigateToImageSearch", ViewFinderActivity.class},
                {"navigateToCategoryListing", CategoryFullScreen.class},
                {"navigateToSetting", SettingMainScreen.class},
                {"navigateToGallery", GalleryMainActivity.class},
                {"navigateToNotificationScreen", NotificationsScreen.class},
                {"navigateToWishlistScreen", WishListScreen.class},
        };
        for (Object[] row : table) {
            call((String) row[0]);
            // Each call must start exactly one screen, because next consumes one intent per row.
            assertEquals((String) row[0], ((Class<?>) row[1]).getName(), started(next(home)));
        }
        call("launchPermissionDeniedScreen");
        Intent denied = next(home);
        assertEquals(PermissionDeniedActivity.class.getName(), started(denied));
        assertEquals("CAMERA", denied.getStringExtra("FROM"));

        call("navigateToSignUpScreen");
        // Sign-up and edit-profile start for a result, with codes 200 and 100. Those are read from
        // the for-result queue, not through next.
        ShadowActivity.IntentForResult signUp = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ProfilePhoneNoScreen.class.getName(), started(signUp.intent));
        assertEquals(200, signUp.requestCode);
        call("launchEditProfileScreen");
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EditProfileScreen.class.getName(), started(edit.intent));
        assertEquals(100, edit.requestCode);

        call("dialNumber", "18004077");
        Intent dial = next(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18004077", dial.getDataString());

        // The offers URL is built from the API URL by replacing "api/v1.0/" with
        // "stub/page/offers".
        String offers = System.getProperty("esd.api.url").replace("api/v1.0/", "stub/page/offers");
        Js available = new Js();
        // Answers through its single callback, and true is expected.
        call("isOfferURLAvailable", available);
        assertEquals(true, available.first());
        call("navigateToOfferScreen");
        Intent offer = next(home);
        assertEquals(OutLinkActivity.class.getName(), started(offer));
        assertEquals("outlink_Offers", offer.getStringExtra("pcp_outlink_type"));
        assertEquals(offers, offer.getStringExtra("offers_url"));

        // No app on the device takes the banner's link: the in-app web screen shows it.
        call("launchBanner", "https://shop.example/banner/7", "did-7");
        Intent banner = next(home);
        assertEquals(OutLinkActivity.class.getName(), started(banner));
        assertEquals("outlink_banner", banner.getStringExtra("pcp_outlink_type"));
        assertEquals("https://shop.example/banner/7", banner.getStringExtra("banner_url"));
    }

    // Rule: without a network the online-only calls tell the user and open nothing.
    @Test
    public void offlineCallsShowNoInternetAndOpenNothing() {
        shadowOf(home.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        String noInternet = home.getString(com.samsungmall.R.string.no_internet_try_again);
        for (String method : new String[]{"navigateToWishlistScreen", "navigateToSignUpScreen", "navigateToOfferScreen"}) {
            // The count is taken before each call, so each call must add exactly one toast, whose
            // only text is no_internet_try_again.
            int shown = ShadowToast.shownToastCount();
            call(method);
            assertEquals(method, shown + 1, ShadowToast.shownToastCount());
            assertEquals(method, Arrays.asList(noInternet), AppHarness.texts(ShadowToast.getLatestToast().getView()));
            assertNull(method, next(home));
        }
        // Offline, the banner starts nothing. Its toast is not checked.
        call("launchBanner", "https://shop.example/banner/7", "did-7");
        assertNull(next(home));
    }

    // Voice search asks the recognizer for result 101; the words heard search the shop
    // and open the results for them.
    @Test
    public void voiceSearchOpensResultsForTheWordsHeard() {
        call("navigateToVoiceSearch");
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.intent.getAction());
        // The recognizer is started for result 101. RESULT_OK with the heard words, here
        // "earbuds", starts the search.
        assertEquals(101, ask.requestCode);
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("earbuds")));
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, heard);
        Intent[] srp = new Intent[1];
        // Intents without a component are consumed and skipped. Polling continues until a started
        // screen with a component appears.
        assertTrue(await(() -> (srp[0] = next(home)) != null && srp[0].getComponent() != null));
        assertEquals(SearchResultsActivity.class.getName(), started(srp[0]));
        assertEquals("earbuds", srp[0].getStringExtra("esd.intent.action.SEARCH_KEYWORD"));
        // The results payload passed in the extra holds the server's product text, in which
        // "Earbuds" appears.
        assertTrue(srp[0].getStringExtra(SearchResultsData.class.getName()).contains("Earbuds"));
    }

    // The first categories come from the server and are kept; offline they come from the
    // device; a tile opens its second level.
    @Test
    public void categoriesComeFromServerThenFromTheDevice() {
        Js[] r = ask("getCategory", 2);
        JsonArray top = JsonParser.parseString((String) r[0].first()).getAsJsonArray();
        assertEquals(2, top.size());
        assertEquals("Electronics", top.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Fashion", top.get(1).getAsJsonObject().get("name").getAsString());

        shadowOf(home.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        r = ask("getCategory", 5);
        // Offline, the answer is read from what the earlier online call stored. It holds 3
        // entries, which is neither the 2 returned earlier nor the 5 asked now.
        assertEquals(3, JsonParser.parseString((String) r[0].first()).getAsJsonArray().size());

        call("navigateToCategoryTree", 1);
        Intent second = next(home);
        assertEquals(CategorySecondScreen.class.getName(), started(second));
        // The tapped tile's index, 1, reaches CategorySecondScreen as MainPosition.
        assertEquals(1, second.getIntExtra("MainPosition", -1));
    }

    // Error path: offline with nothing kept on the device.
    @Test
    public void categoriesOfflineWithNothingKeptFail() {
        shadowOf(home.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The database was replaced in home() and nothing was fetched online, so the error
        // callback receives "Empty Category Data".
        Js[] r = ask("getCategory", 5);
        assertEquals("Empty Category Data", r[1].first());
    }

    // The relay fetches what JS asks and hands back the body and the listing headers;
    // a server error answers "Fail".
    @Test
    public void relayReturnsBodyAndHeadersOrFail() {
        String api = System.getProperty("esd.api.url");
        // Arguments are the full URL, the path, the method, two maps and a null last argument. The
        // success callback gets the body first and then a map of response headers.
        Js[] r = ask("callGenericServerAPI", api + "curated_campaign/lst2", "/curated_campaign/lst2", "GET",
                new WritableNativeMap(), new WritableNativeMap(), null);
        Object[] reply = r[0].calls.get(0);
        assertTrue((String) reply[0], ((String) reply[0]).contains("Lightning deals"));
        ReadableMap headers = (ReadableMap) reply[1];
        assertEquals("LD", headers.getString("x-res-type"));
        assertEquals("2", headers.getString("Total-Count"));

        // An unknown path reaches the error callback with "Fail".
        r = ask("callGenericServerAPI", api + "curated_campaign/nope", "/curated_campaign/nope", "GET",
                new WritableNativeMap(), new WritableNativeMap(), null);
        assertEquals("Fail", r[1].first());
    }

    // A campaign's deals come back priced in rupees with their store's image; a deal
    // with a link opens that link.
    @Test
    public void dealsArePricedAndOpenTheirLink() {
        Js[] r = ask("getDeals", "", "lst2");
        JsonObject deals = JsonParser.parseString((String) r[0].first()).getAsJsonObject();
        assertEquals("LD", deals.get("res_type").getAsString());
        JsonArray results = deals.getAsJsonArray("results");
        assertEquals(2, results.size());
        JsonObject store = results.get(0).getAsJsonObject().getAsJsonArray("stores").get(0).getAsJsonObject();
        assertEquals("shopkart", store.get("store_id").getAsString());
        assertTrue(store.toString(), store.get("store_logo").getAsString().contains("shopkart"));
        // Prices come back formatted with a rupee sign and digit grouping, so 1799 becomes "₹
        // 1,799.00".
        assertEquals("\u20b9 1,799.00", store.getAsJsonArray("offers").get(0).getAsJsonObject()
                .getAsJsonObject("price").get("formatted_selling_price").getAsString());

        String item = results.get(0).toString();
        // The deal carries a cta, so it opens as ACTION_VIEW on that link. The call's "did-9"
        // argument becomes the x-did extra, and the campaign type becomes the screen type.
        call("launchDealspdp", map("PdpItem", item, "AnalyticsCampaignType", "LIGHTNING"), "", 0, "did-9", new Js());
        Intent open = next(home);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(results.get(0).getAsJsonObject().get("cta").getAsString(), open.getDataString());
        assertEquals("did-9", open.getStringExtra("x-did"));
        assertEquals("LIGHTNING", open.getStringExtra("esd.intent.action.SCREEN_TYPE"));
    }

    // Error path: an unknown campaign answers "Fail".
    @Test
    public void unknownCampaignDealsFail() {
        Js[] r = ask("getDeals", "", "nope");
        assertEquals("Fail", r[1].first());
    }

    // The wish list shows its first items and tells JS the count; an item opens
    // its product page, which the recents then hold until JS clears them.
    @Test
    public void wishListItemOpensProductPageAndJoinsRecents() throws Exception {
        // A unique device id keeps items posted under other ids out of this list.
        String luid = freshDevice();
        post("wishlists", luid, "{\"store_id\":\"buyzone\",\"mpid\":\"a1\",\"product_type\":\"normal\",\"offer\":{\"pid\":\"a1\",\"offer_id\":\"a1.buyzone\",\"price\":{\"selling_price\":2199.0}}}");
        post("wishlists", luid, "{\"store_id\":\"shopkart\",\"mpid\":\"m1\",\"product_type\":\"normal\",\"offer\":{\"pid\":\"m1\",\"offer_id\":\"m1.shopkart\",\"price\":{\"selling_price\":18999.0}}}");
        js.getEmittedEvents().clear();
        // Asked for 1 item, the call returns only m1, the later of the two posts, while
        // totalItemsCount still reports 2.
        Js[] r = ask("getWishList", 1);
        JsonObject wish = JsonParser.parseString((String) r[0].first()).getAsJsonObject();
        assertEquals(2, wish.get("totalItemsCount").getAsInt());
        JsonArray items = wish.getAsJsonArray("items");
        assertEquals(1, items.size());
        JsonObject newest = items.get(0).getAsJsonObject();
        assertEquals("m1", newest.get("mpid").getAsString());
        // 18999 is formatted as "₹ 18,999.00".
        assertEquals("\u20b9 18,999.00", newest.getAsJsonObject("offer").getAsJsonObject("price").get("formatted_selling_price").getAsString());
        // The count is also emitted to JavaScript, as WishlistUpdated=2.
        assertEquals(Arrays.asList("WishlistUpdated=2"), events());

        Js none = new Js();
        call("launchPDP", map("PdpItem", newest.toString()), "wishlist", none);
        Intent[] pdp = new Intent[1];
        // The product fetch runs before the page opens, so the test waits for the start. The
        // callback is never called on this path.
        assertTrue(await(() -> (pdp[0] = next(home)) != null));
        assertEquals(ProductDetailActivity.class.getName(), started(pdp[0]));
        assertEquals("normal", pdp[0].getStringExtra("Entry"));
        assertEquals("shopkart", pdp[0].getStringExtra("srp_selected_store_id"));
        assertTrue(pdp[0].getStringExtra(com.sec.android.app.esd.textsearch.SearchMainData.class.getName()).contains("Galaxy Nova"));
        assertTrue(none.calls.isEmpty());

        // Recents are empty until the product page has actually been launched. Launching pdp[0]
        // adds m1.
        Js[] empty = ask("getRecents", 5);
        assertEquals("No Recent Items", empty[1].first());
        AppHarness.launch(pdp[0]);
        Js[] recents = ask("getRecents", 5);
        JsonObject seen = JsonParser.parseString((String) recents[0].first()).getAsJsonObject();
        assertEquals(1, seen.get("totalItemsCount").getAsInt());
        assertEquals("m1", seen.getAsJsonArray("items").get(0).getAsJsonObject().get("mpid").getAsString());

        Js[] cleared = ask("clearRecents");
        // clearRecents answers "Success", after which getRecents fails again with "No Recent
        // Items".
        assertEquals("Success", cleared[0].first());
        assertEquals("No Recent Items", ask("getRecents", 5)[1].first());
    }

    // Rule: an empty wish list is an error to JS and a count of 0.
    @Test
    public void emptyWishListFailsAndCountsZero() {
        freshDevice();
        js.getEmittedEvents().clear();
        Js[] r = ask("getWishList", 3);
        assertEquals("No WishList Items", r[1].first());
        // An empty list still emits a count, here WishlistUpdated=0.
        assertEquals(Arrays.asList("WishlistUpdated=0"), events());
    }

    // Error path: the server finds the device clock days off: the home screen is restarted
    // to close the app (FINISH_ACTIVITY) and JS hears "Fail".
    @Test
    public void wishListWithClockDaysOffClosesTheApp() {
        freshDevice();
        // Pending requests are let finish first, so that only getWishList meets the skewed clock.
        AppHarness.awaitQuiet();
        // Three days in milliseconds, 3 × 86,400,000 = 259,200,000.
        com.samsungmall.stub.ShopStub.setClockSkew(3 * 24 * 3600_000L);
        try {
            Js[] r = ask("getWishList", 3);
            assertEquals("Fail", r[1].first());
        } finally {
            // Reset in finally so that later tests meet a server with no skew.
            com.samsungmall.stub.ShopStub.setClockSkew(0);
        }
        Intent restart = next(home);
        assertEquals(MainActivity.class.getName(), started(restart));
        assertTrue(restart.getBooleanExtra("FINISH_ACTIVITY", false));
        // The restart must carry FLAG_ACTIVITY_CLEAR_TASK, checked here by bit mask.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    // Error path: a product the shop no longer has shows the server's error, no page.
    @Test
    public void missingProductShowsErrorNotPage() {
        // A product with no price in its offer. The server answers that zz9 is not in the
        // catalogue.
        String gone = "{\"store_id\":\"shopkart\",\"mpid\":\"zz9\",\"product_type\":\"normal\",\"offer\":{\"pid\":\"zz9\",\"offer_id\":\"zz9.shopkart\"}}";
        call("launchPDP", map("PdpItem", gone), "wishlist", new Js());
        // The loader shows first; the error dialog follows it.
        assertTrue(await(() -> AppHarness.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("OK")));
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Neither the error nor the loader starts a screen.
        assertNull(next(home));
        assertEquals(Arrays.asList("Product not found", "Product zz9 is not in the catalogue", "OK"),
                AppHarness.texts(shown.getWindow().getDecorView()));
    }

    // A search result sold by several stores is compared first, then opens on the first store.
    @Test
    public void resultFromSeveralStoresOpensComparedProductPage() {
        Js[] r = ask("getDeals", "", "cmp2");
        // The whole cmp2 deals answer goes in as SearchResults. The page opens at product position
        // 0, whose data includes mpid a1.
        call("launchDealspdp", map("SearchResults", (String) r[0].first()), "home", 0, "did-1", new Js());
        Intent[] pdp = new Intent[1];
        assertTrue(await(() -> (pdp[0] = next(home)) != null));
        assertEquals(ProductDetailActivity.class.getName(), started(pdp[0]));
        assertEquals(0, pdp[0].getIntExtra("srp_selected_product_position", -1));
        assertTrue(pdp[0].getStringExtra(com.sec.android.app.esd.textsearch.SearchMainData.class.getName()).contains("\"mpid\":\"a1\""));
    }

    // A campaign card opens the results page with the card's listing.
    @Test
    public void campaignCardsOpenResults() {
        String card = "{\"title\":\"Sound week\",\"xdid\":\"did-5\",\"results\":[]}";
        // Both methods must give the same results intent for the same card.
        for (String method : new String[]{"navigateToSearchResultsPage", "navigateToDealsListingScreen"}) {
            call(method, map("CardData", card, "AnalyticsCampaignType", "PICKBOX"));
            Intent srp = next(home);
            assertEquals(method, SearchResultsActivity.class.getName(), started(srp));
            assertEquals("Sound week", srp.getStringExtra("esd.intent.action.SEARCH_KEYWORD"));
            assertEquals("CAMPAIGN", srp.getStringExtra("esd.intent.action.LAUNCHED_FROM"));
            assertEquals("PICKBOX", srp.getStringExtra("esd.intent.action.SCREEN_TYPE"));
            assertEquals("did-5", srp.getStringExtra("x-did"));
            // The card's title becomes the search keyword, its xdid becomes x-did, and the results
            // page is asked to show only the title.
            assertTrue(srp.getBooleanExtra("ShowOnlyTitle", false));
        }
    }

    // A signed-in user's profile is fetched and handed to JS; a guest's is not.
    @Test
    public void signedInProfileReachesJs() {
        js.getEmittedEvents().clear();
        call("checkAndRetrieveProfileIfUserLoggedIn");
        // A fixed idle is used instead of await, because here the expected outcome is that no
        // event arrives.
        AppHarness.idle(500);
        assertTrue(events().isEmpty());
        // Signed in: the Samsung account on the device is the one the app stored.
        shadowOf(AppHarness.app()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        // The account on the device must have the same name as the stored preference for the user
        // to count as signed in.
        shadowOf(android.accounts.AccountManager.get(home)).addAccount(new android.accounts.Account("asha@example.com", "com.osp.app.signin"));
        AppPreferences prefs = new AppPreferences();
        prefs.setAccountName("asha@example.com");
        prefs.setLoggedIn(true);
        prefs.setAccessToken("token-1");
        call("checkAndRetrieveProfileIfUserLoggedIn");
        assertTrue(await(() -> !js.getEmittedEvents().isEmpty()));
        Map.Entry<String, Object> got = js.getEmittedEvents().get(0);
        assertEquals("ProfileDataReceive", got.getKey());
        assertNotNull(got.getValue());
    }

    // Analytics relays reach the tracker; JS learns the screen and sets the touch point.
    @Test
    public void analyticsAndScreenNameRelays() {
        GoogleAnalytics ga = GoogleAnalytics.getInstance(home);
        // Hits are counted first, so the new hits are read at indexes before and before + 1.
        int before = ga.getHits().size();
        call("analyticsGAClickEvent", "BANNER_1", "R_HOME_SCREEN");
        assertEquals(before + 1, ga.getHits().size());
        Map<String, String> hit = ga.getHits().get(before);
        assertEquals(hit.toString(), "CLICK", hit.get("&ec"));
        assertTrue(hit.toString(), hit.containsValue("BANNER_1"));
        call("analyticsClickEvent", "R_HOME_SCREEN", "CART_ICON_CLICK");
        hit = ga.getHits().get(before + 1);
        assertEquals(hit.toString(), "CART_ICON_CLICK", hit.get("&ea"));
        assertEquals(hit.toString(), "R_HOME_SCREEN", hit.get("&cd"));

        Js name = new Js();
        call("getActivityName", name);
        assertEquals("MainActivity", name.first());
        Object[] resolved = new Object[1];
        // The promise's resolved value is read right after the call.
        call("getActivityNameAsPromise", (com.facebook.react.bridge.Promise) value -> resolved[0] = value);
        assertEquals("MainActivity", resolved[0]);
        call("setLastTouchPoint", "BANNER_TOUCHPOINT");
        // setLastTouchPoint writes straight through to AppPreferences.
        assertEquals("BANNER_TOUCHPOINT", new AppPreferences().getLastTouchPoint());
    }

    /** This install's own device id, so that wish lists kept on the server start empty. */
    private static String freshDevice() {
        // nanoTime makes each id unique, so a wish list kept on the server under an earlier id is
        // never seen.
        String luid = "luid-" + System.nanoTime();
        new AppPreferences().setDeviceIdFromServer(luid);
        return luid;
    }

    private java.util.List<String> events() {
        java.util.List<String> out = new ArrayList<>();
        // Each event is flattened to key=value, for example "WishlistUpdated=2".
        for (Map.Entry<String, Object> e : js.getEmittedEvents()) out.add(e.getKey() + "=" + e.getValue());
        return out;
    }

    private static void drain(Activity home) {
        // Consumes started intents until next returns null.
        while (next(home) != null) {
            // screens the launch itself asked for
        }
    }

    /** Another of the user's devices adds to the wish list kept on the server. */
    private static void post(String path, String luid, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("esd.api.url") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The x-luid header decides which device's wish list receives the item. It must be the id
        // freshDevice stored, or getWishList will not see the item.
        c.setRequestProperty("x-luid", luid);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // A non-200 answer fails the test before the wish list is read.
        assertEquals(200, c.getResponseCode());
    }
}
