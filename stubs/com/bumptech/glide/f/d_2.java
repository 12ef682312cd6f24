// Stand-in: Glide 4's request.RequestListener under the shrunk name f.d_2 (the served interface).
package com.bumptech.glide.f;

import com.bumptech.glide.request.RequestListener;

public interface d_2<R> extends RequestListener<R> {
}
