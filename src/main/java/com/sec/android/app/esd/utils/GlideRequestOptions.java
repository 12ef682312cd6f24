/*
 * Options subclass that pairs every overridden single-letter method of the base class f.e with a
 * named, final method returning GlideRequestOptions. Each override calls its named method, and
 * each named method calls the same letter signature on super and casts. A call made through either
 * name therefore runs the base logic once and never loops back into the override. The apply method
 * is how GlideRequestBuilder and GlideRequestManager convert plain base options into this type.
 */
package com.sec.android.app.esd.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class GlideRequestOptions extends com.bumptech.glide.f.e implements Cloneable {

    @Override
    @CheckResult
    public com.bumptech.glide.f.e a() {
        // copyOptions calls super.a() rather than this.a(), which keeps a() and copyOptions from
        // calling each other forever.
        return copyOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The FloatRange bound of 0 to 1 is an annotation checked by lint, not at run time, so
        // out-of-range values still reach super.a(float).
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e a(@DrawableRes int resourceId) {
        return placeholderResource(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e a(int width, int height) {
        // Overloads are chosen by argument types: a(int) sets the placeholder id, a(int, int) the
        // override size and a(boolean) the memory-cache flag. Changing a parameter type here can
        // silently bind a call to a different override.
        return override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e a(@Nullable Drawable drawable) {
        return placeholder(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e a(@NonNull com.bumptech.glide.f.e options) {
        return apply(options);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e a(@NonNull com.bumptech.glide.i priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e a(@NonNull com.bumptech.glide.load.b_2 signature) {
        return signature(signature);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e a(@NonNull com.bumptech.glide.load.d.a.j resourceTransformation) {
        return transform(resourceTransformation);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e a(@NonNull com.bumptech.glide.load.h key, @NonNull Object value) {
        return setOption(key, value);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e a(@NonNull com.bumptech.glide.load.l transformation) {
        return bitmapTransform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e a(boolean skipMemoryCache) {
        return skipMemoryCache(skipMemoryCache);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e b(@DrawableRes int resourceId) {
        // b(int) maps to the error drawable while a(int) maps to the placeholder; the two differ
        // only by letter.
        return errorResource(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e b(@NonNull com.bumptech.glide.load.b.i strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e b(@NonNull com.bumptech.glide.load.g strategy) {
        return downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e b(@NonNull Class resourceClass) {
        // The raw Class parameter matches the base signature; setResourceClass narrows it to
        // Class<?> before calling super.b.
        return setResourceClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e b(boolean dontAnimate) {
        return setDontAnimate(dontAnimate);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e c(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    /**
     * clone returns a copy through the base copy.
     */
    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        // Overrides Object.clone with a covariant GlideRequestOptions return type, so callers need
        // no cast.
        return copyOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e d() {
        return lock();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e e() {
        return autoClone();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.f.e f() {
        return unlock();
    }

    @Override
    @NonNull
    public com.bumptech.glide.f.e g() {
        return dontTransform();
    }

    @Override
    @NonNull
    public com.bumptech.glide.f.e h() {
        return dontAnimateOption();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Each cast in the named setters below assumes the super call returns a
        // GlideRequestOptions; any other subtype would throw ClassCastException.
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.a(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions setDontAnimate(boolean dontAnimate) {
        return (GlideRequestOptions) super.b(dontAnimate);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.b.i strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions priority(@NonNull com.bumptech.glide.i priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholder(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholderResource(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions errorResource(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.b(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.c(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions downsample(@NonNull com.bumptech.glide.load.g strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    @CheckResult
    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.a();
    }

    @CheckResult
    @NonNull
    public final <T> GlideRequestOptions setOption(@NonNull com.bumptech.glide.load.h<T> key, @NonNull T value) {
        // The type parameter ties value to the key's T at compile time. The letter override a(h,
        // Object) accepts any Object, so calls through it skip that check.
        return (GlideRequestOptions) super.a(key, value);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions setResourceClass(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions signature(@NonNull com.bumptech.glide.load.b_2 signature) {
        return (GlideRequestOptions) super.a(signature);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions transform(@NonNull com.bumptech.glide.load.d.a.j resourceTransformation) {
        return (GlideRequestOptions) super.a(resourceTransformation);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.d();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.e();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions unlock() {
        return (GlideRequestOptions) super.f();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions bitmapTransform(@NonNull com.bumptech.glide.load.l<Bitmap> transformation) {
        // Accepts only a transformation typed for Bitmap, whereas the raw override a(l) forwards
        // any l without that type check.
        return (GlideRequestOptions) super.a(transformation);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions apply(@NonNull com.bumptech.glide.f.e options) {
        // GlideRequestBuilder and GlideRequestManager call this on a fresh instance to copy the
        // settings of other options into this type. The argument is passed unchanged to super.a.
        return (GlideRequestOptions) super.a(options);
    }

    @NonNull
    public final GlideRequestOptions dontTransform() {
        // dontTransform and dontAnimateOption take no argument and, unlike the setters above,
        // carry no CheckResult annotation, so lint does not flag an ignored result.
        return (GlideRequestOptions) super.g();
    }

    @NonNull
    public final GlideRequestOptions dontAnimateOption() {
        return (GlideRequestOptions) super.h();
    }
}
