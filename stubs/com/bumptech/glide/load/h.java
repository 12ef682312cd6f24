// Stand-in: Glide 4's load.Option under the shrunk name load.h; holds the served Option, which is final.
package com.bumptech.glide.load;

public final class h<T> {
    public final Option<T> a;

    public h(Option<T> option) {
        a = option;
    }
}
