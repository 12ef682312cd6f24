/*
 * Implements every loading callback with an empty body, so a subclass can override only the events
 * it needs, such as completion, and ignore start, failure and cancellation.
 */
package com.nostra13.universalimageloader.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class SimpleImageLoadingListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		// Do nothing
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Do nothing
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Do nothing
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		// Do nothing
	}
}
