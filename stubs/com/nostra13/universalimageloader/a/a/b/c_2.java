// Stand-in: Universal Image Loader's Md5FileNameGenerator under the shrunk name a.a.b.c_2 (the served class).
package com.nostra13.universalimageloader.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c_2 extends Md5FileNameGenerator {
}
