package com.sec.android.app.esd.wishlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sec.android.app.esd.wishlist.model.CartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON response for get wishlist api will be parsed to this bean class.
 */

public class WishListDataBean {

    /**
     * Comes from setXdid only, never from the response JSON.
     */
    public String getXdid() {
        return xdid;
    }

    public void setXdid(String xdid){
    this.xdid =xdid;}

    public WishListDataBean() {

    }

    @SerializedName("luid")
    @Expose
    private String luid;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("totalItemsCount")
    @Expose
    private Integer totalItemsCount;
    /**
     * Stays null when the response has no "items" key, so callers must null-check before size().
     */
    @SerializedName("items")
    @Expose
    private ArrayList<CartItem> items = null;
    private String xdid;

    /**
     * @return The luid
     */
    public String getLuid() {
        return luid;
    }

    /**
     * @param luid The luid
     */
    public void setLuid(String luid) {
        this.luid = luid;
    }

    /**
     * @return The state
     */
    public String getState() {
        return state;
    }

    /**
     * @param state The state
     */
    public void setState(String state) {
        this.state = state;
    }


    /**
     * @return The Items
     */
    public List<CartItem> getItems() {
        return items;
    }

    /**
     * @param items The items
     */
    public void setItems(ArrayList<CartItem> items) {
        this.items = items;
    }

    /**
     * @return The totalItemsCount
     */
    public Integer gettotalItemsCount() {
        return totalItemsCount;
    }

    /**
     * @param totalItemsCount The total item count in wish list
     */
    public void settotalItemsCount(Integer totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }
}
