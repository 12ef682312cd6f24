/*
 * Drives OutLinkActivity under Robolectric against a local stub server. setUp starts the server
 * and registers a device. Each test launches the activity with an intent, waits for the WebView to
 * receive a URL, then checks titles, dialogs, result intents, cookies and tracker posts. The call
 * helper talks to the same server over plain HTTP as the stored device, so placed can read back
 * the order the activity updated. tearDown ends everything the harness started, so no server or
 * activity carries into the next test.
 */
package com.sec.android.app.esd.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.samsungmall.stub.ShopStub;
import com.sec.android.app.esd.homepage.ConfigData;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Direct buy, cart checkout, info pages, the OrderCB bridge, the tracker. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

    private String api;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test gets its own server URL in api.
        api = AppHarness.startServer();
        AppHarness.presentDevice();
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    /**
     * Delegates to AppHarness.await. Callers pass lambdas that re-read activity or server state
     * each time they are evaluated.
     */
    static void waitFor(BooleanSupplier condition) {
        AppHarness.await(condition);
    }

    private static Intent buy(String offerId, String store) {
        return new Intent(AppHarness.app(), OutLinkActivity.class)
                .putExtra("pcp_outlink_type", "outlink_buy")
                .putExtra("srp_selected_offer_id", offerId)
                .putExtra("pcp_selected_store_name", store)
                .putExtra("x-did", "did-test")
                .putExtra("OUTLINK_URL", "http://shop.example/p/" + offerId);
    }

    /**
     * Returns the last dialog Robolectric recorded, cast to AlertDialog. It is null until some
     * dialog has been shown, which is what the waitFor conditions test for.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static WebView checkoutView(Activity a) {
        return a.findViewById(R.id.outlink_webview);
    }

    /**
     * Last URL handed to the checkout WebView, or null before anything was loaded. Tests wait for
     * this to turn non-null.
     */
    private static String loaded(Activity a) {
        return shadowOf(checkoutView(a)).getLastLoadedUrl();
    }

    private static JsonElement call(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        String luid = new AppPreferences().getDeviceIdFromServer();
        if (luid != null) {
            c.setRequestProperty("x-luid", luid);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
    }

    @Test
    public void directBuyOpensStoreCheckoutAndReportsTheOrder() throws Exception {
        // The pretext is checked straight after launch, before waiting for any page load.
        Activity checkout = AppHarness.launch(buy("m1.shopkart", "shopkart"));
        assertTrue(((TextView) checkout.findViewById(R.id.outLink_pretext)).getText().toString()
                .startsWith(checkout.getString(R.string.checkout_pretext1)));
        waitFor(() -> loaded(checkout) != null);
        String page = loaded(checkout);
        assertTrue(page, page.contains("/stub/checkout/ORD"));
        assertEquals(checkout.getString(R.string.outlink_Checkout),
                ((TextView) checkout.findViewById(R.id.outlink_title_text)).getText().toString());
        // The last path segment of the checkout URL is the server's order id. For example,
        // .../stub/checkout/ORD12 gives ORD12, which is later matched against the result intent
        // and the server's order list.
        String serverOrder = page.substring(page.lastIndexOf('/') + 1);

        // The store's page finishes loading; its script reports the order through the bridge.
        WebView view = checkoutView(checkout);
        ShadowWebView shadow = shadowOf(view);
        // Robolectric's WebView renders nothing, so the page-finished callback is fired by hand
        // with a URL under the checkout page. The OrderCB lookup then checks that the interface
        // was registered on the view.
        shadow.getWebViewClient().onPageFinished(view, page + "/done");
        Object bridge = shadow.getJavascriptInterface("OrderCB");
        assertNotNull("the page's script reaches OrderCB", bridge);
        // echo is called from its own thread, as page script would call a bridge, with
        // order_status 1 and order id S-77. Joining only guarantees the call was made, so the
        // resulting dialog is awaited rather than asserted at once.
        Thread js = new Thread(() -> ((MyOrderJsInterface) bridge).echo(
                "{\"order_status\":1,\"order_id\":\"S-77\",\"store_id\":\"shopkart\"}"));
        js.start();
        js.join();
        waitFor(() -> latestDialog() != null);

        AlertDialog dialog = latestDialog();
        assertEquals(checkout.getString(R.string.order_successful), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("S-77"));
        // The caller is answered with the store's order id, the store and the server order id
        // taken from the checkout URL.
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        Intent result = shadowOf(checkout).getResultIntent();
        assertEquals("S-77", result.getStringExtra("orderID"));
        assertEquals("shopkart", result.getStringExtra("store"));
        assertEquals(serverOrder, result.getStringExtra("serverOrderID"));

        // The server update may land after the dialog, so poll. A failed request counts as not
        // yet.
        waitFor(() -> {
            try {
                return placed(serverOrder) != null;
            } catch (Exception e) {
                return false;
            }
        });
        JsonObject order = placed(serverOrder);
        assertNotNull("the order was updated at the server", order);
        assertEquals("S-77", order.get("anid").getAsString());
    }

    /**
     * Scans this device's orders for the given server id in state PLACED. Returns null when none
     * matches, which lets the caller poll until the update arrives.
     */
    private JsonObject placed(String serverOrder) throws Exception {
        JsonArray mine = call("GET", api + "orders/@self", null).getAsJsonArray();
        for (JsonElement e : mine) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("order_id").getAsString().equals(serverOrder) && "PLACED".equals(o.get("state").getAsString())) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void directBuyWithAHeldConfigThatNamesNoScriptOpensCheckoutAtOnce() throws Exception {
        // Fetches a config from the server, strips its script fragments and installs it as the
        // held config. It then deletes payment_status.js from the files dir, so no script is
        // available from either source and checkout must open without one.
        ConfigData held = new Gson().fromJson(call("GET", api + "configs/20215", null), ConfigData.class);
        held.setJs_fragments(null);
        ((ShoppersDelightApplication) AppHarness.app()).setConfigData(held);
        new File(AppHarness.app().getFilesDir(), "payment_status.js").delete();
        Activity checkout = AppHarness.launch(buy("m1.shopkart", "shopkart"));
        waitFor(() -> loaded(checkout) != null);
        assertTrue(loaded(checkout), loaded(checkout).contains("/stub/checkout/ORD"));
    }

    @Test
    public void directBuyRefusedByServerShowsItsMessageAndCloses() throws Exception {
        Activity checkout = AppHarness.launch(buy("m2.megamart", "megamart"));
        // A refused offer ends either in an error dialog or in the activity finishing with a
        // toast, so the wait accepts both.
        waitFor(() -> checkout.isFinishing() || latestDialog() != null && latestDialog().isShowing());
        AlertDialog dialog = latestDialog();
        // With no dialog, the message is read from the toast_msg view of the custom toast.
        String shown = dialog != null ? shadowOf(dialog).getMessage().toString()
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
        assertTrue(shown, shown.contains("is not sold by"));
        if (dialog != null) {
            // An order error's dialog stays open until the user reads it and presses OK.
            assertFalse(checkout.isFinishing());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppHarness.idle(100);
        }
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void cartCheckoutSetsServerCookiesAndOpensCheckout() throws Exception {
        // Puts two of m1 into this device's cart on the server first. Cart checkout carries no
        // offer id or URL of its own.
        call("POST", api + "wishlists/@self/items", "{\"mpid\":\"m1\",\"store_id\":\"shopkart\",\"quantity\":2}");
        Intent intent = new Intent(AppHarness.app(), OutLinkActivity.class)
                .putExtra("pcp_outlink_type", "outlink_checkout")
                .putExtra("pcp_selected_store_name", "shopkart")
                .putExtra("x-did", "did-test");
        Activity checkout = AppHarness.launch(intent);
        waitFor(() -> loaded(checkout) != null);
        String page = loaded(checkout);
        assertTrue(page, page.contains("/stub/checkout/ORD"));
        // The cookie stored for the checkout URL must hold stub_cart equal to that URL's last
        // segment, tying the cart to that checkout.
        String cookie = CookieManager.getInstance().getCookie(page);
        assertNotNull(cookie);
        assertTrue(cookie, cookie.contains("stub_cart=" + page.substring(page.lastIndexOf('/') + 1)));
    }

    @Test
    public void termsPageShowsTitleAndLoadsUrl() throws Exception {
        String terms = api.replace("api/v1.0/", "stub/page/terms");
        Intent intent = new Intent(AppHarness.app(), OutLinkActivity.class)
                .putExtra("pcp_outlink_type", "outlink_about")
                .putExtra("terms_conditions", terms);
        Activity page = AppHarness.launch(intent);
        assertEquals(page.getString(R.string.outlink_Terms_conditions),
                ((TextView) page.findViewById(R.id.outlink_title_text)).getText().toString());
        // The about page loads the terms_conditions extra exactly as it was passed.
        assertEquals(terms, loaded(page));
    }

    @Test
    public void checkoutSessionIsTracked() throws Exception {
        // Counts the tracker posts seen before launch, so the first post caused by this launch is
        // the one at index before.
        int before = ShopStub.received("tracker").size();
        Intent intent = buy("m1.buyzone", "buyzone")
                .putExtra("Checkout_sessionData", "{\"screen_name\":\"PCP\",\"session_id\":\"s-1\"}");
        Activity checkout = AppHarness.launch(intent);
        waitFor(() -> ShopStub.received("tracker").size() > before);
        JsonObject sent = ShopStub.received("tracker").get(before).getAsJsonObject();
        assertEquals("PROCEED_CHECKOUT", sent.get("action").getAsString());
        // The session data says PCP, but the post says WEBVIEW, so the activity sets its own
        // screen name.
        assertEquals("WEBVIEW", sent.get("screen_name").getAsString());
        // After the back key, AppHarness.idle(100) gives pending work time before isFinishing is
        // checked.
        checkout.findViewById(R.id.outlink_backkey).performClick();
        AppHarness.idle(100);
        assertTrue(checkout.isFinishing());
    }
}
