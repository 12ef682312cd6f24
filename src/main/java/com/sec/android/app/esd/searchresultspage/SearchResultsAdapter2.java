/*
 * Feeds a RecyclerView from one flat list of rows in SearchResultsData, where each row's type
 * field picks its layout: 0 product, 1 banner, 2 native ad, 3 trending carousel, 4 deals carousel.
 * The constructor and setData insert the extra rows into that list in a fixed order: banner at the
 * top, then deals, then trending, then native ads at slot positions from NativeAdManager. The
 * order matters because each step computes its index from the rows already placed.
 * onCreateViewHolder and onBindViewHolder switch on the same type. Deals and trending rows host
 * nested horizontal adapters, and product rows are drawn in one of three modes (search result,
 * multiple deals, single deal) derived from the deal id and result type. Clicks, the first bind
 * and lightning-deal state go through SearchResultsListener.
 */
package com.sec.android.app.esd.searchresultspage;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeBannerAd;
import com.samsungmall.R;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.utils.GlideHelper;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ads.NativeAdManager;
import com.sec.android.app.esd.utils.ads.NativeAdViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = "ImageSRPAdapter";
    /**
     * Rows are inserted into searchResults.getData() in place, and every position, view type and
     * ad index is read back from that same list.
     */
    private SearchResultsData searchResults = null;
    private SearchResultsListener listener;
    /**
     * Nested adapters for the deals and trending carousels; null means not yet built for the
     * current data, and onBindViewHolder builds each one once.
     */
    private SearchResultsAdapter dealsAdapter;
    private TrendingAdapter trendingAdapter;

    /**
     * Holder for the trending carousel row, view type 3; its header and inner RecyclerView are
     * filled once in onBindViewHolder.
     */
    public static class TrendingViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView header;
        public LinearLayout container;
        public TrendingViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.trending_header);
            recyclerView = itemView.findViewById(R.id.trending_item_content_rv);
            container = itemView.findViewById(R.id.trending_list_ll);
        }
    }
    /**
     * Holder for the deals carousel row, view type 4; set up the same way as the trending holder
     * but with the deals layout ids.
     */
    public static class DealsViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView header;
        public LinearLayout container;
        public DealsViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.deals_header);
            recyclerView = itemView.findViewById(R.id.deals_item_content_rv);
            container = itemView.findViewById(R.id.deals_list_ll);
        }
    }

    /**
     * Declared non-static because its constructor reads the outer searchResults to decide which
     * set of view ids to look up. The condition must stay the same as the one in
     * onCreateViewHolder that picks searchresultsrow or dealsrow, or the lookups return null.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView productImage;
        public TextView descriptionText;
        public ImageView partnerLogo;
        public TextView priceText;
        public TextView discountText;
        public TextView mrpPriceText;
        public LinearLayout preferredLayout;
        public TextView storesText;
        public ImageView starIcon;
        public TextView ratingText;
        private ImageView fulfilledIcon;
        public RelativeLayout cardView;
        public boolean selected =  false;
        /**
         * Row data set on each bind; the product fields and the click handler read its first store
         * and first offer.
         */
        public SearchMainData item;

        /**
         * Lightning-deal views are looked up only for the deal layout and stay null for
         * search-result rows, so binding touches them only when the row mode is not a plain search
         * result.
         */
        protected LinearLayout lightningDiscountLayout;
        protected LinearLayout lightningTimeLayout;
        protected TextView lightningDiscountText;
        protected TextView endsInTimeText;

        public ProductViewHolder(View itemView){// Product view
            super(itemView);

            rootView = itemView;
            // Search-result layout ids; cardView, preferredLayout and storesText exist only here,
            // and binding reads storesText and preferredLayout only in the search-result mode.
            if(searchResults.getDealID() == null && (searchResults.getRes_type()==null || searchResults.getRes_type().equalsIgnoreCase("SRP"))) {
                cardView = itemView.findViewById(R.id.card_view);
                preferredLayout = itemView.findViewById(R.id.searchresults_preferredLayout);
                productImage =  itemView.findViewById(R.id.product_image);
                descriptionText =  itemView.findViewById(R.id.searchresults_product_desc);
                partnerLogo = itemView.findViewById(R.id.partner_logo);
                priceText = itemView.findViewById(R.id.product_price_text);
                storesText = itemView.findViewById(R.id.sponsored_stores_text);
                mrpPriceText = itemView.findViewById(R.id.product_mrp_price);
                starIcon = itemView.findViewById(R.id.item_star);
                ratingText = itemView.findViewById(R.id.item_rating);
                discountText = itemView.findViewById(R.id.item_discount);
                fulfilledIcon = itemView.findViewById(R.id.item_fulfilled);


            }else{
                // Deal layout ids, used for rows when a deal id is present or the result type is
                // non-null and not SRP.
                productImage = itemView.findViewById(R.id.deal_product_image);
                descriptionText =  itemView.findViewById(R.id.deal_product_desc);
                partnerLogo = itemView.findViewById(R.id.deal_partner_logo);
                priceText = itemView.findViewById(R.id.deal_product_price_text);
                discountText = itemView.findViewById(R.id.deal_product_discount);
                mrpPriceText = itemView.findViewById(R.id.deal_product_mrp_price);
                starIcon = itemView.findViewById(R.id.deal_item_star);
                ratingText = itemView.findViewById(R.id.deal_item_rating);
                fulfilledIcon = itemView.findViewById(R.id.deal_fulfilled);
                lightningDiscountLayout = itemView.findViewById(R.id.lightning_discount_layout);
                lightningTimeLayout = itemView.findViewById(R.id.lightning_time_layout);
                lightningDiscountText = itemView.findViewById(R.id.lightning_discount);
                endsInTimeText = itemView.findViewById(R.id.ends_in_time);


            }

        }
    }

    /**
     * Holder for the header banner row, view type 1, which exists only when a banner image URL was
     * supplied.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        protected RelativeLayout bannerHolder;
        protected ImageView bannerImage;
        protected TextView bannerText;

        public BannerViewHolder(View itemView){
            super(itemView);
            bannerHolder = itemView.findViewById(R.id.banner_holder);
            bannerImage = itemView.findViewById(R.id.banner_image);
            bannerText = itemView.findViewById(R.id.banner_tc);
            rootView = itemView;
        }
    }

    /**
     * View types stored in each row's type field; trending (3) and deals (4) appear as literals
     * elsewhere in this class, and any value other than 1 to 4 falls to the product branch in
     * onCreateViewHolder.
     */
    private final int viewTypeProduct = 0;
    private final int viewTypeBanner = 1;
    private final int viewTypeNativeAd = 2;

    private TextSearchRequest searchRequest;

    /**
     * A non-null bannerImageUrl makes addBannerViewType insert a banner row, which shifts the
     * deals and trending rows down by one; a non-null bannerClickUrl shows the terms text and is
     * opened on tap.
     */
    private String bannerImageUrl;
    private String bannerClickUrl;

    /**
     * Ads fetched for the current screen; each native-ad row stores an index into this list, so
     * slot i keeps an ad row only while i is below the list size.
     */
    private ArrayList<NativeBannerAd> nativeAds = new ArrayList<>();


    public SearchResultsAdapter2(SearchResultsData searchResults, SearchResultsListener clickListener, String bannerImageURL, String bannerClick) {
        super();
        this.searchResults = searchResults;
        listener = clickListener;
        bannerImageUrl = bannerImageURL;
        bannerClickUrl = bannerClick;
        dealsAdapter = null;
        trendingAdapter = null;

        // The image id also selects which ad placement name is requested.
        if(searchResults.getImageID()==null) { //for text search
            nativeAds = NativeAdManager.getAds(true, "TEXT_SEARCH_SCREEN");
        } else { //for image search
            nativeAds = NativeAdManager.getAds(true, "IMAGE_SEARCH_RESULTS");
        }

        // Deals goes after the banner and trending after deals, each computing its index from rows
        // already inserted. Ad positions are computed last so they can skip past all three leading
        // rows.
        addBannerViewType();
        updateDealsViewType();
        updateTrendingViewType();

        insertNativeAds();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if(viewType == 4){ //deals
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.deals_item_rv_container, parent, false);
            viewHolder = new DealsViewHolder(v);
        } else if(viewType == 3) { //trending
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_item_rv_container, parent, false);
            viewHolder = new TrendingViewHolder(v);
        } else if(viewType==viewTypeBanner){ //banner
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_header, parent, false);
            viewHolder = new BannerViewHolder(v);
        }else if(viewType==viewTypeNativeAd){ //native ad
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_banner, parent, false);
            viewHolder = new NativeAdViewHolder(v);
        }else{ //product
            View v;
            // Same rule as the ProductViewHolder constructor: no deal id and a null or SRP result
            // type means the search-result layout, anything else the deal layout.
            if(searchResults.getDealID() == null && (searchResults.getRes_type()==null || searchResults.getRes_type().equalsIgnoreCase("SRP"))) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.searchresultsrow, parent, false);
            }else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dealsrow, parent, false);
            }

            viewHolder = new ProductViewHolder(v);
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The listener hears about the list start each time row 0 is bound, not only on first
        // display.
        if(position == 0){ //first item is being bound
            listener.onListStart();
        }

        int viewType = getItemViewType(position);

        if(viewType == 4){
            DealsViewHolder dealsViewHolder = (DealsViewHolder)holder;
            // The nested adapter is built only on the first bind after construction or setData,
            // because both reset the field to null.
            if(dealsAdapter == null) {
                // The deals row is inserted only when deals data is present, so the title lookup
                // has a deals object to read.
                dealsViewHolder.header.setText(searchResults.getDeals_results().getTitle().toUpperCase());
                LinearLayoutManager dealLayoutManager = new LinearLayoutManager(dealsViewHolder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
                dealsViewHolder.recyclerView.setLayoutManager(dealLayoutManager);
                dealsViewHolder.recyclerView.setHasFixedSize(true);
                // The carousel adapter gets the whole searchResults and the same listener, so
                // carousel clicks reach the same callbacks.
                dealsAdapter = new SearchResultsAdapter(searchResults, listener);
                dealsViewHolder.recyclerView.setAdapter(dealsAdapter);
            }
        } else if (viewType == 3) {
            TrendingViewHolder trendingViewHolder = (TrendingViewHolder)holder;
            if(trendingAdapter == null) {
                trendingViewHolder.header.setText(searchResults.getTrending_data().getSearchResultsTitle().toUpperCase());
                LinearLayoutManager trendingLayoutManager = new LinearLayoutManager(trendingViewHolder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
                trendingViewHolder.recyclerView.setLayoutManager(trendingLayoutManager);
                trendingViewHolder.recyclerView.setHasFixedSize(true);
                trendingAdapter = new TrendingAdapter(searchResults, listener);
                trendingViewHolder.recyclerView.setAdapter(trendingAdapter);
            }
        }else if(viewType==viewTypeBanner){
            Log.v(tag, "onBindViewHolder: banner " + position );
            final BannerViewHolder bannerViewHolder = (BannerViewHolder)holder;

            ViewGroup.LayoutParams layoutParams = bannerViewHolder.bannerHolder.getLayoutParams();
            // Height is screen width divided by display density; e.g. a 1080-pixel-wide screen at
            // density 3 gives 360. The params object is changed in place before the holder is made
            // visible.
            layoutParams.height = (int)((ShopperDelightUtility.getScreenWidth())/ShopperDelightUtility.getDensity());
            bannerViewHolder.bannerHolder.setVisibility(View.VISIBLE);
         // Loading and failure both show the same header placeholder image.
         GlideHelper.getRequestManager(bannerViewHolder.rootView.getContext()).loadString(bannerImageUrl)
            .placeholderResource(R.drawable.tw_catagory_header_loading).errorResource(R.drawable.tw_catagory_header_loading).a(bannerViewHolder.bannerImage);


            // The terms text stays hidden unless a click URL exists. A tap passes that URL to
            // openTermsPage, and the cast there needs the holder's context to be an Activity.
            if(bannerClickUrl!=null){
                bannerViewHolder.bannerText.setVisibility(View.VISIBLE);
                bannerViewHolder.bannerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShopperDelightUtility.openTermsPage((Activity) bannerViewHolder.rootView.getContext(), bannerClickUrl);
                    }
                });
            }

        }else if(viewType==viewTypeNativeAd) {
            final NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder)holder;

            // The row's index, set by insertNativeAds, selects the ad; e.g. the third ad slot
            // holds index 2 and binds nativeAds.get(2).
            SearchMainData searchMainData = searchResults.getData().get(position);
            NativeBannerAd ad = nativeAds.get(searchMainData.getIndex());
            nativeAdViewHolder.bindAd(ad);

        } else{
            ProductViewHolder productViewHolder = (ProductViewHolder)holder;
            // Optional views are hidden first because holders are recycled; each mode below
            // re-shows only what applies, so a previous row's rating, badge or struck-out price
            // does not carry over.
            productViewHolder.starIcon.setVisibility(View.GONE);
            productViewHolder.ratingText.setVisibility(View.GONE);
            productViewHolder.fulfilledIcon.setVisibility(View.GONE);
            productViewHolder.mrpPriceText.setVisibility(View.GONE);
            productViewHolder.discountText.setVisibility(View.GONE);
            productViewHolder.item= (SearchMainData) searchResults.getData().get(position);
            // Only the first store and its first offer are displayed, so both lists must be
            // non-empty. The partner logo comes from a URL built from the store id.
            ImageLoaderHelper.getInstance(productViewHolder.rootView.getContext().getApplicationContext()).getImageLoader().displayImage(ShopperDelightUtility.getStoreUrl(productViewHolder.item.getStores().get(0).getStoreId()), productViewHolder.partnerLogo);

            String imageUrl = productViewHolder.item.getStores().get(0).getOffers().get(0).getImage().getUrl();
            // Blank or whitespace-only URLs skip the load and show the default thumbnail directly.
            if(imageUrl != null && imageUrl.trim().length() > 0){
                GlideHelper.getRequestManager(productViewHolder.rootView.getContext().getApplicationContext()).loadString(imageUrl)
                .placeholderResource(R.drawable.tw_default_image_loading_thumb).errorResource(R.drawable.tw_default_image_thumb).a(productViewHolder.productImage);
            }else{
                productViewHolder.productImage.setImageDrawable(productViewHolder.rootView.getResources().getDrawable(R.drawable.tw_default_image_thumb));
            }

            productViewHolder.descriptionText.setText(productViewHolder.item.getStores().get(0).getTitle());

            // Zero defaults are used when prices are missing. discountPercent stays 0 unless a
            // discount of at least 1% is found, and every badge below shows only when it is above
            // 0.
            Double percentDiscount = 0.0;
            int discount = 0;
            int discountPercent = 0;
            Double mrpPrice = 0.0;
            Double price = 0.0;
            if(productViewHolder.item.getStores().get(0).getOffers().get(0).getPrice()!=null){
                Double salePrice = 0.0;
                mrpPrice = productViewHolder.item.getStores().get(0).getOffers().get(0).getPrice().getMaximumPrice();
                // Strikethrough is applied whenever a maximum price exists, but the MRP text is
                // made visible further down only when it is above the sale price.
                if(mrpPrice!=null){
                    productViewHolder.mrpPriceText.setText("\u20B9 "+ ShopperDelightUtility.formatPrice(mrpPrice));
                    int flags = productViewHolder.mrpPriceText.getPaintFlags();
                    productViewHolder.mrpPriceText.setPaintFlags(flags | Paint.STRIKE_THRU_TEXT_FLAG);

                }else{
                    mrpPrice = 0.0;
                }

                price = productViewHolder.item.getStores().get(0).getOffers().get(0).getPrice().getAmount();
                if(price!=null){
                    productViewHolder.priceText.setText("\u20B9 "+ShopperDelightUtility.formatPrice(price));
                }else{
                    // A missing amount counts as 0 in the comparisons below and is shown as a zero
                    // price.
                    price = 0.0;
                    productViewHolder.priceText.setText("\u20B9 0.0");
                }

                // E.g. MRP 999 and price 799 show the struck-out MRP; equal prices or a zero MRP
                // leave it hidden.
                if(mrpPrice!=null && mrpPrice>0 && mrpPrice>price){
                    productViewHolder.mrpPriceText.setVisibility(View.VISIBLE);
                }

                // The discount is rounded half up to a whole percent. E.g. MRP 1000 and price 875
                // give 125 off, which is 12.5%, and (125 + 5) / 10 = 13, while 12.4% gives (124 +
                // 5) / 10 = 12. Below 1% no badge value is set, and the tolerance check ignores
                // tiny floating-point differences.
                salePrice = mrpPrice - price;
                if((Math.abs(salePrice) > 0.000001) && (mrpPrice > price) && (mrpPrice != 0)) {
                    percentDiscount = (salePrice * 100) / mrpPrice;
                    if(percentDiscount >= 1.0){
                        discount =  (int) ((percentDiscount*10)+5)/10;
                        discountPercent = discount;
                    }
                }

            }else{
                productViewHolder.priceText.setText("\u20B9 0.0");
                Log.d(tag, "Null Price Object for first offer");
            }



            // 0: search result, 1: multiple deals, 2: single deal
            int type = 0;

            // A deal id always gives single-deal mode. A non-SRP result type gives multiple deals
            // when the row's display count exceeds 1, and single deal otherwise. This mirrors the
            // layout choice in onCreateViewHolder, so mode 0 has the search-result views and modes
            // 1 and 2 have the deal views.
            if(searchResults.getDealID()!=null){
                type = 2;
            }else if(searchResults.getRes_type() != null && !searchResults.getRes_type().equalsIgnoreCase("SRP")){
                type = (productViewHolder.item.getDisplayCount() > 1) ? 1 : 2;
            }

            // Lightning views exist only in the deal layout; they are hidden for both deal modes
            // and re-shown only for an active lightning deal.
            if(type != 0) {
                productViewHolder.lightningDiscountLayout.setVisibility(View.GONE);
                productViewHolder.lightningTimeLayout.setVisibility(View.GONE);
            }

            // The badge reads "+N More" and its width depends on how many digits the display count
            // has: 63dp for one digit, 68dp for two, 73dp for three or more. E.g. a count of 12
            // gets 68dp, and every badge is 23dp high.
            if(type == 1) { //multiple deals
                String multipleList = ShoppersDelightApplication.getInstance().getString(R.string.deals_from);
                productViewHolder.discountText.setText("+"+productViewHolder.item.getDisplayCount() + " More");
                productViewHolder.discountText.setBackgroundResource(R.drawable.tw_home_multiple_deals_big_tiles);
                RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams)productViewHolder.discountText.getLayoutParams();
                if(productViewHolder.item.getDisplayCount().toString().length()==1)
                    layoutParams.width = dpToPx(63);

                if(productViewHolder.item.getDisplayCount().toString().length()==2)
                    layoutParams.width = dpToPx(68);

                if(productViewHolder.item.getDisplayCount().toString().length()>=3)
                    layoutParams.width = dpToPx(73);

                layoutParams.height =  dpToPx(23);

                productViewHolder.discountText.setLayoutParams(layoutParams);
                productViewHolder.discountText.setVisibility(View.VISIBLE);
                // Prefixes the already formatted price with the deals_from string, so priceText
                // must be set above before this runs.
                productViewHolder.priceText.setText(multipleList + productViewHolder.priceText.getText());
                productViewHolder.mrpPriceText.setVisibility(View.GONE);
            } else if(type == 2) { //single deal
                // The listener decides lightning state. When it is active, the time remaining and
                // the lightning percentage are shown and the regular discount badge stays hidden.
                if(listener.isLightningDealActive()){
                    productViewHolder.lightningTimeLayout.setVisibility(View.VISIBLE);
                    productViewHolder.endsInTimeText.setVisibility(View.VISIBLE);
                    productViewHolder.endsInTimeText.setText(" "+searchResults.getData().get(position).getTimeRemaining() + " ");
                    if(discountPercent > 0){
                        productViewHolder.lightningDiscountLayout.setVisibility(View.VISIBLE);
                        productViewHolder.lightningDiscountText.setVisibility(View.VISIBLE);
                        productViewHolder.lightningDiscountText.setText(discountPercent + "%");
                    }
                }else{
                    if(discountPercent > 0){
                        productViewHolder.discountText.setBackgroundResource(R.drawable.deals_discount_shape);
                        productViewHolder.discountText.setText(discountPercent + ShoppersDelightApplication.getInstance().getString(R.string.deals_percentage));
                        productViewHolder.discountText.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // E.g. a store count of 1 reads " 1 Store" and a count of 3 reads " 3 Stores".
                String storeList = " "+productViewHolder.item.getStoreCnt() + " Store";
                if(productViewHolder.item.getStoreCnt() > 1)
                    storeList += "s";
                productViewHolder.storesText.setText(storeList);
                productViewHolder.storesText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

                productViewHolder.preferredLayout.setVisibility(View.GONE);


                if(productViewHolder.item.getStores().get(0).getOffers().get(0).getRating() != null){
                    Double rating = productViewHolder.item.getStores().get(0).getOffers().get(0).getRating().getValue();
                    // A zero or missing rating keeps the star and text hidden; otherwise one
                    // decimal place is shown, e.g. 4 becomes 4.0.
                    if(rating != null && rating > 0){
                        productViewHolder.starIcon.setVisibility(View.VISIBLE);
                        DecimalFormat myFormatter = new DecimalFormat("#0.0");
                        productViewHolder.ratingText.setText("" + myFormatter.format(rating));
                        productViewHolder.ratingText.setVisibility(View.VISIBLE);
                    }
                }

                if(productViewHolder.item.getStores().get(0).getOffers().get(0).getPromotion()!=null){
                    String fulfilled = productViewHolder.item.getStores().get(0).getOffers().get(0).getPromotion().getFulfilledBy();
                    // Only this exact fulfilment value shows the fulfilled icon, and the
                    // comparison is case-sensitive.
                    if(fulfilled != null && fulfilled.equals("AMAZON")){
                        productViewHolder.fulfilledIcon.setVisibility(View.VISIBLE);
                    }
                }

                if(discountPercent > 0){
                    productViewHolder.discountText.setText(discountPercent + ShoppersDelightApplication.getInstance().getString(R.string.deals_percentage));
                    productViewHolder.discountText.setVisibility(View.VISIBLE);
                }

            }

            // A new listener is set on every bind and captures this bind's position. The size
            // check stops a tap from reporting a row beyond the current list, for example after
            // the data shrank.
            productViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network connection the tap only shows a short toast and the
                    // listener is not called.
                    if(!ShopperDelightUtility.isNetworkConnected()){
                        int toastTime = Toast.LENGTH_SHORT;
                        ShopperDelightUtility.showToast(v.getContext().getString(R.string.no_internet_try_again),toastTime);
                    } else {
                        Log.d(tag, "Search Results Item Clicked @ pos: " + position);
                        if(searchResults.getData().size() > position)
                            listener.onItemClick2(position);
                    }

                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Counts every row, including the inserted banner, carousel and ad rows, not only
        // products.
        return searchResults.getData().size();
    }


    @Override
    public int getItemViewType(int position) {
        // The type comes from the row data itself, so rows inserted by the update methods decide
        // which holder is created.
        return searchResults.getData().get(position).getType();
    }


    /**
     * Converts dp to pixels with the application's display density, rounded to the nearest pixel;
     * e.g. 23 at density 2.75 is 63.25, giving 63.
     */
    private static int dpToPx(float pixel){
        float density = ShoppersDelightApplication.getInstance().getResources().getDisplayMetrics().density;
        return Math.round(pixel * density);
    }


    /**
     * Inserts a trending row after the banner and deals rows when trending results exist: at index
     * 2 with both, at 1 with one, at 0 with neither. The type check at that index stops a second
     * insertion on repeat calls, and the list must already hold an element at that index.
     */
    public void updateTrendingViewType() {
        if(searchResults.getTrending_data()!=null && searchResults.getTrending_data().getResult()!=null && !searchResults.getTrending_data().getResult().isEmpty()) {
            Log.d(tag, "updateTrendingViewType: loaded trending data");
            int pos = 0;
            if (bannerImageUrl != null)
                pos = 0 + 1;
            if(searchResults.getDeals_results() !=null && searchResults.getDeals_results().getDeals()!=null && !searchResults.getDeals_results().getDeals().isEmpty())
                pos =  pos + 1;

            if ((searchResults.getData().get(pos).getType() != 3)) {
                SearchMainData searchMainData = new SearchMainData();
                searchMainData.setType(3);
                searchResults.getData().add(pos, searchMainData);
            }
        }else{
            Log.d(tag, "updateDealsViewType : No trending now data found" );
        }

    }

    /**
     * Inserts the deals row right after the banner (index 1), or at the top (index 0) when there
     * is no banner, if deals exist. The type already at that index is checked to avoid duplicates,
     * and the list must hold an element there.
     */
    public void updateDealsViewType() {
        if(searchResults.getDeals_results()!=null && searchResults.getDeals_results().getDeals()!=null && !searchResults.getDeals_results().getDeals().isEmpty()) {
            Log.d(tag, "updateDealsViewType: loaded deals");
            int pos = 0;
            if (bannerImageUrl != null)
                pos = 0 + 1;

            if ((searchResults.getData().get(pos).getType() != 4)) {
                SearchMainData searchMainData = new SearchMainData();
                searchMainData.setType(4);
                searchResults.getData().add(pos, searchMainData);
            }
        }else{
            Log.d(tag, "updateDealsViewType : NO deals data found" );
        }

    }



    /**
     * Replaces the data set, rebuilds the leading rows and ad rows on the new list, and resets the
     * carousel adapters so the next bind builds them from the new data. It calls no notify method
     * itself.
     */
    public void setData(SearchResultsData searchResultsData, TextSearchRequest searchRequest){
        Log.d(tag, "Total no of products now are" + searchResultsData.getData().size());
        searchResults = searchResultsData;
        dealsAdapter = null;
        trendingAdapter = null;
        addBannerViewType();
        updateDealsViewType();
        updateTrendingViewType();
        // Later ad fetches pass false as the first argument, where the constructor passes true.
        if(searchResults.getImageID()==null) {
            nativeAds = NativeAdManager.getAds(false, "TEXT_SEARCH_SCREEN");
        } else {
            nativeAds = NativeAdManager.getAds(false, "IMAGE_SEARCH_RESULTS");
        }

        insertNativeAds();
        this.searchRequest=searchRequest;
    }


    /**
     * Refetches ads for the current screen, reconciles the ad rows with the new count, then
     * redraws every row.
     */
    public void refreshNativeAds(){
        if(searchResults.getImageID()==null) {
            nativeAds = NativeAdManager.getAds(false, "TEXT_SEARCH_SCREEN");
        } else {
            nativeAds = NativeAdManager.getAds(false, "IMAGE_SEARCH_RESULTS");
        }

        insertNativeAds();
        notifyDataSetChanged();
    }

    /**
     * Puts a banner row at index 0 when a banner URL exists and row 0 is not already a banner, so
     * repeat calls add only one. With a banner URL set, the list must be non-empty.
     */
    private void addBannerViewType(){
        if(bannerImageUrl != null && (searchResults.getData().get(0).getType() != viewTypeBanner)){
            SearchMainData searchMainData = new SearchMainData();
            searchMainData.setType(viewTypeBanner);
            searchResults.getData().add(0, searchMainData);
        }
    }

    /**
     * Maps each non-negative slot rule r to 2r minus the number of earlier accepted rules, then
     * adds the count of non-product rows before the first product row. Negative rules are skipped
     * and do not raise the offset. E.g. rules [2, 5] with a banner and a deals row leading give 4
     * - 0 + 2 = 6 and 10 - 1 + 2 = 11.
     */
    private ArrayList<Integer> computeNativeAdPositions(){
        ArrayList<Integer> positions = new ArrayList<>();
        List<Integer> rules = NativeAdManager.getSlotPositions();
        int offset = 0;
        for(Integer rule : rules){
            if(rule < 0)
                continue;
            int pos = rule*2;
            pos = pos - offset;

            // shift past the leading non-product rows (banner, deals, trending)
            for(int i = 0; i< searchResults.getData().size(); i++){
                if(searchResults.getData().get(i).getType() != viewTypeProduct){
                    pos++;
                }else{
                    break;
                }
            }


            positions.add(pos);
            offset++;
        }

        return positions;
    }

    /**
     * Walks the computed positions in order, and slot i gets ad i; a position past the end of the
     * list is skipped. If ad i exists, a new ad row with index i is inserted, or an ad row already
     * there has its index refreshed, so repeat calls add no duplicates. With fewer ads than slots,
     * an ad row left at a slot is removed and offset grows so later positions shift up by one.
     */
    private void insertNativeAds(){
        ArrayList<Integer> positions = computeNativeAdPositions();
        int offset = 0;

        for(int i = 0; i<positions.size(); i++){
            int pos = positions.get(i);
            if(pos - offset >= searchResults.getData().size())
                continue;

            if(i<nativeAds.size()) {
                if (searchResults.getData().get(pos - offset).getType() != viewTypeNativeAd) {
                    SearchMainData searchMainData = new SearchMainData();
                    searchMainData.setType(viewTypeNativeAd);
                    searchMainData.setIndex(i);
                    searchResults.getData().add(pos - offset, searchMainData);
                } else {
                    searchResults.getData().get(pos - offset).setIndex(i);
                }
            }else{
                if(searchResults.getData().get(pos-offset).getType() == viewTypeNativeAd){
                    searchResults.getData().remove(pos - offset);
                    offset++;
                }
            }
        }

    }
    /**
     * Empties the row list, then drops the ad list, the listener and the data reference; the
     * listener is set only in the constructor.
     */
    public void clear2(){
        if(searchResults.getData() != null)
            searchResults.getData().clear();
        if(nativeAds != null){
            nativeAds.clear();
            nativeAds = null;
        }
        if(listener != null){
            listener = null;
        }
        if(searchResults != null){
            searchResults = null;
        }

    }




}
