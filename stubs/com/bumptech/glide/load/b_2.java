// Stand-in: Glide 4's load.Key under the shrunk name load.b_2 (the served interface).
package com.bumptech.glide.load;

public interface b_2 extends Key {
}
