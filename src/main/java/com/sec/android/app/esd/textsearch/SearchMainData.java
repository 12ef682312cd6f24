/*
 * Models a search result item for Gson mapping and in-app state. An item holds a list of
 * StoreInfo, each store holds a list of OfferInfo, and each offer holds PriceInfo, ProductImage
 * and the other nested detail types. Readers walk this chain; TrendingAdapter, for example, reads
 * the first store's first offer for its price, image and title. Fields with @SerializedName take
 * their JSON key from the annotation. The plain fields carry no annotation; they are filled by the
 * setters or default to their initializers, with several counters starting at 0 and the variant
 * lists starting empty.
 */
package com.sec.android.app.esd.textsearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sec.android.app.esd.category.SerializableList;
import com.sec.android.app.esd.productdetailspage.pojos.Review;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter.GenFacetsValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchMainData {

    private String xdid;
    private String cat_path;
    private String cat_id;
    private Integer offer_count = 0;
    private String similar_attrib;
    private String prod_url;
    private String engine;
    private String prod_meta;
    private String mpid;
    private String timeRemaining;
    /**
     * Maps the JSON key display_count; setDisplayCount takes an int and autoboxes it into this
     * Integer.
     */
    @Expose
    @SerializedName("display_count")
    private Integer displayCount = 0;
    private String cta;
    /**
     * type and index are set only through their setters and start at 0.
     */
    private int type = 0;
    private int index = 0;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getXdid() {
        return xdid;
    }

    public void setXdid(String xdid) {
        this.xdid = xdid;
    }

    /**
     * Implements Serializable so an offer can go through Java serialization; the PriceInfo,
     * ShippingInfo, FulfilledByInfo, RatingInfo and ProductImage types it holds are declared
     * Serializable below.
     */
    public static class OfferInfo implements Serializable{
        @Expose
        @SerializedName("price")
        private PriceInfo price = new PriceInfo();

        public SerializableList<Review> getReviews() {
            return reviews;
        }

        /**
         * Read back through getOriginalPrice, not under a name matching old_price.
         */
        @Expose
        @SerializedName("old_price")
        private PriceInfo oldPrice = new PriceInfo();
        @Expose
        @SerializedName("dispatch")
        private ShippingInfo dispatch = new ShippingInfo();
        @Expose
        @SerializedName("pid")
        private String productId;
        @Expose
        @SerializedName("title")
        private String productTitle;
        @Expose
        @SerializedName("image")
        private ProductImage image;
        @Expose
        @SerializedName("rating")
        private RatingInfo rating;
        @Expose
        @SerializedName("promotion")
        private FulfilledByInfo promotion;
        @Expose
        @SerializedName("prod_url")
        private String productUrl;
        /**
         * Stays null until JSON or setOfferId supplies an id.
         */
        @Expose
        @SerializedName("offer_id")
        private String offerId = null;
        @Expose
        @SerializedName("status")
        private Status status;
        @Expose
        @SerializedName("desc")
        private String description;
        @Expose
        @SerializedName("reviews")
        private SerializableList<Review> reviews;
        @Expose
        @SerializedName("show_price_drop_badge")
        private boolean showPriceDropBadge;
        /**
         * Defaults to DEALS_OF_THE_DAY when the JSON omits type, and is read back through
         * getType2.
         */
        @Expose
        @SerializedName("type")
        private String type = "DEALS_OF_THE_DAY";
        /**
         * Starts empty rather than null, so callers can iterate it without a null check unless
         * JSON sets it to null.
         */
        @Expose
        @SerializedName("selected_variant")
        private SerializableList<GenFacetsValue> selectedVariants = new SerializableList<>();

        public String getPid() {
            return productId;
        }

        public String getProductTitle() {
            return productTitle;
        }

        public ProductImage getImage() {
            return image;
        }

        public void setImage(ProductImage image) {
            this.image = image;
        }

        public PriceInfo getPrice() {
            return price;
        }

        public void setPrice(PriceInfo price) {
            this.price = price;
        }

        public PriceInfo getOriginalPrice() {
            return oldPrice;
        }

        public ShippingInfo getDispatch() {
            return dispatch;
        }

        public FulfilledByInfo getPromotion() {
            return promotion;
        }

        public String getProductUrl() {
            return productUrl;
        }

        public void setProductUrl(String productUrl){
            this.productUrl = productUrl;
        }

        public RatingInfo getRating() {
            return rating;
        }

        public String getOfferId() {
            return offerId;
        }

        public void setOfferId(String offerId) {
            this.offerId = offerId;
        }

        public Status getStatus() {
            return status;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Returns the field itself, so changes a caller makes to the list change this offer.
         */
        public List<GenFacetsValue> getSelectedVariants() {
            return selectedVariants;
        }

        /**
         * Reports the show_price_drop_badge flag, which is false when the key is absent.
         */
        public boolean isPriceDropped() {
            return showPriceDropBadge;
        }

        public String getType2() {
            return type;
        }
    }

    /**
     * Both amounts default to 0 when the JSON omits them; TrendingAdapter treats a selling price
     * of 0 the same as a missing one.
     */
    public static class PriceInfo implements Serializable {
        @Expose
        @SerializedName("formatted_selling_price")
        private String formattedSellingPrice;
        @Expose
        @SerializedName("selling_price")
        private Double sellingPrice = Double.valueOf(0);
        @Expose
        @SerializedName("maximum_price")
        private Double maximumPrice = Double.valueOf(0);


        public void setDisplayPrice(String formattedSellingPrice) {
            this.formattedSellingPrice = formattedSellingPrice;
        }

        /**
         * Returns the selling_price value; the method name differs from the JSON key.
         */
        public Double getAmount() {
            return sellingPrice;
        }

        public void setSellingPrice(Double sellingPrice) {
            this.sellingPrice = sellingPrice;
        }

        public Double getMaximumPrice() {
            return maximumPrice;
        }
    }

    public static class ShippingInfo implements Serializable {
        @Expose
        @SerializedName("shipping_text")
        private String shippingText;

        public String getShippingText() {
            return shippingText;
        }
    }

    public static class FulfilledByInfo implements Serializable {
        @Expose
        @SerializedName("fulfilled_by")
        private String fulfilledBy;

        public String getFulfilledBy() {
            return fulfilledBy;
        }
    }

    public static class RatingInfo implements Serializable {
        @Expose
        @SerializedName("avg")
        private Double average;

        public Double getValue() {
            return average;
        }
    }

    /**
     * getUrl returns the main image and getImageList returns the set list; either is null when its
     * key is absent, and TrendingAdapter checks the main URL for null or blank.
     */
    public static class ProductImage implements Serializable {
        @Expose
        @SerializedName("set")
        private List<String> imageSet;
        @Expose
        @SerializedName("main")
        private String mainImage;

        public String getUrl() {
            return mainImage;
        }

        public List<String> getImageList() {
            return imageSet;
        }
    }

    public String getCat_path() {
        return cat_path;
    }

    public void setCat_path(String cat_path) {
        this.cat_path = cat_path;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getProd_url() {
        return prod_url;
    }

    public void setProd_url(String prod_url) {
        this.prod_url = prod_url;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getProd_meta() {
        return prod_meta;
    }

    public void setProd_meta(String prod_meta) {
        this.prod_meta = prod_meta;
    }

    public String getMpid() {
        return mpid;
    }

    public void setMpid(String mpid) {
        this.mpid = mpid;
    }

    public Integer getOffer_count() {
        return offer_count;
    }

    public void setOffer_count(Integer offer_count) {
        this.offer_count = offer_count;
    }

    public String getSimilar_attrib() {
        return similar_attrib;
    }

    public void setSimilar_attrib(String similar_attrib) {
        this.similar_attrib = similar_attrib;
    }

    /**
     * These countdown parts and the store count have no JSON mapping; they start at 0 and change
     * only through the setters.
     */
    private Integer store_count = 0;
    private Integer no_of_hours = 0;
    private Integer no_of_mins = 0;
    private Integer no_of_secs = 0;

    public Integer getStoreCnt() {
        return store_count;
    }

    public void setStoreCnt(Integer store_count) {
        this.store_count = store_count;
    }
    /**
     * A plain flag, false by default, that is changed only through setToremove.
     */
    private boolean toremove;

    /**
     * Maps one store's id, title, logo and offers; highlighted has no JSON mapping and starts
     * false.
     */
    public static class StoreInfo {

        @Expose
        @SerializedName("store_id")
        private String storeId;
        @Expose
        @SerializedName("title")
        private String title;
        /**
         * Null when the key is absent; callers that read get(0) need the response to carry at
         * least one offer.
         */
        @Expose
        @SerializedName("offers")
        private List<OfferInfo> offers = null;
        @Expose
        @SerializedName("store_logo")
        private String storeLogo = "";

        private boolean highlighted = false;

        public String getStoreId() {
            return storeId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<OfferInfo> getOffers() {
            return offers;
        }

        public void setOffers(List<OfferInfo> offers) {
            this.offers = offers;
        }

        public void setStoreLogo(String storeLogo) {
            this.storeLogo = storeLogo;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public boolean isHighlighted() {
            return highlighted;
        }
    }

    /**
     * Starts null and is set only through setStoreIndices.
     */
    private List<Integer> store_indices = null;
    /**
     * The item's only store list from JSON; it is null when stores is absent, and every get(0) on
     * it then fails.
     */
    @Expose
    @SerializedName("stores")
    private List<StoreInfo> stores = null;
    /**
     * The three variant lists start empty; their setters replace the whole list reference rather
     * than copying entries in.
     */
    private List<GenFacetsValue> selected_variant = new ArrayList<>();
    private List<GenFacetsValue> available_variants = new ArrayList<>();
    private List<GenFacetsValue> combinational_variants = new ArrayList<>();

    public List<Integer> getStoreIndices() {
        return store_indices;
    }

    public void setStoreIndices(List<Integer> store_indices) {
        this.store_indices = store_indices;
    }

    public List<StoreInfo> getStores() {
        return stores;
    }

    public void setStores(List<StoreInfo> stores) {
        this.stores = stores;
    }

    public List<GenFacetsValue> getSelectedVariant() {
        return selected_variant;
    }

    public void setSelectedVariant(List<GenFacetsValue> selected_variant) {
        this.selected_variant = selected_variant;
    }

    public List<GenFacetsValue> getAvailableVariants() {
        return available_variants;
    }

    public void setAvailableVariants(List<GenFacetsValue> variants) {
        this.available_variants = variants;
    }

    public List<GenFacetsValue> getCombinationalVariants() {
        return combinational_variants;
    }

    public void setCombinationalVariants(List<GenFacetsValue> comb_variants) {
        this.combinational_variants = comb_variants;
    }

    public Integer getNo_of_hours() {
        return no_of_hours;
    }

    public void setNo_of_hours(Integer no_of_hours) {
        this.no_of_hours = no_of_hours;
    }

    public Integer getNo_of_mins() {
        return no_of_mins;
    }

    public void setNo_of_mins(Integer no_of_mins) {
        this.no_of_mins = no_of_mins;
    }

    public Integer getNo_of_secs() {
        return no_of_secs;
    }

    public void setNo_of_secs(Integer no_of_secs) {
        this.no_of_secs = no_of_secs;
    }

    public String getTimeRemaining() {
        return timeRemaining;
    }

    public void setTimeRemaining(String timeRemaining) {
        this.timeRemaining = timeRemaining;
    }

    public boolean isToremove() {
        return toremove;
    }

    public void setToremove(boolean toremove) {
        this.toremove = toremove;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public Integer getDisplayCount() {
        return displayCount;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public String getCta() {
        return cta;
    }
}
