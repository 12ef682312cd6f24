// Stand-in: Glide 4's RequestManager under the shrunk name l (the base of the app's GlideRequestManager);
// a subclass of the served com.bumptech.glide.RequestManager whose shrunk members hand on to it.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.f.e;
import com.bumptech.glide.request.RequestOptions;

public class l extends RequestManager {
    protected final e_2 a;
    protected final Context b;

    public l(e_2 glide, h lifecycle, m treeNode, Context context) {
        super(glide.a, lifecycle, treeNode, context);
        a = glide;
        b = context;
    }

    /** as(Class). */
    public <R> k<R> a(Class<R> resourceClass) {
        return new k<>(a, this, resourceClass, b);
    }

    @Override
    public <R> RequestBuilder<R> as(Class<R> resourceClass) {
        return a(resourceClass);
    }

    public k<Drawable> a(Integer resourceId) {
        return (k<Drawable>) super.load(resourceId);
    }

    public k<Drawable> a(Object model) {
        return (k<Drawable>) super.load(model);
    }

    public k<Drawable> a(String string) {
        return (k<Drawable>) super.load(string);
    }

    /** asBitmap(). */
    public k<Bitmap> f() {
        return (k<Bitmap>) super.asBitmap();
    }

    /** asDrawable(). */
    public k<Drawable> g() {
        return (k<Drawable>) super.asDrawable();
    }

    /** setRequestOptions(RequestOptions). */
    protected void a(e requestOptions) {
        super.setRequestOptions(requestOptions);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Glide's RequestManager stores any RequestOptions it is given, whereas this stub first
        // copies options that are not an e into a new e.
        a(requestOptions instanceof e ? (e) requestOptions : (e) new e().apply(requestOptions));
    }
}
