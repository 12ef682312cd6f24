// Stand-in: Glide 4's request.RequestOptions under the shrunk name f.e (the base of the app's
// GlideRequestOptions); a subclass of the served RequestOptions whose shrunk members hand on to it.
package com.bumptech.glide.f;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.i;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.d.a.j;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.l;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;

public class e extends RequestOptions {

    /** A copy (clone()). */
    public e a() {
        return (e) super.clone();
    }

    public e a(float sizeMultiplier) {
        return (e) super.sizeMultiplier(sizeMultiplier);
    }

    /** placeholder(int). */
    public e a(int resourceId) {
        return (e) super.placeholder(resourceId);
    }

    public e a(int width, int height) {
        return (e) super.override(width, height);
    }

    public e a(Drawable drawable) {
        return (e) super.placeholder(drawable);
    }

    public e a(e options) {
        return (e) super.apply(options);
    }

    public e a(i priority) {
        return (e) super.priority(Priority.valueOf(priority.name()));
    }

    public e a(b_2 signature) {
        return (e) super.signature(signature);
    }

    public e a(j transformation) {
        return (e) super.transform(transformation);
    }

    public <T> e a(h<T> key, T value) {
        return (e) super.set(key.a, value);
    }

    public e a(l<Bitmap> transformation) {
        return (e) super.transform(transformation);
    }

    public e a(boolean skipMemoryCache) {
        return (e) super.skipMemoryCache(skipMemoryCache);
    }

    /** error(int). */
    public e b(int resourceId) {
        return (e) super.error(resourceId);
    }

    public e b(com.bumptech.glide.load.b.i strategy) {
        return (e) super.diskCacheStrategy(strategy);
    }

    public e b(g strategy) {
        return (e) super.downsample(strategy);
    }

    /** decode(Class). */
    public e b(Class<?> resourceClass) {
        return (e) super.decode(resourceClass);
    }

    /** Animated images show their first frame only (dontAnimate) while this is true. */
    public e b(boolean dontAnimate) {
        return (e) super.set(GifOptions.DISABLE_ANIMATION, dontAnimate);
    }

    public e c(boolean onlyRetrieveFromCache) {
        return (e) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public e d() {
        return (e) super.lock();
    }

    public e e() {
        return (e) super.autoClone();
    }

    /** Unlock: an unlocked copy, as the served options have no unlock of their own. */
    public e f() {
        return (e) super.clone();
    }

    public e g() {
        return (e) super.dontTransform();
    }

    public e h() {
        return (e) super.dontAnimate();
    }
}
