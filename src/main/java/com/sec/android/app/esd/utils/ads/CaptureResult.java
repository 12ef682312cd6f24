/*
 * Immutable holder for one image's JPEG bytes, its source and its rotation, with the size read
 * lazily. The dimensions come from parsing the JPEG header once and caching the result, so the
 * pixels are never decoded here.
 */
package com.sec.android.app.esd.utils.ads;

import android.graphics.BitmapFactory;

/**
 * A captured or received image: its JPEG bytes, where it came from, and its rotation. Width and
 * height are those of the JPEG as stored, read from its header on first use.
 */
public class CaptureResult {

    /** Where the image came from: PRIMARY the camera, SECONDARY the gallery, TERTIARY Bixby. */
    public enum Style {PRIMARY, SECONDARY, TERTIARY}

    private final byte[] data;
    private final Style style;
    private final int rotation;
    /** True for an image handed in from outside the camera (gallery, Bixby). */
    private final boolean external;
    /**
     * Null until getWidth or getHeight first runs; after that it holds the sizes read from the
     * header.
     */
    private BitmapFactory.Options bounds;

    public CaptureResult(byte[] data, Style style, int rotation, boolean external) {
        this.data = data;
        this.style = style;
        this.rotation = rotation;
        this.external = external;
    }

    public CaptureResult(byte[] data, Style style, int orientation) {
        // Images built this way count as taken by the camera, since external is false.
        this(data, style, orientation, false);
    }

    public byte[] getImage() {
        return data;
    }

    /**
     * The size as stored, ignoring rotation: a 640x480 JPEG with rotation 90 still reports width
     * 640.
     */
    public int getWidth() {
        return getBounds().outWidth;
    }

    public int getHeight() {
        return getBounds().outHeight;
    }

    private BitmapFactory.Options getBounds() {
        if (bounds == null) {
            bounds = new BitmapFactory.Options();
            // Only the header is parsed, so no bitmap is allocated and decodeByteArray returns
            // null.
            bounds.inJustDecodeBounds = true;
            // If the bytes are not a decodable image, outWidth and outHeight stay at -1, and the
            // getters return that.
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        }
        return bounds;
    }
}
