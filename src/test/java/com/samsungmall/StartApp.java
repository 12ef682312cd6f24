/*
 * Drives one scripted launch of the app for inspection. start() builds the first intent from
 * system properties, then loops up to start.screens times (default 6). Each pass launches through
 * AppHarness, answers the agreement screen, nudges the React home page, prints and saves the
 * screen, and takes the activity that screen started as the next intent. The harness server and
 * device are set up before the first launch.
 */
package com.samsungmall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (a run, not a test): starts the API stand-in, presents the device, then starts the app
 * from its manifest as the system does, with the launcher intent or the one given by the start.*
 * properties, and follows the activities each screen starts. For each screen it prints the class and
 * the texts shown and saves target/screens/NN-Class.png. On the first-launch agreement it acts as
 * the user: ticks the boxes, taps Next and grants the permissions asked for. On the home screen it
 * tells the bridge that the page has drawn, as the home screen's JavaScript would.
 *
 * mvn test -Dtest=StartApp [-Dstart.action=A] [-Dstart.data=URI] [-Dstart.type=MIME]
 *          [-Dstart.extras=key=value,key=value] [-Dstart.share=FILE] [-Dstart.screens=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + AppHarness.startServer());
        AppHarness.presentDevice();
        Intent intent = startIntent();
        int max = Integer.getInteger("start.screens", 6);
        // The run ends early when nextStarted yields null, meaning the screen started nothing; n
        // doubles as the two-digit screenshot prefix.
        for (int n = 1; intent != null && n <= max; n++) {
            Activity screen = AppHarness.launch(intent);
            // The agreement is answered and the home page nudged before show, so the saved screen
            // shows the settled state and any activity they start is what nextStarted returns.
            actAsUser(screen);
            homePageRendered(screen);
            show(n, screen);
            intent = AppHarness.nextStarted(screen);
        }
    }

    private static Intent startIntent() {
        String action = System.getProperty("start.action");
        String data = System.getProperty("start.data");
        String type = System.getProperty("start.type");
        String share = System.getProperty("start.share");
        Intent intent;
        // The launcher intent is used only when action, data and share are all absent; start.type
        // alone keeps the launcher intent but is still applied below.
        if (action == null && data == null && share == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            // Precedence is an explicit start.action, then ACTION_SEND when a share file is given,
            // then ACTION_VIEW; for example, only -Dstart.data=URI gives a VIEW intent carrying
            // that URI.
            intent = new Intent(action != null ? action : share != null ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (share != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share)));
            }
        }
        // Setting the package limits resolution to this app's components, even for the generic
        // VIEW and SEND actions.
        intent.setPackage(AppHarness.app().getPackageName());
        if (data != null || type != null) {
            // setDataAndType is used because Intent.setData and setType each clear the other; a
            // type with no data sets the data to null.
            intent.setDataAndType(data != null ? Uri.parse(data) : null, type);
        }
        String extras = System.getProperty("start.extras");
        if (extras != null) {
            for (String pair : extras.split(",")) {
                // Splits on the first '=' only, so a value may itself contain '='. A bare key gets
                // an empty String extra, so a=1,b gives a→"1" and b→"". Commas cannot occur inside
                // values.
                String[] kv = pair.split("=", 2);
                intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return intent;
    }

    /** A screen with a Next button (the first-launch agreement): tick what is unticked, then tap Next. */
    private static void actAsUser(Activity screen) {
        List<View> boxes = new ArrayList<>();
        // find fills boxes as a side effect of its walk. A null Next means this is not the
        // agreement screen, and nothing is clicked.
        View next = find(screen.getWindow().getDecorView(), boxes);
        if (next == null) {
            return;
        }
        for (View box : boxes) {
            box.performClick();
        }
        // The short idle gives the box clicks' handlers a chance to run before Next is tapped.
        AppHarness.idle(100);
        next.performClick();
        AppHarness.settle(screen, 300);
    }

    /**
     * The home screen's JavaScript (not part of the tree) tells the bridge once its page has drawn;
     * the app then replays the entry it was started with. The start does that in its place.
     */
    private static void homePageRendered(Activity screen) throws Exception {
        // Only fields declared on the activity's own class are scanned, not those of its
        // superclasses. Each ReactInstanceManager field whose context exists gets the call;
        // screens without one are left alone.
        for (Field field : screen.getClass().getDeclaredFields()) {
            if (field.getType() == ReactInstanceManager.class) {
                field.setAccessible(true);
                ReactInstanceManager manager = (ReactInstanceManager) field.get(screen);
                if (manager != null && manager.getCurrentReactContext() != null) {
                    manager.getCurrentReactContext().callMethod("ActivityStarter", "onReactHomePageRendered");
                    AppHarness.settle(screen, 300);
                }
            }
        }
    }

    private static View find(View view, List<View> boxes) {
        // CheckBox is a TextView subclass, so it is tested first. An unticked box is recorded and
        // the walk goes on; a TextView reading Next, trimmed and in any case, returns at once.
        if (view instanceof CheckBox && !((CheckBox) view).isChecked()) {
            boxes.add(view);
        } else if (view instanceof TextView && "next".equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        View found = null;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = find(group.getChildAt(i), boxes);
                // The first Next found is kept, but the loop still walks every later child so that
                // all unticked boxes in later subtrees are collected.
                found = found != null ? found : hit;
            }
        }
        return found;
    }

    private static void show(int n, Activity screen) throws Exception {
        System.out.println("== " + n + ": " + screen.getClass().getName());
        for (String text : AppHarness.texts(screen.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        // For example, screen 3 showing MainActivity is saved as
        // target/screens/03-MainActivity.png.
        File png = new File("target/screens", String.format("%02d-%s.png", n, screen.getClass().getSimpleName()));
        AppHarness.savePng(screen, png);
        System.out.println("   saved " + png);
    }
}
