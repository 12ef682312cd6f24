/*
 * Static helpers that Robolectric tests call to set up the app's state: the API server started,
 * the device present, first launch done, and the network on, off or pointed at a bad path. They
 * also drive the main looper, read what the API server logged, and find or tap views by their
 * text. Network choices travel through the "esd.api.url" system property, so they reach only API
 * clients built after the call, and tests must switch before opening the screen under test. mark
 * and requests work as a pair: count before an action, then filter what arrived after that index
 * by path. open lays a launched screen out at a fixed size so that find and tap can reach the rows
 * of its lists.
 */
package com.sec.android.app.esd.textsearch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.samsungmall.AppHarness;
import com.samsungmall.stub.ShopStub;
import com.sec.android.app.esd.category.CategoryNetworkController;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the text search, category, review, notification and product page tests share. */
public final class TxtSupport {

    private TxtSupport() {
    }

    /** The stand-in server, the device, first launch done. */
    public static void returningUser() throws Exception {
        AppHarness.startServer();
        AppHarness.presentDevice();
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(false);
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper's clock forward: delayed posts and layout frames run. */
    public static void advance(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** No network: the device reports none and clients made from now on reach no server. */
    public static void offline() {
        // A null active network makes connectivity checks see none, and the property sends later
        // clients to a local address on port 9 instead of the started server's base.
        shadowOf((ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        System.setProperty("esd.api.url", "http://127.0.0.1:9/api/v1.0/");
    }

    /**
     * Reverses offline as far as these calls go: the device is presented again and the URL goes
     * back to the server's base through brokenServer(false).
     */
    public static void online() throws Exception {
        AppHarness.presentDevice();
        brokenServer(false);
    }

    /** Points the API clients made from now on at a path the server doesn't serve (404 with a RestError), or back. */
    public static void brokenServer(boolean broken) throws Exception {
        // The server's base URL is taken afresh on each call; the broken form keeps host and port
        // and swaps only the path, so ".../api/v1.0/" becomes ".../none/", and a base without that
        // segment stays unchanged.
        String base = AppHarness.startServer();
        System.setProperty("esd.api.url", broken ? base.replace("api/v1.0/", "none/") : base);
    }

    public static void await(BooleanSupplier condition) {
        AppHarness.await(condition);
    }

    /** The next screen the activity (or the app) starts, waiting for it within the harness's budget. */
    public static Intent next(Activity from) {
        return com.sec.android.app.esd.utils.JobSupport.next(from);
    }

    public static String screen(Intent intent) {
        // Gives the class name for explicit intents, the action for implicit ones, and null for no
        // intent, so assertions compare plain strings.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** The shop API requests the stand-in got from now on: call before, read after. */
    public static int mark() {
        // Pass the returned log size to requests as since; requests logged before the mark are
        // then skipped.
        return ShopStub.received("api").size();
    }

    public static List<JsonObject> requests(int since, String path) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonElement> all = ShopStub.received("api");
        // since must lie between 0 and the current log size or subList throws; each entry must be
        // a JSON object with a string "path" field, or the Gson getters throw.
        for (JsonElement e : all.subList(since, all.size())) {
            if (e.getAsJsonObject().get("path").getAsString().equals(path)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Lays the window out on a 480x1600 screen, so lists make their rows. */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor to 480x1600 whatever it asks for; layout then places it at
        // those same bounds, which it needs after measuring.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
    }

    public static String texts(Activity activity) {
        return AppHarness.texts(activity.getWindow().getDecorView()).toString();
    }

    /** The first view under root that shows this text. */
    public static View find(View root, String text) {
        // Depth-first and in child order, so the first match wins; the label is trimmed but the
        // comparison stays exact and case-sensitive.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = find(((ViewGroup) root).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // On failure the message lists every text in the window, which shows what was on screen
        // instead.
        assertTrue("no " + text + " on " + activity.getClass().getSimpleName() + ": " + texts(activity), view != null);
        view.performClick();
        // Idling 50 ms lets the work the click posts run before the caller checks anything.
        AppHarness.idle(50);
    }

    /** Fetches the category tree as the home screen's bridge does, so it is stored. */
    public static void storeCategories() {
        List<Message> got = new ArrayList<>();
        CategoryNetworkController controller = new CategoryNetworkController(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, because the looper recycles the original once
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        });
        controller.initNetworkLibrary();
        controller.getCategories(null, null);
        // Returns as soon as any message arrives, whether it reports success or failure.
        await(() -> !got.isEmpty());
    }

    /** Starts the screen and lays it out, so that its lists have their rows. */
    public static Activity open(Intent intent) throws Exception {
        Activity screen = AppHarness.launch(intent);
        layout(screen);
        return screen;
    }
}
