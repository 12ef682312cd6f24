/*
 * Supplies the search screen's local lists: the trending keywords the API client stored on the
 * application object, the category tree from the database, and a history kept in AppPreferences as
 * one string with entries joined by >. getSuggestions merges the autocomplete terms with both
 * stored lists into one list of flagged items for display. The constructor takes a callback but
 * keeps no reference to it.
 */
package com.sec.android.app.esd.textsearch;

import com.sec.android.app.esd.category.CategoryData;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextSearchDataSourceImpl implements TextSearchMainInterface.TextSearchPresenter {


    /**
     * Reused by getTrendingKeywords, so every list it returns is this same instance and is
     * refilled in place on the next call.
     */
    private ArrayList<String> cachedHistory;

    public TextSearchDataSourceImpl(TextSearchMainInterface.DataSourceCallback callback) {
    }

    @Override
    public List<String> getRecentSearches() {
        // Returns the list stored by TextSearchApiClient.fetchTrending, or null while nothing is
        // stored.
        List<String> trending = null;
        TrendingData trendingData = ((ShoppersDelightApplication) ShoppersDelightApplication.getInstance
                ()).getTrendingData();
        if(trendingData !=null){
          trending = trendingData.getTrending();
        }
        return trending;
    }

    @Override
    public List<CategoryData.Node> getCategories() {
        CategoryData mainCategory = null;
        // Only the first row of the category table is used; a null or empty table yields null
        // rather than an empty list.
        List<CategoryData> dbList = DatabaseManager.getInstance().getCategoryDBHelper().getCategory();
        if (dbList != null && dbList.size() > 0) {
            mainCategory = dbList.get(0);
        }
        return mainCategory == null ? null : mainCategory.getNodes();
    }

    @Override
    public List<String> getTrendingKeywords() {
        String history = new AppPreferences().getRecentSearch();
        ArrayList<String> historyList = null;
        List<String> inPersonNames = null;
        if(history == null){
            historyList = null;
        } else {
            // Entries are split on >, e.g. shoes>bags gives [shoes, bags]; an empty stored string
            // gives one empty entry.
            inPersonNames = Arrays.asList(history.split(">"));
            if(cachedHistory == null){
                cachedHistory = new ArrayList<>(inPersonNames);
            } else {
                cachedHistory.clear();
                cachedHistory.addAll(inPersonNames);
            }
            historyList = cachedHistory;
        }
        return historyList;
    }

    @Override
    public void refresh() {
        new AppPreferences().clearRecentSearch();
    }

    @Override
    public void saveRecentSearch(String query) {
        AppPreferences appPreferences = new AppPreferences();
        String recent = appPreferences.getRecentSearch();
        if(recent!=null){
            // Removes the query text from the stored string, then repairs at most one separator
            // problem: for shoes>bags>hats, passing bags gives shoes>>hats and then shoes>hats,
            // while passing shoes gives >bags>hats and then bags>hats. A string left blank is
            // stored as null.
            recent = recent.replace(query, "");
            if(recent.startsWith(">")){
                recent = recent.substring(1, recent.length());
            } else if(recent.endsWith(">")){
                recent= recent.substring(0, recent.length()-1);
            } else if(recent.contains(">>")){
                recent = recent.replace(">>", ">");
            } else if(recent.trim().length()==0){
                recent = null;
            }
            appPreferences.setRecentSearch(recent);
        }
    }

    @Override
    public List<SuggestionItem> getSuggestions(List<String> autoCompleteTerms) {
        // Order is fixed: autocomplete terms with no flag, then getRecentSearches entries flagged
        // as headings, then getTrendingKeywords entries flagged with setRecentHeading; any null
        // source is skipped.
        ArrayList<SuggestionItem> suggestions = new ArrayList<>();
        if(autoCompleteTerms!=null){
            for(String item:autoCompleteTerms){
                SuggestionItem autoComplete = new SuggestionItem();
                autoComplete.setHeading(false);
                autoComplete.setText(item);
                suggestions.add(autoComplete);
            }
        }
        List<String> recentSearches  = getRecentSearches();
        if(recentSearches!=null){
            for (String search:recentSearches){
                SuggestionItem recentItem = new SuggestionItem();
                recentItem.setHeading(true);
                recentItem.setText(search);
                suggestions.add(recentItem);
            }
        }
        List<String> recent = getTrendingKeywords();
        if(recent!=null){
            for (String item:recent){
                SuggestionItem recentItem = new SuggestionItem();
                recentItem.setRecentHeading(true);
                recentItem.setText(item);
                suggestions.add(recentItem);
            }
        }
        return suggestions;
    }


}
