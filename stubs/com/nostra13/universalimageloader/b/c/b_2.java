// Stand-in: Universal Image Loader's FadeInBitmapDisplayer under the shrunk name b.c.b_2 (the served class).
package com.nostra13.universalimageloader.b.c;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b_2 extends FadeInBitmapDisplayer {
    public b_2(int durationMillis) {
        super(durationMillis);
    }
}
