/*
 * Checks that an outside entry arriving on first launch is sent by BroadcastLauncher to the splash
 * screen, then opened from the home page after JS reports onReactHomePageRendered, and not opened
 * again on a later render. Each test clears the first-launch flag right after the entry and drains
 * whatever the launch itself started. It then fires a render through the React bridge and waits
 * for the next started intent. A second render followed by a quiet wait must start nothing.
 */
package com.sec.android.app.esd.proxy;

import static com.sec.android.app.esd.proxy.BridgeSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ReactContext;
import com.samsungmall.AppHarness;
import com.sec.android.app.esd.camera.ViewFinderActivity;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.homepage.SplashScreen;
import com.sec.android.app.esd.searchresultspage.SearchResultsActivity;
import com.sec.android.app.esd.searchresultspage.SearchResultsData;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.BroadcastLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An outside entry that arrives on first launch is held while the agreement runs, then
 * replayed once the home page has drawn (JS onReactHomePageRendered), and only once.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchReplayJobsTest {

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so each test starts from a fresh harness.
        AppHarness.endAll();
    }

    /** The outside entry reaches BroadcastLauncher before the first launch is done: it goes on to the splash screen. */
    private static void enterOnFirstLaunch(Intent entry) throws Exception {
        // The flag must be true before the launch so that BroadcastLauncher treats the entry as
        // arriving during first launch and sends it to the splash screen.
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(true);
        // Aims the entry at BroadcastLauncher explicitly, whatever action or data it carries.
        entry.setClassName(AppHarness.app(), BroadcastLauncher.class.getName());
        Intent next = AppHarness.nextStarted(AppHarness.launch(entry));
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        // Cleared once the splash check passes, so the rest of the test runs as after a finished
        // first launch.
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(false);
    }

    private static Intent rendered(ReactContext js, MainActivity home) {
        // Stands in for JS reporting the home page drawn, the signal that releases the held entry.
        js.callMethod("ActivityStarter", "onReactHomePageRendered");
        // A one-element array lets the lambda store the intent it polled, because a lambda cannot
        // assign a local variable.
        Intent[] opened = new Intent[1];
        // Polls next(home) until it returns an intent and keeps that first non-null one.
        await(() -> (opened[0] = next(home)) != null);
        return opened[0];
    }

    /** Drawn again (JS renders the home page on each return to it): the entry is not replayed. */
    private static void nothingReplayed(ReactContext js, MainActivity home) {
        js.callMethod("ActivityStarter", "onReactHomePageRendered");
        // Gives a queued replay 500 ms to start before the check, so that a late replay still
        // fails the test.
        AppHarness.idle(500);
        assertNull(next(home));
    }

    // Text shared from another app is searched and its results open, as a share.
    @Test
    public void sharedTextIsSearchedOnceHomeIsDrawn() throws Exception {
        AppHarness.startServer();
        AppHarness.presentDevice();
        enterOnFirstLaunch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "earbuds"));
        MainActivity home = home();
        ReactContext js = bridge(home);
        // The loop ends only when next returns null, so the intent that rendered returns was
        // opened after the render and not by the launch.
        while (next(home) != null) {
            // what the launch itself opened
        }
        Intent srp = rendered(js, home);
        assertEquals(SearchResultsActivity.class.getName(), srp.getComponent().getClassName());
        // The share entry is tagged SHARE_VIA_TEXT and keeps the shared text as the search
        // keyword.
        assertEquals("SHARE_VIA_TEXT", srp.getStringExtra("esd.intent.action.LAUNCHED_FROM"));
        assertEquals("earbuds", srp.getStringExtra("esd.intent.action.SEARCH_KEYWORD"));
        // The serialized results must contain "Earbuds" with a capital E, which the lower-case
        // keyword alone does not supply.
        assertTrue(srp.getStringExtra(SearchResultsData.class.getName()).contains("Earbuds"));
        nothingReplayed(js, home);
    }

    // The camera, the text-search shortcut and a deals shortcut each open their screen once.
    @Test
    public void shortcutEntriesOpenTheirScreenOnce() throws Exception {
        AppHarness.startServer();
        AppHarness.presentDevice();
        // Here home is opened and drained before any entry, so all three entries are replayed into
        // the same running home page and bridge.
        MainActivity home = home();
        ReactContext js = bridge(home);
        while (next(home) != null) {
            // what the launch itself opened
        }
        enterOnFirstLaunch(new Intent("com.sec.android.app.esd.action.CAMERA").putExtra("LAUNCH_FROM", "CAMERA_APP"));
        Intent camera = rendered(js, home);
        assertEquals(ViewFinderActivity.class.getName(), camera.getComponent().getClassName());
        // The camera entry is sent with LAUNCH_FROM CAMERA_APP but must arrive with a different
        // LAUNCHED_FROM value.
        assertEquals("BIXBY_GALLERY", camera.getStringExtra("esd.intent.action.LAUNCHED_FROM"));
        // Each entry is followed by a second render so a repeated replay cannot be taken for the
        // next entry's screen.
        nothingReplayed(js, home);

        enterOnFirstLaunch(new Intent("com.sec.android.app.esd.action.TEXTSEARCH").putExtra("LAUNCH_FROM", "text"));
        assertEquals(TextSearchScreen.class.getName(), rendered(js, home).getComponent().getClassName());
        nothingReplayed(js, home);

        // A view intent with a custom-scheme URI is replayed as it came in: the same action and
        // the same data.
        Uri deals = Uri.parse("esd://deals/today");
        enterOnFirstLaunch(new Intent(Intent.ACTION_VIEW, deals).putExtra("LAUNCH_FROM", "deals"));
        Intent link = rendered(js, home);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(deals, link.getData());
        nothingReplayed(js, home);
    }
}
