// Stand-in: Glide 4's Priority under the shrunk name i; com.bumptech.glide.f.e hands it on as the served Priority of the same name.
package com.bumptech.glide;

public enum i {
    IMMEDIATE, HIGH, NORMAL, LOW
}
