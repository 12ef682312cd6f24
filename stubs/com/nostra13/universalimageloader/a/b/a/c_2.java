// Stand-in: Universal Image Loader's WeakMemoryCache under the shrunk name a.b.a.c_2 (the served class).
package com.nostra13.universalimageloader.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

public class c_2 extends WeakMemoryCache {
}
