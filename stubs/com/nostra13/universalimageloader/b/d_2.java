// Stand-in: Universal Image Loader's ImageLoader under the shrunk name b.d_2 the app uses; hands every
// call on to the served com.nostra13.universalimageloader.core.ImageLoader singleton, displaying into
// the library's ImageViewAware (b.e) with its no-op listener (b.f).
package com.nostra13.universalimageloader.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.b.e.ImageViewAware;
import com.nostra13.universalimageloader.b.f.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {
    private static final d_2 a = new d_2();
    private static final SimpleImageLoadingListener b = new SimpleImageLoadingListener();

    /** getInstance(). */
    public static d_2 a() {
        return a;
    }

    /** init(ImageLoaderConfiguration). */
    public void a(e_2 configuration) {
        ImageLoader.getInstance().init(configuration.a);
    }

    /** isInited(). */
    public boolean b() {
        return ImageLoader.getInstance().isInited();
    }

    /** clearMemoryCache(). */
    public void c() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /** clearDiskCache(). */
    public void d() {
        ImageLoader.getInstance().clearDiskCache();
    }

    /** displayImage(String, ImageView): the configuration's default options. */
    public void a(String uri, ImageView imageView) {
        a(uri, imageView, null);
    }

    /** displayImage(String, ImageView, DisplayImageOptions). */
    public void a(String uri, ImageView imageView, c_2 options) {
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView), options == null ? null : options.a, b);
    }
}
