/*
 * Rebuilds the product, search request, chosen store and variant selection from Gson-serialised
 * intent extras, and finishes at once when there are no stores. One ActivityHandler takes messages
 * from PDPNetworkController, PcpController and FilterHelperPDP, and handleMessage routes them. A
 * variant change starts a new details request, and new product data (410 or 160) replaces
 * searchMainData and redraws. showProduct rebuilds store rows, offer details and reviews from
 * scratch, and records a recent view, every time it runs, store taps included.
 */
package com.sec.android.app.esd.productdetailspage;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.samsungmall.R;
import com.sec.android.app.esd.Reviews.ReviewActivity;
import com.sec.android.app.esd.checkout.OutLinkActivity;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.database.RecentViewHelper;
import com.sec.android.app.esd.productcomparisionpage.FilterHelperPDP;
import com.sec.android.app.esd.productcomparisionpage.ImageDetailScreen;
import com.sec.android.app.esd.productcomparisionpage.PcpController;
import com.sec.android.app.esd.productcomparisionpage.VariantFilter;
import com.sec.android.app.esd.productdetailspage.pojos.Review;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.common.ActivityHandler;
import com.sec.android.app.esd.utils.common.ESDBaseActivity;
import com.sec.android.app.esd.wishlist.model.CartItem;

/**
 * The product page: the product of the SearchMainData extra, one row per store with its first
 * offer's price, the selected store's offer (image, price, shipping, description, reviews), the
 * variant chips of FilterHelperPDP, a price comparison over more stores (PcpController) and buying
 * through OutLinkActivity.
 */
public class ProductDetailActivity extends ESDBaseActivity {

    private SearchMainData searchMainData;
    private TextSearchRequest searchRequest;
    /**
     * An index into searchMainData.getStores(), read by getStore and getOffer. findStore chooses
     * it whenever new data arrives, and a store tap sets it.
     */
    private int storePosition;
    /**
     * The product's position in the search results, sent as a string rank with the
     * price-comparison request.
     */
    private int productPosition;
    private String xdid;
    /**
     * Used as the scope of variant requests and as the product type of the recent-view entry.
     */
    private String entry;
    private String callerApp;
    private PDPNetworkController pdpController;
    private PcpController pcpController;
    private FilterHelperPDP filterHelper;

