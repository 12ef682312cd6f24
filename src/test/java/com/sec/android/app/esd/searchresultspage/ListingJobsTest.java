/*
 * Gets listing data through the search helper, builds a campaign intent from it and launches the
 * results page. The tests then check the listing title, tile counts, deal badges and countdowns,
 * and which screen a tile click starts. Every fetch is expected to come back as a Message with
 * what 204 and a SearchResultsData in obj, checked before launch so a failed fetch is told apart
 * from a failed page. A lightning-deal deep link goes through JobSupport.route. Expiry is forced
 * by rewriting end_time in the intent's JSON.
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

/** Campaign, pick-box and deal listings and opening a result. */
@RunWith(RobolectricTestRunner.class)
public class ListingJobsTest {

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    @Before
    public void setUp() throws Exception {
        // Every test here starts as a returning user, set before any launch.
        returningUser(true);
    }

    // A campaign card opens the listing under its title, without the search box.
    @Test
    public void campaignListingShowsTitle() throws Exception {
        Message m = search("", null, null, "cmp2");
        // 204 is the code these listing fetches return before their data is used.
        assertEquals(204, m.what);
        Activity a = launch(campaignIntent((SearchResultsData) m.obj));
        TextView title = a.findViewById(R.id.pickbox_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Sound week", title.getText().toString());
        // Campaign listings hide the search box row.
        assertEquals(View.GONE, a.findViewById(R.id.search_LL).getVisibility());
        // Both products of this campaign are listed.
        assertEquals(2, grid(a).getAdapter().getItemCount());
        a.findViewById(R.id.searchresults_text_search).performClick();
        // The search text field on this page opens TextSearchScreen.
        assertEquals(TextSearchScreen.class.getName(), AppHarness.nextStarted(a).getComponent().getClassName());
    }

    // A deals listing shows deal tiles with their % badge.
    @Test
    public void dealsListingShowsDealTiles() throws Exception {
        Message m = search("", null, "lst1", null);
        assertEquals(204, m.what);
        SearchResultsData data = (SearchResultsData) m.obj;
        // The data's result type is what makes this a deals listing with deal tiles.
        assertEquals("DEALS", data.getRes_type());
        Activity a = launch(campaignIntent(data));
        assertEquals("Deals of the day", ((TextView) a.findViewById(R.id.pickbox_title)).getText().toString());
        assertEquals(3, grid(a).getAdapter().getItemCount());
        // Reads the first tile through its view holder; a null holder here would mean it was not
        // laid out.
        View tile = grid(a).findViewHolderForAdapterPosition(0).itemView;
        assertNotNull(tile.findViewById(R.id.deal_product_desc));
        assertEquals("Redwave Note 12 Smartphone", ((TextView) tile.findViewById(R.id.deal_product_desc)).getText().toString());
        // The badge is the discount number followed by the deals_percentage string: 37 plus that
        // suffix.
        assertEquals("37" + a.getString(R.string.deals_percentage), ((TextView) tile.findViewById(R.id.deal_product_discount)).getText().toString());
    }

    // A lightning listing counts each deal down every second ("ends in hh:mm:ss").
    @Test
    public void lightningDealsCountDown() throws Exception {
        Message m = search("", null, "lst2", null);
        assertEquals(204, m.what);
        Activity a = launch(campaignIntent((SearchResultsData) m.obj));
        TextView ends = grid(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ends_in_time);
        assertEquals(View.VISIBLE, ends.getVisibility());
        String first = ends.getText().toString().trim();
        // The first reading is 01:29:ss or 01:30:ss, allowing for the minute changing between data
        // creation and reading.
        assertTrue(first, first.matches("01:(29|30):\\d\\d"));
        assertTrue(waitFor(() -> {
            // Looks up the view holder again on every poll, since the tile may be rebound while
            // the countdown ticks.
            TextView now = grid(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ends_in_time);
            return !now.getText().toString().trim().equals(first);
        }));
    }

    // A lightning-deal link lists the deal's products, each counting down to the deal's end.
    @Test
    public void lightningDealLinkListsItsProducts() throws Exception {
        Intent link = com.sec.android.app.esd.utils.JobSupport.entry(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(android.net.Uri.parse("esd://samsung/v1.0/deal/products_srp/d2").buildUpon()
                        .appendQueryParameter("queries", "{\"deal_type\":\"LIGHTNING_DEAL\",\"title\":\"Lightning deals\"}").build());
        // Routing turns the link into an intent for this page, with deal_type copied out of the
        // queries.
        Intent srp = com.sec.android.app.esd.utils.JobSupport.route(link);
        assertEquals(SearchResultsActivity.class.getName(), srp.getComponent().getClassName());
        assertEquals("LIGHTNING_DEAL", srp.getStringExtra("deal_type"));
        Activity a = launch(srp);
        assertFalse(a.isFinishing());
        assertEquals(2, tiles(a));
        // Parses the listing data the route put on the intent, under the SearchResultsData class
        // name key.
        SearchMainData first = ((SearchResultsData) new com.google.gson.Gson().fromJson(
                srp.getStringExtra(SearchResultsData.class.getName()), SearchResultsData.class)).getData().get(0);
        // The deal's first offer must end in the future; otherwise the page would close as in the
        // expiry test below.
        assertTrue(first.getStores().get(0).getOffers().get(0).getStatus().getEndTime() > System.currentTimeMillis());
    }

    // When every lightning deal has run out, the page says so and closes.
    @Test
    public void expiredLightningDealsClosePage() throws Exception {
        Message m = search("", null, "lst2", null);
        Intent intent = campaignIntent((SearchResultsData) m.obj);
        // The listing travels as JSON under the SearchResultsData class name key, so it can be
        // edited before launch.
        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(intent.getStringExtra(SearchResultsData.class.getName())).getAsJsonObject();
        for (com.google.gson.JsonElement item : json.getAsJsonArray("results")) {
            // Sets the first offer of the first store of every result to end 2.5 s from now, so
            // the deals start live and then all run out.
            item.getAsJsonObject().getAsJsonArray("stores").get(0).getAsJsonObject().getAsJsonArray("offers").get(0).getAsJsonObject()
                    .getAsJsonObject("status").addProperty("end_time", System.currentTimeMillis() + 2500);
        }
        // The edited JSON replaces the original under the same key.
        intent.putExtra(SearchResultsData.class.getName(), json.toString());
        Activity a = launch(intent);
        // Both deals are still listed at launch, because they are live.
        assertEquals(2, grid(a).getAdapter().getItemCount());
        // Polled until the page finishes by itself once every deal has expired.
        assertTrue(waitFor(a::isFinishing));
        assertEquals(a.getString(R.string.deals_expired), lastToast());
    }

    // A product sold by several stores goes through the comparison request to the product page.
    @Test
    public void resultWithSeveralStoresOpensProductPage() throws Exception {
        Activity a = open("smartphone");
        // tile(a, 0) is the first tile on screen; a product with several stores goes through the
        // comparison request before the product page starts.
        View first = tile(a, 0);
        first.performClick();
        Intent pdp = nextStarted(a);
        assertNotNull(pdp);
        assertEquals(ProductDetailActivity.class.getName(), pdp.getComponent().getClassName());
        assertEquals("normal", pdp.getStringExtra("Entry"));
        // The position passed on is the clicked tile's adapter position, taken from the grid
        // rather than assumed to be 0.
        assertEquals(grid(a).getChildAdapterPosition(first), pdp.getIntExtra("srp_selected_product_position", -1));
        assertNotNull(pdp.getStringExtra("x-did"));
        SearchMainData product = new com.google.gson.Gson().fromJson(pdp.getStringExtra(SearchMainData.class.getName()), SearchMainData.class);
        // The product page receives the whole product as Gson JSON; the first result's mpid is m1.
        assertEquals("m1", product.getMpid());
    }

    // A deal with its own link opens that link (ACTION_VIEW) with the x-did.
    @Test
    public void dealTileOpensItsLink() throws Exception {
        Message m = search("", null, "lst1", null);
        SearchResultsData data = (SearchResultsData) m.obj;
        Activity a = launch(campaignIntent(data));
        grid(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The view intent carries this deal's own page address.
        assertTrue(next.getDataString(), next.getDataString().endsWith("/stub/page/megamart-m3"));
        // The x-did passed on is the one in the listing data.
        assertEquals(data.getXdid(), next.getStringExtra("x-did"));
    }

    // In a deal's product listing a product opens its page by the deals path (Entry=deals, first store).
    @Test
    public void dealListingOpensProductPageAsDeal() throws Exception {
        Message m = search("", null, null, null, "d2");
        assertEquals(204, m.what);
        SearchResultsData data = (SearchResultsData) m.obj;
        Activity a = launch(campaignIntent(data));
        assertEquals(2, grid(a).getAdapter().getItemCount());
        // Picks the tile whose product has exactly one store: index 0 if the first product has one
        // store, otherwise index 1.
        int single = data.getData().get(0).getStoreCnt() == 1 ? 0 : 1;
        grid(a).findViewHolderForAdapterPosition(single).itemView.performClick();
        Intent pdp = nextStarted(a);
        assertEquals(ProductDetailActivity.class.getName(), pdp.getComponent().getClassName());
        assertEquals("deals", pdp.getStringExtra("Entry"));
        // On the deals path the product page gets the first store's id, buyzone.
        assertEquals("buyzone", pdp.getStringExtra("srp_selected_store_id"));
    }

    // Offline, a tile click only tells to check the connection.
    @Test
    public void resultClickOfflineShowsToast() throws Exception {
        Activity a = open("smartphone");
        // Goes offline only after the results have loaded, so the click is the first step to need
        // the network.
        offline();
        tile(a, 0).performClick();
        AppHarness.idle(200);
        assertEquals(a.getString(R.string.no_internet_try_again), lastToast());
        // Nothing is started; the toast is the only response.
        assertNull(AppHarness.nextStarted(a));
    }

}
