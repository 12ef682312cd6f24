/*
 * Lazily builds one process-wide helper that prepares a Universal Image Loader configuration and
 * default display options from the first Context it receives. getInstance runs setUpImageLoader
 * once. That method sizes the caches, sets threading and LIFO order, and fetches the ImageLoader
 * singleton without initializing it. The configuration takes effect only when applyLoaderConfig
 * builds it and passes it to init, so callers must call getInstance and then applyLoaderConfig
 * before loading images.
 */
package com.sec.android.app.esd.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.samsungmall.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

public class ImageLoaderHelper {
    /**
     * Holds the singleton. Because the field reuses the class name, ImageLoaderHelper inside this
     * class's code refers to this field rather than the type.
     */
    private static ImageLoaderHelper ImageLoaderHelper = null;
    private ImageLoader imageLoader;
    private Context context = null;
    private ImageLoaderConfiguration.Builder configBuilder;
    private DisplayImageOptions displayOptions;
    private BitmapDisplayer bitmapDisplayer;

    private ImageLoaderHelper() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context is stored
     * only on that first call, and later calls ignore their argument.
     */
    public synchronized static ImageLoaderHelper getInstance(Context context) {
        if (ImageLoaderHelper == null) {
            ImageLoaderHelper = new ImageLoaderHelper();
            ImageLoaderHelper.context = context;
            ImageLoaderHelper.setUpImageLoader();
        }
        return ImageLoaderHelper;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    private void setUpImageLoader() {
        File sdCard = new File(context.getCacheDir(), "Samsung");
        if (!sdCard.exists()) {
            if (!sdCard.mkdir()) {
                Log.i("ESDImageLoader", "Failed to create directory");
            }
        }
        float density = context.getResources().getDisplayMetrics().density;

        configBuilder = new ImageLoaderConfiguration.Builder(context);
        configBuilder.threadPoolSize(10);
        configBuilder.threadPriority(10);
        // Memory cache size depends on the device's total RAM in GB
        double memoryClassV1 = ShopperDelightUtility.getMemoryInfo(context).totalMem / 1073741824.0;
        if (memoryClassV1 <= 1) {
            configBuilder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(20 * 1024 * 1024));
        } else if (memoryClassV1 > 1 && memoryClassV1 <= 2) {
            configBuilder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(40 * 1024 * 1024));
        } else {
            configBuilder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(80 * 1024 * 1024));
        }
        try {
            File cacheDir = new File(context.getFilesDir(), "images");
            // If LruDiskCache throws IOException, the stack trace is printed and the diskCache
            // call is skipped.
            configBuilder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir,
                    new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 100L * 1024 * 1024));
        } catch (IOException e) {
            e.printStackTrace();
        }

        configBuilder.taskExecutor(Executors.newFixedThreadPool(5));
        // createDisplayOptions must run before the next line, because it is what assigns
        // displayOptions; without it a null default would be passed.
        createDisplayOptions();
        configBuilder.defaultDisplayImageOptions(displayOptions);
        // LIFO processes the most recently queued image tasks first.
        configBuilder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
        imageLoader = ImageLoader.getInstance();
    }

    public void createDisplayOptions() {
        // The custom displayer wraps the decoded bitmap in a BitmapDrawable built on
        // Resources.getSystem(). A null view is skipped, and any exception from setting the
        // drawable is caught and printed, so it does not reach the loader.
        bitmapDisplayer = new BitmapDisplayer() {
            @Override
            public void display(Bitmap loadedBitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware yourView,
                    com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
                if (yourView != null) {
                    try {
                        yourView.setImageDrawable(new BitmapDrawable(Resources.getSystem(), loadedBitmap));
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        };

        // API 21 added the getDrawable(int, Theme) overload, so newer devices pass a null theme
        // and older ones use the single-argument form. Apart from that, both builds set the same
        // options, including RGB_565 decoding at 2 bytes per pixel.
        if (Build.VERSION.SDK_INT >= 21) {
            displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .displayer(bitmapDisplayer)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                    .showImageOnLoading(context.getResources()
                            .getDrawable(R.drawable.tw_default_image_loading_thumb, null))
                    .showImageForEmptyUri(context.getResources()
                            .getDrawable(R.drawable.tw_default_image_thumb))
                    .showImageOnFail(context.getResources()
                            .getDrawable(R.drawable.tw_default_image_thumb, null)).build();
        } else {
            displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .displayer(bitmapDisplayer)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                    .showImageOnLoading(context.getResources()
                            .getDrawable(R.drawable.tw_default_image_loading_thumb))
                    .showImageForEmptyUri(context.getResources()
                            .getDrawable(R.drawable.tw_default_image_thumb))
                    .showImageOnFail(context.getResources()
                            .getDrawable(R.drawable.tw_default_image_thumb)).build();
        }

    }

    /**
     * Builds a new configuration from configBuilder on each call. Display options that
     * createDisplayOptions assigns after setup are not picked up, since the builder still holds
     * the object given to it during setup.
     */
    public void applyLoaderConfig() {
        if (imageLoader != null) {
            imageLoader.init(configBuilder.build());
        } else {
            Log.d("ESDImageLoader", "Image loader instanc is null");
        }
    }

}
