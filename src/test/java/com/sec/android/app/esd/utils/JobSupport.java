/*
 * Static helpers that the job tests build on top of AppHarness. They build the intents other apps
 * send, launch an activity and poll for the next intent it starts, and read back the latest toast
 * and dialog. They also tap dialog views by their text and reach the home screen's React context
 * to list the events it emitted. All waiting is done by idling the main looper in short steps, so
 * work queued on it runs between checks.
 */
package com.sec.android.app.esd.utils;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.ReactInstanceManager;
import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.sec.android.app.esd.homepage.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the utils/home job tests share: entry intents, waiting for the screen a start opens, toasts and dialogs. */
public final class JobSupport {

    private JobSupport() {
    }

    /** An intent for the app's manifest entries, as another app sends it. */
    public static Intent entry(String action) {
        // A filter that declares CATEGORY_DEFAULT only matches an implicit intent that carries it.
        // setPackage keeps resolution inside this app.
        Intent intent = new Intent(action).addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(AppHarness.app().getPackageName());
        return intent;
    }

    /** Starts the intent's activity and waits for the next screen it or the app opens. */
    public static Intent route(Intent intent) throws Exception {
        return next(AppHarness.launch(intent));
    }

    /** The next screen the activity (or the app) opens, waiting for it within the harness's budget. */
    public static Intent next(Activity from) {
        return next(from, AppHarness.BUDGET_MILLIS);
    }

    /** The next screen the activity (or the app) opens within capMillis, or null. */
    public static Intent next(Activity from, long capMillis) {
        // The deadline is wall-clock time. The loop always checks once before it gives up, so a
        // capMillis of 0 still returns a screen that was already started. Otherwise it idles 30 ms
        // between checks and returns null when the time runs out.
        long end = System.currentTimeMillis() + capMillis;
        Intent next;
        while ((next = AppHarness.nextStarted(from)) == null && System.currentTimeMillis() < end) {
            AppHarness.idle(30);
        }
        return next;
    }

    public static String screen(Intent intent) {
        // Returns null for a null intent and the component's short class name for an explicit
        // intent. An implicit intent gives its toString, so it still reads well in assertion
        // messages.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.toString();
    }

    /** Idles the main looper until the condition holds; fails after the harness's budget. */
    public static void await(BooleanSupplier condition) {
        AppHarness.await(condition);
    }

    /** The text of the last toast the app showed through ShopperDelightUtility.showToast. */
    public static String toast() {
        // Falls back to the plain toast text when no toast was shown or the toast has no custom
        // view. Otherwise it reads the toast_msg view of the app's custom layout.
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty list when there is no dialog or the latest one is no longer showing, so
        // callers can assert on the contents without a null check.
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : AppHarness.texts(dialog.getWindow().getDecorView());
    }

    /** Taps the view of the latest dialog that shows this text. */
    public static void tapDialog(String text) {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue("no " + text + " in the dialog", view != null);
        view.performClick();
        // Gives work that the click posts to the main looper time to run before the caller checks
        // the result.
        AppHarness.idle(100);
    }

    private static View find(View view, String text) {
        // Searches depth-first in child order and compares trimmed text without regard to case, so
        // "ok" matches a view labelled " OK ". The first match wins.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = find(group.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The React Native context of a home screen (the stand-in that JavaScript would run in). */
    public static ReactContext react(Activity home) throws Exception {
        // Reads MainActivity's private reactInstanceManager by reflection. The returned context is
        // null until that manager has created one.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("reactInstanceManager");
        field.setAccessible(true);
        return ((ReactInstanceManager) field.get(home)).getCurrentReactContext();
    }

    /** Names of the events emitted to JavaScript so far, with their data. */
    public static List<String> events(ReactContext context) {
        List<String> out = new ArrayList<>();
        // Holds the list's lock while copying, so an event added at the same time cannot change it
        // mid-loop. Each entry becomes "name=value".
        synchronized (context.getEmittedEvents()) {
            for (Map.Entry<String, Object> e : context.getEmittedEvents()) {
                out.add(e.getKey() + "=" + e.getValue());
            }
        }
        return out;
    }
}
