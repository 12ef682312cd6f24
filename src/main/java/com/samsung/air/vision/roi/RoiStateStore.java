/*
 * Holds shared region state in a lazily created singleton: the representative and raw rectangles,
 * an enabled flag, an integer tracking state and a fixed buffer of VF results. The rectangle
 * setters clear a rectangle to null when any coordinate is negative. Results are copied into the
 * buffer, and readers get either the stored Rect or the buffer array itself.
 */
package com.samsung.air.vision.roi;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

/**
 * A class to record the ROI coordinates.
 */
public class RoiStateStore {
	/**
	 * volatile so that the double-checked creation in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private volatile static RoiStateStore instance;
	
	private Context context;
	private Rect representRoi = null;
	private Rect secondaryRoi = null;
	/**
	 * Fixed at 1510 entries (6*250+10); setVfResult copies exactly this many.
	 */
	private int[] roiBuffer = new int[6 * 250 + 10];
	private int frameState = 0;
	private boolean detected = false;
	private boolean logging = true;
	

	private RoiStateStore(Context context) {
		this.context = context; 

	}

	/**
	 * Only the first call's context is kept; contexts passed to later calls are ignored.
	 */
	public static RoiStateStore getInstance(final Context context) {
		if (instance == null) {
            synchronized (RoiStateStore.class) {
                if (instance == null) {
                    instance = new RoiStateStore(context);
                }
            }
        }
		return instance;
	}

	public void setRoiRect(int left, int top, int right, int bottom) {
		if (logging) {
			Log.d("ROIINFO", String.format("setRepresentROI : %d %d %d %d",
					left, top, right, bottom));
		}
		if (left > -1 && top > -1 && right > -1 && bottom > -1) {
			representRoi = new Rect(left, top, right, bottom);
		} else {
			representRoi = null;
		}

	}

	public Rect getRoiRect() {
		return representRoi;
	}

	public void setRoiEnabled(boolean detected) {
		this.detected = detected;
	}
	
	public boolean isRoiEnabled() {
		return detected;
	}

	public void setTrackingState(int state) {
		frameState = state;
	}

	public int getTrackingState() {
		return frameState;
	}

	public void setRawRoiRect(int left, int top, int right, int bottom) {
		if (logging) {
			Log.d("ROIINFO", String.format("setRepresentROI : %d %d %d %d",
					left, top, right, bottom));
		}
		if (left > -1 && top > -1 && right > -1 && bottom > -1) {
			secondaryRoi = new Rect(left, top, right, bottom);
		} else {
			secondaryRoi = null;
		}
	}

	public Rect getRawRoiRect() {
		return secondaryRoi;
	}

	public void setVfResult(int[] pRoiBuffer) {

		if (pRoiBuffer != null) {
			for (int i = 0; i < roiBuffer.length; i++) {
				roiBuffer[i] = pRoiBuffer[i];
			}
		} else {
			// A null result only marks entry 0 as -1; the remaining entries keep their previous
			// values.
			roiBuffer[0] = -1;
		}
	}

	/**
	 * Returns the internal array rather than a copy, so later setVfResult calls change what
	 * earlier callers hold.
	 */
	public int[] getVfResult() {
		return roiBuffer;
	}

}
