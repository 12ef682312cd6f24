// Stand-in: Glide 4's RequestBuilder under the shrunk name k (the base of the app's GlideRequestBuilder);
// a subclass of the served com.bumptech.glide.RequestBuilder whose shrunk members hand on to it.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.f.d_2;
import com.bumptech.glide.f.e;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;

public class k<TranscodeType> extends RequestBuilder<TranscodeType> {
    /** The builder's options (requestOptions) as GlideRequestBuilder sets them; handed on before each use. */
    protected e b;

    protected k(e_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide.a, requestManager, transcodeClass, context);
        b = (e) requestOptions;
    }

    @Override
    protected RequestOptions getMutableOptions() {
        // Unlike the single options field of Glide's RequestBuilder, the options here live in both
        // b and requestOptions and are synced only where b is written back, so a change made to
        // requestOptions alone is overwritten by b at the next use.
        requestOptions = b;
        return super.getMutableOptions();
    }

    /** getMutableOptions(). */
    public e a() {
        return (e) getMutableOptions();
    }

    @Override
    public RequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        super.apply(requestOptions);
        b = (e) this.requestOptions;
        return this;
    }

    public k<TranscodeType> a(e requestOptions) {
        return (k<TranscodeType>) apply(requestOptions);
    }

    /** listener(RequestListener). */
    public k<TranscodeType> a(d_2<TranscodeType> listener) {
        return (k<TranscodeType>) super.listener(listener);
    }

    /** addListener(RequestListener). */
    public k<TranscodeType> b(d_2<TranscodeType> listener) {
        return (k<TranscodeType>) super.addListener(listener);
    }

    public k<TranscodeType> a(Integer resourceId) {
        return (k<TranscodeType>) super.load(resourceId);
    }

    public k<TranscodeType> a(Object model) {
        return (k<TranscodeType>) super.load(model);
    }

    public k<TranscodeType> a(String string) {
        return (k<TranscodeType>) super.load(string);
    }

    /** clone(). */
    public k<TranscodeType> b() {
        requestOptions = b;
        k<TranscodeType> copy = (k<TranscodeType>) super.clone();
        copy.b = (e) copy.requestOptions;
        return copy;
    }

    @Override
    public ViewTarget<ImageView, TranscodeType> into(ImageView view) {
        requestOptions = b;
        return super.into(view);
    }

    /** into(ImageView). */
    public ViewTarget<ImageView, TranscodeType> a(ImageView view) {
        return into(view);
    }
}
