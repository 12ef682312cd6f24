/*
 * Robolectric test that drives the viewfinder with a replaced ROIEngine and checks the region in
 * each coordinate space. Preview frames go in through the shadow camera, the overlay's threads
 * fill RoiStateStore, and the overlay's callback holds the region in screen space. A photo capture
 * must then start the next screen with the region mapped onto the photo.
 */
package com.samsung.air.vision.roi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;

import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.sec.android.app.esd.camera.CamSupport;
import com.sec.android.app.esd.camera.ViewFinderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The live region over the preview. The vision libraries are not on this machine, so
 * ROIEngine's native calls answer as a device's would for one object in the middle of the frame
 * (a 360x480 portrait working frame: the region 60,90-240,330); the overlay's threads, frame
 * scaling, region store and the mapping onto the photo are the app's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmartCropJobsTest.OneObjectEngine.class)
public class SmartCropJobsTest {

    /**
     * Robolectric runs these methods in place of ROIEngine's for as long as the test runs.
     */
    @Implements(ROIEngine.class)
    public static class OneObjectEngine {
        /**
         * Replaces the class's static initializer with nothing, so loading ROIEngine runs none of
         * its own static setup.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected long initVF(int width, int height) {
            // Any fixed handle works here, because the deInit methods below ignore it.
            return 1;
        }

        @Implementation
        protected int[] detectVF(long idx, byte[] data, long length, int format, int width, int height, int quality, boolean profiling) {
            int[] result = new int[6 * 250 + 10];
            result[2] = 1; // an object is in view
            result[3] = 1; // one feature box
            result[4] = 100;
            result[5] = 200;
            result[6] = 8;
            result[7] = 0;
            return result;
        }

        @Implementation
        protected int[] detectROI(byte[] data, long length, int format, int width, int height, int quality) {
            // Left, top, right and bottom in the 360x480 working frame; the same values must come
            // back through the photo intent below.
            return new int[]{60, 90, 240, 330};
        }

        @Implementation
        protected long initMT(byte[] frame, int width, int height, int left, int top, int right, int bottom) {
            return 2;
        }

        @Implementation
        protected int[] trackROI(long idx, byte[] frame, int width, int height, int[] result) {
            // Tracking keeps returning the detected region, so the region stays put from frame to
            // frame.
            return new int[]{60, 90, 240, 330, 0, 0};
        }

        @Implementation
        protected void deInitVF(long idx) {
        }

        @Implementation
        protected void deInitTrack(long idx) {
        }
    }

    @Before
    public void setUp() throws Exception {
        // Sets up the camera and grants both permissions before any activity starts.
        CamSupport.device();
        CamSupport.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Destroys the viewfinder and waits for its background work, so the overlay's state does
        // not carry into the next test.
        AppHarness.endAll();
    }

    @Test
    public void detectedRegionIsShownOverThePreviewAndSentWithThePhoto() throws Exception {
        // launch resumes the activity and runs its main thread for a while before returning.
        ViewFinderActivity vf = (ViewFinderActivity) AppHarness.launch(new Intent(AppHarness.app(), ViewFinderActivity.class));
        Camera camera = CamSupport.openPreview(vf);
        // The overlay is read from the private field roiDetector, so renaming that field breaks
        // this test.
        SmartCropOverlay overlay = ReflectionHelpers.getField(vf, "roiDetector");
        RoiStateStore store = RoiStateStore.getInstance(vf);
        // Sets the shared store's region to -1 on every side before the threads start, so the
        // values asserted below come from this run.
        store.setRoiRect(-1, -1, -1, -1);
        // What CameraPreview.startProcessing does where the smart-crop models are installed.
        overlay.startThreads();
        try {
            // One YUV 4:2:0 frame at 640x480 takes 1.5 bytes per pixel, 460,800 bytes; its
            // contents do not matter to the replaced engine.
            byte[] frame = new byte[640 * 480 * 3 / 2];
            // Each turn feeds the same frame again and runs the main looper, until the store holds
            // a region and tracking state 1 or the 30 s budget runs out.
            CamSupport.await(() -> {
                shadowOf(camera).invokePreviewCallback(frame);
                return store.getRoiRect() != null && store.getTrackingState() == 1;
            });
            // Preview pixels (640x480 sensor, portrait), then the 720x960 screen.
            assertEquals(new Rect(80, 120, 320, 440), store.getRoiRect());
            // In portrait the 640x480 sensor gives a 480x640 preview, 4/3 of the working frame, so
            // 60,90,240,330 became 80,120,320,440. The 720x960 screen is 1.5 times the preview,
            // which gives 120,180,480,660.
            assertEquals(new Rect(120, 180, 480, 660), overlay.getJarCallBack().getRoi());
            RoiBox[] boxes = overlay.getJarCallBack().getBoxes();
            // One box, from the single feature box that the replaced detectVF reports.
            assertEquals(1, boxes.length);

            // The click only asks for a picture; the JPEG is then handed to the preview's callback
            // directly.
            vf.findViewById(R.id.captureButton).performClick();
            // A 360x480 photo is 3/4 of the 480x640 preview, so 80,120,320,440 maps back to
            // 60,90,240,330.
            CamSupport.preview(vf).onPictureTaken(CamSupport.jpeg(360, 480), camera);
            Intent srp = CamSupport.awaitStarted(vf);
            // -9 cannot be one of the expected coordinates, so a missing extra fails instead of
            // passing as 0.
            assertEquals(60, srp.getIntExtra("left", -9));
            assertEquals(90, srp.getIntExtra("top", -9));
            assertEquals(240, srp.getIntExtra("right", -9));
            assertEquals(330, srp.getIntExtra("bottom", -9));
        } finally {
            // In finally, so the overlay's threads stop even when an assertion fails.
            overlay.stopThreads();
        }
        // Stopping the threads must clear the stored region.
        assertEquals(null, store.getRoiRect());
    }
}
