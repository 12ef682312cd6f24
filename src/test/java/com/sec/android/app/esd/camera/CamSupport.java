/*
 * Shared fixtures for the Robolectric tests of the viewfinder, gallery, first-launch and database
 * jobs. device() must run first in each test: it starts the harness server, marks the first launch
 * done, registers one back camera and rebuilds the database over an emptied ESD.sqlite. The other
 * helpers reach into a running screen: preview() and camera() find the CameraPreview and its
 * camera, openPreview() plays the system's surface callback and sends one frame so the camera is
 * live, and await()/awaitStarted() turn the main looper until something happens.
 * addToServerWishList() seeds the harness server over HTTP before a screen reads from it.
 */
package com.sec.android.app.esd.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What the camera, gallery, first-launch and database job tests share (not a test). */
public final class CamSupport {

    /**
     * Not instantiable; every helper is static.
     */
    private CamSupport() {
    }

    /** The API stand-in, the device, the agreement done, a back camera, and an empty ESD.sqlite. */
    public static void device() throws Exception {
        AppHarness.startServer();
        AppHarness.presentDevice();
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(false);
        // Camera id 0 faces back with sensor orientation 90, which the rotation test adds to the
        // rounded device angle.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // DatabaseManager outlives the test's Application: open this test's own database.
        DatabaseManager old = DatabaseManager.getInstance();
        // The old helper is closed and the static instance cleared before the file is deleted, so
        // init below builds a manager over the emptied ESD.sqlite and every test starts with no
        // rows.
        if (old != null) {
            ((com.sec.android.app.esd.database.DatabaseHelper) ReflectionHelpers.getField(old, "helper")).close();
            ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        }
        AppHarness.app().deleteDatabase("ESD.sqlite");
        DatabaseManager.init(AppHarness.app());
    }

    public static void grant(String... permissions) {
        shadowOf(AppHarness.app()).grantPermissions(permissions);
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app's connectivity checks see as offline; it affects
        // only this test's application.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds (within the harness's budget). */
    public static void await(BooleanSupplier condition) {
        // idle(0) first runs tasks already posted, so a condition they satisfy is seen before the
        // harness starts waiting.
        AppHarness.idle(0);
        AppHarness.await(condition);
    }

    /** The next activity started by the screen, waiting for it. */
    public static Intent awaitStarted(Activity activity) {
        // A one-element array lets the lambda keep the intent it found, since captured locals must
        // be effectively final; the assignment inside the condition keeps the first non-null
        // intent.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = AppHarness.nextStarted(activity)) != null);
        return next[0];
    }

    /** The text of the app's last toast (ShopperDelightUtility.showToast draws its own view). */
    public static String toast() {
        // Returns null when no toast has been shown, so tests can assert that none appeared.
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    public static File storage(String relative) {
        // Resolves under Robolectric's external storage directory, where the app writes captures
        // and bookmark copies.
        return new File(Environment.getExternalStorageDirectory(), relative);
    }

    /** A real JPEG of the given size. */
    public static byte[] jpeg(int width, int height) throws IOException {
        // A diagonal line keeps the image from being uniform; pixel x goes on row x*height/width
        // with integer division, e.g. for 64x48, x=63 lands on row 47, always inside the image
        // because x < width.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            image.setRGB(x, x * height / width, 0xFF2040);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoding through ImageIO gives onPictureTaken bytes a JPEG decoder accepts, and tests
        // compare the saved files byte for byte with this array.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    public static CameraPreview preview(Activity viewFinder) {
        // Expects the CameraPreview to be the first child of cameraFrame; any other layout fails
        // with a ClassCastException.
        return (CameraPreview) ((ViewGroup) viewFinder.findViewById(R.id.cameraFrame)).getChildAt(0);
    }

    public static Camera camera(Activity viewFinder) {
        // Reads the private field; it is null until the surface callback has opened the camera,
        // which the permission test relies on.
        return ReflectionHelpers.getField(preview(viewFinder), "camera");
    }

    /** The system's surface callback (which opens the camera), then one preview frame. */
    public static Camera openPreview(Activity viewFinder) {
        final Surface surface = new Surface();
        // The dynamic proxy answers only getSurface and returns null for every other method, so
        // surfaceChanged must not call a SurfaceHolder method that returns a primitive, which
        // would throw NullPointerException.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(CamSupport.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        // Format 0 and a 720 by 960 surface.
        preview(viewFinder).surfaceChanged(holder, 0, 720, 960);
        Camera camera = camera(viewFinder);
        // 640*480*3/2 = 460800 bytes, the size of one 640x480 YUV 4:2:0 frame at 12 bits per
        // pixel.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        return camera;
    }

    /** Adds a product to the stand-in's wish list of the device id the app holds. */
    public static void addToServerWishList(String luid, String mpid) throws IOException {
        // startServer() supplies the base URL the wish-list path is appended to.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.startServer() + "wishlists/@self/items").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // x-luid picks whose wish list receives the item; tests pass the same id they give
        // AppPreferences.
        c.setRequestProperty("x-luid", luid);
        try (OutputStream out = c.getOutputStream()) {
            // The mpid is placed in the JSON unescaped, so it must not contain quotes or
            // backslashes.
            out.write(("{\"mpid\":\"" + mpid + "\",\"quantity\":1}").getBytes(StandardCharsets.UTF_8));
        }
        // Any reply other than 200 fails the calling test with the status code.
        if (c.getResponseCode() != 200) {
            throw new IOException("stand-in answered " + c.getResponseCode());
        }
    }
}
