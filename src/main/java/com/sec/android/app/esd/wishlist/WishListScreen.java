/*
 * Activity that shows the wishlist in one of three panels: a progress panel during the first load,
 * a content panel holding the RecyclerView, and an empty-state panel. onCreate wires the header
 * buttons, then creates a WishListPresenter and calls its two init methods. displayWishList,
 * removeItem, showLoading, hideLoading and refreshAdapter are public so list updates and dialogs
 * can be driven from outside. Handler messages that arrive through ESDBaseActivity.handleMessage
 * are forwarded to the presenter. onResume reloads the list whenever online, and onDestroy tears
 * down the presenter, adapter and dialog in an order that keeps the RecyclerView from using a
 * cleared adapter.
 */
package com.sec.android.app.esd.wishlist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.samsungmall.R;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.LoadingDialog;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.common.ESDBaseActivity;
import com.sec.android.app.esd.wishlist.model.CartItem;

import java.util.HashMap;
import java.util.List;

/**
 * Wishlist page which shows the wishlist items fetched from the server
 *
 */

public class WishListScreen extends ESDBaseActivity {

    private static String TAG = "WishListScreen";
    private RecyclerView recyclerView;
    private TextView itemsCounter;
    private WishListPresenter controller;
    private WishListAdapter adapter;
    /**
     * The bean currently shown. It is null whenever the empty state is shown, and updateItemCount
     * relies on that to hide the counter.
     */
    private WishListDataBean dataBean;
    private LinearLayout contentLayout;
    private LinearLayout noContentLayout;
    private LinearLayout progressLayout;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_list_screen);
        ImageLoaderHelper.getInstance(this.getApplicationContext()).applyLoaderConfig();
        contentLayout = (LinearLayout) findViewById(R.id.wishlistscreen_contentLayout);
        progressLayout = (LinearLayout) findViewById(R.id.wishlistscreen_inProgressLayout);
        noContentLayout = (LinearLayout)findViewById(R.id.no_content_layout);
        itemsCounter = (TextView) findViewById(R.id.wishlistscreen_itemscounter);
        ImageView backkeyButton = (ImageView) findViewById(R.id.wishlistscreen_backkey);
        ImageView cameraButton = (ImageView) findViewById(R.id.wishlistscreen_cameraBtn);

        ImageView emptyStateImage = (ImageView) findViewById(R.id.no_content_image);
        emptyStateImage.setImageDrawable(getResources().getDrawable(R.drawable.tw_ic_wishlist_empty));

        TextView emptyStateHeading = (TextView) findViewById(R.id.no_content_heading);
        emptyStateHeading.setText(R.string.no_wishlist_heading);

        TextView emptyStateDesc = (TextView) findViewById(R.id.no_content_desc);
        emptyStateDesc.setText(R.string.no_wishlist_desc);

        Button emptyStateButton = (Button) findViewById(R.id.no_content_button);
        emptyStateButton.setText(R.string.no_wishlist_button);

        noContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);

       ShopperDelightUtility.expandTouchArea(backkeyButton);

        // Register a callback to be invoked when this view is clicked
        backkeyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Finishes the screen only when returnToHomeIfTaskRoot returns false;
                // onBackPressed applies the same check.
                if (!ShopperDelightUtility.returnToHomeIfTaskRoot(WishListScreen.this)) {
                    finish();
                }
            }
        });

        ImageView homeButton = (ImageView) findViewById(R.id.wishlistscreen_homebutton);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(WishListScreen.this.getApplicationContext(),"HOME_ICON_CLICK", "WISHLIST_SCREEN");
                goHome();
            }
        });
        ShopperDelightUtility.expandTouchArea(homeButton);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTextSearch();
            }
        });

        emptyStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WishListScreen.this.goHome();
                AnalyticsLogger.logEvent(WishListScreen.this.getApplicationContext(),"TEXT_SEARCH_CLICK", "WISHLIST_SCREEN");
            }
        });
        AnalyticsLogger.logScreen(this.getApplicationContext(),"WISHLIST_SCREEN");
        // Starts with only the progress panel visible until the first displayWishList call.
        contentLayout.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // The presenter is created after all view lookups and listeners, so every field it may
        // reach through this screen is already set.
        controller = new WishListPresenter(this);

        controller.initController();
        controller.initPdpPresenter();
    }

    /**
     * Replaces the progress panel with the content panel. For a null bean, a null item list or no
     * items, it then shows the empty state. Otherwise it hands the bean to the adapter, creating
     * and attaching the adapter on the first non-empty load and updating and notifying it on later
     * loads.
     */
    public void displayWishList(WishListDataBean dataBean) {
        contentLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        LottieAnimationView progressAnimation = (LottieAnimationView) findViewById(R.id.wishlistscreen_progressanim);
        if (progressAnimation != null) {
            progressAnimation.setVisibility(View.GONE);
            progressAnimation.cancelAnimation();
        }

        recyclerView = (RecyclerView) findViewById(R.id.wishlistscreen_listrv);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        // The item count is logged only when the bean and its items are present.
        if (AnalyticsLogger.isEnabled() && dataBean != null && dataBean.getItems() != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("COUNT", String.valueOf(dataBean.getItems().size()));
            AnalyticsLogger.logEvent("WISHLIST_EVENT", map);
        }

        // specify an adapter
        if (dataBean == null || dataBean.getItems() == null || dataBean.getItems().size() == 0) {

            itemsCounter.setVisibility(View.GONE);

            // Clearing the stored bean keeps getCartItem, removeItem and updateItemCount from
            // acting on a list that is no longer displayed.
            this.dataBean = null;
            showEmptyState();

        } else {
            this.dataBean = dataBean;
            // The adapter survives empty results: once created by an earlier load, it is reused
            // when items come back.
            if (adapter == null) {
                adapter = new WishListAdapter(this.dataBean,controller);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.updateData(this.dataBean);
                adapter.notifyDataSetChanged();
            }
            // Runs after the field is set, because updateItemCount reads the stored bean, not this
            // argument.
            updateItemCount();

            recyclerView.setHasFixedSize(true);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Counter text follows the stored bean: 1 item gives "1 item", 3 give "3 items", and a bean
     * emptied by removeItem gives "0 items"; a null bean hides the counter. getItems() is read
     * unchecked, which holds because only beans with a non-null item list are stored.
     */
    public void updateItemCount(){
        if (dataBean != null) {
            itemsCounter.setVisibility(View.VISIBLE);
            if (dataBean.getItems().size() == 1)
                itemsCounter.setText(dataBean.getItems().size() + " item");

            else itemsCounter.setText(dataBean.getItems().size() + " items");
        } else
            itemsCounter.setVisibility(View.GONE);
    }

    public void showEmptyState(){
        contentLayout.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Each resume refreshes when online by calling loadWishList(false). A non-cancellable loading
     * dialog is shown first only when an adapter already exists, because before the first display
     * the progress panel covers the load. When offline, the previous list stays.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // show a loading dialog while the list is refreshed
        if (adapter != null) {
            {
                if (ShopperDelightUtility.isNetworkConnected())
                    showLoading(getString(R.string.refresh_wishlist), false);
            }
        }

        // Refresh the list when online
        if (ShopperDelightUtility.isNetworkConnected())
            controller.loadWishList(false);

        // Runs even offline so the counter matches the stored bean after the screen comes back.
        updateItemCount();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Pending requests are cancelled before leaving, so their results are not handled after
        // the screen goes away.
        if (controller != null) {
            controller.cancelRequests();
        }
        if (!ShopperDelightUtility.returnToHomeIfTaskRoot(this)) {
            super.onBackPressed();
        }
    }

    /**
     * Starts MainActivity with CLEAR_TOP and CLEAR_TASK and then finishes this screen. The
     * ReactBundleName extra is added only when AppPreferences returns a bundle name.
     */
    private void goHome() {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (new AppPreferences().getBundleName() != null) {
            i.putExtra("ReactBundleName", "index.reactnative.bundle");
        }
        startActivity(i);
        finish();
    }


    private void openTextSearch() {
        Intent i = new Intent(this, TextSearchScreen.class);
        startActivity(i);
    }

    /**
     * @param index of row for which we make request.
     * @return CartItem instance (databean).
     */
    public CartItem getCartItem(int index) {
        // Returns null for a missing bean or item list and for an index at or past the end; for
        // example, index 3 with 3 items gives null.
        return dataBean != null && dataBean.getItems() != null && dataBean.getItems().size() > index? dataBean.getItems().get(index) : null;
    }

    /**
     * @param id which is to be removed from the DataBean(cartItem wrapper) and recycler view item.
     */
    public void removeItem(int id ) {

        if (dataBean != null) {
            List<CartItem> items = dataBean.getItems();
            if (items != null) {
                for (int i=0; i<items.size(); i++) {

                    if (id == items.get(i).getId()) {
                        items.remove(i);
                        Log.d(TAG, "Item at position - " + i + " is deleted");
                        break;
                    }
                }
            }
        }

        adapter.updateData(dataBean);
        updateItemCount();
    }
    /**
     * Any earlier dialog is dismissed first so loadingDialog holds only one. Nothing is shown
     * while the screen is finishing, and a cancellable dialog cancels the presenter's requests
     * when it is cancelled.
     */
    public void showLoading(String text, boolean cancellable) {
        if (!isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.dismissDialog();
                loadingDialog = null;
            }

            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (cancellable) {
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Log.d(TAG, "onCancel requests");
                        controller.cancelRequests();
                    }
                });
            }
            loadingDialog.show(text, cancellable);
        }
    }

    public void hideLoading() {
        // A dialog that is no longer showing stays referenced; onDestroy dismisses it anyway.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }

    public WishListDataBean getDataBean() {
        return dataBean;
    }

    /**
     * Notifies the adapter that the wishlist data has changed
     */
    public void refreshAdapter() {
        // Requires the adapter, so it may only be called after a non-empty list has been
        // displayed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Teardown order matters: the adapter is detached from the RecyclerView before adapter.clear
     * nulls its bean, because an attached adapter with a null bean would throw in getItemCount.
     */
    @Override
    protected void onDestroy() {
        hideLoading();
        progressLayout = null;
        contentLayout = null;
        itemsCounter = null;
        noContentLayout = null;
        if (controller != null) {
            controller.release();
            controller = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        if (dataBean != null) {
            dataBean = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        // Determine which lifecycle or system event was raised.
        super.onTrimMemory(level);
        // On low running memory the image cache is cleared, and at critical level a toast is shown
        // and the screen finishes. Other levels only reach the superclass.
        switch (level) {
            case TRIM_MEMORY_RUNNING_LOW:
                Log.e(TAG, "TRIM_MEMORY_RUNNING_LOW");

                ShopperDelightUtility.clearImageCache();
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                Log.e(TAG, "TRIM_MEMORY_RUNNING_CRITICAL");

                ShopperDelightUtility.showToast(getString(R.string.low_memory_msg), Toast.LENGTH_SHORT);
                finish();
                break;
            default:
        }
    }

    /**
     * Messages are passed on to the presenter.
     */
    @Override
    public void handleMessage(Message msg) {
      // Messages are dropped once the screen is finishing, since onDestroy nulls the presenter.
      if(!isFinishing()){
          controller.handleMessage(msg);
      }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 1400 that carries a non-null extras bundle logs a
        // buy-now event, and only if the presenter still returns a selected item.
        if (resultCode == Activity.RESULT_OK && requestCode == 1400) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    CartItem selectedItem = controller.getSelectedItem();
                    if (selectedItem != null)
                    AnalyticsLogger.logBuyNow(this.getApplicationContext(), selectedItem.getOffer(), selectedItem.getStoreId(), selectedItem.getMpid(),
                            selectedItem.getProduct_type(), true, selectedItem.getXdid(), selectedItem.getCat_path());
                }
            }
        }
    }
}
