/*
 * Models a cart item that is both a JSON object, through Gson annotations, and a row of the
 * CartItem table, through ORMLite annotations. Most fields are both serialized and stored, but the
 * annotations differ: cat_id is only serialized, isSelected has neither kind, and offer is stored
 * as one serialized Java object. Because JSON and database rows fill the same fields, each field's
 * initial value decides what a reader sees when a source lacks that field.
 */
package com.sec.android.app.esd.wishlist.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sec.android.app.esd.textsearch.SearchMainData;

@DatabaseTable(tableName = "CartItem")
public class CartItem {


    @SerializedName("store_id")
    @Expose
    @DatabaseField
    private String storeId;

    @SerializedName("quantity")
    @Expose
    @DatabaseField
    private Integer quantity;

    /**
     * id defaults to 0 and is an ordinary column, not the table key.
     */
    @SerializedName("id")
    @Expose
    @DatabaseField
    private Integer id = 0;

    /**
     * db_id is the ORMLite id column, so rows are identified by this string, and two items with
     * the same db_id map to the same row.
     */
    @SerializedName("db_id")
    @Expose
    @DatabaseField(id = true)
    private String db_id;

    @SerializedName("mpid")
    @Expose
    @DatabaseField
    private String mpid = null;

    /**
     * product_type, xdid and storeLogo start as empty strings, so Gson writes them as "" when
     * unset, while null-defaulted fields such as mpid and cat_path are left out of the JSON.
     */
    @SerializedName("product_type")
    @Expose
    @DatabaseField
    private String product_type = "";

    @SerializedName("cat_path")
    @Expose
    @DatabaseField
    private String cat_path = null;

    @SerializedName("cat_id")
    @Expose
    private String cat_id = null;


    /**
     * Kept in the column xdid but read from and written to JSON under the key _did.
     */
    @SerializedName("_did")
    @Expose
    @DatabaseField
    private String xdid = "";

    @SerializedName("store_logo")
    @Expose
    @DatabaseField
    private String storeLogo = "";

    /**
     * DataType.SERIALIZABLE stores the whole OfferInfo as Java-serialized bytes in one column, so
     * OfferInfo must implement Serializable for the row to be written.
     */
    @SerializedName("offer")
    @Expose
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SearchMainData.OfferInfo offer;

    @SerializedName("engine")
    @Expose
    @DatabaseField
    private String engine = null;

    /**
     * isSelected is neither stored nor exposed, so an item read from the table starts as selected
     * because of this initializer.
     */
    private boolean isSelected = true;

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public void setStoreLogo(String storeLogo) {
        this.storeLogo = storeLogo;
    }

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
    public Integer getQuantity() {
        return quantity;
    }

    /**
     * @param quantity to set
     */
    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    /**
     * @return id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return true if selected
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * @param isSelected to set
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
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

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getXdid() {
        return xdid;
    }

    public void setXdid(String xdid) {
        this.xdid = xdid;
    }

    public String getCat_path() {
        return cat_path;
    }

    public void setCat_path(String cat_path) {
        this.cat_path = cat_path;
    }

    public String getDb_id() {
        return db_id;
    }

    public void setDb_id(String db_id) {
        this.db_id = db_id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

}
