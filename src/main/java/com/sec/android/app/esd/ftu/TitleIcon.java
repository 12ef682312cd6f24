/*
 * Holds a title and an icon drawable, set only by the package-private constructor and read through
 * two getters.
 */
package com.sec.android.app.esd.ftu;

import android.graphics.drawable.Drawable;

/**
 * bean class for ftu title-icon
 */
public class TitleIcon {

    private String title;
    private Drawable icon;

    TitleIcon(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
