/*
 * Sends the text-search requests through Retrofit and reports each outcome to the caller's Handler
 * as a Message whose what code names the result: 100 or 300 for suggestions, 600 or 500 for
 * trending keywords, 200 or 400 for product search. initApi must run first, since it builds the
 * service every request uses and the converter the error paths reuse. Each request is signed
 * through RequestSigner and carries the device id and a UTC timestamp. A product search whose
 * reply names a dominant category chains a facet request before posting 200, and a JSON error
 * reply carrying the server's time resets RequestSigner's clock offset.
 */
package com.sec.android.app.esd.textsearch;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.searchresultspage.SearchResultsData;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Handles API calls
 */

public class TextSearchApiClient {

    private static final String TAG = TextSearchApiClient.class.getSimpleName();
    /**
     * Null until initApi runs, which is why initApi has to be called before any fetch method.
     */
    private SamsungServerInterfaceForTextSearch api = null;
    /**
     * Every callback posts its result here, so the handler must be non-null for the client to
     * report anything.
     */
    private Handler handler = null;
    /**
     * The latest call of each kind is kept so that fetchSuggestions and cancelAllRequests can
     * cancel it; starting a new request of the same kind overwrites the field.
     */
    private Call<SuggesetionModel> suggestionCall;
    private Call<ArrayList<SearchMainData>> resultsCall;
    private Call<SearchMainDataForFilter> filterCall;
    private Call<SearchMainDataForFilter> dynamicFilterCall;
    private Call<List<TrendingModel>> trendingCall;
    /**
     * Kept beyond initApi because the product-search error paths ask it for a converter that
     * decodes error bodies into RestError.
     */
    private Retrofit retrofit;

    public TextSearchApiClient(Handler handler) {
        this.handler = handler;
    }

    public void initApi() {
        // The base URL comes from the esd.api.url system property when it is set, otherwise the
        // built-in default; the converter factory and HTTP client are taken from the application
        // object.
        retrofit = new Retrofit.Builder().baseUrl(System.getProperty("esd.api.url", "https://api.shop.example/api/v1.0/")).addConverterFactory
                (((ShoppersDelightApplication) ShoppersDelightApplication.getInstance()).getConverterFactory())
                .client(((ShoppersDelightApplication) ShoppersDelightApplication.getInstance()).getHttpClient())
                .build();
        // Builds the service implementation that all the fetch methods call.
        api = retrofit.create(SamsungServerInterfaceForTextSearch.class);
    }

    /**
     * Fetches suggestions
     */

