/*
 * Wish-list operations behind one interface: setup through init() and teardown through release(),
 * loading the list, adding and deleting items, and cancelling in-flight requests.
 */
package com.sec.android.app.esd.wishlist;

import com.sec.android.app.esd.wishlist.model.CartAddRequest;
import com.sec.android.app.esd.wishlist.model.CartItem;

public interface WishListController {
    void init();
    void release();
    void fetchWishList(boolean refresh, String notificationId, String callerApp, String xdid, String xban);
    void addItem(CartAddRequest request, String xdid);
    void deleteItem(CartItem item, String xdid);
    void cancelPendingRequests();
}
