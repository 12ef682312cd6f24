/*
 * Robolectric tests of the category screens and of the home screen's JavaScript bridge to them,
 * using TxtSupport's shared helpers. Each test starts as a returning user, then either calls the
 * home screen's ActivityStarter module through its React context or stores the category tree and
 * opens a category screen directly. Results are read from the next started intent, toasts and
 * dialogs, and from the calls the harness server received after a mark() taken just before the
 * action. Server failures, the clock skew and offline mode are always switched back in finally
 * blocks, so later steps and tests meet a working server.
 */
package com.sec.android.app.esd.category;

import static com.sec.android.app.esd.textsearch.TxtSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.JsonObject;
import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.samsungmall.stub.ShopStub;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.searchresultspage.SearchResultsActivity;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.JobSupport;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.wishlist.WishListScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {

    @Before
    public void setUp() throws Exception {
        returningUser();
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    /** The row (the list's child) that shows this text. */
    private static View row(View list, String text) {
        // The failure message lists every text in the list; the loop then climbs from the matched
        // view to the ancestor that is a direct child of the list.
        View view = find(list, text);
        assertNotNull(AppHarness.texts(list).toString(), view);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps a group of the second level's list, as a finger on the row does. */
    private static View tapGroup(Activity second, String name) {
        ExpandableListView list = (ExpandableListView) second.findViewById(R.id.categoryExpandableListView);
        View group = row(list, name);
        // Clicking through performItemClick with the list's own position and id runs the group
        // click listener as a finger tap would.
        int position = list.getPositionForView(group);
        list.performItemClick(group, position, list.getItemIdAtPosition(position));
        return group;
    }

    @Test
    public void homeScreenGetsTheCategoryTreeAndKeepsIt() throws Exception {
        Activity home = AppHarness.launch(new Intent(AppHarness.app(), MainActivity.class).putExtra("notificationID", "n5"));
        ReactContext js = JobSupport.react(home);
        List<Object> ok = new ArrayList<>(), failed = new ArrayList<>();
        // Only requests made after this mark are returned by requests(since, ...), so earlier
        // launch traffic is ignored.
        int since = mark();
        // Each callback records its first argument; the await below stops at whichever answers
        // first.
        js.callMethod("ActivityStarter", "getCategory", 2, (Callback) a -> ok.add(a[0]), (Callback) a -> failed.add(a[0]));
        await(() -> !ok.isEmpty() || !failed.isEmpty());
        assertTrue(failed.toString(), failed.isEmpty());
        assertTrue(ok.get(0).toString(), ok.get(0).toString().contains("\"Electronics\"") && ok.get(0).toString().contains("\"Fashion\""));
        // JavaScript receives Electronics and Fashion but not Home, though the stored tree holds
        // Home as its third node.
        assertFalse(ok.get(0).toString().contains("\"Home\""));
        // The launch extra notificationID reaches the server as the x-notif-id header.
        assertEquals("n5", requests(since, "categories").get(0).getAsJsonObject("headers").get("x-notif-id").getAsString());
        CategoryData stored = DatabaseManager.getInstance().getCategoryDBHelper().getCategory().get(0);
        assertEquals("Home", stored.getNodes().get(2).getName());
        assertEquals("Mobiles", stored.getNodes().get(0).getNodes().get(0).getName());

        // JavaScript opens the screens of the category tree.
        js.callMethod("ActivityStarter", "navigateToCategoryListing");
        assertEquals(CategoryFullScreen.class.getName(), screen(AppHarness.nextStarted(home)));
        js.callMethod("ActivityStarter", "navigateToCategoryTree", 1);
        Intent tree = AppHarness.nextStarted(home);
        assertEquals(CategorySecondScreen.class.getName(), screen(tree));
        assertEquals(1, tree.getIntExtra("MainPosition", -1));
        js.callMethod("ActivityStarter", "navigateToTextSearch");
        assertEquals(TextSearchScreen.class.getName(), screen(AppHarness.nextStarted(home)));
    }

    @Test
    public void categoryTreeFailsToJavaScriptWhenTheServerFails() throws Exception {
        ((ShoppersDelightApplication) AppHarness.app()).setCategoryData(null);
        // Both failure cases expect JavaScript to hear the same text, "Empty Category Data"; each
        // finally block restores the server even when an assertion fails.
        brokenServer(true);
        try {
            Activity home = AppHarness.launch(new Intent(AppHarness.app(), MainActivity.class));
            List<Object> ok = new ArrayList<>(), failed = new ArrayList<>();
            JobSupport.react(home).callMethod("ActivityStarter", "getCategory", 2, (Callback) a -> ok.add(a[0]), (Callback) a -> failed.add(a[0]));
            await(() -> !ok.isEmpty() || !failed.isEmpty());
            assertEquals("[Empty Category Data]", failed.toString());
        } finally {
            brokenServer(false);
        }
        // A device clock the server rejects (the time-conflict reply, 102): JavaScript hears the same.
        try {
            Activity home = AppHarness.launch(new Intent(AppHarness.app(), MainActivity.class));
            // Launch traffic finishes before the skew is set, so only getCategory meets the
            // ten-minute (10 * 60_000 ms) clock difference.
            AppHarness.awaitQuiet();
            ShopStub.setClockSkew(10 * 60_000);
            List<Object> ok = new ArrayList<>(), failed = new ArrayList<>();
            JobSupport.react(home).callMethod("ActivityStarter", "getCategory", 2, (Callback) a -> ok.add(a[0]), (Callback) a -> failed.add(a[0]));
            await(() -> !ok.isEmpty() || !failed.isEmpty());
            assertEquals("[Empty Category Data]", failed.toString());
        } finally {
            ShopStub.setClockSkew(0);
        }
    }

    @Test
    public void fullListOpensACategoryAndTheBarsButtons() throws Exception {
        storeCategories();
        // As a deep link starts it.
        Activity full = open(new Intent(AppHarness.app(), CategoryFullScreen.class)
                .putExtra("CALLER_APP", "widget").putExtra("notificationID", "n3").putExtra("x-did", "d3"));
        View list = full.findViewById(R.id.discover_category_recycler_view);
        // The top-level names in display order; their positions become MainPosition.
        assertEquals("[Electronics, Fashion, Home]", AppHarness.texts(list).toString());

        // Fashion sits at index 1, and the deep-link extras notificationID and x-did are passed on
        // to the second screen.
        row(list, "Fashion").performClick();
        Intent second = AppHarness.nextStarted(full);
        assertEquals(CategorySecondScreen.class.getName(), screen(second));
        assertEquals(1, second.getIntExtra("MainPosition", -1));
        assertEquals("n3", second.getStringExtra("notificationID"));
        assertEquals("d3", second.getStringExtra("x-did"));

        full.findViewById(R.id.main_discover_search).performClick();
        assertEquals(TextSearchScreen.class.getName(), screen(AppHarness.nextStarted(full)));
        full.findViewById(R.id.main_discover_cart).performClick();
        assertEquals(WishListScreen.class.getName(), screen(AppHarness.nextStarted(full)));
        // Offline, the cart starts nothing and shows a toast; online() is restored even if the
        // checks fail.
        offline();
        try {
            full.findViewById(R.id.main_discover_cart).performClick();
            assertNull(AppHarness.nextStarted(full));
            assertEquals(full.getString(R.string.no_internet_try_again), JobSupport.toast());
        } finally {
            online();
        }
        full.findViewById(R.id.main_discover_homebutton).performClick();
        Intent home = AppHarness.nextStarted(full);
        assertEquals(MainActivity.class.getName(), screen(home));
        // Home is started with CLEAR_TASK and the list screen finishes.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(full.isFinishing());
    }

    @Test
    public void secondLevelLeafSearchesThatCategory() throws Exception {
        storeCategories();
        Activity second = open(new Intent(AppHarness.app(), CategorySecondScreen.class)
                .putExtra("MainPosition", 1).putExtra("notificationID", "n3").putExtra("x-did", "d3"));
        // MainPosition 1 selects Fashion, and its children appear as the groups of the expandable
        // list.
        assertEquals("Fashion", ((android.widget.TextView) second.findViewById(R.id.category_first_text)).getText().toString());
        assertEquals("[Men's Clothing, Women's Clothing, Footwear]", AppHarness.texts(second.findViewById(R.id.categoryExpandableListView)).toString());

        int since = mark();
        // Footwear is a leaf: the tap fetches products with c set to its id and no q, carries the
        // launch extras as headers, and hands the results to the search screen under the
        // SearchResultsData class name.
        View tapped = tapGroup(second, "Footwear");
        Intent srp = next(second);
        assertEquals(SearchResultsActivity.class.getName(), screen(srp));
        assertEquals("fa-sho", srp.getStringExtra("NodeID"));
        assertEquals("Footwear", srp.getStringExtra("esd.intent.action.SEARCH_KEYWORD"));
        assertTrue(srp.getStringExtra(com.sec.android.app.esd.searchresultspage.SearchResultsData.class.getName()).contains("Aero Running Shoes"));
        JsonObject asked = requests(since, "products").get(0);
        assertEquals("fa-sho", asked.getAsJsonObject("query").get("c").getAsString());
        assertFalse(asked.getAsJsonObject("query").has("q"));
        assertEquals("n3", asked.getAsJsonObject("headers").get("x-notif-id").getAsString());
        assertEquals("d3", asked.getAsJsonObject("headers").get("x-did").getAsString());
        // When the results arrive, the progress dialog is gone and the tapped row is enabled
        // again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(tapped.isEnabled());
    }

    @Test
    public void leafSearchThatFailsSaysWhy() throws Exception {
        storeCategories();
        offline();
        try {
            Activity second = open(new Intent(AppHarness.app(), CategorySecondScreen.class).putExtra("MainPosition", 0));
            // Audio is a leaf under Electronics at MainPosition 0; offline, the tap shows a
            // no_internet dialog, starts nothing and re-enables the row.
            View tapped = tapGroup(second, "Audio");
            await(() -> JobSupport.dialogTexts().contains(second.getString(R.string.no_internet)));
            assertNull(AppHarness.nextStarted(second));
            assertTrue(tapped.isEnabled());
        } finally {
            online();
        }
        brokenServer(true);
        try {
            Activity second = open(new Intent(AppHarness.app(), CategorySecondScreen.class).putExtra("MainPosition", 0));
            tapGroup(second, "Audio");
            // String.valueOf keeps the condition false instead of throwing while no toast exists;
            // the failing server's toast names the none/products path.
            await(() -> String.valueOf(JobSupport.toast()).contains("none/products"));
            assertNull(AppHarness.nextStarted(second));
        } finally {
            brokenServer(false);
        }
    }

    @Test
    public void childListScreenListsANodesChildrenAndSearchesALeaf() throws Exception {
        storeCategories();
        // As the screen starts itself for a node with children.
        CategoryData.Node electronics = DatabaseManager.getInstance().getCategoryDBHelper().getCategory().get(0).getNodes().get(0);
        ((ShoppersDelightApplication) AppHarness.app()).setCurrentNode(electronics);
        Activity third = open(new Intent(AppHarness.app(), CategoryThirdScreen.class).putExtra("isNestedNode", true).putExtra("level", 4));
        View list = third.findViewById(R.id.discover_category_recycler_view);
        // Televisions is a leaf, so its row starts the search with NodeID el-tv.
        assertEquals("[Mobiles, Televisions, Audio]", AppHarness.texts(list).toString());
        row(list, "Televisions").performClick();
        Intent srp = next(third);
        assertEquals(SearchResultsActivity.class.getName(), screen(srp));
        assertEquals("el-tv", srp.getStringExtra("NodeID"));
    }
}
