// Stand-in: Glide 4's DownsampleStrategy under the shrunk name load.g (the served abstract class).
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public abstract class g extends DownsampleStrategy {
}
