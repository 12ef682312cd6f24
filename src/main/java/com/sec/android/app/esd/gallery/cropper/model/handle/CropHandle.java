/*
 * CropImageView tests the TOP and BOTTOM prefixes and LEFT and RIGHT suffixes of these names.
 */
package com.sec.android.app.esd.gallery.cropper.model.handle;

/**
 * The part of the crop rectangle that a touch grabs: a corner, an edge, or the whole area.
 */
public enum CropHandle {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, BOTTOM, LEFT, RIGHT, CENTER
}
