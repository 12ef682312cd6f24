/*
 * Holds the response of the filtered product search: the result items plus a revised query, the
 * engine, the dominant category, a req_pcp flag and two facet lists. trending_results is another
 * instance of this same type, so trending items are read through
 * getTrending_results().getResult(). The nested GenFacetsValue, Value and FacetGroup types
 * describe facets and their values. GenFacetsValue and Value define equality by id, so list and
 * set lookups match on the id alone.
 */
package com.sec.android.app.esd.textsearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sec.android.app.esd.deals.DataObjects.DealsBaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchMainDataForFilter {

    private List<SearchMainData> results = null;
    private String revised_q;
    private String engine;
    private String xdid;
    private String dominant_cat;
    /**
     * A primitive that defaults to false; getReq_pcp boxes it, and setReq_pcp unboxes its Boolean
     * argument, so passing null throws a NullPointerException.
     */
    private boolean req_pcp;
    /**
     * Nested response of the same type; it stays null unless set, so callers must check it before
     * calling getResult on it.
     */
    private SearchMainDataForFilter trending_results = null;
    private DealsBaseObject deals_results = null;

    /**
     * Both facet lists stay null until set, unlike the variant lists in SearchMainData, which
     * start empty.
     */
    private List<GenFacetsValue> gen_facets_values = null;
    private List<GenFacetsValue> cat_facets_values = null;

    public String getRevised_q() {
        return revised_q;
    }

    public void setRevised_q(String revised_q) {
        this.revised_q = revised_q;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public List<SearchMainData> getResult() {
        return results;
    }

    public void setResult(List<SearchMainData> results) {
        this.results = results;
    }

    public SearchMainDataForFilter getTrending_results() {
        return trending_results;
    }

    public void setTrending_results(SearchMainDataForFilter trending_results) {
        this.trending_results = trending_results;
    }

    public DealsBaseObject getDeals_results() {
        return deals_results;
    }

    public void setDeals_results(DealsBaseObject deals_results) {
        this.deals_results = deals_results;
    }

    public List<GenFacetsValue> getGenFacetsValues() {
        return gen_facets_values;
    }

    public void setGenFacetsValues(List<GenFacetsValue> gen_results) {
        this.gen_facets_values = gen_results;
    }

    public List<GenFacetsValue> getCatFacetsValues() {
        return  cat_facets_values;
    }

    public void setCatFacetsValues(List<GenFacetsValue> cat_results) {
        this.cat_facets_values = cat_results;
    }

    public Boolean getReq_pcp(){return req_pcp;}

    public void setReq_pcp(Boolean req_pcp){this.req_pcp=req_pcp;}

    /**
     * Maps the JSON key title into searchResultsTitle; res_type keeps its own name.
     */
    @Expose
    @SerializedName("title")
    private String searchResultsTitle;
    @Expose
    @SerializedName("res_type")
    private String res_type;

    public String getSearchResultsTitle() {
        return searchResultsTitle;
    }

    public void setSearchResultsTitle(String searchResultsTitle) {
        this.searchResultsTitle = searchResultsTitle;
    }

    public String getRes_type() {
        return res_type;
    }

    public void setRes_type(String res_type) {
        this.res_type = res_type;
    }

    /**
     * A facet, such as a filter group, with its display name, mode, modifiers and list of
     * selectable values; modifiers and values start as empty lists.
     */
    public static class GenFacetsValue implements Serializable {
        private String id;
        private String dsp_name;
        private String filterType;
        private String mode;
        private List<String> dsp_modifiers = new ArrayList<>();

        private List<Value> values = new ArrayList<>();

        public String getFilterType() {
            return filterType;
        }

        public void setFilterType(String filterType) {
            this.filterType = filterType;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDspName() {
            return dsp_name;
        }

        public void setDspName(String dsp_name) {
            this.dsp_name = dsp_name;
        }

        public List<Value> getValues() {
            return values;
        }

        public void setValues(List<Value> values) {
            this.values = values;
        }

        /**
         * Two facets are equal only when both ids are non-null and match; other fields are
         * ignored, so id a1 equals id a1 even when the display names differ.
         */
        @Override
        public boolean equals(Object o) {
            if (o != null && getClass() == o.getClass()) {
                GenFacetsValue value = (GenFacetsValue) o;
                if (null != this.getId() && null != value.getId() &&
                        this.getId().equals(value.getId())) return true;
            }
            return false;
        }

        /**
         * Hashes only the id, in line with equals, so equal facets land in the same hash bucket.
         */
        @Override
        public int hashCode() {
            return Objects.hash(id);
        }

        public List<String> getDsp_modifiers() {
            return dsp_modifiers;
        }

        public void setDsp_modifiers(List<String> dsp_modifiers) {
            this.dsp_modifiers = dsp_modifiers;
        }

    }

    /**
     * Groups values under a name; its accessors are getValues2 and setValues2, and values stays
     * null until set.
     */
    public static class FacetGroup implements Serializable {

        private ArrayList<Value> values;
        private String groupName;

        public ArrayList<Value> getValues2() {
            return values;
        }

        public void setValues2(ArrayList<Value> values) {
            this.values = values;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String grpName) {
            this.groupName = grpName;
        }

    }

    /**
     * One selectable facet value; equality and hashing use only value_id.
     */
    public static class Value implements Serializable {

        private String value_id;

        private String dsp_value;

        /**
         * Typed Object, so callers must check its runtime type before using it as a number or a
         * string.
         */
        private Object count;

        private List<String> facets = null;

        public String getValueId() {
            return value_id;
        }

        public void setValueId(String value_id) {
            this.value_id = value_id;
        }

        public String getDspValue() {
            return dsp_value;
        }

        public void setDspValue(String dsp_value) {
            this.dsp_value = dsp_value;
        }

        public Object getCount() {
            return count;
        }

        public void setCount(Object count) {
            this.count = count;
        }

        public List<String> getFacets() {
            return facets;
        }

        public void setFacets(List<String> facets) {
            this.facets = facets;
        }

        /**
         * Selection state that equals and hashCode leave out, so a selected value and an
         * unselected value with the same id are equal.
         */
        private boolean isSelected = false;

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        @Override
        public boolean equals(Object o) {
            // A null value_id on either side makes the result false, so two values without ids
            // never match.
            if (o == null || getClass() != o.getClass()) return false;
            Value value = (Value) o;
            if ((null == this.getValueId()) || (null == value.getValueId()) ||
                    (!this.getValueId().equals(value.getValueId()))) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(getValueId());
        }
    }

    public String getDominant_cat() {
        return dominant_cat;
    }

    public void setDominant_cat(String dominant_cat) {
        this.dominant_cat = dominant_cat;
    }

    public String getXdid() {
        return xdid;
    }

    public void setXdid(String xdid) {
        this.xdid = xdid;
    }

}
