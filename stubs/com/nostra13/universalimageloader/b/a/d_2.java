// Stand-in: Universal Image Loader's ImageScaleType under the shrunk name b.a.d_2; handed on as the
// served core.assist.ImageScaleType of the same name.
package com.nostra13.universalimageloader.b.a;

public enum d_2 {
    EXACTLY
}