    /**
     * Uses the system display metrics, so it needs no Context. At density 2.625, 16 dp gives
     * round(42.0) = 42 px.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public TextSearchRequest getSearchRequest() {
        return searchRequest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        Intent intent = getIntent();
        Gson gson = new Gson();
        storePosition = intent.getIntExtra("pcp_selected_store_position", 0);
        productPosition = intent.getIntExtra("srp_selected_product_position", 0);
        xdid = intent.getStringExtra("x-did");
        entry = intent.getStringExtra("Entry");
        callerApp = intent.getStringExtra("CALLER_APP");
        searchRequest = gson.fromJson(intent.getStringExtra(TextSearchRequest.class.getName()), TextSearchRequest.class);
        searchMainData = gson.fromJson(intent.getStringExtra(SearchMainData.class.getName()), SearchMainData.class);
        // On missing data the screen returns before the controllers exist. onDestroy's null check
        // depends on this.
        if (searchMainData == null || searchMainData.getStores() == null || searchMainData.getStores().isEmpty()) {
            ShopperDelightUtility.showToast(getString(R.string.data_not_set_properly), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // A store id in the intent wins over the position. An id matching the third store gives 2;
        // with no match, a position of 5 among 3 stores falls back to 0.
        storePosition = findStore(intent.getStringExtra("srp_selected_store_id"), storePosition);

        ImageLoaderHelper.getInstance(getApplicationContext()).applyLoaderConfig();
        ActivityHandler handler = new ActivityHandler(this);
        pdpController = new PDPNetworkController(handler);
        // Both controllers post to the same handler, and initRetrofit must run before the first
        // request can be made.
        pdpController.initRetrofit();
        pcpController = new PcpController(handler);
        pcpController.initApi();
        // The variants belong to the product, so one variant state (index 0) serves every store.
        filterHelper = new FilterHelperPDP(this, handler, true, 1);
        VariantFilter variantFilter = gson.fromJson(intent.getStringExtra(VariantFilter.class.getName()), VariantFilter.class);
        if (variantFilter != null) {
            // The incoming selection is copied into slot 0 before the first showProduct, so the
            // chips open with it.
            filterHelper.getSelectedFilterMap(0).putAll(variantFilter.getSelectedVariantValues());
        }

        findViewById(R.id.pdp_backkey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.pdp_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOffer() == null) {
                    return;
                }
                // ImageDetailScreen takes the offer from the application object and clears it.
                ((ShoppersDelightApplication) getApplication()).setSelectedOffer(getOffer());
                Intent images = new Intent(ProductDetailActivity.this, ImageDetailScreen.class);
                images.putExtra("StoreId", getStore().getStoreId());
                // Position 0 opens the image screen at the offer's first image.
                images.putExtra("ViewPosition", 0);
                startActivity(images);
            }
        });
        findViewById(R.id.pdp_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
        findViewById(R.id.pdp_compare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a request from the intent, a fresh one is built, so the comparison can
                // always be asked for.
                TextSearchRequest request = searchRequest != null ? searchRequest : ShopperDelightUtility.newTextSearchRequest();
                pcpController.requestPcp(searchMainData.getMpid(), "all", searchMainData.getOffer_count(), request, false,
                        searchMainData.getEngine(), xdid, productPosition + "", false);
            }
        });
        showProduct();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case FilterHelperPDP.MSG_START_SEARCH_AFTERFILTER_APPLIED:
                searchRequest = (TextSearchRequest) msg.obj;
                // The search request from the filter message replaces the stored one, so a later
                // comparison uses the new variant too.
                pdpController.requestProductDetailsVariant(searchRequest, entry, xdid, true, callerApp, searchMainData.getEngine());
                break;
            case 410:
            case 160:
                // The store id is read before the data is replaced, so the same store stays
                // selected when it is still in the new list; otherwise the first store is chosen.
                String storeId = getStore().getStoreId();
                searchMainData = (SearchMainData) msg.obj;
                storePosition = findStore(storeId, 0);
                showProduct();
                break;
            case 420:
                // Dismissing the filter's progress dialog keeps it from staying up after a variant
                // request fails.
                filterHelper.dismissProgressDialogIfShowing();
                // msg.obj may be null, and the default message and title are then shown instead.
                ShopperDelightUtility.showErrorDialog((RestError) msg.obj, getString(R.string.all_internal_erroos),
                        getString(R.string.pdp_default_error_title), this);
                break;
            case 430:
                filterHelper.dismissProgressDialogIfShowing();
                ShopperDelightUtility.showToast(getString(R.string.pdp_product_not_available), Toast.LENGTH_SHORT);
                break;
            case 150:
            case 170:
                ShopperDelightUtility.showToast(getString(R.string.all_internal_erroos), Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }

    private int findStore(String storeId, int fallback) {
        for (int i = 0; i < searchMainData.getStores().size(); i++) {
            if (searchMainData.getStores().get(i).getStoreId() != null && searchMainData.getStores().get(i).getStoreId().equals(storeId)) {
                return i;
            }
        }
        // With no id match, a fallback beyond the list end becomes 0, so a list shorter than
        // before still yields a store.
        return fallback < searchMainData.getStores().size() ? fallback : 0;
    }

    private SearchMainData.StoreInfo getStore() {
        return searchMainData.getStores().get(storePosition);
    }

    private SearchMainData.OfferInfo getOffer() {
        // Only the first offer of a store is shown or bought. A store with none gives null, which
        // callers treat as not available.
        return getStore().getOffers() == null || getStore().getOffers().isEmpty() ? null : getStore().getOffers().get(0);
    }

    private String price(SearchMainData.PriceInfo price) {
        // A missing price or amount gives an empty string, so a store row then shows only the
        // name. Otherwise the currency sign precedes the formatted amount.
        return price == null || price.getAmount() == null ? "" : "\u20b9 " + ShopperDelightUtility.formatPrice(price.getAmount());
    }

    private void showProduct() {
        LinearLayout stores = (LinearLayout) findViewById(R.id.pdp_stores_list);
        // showProduct runs again on every store tap and data reload, so old rows are removed
        // first.
        stores.removeAllViews();
        for (int i = 0; i < searchMainData.getStores().size(); i++) {
            final int position = i;
            SearchMainData.StoreInfo store = searchMainData.getStores().get(i);
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.pdp_row, stores, false);
            String offerPrice = store.getOffers() == null || store.getOffers().isEmpty() ? "" : price(store.getOffers().get(0).getPrice());
            row.setText(ShopperDelightUtility.getStoreName(store.getStoreId()) + "  " + offerPrice);
            // The row of the chosen store is drawn selected.
            row.setSelected(i == storePosition);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A store tap only redraws from data already held; no request is sent.
                    storePosition = position;
                    showProduct();
                }
            });
            stores.addView(row);
        }

        final SearchMainData.OfferInfo offer = getOffer();
        if (offer == null) {
            ShopperDelightUtility.showToast(getString(R.string.pdp_product_not_available), Toast.LENGTH_SHORT);
            // The store rows are already rebuilt at this point, but the detail fields keep
            // whatever they last showed.
            return;
        }
        ((TextView) findViewById(R.id.pdp_store_name)).setText(ShopperDelightUtility.getStoreName(getStore().getStoreId()));
        ((TextView) findViewById(R.id.pdp_title)).setText(offer.getProductTitle());
        ((TextView) findViewById(R.id.pdp_price)).setText(price(offer.getPrice()));
        ((TextView) findViewById(R.id.pdp_old_price)).setText(price(offer.getOriginalPrice()));
        ((TextView) findViewById(R.id.pdp_shipping)).setText(offer.getDispatch() == null ? null : offer.getDispatch().getShippingText());
        ((TextView) findViewById(R.id.pdp_desc)).setText(offer.getDescription());
        ImageView image = (ImageView) findViewById(R.id.pdp_image);
        // With no image, the view keeps its previous picture.
        if (offer.getImage() != null) {
            ImageLoaderHelper.getInstance(getApplicationContext()).getImageLoader().displayImage(offer.getImage().getUrl(), image);
        }

        LinearLayout reviews = (LinearLayout) findViewById(R.id.pdp_reviews_list);
        reviews.removeAllViews();
        if (offer.getReviews() != null) {
            // Each row captures its own review plus the current offer, so a tap opens that review
            // with the offer's pid.
            for (final Review review : offer.getReviews()) {
                TextView row = (TextView) getLayoutInflater().inflate(R.layout.pdp_row, reviews, false);
                row.setText(review.getUser() + "  " + review.getRating() + "/5");
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProductDetailActivity.this, ReviewActivity.class);
                        intent.putExtra("review_id", review.getReview_id());
                        intent.putExtra("x-did", xdid);
                        intent.putExtra("product_log", getStore().getStoreId());
                        intent.putExtra("engine", searchMainData.getEngine());
                        intent.putExtra("pid", offer.getPid());
                        startActivity(intent);
                    }
                });
                reviews.addView(row);
            }
        }

        // Slot 0 is the single variant state set up in onCreate.
        filterHelper.setVariant(searchMainData, 0);
        AnalyticsLogger.sendProductDetailsView(this, searchMainData, "PRODUCT_DETAILS_SCREEN", searchMainData.getCat_path(), offer.getProductTitle());
        // Runs on every redraw, so switching stores records one entry per store viewed.
        addRecentView(offer);
    }

    private void addRecentView(SearchMainData.OfferInfo offer) {
        CartItem item = new CartItem();
        // The id joins mpid and store id, for example "123:storeA", so one product seen at two
        // stores makes two different ids.
        item.setDb_id(searchMainData.getMpid() + ":" + getStore().getStoreId());
        item.setMpid(searchMainData.getMpid());
        item.setStoreId(getStore().getStoreId());
        item.setOffer(offer);
        item.setProduct_type(entry);
        item.setXdid(xdid);
        item.setEngine(searchMainData.getEngine());
        item.setCat_path(searchMainData.getCat_path());
        RecentViewHelper recents = DatabaseManager.getInstance().getRecentDBHelper();
        CartItem oldest = recents.isMaxDataLimitReachedGetItem();
        if (oldest != null) {
            // Any item returned here is deleted before the new one is added.
            recents.deleteRecentViewData(oldest);
        }
        recents.addRecentViewData(item);
    }

    private void buy() {
        // Connectivity is checked before the offer, so offline taps always show the network toast.
        if (!ShopperDelightUtility.isNetworkConnected()) {
            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            return;
        }
        SearchMainData.OfferInfo offer = getOffer();
        // An offer without an id cannot be bought, and a toast shows instead.
        if (offer != null && offer.getOfferId() != null && !offer.getOfferId().isEmpty()) {
            Intent intent = new Intent(this, OutLinkActivity.class);
            intent.putExtra("srp_selected_offer_id", offer.getOfferId());
            intent.putExtra("pcp_selected_store_name", getStore().getStoreId());
            intent.putExtra("pcp_outlink_type", "outlink_buy");
            intent.putExtra("x-did", xdid);
            intent.putExtra("OUTLINK_URL", offer.getProductUrl());
            // Analytics are logged only after the outlink screen has been started.
            startActivityForResult(intent, 1400);
            AnalyticsLogger.logBuyNow(getApplicationContext(), offer, getStore().getStoreId(), searchMainData.getMpid(),
                    entry, false, null, searchMainData.getCat_path());
        } else {
            ShopperDelightUtility.showToast(getString(R.string.pdp_product_not_available), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDestroy() {
        // pdpController is null when onCreate returned early, and then none of the three were
        // created.
        if (pdpController != null) {
            pdpController.cancelRequests();
            pcpController.cancelRequest();
            filterHelper.onDestroy();
        }
        super.onDestroy();
    }
}
