/*
 * Mutable holder for one search request's parameters: general and category filter maps, a category
 * facet string, a list of offer ids, a selected-variant map, product metadata and URL strings,
 * several identifier strings and a store name. It does no validation or computation. Callers build
 * it by filling the collections in place and calling setters, and readers get the same objects
 * back.
 */
package com.sec.android.app.esd.textsearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextSearchRequest {
    /**
     * The two filter maps have getters but no setters, so callers add entries to these live
     * instances, and they are never null.
     */
    private HashMap<String, Object> gen_filters = new HashMap<>();
    private HashMap<String, Object> cat_filters = new HashMap<>();
    private String facet_by_cat;
    /**
     * Starts empty, but setOffer_ids can replace it with any list, including null, which
     * getOffer_ids then returns as is.
     */
    private List<String> offer_ids = new ArrayList<>();
    private HashMap<String, Object> selected_variant = new HashMap<>();
    private String prod_meta;
    /**
     * These identifiers start null and stay null until set, so an unset field looks the same as
     * one set to null.
     */
    private String mpid = null;
    private String pid = null;
    private String offer_id = null;
    private String engine = null;
    private String prod_url = null;
    private String storeName;

    public List<String> getOffer_ids() {
        return offer_ids;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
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

    public String getProd_url() {
        return prod_url;
    }

    public void setProd_url(String prod_url) {
        this.prod_url = prod_url;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getMpid() {
        return mpid;
    }

    public void setMpid(String mpid) {
        this.mpid = mpid;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public void setOffer_ids(List<String> offer_ids) {
        this.offer_ids = offer_ids;
    }

    public HashMap<String, Object> getGen_filters() {
        return gen_filters;
    }

    public HashMap<String, Object> getCat_filters() {
        return cat_filters;
    }

    /**
     * Recreates an empty map if setSelected_variant was given null, so this getter never returns
     * null, unlike getOffer_ids.
     */
    public HashMap<String, Object> getSelected_variant() {
        if (null == selected_variant) {
            selected_variant = new HashMap<>();
        }
        return selected_variant;
    }

    public void setSelected_variant(HashMap<String, Object> selected_variant) {
        this.selected_variant = selected_variant;
    }

    public String getFacet_by_cat() {
        return facet_by_cat;
    }

    public void setFacet_by_cat(String facet_by_cat) {
        this.facet_by_cat = facet_by_cat;
    }

}
