/*
 * Runs SearchResultsActivity end to end under Robolectric against the ShopStub server. Most tests
 * first run a real keyword search through the text-search client with results(), put that data
 * into the intent the text-search screen builds, and launch the page. They then act on its views
 * and check what it shows, which activity it starts next, or which requests the stub recorded
 * after a marker. A few tests skip the page and call SearchApiController through search(),
 * checking only the first Message it posts. setUp must run before any of this, and tearDown ends
 * whatever AppHarness started, so no test inherits another's activities.
 */
package com.sec.android.app.esd.searchresultspage;

import static com.sec.android.app.esd.searchresultspage.SrpTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.sec.android.app.esd.camera.ViewFinderActivity;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.ftu.PermissionDeniedActivity;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.homepage.SplashScreen;
import com.sec.android.app.esd.productdetailspage.ProductDetailActivity;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.SuggestionItem;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.wishlist.WishListScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Keyword results through SearchResultsActivity's text screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsJobsTest {

    @After
    public void tearDown() {
        // Runs after failing tests as well, so an activity or server left by one test never leaks
        // into the next.
        AppHarness.endAll();
    }

    @Before
    public void setUp() throws Exception {
        // Storage is granted here as well. Tests that need a different start, such as a first
        // launch or a denied phone permission, change that state after this call and before they
        // launch.
        returningUser(true);
    }

    // The client's 204 result opened as TextSearchPresenterImpl opens it shows the product tiles,
    // under the rows of the deals and of what other trending searches find.
    @Test
    public void keywordResultsShowProductTiles() throws Exception {
        // The returned data is thrown away. The call only makes the server see a search for "nova"
        // before the page under test opens, ahead of the TRENDING NOW check below.
        results("nova");
        Activity a = open("smartphone");
        List<String> shown = texts(a);
        // texts() collects every visible text in the window, so before any scroll only the rows at
        // the top of the grid, the deals row and its product, can be found.
        assertTrue(shown.toString(), shown.contains("DEALS OF THE DAY") && shown.contains("Redwave Note 12 Smartphone"));
        assertTrue(shown.toString(), shown.contains("TRENDING NOW"));
        // Scrolling to the last adapter position brings the product tiles below the deals and
        // trending rows into view. idle(50) lets the RecyclerView lay them out before the texts
        // are read again.
        grid(a).scrollToPosition(grid(a).getAdapter().getItemCount() - 1);
        AppHarness.idle(50);
        shown = texts(a);
        assertEquals("smartphone", ((TextView) a.findViewById(R.id.searchView)).getText().toString());
        // tiles() counts only adapter items of view type 0, so the header rows do not count.
        // Deals, trending and three products give 3.
        assertEquals(3, tiles(a));
        assertTrue(shown.toString(), shown.contains("Galaxy Nova 5G Smartphone (Black, 128 GB)"));
        // Both prices are formatted with the rupee sign, a thousands separator and two decimals.
        assertTrue(shown.toString(), shown.contains("\u20B9 18,499.00"));
        assertTrue(shown.toString(), shown.contains("\u20B9 22,999.00"));
        assertTrue(shown.toString(), shown.contains("3 Stores"));
        assertTrue(shown.toString(), shown.contains("20% off"));
        assertTrue(shown.toString(), shown.contains("4.4"));
        // The no-results layout stays hidden whenever the grid has product tiles.
        assertEquals(View.GONE, a.findViewById(R.id.searchresults_text_noresultslayout).getVisibility());
    }

    // A banner given by the starter leads the grid; its T&C link opens the terms page.
    @Test
    public void bannerRowOpensTerms() throws Exception {
        // The intent is built by hand rather than through open(), so that banner extras can be
        // added before launch.
        Intent intent = keywordIntent("smartphone", results("smartphone"));
        // The image address is derived from the harness server's base address by replacing the API
        // path segment with the stub's image path, so the banner loads from the same local server.
        intent.putExtra("BannerUrl", AppHarness.startServer().replace("api/v1.0/", "stub/img/banner.png"));
        intent.putExtra("BannerTcUrl", "https://shop.example/tc");
        Activity a = launch(intent);
        assertEquals(3, tiles(a));
        // The banner takes adapter position 0, ahead of every other row. The holder must already
        // be laid out, or this line fails with a NullPointerException.
        View banner = grid(a).findViewHolderForAdapterPosition(0).itemView;
        View tc = banner.findViewById(R.id.banner_tc);
        assertEquals(View.VISIBLE, tc.getVisibility());
        tc.performClick();
        // The terms page is OutLinkActivity, which receives BannerTcUrl unchanged under the extra
        // terms_conditions.
        Intent terms = AppHarness.nextStarted(a);
        assertEquals(com.sec.android.app.esd.checkout.OutLinkActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://shop.example/tc", terms.getStringExtra("terms_conditions"));
    }

    // No results: the no-results view, whose "start shopping" opens the camera and closes the page.
    @Test
    public void noResultsOffersCamera() throws Exception {
        // This keyword matches nothing on the stub, so the page opens with empty results.
        Activity a = open("zzqqxx");
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchresults_text_noresultslayout).getVisibility());
        // When there are no results, the no-results layout and the list layout are shown one in
        // place of the other.
        assertEquals(View.GONE, a.findViewById(R.id.searchresults_ListLinearLayout).getVisibility());
        a.findViewById(R.id.searchresults_no_results_start_shopping_button).performClick();
        Intent next = AppHarness.nextStarted(a);
        assertEquals(ViewFinderActivity.class.getName(), next.getComponent().getClassName());
        // The page finishes itself right after it starts the camera.
        assertTrue(a.isFinishing());
    }

    // A misspelt word is corrected by the server; the line names both, and tapping the typed word searches it without correction.
    @Test
    public void autocorrectLineSearchesTypedWordAgain() throws Exception {
        // The server answers the misspelt word with the three tiles of the corrected term.
        Activity a = open("smartfone");
        TextView line = a.findViewById(R.id.text_correction_tv);
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_correction_LL).getVisibility());
        assertTrue(line.getText().toString(), line.getText().toString().contains("smartphone"));
        assertTrue(line.getText().toString(), line.getText().toString().contains("smartfone"));
        assertEquals(3, tiles(a));
        // The correction line is a Spanned with exactly one ClickableSpan, on the typed word. The
        // tap is simulated by calling that span's onClick with the line as the view.
        android.text.Spanned spanned = (android.text.Spanned) line.getText();
        android.text.style.ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(line);
        // The repeated search of "smartfone" without correction finds nothing, so the no-results
        // layout appears. waitFor polls because the request is asynchronous.
        assertTrue(waitFor(() -> a.findViewById(R.id.searchresults_text_noresultslayout).getVisibility() == View.VISIBLE));
        assertEquals("smartfone", ((TextView) a.findViewById(R.id.searchView)).getText().toString());
    }

    // Typing asks the server for suggestions; the dropdown lists them, then the recent searches; IME search runs a new search.
    @Test
    public void searchBoxSuggestsAndSearches() throws Exception {
        Activity a = open("smartphone");
        TextView box = a.findViewById(R.id.searchView);
        // Setting text is enough to start a suggestion request. The adapter is null or empty until
        // the reply arrives, so both cases are polled for.
        box.setText("ele");
        assertTrue(waitFor(() -> ((android.widget.AutoCompleteTextView) box).getAdapter() != null
                && ((android.widget.AutoCompleteTextView) box).getAdapter().getCount() > 0));
        ListAdapter adapter = ((android.widget.AutoCompleteTextView) box).getAdapter();
        List<String> live = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Dropdown items are SuggestionItem objects, and their getText() is what the row
            // shows.
            live.add(((SuggestionItem) adapter.getItem(i)).getText());
        }
        assertTrue(live.toString(), live.contains("electric kettle 1.5 l"));
        assertTrue(live.toString(), live.contains("electronics"));
        assertTrue(((android.widget.AutoCompleteTextView) box).isPopupShowing());
        box.setText("electric kettle");
        // onEditorAction with IME_ACTION_SEARCH stands in for the keyboard's Search key. setText
        // alone does not search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The kettle search returns a single tile priced 749.00. The page reloads in place, and
        // the typed text stays in the box.
        assertTrue(waitFor(() -> tiles(a) == 1));
        assertTrue(texts(a).toString(), texts(a).contains("\u20B9 749.00"));
        assertEquals("electric kettle", box.getText().toString());
    }

    // A page search carries the launch's attribution in the headers the server reads (notification, referrer, banner id).
    @Test
    public void pageSearchCarriesAttribution() throws Exception {
        // These three extras are the launch attribution that the page must copy into the headers
        // of its later requests.
        Intent intent = keywordIntent("smartphone", results("smartphone"));
        intent.putExtra("notificationID", "n-7");
        intent.putExtra("CALLER_APP", "mailapp");
        intent.putExtra("x-ban", "ban-3");
        Activity a = launch(intent);
        // The number of requests the stub has already recorded, so only requests sent after this
        // point are scanned below.
        int mark = com.samsungmall.stub.ShopStub.received("api").size();
        TextView box = a.findViewById(R.id.searchView);
        box.setText("kettle");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> tiles(a) == 1));
        com.google.gson.JsonObject sent = null;
        List<com.google.gson.JsonElement> all = com.samsungmall.stub.ShopStub.received("api");
        // Only the first "products" request after the marker is kept. It is the search itself; a
        // later facet request to the same path, as in dominantCategoryBringsDynamicFacets, is
        // ignored.
        for (com.google.gson.JsonElement e : all.subList(mark, all.size())) {
            if (e.getAsJsonObject().get("path").getAsString().equals("products")) {
                sent = sent == null ? e.getAsJsonObject() : sent;
            }
        }
        // If no products request arrived, sent is still null and this line fails the test with a
        // NullPointerException.
        com.google.gson.JsonObject h = sent.getAsJsonObject("headers");
        assertEquals("n-7", h.get("x-notif-id").getAsString());
        assertEquals("mailapp", h.get("x-referrer").getAsString());
        assertEquals("ban-3", h.get("x-ban-id").getAsString());
        assertEquals("20215", h.get("x-app-ver").getAsString());
        // Query parameters arrive as strings, so auto_correct and page_size are compared as text.
        // A typed page search asks for correction and 50 items per page.
        com.google.gson.JsonObject q = sent.getAsJsonObject("query");
        assertEquals("kettle", q.get("q").getAsString());
        assertEquals("true", q.get("auto_correct").getAsString());
        assertEquals("50", q.get("page_size").getAsString());
    }

    // An empty box is not searched (toast); input stops at 64 characters with a toast.
    @Test
    public void searchBoxRules() throws Exception {
        Activity a = open("smartphone");
        TextView box = a.findViewById(R.id.searchView);
        // Text made only of spaces counts as empty. The search is refused with the type_searching
        // toast, and the grid keeps its 3 tiles.
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(a.getString(R.string.type_searching), lastToast());
        assertEquals(3, tiles(a));
        StringBuilder longText = new StringBuilder();
        // 70 characters are six more than the limit. The box keeps the first 64 and shows the
        // toast stored under erroe_email_length.
        for (int i = 0; i < 70; i++) {
            longText.append('a');
        }
        box.setText(longText);
        assertEquals(64, box.getText().length());
        assertEquals(a.getString(R.string.erroe_email_length), lastToast());
    }

    // Back: first closes the open sort popup; then a page that is its task's root goes home, one opened by a text share just closes.
    @Test
    public void backKeyRules() throws Exception {
        Activity a = open("smartphone");
        a.findViewById(R.id.sort_button_layout).performClick();
        // The first back press only closes the sort popup opened just above, and the page stays
        // open.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.sort_filter_main_LL).getVisibility());
        assertFalse(a.isFinishing());
        // The harness launched this page as the root of its task, so the second back press
        // finishes it and starts MainActivity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Intent home = AppHarness.nextStarted(a);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        Intent shared = keywordIntent("smartphone", results("smartphone"));
        // With this launch source, back only finishes the page. nextStarted returning null proves
        // that no home screen is started.
        shared.putExtra("esd.intent.action.LAUNCHED_FROM", "SHARE_VIA_TEXT");
        Activity b = launch(shared);
        b.onBackPressed();
        assertTrue(b.isFinishing());
        assertNull(AppHarness.nextStarted(b));
    }

    // The sort popup lists the server's SORT values (price ones as "Price" with a direction); a pick re-sorts the grid.
    @Test
    public void quickSortReordersResults() throws Exception {
        Activity a = open("smartphone");
        a.findViewById(R.id.sort_button_layout).performClick();
        // idle(100) gives the popup time to appear before its visibility is checked.
        AppHarness.idle(100);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sort_filter_main_LL).getVisibility());
        RecyclerView sorts = a.findViewById(R.id.sortby_rv);
        List<String> rows = AppHarness.texts(sorts);
        assertTrue(rows.toString(), rows.contains(a.getString(R.string.low_to_high)));
        // viewWithText returns the TextView of the row. The click goes to its parent, the row.
        View high = viewWithText(sorts, a.getString(R.string.high_to_low));
        ((View) high.getParent()).performClick();
        // Both conditions are polled together. The popup must close and the first tile must become
        // the highest-priced product, 24,999.00.
        assertTrue(waitFor(() -> a.findViewById(R.id.sort_filter_main_LL).getVisibility() == View.GONE
                && firstPrice(a).equals("\u20B9 24,999.00")));
        // The sort_applied_iv marker shows that a sort other than the default is in force.
        assertEquals(View.VISIBLE, a.findViewById(R.id.sort_applied_iv).getVisibility());
    }

    /**
     * Returns "" rather than null while the first tile is not yet laid out, so a waitFor condition
     * built on equals() keeps polling instead of throwing.
     */
    private static String firstPrice(Activity a) {
        View h = tile(a, 0);
        return h == null ? "" : ((TextView) h.findViewById(R.id.product_price_text)).getText().toString();
    }

    // A page search whose results have a dominant category asks for that category's facets; the filter screen lists them.
    @Test
    public void dominantCategoryBringsDynamicFacets() throws Exception {
        // Opening on "kettle" first makes the "smartphone" search below a page search, and the
        // marker taken first counts only the requests after it.
        Activity a = open("kettle");
        int mark = com.samsungmall.stub.ShopStub.received("api").size();
        TextView box = a.findViewById(R.id.searchView);
        box.setText("smartphone");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> tiles(a) == 3));
        com.google.gson.JsonObject dynamic = null;
        // The facet request follows the search asynchronously, so the recorded requests are
        // rescanned up to 100 times with 20 ms idles in between. The last match in a scan wins.
        for (int tries = 0; dynamic == null && tries < 100; tries++) {
            List<com.google.gson.JsonElement> all = com.samsungmall.stub.ShopStub.received("api");
            for (com.google.gson.JsonElement e : all.subList(mark, all.size())) {
                com.google.gson.JsonObject q = e.getAsJsonObject().getAsJsonObject("query");
                if (q.has("select") && q.get("select").getAsString().equals("results.cat_facets_values")) {
                    dynamic = e.getAsJsonObject();
                }
            }
            AppHarness.idle(20);
        }
        assertNotNull(dynamic);
        // The request body names the dominant category in facet_by_cat.
        assertEquals("el-mob", dynamic.getAsJsonObject("body").get("facet_by_cat").getAsString());
        // idle(200) lets the facet reply be merged before the filter screen is opened.
        AppHarness.idle(200);
        a.findViewById(R.id.filter_button_layout).performClick();
        // The filter screen is started for a result. The test launches that intent itself so that
        // it can read the screen's texts.
        Activity f = launch(shadowOf(a).getNextStartedActivityForResult().intent);
        assertTrue(texts(f).toString(), texts(f).contains("Storage"));
        assertTrue(texts(f).toString(), texts(f).contains("Color"));
    }

    @Test
    public void headerCartBadgeAndButtons() throws Exception {
        // A luid made fresh from nanoTime gives an empty wish list on the stub. The two products
        // are then added, so the badge must read "2".
        wishList("luid-srp-" + System.nanoTime(), "m1", "k2");
        Activity a = open("smartphone");
        TextView badge = a.findViewById(R.id.cart_count_badge);
        assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE));
        assertEquals("2", badge.getText().toString());
        // Tapping the cart widget opens WishListScreen.
        a.findViewById(R.id.cart_widget).performClick();
        assertEquals(WishListScreen.class.getName(), AppHarness.nextStarted(a).getComponent().getClassName());
        a.findViewById(R.id.searchresults_text_homebutton).performClick();
        Intent home = AppHarness.nextStarted(a);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home button starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // An unknown listing comes back as 304 with the server's RestError.
    @Test
    public void unknownListingGivesRestError() {
        // An empty keyword with the pickbox id "nope", sent through the client directly with no
        // page involved.
        Message m = search("", "nope", null, null);
        assertEquals(304, m.what);
        // The server's error arrives as the Message's obj, cast to RestError.
        assertEquals(400216, ((RestError) m.obj).getCode());
    }

    // A device clock off by minutes: the server's RestError (with its time) comes back as 304 and the page shows its message.
    @Test
    public void clockSkewErrorShownOnPage() throws Exception {
        Activity a = open("smartphone");
        // The page's own startup requests finish before the skew is set, so they are not refused.
        AppHarness.awaitQuiet();
        // Skew of 10 × 60,000 = 600,000 ms, that is ten minutes.
        com.samsungmall.stub.ShopStub.setClockSkew(10 * 60_000L);
        try {
            Message m = search("smartphone", null, null, null);
            assertEquals(304, m.what);
            assertEquals(400301, ((RestError) m.obj).getCode());
            TextView box = a.findViewById(R.id.searchView);
            // The new text is set before the second skew, so suggestion requests for "kettle" are
            // not counted in what follows.
            box.setText("kettle");
            AppHarness.awaitQuiet();
            // Requests signed after the app was sent the server time pass; a clock that drifts again is answered again.
            com.samsungmall.stub.ShopStub.setClockSkew(20 * 60_000L);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(waitFor(() -> String.valueOf(lastToast()).contains("too far from the server time")));
            // The refused search leaves the grid with its earlier 3 tiles.
            assertEquals(3, tiles(a));
        } finally {
            // Both the stub's skew and RequestSigner's time offset are static, so they are reset
            // even when an assertion fails. Otherwise later tests would sign with the wrong time.
            com.samsungmall.stub.ShopStub.setClockSkew(0);
            com.sec.android.app.esd.utils.RequestSigner.setTimeOffset(0L);
        }
    }

    // Critical memory: a toast and the page closes.
    @Test
    public void criticalMemoryClosesPage() throws Exception {
        Activity a = open("smartphone");
        // Only the critical trim level is sent. The page answers with the low_memory_msg toast and
        // finishes.
        a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals(a.getString(R.string.low_memory_msg), lastToast());
        assertTrue(a.isFinishing());
    }

    // Before the first launch is done, the page hands over to the splash screen.
    @Test
    public void firstLaunchGoesToSplash() throws Exception {
        // This overrides the false value that setUp stored.
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(true);
        // An empty SearchResultsData is enough, because the page hands over to the splash screen
        // before it shows any results.
        Activity a = launch(keywordIntent("smartphone", new SearchResultsData()));
        assertEquals(SplashScreen.class.getName(), AppHarness.nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // Without the phone-state permission (never granted), the permission-denied screen opens.
    @Test
    public void missingPhonePermissionOpensDeniedScreen() throws Exception {
        // This revokes the grant that setUp made, before the page starts.
        shadowOf(AppHarness.app()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Activity a = launch(keywordIntent("smartphone", new SearchResultsData()));
        assertEquals(PermissionDeniedActivity.class.getName(), AppHarness.nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
