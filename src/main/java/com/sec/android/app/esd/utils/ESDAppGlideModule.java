/*
 * Configures image loading for the whole app. Network fetches of URLs go through an OkHttp client
 * with 40 second connect and read timeouts and retry on connection failure. Images are cached on
 * internal storage and decoded in a 16-bit format by default.
 */
package com.sec.android.app.esd.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ESDAppGlideModule extends AppGlideModule {
    /**
     * Used as the name of the disk cache directory inside the app's internal cache folder.
     */
    private final String glideTag = "Glide";
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
         OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
         OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(client);
        // Replacing the GlideUrl to InputStream loader sends every URL image load through this
        // client instead of the default HTTP stack.
        glide.getRegistry().replace(GlideUrl.class, InputStream.class, factory);
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
        // 20 MB internal disk cache and RGB_565 decoding by default
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, glideTag, 20971520)).
                setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
    }

}
