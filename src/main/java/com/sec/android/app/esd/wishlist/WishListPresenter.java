/*
 * Drives the wish-list screen: it builds a WishListNetworkController and a PDPNetworkController on
 * one ActivityHandler, starts loads, deletes and product-detail requests for screen positions, and
 * turns result codes in handleMessage into screen updates, toasts and activity launches.
 * initController() must run before loadWishList() or removeItem(), and initPdpPresenter() before
 * fetchProductDetail(). The cancelled flag is set by cancelRequests() and cleared by
 * fetchProductDetail(); while it is set, error toasts and the product-detail launch are muted. The
 * x-did from the last successful load is kept and handed to the out-link screen. release() tears
 * down both controllers, clears queued handler messages and drops the screen.
 */
package com.sec.android.app.esd.wishlist;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.samsungmall.R;
import com.sec.android.app.esd.checkout.OutLinkActivity;
import com.sec.android.app.esd.checkout.WebViewTracker;
import com.sec.android.app.esd.productcomparisionpage.VariantFilter;
import com.sec.android.app.esd.productdetailspage.PDPNetworkController;
import com.sec.android.app.esd.productdetailspage.ProductDetailActivity;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.common.ActivityHandler;
import com.sec.android.app.esd.wishlist.model.CartAddUpdateDeleteResponse;
import com.sec.android.app.esd.wishlist.model.CartItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

public class WishListPresenter {
    private enum WishListState {
        ADD_TO_CART_STATE,
        GET_CART_RESULTS_STATE,
        MOVE_FROM_WISHLIST_STATE,
        REFRESH_UI,
        DEFAULT
    }

    private WishListScreen screen;
    private WishListState state;
    private WishListController controller;
    /**
     * Product-detail request controller, created lazily by initPdpPresenter() on the same
     * uiHandler as the wish-list controller.
     */
    private PDPNetworkController pdpPresenter = null;
    /**
     * Set by fetchProductDetail() to "deals" or "normal" and read in case 410 to choose the Entry
     * extra.
     */
    private String productType = null;
    /**
     * Shared by both controllers and created by whichever init method runs first; release() clears
     * its queue and drops it.
     */
    private ActivityHandler uiHandler = null;
    /**
     * Item last chosen in buyNow(), null included; returned by getSelectedItem() and cleared on
     * release().
     */
    private CartItem selectedItem = null;
    /**
     * Set by cancelRequests() so that results arriving afterwards show no error toast or dialog
     * and case 410 opens nothing; cleared again by fetchProductDetail().
     */
    private boolean cancelled = false;
    /**
     * x-did of the last successful load (case 10), passed to OutLinkActivity; the local variable
     * of the same name in loadWishList shadows it and does not change it.
     */
    private String xdid;

    public WishListPresenter(WishListScreen screen) {
        this.screen = screen;
        state = WishListState.DEFAULT;
    }

    public void initController() {
        // A repeat call keeps the existing controller, and the handler is created here only if
        // initPdpPresenter() has not already made one.
        if(controller == null) {
            if(uiHandler == null) {
                uiHandler  = new ActivityHandler(screen);
            }
            controller = new WishListNetworkController(uiHandler);
            controller.init();
        }
    }

    public void loadWishList(boolean refresh) {
        if(controller != null) {
            String notificationId = null;
            String callerApp = null;
            String xdid = null;
            String xban = null;
            // Extras come from the intent that launched the screen; any missing extra, or a
            // missing intent, is passed on as null.
            if(screen.getIntent() != null) {
                notificationId = screen.getIntent().getStringExtra("notificationID");
                callerApp = screen.getIntent().getStringExtra("CALLER_APP");
                xdid = screen.getIntent().getStringExtra("x-did");
                xban = screen.getIntent().getStringExtra("x-ban");
            }
            controller.fetchWishList(refresh, notificationId, callerApp, xdid, xban);
        } else {
            Log.d("WishListPresenter", "Network Controller not initialized");
        }
    }

