/*
 * Holds only a display name, set and read through its accessors.
 */
package com.sec.android.app.esd.category;

/**
 * One child row of the expandable category list.
 */
public class CategoryChildInfo {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
