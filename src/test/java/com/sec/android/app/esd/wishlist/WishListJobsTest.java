/*
 * Exercises the wishlist's network client and screen against the harness's local server. The
 * client reports each result as a Message to a main-looper Handler, which the test collects into
 * replies. reply() waits for one new message and returns the latest, so each client call is
 * followed by exactly one reply() before the next call. startSession performs the first fetch, so
 * later requests carry a device id.
 */
package com.sec.android.app.esd.wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.sec.android.app.esd.checkout.OutLinkActivity;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.wishlist.model.CartAddRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The wishlist screen, its network client, add to wishlist. */
@RunWith(RobolectricTestRunner.class)
public class WishListJobsTest {

    /**
     * Stores copies because the Looper recycles the original Message once handleMessage returns,
     * which would clear its what and obj.
     */
    private final List<Message> replies = new ArrayList<>();
    private WishListNetworkController client;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        AppHarness.presentDevice();
        client = new WishListNetworkController(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        client.init();
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    static void waitFor(BooleanSupplier condition) {
        AppHarness.await(condition);
    }

    private Message reply() {
        // Takes the count before waiting so that an earlier reply is never mistaken for the new
        // one. If two replies arrive during one wait, only the last is returned.
        int before = replies.size();
        waitFor(() -> replies.size() > before);
        assertTrue("a reply came", replies.size() > before);
        return replies.get(replies.size() - 1);
    }

    private static String toast() {
        // Unlike JobSupport.toast, this has no fallback: it expects a toast with the custom layout
        // to have been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    /** What the product page adds: the offer of one store, quantity 1. */
    private static CartAddRequest request(String mpid, String store, String title) {
        // Builds the offer from JSON through Gson, priced 19999 against an old price of 24999. The
        // offer id is mpid.store, for example "m2.buyzone", which the move-to-cart test checks
        // later.
        SearchMainData.OfferInfo offer = new Gson().fromJson("{\"pid\":\"" + mpid + "\",\"offer_id\":\"" + mpid + "." + store
                + "\",\"title\":\"" + title + "\",\"price\":{\"selling_price\":19999,\"maximum_price\":24999},"
                + "\"old_price\":{\"selling_price\":24999,\"maximum_price\":24999},\"prod_url\":\"http://shop.example/" + mpid + "\"}",
                SearchMainData.OfferInfo.class);
        CartAddRequest request = new CartAddRequest();
        request.setMpid(mpid);
        request.setStoreId(store);
        request.setQuantity(1);
        request.setOffer(offer);
        return request;
    }

    /** As at the app's start: the first wishlist load gets the device id the later requests carry. */
    private void startSession() {
        client.fetchWishList(false, null, null, null, null);
        reply();
    }

    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.wishlistscreen_listrv);
        // Measures the list and lays it out at 480 by 2000 so RecyclerView binds its first rows.
        // Without that layout pass, getChildAt(0) would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    @Test
    public void addToWishlistThenFetchAndDelete() {
        startSession();
        client.addItem(request("m1", "shopkart", "Galaxy Nova 5G Smartphone"), "did-1");
        Message added = reply();
        // These tests observe the client's message codes as follows: 30 after an add, 40 for a
        // refused add, 10 for a fetched list, 70 for a delete and 80 for a refused delete.
        assertEquals(30, added.what);
        // A positive id shows that the server stored the item and that its id was copied back into
        // the request the reply carries.
        assertTrue(((CartAddRequest) added.obj).getId() > 0);

        client.fetchWishList(false, null, null, null, null);
        Message fetched = reply();
        assertEquals(10, fetched.what);
        WishListDataBean bean = (WishListDataBean) fetched.obj;
        assertEquals(1, bean.getItems().size());
        assertEquals("m1", bean.getItems().get(0).getMpid());
        assertTrue("x-did from the response header", bean.getXdid().startsWith("did-"));

        client.deleteItem(bean.getItems().get(0), bean.getXdid());
        assertEquals(70, reply().what);
        client.deleteItem(bean.getItems().get(0), bean.getXdid());
        assertEquals("deleting it again is refused", 80, reply().what);
    }

    @Test
    public void addingAnUnknownProductIsRefused() {
        startSession();
        client.addItem(request("nope", "shopkart", "Unknown"), "did-1");
        assertEquals(40, reply().what);
    }

    @Test
    public void wishlistScreenListsItemsAndRemovesOne() throws Exception {
        startSession();
        client.addItem(request("m2", "buyzone", "Pixelite 7 Smartphone"), "did-1");
        assertEquals(30, reply().what);
        // The screen fetches the wishlist itself. The content layout becoming visible signals that
        // the fetch has finished.
        Activity screen = AppHarness.launch(new Intent(AppHarness.app(), WishListScreen.class));
        waitFor(() -> screen.findViewById(R.id.wishlistscreen_contentLayout).getVisibility() == View.VISIBLE);
        assertEquals("1 item", ((TextView) screen.findViewById(R.id.wishlistscreen_itemscounter)).getText().toString());
        View row = list(screen).getChildAt(0);
        assertEquals("Pixelite 7 Smartphone", ((TextView) row.findViewById(R.id.wishlistitem_product_title)).getText().toString());
        // The price is shown with a thousands separator, so 19999 appears as "19,999".
        assertTrue(((TextView) row.findViewById(R.id.wishlistitem_product_price_text)).getText().toString().contains("19,999"));

        row.findViewById(R.id.wishlistitem_move_to_cart).performClick();
        // Move to cart starts OutLinkActivity for a result with request code 1400. The intent
        // carries the chosen offer id, its store and the device id.
        ShadowActivity.IntentForResult buy = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(OutLinkActivity.class.getName(), buy.intent.getComponent().getClassName());
        assertEquals(1400, buy.requestCode);
        assertEquals("outlink_buy", buy.intent.getStringExtra("pcp_outlink_type"));
        assertEquals("m2.buyzone", buy.intent.getStringExtra("srp_selected_offer_id"));
        assertEquals("buyzone", buy.intent.getStringExtra("pcp_selected_store_name"));
        assertNotNull(buy.intent.getStringExtra("x-did"));

        // Removing the only item switches the screen to its empty layout and shows the removal
        // toast.
        row.findViewById(R.id.wishlistitem_remove).performClick();
        waitFor(() -> screen.findViewById(R.id.no_content_layout).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.item_remove_my_wihslist), toast());
        assertEquals(screen.getString(R.string.no_wishlist_heading),
                ((TextView) screen.findViewById(R.id.no_content_heading)).getText().toString());
    }
}
