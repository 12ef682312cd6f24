package com.sec.android.app.esd.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;

import com.nostra13.universalimageloader.b.c.a_2;
import com.nostra13.universalimageloader.b.c_2;
import com.nostra13.universalimageloader.b.d_2;
import com.nostra13.universalimageloader.b.e_2;
import com.samsungmall.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

/**
 * Lazily created singleton that owns one configured image loader for the whole process; the first
 * caller's context is the one kept.
 */
public class ImageLoaderHelper {
    private static ImageLoaderHelper ImageLoaderHelper = null;
    private d_2 imageLoader;
    private Context context = null;
    private e_2.a_2 configBuilder;
    private c_2 displayOptions;
    private a_2 bitmapDisplayer;

    private ImageLoaderHelper() {
    }

    /**
     * Synchronized so two threads racing on first use cannot build two instances. The context is
     * used only on the first call, and later calls ignore their argument.
     */
    public synchronized static ImageLoaderHelper getInstance(Context context) {
        if (ImageLoaderHelper == null) {
            ImageLoaderHelper = new ImageLoaderHelper();
            ImageLoaderHelper.context = context;
            ImageLoaderHelper.setUpImageLoader();
        }
        return ImageLoaderHelper;
    }

    public d_2 getImageLoader() {
        return imageLoader;
    }

    /**
     * Builds the loader configuration but does not apply it. imageLoader is only fetched here, so
     * applyLoaderConfig must run before the loader is used with these settings.
     */
    private void setUpImageLoader() {
        // A failed mkdir is only logged, and setup continues. This directory is not passed to the
        // builder below.
        File sdCard = new File(context.getCacheDir(), "Samsung");
        if (!sdCard.exists()) {
            if (!sdCard.mkdir()) {
                Log.i("ESDImageLoader", "Failed to create directory");
            }
        }
        // density is read here but not used anywhere in this method.
        float density = context.getResources().getDisplayMetrics().density;

        configBuilder = new e_2.a_2(context);
        configBuilder.b(10);
        configBuilder.a(10);
        // Memory cache size depends on the device's total RAM in GB
        double memoryClassV1 = ShopperDelightUtility.getMemoryInfo(context).totalMem / 1073741824.0;
        // Tiers are 20 MB for up to 1 GB of RAM, 40 MB for up to 2 GB, and 80 MB above that. The
        // boundaries are inclusive on the upper side.
        if (memoryClassV1 <= 1) {
            configBuilder.a(new com.nostra13.universalimageloader.a.b.a.b_2(20 * 1024 * 1024));
        } else if (memoryClassV1 > 1 && memoryClassV1 <= 2) {
            configBuilder.a(new com.nostra13.universalimageloader.a.b.a.b_2(40 * 1024 * 1024));
        } else {
            configBuilder.a(new com.nostra13.universalimageloader.a.b.a.b_2(80 * 1024 * 1024));
        }
        // If the disk cache cannot be created, the IOException is printed and the builder keeps no
        // disk cache from this call.
        try {
            // The disk cache lives under files/images with a 100 MB cap. It is separate from the
            // cacheDir folder created above.
            File cacheDir = new File(context.getFilesDir(), "images");
            configBuilder.a(new com.nostra13.universalimageloader.a.a.a.a.b_2(cacheDir,
                    new com.nostra13.universalimageloader.a.a.b.c_2(), 100L * 1024 * 1024));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Loads run on a fixed pool of 5 threads, and that pool is never shut down here.
        configBuilder.a(Executors.newFixedThreadPool(5));
        // displayOptions must exist before being handed to the builder, so this call has to stay
        // ahead of the next line.
        createDisplayOptions();
        configBuilder.a(displayOptions);
        // LIFO runs the most recently queued load first.
        configBuilder.a(com.nostra13.universalimageloader.b.a.g.LIFO);
        imageLoader = d_2.a();
    }

    /**
     * Builds the shared display options. It is public, so calling it again replaces
     * bitmapDisplayer and displayOptions, but the builder keeps the instance it already received.
     */
    public void createDisplayOptions() {
        bitmapDisplayer = new a_2() {
            @Override
            public void a(Bitmap loadedBitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware yourView,
                    com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
                // The view can be null by this point, for example when it has been collected, so
                // drawing is skipped.
                if (yourView != null) {
                    // Any failure while setting the drawable is printed and swallowed, so one bad
                    // view cannot break the load callback.
                    try {
                        yourView.setImageDrawable(new BitmapDrawable(Resources.getSystem(), loadedBitmap));
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        };

        // The getDrawable overload that takes a theme exists only from API 21, so older releases
        // use the deprecated single-argument form.
        if (Build.VERSION.SDK_INT >= 21) {
            displayOptions = new c_2.a_2().a(Bitmap.Config.RGB_565)
                    .a(true)
                    .a(bitmapDisplayer)
                    .c(true)
                    .b(true)
                    .a(com.nostra13.universalimageloader.b.a.d_2.EXACTLY)
                    .a(context.getResources()
                            .getDrawable(R.drawable.tw_default_image_loading_thumb, null))
                    .b(context.getResources()
                            .getDrawable(R.drawable.tw_default_image_thumb))
                    .c(context.getResources()
                            .getDrawable(R.drawable.tw_default_image_thumb, null)).a();
        } else {
            displayOptions = new c_2.a_2().a(Bitmap.Config.RGB_565)
                    .a(true)
                    .a(bitmapDisplayer)
                    .c(true)
                    .b(true)
                    .a(com.nostra13.universalimageloader.b.a.d_2.EXACTLY)
                    .a(context.getResources()
                            .getDrawable(R.drawable.tw_default_image_loading_thumb))
                    .b(context.getResources()
                            .getDrawable(R.drawable.tw_default_image_thumb))
                    .c(context.getResources()
                            .getDrawable(R.drawable.tw_default_image_thumb)).a();
        }

    }

    /**
     * Applies the built configuration to the loader. It must follow getInstance, which already
     * guarantees setup ran, so the null branch only logs.
     */
    public void applyLoaderConfig() {
        if (imageLoader != null) {
            imageLoader.a(configBuilder.b());
        } else {
            Log.d("ESDImageLoader", "Image loader instanc is null");
        }
    }

}
