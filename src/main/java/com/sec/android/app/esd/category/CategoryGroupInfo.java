/*
 * A named group that owns the list of its child rows for the category list.
 */
package com.sec.android.app.esd.category;

import java.util.ArrayList;

/**
 * One group of the expandable category list and its child rows.
 */
public class CategoryGroupInfo {

    private String name;
    /**
     * Starts as an empty list, so getProductList is not null until setProductList replaces it. The
     * getter returns this list itself, so callers add children to it directly.
     */
    private ArrayList<CategoryChildInfo> productList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CategoryChildInfo> getProductList() {
        return productList;
    }

    public void setProductList(ArrayList<CategoryChildInfo> productList) {
        this.productList = productList;
    }
}
