package com.samsung.air.vision.roi;

/**
 * 
 * Class container to hold boxes for VF mode.
 * 
 */
public class RoiBox {
	/**
	 * X coordinate of the box.
	 */
	int x;
	/**
	 * Y coordinate of the box.
	 */
	int y;
	/**
	 * State of the box; 0 counts as a stable frame.
	 */
	int state;
	/**
	 * Size of the box.
	 */
	int size;
}
