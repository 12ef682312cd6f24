/*
 * Drives the search results page and its filter screen together. setUp opens results for
 * "smartphone", clicks the filter button and keeps the intent the page started for a result. Each
 * test launches the filter screen from that intent, opens facets and ticks values. The result then
 * reaches the page either through deliver, which replays what the system does on finish, or
 * through the in-place broadcast round trip. The test then polls until the page shows the expected
 * tile count: 3 unfiltered and 2 for one store. srp and filterIntent are per-test state, and
 * filterIntent must be replaced whenever the page starts the filter screen again.
 */
package com.sec.android.app.esd.searchresultspage;

import static com.sec.android.app.esd.searchresultspage.SrpTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.samsungmall.AppHarness;
import com.samsungmall.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The filter screen and its two local broadcasts with the results page. */
@RunWith(RobolectricTestRunner.class)
public class FilterJobsTest {

    /**
     * Results page opened in setUp; every test reads its tile count and receives the filter
     * screen's result on it.
     */
    private Activity srp;
    /**
     * Intent the page used to start the filter screen. deliver replays the result against it, so
     * it must be the one from the latest start.
     */
    private Intent filterIntent;

    @After
    public void tearDown() {
        // Ends every activity the harness launched, so no page, dialog or receiver carries into
        // the next test.
        AppHarness.endAll();
    }

    @Before
    public void setUp() throws Exception {
        // Set before launch, since the page reads this user state as it starts.
        returningUser(true);
        srp = launch(keywordIntent("smartphone", results("smartphone")));
        // The filter screen is started for a result, not plainly. The class and request code
        // checks below pin that, because deliver depends on the request code to route the result.
        srp.findViewById(R.id.filter_button_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(srp).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(FilterActivity.FILTER_REQUEST_CODE, started.requestCode);
        filterIntent = started.intent;
    }

    /**
     * Same count as SrpTestSupport.tiles; named to match the other test classes.
     */
    private static int shown(Activity srp) {
        return tiles(srp);
    }

    private static void openFacet(Activity f, String name) {
        // Finds the facet label in the main list and clicks its parent row, so the row's click
        // handler runs rather than the label's.
        View title = viewWithText(f.findViewById(R.id.filter_main_recycler_view), name);
        ((View) title.getParent()).performClick();
        // Lets the main looper run for 50 ms, so the sub panel is filled before the next lookup in
        // it.
        AppHarness.idle(50);
    }

    private static void tick(Activity f, String value) {
        ((CheckBox) viewWithText(f.findViewById(R.id.filter_sub_view), value)).performClick();
    }

    /** Hands the filter screen's result back to the page, as the system does on finish. */
    private void deliver(Activity f) {
        ShadowActivity sf = shadowOf(f);
        // Replays whatever code and intent the screen set, including RESULT_CANCELED with no data,
        // so the page's own handling decides what happens.
        shadowOf(srp).receiveResult(filterIntent, sf.getResultCode(), sf.getResultIntent());
    }

    // The facets of the results (not Sort); a store ticked and applied returns the state and the page shows only that store's products.
    @Test
    public void applyStoreFilter() throws Exception {
        Activity f = launch(filterIntent);
        List<String> facets = AppHarness.texts(f.findViewById(R.id.filter_main_recycler_view));
        assertTrue(facets.toString(), facets.contains("Store") && facets.contains("Brand") && facets.contains("Price"));
        assertFalse(facets.toString(), facets.contains("Sort"));
        openFacet(f, "Store");
        List<String> stores = AppHarness.texts(f.findViewById(R.id.filter_sub_view));
        assertTrue(stores.toString(), stores.containsAll(java.util.Arrays.asList("BuyZone", "MegaMart", "ShopKart")));
        // Apply stays disabled until a choice differs from the state the screen opened with; the
        // tick two lines down enables it.
        assertFalse(f.findViewById(R.id.filter_apply_btn).isEnabled());
        tick(f, "MegaMart");
        assertTrue(f.findViewById(R.id.filter_apply_btn).isEnabled());
        f.findViewById(R.id.filter_apply_btn).performClick();
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        // The chosen state comes back as Gson JSON under the SearchFilterState class name key.
        SearchFilterState state = new Gson().fromJson(shadowOf(f).getResultIntent().getStringExtra(SearchFilterState.class.getName()), SearchFilterState.class);
        // Store values go out as ids, not labels: ticking "MegaMart" yields storeId [megamart] in
        // gen_filters.
        assertEquals("[megamart]", String.valueOf(state.getRequest().getGen_filters().get("storeId")));
        deliver(f);
        // The page reloads asynchronously after the result, so the count is polled: 3 tiles drop
        // to the 2 sold by that store.
        assertTrue(waitFor(() -> shown(srp) == 2));
        assertEquals(View.VISIBLE, srp.findViewById(R.id.filter_applied_iv).getVisibility());
    }

    // A pending choice applied by switching facet goes to the page by broadcast; the page's reply
    // broadcast refreshes the filter screen (count on the facet) and closes its loading dialog.
    @Test
    public void switchingFacetAppliesInPlace() throws Exception {
        Activity f = launch(filterIntent);
        openFacet(f, "Store");
        tick(f, "MegaMart");
        // Leaving Store with a tick still pending applies it at once; the loading dialog appears
        // and no result is set, so deliver is never called here.
        openFacet(f, "Brand");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        // The page reaches 2 tiles only through the broadcast, since this test never replays a
        // result.
        assertTrue(waitFor(() -> shown(srp) == 2));
        assertTrue(waitFor(() -> !loading.isShowing()));
        // Applying in place keeps the filter screen open.
        assertFalse(f.isFinishing());
        View storeRow = (View) viewWithText(f.findViewById(R.id.filter_main_recycler_view), "Store").getParent();
        TextView count = storeRow.findViewById(R.id.filter_eachrow_filtertv_selected);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The facet row's counter shows how many values are chosen: one ticked store gives "1".
        assertEquals("1", count.getText().toString());

        // Brand, tapped again, opens: its values replace the store's.
        openFacet(f, "Brand");
        List<String> brands = AppHarness.texts(f.findViewById(R.id.filter_sub_view));
        assertFalse(brands.toString(), brands.contains("MegaMart"));
        assertTrue(brands.toString(), brands.contains("Samsung"));
    }

    // Reset, confirmed, returns an empty request: the page shows everything again.
    @Test
    public void resetClearsFilters() throws Exception {
        Activity f = launch(filterIntent);
        openFacet(f, "Store");
        tick(f, "MegaMart");
        // Apply, then replay to the page, so the page holds a one-store filter before Reset is
        // tried.
        f.findViewById(R.id.filter_apply_btn).performClick();
        deliver(f);
        assertTrue(waitFor(() -> shown(srp) == 2));

        srp.findViewById(R.id.filter_button_layout).performClick();
        // The page starts the filter screen again with a new intent; replacing filterIntent makes
        // deliver below target this second start.
        filterIntent = shadowOf(srp).getNextStartedActivityForResult().intent;
        Activity f2 = launch(filterIntent);
        f2.findViewById(R.id.filter_reset).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(50);
        assertTrue(f2.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f2).getResultCode());
        deliver(f2);
        // The returned empty request brings the page back from 2 tiles to all 3.
        assertTrue(waitFor(() -> shown(srp) == 3));
    }