    public void removeItem(int position) {
        CartItem cartItem = screen.getCartItem(position);
        // With analytics on, the event is logged even for a null item, with only ACTION set; the
        // detailed event is logged only when an item exists.
        if (AnalyticsLogger.isEnabled()) {
            HashMap<String, String> cartItemMap = new HashMap<>();
            cartItemMap.put("ACTION", "REMOVE");
            if (cartItem != null) {
                cartItemMap.put("STORE", cartItem.getStoreId());
                cartItemMap.put("PRODUCT_TITLE", cartItem.getOffer().getProductTitle());
                cartItemMap.put("CATEGORY_PATH", cartItem.getCat_path());
                cartItemMap.put("PRICE", cartItem.getOffer().getPrice().getAmount().toString());
            }
            AnalyticsLogger.logEvent("WISHLIST_EVENT", cartItemMap);
            if (cartItem != null) {
                AnalyticsLogger.logEventWithDetails(screen.getApplicationContext(), "WISHLIST_SCREEN",
                        "WISHLIST_EVENT", "REMOVE", cartItem.getMpid(), -1L, cartItem.getCat_path());
            }
        }

        // Only a non-null item is deleted; its results, codes 70 and 80, are handled in
        // handleMessage. controller is used without a check, so initController() must have run.
        if (cartItem != null) {
            Log.d("WishListPresenter", "To Delete item postion is " + position + " Item id is " + cartItem.getId());
            screen.showLoading(screen.getString(R.string.remove_from_wishlist), false);
            controller.deleteItem(cartItem, cartItem.getXdid());
        }
    }

