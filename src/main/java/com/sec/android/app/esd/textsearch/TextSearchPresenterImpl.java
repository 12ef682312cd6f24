/*
 * Drives the text-search screen by forwarding view events to TextSearchApiClient and the local
 * data source, and by turning the client's Handler messages back into view updates. The Handler
 * built in createHandler dispatches on msg.what: suggestions (100) are merged with the local lists
 * and shown, search results (200) open SearchResultsActivity, search failures (400) show an error
 * unless the screen was paused, and trending results (600, 500) toggle the progress view.
 */
package com.sec.android.app.esd.textsearch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.samsungmall.R;
import com.sec.android.app.esd.category.CategoryData;
import com.sec.android.app.esd.category.CategoryFullScreen;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.searchresultspage.SearchResultsActivity;
import com.sec.android.app.esd.searchresultspage.SearchResultsData;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.ErrorLogger;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter for the search page
 */

public class TextSearchPresenterImpl implements TextSearchMainInterface.TextSearchListener {

    /**
     * Page size sent with each search started from a selected suggestion.
     */
    public static final Integer DEFAULT_LIMIT = 50;
    /**
     * Ties onActivityResult's result to the speech recognizer launched in onBackPressed.
     */
    private final int VOICE_REQUEST_CODE = 1234;

    private TextSearchMainInterface.TextSearchView view;
    private TextSearchApiClient searchApi = null;
    private TextSearchMainInterface.TextSearchPresenter dataSource;
    /**
     * Set by onPause and cleared only in the constructor, so once paused this presenter no longer
     * opens error dialogs for failed searches.
     */
    private boolean searchCancelled = false;

    /**
     * Keyword of the last search started, read when its 200 result arrives to label the results
     * page and record history.
     */
    private String searchKeyword;

    public TextSearchPresenterImpl(TextSearchMainInterface.TextSearchView view) {
        this.view = view;
        dataSource = new TextSearchDataSourceImpl(new TextSearchMainInterface.DataSourceCallback() {});
        searchCancelled = false;
        createHandler();
    }

