/*
 * Typed wrapper over the base request builder k. Each single-letter override forwards to a named
 * method, and each named method calls the same letter method on super and casts the result back to
 * GlideRequestBuilder<TranscodeType>. Callers can therefore use either name and still get a typed
 * builder for chaining. placeholderResource and errorResource work differently: they replace the
 * options held in field b with a GlideRequestOptions carrying the new drawable id, and return this
 * builder itself.
 */
package com.sec.android.app.esd.utils;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.e_2;

public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.k<TranscodeType>
        implements Cloneable {

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.k a(@Nullable com.bumptech.glide.f.d_2 listener) {
        // Routing through requestListener, which calls super.a, keeps this override from calling
        // itself; a plain this.a(listener) here would recurse without end.
        return requestListener(listener);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.k a(@NonNull com.bumptech.glide.f.e requestOptions) {
        return applyOptions(requestOptions);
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
        return load(object);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.k a(@Nullable String string) {
        return loadString(string);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.k b() {
        // cloneRequest calls super.b(), not this.b(), so this override and clone() share one path
        // without looping.
        return cloneRequest();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.k b(@Nullable com.bumptech.glide.f.d_2 listener) {
        return addListener(listener);
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        return cloneRequest();
    }

    GlideRequestBuilder(@NonNull e_2 glide, @NonNull com.bumptech.glide.l requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        // Package-private, so only code in this package, such as GlideRequestManager.as, creates
        // builders directly.
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> placeholderResource(@DrawableRes int resourceId) {
        // When the options returned by a() are already GlideRequestOptions, the named setter is
        // called on them directly. Otherwise a fresh GlideRequestOptions first copies b through
        // apply, so earlier settings carry over before the placeholder id is set. Either way the
        // result is stored back in b.
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).placeholderResource(resourceId);
        } else {
            b = new GlideRequestOptions().apply(b).placeholderResource(resourceId);
        }
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> errorResource(@DrawableRes int resourceId) {
        if (a() instanceof GlideRequestOptions) {
            // Same two-branch scheme as placeholderResource, setting the error drawable id
            // instead.
            b = ((GlideRequestOptions) a()).errorResource(resourceId);
        } else {
            b = new GlideRequestOptions().apply(b).errorResource(resourceId);
        }
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyOptions(@NonNull com.bumptech.glide.f.e requestOptions) {
        // The cast assumes super.a returns an instance of this subclass; any other builder type
        // would raise ClassCastException here.
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> requestListener(@Nullable com.bumptech.glide.f.d_2<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.a(listener);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> addListener(@Nullable com.bumptech.glide.f.d_2<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.b(listener);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object object) {
        return (GlideRequestBuilder<TranscodeType>) super.a(object);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadString(@Nullable String string) {
        return (GlideRequestBuilder<TranscodeType>) super.a(string);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> cloneRequest() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }
}
