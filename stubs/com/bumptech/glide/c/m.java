// Stand-in: Glide 4's manager.RequestManagerTreeNode under the shrunk name c.m (the served interface).
package com.bumptech.glide.c;

import com.bumptech.glide.manager.RequestManagerTreeNode;

public interface m extends RequestManagerTreeNode {
}
