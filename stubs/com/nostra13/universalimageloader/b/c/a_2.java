// Stand-in: Universal Image Loader's BitmapDisplayer under the shrunk name b.c.a_2 (a() is display());
// the served com.nostra13.universalimageloader.core.display.BitmapDisplayer.
package com.nostra13.universalimageloader.b.c;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public interface a_2 extends BitmapDisplayer {
    void a(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom);

    @Override
    default void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        a(bitmap, imageAware, loadedFrom);
    }
}
