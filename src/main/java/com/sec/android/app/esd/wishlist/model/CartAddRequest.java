/*
 * Holds the fields of a request to add an item to a cart. Gson annotations map each field to a
 * JSON key such as store_id or cat_path. Callers fill the object through setters and a Gson
 * instance turns it into the request body; the class does no checking or conversion of its own.
 */
package com.sec.android.app.esd.wishlist.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sec.android.app.esd.textsearch.SearchMainData;

public class CartAddRequest {


    @SerializedName("store_id")
    @Expose
    private String storeId;

    /**
     * quantity and id are primitives, so a value never set still goes into the JSON as 0 instead
     * of being left out.
     */
    @SerializedName("quantity")
    @Expose
    private int quantity;

    @SerializedName("id")
    @Expose
    private int id;

    /**
     * mpid, engine, cat_path, cat_id and product_type start as null, and Gson skips null fields by
     * default, so any of them left unset does not appear in the JSON at all.
     */
    @SerializedName("mpid")
    @Expose
    private String mpid = null;

    private SearchMainData.OfferInfo offer;


    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    @SerializedName("engine")
    @Expose
    private String engine = null;



    @SerializedName("cat_path")
    @Expose
    private String cat_path = null;

    @SerializedName("cat_id")
    @Expose
    private String cat_id = null;

    @SerializedName("product_type")
    @Expose
    private String product_type = null;

    /**
     * @return the store_id
     */
    public String getStoreId() {
        return storeId;
    }

    /**
     * @param storeId to set
     */
    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    /**
     * @return offer
     */
    public SearchMainData.OfferInfo getOffer() {
        return offer;
    }

    /**
     * @param offer to set
     */
    public void setOffer(SearchMainData.OfferInfo offer) {
        this.offer = offer;
    }

    /**
     * @return quantity
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * @param quantity to set
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return mpid
     */
    public String getMpid() {
        return mpid;
    }

    /**
     * @param mpid to set
     */
    public void setMpid(String mpid) {
        this.mpid = mpid;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getCat_path() {
        return cat_path;
    }

    public void setCat_path(String cat_path) {
        this.cat_path = cat_path;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }
}