    void fetchSuggestions(String typedTerm) {
        // typedTerm must be non-null because trim() runs before the emptiness check; a blank term,
        // such as three spaces, posts 300 at once and makes no request.
        if (TextUtils.isEmpty(typedTerm.trim())) {
            Message msg = Message.obtain();
            msg.what = 300;
            handler.sendMessage(msg);
        } else {

            final String text = typedTerm.trim();

            // Cancelling the earlier suggestion call on each new term leaves only the newest
            // request pending; a cancelled Retrofit call reports through onFailure, which posts
            // 300.
            if(suggestionCall!=null && suggestionCall.isExecuted()){
                suggestionCall.cancel();
            }
            String timeStamp = ShopperDelightUtility.getUtcTimestamp();

            String deviceId = new AppPreferences().getDeviceIdFromServer();
            String clientId = Integer.toString(20215);
            // The signer gets only the method and this endpoint's path; the search term is not
            // passed to it.
            String signature = RequestSigner.sign("GET", "/suggestions", 0);

                // Overwrites the stored call, so only this newest request can be cancelled later.
                suggestionCall = api.getAutoSuggesttion(clientId, signature, deviceId, timeStamp, text);

            suggestionCall.enqueue(new Callback<SuggesetionModel>() {
                @Override
                public void onResponse(Call<SuggesetionModel> call, Response<SuggesetionModel>
                        response) {
                    if (response.isSuccessful()) {
                        // The check runs on the whole header dump as text, so it passes when any
                        // header name or value contains application/json, not only Content-Type.
                        if(response.headers().toString().contains("application/json")){
                            Log.d(TAG, "Response is Successful and MediaType contain JSON data.");
                            SuggesetionModel suggestModel = response.body();
                            List<Suggestion> resultList;
                            List<String> suggestionList = new ArrayList<String>();

                            // Any level of the body may be null; a missing level just leaves the
                            // list empty, so a reply with no suggestions still posts 100 with an
                            // empty list.
                            if (suggestModel != null) {
                                Result list = suggestModel.getResult();
                                if (list != null) {
                                    resultList = list.getSuggestions();
                                    if (resultList != null) {
                                        for (Suggestion result : resultList) {
                                            suggestionList.add(result.getSuggestion());
                                        }
                                    }

                                }
                            }

                            // The presenter reads this SuggestionData from msg.obj when what is
                            // 100.
                            SuggestionData data = new SuggestionData();
                            data.setAutocomplete(suggestionList);
                            Message msg = Message.obtain();
                            msg.obj = data;
                            msg.what = 100;
                            handler.sendMessage(msg);

                        } else {
                            Log.d(TAG, "AutoSuggestion Failed");
                            Message msg = Message.obtain();
                            msg.what = 300;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Log.d("TAG", "AutoSuggestion Failed");
                        Message msg = Message.obtain();
                        msg.what = 300;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Call<SuggesetionModel> call, Throwable t) {
                    Log.d("TAG", "AutoSuggestion Failed");
                    Message msg = Message.obtain();
                    msg.what = 300;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Fetches Trending Keywords
     */
        public void fetchTrending() {

        int clientId = 20215;
        String signature = RequestSigner.sign("GET", "/trendings", 0);
        String timeStamp = ShopperDelightUtility.getUtcTimestamp();
        String deviceId = new AppPreferences().getDeviceIdFromServer();

        // Overwrites the stored trending call so cancelAllRequests can reach it.
        trendingCall = api.getTrendingKeyword(Integer.toString(clientId),signature,deviceId,
                timeStamp);

        trendingCall.enqueue(new Callback<List<TrendingModel>>() {
            @Override
            public void onResponse(Call<List<TrendingModel>> call, Response<List<TrendingModel>> response) {

                // Only a 2xx reply with a JSON header is read; every other outcome posts 500.
                if (response.isSuccessful()) {
                    if(response.headers().toString().contains("application/json")) {
                        Log.d(TAG, "callTrendingKeywordAPI response is Successful and " +
                                "MediaType contain" +
                                " JSON data");
                        TrendingData data = new TrendingData();
                        List<TrendingModel> trendingModel = response.body();
                        List<String> trendingList = new ArrayList<String>();
                        // Keeps each model's value string, in reply order.
                        for (TrendingModel result : trendingModel) {
                            trendingList.add(result.getValue());
                        }
                        // The list is stored on the application object instead of being sent in
                        // the message; 600 carries no obj, so readers fetch it from there, as
                        // TextSearchDataSourceImpl.getRecentSearches does.
                        data.setTrending(trendingList);

                        ((ShoppersDelightApplication) ShoppersDelightApplication.getInstance
                                ()).setTrendingData(data);
                        Message msg = Message.obtain();
                        msg.what = 600;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 500;
                        handler.sendMessage(msg);
                    }
                } else {
                        Log.d(TAG, "callTrendingKeywordAPI - Failed");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Call<List<TrendingModel>> call, Throwable t) {
                Message msg = Message.obtain();
                msg.what = 500;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Start Text Search Sending search data to SRP
     */

    public void startSearch(String query, Integer limit, String categoryId, String engine, String notificationId, String callerApp, String xdid, String bundle_name) {
        // Cancels every pending call, suggestions and trending included, then searches with a
        // fresh default request body from newTextSearchRequest.
        cancelAllRequests();
        startSearchWithFilter(query,limit,categoryId,ShopperDelightUtility.newTextSearchRequest(),engine,notificationId,callerApp,xdid,bundle_name);
    }

    /**
     * On success builds SearchResultsData from the reply and its headers, then either posts 200
     * directly or, when the reply names a dominant category, hands it to fetchDynamicFilter, which
     * posts 200 after adding the facets.
     */
    public void startSearchWithFilter(String query, Integer limit, String categoryId, TextSearchRequest textSearchData, String engine, String notificationId, String callerApp, String xdid, String bundle_name) {
        cancelAllRequests();
        Log.d(TAG, "Try to get text search data for engine startSearchAPIFilter" + engine);
        int clientId = 20215;
        String signature = RequestSigner.sign("POST", "/products", 0);
        String deviceId = new AppPreferences().getDeviceIdFromServer();
        String timeStamp = ShopperDelightUtility.getUtcTimestamp();
        // The last argument is null here; fetchDynamicFilter sends results.cat_facets_values in
        // that slot, and otherwise the two requests pass the same kinds of values.
        filterCall = api.getSearchResultFilter(Integer.toString(clientId),signature,deviceId,
                timeStamp,xdid,new AppPreferences().getBundleName(),notificationId,callerApp,bundle_name,query,categoryId,limit,textSearchData,engine,null);

        // This field is shared with fetchDynamicFilter, so once a facet request is chained it
        // holds that request's start time.
        requestStartTime = System.currentTimeMillis();

        filterCall.enqueue(new Callback<SearchMainDataForFilter>() {
            @Override
            public void onResponse(Call<SearchMainDataForFilter> call, Response<SearchMainDataForFilter> response) {
                String count = null;
                RestError errorCode = null;
                // One Message is obtained up front and filled by whichever branch runs; it is sent
                // at most once, and in the chained case it is not sent because fetchDynamicFilter
                // sends its own.
                Message msg = Message.obtain();
                if (response.isSuccessful()) {
                    if (response.headers().toString().contains("application/json")) {
                        Log.d(TAG, "Response is Successful and MediaType contain JSON data.");
                        long endTime = System.currentTimeMillis();
                        long elaspedTime = endTime - requestStartTime;
                        SearchMainDataForFilter dataForFilter = response.body();
                        Headers headers = response.headers();
                            if ( headers != null ) {
                            // Total-Count stays the string the server sent; an absent header gives
                            // null and the total count is stored as null.
                            count = response.headers().get("Total-Count");
                            Log.d("TAG", "Total Count is " + count);
                        }
                        // This local shadows the xdid parameter, so the chained facet request
                        // carries the x-did the server just returned, not the value the caller
                        // passed in.
                        String xdid = "";
                            if(response.headers()!=null){
                        xdid = response.headers().get("x-did");
                    }
                        SearchResultsData searchData = new SearchResultsData();
                        searchData.setTotalCount(count);
                        searchData.setXdid(xdid);
                        searchData.setFilterData(dataForFilter);

                        // The cast requires getResult to return an ArrayList at runtime.
                        searchData.setData((ArrayList<SearchMainData>) dataForFilter.getResult());

                                searchData.setTrending_data(dataForFilter.getTrending_results());

                            searchData.setDeals_results(dataForFilter.getDeals_results());

                                // When a dominant category is present it is written into the
                                // caller's TextSearchRequest as facet_by_cat, the same request
                                // object is sent again by fetchDynamicFilter, and the results wait
                                // in searchData until that reply arrives.
                                if (dataForFilter.getDominant_cat() != null)

                        {
                            textSearchData.setFacet_by_cat(dataForFilter.getDominant_cat());
                            fetchDynamicFilter(query, limit, categoryId, textSearchData, engine, notificationId, callerApp, xdid,  bundle_name,
                                    searchData);
                        } else {
                                    msg.obj = searchData;
                                    msg.what = 200;
                                    handler.sendMessage(msg);
                                }
                    } else {
                        Log.d(TAG, "startSearchAPI Failed");
                        msg.what = 400;
                        handler.sendMessage(msg);
                    }
                } else {
                    // Only a JSON error body is decoded into RestError; any other error leaves
                    // errorCode null, and the presenter then shows its default message.
                    if(response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> errorConverter =
                                retrofit.responseBodyConverter(RestError.class, new Annotation[0]);

                        try {
                            // A decoding IOException is only printed; errorCode stays null and the
                            // flow still reaches the 400 message.
                            errorCode = errorConverter.convert(response.errorBody());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (errorCode != null) {
                            Log.d(TAG, "Error Response Code" + errorCode.getCode());
                        }

                        // Going home still falls through to the 400 message below, so the
                        // caller's loading dialog is closed.
                        ShopperDelightUtility.redirectToHome(errorCode, ShoppersDelightApplication.getInstance());
                        // When the error carries current_time, the offset is server time minus
                        // device time, e.g. a server clock 5,000 ms ahead of the device gives
                        // +5000, and it is handed to RequestSigner.setTimeOffset.
                        if (errorCode != null && errorCode.getKeyValues() != null && errorCode.getKeyValues().size() > 0 && errorCode.getKeyValues().get
                                ("current_time") != null) {
                            String serverTime = (String) errorCode.getKeyValues().get("current_time");
                            try {
                                //Construct formatter with explicit timezone offset
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" +
                                        "" + ".SSSX");
                                // The single X accepts Z as UTC; a value that does not match the
                                // pattern raises ParseException, and both caught exceptions are
                                // only printed, so setTimeOffset is skipped.
                                Date date = format.parse(serverTime);
                                long clientToServerMillis = date.getTime() - System.currentTimeMillis();
                                RequestSigner.setTimeOffset(clientToServerMillis);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        errorCode = null;
                    }
                    Log.d(TAG, "startSearchAPI Failed");
                    msg.what = 400;
                    // The presenter tests obj with instanceof RestError, so any other value,
                    // including null, makes it fall back to its default error text.
                    msg.obj = errorCode != null ? errorCode : count;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<SearchMainDataForFilter> call, Throwable t) {
                // Network errors and cancelled calls land here; the 400 carries no obj.
                Log.d(TAG, "startSearchAPI Failed");
                Message msg = Message.obtain();
                msg.what = 400;
                handler.sendMessage(msg);

            }
        });

    }

    /**
     * Fetch dynamic filter.
     */
    public void fetchDynamicFilter(String query, Integer limit, String categoryId, TextSearchRequest textSearchData, String engine, String
            notificationId, String callerApp, String xDId, String bundle_name, final SearchResultsData searchData) {
        // Called from the first search's onResponse after that reply has been delivered; it also
        // cancels any pending suggestion or trending call.
        cancelAllRequests();
        Log.d(TAG, "Try to get getDynamicFilter" + engine);
        int clientId = 20215;
        String signature = RequestSigner.sign("POST", "/products", 0);
        String deviceId = new AppPreferences().getDeviceIdFromServer();
        String timeStamp = ShopperDelightUtility.getUtcTimestamp();
        dynamicFilterCall = api.getSearchResultFilter(Integer.toString(clientId),signature,deviceId,
                timeStamp,xDId,new AppPreferences().getBundleName(),notificationId,callerApp,bundle_name,query,categoryId,limit,textSearchData,engine,"results.cat_facets_values");

        // Overwrites the start time the first search recorded.
        requestStartTime = System.currentTimeMillis();

        dynamicFilterCall.enqueue(new Callback<SearchMainDataForFilter>() {
            @Override
            public void onResponse(Call<SearchMainDataForFilter> call, Response<SearchMainDataForFilter> response) {
                RestError errorCode = null;
                Message msg = Message.obtain();
                if (response.isSuccessful()) {

                    // body is the SearchMainDataForFilter object
                    if (response.headers().toString().contains("application/json")) {
                        Log.d(TAG, "Response is Successful and MediaType contain JSON data.");
                        long endTime = System.currentTimeMillis();
                        long elaspedTime = endTime - requestStartTime;
                        SearchMainDataForFilter dataForFilter = response.body();
                        // Only the category facet values are taken from this reply; they are
                        // merged into the first reply's filter data, and that combined searchData
                        // is what the presenter receives with 200.
                        searchData.getFilterData().setCatFacetsValues(dataForFilter.getCatFacetsValues());
                        msg.obj = searchData;
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else {
                        Log.d(TAG, "getDynamicFilter Failed");
                        msg.what = 400;
                        handler.sendMessage(msg);
                    }
                } else {
                    // Same error decoding and clock correction as the first search, so a failed
                    // facet request can also reset RequestSigner's offset.
                    if(response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> errorConverter =
                                retrofit.responseBodyConverter(RestError.class, new Annotation[0]);

                        try {
                            errorCode = errorConverter.convert(response.errorBody());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (errorCode != null) {
                            Log.d(TAG, "Error Response Code" + errorCode.getCode());
                        }

                        ShopperDelightUtility.redirectToHome(errorCode, ShoppersDelightApplication.getInstance());
                        if (errorCode != null && errorCode.getKeyValues() != null && errorCode.getKeyValues().size() > 0 && errorCode.getKeyValues().get
                                ("current_time") != null) {
                            String serverTime = (String) errorCode.getKeyValues().get("current_time");
                            try {
                                //Construct formatter with explicit timezone offset
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" +
                                        "" + ".SSSX");
                                Date date = format.parse(serverTime);
                                long clientToServerMillis = date.getTime() - System.currentTimeMillis();
                                RequestSigner.setTimeOffset(clientToServerMillis);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        errorCode = null;
                    }
                    Log.d(TAG, "getDynamicFilter Failed");
                    msg.what = 400;
                    // Unlike the first search, obj here is only the RestError or null.
                    msg.obj = errorCode;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<SearchMainDataForFilter> call, Throwable t) {
                Log.d(TAG, "getDynamicFilter Failed");
                Message msg = Message.obtain();
                msg.what = 400;
                handler.sendMessage(msg);

            }
        });

    }
    /**
     * Start time of the most recent product or facet request; both set it just before enqueueing
     * and read it in their response callbacks.
     */
    private long requestStartTime;

/**
 * Cancels each stored call that has been enqueued and skips null fields; a cancelled pending call
 * then reports through its onFailure, which posts that call's failure code (300, 500 or 400).
 */
public void cancelAllRequests() {
    if ( suggestionCall !=null && suggestionCall.isExecuted() ) {
        suggestionCall.cancel();
    }
    if ( resultsCall !=null && resultsCall.isExecuted() ) {
        resultsCall.cancel();
    }
    if ( filterCall !=null && filterCall.isExecuted() ) {
        filterCall.cancel();
    }
    if ( trendingCall !=null && trendingCall.isExecuted() ) {
        trendingCall.cancel();
    }
    if ( dynamicFilterCall !=null && dynamicFilterCall.isExecuted() ) {
        dynamicFilterCall.cancel();
    }
}

}
