// Stand-in: Universal Image Loader's ImageLoaderConfiguration (+ Builder a_2) under the shrunk names the
// app uses; holds the served com.nostra13.universalimageloader.core.ImageLoaderConfiguration, which is final.
package com.nostra13.universalimageloader.b;

import android.content.Context;

import com.nostra13.universalimageloader.b.a.g;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.concurrent.Executor;

public final class e_2 {
    final ImageLoaderConfiguration a;

    e_2(ImageLoaderConfiguration configuration) {
        a = configuration;
    }

    public static class a_2 {
        private final ImageLoaderConfiguration.Builder a;

        public a_2(Context context) {
            a = new ImageLoaderConfiguration.Builder(context);
        }

        /** threadPriority(int). */
        public a_2 a(int threadPriority) {
            a.threadPriority(threadPriority);
            return this;
        }

        /** threadPoolSize(int). */
        public a_2 b(int threadPoolSize) {
            a.threadPoolSize(threadPoolSize);
            return this;
        }

        /** memoryCacheSizePercentage(int). */
        public a_2 c(int memoryCacheSizePercentage) {
            a.memoryCacheSizePercentage(memoryCacheSizePercentage);
            return this;
        }

        /** memoryCache(MemoryCache). */
        public a_2 a(MemoryCache memoryCache) {
            a.memoryCache(memoryCache);
            return this;
        }

        /** diskCache(DiskCache). */
        public a_2 a(DiskCache diskCache) {
            a.diskCache(diskCache);
            return this;
        }

        /** taskExecutor(Executor). */
        public a_2 a(Executor executor) {
            a.taskExecutor(executor);
            return this;
        }

        /** defaultDisplayImageOptions(DisplayImageOptions). */
        public a_2 a(c_2 options) {
            a.defaultDisplayImageOptions(options.a);
            return this;
        }

        /** tasksProcessingOrder(QueueProcessingType). */
        public a_2 a(g tasksProcessingType) {
            a.tasksProcessingOrder(QueueProcessingType.valueOf(tasksProcessingType.name()));
            return this;
        }

        /** denyCacheImageMultipleSizesInMemory(). */
        public a_2 a() {
            a.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        /** diskCacheExtraOptions(int, int, BitmapProcessor). */
        public a_2 a(int maxImageWidth, int maxImageHeight, BitmapProcessor processor) {
            a.diskCacheExtraOptions(maxImageWidth, maxImageHeight, processor);
            return this;
        }

        /** build(). */
        public e_2 b() {
            return new e_2(a.build());
        }
    }
}
