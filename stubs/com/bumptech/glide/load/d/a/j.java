// Stand-in: Glide 4's load.resource.bitmap.BitmapTransformation under the shrunk name load.d.a.j (the served abstract class).
package com.bumptech.glide.load.d.a;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public abstract class j extends BitmapTransformation {
}
