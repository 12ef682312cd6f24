/*
 * Checks that the app's image loader, once applyLoaderConfig has run, downloads a PNG from the
 * harness's local server and sets it on a plain ImageView as a BitmapDrawable with a non-zero
 * width. The server and app state are ended after each test.
 */
package com.sec.android.app.esd.utils;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.samsungmall.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * The app's image loader (ImageLoaderHelper's configured Universal Image Loader) displays an image
 * from the API stand-in into an ImageView.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderHelperTest {

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    @Test
    public void anImageIsDisplayedIntoItsImageView() throws Exception {
        String base = AppHarness.startServer().replace("api/v1.0/", "");
        ImageLoaderHelper helper = ImageLoaderHelper.getInstance(AppHarness.app());
        helper.applyLoaderConfig();
        ImageView view = new ImageView(AppHarness.app());
        helper.getImageLoader().displayImage(base + "stub/img/x.png", view);
        // Polls up to 100 times, idling 50 ms each time, so the download has about five seconds
        // before the assertions below run.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) AppHarness.idle(50);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() > 0);
    }
}
