/*
 * Holds the variant state of a product result. loadVariants takes the selected, available and
 * combinational variant lists from a SearchMainData. It then records, for each selected facet, the
 * id of its first value, and marks which available variants are also selected. The getters and
 * setters hand out and take in the collections themselves without copying, so callers that change
 * them change this object's state.
 */
package com.sec.android.app.esd.productcomparisionpage;

import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter.GenFacetsValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class VariantFilter {
    /**
     * Maps a facet id to a list of value ids; loadVariants puts exactly one id per selected facet.
     */
    private Hashtable<String , ArrayList<String>> selectedVariantValues = new Hashtable<>();
    /**
     * Available variants that also appear in the selected list, matched through GenFacetsValue
     * equality.
     */
    private HashSet<GenFacetsValue> chosenVariants = new HashSet<>();
    private List<GenFacetsValue> selectedVariant = new ArrayList<>();
    private List<GenFacetsValue> availableVariants = new ArrayList<>();
    private List<GenFacetsValue> combinationalVariants = new ArrayList<>();

    public HashSet<GenFacetsValue> getChosenVariants() {
        return chosenVariants;
    }

    public void setChosenVariants(HashSet<GenFacetsValue> chosenVariants) {
        this.chosenVariants = chosenVariants;
    }

    public Hashtable<String, ArrayList<String>> getSelectedVariantValues() {
        return selectedVariantValues;
    }

    public void setSelectedVariantValues(Hashtable<String, ArrayList<String>> selectedVariantValues) {
        this.selectedVariantValues = selectedVariantValues;
    }

    public List<GenFacetsValue> getSelectedVariant() {
        return selectedVariant;
    }

    public List<GenFacetsValue> getAvailableVariants() {
        return availableVariants;
    }

    public List<GenFacetsValue> getCombinationalVariants() {
        return combinationalVariants;
    }

    public void loadVariants(SearchMainData searchMainData) {
        // The lists are held by reference, not copied, so a change made through either object is
        // seen by both.
        this.selectedVariant = searchMainData.getSelectedVariant();
        this.availableVariants = searchMainData.getAvailableVariants();
        this.combinationalVariants = searchMainData.getCombinationalVariants();

        // With no selected variants, the map and set keep their contents and only the three lists
        // are replaced.
        if (searchMainData.getSelectedVariant() != null && searchMainData.getSelectedVariant().size() > 0) {
            for (GenFacetsValue genFacetsValue : searchMainData.getSelectedVariant()) {
                ArrayList<String> selectedValueIds = new ArrayList<>();
                // Only the first value of each selected facet is used. Example: a selected facet
                // with id "color" whose first value has id "red" yields the entry "color" →
                // ["red"].
                selectedValueIds.add(((SearchMainDataForFilter.Value) genFacetsValue.getValues().get(0)).getValueId());
                // Neither the map nor the set is cleared first, so entries from an earlier call
                // stay unless the same facet id overwrites them.
                selectedVariantValues.put(genFacetsValue.getId(), selectedValueIds);
            }

            for (GenFacetsValue genFacetsValue : searchMainData.getAvailableVariants()) {
                if (searchMainData.getSelectedVariant().contains(genFacetsValue)) {
                    chosenVariants.add(genFacetsValue);
                }
            }
        }
    }
}