    // Close returns RESULT_CANCELED and the page keeps its results.
    @Test
    public void closeCancels() throws Exception {
        Activity f = launch(filterIntent);
        openFacet(f, "Store");
        tick(f, "MegaMart");
        f.findViewById(R.id.filter_close_btn).performClick();
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(f).getResultCode());
        // The cancelled result is still replayed, to prove the page ignores it and keeps its
        // results.
        deliver(f);
        // Nothing changes, so there is nothing to poll for; a fixed 300 ms gives any reload the
        // time it would need.
        AppHarness.idle(300);
        assertEquals(3, shown(srp));
    }

    // The price facet shows the results' price bounds; dragging the upper thumb down and applying keeps the cheaper products.
    @Test
    public void priceRangeFilter() throws Exception {
        Activity f = launch(filterIntent);
        openFacet(f, "Price");
        ViewGroup panel = f.findViewById(R.id.filter_sub_view);
        // The range labels start at the lowest and highest prices among the results.
        assertEquals("\u20B9 11,799.00", ((TextView) panel.findViewById(R.id.rangebar_left)).getText().toString());
        assertEquals("\u20B9 24,999.00", ((TextView) panel.findViewById(R.id.rangebar_right)).getText().toString());
        View bar = panel.findViewById(R.id.rangeSeekbar);
        // Lets layout run so the seek bar has a real width and height for the touch coordinates.
        AppHarness.idle(50);
        float y = bar.getHeight() / 2f, w = bar.getWidth();
        // Pressing at the far right edge, at mid height, grabs the upper thumb.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, w - 1, y, 0));
        // Moving to 60% of the width lowers the upper bound. Events carry increasing times 0, 10
        // and 20 ms with the same down time, so they form one gesture.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, w * 0.6f, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, w * 0.6f, y, 0));
        String upper = ((TextView) panel.findViewById(R.id.rangebar_right)).getText().toString();
        // The new upper price only has to stay a rupee figure in the expected range, so the check
        // looks at its first digit rather than an exact value.
        assertTrue(upper, upper.startsWith("\u20B9 1") || upper.startsWith("\u20B9 2"));
        assertTrue(f.findViewById(R.id.filter_apply_btn).isEnabled());
        f.findViewById(R.id.filter_apply_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        deliver(f);
        // With the lowered upper bound, 2 of the 3 products remain.
        assertTrue(waitFor(() -> shown(srp) == 2));
    }
}
