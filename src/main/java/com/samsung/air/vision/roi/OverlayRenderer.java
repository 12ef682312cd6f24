/*
 * Draws an overlay on a canvas each frame: animated feature-point circles built from the target's
 * boxes and, after a run of frames with a region present, the region's outline. Each draw call
 * reads the enabled flag, tracking state and result buffer from the shared RoiStateStore, and
 * reads the region and boxes from the JarCallback target. frameIndex counts frames since the
 * tracking state last changed and picks what to draw. Arrays indexed by box position carry each
 * point's stable-frame count, threshold, start time and alpha floor across calls.
 */
package com.samsung.air.vision.roi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

/**
 * Class to handle the rendering of the ROI box and the visual feature points.
 * 
 */
public class OverlayRenderer {

	/**
	 * Per-slot state indexed by a box's position in the array from getBoxes: startTimes is when
	 * that slot's circle began animating, and phases is its alpha floor.
	 */
	public long[] startTimes = new long[70];
	public int[] phases = new int[70];

	private int delta;
	public int[] stableFrames = new int[70];
	public int[] radii = new int[70];
	public Paint[] paints = new Paint[70];
	public int[] thresholds = new int[70];
	
	private Context context;
	private Paint fillPaint;
	private Paint whitePaint;

	private int frameIndex = 0;
	private int lastState;
	public SmartCropOverlay.JarCallback target;

	protected Paint strokePaint;
	private String tag = "AnimationDrawVer2";
	private boolean debug = true;
	private float[] roiBounds = new float[4];

	public OverlayRenderer(final SmartCropOverlay.JarCallback target, Context context) {
		frameIndex = 0;
		delta = 0;

		this.context = context;
		lastState = 0;
		this.target = target;

		strokePaint = createPaint(0xFF3957AC, 5, Paint.Style.STROKE);
		fillPaint = createPaint(0xFF3957AC, 1, Paint.Style.FILL);
		whitePaint = createPaint(0xFFFFFFFF, 1, Paint.Style.FILL);

		// Each slot gets a random alpha floor of 0 to 199 and a random stable-frame threshold of 0
		// to 10, so points appear and flicker out of step with each other.
		for (int i = 0; i < 70; i++) {
			phases[i] = (int) (Math.random() * 200);
			thresholds[i] = (int) (Math.random() * 11);
			stableFrames[i] = 0;
		}
	}

