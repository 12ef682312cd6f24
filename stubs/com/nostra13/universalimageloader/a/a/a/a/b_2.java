// Stand-in: Universal Image Loader's LruDiskCache under the shrunk name a.a.a.a.b_2 (the served class).
package com.nostra13.universalimageloader.a.a.a.a;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.IOException;

public class b_2 extends LruDiskCache {
    public b_2(File cacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize) throws IOException {
        super(cacheDir, fileNameGenerator, cacheMaxSize);
    }
}
