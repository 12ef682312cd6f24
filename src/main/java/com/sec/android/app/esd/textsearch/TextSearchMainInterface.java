/*
 * Sets out the contracts for the text search screen. The presenter supplies recent searches,
 * trending keywords, suggestions and categories, and it saves new queries. The view shows
 * suggestions, messages, progress or an empty state. The listener receives screen lifecycle calls
 * and query events. DataSourceCallback declares no methods.
 */
package com.sec.android.app.esd.textsearch;

import android.content.Context;
import android.content.Intent;

import com.sec.android.app.esd.category.CategoryData;

import java.util.List;

public interface TextSearchMainInterface {

    interface DataSourceCallback {
    }

    interface TextSearchPresenter {

        void refresh();

        List<String> getRecentSearches();
        List<String> getTrendingKeywords();

        /**
         * Takes the terms to suggest for and returns SuggestionItem objects, which the view shows
         * through showSuggestions.
         */
        List<SuggestionItem> getSuggestions(List<String> terms);

        void saveRecentSearch(String query);

        List<CategoryData.Node> getCategories();
    }

    interface TextSearchView {

        void showSuggestions(List<SuggestionItem> suggestions);

        void clearSuggestions();

        void hideKeyboard();

        void showMessage(String message);

        void showProgress(boolean show);

        void showNoResults();

        Context getContext();
    }

    interface TextSearchListener {
        void onSearchOpened();
        void onResume();
        void onPause();
        void onDestroy();

        void onQueryChanged(String query);
        void onClearQuery();
        void onSearchSubmitted();

        boolean isVoiceSearchAvailable();
        /**
         * Takes the same three arguments as an Activity result callback, so a host can forward its
         * result here directly.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onSuggestionSelected(String suggestion);
        void onRecentSearchSelected(String recentSearch);

        void onBackPressed();

        /**
         * These three getters repeat the presenter's data accessors, so a listener can answer them
         * directly.
         */
        List<String> getRecentSearches();
        List<String> getSuggestionTerms();
        List<CategoryData.Node> getCategoryNodes();
    }
}
