/*
 * Binds the deals list held in a SearchResultsData to RecyclerView cards. Each card shows the
 * title, the selling price, an optional whole-number discount percentage, the store logo and the
 * product image, and a tap reports the item's position to the listener. The count and each bind
 * read the list directly from the shared data object, so whoever changes that list must notify the
 * adapter.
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
import com.sec.android.app.esd.deals.DataObjects.DealsData;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SearchResultsData searchResultsData;
    private SearchResultsListener itemClickListener;

    /**
     * The tag is taken from TrendingAdapter, so these logs appear under that class's name.
     */
    private static final String TAG = TrendingAdapter.class.getSimpleName();
    /**
     * Caches the card's views; dealsData is replaced on every bind.
     */
    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public ImageView productImage, partnerLogo;
        public TextView productDesc, priceText, discountText;
        public RelativeLayout cardView;
        public View itemView;
        public DealsData dealsData;

        public SearchResultViewHolder(View view) {
            super(view);
            itemView = view;
            cardView = (RelativeLayout) itemView.findViewById(R.id.card_view);
            productImage = (ImageView) itemView.findViewById(R.id.product_image);
            productDesc = (TextView) itemView.findViewById(R.id.searchresults_product_desc);
            partnerLogo = (ImageView) itemView.findViewById(R.id.partner_logo);
            priceText = (TextView) itemView.findViewById(R.id.product_price_text);
            discountText = (TextView) itemView.findViewById(R.id.item_discount);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateHolder only ever builds SearchResultViewHolder.
        bindHolder(((SearchResultViewHolder)holder), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    public SearchResultsAdapter(SearchResultsData searchResultsData, SearchResultsListener
            listener) {
        this.searchResultsData = searchResultsData;
        this.itemClickListener = listener;
    }

    @NonNull
    public SearchResultsAdapter.SearchResultViewHolder onCreateHolder(@NonNull ViewGroup parent,
                                                                int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.deals_list_item, parent, false);
        return new SearchResultViewHolder(itemView);
    }

    public void bindHolder(@NonNull final SearchResultsAdapter.SearchResultViewHolder holder, final int position) {

        // Holders are recycled, so the discount is hidden first and only shown again when this
        // item has a discount of at least one percent.
        holder.discountText.setVisibility(View.GONE);
        holder.dealsData = searchResultsData.getDeals_results().getDeals().get(position);
        if (holder.dealsData.getPrice().getAmount() != null) {

            Double mOriginalPrice = 0.0;
            Double mSellingPrice = 0.0;
            mOriginalPrice = holder.dealsData.getPrice().getMaximumPrice();
            // A missing maximum price becomes 0. That fails the discount test below, so no
            // discount is shown.
            if (mOriginalPrice == null)
                mOriginalPrice = 0.0;
            mSellingPrice = holder.dealsData.getPrice().getAmount();
            if (mSellingPrice != null) {
                holder.priceText.setText("\u20B9 " + ShopperDelightUtility.formatPrice(mSellingPrice));
            } else {
                mSellingPrice = 0.0;
            }

            // The discount is rounded half up to a whole percent. For example, a maximum of 1000
            // and an amount of 799 give a difference of 201 and 20.1 percent; 201 tenths plus 5,
            // divided by 10 as an int, gives 20. The 0.000001 bound ignores tiny floating-point
            // gaps.
            Double difference = mOriginalPrice - mSellingPrice;
            if (Math.abs(difference) > 0.000001 &&
                    mOriginalPrice > mSellingPrice
                    && mOriginalPrice != 0) {
                double discountpercentage = difference * 100 / mOriginalPrice;
                // Discounts under one percent get no badge; for example, 1000 against 995 gives
                // 0.5 and stays hidden.
                if (discountpercentage >= 1) {
                    double tenthValue = discountpercentage * 10;
                    int totalValue = (int) ((tenthValue + 5) / 10);
                    String txt = totalValue + ShoppersDelightApplication.getInstance().getString(R.string.deals_percentage);
                    holder.discountText.setText(txt);
                    holder.discountText.setVisibility(View.VISIBLE);
                }
            }
        }
        else{
            // A price object without an amount shows a zero price and no discount.
            holder.priceText.setText("\u20B9 0.0");
            Log.d(TAG, "Null Price Object for first offer");
        }
        if (holder.dealsData.getTitle() == null || holder.dealsData.getTitle().isEmpty()) {
            holder.productDesc.setText("");
        }
        holder.productDesc.setText(holder.dealsData.getTitle());

        // The listener captures the position at bind time, and the size check skips the callback
        // if the list has since shrunk below it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the filter data asks for req_pcp and there is no network, a toast is shown
                // instead of the callback. This needs getFilterData to be non-null.
                if(searchResultsData.getFilterData().getReq_pcp() && !ShopperDelightUtility.isNetworkConnected()){
                    ShopperDelightUtility.showToast(view.getContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                } else {
                    Log.d(TAG, "Search Results Item Clicked @ pos: " + position);
                    if (searchResultsData.getDeals_results().getDeals().size() > position) {
                        itemClickListener.onItemAction(position);
                    }
                }
            }
        });

        ImageLoader imageLoader = ImageLoaderHelper.getInstance(holder.itemView.getContext().getApplicationContext()).getImageLoader();

        imageLoader.displayImage(ShopperDelightUtility.getStoreUrl(holder.dealsData.getStoreId()),
                holder.partnerLogo);

        // A null, empty or whitespace-only image URL shows the default thumbnail instead of
        // starting a load.
        String strKeyImgUrl = holder.dealsData.getImage().getUrl();
        if (strKeyImgUrl != null && strKeyImgUrl.trim().length() > 0) {
            imageLoader.displayImage(strKeyImgUrl, holder.productImage);
        }
        else {
            holder.productImage.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.tw_default_image_thumb));
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the live size of the shared deals list.
        return searchResultsData.getDeals_results().getDeals().size();
    }
}
