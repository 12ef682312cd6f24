/*
 * Static helpers shared by the search-results tests. They put the app into a returning user's
 * state, drive the real search clients through a Handler and return their first reply, and build
 * the intents that the text-search screen and ActivityStarterModule send. They also find counts
 * and views on the launched page. Every wait goes through waitFor, so a reply that never comes
 * shows up as a false result, a null, or an exception in the caller rather than a hang. open()
 * combines results() and keywordIntent() and so sends one real search before each page launch.
 */
package com.sec.android.app.esd.searchresultspage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.textsearch.TextSearchApiClient;
import com.sec.android.app.esd.textsearch.TextSearchPresenterImpl;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the search-results tests share: the device and app state a returning user has, and the starters' intents. */
final class SrpTestSupport {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private SrpTestSupport() {
    }

    /** Stand-in server, the device, first launch done and the permissions granted at the prompts. */
    static void returningUser(boolean storage) throws Exception {
        AppHarness.startServer();
        AppHarness.presentDevice();
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(false);
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission is set explicitly either way, so the result never depends on what an
        // earlier call left.
        if (storage) {
            shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(AppHarness.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    static Activity launch(Intent intent) throws Exception {
        return AppHarness.launch(intent);
    }

    /** No network at all. */
    static void offline() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) AppHarness.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as having no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A user of this device id (x-luid) with these products in the stand-in's wish list. */
    static void wishList(String luid, String... mpids) throws Exception {
        // The same luid is stored as the app's device id, so the page's later requests carry the
        // x-luid used to fill the wish list here.
        new com.sec.android.app.esd.utils.AppPreferences().setDeviceIdFromServer(luid);
        for (String mpid : mpids) {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppHarness.startServer() + "wishlists").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("x-luid", luid);
            // The JSON is built by string concatenation, so each mpid must be plain text without
            // quotes or backslashes.
            c.getOutputStream().write(("{\"mpid\":\"" + mpid + "\"}").getBytes("UTF-8"));
            // Each product is posted separately and must get 200, so a failed setup stops the test
            // here.
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        }
    }

    /** Polls the main looper until the condition holds, at most the harness's budget. */
    static boolean waitFor(BooleanSupplier cond) {
        return AppHarness.within(cond);
    }

    /** The client as other packages use it (ActivityStarterModule, BroadcastLauncher): one search, the first message back. */
    static Message search(String keyword, String pickboxId, String listingId, String campaignId) {
        return search(keyword, pickboxId, listingId, campaignId, null);
    }

    static Message search(String keyword, String pickboxId, String listingId, String campaignId, String dealId) {
        List<Message> got = new ArrayList<>();
        // Message.obtain(msg) keeps a copy, because the Looper recycles the original once
        // handleMessage returns.
        SearchApiController api = new SearchApiController(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        api.initApi();
        // The arguments are the keyword, a page size of 50, page 1, the pickbox and listing ids,
        // the deal id, and the campaign id last. Everything else is left null or false.
        api.startTextSearchFilter(keyword, 50, 1, null, pickboxId, listingId, null, dealId, null, null, false, null, null, null,
                null, null, null, campaignId);
        // If no message arrives within the budget, waitFor returns false and get(0) throws.
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    /** The keyword search of the text-search screen (TextSearchPresenterImpl): its 200 result. */
    static SearchResultsData results(String keyword) {
        List<Message> got = new ArrayList<>();
        TextSearchApiClient api = new TextSearchApiClient(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        api.initApi();
        // TextSearchPresenterImpl.DEFAULT_LIMIT is used so the page gets as many results as the
        // real text-search screen asks for.
        api.startSearch(keyword, TextSearchPresenterImpl.DEFAULT_LIMIT, null, null, null, null, null, null);
        waitFor(() -> !got.isEmpty());
        // Asserting 200 stops the test at this point if the search fails, instead of failing later
        // on a bad cast of obj.
        assertEquals(200, got.get(0).what);
        return (SearchResultsData) got.get(0).obj;
    }

    /** The intent TextSearchPresenterImpl builds after a keyword search. */
    static Intent keywordIntent(String keyword, SearchResultsData data) {
        Intent intent = new Intent(AppHarness.app(), SearchResultsActivity.class);
        intent.putExtra("esd.intent.action.SEARCH_KEYWORD", keyword);
        intent.putExtra("esd.intent.action.SEARCH_TYPE", "Keyword");
        intent.putExtra("x-did", data.getXdid());
        // The results travel as Gson JSON under the class's full name as the key, which the page
        // parses back.
        intent.putExtra(SearchResultsData.class.getName(), new Gson().toJson(data, SearchResultsData.class));
        return intent;
    }

    /** The intent ActivityStarterModule.navigateToSearchResultsPage builds for a campaign card. */
    static Intent campaignIntent(SearchResultsData data) {
        Intent intent = new Intent(AppHarness.app(), SearchResultsActivity.class);
        // The campaign title stands in as the keyword. setFlags replaces all flags, leaving only
        // FLAG_ACTIVITY_NEW_TASK.
        intent.putExtra(SearchResultsData.class.getName(), new Gson().toJson(data, SearchResultsData.class));
        intent.putExtra("x-did", data.getXdid());
        intent.putExtra("esd.intent.action.SEARCH_KEYWORD", data.getSearchResultsTitle());
        intent.putExtra("esd.intent.action.SEARCH_TYPE", "Keyword");
        intent.putExtra("ShowOnlyTitle", true);
        intent.putExtra("esd.intent.action.LAUNCHED_FROM", "CAMPAIGN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The next activity the screen starts, waiting for network replies within the harness's budget. */
    static Intent nextStarted(Activity a) {
        // A one-element array lets the lambda store the intent. Once an intent is found, the
        // short-circuit stops any further nextStarted calls, so no later start is consumed. If
        // nothing starts in time, the result is null.
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = AppHarness.nextStarted(a)) != null);
        return next[0];
    }

    static List<String> texts(Activity a) {
        return AppHarness.texts(a.getWindow().getDecorView());
    }

    /** The visible view showing exactly this text. */
    static View viewWithText(View root, String text) {
        // Hidden views and their whole subtrees are skipped. The search is depth-first, and the
        // first match in child order wins.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters only, so a styled Spanned text still matches its plain
        // string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Text of the last toast (the app's toasts carry their own layout). */
    static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // The app's toasts use a custom view with a toast_msg TextView. Any other toast falls back
        // to Robolectric's recorded text.
        if (t.getView() != null && t.getView().findViewById(R.id.toast_msg) != null) {
            return ((TextView) t.getView().findViewById(R.id.toast_msg)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The keyword results page, opened as TextSearchPresenterImpl opens it. */
    static Activity open(String keyword) throws Exception {
        return launch(keywordIntent(keyword, results(keyword)));
    }

    /** The results grid. */
    static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.searchresults_list);
    }

    /** The product tiles of the grid (its deals, trending, banner and ad rows left out). */
    static int tiles(Activity a) {
        int n = 0;
        // View type 0 marks a product tile. Deals, trending, banner and two products, for example,
        // give 2.
        for (int i = 0; i < grid(a).getAdapter().getItemCount(); i++) if (grid(a).getAdapter().getItemViewType(i) == 0) n++;
        return n;
    }

    /**
     * The view of the grid's product tile at this index among the tiles, scrolled into view (rows
     * above it may fill the screen); null while the grid has changes not yet laid out.
     */
    static View tile(Activity a, int index) {
        // index counts only product tiles. With two header rows, index 0 finds adapter position 2.
        for (int i = 0; i < grid(a).getAdapter().getItemCount(); i++)
            if (grid(a).getAdapter().getItemViewType(i) == 0 && index-- == 0) {
                grid(a).scrollToPosition(i);
                // idle(0) runs the pending layout, so the holder for the scrolled-to position
                // exists when it is looked up.
                AppHarness.idle(0);
                RecyclerView.ViewHolder holder = grid(a).findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        return null;
    }
}
