/*
 * Calls the home's ActivityStarter native method callGenericServerAPI through the React context
 * and records what its success and fail callbacks receive. call passes the full URL, its path
 * after v1.0/, the method, an empty header map and the parameters, then waits until either list
 * has an entry. Tests read the body and header map from success, or the Fail string from error.
 */
package com.sec.android.app.esd.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.samsungmall.AppHarness;
import com.sec.android.app.esd.profile.ProfilePanelJobsTest;
import com.sec.android.app.esd.profile.ProfileSignInJobsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The signed GET/POST client that the React Native home calls through callGenericServerAPI. */
@RunWith(RobolectricTestRunner.class)
public class GenericApiJobsTest {

    /**
     * Each callback invocation appends its arguments as one array. JUnit makes a new instance per
     * test, so the lists start empty in every test.
     */
    private final List<Object[]> success = new ArrayList<>();
    private final List<Object[]> error = new ArrayList<>();

    private void call(ReactContext react, String url, String method, WritableMap params) {
        Callback ok = success::add;
        Callback fail = error::add;
        // The second argument is the path after v1.0/ with a leading slash: .../api/v1.0/products
        // gives /products.
        react.callMethod("ActivityStarter", "callGenericServerAPI", url, "/" + url.substring(url.indexOf("v1.0/") + 5),
                method, new WritableNativeMap(), params, null, ok, fail);
        // Returns at the first answer of either kind, so each check expects one answer per call.
        ProfileSignInJobsTest.waitFor(() -> success.size() + error.size() > 0);
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    @Test
    public void getReturnsBodyAndHeadersToJavaScript() throws Exception {
        String api = AppHarness.startServer();
        AppHarness.presentDevice();
        ReactContext react = ProfilePanelJobsTest.home();
        WritableMap query = new WritableNativeMap();
        query.putString("q", "galaxy");
        call(react, api + "products", "GET", query);

        assertEquals(1, success.size());
        String body = (String) success.get(0)[0];
        assertTrue(body, body.contains("Galaxy Nova 5G Smartphone"));
        WritableMap headers = (WritableMap) success.get(0)[1];
        assertTrue(headers.getString("x-did").startsWith("did-"));
        assertEquals("SRP", headers.getString("x-res-type"));
        assertTrue(Integer.parseInt(headers.getString("Total-Count")) > 0);
    }

    @Test
    public void serverErrorAndUnsupportedMethodReportFail() throws Exception {
        String api = AppHarness.startServer();
        AppHarness.presentDevice();
        ReactContext react = ProfilePanelJobsTest.home();
        call(react, api + "no_such_listing", "GET", new WritableNativeMap());
        assertEquals(0, success.size());
        assertEquals("Fail", error.get(0)[0]);

        // Clearing the old failure lets the next wait see only the new answer, which then sits at
        // index 0.
        error.clear();
        call(react, api + "products", "DELETE", new WritableNativeMap());
        assertEquals(0, success.size());
        assertEquals("Fail", error.get(0)[0]);
    }
}
