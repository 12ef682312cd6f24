// Stand-in: Universal Image Loader's DisplayImageOptions (+ Builder a_2) under the shrunk names the app
// uses; holds the served com.nostra13.universalimageloader.core.DisplayImageOptions, which is final.
package com.nostra13.universalimageloader.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.b.a.d_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class c_2 {
    final DisplayImageOptions a;

    c_2(DisplayImageOptions options) {
        a = options;
    }

    public static class a_2 {
        private final DisplayImageOptions.Builder a = new DisplayImageOptions.Builder();

        /** resetViewBeforeLoading(boolean). */
        public a_2 a(boolean resetViewBeforeLoading) {
            a.resetViewBeforeLoading(resetViewBeforeLoading);
            return this;
        }

        /** cacheInMemory(boolean). */
        public a_2 b(boolean cacheInMemory) {
            a.cacheInMemory(cacheInMemory);
            return this;
        }

        /** cacheOnDisk(boolean). */
        public a_2 c(boolean cacheOnDisk) {
            a.cacheOnDisk(cacheOnDisk);
            return this;
        }

        /** considerExifParams(boolean). */
        public a_2 d(boolean considerExifParams) {
            a.considerExifParams(considerExifParams);
            return this;
        }

        /** bitmapConfig(Bitmap.Config). */
        public a_2 a(Bitmap.Config bitmapConfig) {
            a.bitmapConfig(bitmapConfig);
            return this;
        }

        /** displayer(BitmapDisplayer). */
        public a_2 a(BitmapDisplayer displayer) {
            a.displayer(displayer);
            return this;
        }

        /** imageScaleType(ImageScaleType). */
        public a_2 a(d_2 imageScaleType) {
            a.imageScaleType(ImageScaleType.valueOf(imageScaleType.name()));
            return this;
        }

        /** showImageOnLoading(Drawable). */
        public a_2 a(Drawable drawable) {
            a.showImageOnLoading(drawable);
            return this;
        }

        /** showImageForEmptyUri(Drawable). */
        public a_2 b(Drawable drawable) {
            a.showImageForEmptyUri(drawable);
            return this;
        }

        /** showImageOnFail(Drawable). */
        public a_2 c(Drawable drawable) {
            a.showImageOnFail(drawable);
            return this;
        }

        /** build(). */
        public c_2 a() {
            return new c_2(a.build());
        }
    }
}
