// Stand-in: Glide 4's load.engine.DiskCacheStrategy under the shrunk name load.b.i (the served abstract class).
package com.bumptech.glide.load.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public abstract class i extends DiskCacheStrategy {
}