	public Paint createPaint(int color, int strokeWidth, Paint.Style style) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(style);
		return paint;

	}

	public void draw(Canvas canvas) {
		RoiStateStore store = RoiStateStore.getInstance(context);

		if (store.isRoiEnabled()) {
			if (debug == true) {
				Log.d(tag, "======================");
			}
			int frameState = store.getTrackingState();
			// A change in tracking state restarts the frame sequence below from zero.
			if (lastState != frameState) {
				frameIndex = 0;
				lastState = frameState;
			}
			Rect roi = target.getRoi();
			if (roi != null && roi.left != -1) {
				if (debug == true) {
					Log.d(tag, String.format("[Preview] ROI (%d,%d), (%d,%d)",
							roi.left, roi.top, roi.right, roi.bottom));
				}
				int left = roi.left;
				int top = roi.top;
				int right = roi.right;
				int bottom = roi.bottom;

			} else {
				if (debug == true) {
					Log.d(tag, String.format("[Preview] ROI [null]"));
				}
			}
			int[] buffer = store.getVfResult();
			if (roi != null && roi.left != -1) {
				if (buffer != null) {
					frameIndex++;
				} else {
					frameIndex = 0;
				}
				// frameIndex selects the output: frames 1 to 33 draw feature points, frames 34 to
				// 38 draw nothing, and from frame 39 on only the region outline is drawn. Right
				// after a state change, for example, 33 calls show points, a five-call gap
				// follows, and then the box appears.
				if (frameIndex < 33 && frameIndex > 0) {

					drawVisualFeatures(canvas);

				}
				else if (frameIndex == 33) {
					if (buffer != null) {
						drawVisualFeatures(canvas);
					} else {
						frameIndex = 0;
					}

				} else if (frameIndex > 33 && frameIndex < 38) {
					// nothing is drawn
				} else if (frameIndex == 38) {
					// nothing is drawn
				} else if (frameIndex > 38) {
					if (debug) {
						Log.d(tag, "ROI box is drawn");
					}
					roiBounds[0] = roi.left;
					roiBounds[1] = roi.top;
					roiBounds[2] = roi.right;
					roiBounds[3] = roi.bottom;

					canvas.drawRect(roiBounds[0], roiBounds[1], roiBounds[2],
							roiBounds[3], strokePaint);
				}
			} else {
				// Without a valid region (null, or left of -1), only feature points are drawn and
				// frameIndex keeps its value.
				drawVisualFeatures(canvas);

			}
		} else {
			if (debug == true) {
				Log.d(tag, "Move State");
			}
			// Disabling clears both stored regions, since any -1 coordinate stores null. It also
			// resets the tracking state to 0 and restarts the sequence, so re-enabling begins
			// again at frame one.
			store.setRoiRect(-1, -1, -1, -1);
			store.setRawRoiRect(-1, -1, -1, -1);
			store.setTrackingState(0);
			frameIndex = 0;
			lastState = 0;
		}
	}

	/**
	 * Draws one circle per box whose coordinates are both positive, once its slot has seen more
	 * consecutive state-0 frames than its threshold.
	 */
	public void drawVisualFeatures(Canvas canvas) {
		int x;
		int y;
		int size;
		int state;

		RoiBox[] boxes = null;
		try {

			boxes = this.target.getBoxes();
			if (boxes != null) {
				for (int i = 0; i < boxes.length; i++) {
					if (boxes[i].x > 0 && boxes[i].y > 0) {
						x = boxes[i].x;
						y = boxes[i].y;
						size = boxes[i].size;
						state = boxes[i].state;

						if (state == 0) {
							stableFrames[i] += 1;
						} else {
							stableFrames[i] = 0;
						}

						int sTemp = stableFrames[i];
						int thTemp = thresholds[i];

						if (debug == true) {
							Log.d("vfPoints",
									String.format(
											"Values are %d, %d, %d, %d: ", x,
											y, size, state));
						}

						// On the frame where the stable count equals the threshold, the start time
						// is stamped. With threshold 3, the third consecutive stable frame records
						// the time and the fourth is the first one drawn.
						delta = sTemp - thTemp;

						if (delta == 0) {
							startTimes[i] = System.currentTimeMillis();
						} else if (delta > 0) {
							// elapsed, in milliseconds since the stamp, drives the color, alpha
							// and radius below.
							long elapsed = System.currentTimeMillis()
									- startTimes[i];

							// Size
							if (size < 30) {
								// The base radius is recomputed from size on every frame, so the
								// scaling further down never compounds across frames.
								radii[i] = 5;
							} else if (size < 100) {
								radii[i] = 10;
							} else {
								radii[i] = 23;
							}

							// Color Type (Color / White)
							if (elapsed < 333) {
								paints[i] = whitePaint;
							} else {
								paints[i] = fillPaint;
							}

							// Alpha in Grow In Grow out
							// 0~267ms - Grow In
							if (elapsed <= 267) {
								// Alpha rises linearly to 255 over 267 ms; at 134 ms it is
								// 255*134/267, about 127.98, truncated to 127.
								paints[i].setAlpha((int) (255 * ((float) elapsed / 267)));
								// 268~300ms - Grow Out
							} else if (elapsed <= 300) {
								// At 268 ms, (1 - 32/33*0.7)*255 gives 81; at 300 ms the result is
								// 255.
								paints[i].setAlpha((int) ((1.0f - (300 - elapsed) / 33.0f * 0.7f) * 255.0f));
								// 301~333ms - Grow Out
							} else if (elapsed <= 333) {
								// At 301 ms the factor is 0.3 + 32/33*0.7, about 0.979, giving
								// 249; at 333 ms it is 0.3*255, giving 76.
								paints[i].setAlpha((int) ((0.3f + (333 - elapsed) / 33.0f * 0.7f) * 255.0f));
								// 334ms~ - Flick
							} else {
								// Alpha then cycles every 512 ms between 255 and the slot's floor.
								// With a floor of 100, cycle 0 gives 255, cycle 255 gives 100, and
								// cycle 511 returns to 255.
								float cycle = (elapsed - 333) % 512;
								if (cycle < 256) {
									paints[i].setAlpha((int) ((255 - cycle) / 255
											* (float) (255 - phases[i])
											+ phases[i]));
								} else {
									paints[i].setAlpha((int) ((cycle - 256) / 255
											* (float) (255 - phases[i])
											+ phases[i]));
								}
							}

							// inflate(333ms)
							if (elapsed < 333 && radii[i] != 5) {
								// monotonically increase with 65%
								radii[i] = (int) (1.65f * ((float) elapsed / 333)
										* radii[i]);
								// Deflate(333ms)
							} else if (elapsed <= 666 && radii[i] != 5) {
								// The radius grows toward 1.65 times the base over the first 333
								// ms (base 10 at 166 ms gives 8), then shrinks back to the base by
								// 666 ms (base 10 at 500 ms gives about 1.324*10, so 13). A radius
								// of 5 is never scaled.
								radii[i] = (int) ((1.65f - (elapsed - 333.0f) / 333 * 0.65f)
										* radii[i]);
							}

							canvas.drawCircle(x, y, radii[i], paints[i]);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception stops drawing the remaining boxes for this frame and is logged only
			// when debug is on.
			if (debug == true) {
				Log.d(tag, "Exception in onDrawVisualFeature");
			}
		}
	}
}
