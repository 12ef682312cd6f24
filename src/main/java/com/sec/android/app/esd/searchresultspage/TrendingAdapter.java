/*
 * Binds the trending product list held in a SearchResultsData to RecyclerView rows.
 * onCreateViewHolder hands off to inflateViewHolder, and onBindViewHolder hands off to bindItem.
 * getItemCount and bindItem both read the same list, getTrending_data().getResult(). For each row,
 * bindItem reads the item's first store and that store's first offer, then fills in the price, the
 * discount badge, the title, the partner logo and the product image. It also attaches a click
 * handler that reports the row position to the listener given at construction.
 */
package com.sec.android.app.esd.searchresultspage;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.samsungmall.R;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

public class TrendingAdapter
        extends RecyclerView.Adapter<TrendingAdapter.TrendingViewHolder> {

    private static final String TAG = TrendingAdapter.class.getSimpleName();
    /**
     * Receives onItemVisible(position) when a row is tapped and the tap is allowed through.
     */
    private SearchResultsListener clickListener;

    /**
     * The backing data; its trending result list sets both the item count and the content of each
     * row.
     */
    private SearchResultsData searchResults;

    public TrendingAdapter(SearchResultsData trendingData, SearchResultsListener listener) {
        this.searchResults = trendingData;
        this.clickListener = listener;
    }

    @NonNull
    public TrendingViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrendingViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trending_list_items, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrendingViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public TrendingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Looks up each child view once per inflated row, so later binds reuse the cached references;
     * searchItem is replaced on every bind.
     */
    public class TrendingViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout cardView;
        public ImageView productImage;
        public SearchMainData searchItem;
        public View itemView;
        public TextView priceText;
        public TextView descriptionText;
        public ImageView partnerLogo;
        public TextView discountText;

        public TrendingViewHolder(View v) {
            super(v);
            cardView = (RelativeLayout) v.findViewById(R.id.card_view);
            productImage = (ImageView) v.findViewById(R.id.product_image);
            itemView = v;
            descriptionText = (TextView) v.findViewById(R.id.searchresults_product_desc);
            partnerLogo = (ImageView) v.findViewById(R.id.partner_logo);
            priceText = (TextView) v.findViewById(R.id.product_price_text);
            discountText = (TextView) v.findViewById(R.id.item_discount);
        }
    }

    public void bindItem(@NonNull TrendingViewHolder holder, int position) {
        // Holders are recycled, so the badge is hidden first; otherwise a badge shown for an
        // earlier item would remain on a row that has no discount.
        holder.discountText.setVisibility(View.GONE);
        // Assumes the item has at least one store and that the store has at least one offer,
        // because every access below uses get(0).
        holder.searchItem = searchResults.getTrending_data().getResult().get(position);
//        Setting up Price
        if (holder.searchItem.getStores().get(0).getOffers().get(0).getPrice() != null) {
            // A missing or zero selling price stays 0.0, and the price text then shows zero.
            Double selling_price = 0.0;
            // Stays 0.0 when the offer has no maximum price, which blocks the discount badge
            // through the max_price != 0 test.
            Double max_price = 0.0;
            if (holder.searchItem.getStores().get(0).getOffers().get(0).getPrice().getMaximumPrice() != null)
                max_price = holder.searchItem.getStores().get(0).getOffers().get(0).getPrice().getMaximumPrice();

            if (holder.searchItem.getStores().get(0).getOffers().get(0).getPrice().getAmount() != null &&
                    holder.searchItem.getStores().get(0).getOffers().get(0).getPrice().getAmount() != 0) {
                selling_price = holder.searchItem.getStores().get(0).getOffers().get(0).getPrice().getAmount();
                holder.priceText.setText("\u20B9 " + ShopperDelightUtility.formatPrice(selling_price));
            } else {
                holder.priceText.setText("\u20B9 0.0");
            }

            // The badge appears only when the maximum price is above the selling price by more
            // than a 1e-6 tolerance and is nonzero; equal or inverted prices fall through to the
            // hidden branch.
            Double discount = max_price - selling_price;
            if (!(Math.abs(discount) <= 0.000001) && max_price > selling_price && max_price != 0) {
                discount = max_price - selling_price;
                // Example: max 1000 and selling 754 give a discount of 246 and 24.6 percent; (246
                // + 5) / 10 = 25.1, which truncates to 25. Max 1000 and selling 995 give 0.5
                // percent, so the badge stays hidden.
                double discountPercentage = (discount * 100) / max_price;
                if (discountPercentage >= 1) {
                    // rounded to the nearest whole percent
                    holder.discountText.setText(((int) ((discountPercentage * 10 + 5) / 10)) + ShoppersDelightApplication.getInstance().
                            getString(R.string.deals_percentage));
                    holder.discountText.setVisibility(View.VISIBLE);
                } else {
                    holder.discountText.setVisibility(View.GONE);
                }
            } else {
                holder.discountText.setVisibility(View.GONE);
            }
        } else {
            // With no price object, the badge stays hidden because it was already set to GONE at
            // the top of this method.
            holder.priceText.setText("\u20B9 0.0");
            Log.d(TAG, "Null Price Object for first offer");
        }
//        Product Title
        holder.descriptionText.setText(holder.searchItem.getStores().get(0).getTitle().toUpperCase());

        // The click handler captures the position as it was at bind time, so the index it reports
        // is the one this row was bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the filter data asks for req_pcp and the device is offline, the tap only
                // shows a toast and goes no further.
                if (searchResults.getFilterData().getReq_pcp() &&
                        !ShopperDelightUtility.isNetworkConnected()) {
                    ShopperDelightUtility.showToast(v.getContext().getString(R.string.no_internet_try_again),
                            Toast.LENGTH_SHORT);
                    return;
                } else {
                Log.d(TAG, "Search Results Item Clicked @ pos: " + position);
                // Checks the position against the list's current size before notifying, so a list
                // that shrank after binding does not produce an out-of-range index.
                if (searchResults.getTrending_data().getResult().size() > position) {
                    clickListener.onItemVisible(position);
                }
              }
            }
        });

        // The loader comes from the helper keyed by the application context, not the row's
        // context; the partner logo URL is built from the first store's id.
        ImageLoader imageLoader = ImageLoaderHelper.getInstance(holder.itemView.getContext().getApplicationContext()).getImageLoader();
        imageLoader.displayImage(ShopperDelightUtility.getStoreUrl(holder.searchItem.getStores().get(0).getStoreId()), holder.partnerLogo);
        String imageUrl = holder.searchItem.getStores().get(0).getOffers().get(0).getImage().getUrl();
        // A blank or null URL falls back to the default thumbnail; setting it explicitly also
        // replaces any image a recycled holder still shows.
        if (imageUrl != null && imageUrl.trim().length() > 0)
            imageLoader.displayImage(imageUrl, holder.productImage);
        else
            holder.productImage.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.tw_default_image_thumb));
    }


    @Override
    public int getItemCount() {
        // Must match the list bindItem indexes into, or binding would ask for positions past its
        // end.
        return searchResults.getTrending_data().getResult().size();
    }
}
