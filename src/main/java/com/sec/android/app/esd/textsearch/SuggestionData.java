/*
 * Plain holder with no JSON mapping, filled through the setter; the list is kept as given, not
 * copied.
 */
package com.sec.android.app.esd.textsearch;

import java.util.List;

/**
 * The autocomplete terms handed to the screens with message 100.
 */
public class SuggestionData {

    private List<String> autocomplete;

    public List<String> getAutocomplete() {
        return autocomplete;
    }

    public void setAutocomplete(List<String> autocomplete) {
        this.autocomplete = autocomplete;
    }
}