    private void createHandler() {
        if (searchApi == null){
            // new Handler() binds to the Looper of the thread that builds the presenter, so every
            // client message is handled on that thread; the null check keeps one client per
            // presenter, and initApi runs right after construction as the client requires.
            searchApi = new TextSearchApiClient(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 100){
                    //Success Suggestions
                    SuggestionData data = (SuggestionData)msg.obj;
                    if(data!=null){
                        // Autocomplete terms come from the message; the other suggestion sections
                        // are read locally by the data source.
                        List<SuggestionItem> suggestions = dataSource.getSuggestions(data.getAutocomplete());
                        view.showSuggestions(suggestions);
                    }
                } else if (msg.what == 300){
                    // Failed suggestions need no handling
                } else  if (msg.what == 200){
                    //SRP successful , load and launch SRP
                    SearchResultsData data = (SearchResultsData)msg.obj;
                    List<SearchMainData> searchData = null;
                    if(data!=null){
                        searchData = data.getData();
                    }
                    // A 200 without a result list opens nothing; an empty list still opens the
                    // results page but is not added to history.
                    if(searchData!=null){
                        if(searchData.size()>0){
                            ShopperDelightUtility.addToHistory(searchKeyword);
                        }
                        Log.d("TextSearchScreen", "Text SRP no of products found are" + (searchData.size()));
                        Intent intent = new Intent(view.getContext(), SearchResultsActivity.class);
                        intent.putExtra("esd.intent.action.SEARCH_KEYWORD", searchKeyword);
                        intent.putExtra("esd.intent.action.SEARCH_TYPE", "Keyword");

                        intent.putExtra("x-did", data.getXdid());
                        // The whole SearchResultsData travels as JSON keyed by its class name.
                        intent.putExtra(SearchResultsData.class.getName(), new Gson().toJson(data,
                                SearchResultsData.class));

                        view.getContext().startActivity(intent);
                    }
                } else if(msg.what == 400){
                    // FAILED
                    if (!searchCancelled) {
                        // Offline failures only close the keyboard; online ones show a dialog with
                        // the RestError from msg.obj when there is one, else the default
                        // internal-error text.
                        if(!ShopperDelightUtility.isNetworkConnected()){
                            view.hideKeyboard();
                        } else {
                            ShopperDelightUtility.showErrorDialog(msg.obj instanceof RestError ? (RestError) msg.obj : null, view.getContext().
                                    getString(R.string.all_internal_erroos), view.getContext().
                                    getString(R.string.pdp_default_error_title), (Activity) view.getContext());
                        }

                    }
                    // Suggestions are cleared on every failure, even after a pause.
                    view.clearSuggestions();

                } else if(msg.what == 600){
                    // Trending keywords loaded
                    view.showProgress(true);
                } else if(msg.what == 500){
                    // Trending keywords failed
                    view.showProgress(false);
                }
            }
        });
            searchApi.initApi();
        }
    }

    @Override
    public void onQueryChanged(String text) {
          searchApi.fetchSuggestions(text);
    }

    @Override
    public List<String> getRecentSearches() {
        return dataSource.getRecentSearches();
    }

    @Override
    public List<CategoryData.Node> getCategoryNodes() {
        return dataSource.getCategories();
    }

    @Override
    public void onRecentSearchSelected(String item) {
        // Passes the item to saveRecentSearch, which removes it from the stored history.
        dataSource.saveRecentSearch(item);
    }

    @Override
    public void onSearchOpened() {
        // Asks for confirmation before deleting the whole stored history.
        DialogHelper dialogHelper = new DialogHelper((Activity)view.getContext());
        dialogHelper.showConfirmDialog(null, view.getContext().getString(R.string.search_history),
                view.getContext().getString(R.string.cancel), view.getContext().getString(R.string.delete_all),
                new DialogHelper.AlertDialogListener() {
            @Override
            public void calledOnAlertDialogResponse(Message msg) {
                // -1 is the positive button
                if(msg.what == -1){
                    // Clears the stored history, then shows the empty state.
                    dataSource.refresh();
                    view.showNoResults();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        try {
            // Starts free-form speech recognition whose result returns through onActivityResult
            // with VOICE_REQUEST_CODE; a device without a recognizer gets a toast, and any other
            // exception is only logged.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            ((Activity)view.getContext()).startActivityForResult(intent, VOICE_REQUEST_CODE);

        } catch (ActivityNotFoundException exception) {
            String message = view.getContext().getString(R.string.voice_func_not_supported);
            ShopperDelightUtility.showToast(message, Toast.LENGTH_SHORT);
        } catch(Exception exception){
            ErrorLogger.logException(exception);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results are ignored; data must be non-null with at least
        // one result, since results.get(0) is read three times.
        if (requestCode == VOICE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            AnalyticsLogger.logEvent(view.getContext().getApplicationContext(), "TEXT_SEARCH_SCREEN", "SEARCH",
                    "VOICE_SEARCH_EVENT", results.get(0), -1L);
            // The first event is logged every time; this second, parameterised event only when
            // AnalyticsLogger reports that it is enabled.
            if(AnalyticsLogger.isEnabled()){
                HashMap<String , String> params = new HashMap<>();
                params.put("KEYWORD", results.get(0));
                AnalyticsLogger.logEvent("VOICE_SEARCH_EVENT", params);
            }
          view.showMessage(results.get(0));
        }
    }

    @Override
    public boolean isVoiceSearchAvailable() {
        // True only when no history string is stored, since getTrendingKeywords returns null only
        // then.
        return dataSource.getTrendingKeywords() == null;
    }

    @Override
    public List<String> getSuggestionTerms() {
        return dataSource.getTrendingKeywords();
    }

    @Override
    public void onSearchSubmitted() {
        ShopperDelightUtility.openCamera((Activity)view.getContext());
    }

    @Override
    public void onClearQuery() {
        Intent intent = new Intent(view.getContext(), CategoryFullScreen.class);
        ((Activity)view.getContext()).startActivity(intent);
    }

    @Override
    public void onResume() {
        ((Activity)view.getContext()).finish();
    }

    @Override
    public void onSuggestionSelected(String suggestion) {
       // Reads notificationID, CALLER_APP and x-ban from the intent that opened the activity; the
       // x-ban value goes in as the bundle_name argument, and no category, engine or x-did is
       // sent.
       String notificationId= null, callerApp = null, xBan = null;
        if(((Activity)view.getContext()).getIntent()!=null){
            notificationId = ((Activity)view.getContext()).getIntent().getStringExtra("notificationID");
            callerApp = ((Activity)view.getContext()).getIntent().getStringExtra("CALLER_APP");
            xBan = ((Activity)view.getContext()).getIntent().getStringExtra("x-ban");
        }
        searchApi.startSearch(suggestion, DEFAULT_LIMIT, null, null, notificationId, callerApp, null, xBan);
        // Set after the request is queued; the result comes back later as a Handler message, so
        // when this runs on the Handler's thread the keyword is in place before the 200 is
        // handled.
        this.searchKeyword = suggestion;
    }

    @Override
    public void onDestroy() {
        // Requests trending keywords; the list is stored on the application object and signalled
        // with 600 or 500.
        searchApi.fetchTrending();
    }

    @Override
    public void onPause() {
        // Pending calls are cancelled and then report as failures; with searchCancelled set, a
        // resulting 400 only clears suggestions instead of opening an error dialog.
        searchApi.cancelAllRequests();
        searchCancelled = true;
    }

}
