/*
 * Tests the product page end to end, from the comparison reply that opens it to the screens and
 * requests its taps lead to. setUp signs in a returning user and waits for the config fetch,
 * because the page takes store names from ShopperDelightUtility. compare runs PcpController as the
 * search results do and returns its first message; page turns that reply into the launch intent;
 * open combines the two. chip opens a variant dialog from the chip list. Tests take mark() before
 * an action and then read requests() after that mark to check what the page sent, while texts, tap
 * and toasts show what it displayed.
 */
package com.sec.android.app.esd.productdetailspage;

import static com.sec.android.app.esd.textsearch.TxtSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.samsungmall.R;
import com.sec.android.app.esd.Reviews.ReviewActivity;
import com.sec.android.app.esd.checkout.OutLinkActivity;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.productcomparisionpage.ImageDetailScreen;
import com.sec.android.app.esd.utils.JobSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import com.samsungmall.AppHarness;
import com.sec.android.app.esd.productcomparisionpage.PcpController;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductPageJobsTest {

    @Before
    public void setUp() throws Exception {
        returningUser();
        // The home screen has fetched the config (the store names) before any product page opens.
        com.sec.android.app.esd.homepage.ConfigNetworkController config = new com.sec.android.app.esd.homepage.ConfigNetworkController(new Handler());
        // initRetrofit has to run before requestConfigData.
        config.initRetrofit();
        config.requestConfigData("20215");
        // The wait ends when the store name for "buyzone" is known, so store rows can show names.
        await(() -> ShopperDelightUtility.getStoreName("buyzone") != null);
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
        // Recents are cleared so the recents check in the first test cannot be met by a row left
        // by another test.
        DatabaseManager.getInstance().getRecentDBHelper().deleteAllRecentViewData();
    }

    /** PcpController as the search results call it; the first message back. */
    static Message compare(String mpid, String scope) {
        List<Message> got = new ArrayList<>();
        PcpController pcp = new PcpController(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the Looper recycles the original
                // once handleMessage returns.
                got.add(Message.obtain(msg));
            }
        });
        pcp.initApi();
        // The "3" passed here is what the server later receives as the x-srp-rank header.
        pcp.requestPcp(mpid, scope, 0, ShopperDelightUtility.newTextSearchRequest(), false, "stub", "did-1", "3", false);
        await(() -> !got.isEmpty());
        // Only the first reply is returned; any later messages stay in the list unused.
        return got.get(0);
    }

    /** The intent SearchResultsPresenter builds from the comparison reply. */
    static Intent page(SearchMainData data) {
        Intent intent = new Intent(AppHarness.app(), ProductDetailActivity.class);
        intent.putExtra("pcp_selected_store_position", 0);
        intent.putExtra("srp_selected_product_position", 3);
        // The page opens on the first store of the reply, and the request below uses that store's
        // first offer, so the reply must hold at least one store with one offer.
        intent.putExtra("srp_selected_store_id", data.getStores().get(0).getStoreId());
        intent.putExtra("Entry", "normal");
        intent.putExtra("x-did", "did-1");
        TextSearchRequest request = new TextSearchRequest();
        request.setOffer_id(data.getStores().get(0).getOffers().get(0).getOfferId());
        request.setPid(data.getStores().get(0).getOffers().get(0).getPid());
        request.setMpid(data.getMpid());
        // Both objects travel as Gson JSON strings keyed by their class names.
        intent.putExtra(TextSearchRequest.class.getName(), new Gson().toJson(request, TextSearchRequest.class));
        intent.putExtra(SearchMainData.class.getName(), new Gson().toJson(data, SearchMainData.class));
        return intent;
    }

    /** Taps the variant chip (the row of the chip list) that shows this name. */
    private static void chip(Activity pdp, String name) {
        View view = find(pdp.findViewById(R.id.searchresults_filters_list), name);
        // Climbs from the view showing the name to the chip that is a direct child of the list,
        // then clicks it and idles briefly so the dialog appears.
        while (view.getParent() != pdp.findViewById(R.id.searchresults_filters_list)) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHarness.idle(50);
    }

    private static Activity open(String mpid) throws Exception {
        Message m = compare(mpid, "default");
        // open stops here unless the reply's what is 140, the case where obj holds the
        // SearchMainData.
        assertEquals(140, m.what);
        Activity pdp = AppHarness.launch(page((SearchMainData) m.obj));
        layout(pdp);
        return pdp;
    }

    @Test
    public void productPageShowsTheProductEachStoresOfferAndKeepsItInRecents() throws Exception {
        // The mark is taken before open so the comparison request the page's own opening triggers
        // is captured.
        int since = mark();
        Activity pdp = open("m1");
        // The comparison request as the search results send it.
        JsonObject asked = requests(since, "aggregateproductinfo/m1").get(0);
        assertEquals("default", asked.getAsJsonObject("query").get("scope").getAsString());
        assertEquals("3", asked.getAsJsonObject("headers").get("x-srp-rank").getAsString());

        String shown = texts(pdp);
        assertTrue(shown, shown.contains("Galaxy Nova 5G Smartphone (Black, 128 GB)"));
        // The store rows appear in rising price order, with the first store's offer first.
        assertTrue(shown, shown.contains("BuyZone  \u20b9 18,499.00, ShopKart  \u20b9 18,999.00, MegaMart  \u20b9 19,299.00"));
        assertTrue(shown, shown.contains("Color, Black, Storage, 128 GB"));
        assertTrue(shown, shown.contains("Delivery in 2-4 days"));
        assertTrue(shown, shown.contains("Asha  5.0/5"));
        // The recent entry's id joins the mpid and the store id with a colon.
        assertTrue(DatabaseManager.getInstance().getRecentDBHelper().getAllRecentViewData().stream().anyMatch(i -> "m1:buyzone".equals(i.getDb_id())));

        // Another store's row shows that store's offer.
        tap(pdp, "MegaMart  \u20b9 19,299.00");
        // Tapping the third store's row switches the header price and store name to that store.
        assertEquals("\u20b9 19,299.00", ((TextView) pdp.findViewById(R.id.pdp_price)).getText().toString());
        assertEquals("MegaMart", ((TextView) pdp.findViewById(R.id.pdp_store_name)).getText().toString());

        // Compare prices: the comparison over all stores.
        int before = mark();
        tap(pdp, "Compare prices");
        await(() -> !requests(before, "aggregateproductinfo/m1").isEmpty());
        // Compare prices repeats the comparison with scope "all" instead of "default".
        assertEquals("all", requests(before, "aggregateproductinfo/m1").get(0).getAsJsonObject("query").get("scope").getAsString());
    }

    @Test
    public void linkToAnOfferOpensThePageOnThatStore() throws Exception {
        Uri link = Uri.parse("esd://samsung/v1.0/offer").buildUpon()
                .appendQueryParameter("queries", "{\"offer_id\":\"t1.shopkart\",\"store_id\":\"shopkart\"}").build();
        // A browsable VIEW intent for the offer link routes straight to the product page, with
        // offer and store taken from the queries JSON; no comparison reply is needed.
        Intent started = JobSupport.route(JobSupport.entry(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(link));
        assertEquals(ProductDetailActivity.class.getName(), screen(started));
        Activity pdp = AppHarness.launch(started);
        layout(pdp);
        String shown = texts(pdp);
        assertTrue(shown, shown.contains("ShopKart, Crystal 43 inch 4K Smart TV, \u20b9 32,990.00"));
        assertTrue(shown, shown.contains("Rahul  5.0/5"));
    }

    @Test
    public void choosingAVariantReloadsThePageForIt() throws Exception {
        Activity pdp = open("m1");
        chip(pdp, "Color");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        assertEquals("Color", ((TextView) window.findViewById(R.id.filter_radiobutton_title)).getText().toString());
        // The dialog title is the chip's name, and its body offers "Select Color".
        assertTrue(AppHarness.texts(window).toString(), AppHarness.texts(window).contains("Select Color"));

        int since = mark();
        find(window, "Blue").performClick();
        AppHarness.idle(200);
        // Choosing an option only marks it: no productdetails request is sent during the 200 ms
        // idle.
        assertTrue("a tap alone must not reload", requests(since, "productdetails").isEmpty());
        window.findViewById(R.id.button_yes).performClick();
        // Confirming with button_yes reloads the page, and the wait ends when the title shows the
        // new colour.
        await(() -> texts(pdp).contains("(Blue, 128 GB)"));

        JsonObject body = requests(since, "productdetails").get(0).getAsJsonObject("body");
        // The selected colour is sent as the first entry of the Color array under
        // selected_variant.
        assertEquals("Blue", body.getAsJsonObject("selected_variant").getAsJsonArray("Color").get(0).getAsString());
        assertEquals("\u20b9 19,424.00", ((TextView) pdp.findViewById(R.id.pdp_price)).getText().toString());
    }

    @Test
    public void imageOpensTheGalleryOfThatOffer() throws Exception {
        Activity pdp = open("m1");
        pdp.findViewById(R.id.pdp_image).performClick();
        Intent gallery = AppHarness.nextStarted(pdp);
        assertEquals(ImageDetailScreen.class.getName(), screen(gallery));
        // The gallery is given the store of the offer currently shown.
        assertEquals("buyzone", gallery.getStringExtra("StoreId"));

        Activity images = AppHarness.launch(gallery);
        // The gallery starts on the first of the offer's three images, captioned with the store
        // id.
        assertEquals("1/3", ((TextView) images.findViewById(R.id.imagedetail_eachitem_count)).getText().toString());
        assertEquals("buyzone", ((TextView) images.findViewById(R.id.imagedetail_eachitem_sellar_name)).getText().toString());
        images.findViewById(R.id.imagedetail_share).performClick();
        assertEquals(AppHarness.app().getString(R.string.feature_to_enable), JobSupport.toast());

        // The offer was handed over once: a second start has none.
        Activity again = Robolectric.buildActivity(ImageDetailScreen.class, new Intent(gallery)).create().get();
        assertTrue(again.isFinishing());
        assertEquals(AppHarness.app().getString(R.string.data_not_set_properly), JobSupport.toast());
    }

    @Test
    public void reviewRowOpensThatReview() throws Exception {
        Activity pdp = open("m1");
        tap(pdp, "Vikram  4.0/5");
        Intent review = AppHarness.nextStarted(pdp);
        assertEquals(ReviewActivity.class.getName(), screen(review));
        // The second review row opens review r2, and the x-did extra carries "did-1" from the
        // intent that page() built.
        assertEquals("r2", review.getStringExtra("review_id"));
        assertEquals("m1", review.getStringExtra("pid"));
        assertEquals("buyzone", review.getStringExtra("product_log"));
        assertEquals("did-1", review.getStringExtra("x-did"));
    }

    @Test
    public void buyOpensTheStoresPageOnlyOnline() throws Exception {
        Activity pdp = open("a1");
        offline();
        tap(pdp, "Buy");
        // Offline, Buy starts nothing and shows the no_internet_try_again toast.
        assertNull(AppHarness.nextStarted(pdp));
        assertEquals(AppHarness.app().getString(R.string.no_internet_try_again), JobSupport.toast());

        online();
        tap(pdp, "Buy");
        Intent buy = AppHarness.nextStarted(pdp);
        assertEquals(OutLinkActivity.class.getName(), screen(buy));
        // The offer id has the form mpid.store, and the outlink URL ends with that store's page
        // for the product.
        assertEquals("a1.megamart", buy.getStringExtra("srp_selected_offer_id"));
        assertEquals("megamart", buy.getStringExtra("pcp_selected_store_name"));
        assertTrue(buy.getStringExtra("OUTLINK_URL").endsWith("stub/page/megamart-a1"));
    }

    @Test
    public void failedRequestsTellTheUser() throws Exception {
        Activity pdp = open("m1");
        // The finally block restores the server, or the tests that follow would run against the
        // broken one.
        brokenServer(true);
        try {
            // A fresh page from the same intent, so its requests go to the broken server.
            Activity broken = AppHarness.launch(new Intent(pdp.getIntent()));
            layout(broken);
            tap(broken, "Compare prices");
            await(() -> AppHarness.app().getString(R.string.all_internal_erroos).equals(JobSupport.toast()));

            chip(broken, "Storage");
            View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            find(window, "256 GB").performClick();
            window.findViewById(R.id.button_yes).performClick();
            await(() -> String.valueOf(JobSupport.toast()).contains("none/productdetails"));
            // The failed reload leaves the old variant's title in place.
            assertTrue(texts(broken), texts(broken).contains("(Black, 128 GB)"));
        } finally {
            brokenServer(false);
        }
    }

    @Test
    public void comparisonFailuresCarryTheirCodes() throws Exception {
        // A product the server doesn't know: 150 with the server's error.
        Message unknown = compare("zz9", "default");
        assertEquals(150, unknown.what);
        // The RestError code comes from the server's reply.
        assertEquals(400216, ((RestError) unknown.obj).getCode());
        // No server reached: 150 for the default scope, 170 for another.
        offline();
        try {
            assertEquals(150, compare("m1", "default").what);
            assertEquals(170, compare("m1", "all").what);
        } finally {
            // Going back online in finally keeps later tests from running offline.
            online();
        }
    }
}
