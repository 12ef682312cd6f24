/*
 * Runs the settings profile panel and the home screen's React bridge under Robolectric, against a
 * server that setUp starts and tearDown ends. The home helper launches MainActivity as a returning
 * user and reads its React context by reflection. storeProfile PUTs profile JSON to the server, so
 * that later panel or bridge fetches have a profile to read. The rows and tapRow helpers lay out
 * the panel's RecyclerView and scan its visible rows. Tests either sign in first through
 * ProfileSignInJobsTest.signIn, or go from guest to signed in by feeding a result back to the
 * panel.
 */
package com.sec.android.app.esd.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.samsungmall.stub.ShopStub;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.wishlist.WishListScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The profile panel in SettingMainScreen, the profile for the React Native home. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePanelJobsTest {

    private String api;

    @Before
    public void setUp() throws Exception {
        // The URL is kept here because storeProfile needs it. The fetches made by the app's
        // screens find the server on their own.
        api = AppHarness.startServer();
        AppHarness.presentDevice();
    }

    @After
    public void tearDown() {
        // JUnit runs this even after a failed test, so whatever AppHarness started is ended every
        // time.
        AppHarness.endAll();
    }

    /** The home screen past the first launch, and its React Native context. */
    public static ReactContext home() throws Exception {
        // Written before the launch so that MainActivity starts as a returning user's home and not
        // the first-launch path.
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(false);
        Activity main = AppHarness.launch(new Intent(AppHarness.app(), MainActivity.class));
        // reactInstanceManager is a private field, read here by reflection. Renaming it in
        // MainActivity makes this getDeclaredField call throw NoSuchFieldException.
        Field f = MainActivity.class.getDeclaredField("reactInstanceManager");
        f.setAccessible(true);
        ReactContext react = ((ReactInstanceManager) f.get(main)).getCurrentReactContext();
        // Binds the context to this activity so that bridge calls which start screens go through
        // main. The tests then read those starts with AppHarness.nextStarted(main).
        react.setCurrentActivity(main);
        return react;
    }

    /** Stores a profile at the stand-in for the user of that token (as an earlier edit would have). */
    static void storeProfile(String api, String token, String json) throws Exception {
        // The x-ruto header carries the token, which decides whose profile is stored. A test must
        // use the same token here that it passed to signIn, or the app's fetch will not find the
        // profile.
        HttpURLConnection c = (HttpURLConnection) new URL(api + "user_profiles/@self").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("x-ruto", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode completes the exchange. A non-200 answer fails the test here, before any
        // screen tries to read a profile that was never stored.
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Lays out the RecyclerView at a fixed 480 by 2000 size so that it binds its rows. Only
     * children attached inside those bounds are listed; rows beyond them are not returned.
     */
    private static List<String> rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.profile_rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.profile_row_tv)).getText().toString());
        }
        return out;
    }

    /**
     * Looks only at children that are already attached, so the list must have been laid out first,
     * as rows() does. Each test here calls rows() before tapRow.
     */
    private static void tapRow(Activity a, String label) {
        RecyclerView rv = a.findViewById(R.id.profile_rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.profile_row_tv)).getText().toString().equals(label)) {
                row.performClick();
                return;
            }
        }
        // Reached when no attached row has exactly that text. The message names the label that was
        // missing.
        throw new AssertionError("no row " + label);
    }

    @Test
    public void settingsPanelForGuestOffersSignInAndMenu() throws Exception {
        ReactContext react = home();
        Activity main = react.getCurrentActivity();
        // Calls the bridge method the way JavaScript does. The screen it opens is read back as the
        // next intent started from main.
        react.callMethod("ActivityStarter", "navigateToSetting");
        Intent started = AppHarness.nextStarted(main);
        assertEquals(SettingMainScreen.class.getName(), started.getComponent().getClassName());

        // The captured intent is launched for real, which gives a live panel to inspect.
        Activity panel = AppHarness.launch(started);
        assertEquals("Hello!", ((TextView) panel.findViewById(R.id.profile_name)).getText().toString());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.profile_guestMsg).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.signin_btn_frameLayout).getVisibility());
        List<String> rows = rows(panel);
        // containsAll ignores row order and any extra rows. The list's toString is the failure
        // message.
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList(panel.getString(R.string.notifications),
                "Images", "My Wishlist", "My Orders", panel.getString(R.string.profile_settings))));

        tapRow(panel, "My Wishlist");
        assertEquals(WishListScreen.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());

        panel.findViewById(R.id.signin_btn).performClick();
        // The sign-in button starts ProfilePhoneNoScreen for a result with REQUEST_CODE_LOGIN. The
        // IntentForResult is kept so that the result can be fed back later.
        ShadowActivity.IntentForResult login = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(ProfilePhoneNoScreen.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(ProfileMainHelper.REQUEST_CODE_LOGIN, login.requestCode);

        // The sign-in completes (the sign-in screens store the login); the panel turns to the profile.
        ProfileSignInJobsTest.signIn("token-guest");
        // The preferences and the server profile must both be in place before receiveResult,
        // because the panel's refresh on that result reads them.
        storeProfile(api, "token-guest", "{\"firstname\":\"Meera\",\"mobile_number\":\"9822222222\"}");
        // The MobileNo extra matches what ProfilePhoneNoScreen returns when it finishes with
        // RESULT_OK.
        shadowOf(panel).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("MobileNo", "9822222222"));
        // The profile fetch is asynchronous, so the main looper runs until the name appears. The
        // assertion that follows gives a clearer failure message.
        ProfileSignInJobsTest.waitFor(() -> "Meera".equals(((TextView) panel.findViewById(R.id.profile_name)).getText().toString()));
        assertEquals("Meera", ((TextView) panel.findViewById(R.id.profile_name)).getText().toString());
        assertEquals(View.GONE, panel.findViewById(R.id.signin_btn_frameLayout).getVisibility());
    }

    @Test
    public void settingsPanelShowsSignedInProfileFromServer() throws Exception {
        // Signed in before the launch, so the panel's first load already treats the user as signed
        // in.
        ProfileSignInJobsTest.signIn("token-panel");
        storeProfile(api, "token-panel", "{\"firstname\":\"Asha\",\"mobile_number\":\"9812345678\",\"gender\":\"F\"}");
        Activity panel = AppHarness.launch(new Intent(AppHarness.app(), SettingMainScreen.class));
        ProfileSignInJobsTest.waitFor(() -> "Asha".equals(((TextView) panel.findViewById(R.id.profile_name)).getText().toString()));
        assertEquals("Asha", ((TextView) panel.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("9812345678", ((TextView) panel.findViewById(R.id.profile_mobileNo)).getText().toString());
        assertEquals(View.GONE, panel.findViewById(R.id.signin_btn_frameLayout).getVisibility());
        // rows() is called twice: once for the failure message and once for the check. Each call
        // lays the list out again.
        assertTrue(rows(panel).toString(), rows(panel).contains("My Addresses"));
        tapRow(panel, "My Addresses");
        assertEquals(MyAddressScreen.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInHomeReceivesProfileEvent() throws Exception {
        ProfileSignInJobsTest.signIn("token-home");
        storeProfile(api, "token-home", "{\"firstname\":\"Ravi\",\"mobile_number\":\"9811111111\"}");
        ReactContext react = home();
        // Events emitted while the home screen launched are cleared, so that get(0) is the one
        // this call produces.
        react.getEmittedEvents().clear();
        react.callMethod("ActivityStarter", "checkAndRetrieveProfileIfUserLoggedIn");
        ProfileSignInJobsTest.waitFor(() -> !react.getEmittedEvents().isEmpty());
        Map.Entry<String, Object> event = react.getEmittedEvents().get(0);
        assertEquals("ProfileDataReceive", event.getKey());
        assertNotNull(event.getValue());
        assertTrue(String.valueOf(event.getValue()), String.valueOf(event.getValue()).contains("\"firstname\":\"Ravi\""));
    }

    @Test
    public void profileFetchWithServerUnreachableEmitsNull() throws Exception {
        ProfileSignInJobsTest.signIn("token-x");
        ReactContext react = home();
        react.getEmittedEvents().clear();
        // The server is stopped so the fetch fails. The finally block restarts it even if waitFor
        // throws, so tearDown and later tests still have a server. The api field still holds the
        // URL from setUp.
        ShopStub.stop();
        try {
            react.callMethod("ActivityStarter", "checkAndRetrieveProfileIfUserLoggedIn");
            ProfileSignInJobsTest.waitFor(() -> !react.getEmittedEvents().isEmpty());
        } finally {
            AppHarness.startServer();
        }
        assertEquals("ProfileDataReceive", react.getEmittedEvents().get(0).getKey());
        // When the server can't be reached, the bridge still emits ProfileDataReceive, with a null
        // payload.
        assertEquals(null, react.getEmittedEvents().get(0).getValue());
    }
}
