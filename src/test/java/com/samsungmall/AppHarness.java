/*
 * Static helpers for Robolectric tests, with no instance; the set of answered permission requests
 * is the only state, and it lasts for the whole JVM. Tests set up the server and device with
 * presentDevice, open screens with launch, and wait through await, within, idle and settle. They
 * inspect with nextStarted, texts and savePng, and call endAll at the end. All waiting runs the
 * main looper in short steps with real sleeps between, so work on background threads can post its
 * replies and have them handled.
 */
package com.samsungmall;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.samsungmall.stub.ShopStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * What the start and the tests share: the API stand-in, the device the app expects, starting an
 * activity from an intent as the system would, letting the main thread and the network settle, and
 * answering permission prompts as a user who grants them.
 */
public final class AppHarness {

    /**
     * Requests already granted, compared by identity. The shadow keeps returning its last request,
     * and this set stops settle from answering it twice; a new prompt is a new object, so it is
     * still answered.
     */
    private static final Set<Object> ANSWERED = Collections.newSetFromMap(new IdentityHashMap<>());

    /** How long a wait for what the app does in the background may take, on a loaded machine too. */
    public static final long BUDGET_MILLIS = 30_000;

    private AppHarness() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the API stand-in on a local port; the code's base-URL settings point at it. */
    public static String startServer() throws IOException {
        return ShopStub.start();
    }

    /**
     * A Samsung phone on a mobile network with a ready SIM, whose network reaches the internet: the
     * connectivity probe (an outside http address) goes through the JVM's HTTP proxy setting to the
     * API stand-in, which answers it; local addresses go direct.
     */
    public static void presentDevice() {
        try {
            // Parses the server's base URL; its host and port become the JVM-wide HTTP proxy.
            java.net.URI api = java.net.URI.create(startServer());
            // System properties last as long as the JVM, so the proxy stays set for every later
            // test.
            System.setProperty("http.proxyHost", api.getHost());
            System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setModel("SM-G960F");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available mobile network is made the active one, so connectivity checks
        // report being online over mobile data.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM with an operator name and code, for code that reads the telephony state.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setNetworkOperatorName("Local Mobile");
        shadowOf(tm).setNetworkOperator("40410");
    }

    /** Resolves the intent's activity through the manifest, then creates, starts and resumes it. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // Explicit intents keep their component; implicit ones take the first activity the
        // manifest resolves.
        if (intent.getComponent() == null) {
            List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalArgumentException("No activity in the manifest takes " + intent);
            }
            intent.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // setup() creates, starts and resumes the activity and makes it visible, in the order a
        // device would.
        controller.setup();
        // Gives 300 ms of main-looper time, granting any permission prompt, before the caller gets
        // the activity.
        settle(controller.get(), 300);
        return controller.get();
    }

    /**
     * Ends what the test started, as the end of its process would: destroys each activity still
     * alive (their subscriptions, receivers and listeners go with them), then waits until their
     * background work has ended, and has the API stand-in forget what the test searched (the
     * trending rows and suggestions of the next test would hold it), so that nothing of this test
     * reaches the next one.
     */
    public static void endAll() {
        // Stages are walked in declaration order, and each activity is taken from its own stage
        // through the rest of its lifecycle. Resumed ones are paused, stopped and destroyed;
        // stopped ones are only destroyed.
        for (Stage stage : Stage.values()) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                // As ActivityController moves an activity through the rest of its life.
                try {
                    if (stage == Stage.RESUMED) {
                        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
                    }
                    if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED || stage == Stage.RESTARTED) {
                        reflector(ActivityReflector.class, activity).performStop(true, "stop()");
                    }
                } catch (RuntimeException e) {
                    // One that finished in onCreate is only destroyed on a device (Robolectric's setup() resumed it all the same).
                    if (!activity.isFinishing()) {
                        // A failure in an activity that is not finishing reaches the test.
                        throw e;
                    }
                }
                // Activities not yet created or already destroyed get no onDestroy.
                if (stage != Stage.PRE_ON_CREATE && stage != Stage.DESTROYED) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
                }
            }
        }
        // Waits only after every activity is torn down, so work started during teardown is waited
        // for too.
        awaitQuiet();
        // Runs last, after requests have gone quiet, so no late search is recorded after the
        // reset.
        ShopStub.forgetSearches();
    }

    /** Waits until AsyncTask's pool is idle and the API stand-in has had no request for 300 ms. */
    public static void awaitQuiet() {
        // A queued task counts as busy just as a running one does.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // All three must hold in the same check; the 300 ms quiet window covers requests made
        // outside the AsyncTask pool.
        await(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && ShopStub.quietMillis() >= 300);
    }

    /** Runs the main looper until the condition holds; fails when it doesn't within the budget. */
    public static void await(BooleanSupplier condition) {
        // A timeout becomes a test failure rather than a returned false, so a caller cannot ignore
        // it.
        if (!within(condition)) {
            throw new AssertionError("condition not met within " + BUDGET_MILLIS + " ms");
        }
    }

    /** Runs the main looper until the condition holds or the budget is spent; whether it holds. */
    public static boolean within(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + BUDGET_MILLIS;
        // The condition is checked first, so one that already holds returns at once without
        // running the looper.
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after a failed check, so the condition is tested once
            // more after the last idle.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each 20 ms step runs queued main-thread work about three times, with 10 ms sleeps
            // between.
            idle(20);
        }
        return true;
    }

    /** Runs the main looper for a while, so that replies from background threads arrive. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so even idle(0) runs the looper twice, with one 10 ms sleep between.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Real sleeps give background threads time to post to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller and returns at once, skipping the final
                // looper run.
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        // Handles messages posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles, granting each permission prompt the activity shows, as a user would. */
    public static void settle(Activity activity, long millis) {
        idle(millis);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request;
        // The loop ends when the shadow returns null or a request already in ANSWERED. A new
        // prompt raised while handling the result is answered on the next turn.
        while ((request = shadow.getLastRequestedPermission()) != null && ANSWERED.add(request)) {
            // The grant is recorded first, so permission checks made inside
            // onRequestPermissionsResult already see it.
            shadowOf(app()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // Called directly on the activity with every result granted, under the request code
            // the activity used.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            // Gives the activity time to act on the grant, which may raise the next prompt.
            idle(millis);
        }
    }

    /** The next activity the screen (or the app) asked to start, or null; permission prompts are not screens. */
    public static Intent nextStarted(Activity activity) {
        Intent next;
        do {
            // Intents the activity started come first, then those started through the application;
            // each one read is removed from its queue.
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app()).getNextStartedActivity();
            }
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        // Permission-prompt intents were dropped by the loop, so they are used up as well.
        return next;
    }

    /** The texts the window shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed and blank ones skipped, so whitespace alone never becomes an
            // entry.
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        // Children are walked depth first in index order, which gives layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out, with width or height 0, is drawn at 480x800 instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates any missing parent folders and leaves existing ones as they are.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
