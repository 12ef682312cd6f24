/*
 * Wraps a view in a weak reference so that image loading does not keep it alive, and reports the
 * size, scale type and identity the loader needs. Width and height prefer the measured size and
 * fall back to layout parameters. Setting an image first checks that the caller is on the main
 * thread and that the view still exists. It then hands the strong view to the subclass's
 * setImageDrawableInto or setImageBitmapInto.
 */
package com.nostra13.universalimageloader.b.e;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class ViewAware implements com.nostra13.universalimageloader.core.imageaware.ImageAware {

	protected Reference<View> viewRef;
	/**
	 * Set to true by the one-argument constructor; when false, the size comes only from layout
	 * parameters.
	 */
	protected boolean checkActualViewSize;

	public ViewAware(View view) {
		this(view, true);
	}

	public ViewAware(View view, boolean checkActualViewSize) {
		if (view == null)
			throw new IllegalArgumentException("view must not be null");

		this.viewRef = new WeakReference<View>(view);
		this.checkActualViewSize = checkActualViewSize;
	}

	@Override
	public int getWidth() {
		View view = viewRef.get();
		if (view != null) {
			final ViewGroup.LayoutParams params = view.getLayoutParams();
			int width = 0;
			// Measured width is skipped for WRAP_CONTENT. If the view is not laid out yet and
			// reports 0, params.width is used instead, which is negative for MATCH_PARENT or
			// WRAP_CONTENT. Missing layout params or a collected view give 0.
			if (checkActualViewSize && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
				width = view.getWidth(); // Get actual image width
			}
			if (width <= 0 && params != null)
				width = params.width; // Get layout width parameter
			return width;
		} else {
			return 0;
		}
	}

	@Override
	public int getHeight() {
		View view = viewRef.get();
		if (view != null) {
			final ViewGroup.LayoutParams params = view.getLayoutParams();
			int height = 0;
			if (checkActualViewSize && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
				height = view.getHeight(); // Get actual image height
			}
			if (height <= 0 && params != null)
				height = params.height; // Get layout height parameter
			return height;
		} else {
			return 0;
		}
	}

	@Override
	public ViewScaleType getScaleType() {
		return ViewScaleType.CROP;
	}

	@Override
	public View getWrappedView() {
		return viewRef.get();
	}

	@Override
	public boolean isCollected() {
		return viewRef.get() == null;
	}

	@Override
	public int getId() {
		View view = viewRef.get();
		// After collection the wrapper's own hash is used, so a collected wrapper still returns a
		// stable id.
		return view == null ? super.hashCode() : view.hashCode();
	}

	@Override
	public boolean setImageDrawable(Drawable drawable) {
		// Returns false without touching the view when called off the main thread or after
		// collection; true means the subclass received the drawable.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			View view = viewRef.get();
			if (view != null) {
				setImageDrawableInto(drawable, view);
				return true;
			}
		} else {
			L.w("Can't set a drawable into view. You should call ImageLoader on UI thread for it.");
		}
		return false;
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			View view = viewRef.get();
			if (view != null) {
				setImageBitmapInto(bitmap, view);
				return true;
			}
		} else {
			L.w("Can't set a bitmap into view. You should call ImageLoader on UI thread for it.");
		}
		return false;
	}

	protected abstract void setImageDrawableInto(Drawable drawable, View view);

	protected abstract void setImageBitmapInto(Bitmap bitmap, View view);
}
