// Stand-in: Universal Image Loader's LruMemoryCache under the shrunk name a.b.a.b_2 (the served class).
package com.nostra13.universalimageloader.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class b_2 extends LruMemoryCache {
    public b_2(int maxSize) {
        super(maxSize);
    }
}
