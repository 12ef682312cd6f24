/*
 * Stores recently viewed cart items through the String-keyed recent-view DAO. Adding replaces any
 * stored item with the same id. isMaxDataLimitReachedGetItem reports an item once twelve or more
 * are stored, but it does not delete anything itself.
 */
package com.sec.android.app.esd.database;

import com.sec.android.app.esd.wishlist.model.CartItem;

import java.util.List;

public class RecentViewHelper {
    private DatabaseHelper helper;
    private static final int MAX_RECENTS_LIMIT = 12;

    public RecentViewHelper(DatabaseHelper dbhelperobj) {
        this.helper = dbhelperobj;
    }

    public List<CartItem> getAllRecentViewData() {
        List<CartItem> rentViewList = null;
        try {
            rentViewList = this.helper.getRecentViewDao().queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return rentViewList;
    }

    public void addRecentViewData(CartItem rentViewData) {
        try {
            // Deleting by the item's id before creating means that re-adding a stored item
            // replaces its row instead of adding a second row with the same key.
            this.helper.getRecentViewDao().delete(rentViewData);
            this.helper.getRecentViewDao().create(rentViewData);

        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when at least one row was deleted; an empty table or a failed query gives
     * false.
     */
    public boolean deleteAllRecentViewData() {
        boolean isDeleted = false;
        try {
            List<CartItem> rentViewList = getAllRecentViewData();
            if (rentViewList != null && rentViewList.size() > 0) {
                int result = this.helper.getRecentViewDao().delete(rentViewList);
                if (result > 0) {
                    isDeleted = true;
                }
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    public void deleteRecentViewData(CartItem cartItem) {
        try {
            if (cartItem != null) {
                this.helper.getRecentViewDao().delete(cartItem);
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * With 11 rows this returns null; with 12 or more it returns the first row of queryForAll
     * without removing it. A failed query also gives null.
     */
    public CartItem isMaxDataLimitReachedGetItem() {
        List<CartItem> rentViewList = null;
        CartItem cartItem = null;
        try {
            rentViewList = this.helper.getRecentViewDao().queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        if(rentViewList!=null && rentViewList.size() >= MAX_RECENTS_LIMIT){
            return rentViewList.get(0);
        }
        return cartItem;
    }
}
