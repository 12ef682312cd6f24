/*
 * Request manager subclass that hands out every request builder typed as GlideRequestBuilder. The
 * single-letter overrides forward to named methods, and those call super and cast the result. as()
 * instead builds a GlideRequestBuilder directly from the inherited fields a and b. The protected
 * a(options) override converts any incoming options to GlideRequestOptions before the base
 * receives them.
 */
package com.sec.android.app.esd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.e_2;

public class GlideRequestManager extends com.bumptech.glide.l {

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.k a(@NonNull Class resourceClass) {
        return as(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.k a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResource(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.k a(@Nullable Object object) {
        return loadAny(object);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.k a(@Nullable String string) {
        return loadString(string);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.k f() {
        return asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.k g() {
        return asDrawable();
    }

    public GlideRequestManager(@NonNull e_2 glide, @NonNull com.bumptech.glide.c.h connectivityMonitor,
                               @NonNull com.bumptech.glide.c.m requestTracker, @NonNull Context context) {
        super(glide, connectivityMonitor, requestTracker, context);
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // Passes inherited field a as the glide argument and b as the context argument, in the
        // order GlideRequestBuilder's constructor declares, with this manager as the request
        // manager.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The cast holds only if super.f() returns a GlideRequestBuilder; any other builder type
        // makes it throw ClassCastException, and the same applies to the casts below.
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.g();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadString(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.a(string);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.a(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadAny(@Nullable Object object) {
        return (GlideRequestBuilder<Drawable>) super.a(object);
    }

    @Override
    protected void a(@NonNull com.bumptech.glide.f.e requestOptions) {
        // Options already of this type pass through as they are. Others are copied into a new
        // GlideRequestOptions via apply, so the base only ever receives GlideRequestOptions from
        // this method.
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().apply(requestOptions));
        }
    }
}
