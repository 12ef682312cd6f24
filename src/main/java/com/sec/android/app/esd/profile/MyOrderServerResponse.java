/*
 * Gson data holder for one order record from the server: each field is bound to a JSON key by
 * @SerializedName and has a getter and setter. Several accessors are named differently from their
 * keys: getOrderStatus and setOrderStatus use "state", getStore and setStore use "store_id", and
 * getDate and setDate use "ts".
 */
package com.sec.android.app.esd.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyOrderServerResponse {

    /**
     * Kept as the raw string from the JSON; nothing here parses it into a date.
     */
    @SerializedName("ts")
    @Expose
    private String ts;

    @SerializedName("anid")
    @Expose
    private String anid;
    @SerializedName("order_id")
    @Expose
    private String order_id;
    @SerializedName("order_url")
    @Expose
    private String order_url;
    /**
     * Read and written through getOrderStatus and setOrderStatus.
     */
    @SerializedName("state")
    @Expose
    private String state;
    /**
     * Read and written through getStore and setStore.
     */
    @SerializedName("store_id")
    @Expose
    private String store_id;
    @SerializedName("luid")
    @Expose
    private String luid;
    @SerializedName("ruid")
    @Expose
    private String ruid;
    @SerializedName("poly_type")
    @Expose
    private String poly_type;



    public String getOrderID() {
        return order_id;
    }

    public void setOrderID(String order_id) {
        this.order_id = order_id;
    }

    public String getOrderStatus() {
        return state;
    }

    public void setOrderStatus(String state) {
        this.state = state;
    }

    public String getStore() {
        return store_id;
    }

    public void setStore(String store_id) {
        this.store_id = store_id;
    }

    public String getRuid() {
        return ruid;
    }

    public void setRuid(String ruid) {
        this.ruid = ruid;
    }



    /**
     * The lowercase accessor names are used by callers as they are, so renaming them means
     * changing every call site.
     */
    public String getluid() {
        return luid;
    }

    public void setluid(String luid) {
        this.luid = luid;
    }



    public String getAnid() {
        return anid;
    }

    public void setAnid(String anid) {
        this.anid = anid;
    }

    public String getOrderUrl() {
        return order_url;
    }

    public void setOrderUrl(String order_url) {
        this.order_url = order_url;
    }

    public String getPoly_type() {
        return poly_type;
    }

    public void setPoly_type(String poly_type) {
        this.poly_type = poly_type;
    }

    public String getDate() {
        return ts;
    }

    public void setDate(String ts) {
        this.ts = ts;
    }


}
