/*
 * Gives three image source names fixed CaptureResult.Style values: imageFormat is PRIMARY,
 * GALLERY_SOURCE is SECONDARY and BIXBY_SOURCE is TERTIARY.
 */
package com.sec.android.app.esd.utils;

import com.sec.android.app.esd.utils.ads.CaptureResult;

public class ImageConstants {
    public static final CaptureResult.Style imageFormat = CaptureResult.Style.PRIMARY;
    public static final CaptureResult.Style GALLERY_SOURCE = CaptureResult.Style.SECONDARY;
    public static final CaptureResult.Style BIXBY_SOURCE = CaptureResult.Style.TERTIARY;
}