    public void buyNow(int position) {
        // Offline, only a toast is shown. Online, a DEEPLINK store opens the product URL with
        // ACTION_VIEW when some app resolves it and OutLinkActivity otherwise; a DEEPLINK item
        // without a URL opens nothing but is still logged as a buy-now.
        if(ShopperDelightUtility.isNetworkConnected()) {
            CartItem item = screen.getCartItem(position);
            selectedItem = item;
            if (item != null) {
                Log.d("WishListPresenter", " Calling Buy Now " + position + " Item id is " + item.getId());
                String outLinkType = ShopperDelightUtility.getStoreLinkUrl(item.getStoreId());
                if ("DEEPLINK".equals(outLinkType)) {
                    if (item.getOffer().getProductUrl() != null) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(item.getOffer().getProductUrl()));
                        if (intent.resolveActivity(screen.getApplicationContext().getPackageManager()) != null) {
                            screen.startActivity(intent);
                        } else {
                            openOutLink(item.getOffer().getOfferId(),
                                    item.getStoreId(), null, item.getOffer().getProductUrl());
                        }
                    }
                } else {
                    openOutLink(item.getOffer().getOfferId(),
                            item.getStoreId(), null, item.getOffer().getProductUrl());
                }

                AnalyticsLogger.logBuyNow(screen.getApplicationContext(),
                        item.getOffer(),
                        item.getStoreId(),
                        item.getMpid(),
                        item.getProduct_type(),
                        false,
                        null,
                        item.getCat_path());
            }
        } else {
            // A duration of 0 is Toast.LENGTH_SHORT.
            ShopperDelightUtility.showToast(screen.getString(R.string.no_internet_try_again), 0);
        }
    }

    public void openOutLink(String offerId, String storeName, WebViewTracker tracker, String productUrl) {

        // A non-empty offer id is required; otherwise a product-not-present toast is shown. The
        // result comes back to the screen with request code 1400, and a tracker, when given, is
        // passed along as Gson JSON.
        if (offerId != null && !offerId.isEmpty()) {
            Intent intent = new Intent(screen, OutLinkActivity.class);
            intent.putExtra("srp_selected_offer_id", offerId);
            intent.putExtra("pcp_selected_store_name", storeName);
            intent.putExtra("pcp_outlink_type", "outlink_buy");
            intent.putExtra("x-did", xdid);
            intent.putExtra("OUTLINK_URL", productUrl);
            if (tracker != null) {
                Gson trackerGson = new Gson();
                String checkout_sessionData = trackerGson.toJson(tracker);
                intent.putExtra("Checkout_sessionData", checkout_sessionData);
            }
            screen.startActivityForResult(intent, 1400);
        } else {
            ShopperDelightUtility.showToast(screen.getString(R.string.product_not_present), 0).show();
        }
    }

    /**
     * Stores a fresh bean in the application holding a new list with the same items, so later adds
     * or removals on the screen's list do not change the stored list. Only items are carried over,
     * not the x-did. wishListData must be non-null.
     */
    public void updateAppContext(WishListDataBean wishListData) {
        Log.d("WishListPresenter", "updating App Context with WishList Data");
        ShoppersDelightApplication appContext = (ShoppersDelightApplication)screen.getApplicationContext();
        WishListDataBean wishListDataContainer = new WishListDataBean();
        wishListDataContainer.setItems((wishListData.getItems() != null) ? new ArrayList<>(wishListData.getItems()) : null);
        appContext.setWishListData(wishListDataContainer);
    }

    public void handleMessage(android.os.Message msg) {
        switch(msg.what){
            case 10:
                WishListDataBean dataBean = (WishListDataBean) msg.obj;
                // Reverse the item order received from the server
                if(dataBean != null && dataBean.getItems() != null && dataBean.getItems().size() > 0) {
                    // The reversal happens in place, so the list later shown and saved is the
                    // reversed one.
                    Collections.reverse(dataBean.getItems());
                }
                // Keeps the load's x-did for later out-links before the bean is shown.
                xdid = dataBean.getXdid();
                updateAppContext(dataBean);

                if(screen != null) {
                    screen.displayWishList(dataBean);
                    screen.hideLoading();
                }
                break;

            // Any load failure, a clock conflict (102) included, closes the screen after the toast,
            // which is skipped after a cancel; an empty message falls back to the generic error text.
            case 20:
            case 102:
                String errorMessage = (String) msg.obj;
                if (!cancelled) {
                    ShopperDelightUtility.showToast(TextUtils.isEmpty(errorMessage) ? screen.getString(R.string.all_internal_erroos) : errorMessage, Toast.LENGTH_SHORT);
                }
                if(screen != null) {
                    screen.hideLoading();
                    screen.finish();
                }
                break;

            case 70:
                // obj is the delete response, whose id the controller has already matched to the
                // requested item, so that id picks the row to remove.
                Integer id = ((CartAddUpdateDeleteResponse)msg.obj).getId();
                Log.d("WishListPresenter", "Item to delete is " + id );
                screen.removeItem(id);
                ShopperDelightUtility.showToast(screen.getString(R.string.item_remove_my_wihslist), Toast.LENGTH_SHORT);

                // After the row is gone, the application copy is refreshed from the screen's bean;
                // an empty or missing list shows the empty state instead of refreshing the
                // adapter.
                if(screen != null) {
                    WishListDataBean wishList = screen.getDataBean();
                    updateAppContext(wishList);
                    if(wishList == null || wishList.getItems() == null || wishList.getItems().size()== 0) {
                        screen.hideLoading();
                        screen.showEmptyState();
                    } else {
                        screen.refreshAdapter();
                        screen.hideLoading();
                    }

                }
                break;

            // Delete failure shows the controller's error text, or the generic error string when
            // obj is null or empty; the list is left unchanged.
            case 80:
                if(screen != null) {
                    screen.hideLoading();
                    String message = (String) msg.obj;
                    ShopperDelightUtility.showToast(TextUtils.isEmpty(message) ? screen.getString(R.string.all_internal_erroos) : message, Toast.LENGTH_SHORT);
                }
                break;

            // Opens product details for the first offer of the first store in the result and also
            // sets that offer as the application's selected offer. When cancelled is set, it
            // returns before any screen change.
            case 410:
            {
                if (cancelled) {
                    Log.d("WishListPresenter", "Pdp request cancelled return now");
                    return;
                }

                Gson gsonObj = new Gson();
                SearchMainData searchMainData = (SearchMainData) msg.obj;
                ShoppersDelightApplication appContext = (ShoppersDelightApplication) ShoppersDelightApplication.getInstance();
                appContext.setSelectedOffer(searchMainData.getStores().get(0).getOffers().get(0));
                Intent intent = new Intent(screen, ProductDetailActivity.class);
                intent.putExtra("pcp_selected_store_position", 0);
                TextSearchRequest request = new TextSearchRequest();
                intent.putExtra("srp_selected_store_id", searchMainData.getStores().get(0).getStoreId());
                request.getGen_filters().put("storeId", new String[]{searchMainData.getStores().get(0).getStoreId()});
                // productType comes from fetchProductDetail(), so only a "deals" item gets Entry
                // "deals".
                if (this.productType.equals("deals")) {
                    intent.putExtra("Entry", "deals");
                } else {
                    intent.putExtra("Entry", "normal");
                }
                Hashtable<String, ArrayList<String>> variantValues = null;
                HashSet<SearchMainDataForFilter.GenFacetsValue> chosenVariant = null;

                // Each selected variant contributes its first value id under the variant id; for
                // example, a variant with values [a, b] maps to [a]. chosenVariant keeps the
                // available variants that are also selected, as decided by the variants' equals().
                if (null != searchMainData.getSelectedVariant() && searchMainData.getSelectedVariant().size() > 0) {
                    variantValues = new Hashtable();
                    for (SearchMainDataForFilter.GenFacetsValue variant : searchMainData.getSelectedVariant()) {
                        ArrayList<String> selectedValues = new ArrayList<>();
                        selectedValues.add(variant.getValues().get(0).getValueId());
                        variantValues.put(variant.getId(), selectedValues);
                    }
                    request.getSelected_variant().putAll(variantValues);
                    chosenVariant = new HashSet<>();
                    for (SearchMainDataForFilter.GenFacetsValue chosen : searchMainData.getAvailableVariants()) {
                        if (searchMainData.getSelectedVariant().contains(chosen)) {
                            chosenVariant.add(chosen);
                        }
                    }
                }
                // A VariantFilter is serialized and passed even when no variant is selected, in
                // which case it carries no selections.
                VariantFilter filters = new VariantFilter();

                if (variantValues != null && chosenVariant != null) {
                    filters.setSelectedVariantValues(variantValues);
                    filters.setChosenVariants(chosenVariant);
                }
                String filterString = gsonObj.toJson(filters, VariantFilter.class);
                intent.putExtra(VariantFilter.class.getName(), filterString);

                // The request passed on carries the first offer's id and pid and the product's
                // mpid; it travels as JSON together with the full SearchMainData JSON.
                request.setOffer_id(searchMainData.getStores().get(0).getOffers().get(0).getOfferId());
                request.setPid(searchMainData.getStores().get(0).getOffers().get(0).getPid());
                request.setMpid(searchMainData.getMpid());

                String requestJson = gsonObj.toJson(request, TextSearchRequest.class);
                intent.putExtra(TextSearchRequest.class.getName(), requestJson);
                String searchMainDataString = gsonObj.toJson(searchMainData, SearchMainData.class);
                intent.putExtra(SearchMainData.class.getName(), searchMainDataString);
                intent.putExtra("x-did", searchMainData.getXdid());
                screen.startActivity(intent);
                screen.hideLoading();
            }
            break;

            // obj is a RestError handed to the error dialog together with the generic error text
            // and the product-detail error title; no dialog appears after a cancel.
            case 420:
                if(screen != null) {
                    screen.hideLoading();
                    if (!cancelled) {
                        ShopperDelightUtility.showErrorDialog((RestError)msg.obj,
                                screen.getString(R.string.all_internal_erroos),
                                screen.getString(R.string.pdp_default_error_title), screen);
                    }
                }
                break;

            // Product-unavailable result: loading is always hidden, but the toast is shown only
            // when the request was not cancelled.
            case 430:
                if(screen != null) {
                    screen.hideLoading();
                }
                if (!cancelled) {
                    ShopperDelightUtility.showToast(ShoppersDelightApplication.getInstance().getString(R.string.pdp_product_not_available), Toast.LENGTH_SHORT);
                }
                break;

            // Any code not listed above only hides the loading indicator.
            default:
                if(screen != null) {
                    screen.hideLoading();
                }
                break;
        }
    }

    /**
     * The controllers cancel their calls first, then removeCallbacksAndMessages(null) drops every
     * message and callback still queued on the handler, and the screen reference goes last.
     */
    public void release() {
        selectedItem = null;
        if(controller != null) {
            controller.release();
            controller = null;
        }

        if (pdpPresenter != null) {
            pdpPresenter.cancelRequests();
            pdpPresenter = null;
        }

        if(uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        screen = null;
    }
    /**
     * Like initController(), this is idempotent and reuses uiHandler when it already exists.
     */
    public void initPdpPresenter() {
        if (pdpPresenter == null) {
            if (uiHandler == null) {
                uiHandler = new ActivityHandler(screen);
            }
            pdpPresenter = new PDPNetworkController(uiHandler);
            pdpPresenter.initRetrofit();
        }
    }

    /**
     * Builds a TextSearchRequest from the stored item, with a store filter, offer id, pid, mpid
     * and the first value of each selected variant, then asks the product-detail controller for
     * it; case 410 rebuilds the same request from the response. Requires initPdpPresenter() to
     * have run.
     */
    public void fetchProductDetail(int productPosition, String entry)
    {
        CartItem cartItem = screen.getCartItem(productPosition);
        if (cartItem == null) {
            return;
        }

        // Any product type other than "deals" is stored as "normal".
        if (cartItem.getProduct_type().equals("deals")) {
            this.productType = "deals";
        } else {
            this.productType = "normal";
        }

        TextSearchRequest request = new TextSearchRequest();
        request.getGen_filters().put("storeId", new String[]{cartItem.getStoreId()});
        request.setOffer_id(cartItem.getOffer().getOfferId());
        request.setPid(cartItem.getOffer().getPid());
        request.setMpid(cartItem.getMpid());

        Hashtable<String, ArrayList<String>> variantValues = null;
        if(cartItem.getOffer().getSelectedVariants()!=null && cartItem.getOffer().getSelectedVariants().size() > 0) {
            variantValues = new Hashtable<>();
            for (SearchMainDataForFilter.GenFacetsValue variant : cartItem.getOffer().getSelectedVariants()) {
                ArrayList<String> selectedValues = new ArrayList<>();
                selectedValues.add(variant.getValues().get(0).getValueId());
                variantValues.put(variant.getId(), selectedValues);
            }
            request.getSelected_variant().putAll(variantValues);
        }
        // cancelled is cleared before sending, so the coming 410 result is acted on even if an
        // earlier request was cancelled.
        cancelled = false;
        this.screen.showLoading(screen.getString(R.string.srp_loading), true);
        this.pdpPresenter.requestProductDetailsVariant(request,productType,
                entry, true, null, cartItem.getEngine());
    }

    /**
     * Both controllers are used without checks, so both init methods must have run; setting
     * cancelled also mutes results of calls that finished before the cancel.
     */
    public void cancelRequests() {
        Log.d("WishListPresenter", "Cancel Requests called");
        cancelled = true;
        controller.cancelPendingRequests();
        pdpPresenter.cancelRequests();
    }

    public CartItem getSelectedItem() {
        return selectedItem;
    }
}
