/*
 * Shared setup for the bridge tests. home() starts the server and device, marks the user as
 * returning, replaces the database, grants the permissions the first launch would have, launches
 * MainActivity, and waits for the config and device id. bridge() reads the React context out of
 * the activity, and Js records what callbacks receive. await and next are thin wrappers over the
 * AppHarness polling and started-intent queue.
 */
package com.sec.android.app.esd.proxy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.samsungmall.AppHarness;
import com.sec.android.app.esd.database.DatabaseHelper;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The home screen as a returning user opens it, and its bridge as JavaScript calls it. */
final class BridgeSupport {

    private BridgeSupport() {
    }

    /** A returning user on the stand-in device opens the home screen. */
    static MainActivity home() throws Exception {
        AppHarness.startServer();
        AppHarness.presentDevice();
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(false);
        // Called before the launch, so that MainActivity's first database use already gets the new
        // instance.
        freshDatabase();
        // What the first launch's agreement screen asked for, granted then.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        MainActivity home = (MainActivity) AppHarness.launch(new Intent(AppHarness.app(), MainActivity.class));
        // The home screen fetches the config and registers the device before JS asks for anything.
        ShoppersDelightApplication app = (ShoppersDelightApplication) AppHarness.app();
        // Waits so that the JavaScript calls in a test do not race the config fetch or device
        // registration. The await result is not checked here.
        await(() -> app.getConfigData() != null && new AppPreferences().getDeviceIdFromServer() != null);
        return home;
    }

    /** DatabaseManager outlives the test's Application: this test opens a database of its own. */
    static void freshDatabase() {
        // The static instance survives from earlier tests. Its helper is closed and the static
        // "instance" field is set to null, so that init builds a new manager. The close comes
        // before the file is deleted.
        DatabaseManager old = DatabaseManager.getInstance();
        if (old != null) {
            ((DatabaseHelper) ReflectionHelpers.getField(old, "helper")).close();
            ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        }
        // Deleting ESD.sqlite drops whatever earlier tests stored, such as categories kept for
        // offline use.
        AppHarness.app().deleteDatabase("ESD.sqlite");
        DatabaseManager.init(AppHarness.app());
    }

    /** The React context MainActivity's instance manager made, whose modules JavaScript calls. */
    static ReactContext bridge(MainActivity home) throws Exception {
        // Reads the private reactInstanceManager field by reflection. The context returned is the
        // one whose native modules answer callMethod.
        Field f = MainActivity.class.getDeclaredField("reactInstanceManager");
        f.setAccessible(true);
        return ((ReactInstanceManager) f.get(home)).getCurrentReactContext();
    }

    /** A JavaScript callback that keeps what it is called with. */
    static final class Js implements Callback {
        /**
         * Each invoke adds its whole argument array, so a callback called twice keeps both calls
         * in order.
         */
        final List<Object[]> calls = new ArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }

        Object first() {
            // The first argument of the first call, or null if the callback was never called.
            return calls.isEmpty() ? null : calls.get(0)[0];
        }
    }

    /** Idles the main looper until the condition holds, at most the harness's budget. */
    static boolean await(BooleanSupplier condition) {
        // Returns false when the budget runs out instead of throwing, so callers wrap it in
        // assertTrue.
        return AppHarness.within(condition);
    }

    /** The next screen the home screen (or the app) asked to start. */
    static Intent next(Activity home) {
        return AppHarness.nextStarted(home);
    }
}
