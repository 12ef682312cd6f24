// Stand-in: Glide 4's load.Transformation under the shrunk name load.l (the served interface).
package com.bumptech.glide.load;

public interface l<T> extends Transformation<T> {
}
