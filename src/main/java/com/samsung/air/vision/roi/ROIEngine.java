package com.samsung.air.vision.roi;

import android.graphics.Rect;
import android.util.Log;

/**
 * 
 * Class to talk to native ROI calls.
 * 
 */
public class ROIEngine {

	private int quality = 90;
	private int windowSize = 17;
	private float scale = 1.0f;
	private float threshold = 0.8f;
	private float overlap = 0.4f;
	private int trackWindow = 22;
	private float trackThreshold = 0.8f;
	private int minFrames = 10;

	int width;
	int height;
	byte[] frame;

	static {
		// The three native libraries load once, in this order, when the class is initialised. If
		// one is missing, the class fails to initialise before any native call.
		System.loadLibrary("HprVisualEffect");
		System.loadLibrary("ROI");
		System.loadLibrary("smart_cropping");
	}

	public ROIEngine() {
		Log.d("ROIEngine", "Created");
	}

	/**
	 * Only the reference is stored. detectRoi reads this array later, so the caller must not
	 * refill it before detection.
	 */
	public void setFrame(byte[] frame, int w, int h) {
		this.frame = frame;
		this.width = w;
		this.height = h;
	}

	/**
	 * The returned native handle must be passed to releaseTrackingHandle when tracking ends.
	 */
	public long createTrackingHandle(byte[] frame, int width, int height, Rect roi) {
		long idx = initMT(frame, width, height, roi.left, roi.top, roi.right,
				roi.bottom);
		Log.d("ROIEngine", "Got tracking handle");
		return idx;
	}

	public int[] detectRoi() {
		// The frame length is one byte per pixel, for example 640 x 480 gives 307200. The frame is
		// passed with format 0.
		int frameLen = 1 * width * height;
		int[] result = detectROI(this.frame, frameLen, 0, width, height,
				this.quality);
		if (result != null) {
			Log.d("ROIEngine", "Length is " + result.length);
		} else {
			Log.d("ROIEngine", "Result is null");
		}
		return result;
	}

	public int[] track(byte[] frame, int width, int height, long idx,
			int[] box) {
		// box must hold at least four values, or this log line throws.
		Log.d("ROIEngine",
				String.format("ROI: %d %d %d %d", box[0], box[1], box[2],
						box[3]));
		return trackROI(idx, frame, width, height, box);
	}

	/**
	 * The returned native handle must be passed to releaseVfHandle when done.
	 */
	public long createVfHandle(int width, int height) {
		long idx = initVF(width, height);
		return idx;
	}

	public int[] processVf(byte[] frame, int width, int height,
			long idx, int profiling) {
		// Only the value 1 turns profiling on.
		boolean isProfiling = (profiling == 1);
		int frameLen = 1 * width * height;
		return detectVF(idx, frame, frameLen, 0, width, height, quality,
				isProfiling);
	}

	/**
	 * 
	 * Releases the native handle unless it is -1.
	 * 
	 */
	public void releaseVfHandle(long idx) {
		// -1 stands for "no handle" and is never passed to native code.
		if (idx != -1) {
			deInitVF(idx);
		}
	}

	/**
	 * 
	 * Releases the native handle unless it is -1.
	 * 
	 */
	public void releaseTrackingHandle(long idx) {
		if (idx != -1) {
			deInitTrack(idx);
		}
	}

	private final native int[] detectROI(byte[] data, long length, int format,
			int width, int height, int quality);

	private final native long initMT(byte[] frame, int width, int height,
			int left, int top, int right, int bottom);

	private final native int[] trackROI(long idx, byte[] frame, int width,
			int height, int[] result);

	private final native long initVF(int width, int height);

	private final native int[] detectVF(long idx, byte[] data, long length,
			int format, int width, int height, int quality, boolean isProfiling);

	private final native void deInitVF(long idx);

	private final native void deInitTrack(long idx);

}
