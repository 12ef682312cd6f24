/*
 * RecyclerView adapter that turns a WishListDataBean's CartItem list into wishlist rows. bindItem
 * fills each row with title, rupee price, product image and store logo. When the offer reports a
 * price drop, it also shows a struck-through old price with an animation and sends analytics
 * events. It wires the row's buttons to the WishListPresenter, and each click first checks for a
 * network connection. The owning screen swaps the list in through updateData and must call
 * notifyDataSetChanged itself, while clear drops both references when the screen is destroyed.
 */
package com.sec.android.app.esd.wishlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsungmall.R;
import com.sec.android.app.esd.errors.CameraConfig;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.wishlist.model.CartItem;

import java.util.HashMap;

public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.WishListViewHolder> {

    /**
     * Read without null checks by bindItem and getItemCount, so a non-null bean with a non-null
     * item list must be in place while the adapter is attached.
     */
    private WishListDataBean dataBean;
    private WishListPresenter controller;
    /**
     * Overwritten on every bind, so it only reflects the row bound most recently; each bind
     * decides its row's state from the offer itself.
     */
    private boolean priceDropped = false;

    public WishListAdapter(WishListDataBean dataBean, WishListPresenter controller) {

        // Only the log is guarded; a null bean is still stored as-is.
        if(dataBean!=null)
        Log.d("WishListAdapter", "no of products to display are" + dataBean.getItems().size());
        this.dataBean = dataBean;
        this.controller = controller;
    }

    @Override
    public WishListViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        WishListViewHolder viewHolder = inflateViewHolder(parent,viewType);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final WishListViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    /**
     * Inflates wishlist_row without attaching it to the parent, because RecyclerView adds the row
     * to itself.
     */
    public WishListViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.wishlist_row,
                parent, false);
        return new WishListViewHolder(view);
    }

    /**
     * Every visible setting is written on each bind, with both branches covered, because recycled
     * holders still carry the previous item's views, listeners and visibility.
     */
    public void bindItem(final WishListViewHolder holder, final int position) {
        holder.item = dataBean.getItems().get(position);
        holder.titleText.setText(holder.item.getOffer().getProductTitle());
        // The rupee sign and a space precede the amount as formatted by
        // ShopperDelightUtility.formatPrice.
        String priceText = "\u20b9 " + ShopperDelightUtility.formatPrice(holder.item.getOffer().getPrice().getAmount());
        holder.priceText.setText(priceText);
        // Clearing the drawable when there is no image stops a recycled row from showing another
        // item's picture.
        if(holder.item.getOffer().getImage() != null)
            ImageLoaderHelper.getInstance(holder.itemView.getContext().getApplicationContext()).getImageLoader().displayImage(holder.item.getOffer().getImage().getUrl(),holder.productImage);
        else
            holder.productImage.setImageDrawable(null);
        ImageLoaderHelper.getInstance(holder.itemView.getContext().getApplicationContext()).getImageLoader().displayImage(ShopperDelightUtility.getStoreImageUrl(holder.item.getStoreId()),holder.storeLogo);

        // The price disclaimer is shown only for items whose store id equals the string form of
        // one specific CameraConfig.SourceType value. Every other store hides it with GONE, so it
        // takes no space.
        if (CameraConfig.SourceType.AMAZON.toString().equals(holder.item.getStoreId()))
            holder.disclaimerText.setVisibility(View.VISIBLE);
        else
            holder.disclaimerText.setVisibility(View.GONE);

        // show the price drop animation and the old price
        priceDropped = holder.item.getOffer().isPriceDropped();
        if(priceDropped) {

            holder.priceDropImage.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(holder.itemView.getContext().getApplicationContext(), R.anim.price_drop);
            holder.priceDropImage.startAnimation(anim);
            // A drop sends two analytics events. This map-based one goes out only when the logger
            // is enabled, while the context-based one below goes out on every drop, with the label
            // mpid:oldAmount/newAmount.
            if (AnalyticsLogger.isEnabled() ){
                HashMap<String, String> map = new HashMap<>();
                map.put("PID", holder.item.getMpid());
                map.put("OLD PRICE", "" +holder.item.getOffer().getOriginalPrice().getAmount());
                map.put("NEW PRICE", "" + holder.item.getOffer().getPrice().getAmount());
                AnalyticsLogger.logEvent("PRICE_DROP_WISHLIST", map);
            }

            AnalyticsLogger.logEvent(holder.itemView.getContext().getApplicationContext(),"CART_SCREEN","WISHLIST_EVENT","PRICE_DROP_WISHLIST",
                    holder.item.getMpid() +":"+holder.item.getOffer().getOriginalPrice().getAmount()+"/"+holder.item.getOffer().getPrice().getAmount(), -1L);

            holder.priceDropText.setVisibility(View.VISIBLE);
            holder.priceDropText.setText("\u20b9 " + ShopperDelightUtility.formatPrice(holder.item.getOffer().getOriginalPrice().getAmount()));
            // strike through the old price
            holder.priceDropText.setPaintFlags(holder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.priceDropText.setTextColor(Color.parseColor("#838383"));
            holder.priceDropText.setTypeface(holder.priceText.getTypeface(),Typeface.NORMAL);

        }
        else {

            // Both drop views are hidden here so that a row recycled from a dropped item does not
            // keep them.
            holder.priceDropImage.setVisibility(View.GONE);
            holder.priceDropText.setVisibility(View.GONE);
        }


        holder.disclaimerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 is View.VISIBLE, so the disclaimer dialog opens only while the disclaimer is
                // visible. The context is cast to Activity, so the row must be inflated from an
                // Activity context.
                if(view.getVisibility()==0) {
                    DialogHelper helper = new DialogHelper((Activity) holder.disclaimerText.getContext());
                    helper.showPriceDisclaimer(holder.disclaimerText);
                }
            }
        });

        // Each click listener captures the position passed to this bind and hands that index to
        // the presenter. When offline, only a toast is shown.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ShopperDelightUtility.isNetworkConnected()) {
                    ShopperDelightUtility.showToast(v.getContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                }else{
                    Log.d("WishListAdapter", "Remove from Wish List");
                    controller.removeItem(position);
                }
            }
        });

        // A null or empty product URL disables move-to-cart and removes its listener, so a
        // recycled row cannot act for the previous item.
        if(TextUtils.isEmpty(holder.item.getOffer().getProductUrl())) {
            holder.moveToCartButton.setEnabled(false);
            holder.moveToCartButton.setOnClickListener(null);
        } else {
            holder.moveToCartButton.setEnabled(true);
            holder.moveToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!ShopperDelightUtility.isNetworkConnected()) {
                        ShopperDelightUtility.showToast(v.getContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                    }else{
                        Log.d("WishListAdapter", "Move from Wish List");
                        controller.buyNow(position);
                    }
                }
            });

        }

        // Image taps and title taps both open the product detail with the bound position and the
        // item's xdid.
        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ShopperDelightUtility.isNetworkConnected()) {
                    ShopperDelightUtility.showToast(v.getContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                }else{
                    controller.fetchProductDetail(position, holder.item.getXdid());
                }
            }
        });

        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ShopperDelightUtility.isNetworkConnected()) {
                    ShopperDelightUtility.showToast(v.getContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                }else{
                    controller.fetchProductDetail(position, holder.item.getXdid());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Throws if the bean is null, so clear must only run after the RecyclerView has dropped
        // this adapter.
        return dataBean.getItems().size();
    }

    /**
     * Only replaces the reference; the caller must notify the adapter for the rows to change.
     */
    public void updateData (WishListDataBean dataBean){
        if(dataBean!=null)
        Log.d("WishListAdapter", "Total no of products now are" + dataBean.getItems().size());
        this.dataBean = dataBean;
    }

    /**
     * Nulls both references so the adapter holds neither the data nor the presenter after
     * teardown, which leaves the adapter unusable afterwards.
     */
    public void clear(){

        dataBean = null;
        controller = null;
    }

    /**
     * Inner holder that looks up the row's views once at creation and keeps the CartItem bound
     * into it, which the click listeners read back.
     */
    public class WishListViewHolder extends RecyclerView.ViewHolder {

    private CartItem item;
    private ImageView storeLogo;
    private ImageView productImage;
    private TextView titleText;
    private TextView priceText;
    private TextView priceDropText;
    private TextView removeButton;
    private TextView moveToCartButton;
    private ImageView priceDropImage;
    private TextView disclaimerText;

        public WishListViewHolder(View row_view) {
            super(row_view);

        storeLogo = (ImageView) row_view.findViewById (R.id.wishlistitem_storeLogo);
        productImage = (ImageView) row_view.findViewById (R.id.wishlistitem_product_image);
        titleText =(TextView) row_view.findViewById(R.id.wishlistitem_product_title);
        priceText =(TextView) row_view.findViewById(R.id.wishlistitem_product_price_text);
        removeButton = (TextView)row_view.findViewById(R.id.wishlistitem_remove);
        moveToCartButton = (TextView)row_view.findViewById(R.id.wishlistitem_move_to_cart);
        priceDropText = (TextView)row_view.findViewById(R.id.wishlistitem__price_drop);
        priceDropImage = (ImageView) row_view.findViewById(R.id.price_drop_image);
        disclaimerText = (TextView) row_view.findViewById(R.id.price_disclaimer);
        ShopperDelightUtility.expandTouchArea(disclaimerText);
    }
    }
}
