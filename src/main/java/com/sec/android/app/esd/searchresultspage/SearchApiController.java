/*
 * Runs product searches over Retrofit and reports each outcome to the Handler given to the
 * constructor as a Message whose what code names the request kind and result: 200/300 for image
 * search, 201/301 for image load-more, 204/304 for text, campaign and listing search, 205/305 for
 * the category facet request, 202/302 for text load-more and 203/303 for suggestions. initApi must
 * run before any request method, because it builds the Retrofit instance and the service proxy
 * they call. Each request method cancels executed calls held in shared fields, signs its path with
 * RequestSigner, stores the new call and enqueues it.
 */
package com.sec.android.app.esd.searchresultspage;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sec.android.app.esd.deals.DataObjects.DealsBaseObject;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.textsearch.Result;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter;
import com.sec.android.app.esd.textsearch.SuggesetionModel;
import com.sec.android.app.esd.textsearch.Suggestion;
import com.sec.android.app.esd.textsearch.SuggestionData;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.SslHelper;

import java.io.File;
import java.lang.annotation.Annotation;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one call per request kind in the fields below; because each new request overwrites its
 * field, cancelRequests can reach only the latest call of each kind.
 */
public class SearchApiController {
    /**
     * Log tag used by every log line in the class, including those written from the Retrofit
     * callbacks.
     */
    private final String logTag = "ImgSearchNtwkController";
    /**
     * Shared by startImageSearch, startImageSearchWithImageId and loadMoreImageSearch, so a
     * load-more request replaces the first-page call here and cancelRequests then sees only the
     * newer one.
     */
    private Call<SearchMainDataForFilter> imageSearchCall;
    /**
     * Holds pickbox, deal SRP and product text searches from startTextSearchFilter and
     * textSearchLoadMore; both methods set it to null first so a call from an earlier search is
     * not enqueued again when the new search uses campaignCall instead.
     */
    private Call<SearchMainDataForFilter> textSearchCall;
    /**
     * Set only by callDynamicFilter; the next cancelRequests cancels it like the other calls, so a
     * new search started before the facet response arrives turns that request into failure 305.
     */
    private Call<SearchMainDataForFilter> dynamicFilterCall;
    /**
     * Typed as a raw ResponseBody because campaign and listing responses are decoded by hand: the
     * x-res-type header decides whether the body is read as search results or as deals.
     */
    private Call<ResponseBody> campaignCall;

    /**
     * Suggestion call; autoSuggest cancels only this field before a new suggestion request, while
     * cancelRequests also cancels it whenever any search starts.
     */
    private Call<SuggesetionModel> suggestionCall;
    /**
     * Service proxy built by initApi; every request method dereferences it, so calling one before
     * initApi throws NullPointerException.
     */
    private SamsungServerInterfaceForImageSearch apiService = null;
    /**
     * Wall-clock start of the latest upload search, read by the upload callback to compute elapsed
     * milliseconds.
     */
    private long imageSearchStartTime;
    /**
     * Receiver of every result and failure message; callbacks post through sendMessage, so the
     * handler's Looper thread runs the result handling.
     */
    private Handler resultHandler = null;
    /**
     * Kept after initApi because the error branches ask it for a Gson converter to turn an error
     * body into RestError.
     */
    private Retrofit retrofit;
    /**
     * When true, startImageSearchWithImageId sends an empty string in place of userFavorite.
     */
    private boolean ignoreFilter = false;
    /**
     * Start time shared by startTextSearchFilter and callDynamicFilter; the facet request resets
     * it, so it reflects whichever of the two started last.
     */
    private long textSearchStartTime;


    /**
     * Only stores the handler; no client or service exists until initApi is called.
     */
    public SearchApiController(Handler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Builds the client from the application's shared OkHttpClient through newBuilder, so the
     * result reuses that client's connection pool and interceptors while overriding timeouts. For
     * an https base URL it also installs the socket factory from SslHelper and uses 40 s read and
     * connect and 60 s write timeouts; for any other scheme it uses 20 s, 20 s and 40 s.
     */
    private OkHttpClient createHttpClient() {
        // Must resolve to the same value initApi passes to Retrofit, otherwise the https test here
        // could pick TLS setup and timeouts for a different scheme than the requests actually use.
        final String apiBaseUrl = System.getProperty("esd.api.url", "https://api.shopping.example/api/v1.0/");
        // Defining a modified http client 
        if (apiBaseUrl.startsWith("https://")) {
            // The cast requires getAppContext to return the application subclass; any other
            // context throws ClassCastException before a client is built.
            final ShoppersDelightApplication delightApplication = (ShoppersDelightApplication) ShoppersDelightApplication
                    .getAppContext();
            final OkHttpClient.Builder httpClientBuilder;
            // newBuilder copies the shared client's configuration, so settings made on this
            // builder do not alter the application's own client.
            httpClientBuilder = delightApplication.getHttpClient().newBuilder();
            // Read and connect timeouts share this 40-second value; the write timeout is set
            // separately and longer, at 60 seconds.
            final int longDelay = 40;
            // Setting Timeout parameters for OkhttpClient
            OkHttpClient okHttpClient = httpClientBuilder.sslSocketFactory(SslHelper.createSslSocketFactory(ShoppersDelightApplication.getAppContext()))
                    .readTimeout(longDelay, TimeUnit.SECONDS).connectTimeout(longDelay, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS).build();

            return okHttpClient;

        } else {
            // Plain http path: same shared-client base but no custom socket factory, since no TLS
            // handshake takes place.
            final ShoppersDelightApplication delightApplication = (ShoppersDelightApplication) ShoppersDelightApplication
                    .getAppContext();
            final OkHttpClient.Builder httpClientBuilder;
            httpClientBuilder = delightApplication.getHttpClient().newBuilder();
            // 20 seconds for read and connect, half the https values; the write timeout gets 40.
            final int defaultDelay = 20;
            // Setting Timeout parameters for OkhttpClient
            OkHttpClient okHttpClient = httpClientBuilder.readTimeout(defaultDelay, TimeUnit.SECONDS)
                    .connectTimeout(defaultDelay, TimeUnit.SECONDS).writeTimeout(40, TimeUnit.SECONDS).build();

            // Returning OkhttpClient
            return okHttpClient;

        }

    }

    /**
     * Builds a fresh Retrofit with the configured base URL, the Gson converter and the client from
     * createHttpClient, then creates the service proxy from it. Retrofit rejects a base URL whose
     * path does not end with a slash, which the default value satisfies. Calling it again replaces
     * both fields; calls already enqueued keep their old service, but their error branches read
     * the retrofit field and so get converters from the new instance.
     */
    public void initApi() {
        // Creating a Retrofit object
        retrofit = new Retrofit.Builder().baseUrl(System.getProperty("esd.api.url", "https://api.shopping.example/api/v1.0/"))
                .addConverterFactory(GsonConverterFactory.create()).client(createHttpClient()).build();

        // Using the retrofit object to call an instance of the
        // SamsungServerInterfaceForImageSearch Interface
        apiService = retrofit.create(SamsungServerInterfaceForImageSearch.class);
    }


    /**
     * Starts a first-page image search. With a non-null filter it skips the upload and delegates
     * to startImageSearchWithImageId with loadMoreIndex 1, reusing imageID; otherwise it uploads
     * the file at path image as a multipart part. Results arrive as what 200 with a
     * SearchResultsData, failures as 300. userFavorite must be non-null because equals is called
     * on it.
     */
    public void startImageSearch(String imageID, String image, Integer pageNum, String userFavorite,
                                 TextSearchRequest defaultFilterForTextSearch, String sort, String locale,
                                 boolean isOnSaleForBestBuy, String devId, String appToken, String userId) {
        // Resets the stored last-image-search value to 0 at the start of every image search,
        // whichever path is taken below.
        final AppPreferences preferenceManager1 = new AppPreferences();
        preferenceManager1.setLastImageSearch(0);
        // Device id previously obtained from the server, passed with the signature and timestamp
        // to the service call.
        final String clientIdKey = new AppPreferences().getDeviceIdFromServer();
        // Taken before cancelRequests and before the file part is built, so it marks when the
        // search began rather than when bytes leave the device.
        final String timeStamp = ShopperDelightUtility.getUtcTimestamp();
        imageSearchStartTime = System.currentTimeMillis();
        // Defaults to other; only the ROI marker value of userFavorite switches it to roi, and
        // that state later decides what the upload sends in place of userFavorite.
        String currentVisenzeState = "other";
        if (userFavorite.equals("visenze_roi")) {
            currentVisenzeState = "roi";

        }
        Log.d(logTag, "Start Image Search now for " + image);
        // Stops any executed call still held, so only this search reports to the handler. Retrofit
        // delivers a cancelled in-flight call to onFailure, so the handler may first get a failure
        // code for the superseded request.
        cancelRequests();
        if (defaultFilterForTextSearch != null) {
            Log.i(logTag, "Calling imageID API as Filter applied");
            // The filtered path works from the image id of an earlier upload; the image path is
            // ignored and no file is read.
            startImageSearchWithImageId(imageID, pageNum, 1, defaultFilterForTextSearch, sort, locale,
                    userFavorite, isOnSaleForBestBuy, devId, appToken, userId);
        } else {
            // The file is not read here; the request body streams it when OkHttp writes the
            // request, so a missing or unreadable file surfaces later through onFailure as failure
            // 300.
            File file = new File(image);

            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The server receives the upload under the form field name image, with the file's own
            // name as the filename.
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", file.getName(), requestBody);

            // Fixed client id string rebuilt on each call; the same value is used by every request
            // method in the class.
            final String cltId = Integer.toString(20215);
            // Passed in the id argument of the upload call; the id of the uploaded image is read
            // back from the x-image_id response header instead.
            final RequestBody id = null;

            Log.d(logTag, "Start Hybrid Image Search");
            // The length handed to the signer is the byte count of the part's toString text in the
            // default charset, not the size of the file.
            int calculatedLength = filePart.toString().getBytes().length;

            // Signs the method, the fixed path /products/hybrid and the computed length; the
            // image-id and load-more requests sign the same path with a length of 0.
            String signature = RequestSigner.sign("POST", "/products/hybrid",
                    calculatedLength);
            // In roi state the userFavorite argument is replaced by an empty string; any other
            // userFavorite value is forwarded unchanged. Both branches pass pageNum, sort and the
            // on-sale flag the same way.
            if (currentVisenzeState.equals("roi")) {
                imageSearchCall = apiService.getHybridSearchResult(cltId, signature, clientIdKey, timeStamp,
                        locale, new AppPreferences().getBundleName(), devId, appToken, userId, filePart, id,
                        pageNum, "", sort, isOnSaleForBestBuy);
            } else {
                imageSearchCall = apiService.getHybridSearchResult(cltId, signature, clientIdKey, timeStamp,
                        locale, new AppPreferences().getBundleName(), devId, appToken, userId, filePart, id,
                        pageNum, userFavorite, sort, isOnSaleForBestBuy);
            }
            // Upload callback; it posts exactly one message per response, except when
            // handleTimeStampIssue takes over an error response.
            imageSearchCall.enqueue(new Callback<SearchMainDataForFilter>() {

                @Override
                public void onResponse(Call<SearchMainDataForFilter> call,
                                       Response<SearchMainDataForFilter> response) {
                    // isSuccessful covers HTTP 200 to 299; any other status goes to the error
                    // branch, which may parse a RestError.
                    if (response.isSuccessful()) {
                        // Matches against the text of all headers, so a JSON content type in any
                        // header line counts; a successful response without it is reported as
                        // failure 300.
                        if (response.headers().toString().contains("application/json")) {
                            Log.d(logTag, "Response is Successful and MediaType contain JSON data.");
                            // Elapsed milliseconds since the upload started, measured from the
                            // shared start-time field.
                            long timeForImageSearch = System.currentTimeMillis() - imageSearchStartTime;
                            SearchMainDataForFilter searchData = response.body();
                            String totalCountValue = null;
                            String imageId = null;
                            String currentDBD = "";
                            List<String> values = null;
                            // Header values are read as strings; Total-Count stays null when the
                            // header is absent, and x-did becomes null the same way, replacing the
                            // empty-string default.
                            if (response.headers() != null) {
                                totalCountValue = response.headers().get("Total-Count");
                                Log.d(logTag, "Total Count in Image Search is " + totalCountValue);
                                imageId = response.headers().get("x-image_id");
                                Log.d(logTag, "Image Id of the searched Image is " + imageId);
                                currentDBD = response.headers().get("x-did");
                                // values returns every occurrence of the x-roi header, or an empty
                                // list when there are none.
                                values = response.headers().values("x-roi");
                            }
                            // Taken from the platform message pool; the handler recycles it after
                            // dispatch, so it must not be touched after sendMessage.
                            Message msg = Message.obtain();
                            SearchResultsData data = new SearchResultsData();
                            // A null body still posts what 200, with a SearchResultsData whose
                            // data, image id and count are unset, so the receiver must treat 200
                            // with null data as no results.
                            if (searchData != null) {
                                data.setImageID(imageId);
                                data.setTotalCount(totalCountValue);
                                data.setXdid(currentDBD);
                                data.setFilterData(searchData);
                                // The cast requires getResult to hold an ArrayList or null; a
                                // different List implementation would throw ClassCastException
                                // inside this callback.
                                data.setData((ArrayList<SearchMainData>) searchData.getResult());
                                // Exactly four x-roi values mark the region as supplied by the
                                // server and store the list; three, five or none set the flag
                                // false and leave the region unset.
                                if (values != null && values.size() == 4) {
                                    data.setROIFromVisenze(true);
                                    data.setROI(values);
                                } else {
                                    data.setROIFromVisenze(false);
                                }
                                msg.obj = data;
                                msg.what = 200;
                                resultHandler.sendMessage(msg);

                            } else {
                                data.setData(null);
                                Log.d(logTag, "No Results Found");
                                msg.obj = data;
                                msg.what = 200;
                                resultHandler.sendMessage(msg);
                            }
                        } else {
                            // Successful status but not JSON: posts failure 300 with no obj, so
                            // the receiver cannot tell it apart from a network failure.
                            Log.d(logTag, "startImageSearch Failed");
                            Message msg = Message.obtain();
                            msg.what = 300;
                            resultHandler.sendMessage(msg);
                        }
                    } else {
                        // Error branch: only JSON error bodies are parsed; a non-JSON error skips
                        // straight to failure 300.
                        RestError serverError = null;
                        if (response.headers().toString().contains("application/json")) {
                            // The converter comes from the retrofit field, so error bodies use the
                            // same Gson factory as successful bodies; the empty Annotation array
                            // requests no special converter.
                            Converter<ResponseBody, RestError> errorConverter = retrofit
                                    .responseBodyConverter(RestError.class, new Annotation[0]);
                            try {
                                // Any conversion failure is printed and leaves serverError null,
                                // which still flows into handleTimeStampIssue below.
                                serverError = errorConverter.convert(response.errorBody());
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                            if (serverError != null) {
                                Log.d(logTag, "Error Response Code" + serverError.getCode());
                            }
                            // Called even when serverError is null. When it returns true the
                            // callback returns at once without posting any message, so the handler
                            // gets no result for this request.
                            boolean isTimeStampIssueHandled = ShopperDelightUtility.handleTimeStampIssue(serverError,
                                    ShoppersDelightApplication.getAppContext());
                            if (isTimeStampIssueHandled) {
                                return;
                            }
                            if (serverError != null) {
                                if (serverError.getKeyValues() != null && serverError.getKeyValues().size() > 0) {
                                    // A current_time entry in the error's key values is taken as
                                    // the server clock; the value is cast to String, so another
                                    // type stored there throws ClassCastException.
                                    String currentTimeValue = (String) serverError.getKeyValues().get("current_time");
                                    if (currentTimeValue != null) {
                                        // Pattern with milliseconds and an ISO 8601 zone
                                        // designator, such as a trailing Z or a +01:00 offset; any
                                        // other layout throws ParseException, which is printed and
                                        // leaves the offset unchanged.
                                        final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
                                        try {
                                            Date date = sdf1.parse(currentTimeValue);
                                            long serverCurrentTime = date.getTime();
                                            long systemCurrentTime = System.currentTimeMillis();
                                            // Positive when the server clock is ahead: for a
                                            // server time of 1,000,500 ms and a device time of
                                            // 1,000,000 ms, the difference passed on is +500 ms.
                                            long diffInMs = serverCurrentTime - systemCurrentTime;
                                            // Hands the difference to RequestSigner; nothing
                                            // retries the failed request here.
                                            RequestSigner.setTimeOffset(diffInMs);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        } catch (IllegalArgumentException ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                }
                            }
                        }
                        // Reached after every non-successful response not taken over by
                        // handleTimeStampIssue, whether or not the clock offset changed, so the
                        // search reports failure 300 with no obj.
                        Log.d(logTag, "startImageSearch failed");
                        Message msg = Message.obtain();
                        msg.what = 300;
                        resultHandler.sendMessage(msg);
                    }
                }

                // Runs on network errors, timeouts and cancellation alike, so an upload cancelled
                // by a newer search also posts failure 300.
                @Override
                public void onFailure(Call<SearchMainDataForFilter> call, Throwable t) {
                    Log.d(logTag, "Image Search Failure - reason is " + t.getMessage());
                    Message msg = Message.obtain();
                    msg.what = 300;
                    resultHandler.sendMessage(msg);
                }
            });
        }
    }


    /**
     * Requests results for an image already uploaded, identified by imageID, with the filter
     * request serialized as JSON; startImageSearch uses it with loadMoreIndex 1 when a filter is
     * set. It posts the same what 200 SearchResultsData as the upload, or 300 on failure. Unlike
     * the upload it does not reset the start time or the last-image-search preference.
     */
    public void startImageSearchWithImageId(String imageID, Integer pageNum, Integer loadMoreIndex,
                                            TextSearchRequest defaultFilterForTextSearch, String sort, String locale,
                                            String userFavorite, boolean isOnSaleForBestBuy, String devId,
                                            String appToken,
                                            String userId) {

        Log.d(logTag, "Try to get Image search data for pageNum "+ loadMoreIndex +" For ImageId-" + imageID);

        // Cancels outstanding calls, including a load-more call that shares imageSearchCall; that
        // call then reports failure 301.
        cancelRequests();
        final String cltId = Integer.toString(20215);
        final String clientIdKey = new AppPreferences().getDeviceIdFromServer();
        final String timeStamp = ShopperDelightUtility.getUtcTimestamp();
        // A null filter is replaced with a new default request from newTextSearchRequest, so a
        // filter body is sent even when the caller supplies none.
        if (defaultFilterForTextSearch == null) {
            defaultFilterForTextSearch = ShopperDelightUtility.newTextSearchRequest();
        }
        Gson gson = new Gson();
        String filterString = null;
        RequestBody inputFilterForSort = null;
        if (defaultFilterForTextSearch != null) {
            // Gson serializes the request's non-null fields; the JSON travels as a text/plain
            // body, not as application/json.
            filterString = gson.toJson(defaultFilterForTextSearch);
            inputFilterForSort = RequestBody.create(MediaType.parse("text/plain"), filterString);
        }

        // The signer gets a length of 0 here, unlike the upload, which passes a computed length.
        int calculatedLength = 0;

        String signature = RequestSigner.sign("POST", "/products/hybrid",
                calculatedLength);

        // When ignoreFilter is set, an empty string goes in the userFavorite position; the
        // constant 0 after loadMoreIndex is passed in both branches.
        if (ignoreFilter) {
            imageSearchCall = apiService.getHybridSearchResultMore(cltId, signature, clientIdKey, timeStamp,
                    locale, new AppPreferences().getBundleName(), devId, appToken, userId, imageID, inputFilterForSort,
                    pageNum, loadMoreIndex, 0, sort, "", isOnSaleForBestBuy);
        } else  {
            imageSearchCall = apiService.getHybridSearchResultMore(cltId, signature, clientIdKey, timeStamp,
                    locale, new AppPreferences().getBundleName(), devId, appToken, userId, imageID, inputFilterForSort,
                    pageNum, loadMoreIndex, 0, sort, userFavorite, isOnSaleForBestBuy);

        }

        // Handling mirrors the upload callback, including the four-value x-roi rule and the
        // null-body what 200, but no elapsed time is measured here.
        imageSearchCall.enqueue(new Callback<SearchMainDataForFilter>() {

            @Override
            public void onResponse(Call<SearchMainDataForFilter> call,
                                   Response<SearchMainDataForFilter> response) {
                if (response.isSuccessful()) {
                    if (response.headers().toString().contains("application/json")) {
                        Log.d(logTag, "startImageSearchWithImageID response is Successful and MediaType contain JSON data.");
                        SearchMainDataForFilter searchData = response.body();
                        String totalCountValue = null;
                        String imageId = null;
                        String currentDBD = "";
                        List<String> values = null;

                        if (response.headers() != null) {
                            totalCountValue = response.headers().get("Total-Count");
                            Log.d(logTag, "Total Count in Image Search is " + totalCountValue);
                            imageId = response.headers().get("x-image_id");
                            Log.d(logTag, "Image Id of the searched Image is " + imageId);
                            values = response.headers().values("x-roi");
                            currentDBD = response.headers().get("x-did");
                        }
                        Message msg = Message.obtain();
                        SearchResultsData data = new SearchResultsData();
                        if (searchData != null) {
                            data.setImageID(imageId);
                            data.setTotalCount(totalCountValue);
                            data.setXdid(currentDBD);
                            data.setFilterData(searchData);
                            data.setData((ArrayList<SearchMainData>) searchData.getResult());
                            // Same rule as the upload: only a list of exactly four x-roi values is
                            // stored as the region.
                            if (values != null && values.size() == 4) {
                                data.setROIFromVisenze(true);
                                data.setROI(values);
                            } else {
                                data.setROIFromVisenze(false);
                            }

                            msg.obj = data;
                            msg.what = 200;
                            resultHandler.sendMessage(msg);

                        } else {
                            data.setData(null);
                            Log.d(logTag, "No Results Found");
                            msg.obj = data;
                            msg.what = 200;
                            resultHandler.sendMessage(msg);
                        }
                    } else {
                        Log.d(logTag, "startImageSearchWithImageID Failed");
                        Message msg = Message.obtain();
                        msg.what = 300;
                        resultHandler.sendMessage(msg);
                    }

                } else {
                    RestError serverError = null;
                    if (response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> errorConverter = retrofit
                                .responseBodyConverter(RestError.class, new Annotation[0]);
                        try {
                            serverError = errorConverter.convert(response.errorBody());
                        } catch (Exception ex1) {
                            ex1.printStackTrace();
                        }
                        if (serverError != null) {
                            Log.d(logTag, "Error Response Code" + serverError.getCode());
                        }
                        // As in the upload callback, a true result ends the callback with no
                        // message posted.
                        boolean isTimeStampIssueHandled = ShopperDelightUtility.handleTimeStampIssue(serverError,
                                ShoppersDelightApplication.getAppContext());
                        if (isTimeStampIssueHandled) {
                            return;
                        }
                        if (serverError != null) {
                            // Same current_time resync as the upload error path; the offset
                            // changes but this request still reports failure 300.
                            if (serverError.getKeyValues() != null && serverError.getKeyValues().size() > 0) {
                                String currentTimeValue = (String) serverError.getKeyValues().get("current_time");
                                if (currentTimeValue != null) {
                                    final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
                                    try {
                                        Date date = sdf1.parse(currentTimeValue);
                                        long serverCurrentTime = date.getTime();
                                        long systemCurrentTime = System.currentTimeMillis();
                                        long diffInMs = serverCurrentTime - systemCurrentTime;
                                        RequestSigner.setTimeOffset(diffInMs);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    } catch (IllegalArgumentException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            }
                        }
                    }
                    Log.d(logTag, "startImageSearchWithImageID failed");
                    Message msg = Message.obtain();
                    msg.what = 300;
                    resultHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<SearchMainDataForFilter> call, Throwable t) {
                // Cancellation by a newer search also lands here and posts 300.
                Log.d(logTag, "Image Search Failure reason is " + t.getMessage());
                Message msg = Message.obtain();
                msg.what = 300;
                resultHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches a further page of results for an uploaded image. Request building matches
     * startImageSearchWithImageId, but the callback posts only the result list: what 201 with the
     * list from getResult, or a null obj for an empty body, and 301 for every failure. Headers
     * such as Total-Count and x-image_id are not read.
     */
    public void loadMoreImageSearch(String imageID, Integer pageNum, Integer loadMoreIndex,
                                    TextSearchRequest defaultFilterForTextSearch, String sort, String locale,
                                    String userFavorite, boolean isOnSaleForBestBuy, String devId, String appToken,
                                    String userId) {
        Log.d(logTag, "Try to get Image search data for pageNum "+ loadMoreIndex +" For ImageId-" + imageID);
        // Cancelling here also stops a first-page image call still in flight, since both share
        // imageSearchCall, and that call then reports failure 300.
        cancelRequests();
        final String cltId = Integer.toString(20215);
        final String clientIdKey = new AppPreferences().getDeviceIdFromServer();
        final String timeStamp = ShopperDelightUtility.getUtcTimestamp();
        // Same default-filter substitution as the image-id search, so the filter body is built
        // from the default object.
        if (defaultFilterForTextSearch == null) {
            defaultFilterForTextSearch = ShopperDelightUtility.newTextSearchRequest();
        }
        Gson gson = new Gson();
        String filterString = null;
        RequestBody inputFilterForSort = null;
        if (defaultFilterForTextSearch != null) {
            filterString = gson.toJson(defaultFilterForTextSearch);
            inputFilterForSort = RequestBody.create(MediaType.parse("text/plain"), filterString);
        }

        int calculatedLength = 0;
        // Signed with length 0 over the same hybrid path as the first-page request.
        String signature = RequestSigner.sign("POST", "/products/hybrid",
                calculatedLength);
        if (ignoreFilter) {
            imageSearchCall = apiService.getHybridSearchResultMore(cltId, signature, clientIdKey, timeStamp,
                    locale, new AppPreferences().getBundleName(), devId, appToken, userId, imageID, inputFilterForSort,
                    pageNum, loadMoreIndex, 0, sort, userFavorite, isOnSaleForBestBuy);
        } else {
            imageSearchCall = apiService.getHybridSearchResultMore(cltId, signature, clientIdKey, timeStamp,
                    locale, new AppPreferences().getBundleName(), devId, appToken, userId, imageID, inputFilterForSort,
                    pageNum, loadMoreIndex, 0, sort, userFavorite, isOnSaleForBestBuy);
        }

        // Load-more callback; unlike the first-page callbacks it posts the raw result list, not a
        // SearchResultsData.
        imageSearchCall.enqueue(new Callback<SearchMainDataForFilter>() {

            @Override
            public void onResponse(Call<SearchMainDataForFilter> call,
                                   Response<SearchMainDataForFilter> response) {
                if (response.isSuccessful()) {
                    if (response.headers().toString().contains("application/json")) {
                        Log.d(logTag, "imageSearchLoadMore success and contain MediaType json data.");
                        Message msg = Message.obtain();
                        SearchMainDataForFilter searchData = response.body();
                        if (searchData != null) {
                            // obj is whatever getResult returns, possibly null, with no cast to
                            // ArrayList on this path.
                            msg.obj = searchData.getResult();
                            msg.what = 201;
                            resultHandler.sendMessage(msg);

                        } else {
                            Log.d(logTag, "No Image Search More Results Found");
                            // An empty body posts success code 201 with a null obj, so the
                            // receiver must read 201 with null as no further results.
                            msg.obj = null;
                            msg.what = 201;
                            resultHandler.sendMessage(msg);
                        }
                    } else {
                        Log.d(logTag, "imageSearchLoadMore failed");
                        Message msg = Message.obtain();
                        // Successful status without JSON becomes failure 301, the load-more
                        // failure code.
                        msg.what = 301;
                        resultHandler.sendMessage(msg);
                    }

                } else {
                    RestError serverError = null;
                    if (response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> errorConverter = retrofit
                                .responseBodyConverter(RestError.class, new Annotation[0]);
                        try {
                            serverError = errorConverter.convert(response.errorBody());
                        } catch (Exception ex1) {
                            ex1.printStackTrace();
                        }
                        if (serverError != null) {
                            Log.d(logTag, "Error Response Code" + serverError.getCode());
                        }
                        boolean isTimeStampIssueHandled = ShopperDelightUtility.handleTimeStampIssue(serverError,
                                ShoppersDelightApplication.getAppContext());
                        // A true result ends the callback with no 301 posted, as in the other
                        // image callbacks.
                        if (isTimeStampIssueHandled) {
                            return;
                        }
                        if (serverError != null) {
                            if (serverError.getKeyValues() != null && serverError.getKeyValues().size() > 0) {
                                String currentTimeValue = (String) serverError.getKeyValues().get("current_time");
                                if (currentTimeValue != null) {
                                    final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
                                    try {
                                        Date date = sdf1.parse(currentTimeValue);
                                        long serverCurrentTime = date.getTime();
                                        long systemCurrentTime = System.currentTimeMillis();
                                        long diffInMs = serverCurrentTime - systemCurrentTime;
                                        RequestSigner.setTimeOffset(diffInMs);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    } catch (IllegalArgumentException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            }
                        }
                    }
                    Log.d(logTag, "imageSearchLoadMore failed");
                    Message msg = Message.obtain();
                    // Failure after the resync attempt posts 301 with no obj, so no RestError
                    // reaches the handler for image load-more, unlike the text searches.
                    msg.what = 301;
                    resultHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<SearchMainDataForFilter> call, Throwable t) {
                // Network failure, timeout or cancellation by a newer search: 301.
                Log.d(logTag, "Image  Search More Failure reason is" + t.getMessage());
                Message msg = Message.obtain();
                msg.what = 301;
                resultHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Entry point for a new text search: cancels outstanding calls, then runs
     * startTextSearchFilter for the first page with loadMoreIndex 1. For example, userQuery shoos
     * with correctedQuery shoes sends a null user query and shoes; with correctedQuery null, shoos
     * is sent as given. Results arrive as 204, failures as 304.
     */
    public void startTextSearch(String userQuery, String correctedQuery, String pickboxId, String listingId,
                                String dealSrpListingId, String dealSrpDealId, Integer pageNum,
                                TextSearchRequest defaultFilterForTextSearch, String xdid, boolean isOnSaleForBestBuy,
                                String searchEngine, Map<String, String> dynamicFilter, Map<String, String> facets,
                                String deviceId, String appToken, String userId, String campaignId) {
        // Cancels before the delegate builds any call; startTextSearchFilter cancels again itself.
        cancelRequests();
        // A corrected query replaces the user's query
        startTextSearchFilter(correctedQuery != null ? null : userQuery, pageNum, 1, correctedQuery, pickboxId,
                listingId, dealSrpListingId, dealSrpDealId, defaultFilterForTextSearch, xdid, isOnSaleForBestBuy,
                searchEngine, dynamicFilter, facets, deviceId, appToken, userId, campaignId);
    }

    /**
     * Builds and enqueues one first-page request, choosing the endpoint by priority: campaignId,
     * then listingId, then pickboxId, then dealSrpDealId, otherwise the plain products search.
     * Campaign and listing go to campaignCall and are decoded by hand; the rest go to
     * textSearchCall as SearchMainDataForFilter. Either path posts what 204 with a
     * SearchResultsData, or 304 on failure, and a successful text response naming a dominant
     * category also starts callDynamicFilter.
     */
    public void startTextSearchFilter(String userQuery, Integer pageNum, int loadMoreIndex, String correctedQuery,
                                      String pickboxId, String listingId, String dealSrpListingId,
                                      String dealSrpDealId, TextSearchRequest defaultFilterForTextSearch, String xdid,
                                      boolean isOnSaleForBestBuy, String searchEngine,
                                      Map<String, String> dynamicFilter, Map<String, String> facets,
                                      String deviceId, String appToken, String userId, String campaignId) {
        Log.d(logTag, "Try to get text search data for engine startTextSearchFilter " + searchEngine);
        cancelRequests();
        // Calls left from an earlier search must not be enqueued again
        textSearchCall = null;
        campaignCall = null;
        final String cltId = Integer.toString(20215);
        final String clientIdKey = new AppPreferences().getDeviceIdFromServer();
        final String timeStamp = ShopperDelightUtility.getUtcTimestamp();
        // Reset here and read by the text callback for elapsed time; callDynamicFilter resets it
        // again.
        textSearchStartTime = System.currentTimeMillis();
        final TextSearchRequest searchRequest;
        String xdidValue;
        // xdid rule: with no caller filter and the on-sale flag set, xdid is dropped to null; with
        // no filter and the flag clear, or with any caller filter, xdid is passed as given.
        if (defaultFilterForTextSearch == null) {
            searchRequest = ShopperDelightUtility.newTextSearchRequest();
            if (isOnSaleForBestBuy) {
                xdidValue = null;
            } else {
                xdidValue = xdid;
            }
        } else {
            xdidValue = xdid;
            // The caller's filter object is used directly, not copied; the text callback later
            // writes facet_by_cat into it.
            searchRequest = defaultFilterForTextSearch;
        }
        Map<String, String> updatedFacets;
        // A null facets map becomes a one-entry map default=default, so the campaign, listing,
        // pickbox and deal calls never receive a null map.
        if (facets == null) {
            updatedFacets = new HashMap<String, String>();
            updatedFacets.put("default", "default");
        } else {
            updatedFacets = facets;
        }
        Map<String, String> updatedFilter;
        // Same default=default substitution for the dynamic filter map.
        if (dynamicFilter == null) {
            updatedFilter = new HashMap<String, String>();
            updatedFilter.put("default", "default");
        } else {
            updatedFilter = dynamicFilter;
        }
        if (campaignId != null) {
            // Campaign requests sign a path that includes the id, for example /curated_campaign/42
            // for campaignId 42, with length 0; this call does not take userId.
            String signature = RequestSigner
                    .sign("POST", "/curated_campaign/" + campaignId, 0);
            campaignCall = apiService.getCampaign(cltId, signature, clientIdKey, timeStamp, xdidValue,
                    new AppPreferences().getBundleName(), deviceId, appToken, campaignId, pageNum, loadMoreIndex,
                    updatedFilter, updatedFacets, searchRequest);
        } else if (listingId != null) {
            // Listing requests sign /curated_listing/ plus the id and, unlike campaign requests,
            // also pass userId.
            String signature = RequestSigner
                    .sign("POST", "/curated_listing/" + listingId, 0);
            campaignCall = apiService.getListing(cltId, signature, clientIdKey, timeStamp, xdidValue,
                    new AppPreferences().getBundleName(), deviceId, appToken, userId, listingId, pageNum,
                    loadMoreIndex, updatedFilter, updatedFacets, searchRequest);
        } else if (pickboxId != null) {
            // Pickbox results share the SearchMainDataForFilter shape, so they go through
            // textSearchCall and the text callback, not campaignCall.
            String signature = RequestSigner
                    .sign("POST", "/pickbox/products/" + pickboxId, 0);
            textSearchCall = apiService.getPickBox(cltId, signature, clientIdKey, timeStamp, xdidValue,
                    new AppPreferences().getBundleName(), deviceId, appToken, userId, pickboxId, pageNum,
                    loadMoreIndex, updatedFilter, updatedFacets, searchRequest);
        } else if (dealSrpDealId != null) {
            // Deal SRP is signed with a length argument of 100, where the other paths here use 0,
            // and the call sends neither bundle name nor device, token or user ids.
            String signature = RequestSigner
                    .sign("POST", "/deal/products_srp/" + dealSrpDealId, 100);
            textSearchCall = apiService.getDealsSrpWithFilters(cltId, signature, clientIdKey, timeStamp, xdidValue,
                    dealSrpDealId, dealSrpListingId, pageNum, loadMoreIndex, updatedFilter, updatedFacets,
                    searchRequest);
        } else {
            // Plain products search signs /products with length 0 for both variants below.
            String signature = RequestSigner.sign("POST", "/products", 0);
            // Tests the caller's original maps, not the defaulted ones: only when both were
            // supplied does the generic filter call go out, and it sends no query, correctedQuery,
            // loadMoreIndex, engine or on-sale flag.
            if (dynamicFilter != null && facets != null) {
                textSearchCall = apiService.getTextSearchFilterGeneric(cltId, signature, clientIdKey, timeStamp,
                        xdidValue, new AppPreferences().getBundleName(), deviceId, appToken, userId, dynamicFilter,
                        facets, pageNum, searchRequest);
            } else {
                // Query search; the last argument is null here, while callDynamicFilter passes a
                // facet field name in that slot.
                textSearchCall = apiService.getTextSearchFilter(cltId, signature, clientIdKey, timeStamp, xdidValue,
                        new AppPreferences().getBundleName(), deviceId, appToken, userId, userQuery, correctedQuery,
                        pageNum, loadMoreIndex, isOnSaleForBestBuy, searchRequest, searchEngine, null);
            }
        }

        // At most one of textSearchCall and campaignCall is non-null here, since both were cleared
        // first and each branch above assigns only one.
        if (textSearchCall != null) {
            textSearchCall.enqueue(new Callback<SearchMainDataForFilter>() {
                @Override
                public void onResponse(Call<SearchMainDataForFilter> call,
                                       Response<SearchMainDataForFilter> response) {
                    long timeForTextSearch = System.currentTimeMillis() - textSearchStartTime;
                    if (response.isSuccessful()) {
                        if (response.headers().toString().contains("application/json")) {
                            Log.d(logTag, "startTextSearch API response is Successful and MediaType contain JSON data.");
                            SearchMainDataForFilter searchData = response.body();
                            Headers headers = response.headers();
                            String totalCountValue = null;
                            String currentDBD = "";
                            if (headers != null) {
                                totalCountValue = response.headers().get("Total-Count");
                                Log.d(logTag, "Total Count is " + totalCountValue);
                                currentDBD = response.headers().get("x-did");
                            }
                            Message msg = Message.obtain();
                            SearchResultsData data = new SearchResultsData();
                            // The source ids from the request are copied into the result so the
                            // receiver can tell which kind of list produced it; ids not used stay
                            // null.
                            data.setPickboxID(pickboxId);
                            data.setDealsSrpFiltersListingID(dealSrpListingId);
                            data.setDealID(dealSrpDealId);
                            data.setTotalCount(totalCountValue);
                            data.setXdid(currentDBD);
                            data.setFilterData(searchData);
                            // A dominant category triggers the dynamic filter request
                            if (searchData != null && searchData.getDominant_cat() != null) {
                                // Writes the dominant category into the request object, which may
                                // be the caller's own filter, then starts the facet request; its
                                // cancelRequests runs before the 204 message below is sent.
                                searchRequest.setFacet_by_cat(searchData.getDominant_cat());
                                callDynamicFilter(userQuery, pageNum, loadMoreIndex, correctedQuery, searchRequest,
                                        currentDBD, isOnSaleForBestBuy, searchEngine, deviceId, appToken, userId);
                            }
                            // A null body still posts 204, carrying counts from the headers but no
                            // data list, trending data or deals.
                            if (searchData != null) {
                                data.setData((ArrayList<SearchMainData>) searchData.getResult());
                                data.setTrending_data(searchData.getTrending_results());
                                data.setDeals_results(searchData.getDeals_results());
                            }
                            msg.obj = data;
                            msg.what = 204;
                            resultHandler.sendMessage(msg);
                        } else {
                            // Successful status without JSON: 304 with no obj.
                            Message msg = Message.obtain();
                            msg.what = 304;
                            resultHandler.sendMessage(msg);
                            Log.d(logTag, "startTextSearch api Failed");
                        }

                    } else {
                        RestError serverError = null;
                        if (response.headers().toString().contains("application/json")) {
                            Converter<ResponseBody, RestError> errorConverter = retrofit
                                    .responseBodyConverter(RestError.class, new Annotation[0]);
                            try {
                                serverError = errorConverter.convert(response.errorBody());
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                            if (serverError != null) {
                                Log.d(logTag, "Error Response Code" + serverError.getCode());
                            }
                            // A true result ends the callback without posting 304.
                            boolean isTimeStampIssueHandled = ShopperDelightUtility.handleTimeStampIssue(serverError,
                                    ShoppersDelightApplication.getAppContext());
                            if (isTimeStampIssueHandled) {
                                return;
                            }
                            if (serverError != null) {
                                if (serverError.getKeyValues() != null && serverError.getKeyValues().size() > 0) {
                                    String currentTimeValue = (String) serverError.getKeyValues().get("current_time");
                                    if (currentTimeValue != null) {
                                        final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
                                        try {
                                            Date date = sdf1.parse(currentTimeValue);
                                            long serverCurrentTime = date.getTime();
                                            long systemCurrentTime = System.currentTimeMillis();
                                            long diffInMs = serverCurrentTime - systemCurrentTime;
                                            RequestSigner.setTimeOffset(diffInMs);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        } catch (IllegalArgumentException ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                }
                            }
                        }
                        Log.d(logTag, "startTextSearch api Failed");
                        Message msg = Message.obtain();
                        // Unlike the image searches, text failures carry the parsed RestError as
                        // obj, which is null for non-JSON errors or failed conversion.
                        msg.obj = serverError;
                        msg.what = 304;
                        resultHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Call<SearchMainDataForFilter> call, Throwable t) {
                    // Network failure, timeout or cancellation by a newer search: 304 with no obj.
                    Log.d(logTag, "startSearchAPI Failed -- reason is" + t.getMessage());
                    Message msg = Message.obtain();
                    msg.what = 304;
                    resultHandler.sendMessage(msg);
                }
            });
        }
        // Campaign and listing responses: the body is read once as a raw string and then decoded
        // according to the x-res-type header.
        if (campaignCall != null) {
            campaignCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (response.headers().toString().contains("application/json")) {
                            Log.d(logTag, "getDealsCampaign Success");
                            Message msg = Message.obtain();
                            String responseBody = null;
                            try {
                                // string reads the whole body and closes it, so it can be read
                                // only once; an exception leaves responseBody null.
                                responseBody = response.body().string();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            SearchResultsData data;
                            // Reads "x-res-type"; a missing header counts as a value other than "SRP".
                            // "SRP" (any case) is parsed as search results, and any other value is
                            // parsed as deals and converted.
                            if ("SRP".equalsIgnoreCase(response.headers().get("x-res-type"))) {
                                // SRP results: a null responseBody leaves data as an empty
                                // SearchResultsData, which is still posted as 204.
                                data = new SearchResultsData();
                                if (responseBody != null) {
                                    Gson gson = new Gson();
                                    SearchMainDataForFilter campaignData = gson.fromJson(responseBody,
                                            SearchMainDataForFilter.class);
                                    if (response.headers() != null) {
                                        data.setTotalCount(response.headers().get("Total-Count"));
                                        data.setXdid(response.headers().get("x-did"));
                                        data.setRes_type(response.headers().get("x-res-type"));
                                        data.setFilterData(campaignData);
                                        data.setSearchResultsTitle(campaignData.getSearchResultsTitle());
                                        data.setData((ArrayList<SearchMainData>) campaignData.getResult());
                                        // Only the campaign id is set on this result; the listing
                                        // id is not copied on the SRP path.
                                        data.setCampaignID(campaignId);
                                    }
                                } else {
                                    Log.d(logTag, "Empty response from server");
                                }
                            } else {
                                // Deals path: taken for any x-res-type other than SRP, including a
                                // missing header.
                                DealsBaseObject dealsBaseObject = null;
                                if (responseBody != null) {
                                    Gson gson = new Gson();
                                    dealsBaseObject = gson.fromJson(responseBody, DealsBaseObject.class);
                                    if (response.headers() != null) {
                                        String totalCountValue = response.headers().get("Total-Count");
                                        dealsBaseObject.setTotalCount(totalCountValue);
                                        String userXdid = response.headers().get("x-did");
                                        dealsBaseObject.setXdid(userXdid);
                                        // x-deal-type wins when present: LD or DOD set that
                                        // resType, any other value leaves resType unset, and only
                                        // an absent x-deal-type falls back to x-res-type. For
                                        // example LD gives LD, XY gives none, and no x-deal-type
                                        // with x-res-type DEALS gives DEALS.
                                        String xDealType = response.headers().get("x-deal-type");
                                        if (xDealType != null) {
                                            if (xDealType.equals("LD")) {
                                                dealsBaseObject.setResType("LD");
                                            } else if (xDealType.equals("DOD")) {
                                                dealsBaseObject.setResType("DOD");
                                            }
                                        } else {
                                            dealsBaseObject.setResType(response.headers().get("x-res-type"));
                                        }
                                        // Both request ids are copied, whichever of them is null.
                                        dealsBaseObject.setCampaignId(campaignId);
                                        dealsBaseObject.setCuratedListingId(listingId);
                                    }
                                } else {
                                    Log.d(logTag, "Empty response from server");
                                }
                                Log.d(logTag, "Loading Deals Results Success");
                                // toSearchResultsData turns the deals object into a
                                // SearchResultsData, so both branches post the same type under
                                // 204.
                                data = ShopperDelightUtility.toSearchResultsData(dealsBaseObject);
                            }
                            msg.obj = data;
                            msg.what = 204;
                            resultHandler.sendMessage(msg);
                        } else {
                            // Successful status without JSON: 304 with no obj.
                            Log.d(logTag, "getCampaignDeals not json format - failed");
                            Message msg = Message.obtain();
                            msg.what = 304;
                            resultHandler.sendMessage(msg);
                        }

                    } else {
                        // Campaign errors are only parsed and logged; this path has no
                        // handleTimeStampIssue call and no current_time resync.
                        Log.d(logTag, "getCampaignDeals server failed");
                        RestError serverError = null;
                        if (response.headers().toString().contains("application/json")) {
                            Converter<ResponseBody, RestError> errorConverter = retrofit
                                    .responseBodyConverter(RestError.class, new Annotation[0]);
                            try {
                                serverError = errorConverter.convert(response.errorBody());
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                            if (serverError != null) {
                                Log.d(logTag, "getCampaignDeals Error Response Code" + serverError.getCode());
                            }
                        }
                        Log.d(logTag, "getCampaignDeals failed");
                        Message msg = Message.obtain();
                        // RestError or null as obj, as with the text search errors.
                        msg.obj = serverError;
                        msg.what = 304;
                        resultHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failure or cancellation: 304, with no log line.
                    Message msg = Message.obtain();
                    msg.what = 304;
                    resultHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Second request for the same text search, asking for category facet values by passing
     * results.cat_facets_values in the last argument; the text callback calls it with the dominant
     * category already set on the request. The response's filter data is posted as what 205 in an
     * otherwise empty SearchResultsData; failures post 305, with RestError as obj when one was
     * parsed.
     */
    public void callDynamicFilter(String userQuery, Integer pageNum, int loadMoreIndex, String correctedQuery,
                                  TextSearchRequest defaultFilterForTextSearch, String xdid,
                                  boolean isOnSaleForBestBuy, String searchEngine, String deviceId, String appToken,
                                  String userId) {
        Log.d(logTag, "Try to get filter dynamic data for callDynamicFilter " + searchEngine);
        // Cancels any executed calls; the text call that triggered this has already delivered its
        // response, while a facet call still in flight from an earlier search reports 305.
        cancelRequests();
        final String cltId = Integer.toString(20215);
        final String clientIdKey = new AppPreferences().getDeviceIdFromServer();
        final String timeStamp = ShopperDelightUtility.getUtcTimestamp();
        // Resets the start time shared with startTextSearchFilter, so the text callback's
        // measurement is no longer based on it.
        textSearchStartTime = System.currentTimeMillis();
        TextSearchRequest searchRequest;
        String xdidValue;
        if (defaultFilterForTextSearch == null) {
            searchRequest = ShopperDelightUtility.newTextSearchRequest();
            // Same xdid rule as startTextSearchFilter: dropped only when no filter was given and
            // the on-sale flag is set.
            xdidValue = isOnSaleForBestBuy ? null : xdid;
        } else {
            xdidValue = xdid;
            searchRequest = defaultFilterForTextSearch;
        }
        // Signs the same /products path as the plain text search, with length 0.
        String signature = RequestSigner.sign("POST", "/products", 0);
        // Stored in its own field so cancelRequests can stop it separately from textSearchCall.
        dynamicFilterCall = apiService.getTextSearchFilter(cltId, signature, clientIdKey, timeStamp, xdidValue,
                new AppPreferences().getBundleName(), deviceId, appToken, userId, userQuery, correctedQuery, pageNum,
                loadMoreIndex, isOnSaleForBestBuy, searchRequest, searchEngine, "results.cat_facets_values");
        dynamicFilterCall.enqueue(new Callback<SearchMainDataForFilter>() {
            @Override
            public void onResponse(Call<SearchMainDataForFilter> call,
                                   Response<SearchMainDataForFilter> response) {
                long timeForDynamicFilter = System.currentTimeMillis() - textSearchStartTime;
                if (response.isSuccessful()) {
                    if (response.headers().toString().contains("application/json")) {
                        Log.d(logTag, "callDynamicFilter API response is Successful and MediaType contain JSON data.");
                        SearchMainDataForFilter searchData = response.body();
                        Message msg = Message.obtain();
                        SearchResultsData data = new SearchResultsData();
                        // Only the filter data is set; a null body posts 205 with null filter
                        // data.
                        data.setFilterData(searchData);
                        msg.obj = data;
                        msg.what = 205;
                        resultHandler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        // Successful status without JSON: 305 with no obj.
                        msg.what = 305;
                        resultHandler.sendMessage(msg);
                        Log.d(logTag, "callDynamicFilter api Failed");
                    }

                } else {
                    RestError serverError = null;
                    if (response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> errorConverter = retrofit
                                .responseBodyConverter(RestError.class, new Annotation[0]);
                        try {
                            serverError = errorConverter.convert(response.errorBody());
                        } catch (Exception ex1) {
                            ex1.printStackTrace();
                        }
                        if (serverError != null) {
                            Log.d(logTag, "callDynamicFilter Error Response Code" + serverError.getCode());
                        }
                        // A true result ends the callback without posting 305.
                        boolean isTimeStampIssueHandled = ShopperDelightUtility.handleTimeStampIssue(serverError,
                                ShoppersDelightApplication.getAppContext());
                        if (isTimeStampIssueHandled) {
                            return;
                        }
                        if (serverError != null) {
                            if (serverError.getKeyValues() != null && serverError.getKeyValues().size() > 0) {
                                String currentTimeValue = (String) serverError.getKeyValues().get("current_time");
                                if (currentTimeValue != null) {
                                    final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
                                    try {
                                        Date date = sdf1.parse(currentTimeValue);
                                        long serverCurrentTime = date.getTime();
                                        long systemCurrentTime = System.currentTimeMillis();
                                        long diffInMs = serverCurrentTime - systemCurrentTime;
                                        RequestSigner.setTimeOffset(diffInMs);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    } catch (IllegalArgumentException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            }
                        }
                    }
                    Log.d(logTag, "callDynamicFilter api Failed");
                    Message msg = Message.obtain();
                    // RestError or null as obj, matching the text search failure messages.
                    msg.obj = serverError;
                    msg.what = 305;
                    resultHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<SearchMainDataForFilter> call, Throwable t) {
                // Also runs when a newer search cancels this call, posting 305.
                Log.d(logTag, "callDynamicFilter Failed -- reason is" + t.getMessage());
                Message msg = Message.obtain();
                msg.what = 305;
                resultHandler.sendMessage(msg);
            }
        });
    }


    /**
     * Fetches a further page for the current text source, with the same endpoint priority as
     * startTextSearchFilter: campaign, listing, pickbox, deal SRP, then products. It passes sort
     * in the argument slot where startTextSearchFilter passes the xdid value, and xSource as the
     * search engine. Text results post 202 with just the result list; campaign and listing results
     * post 202 with a list built from either body type; failures post 302.
     */
    public void textSearchLoadMore(String userQuery, String correctedQuery, String pickboxId,
                                   String listingId, String dealSrpListingId, String dealSrpDealId, Integer pageNum,
                                   Integer loadMoreIndex,
                                   TextSearchRequest defaultFilterForTextSearch, String sort, boolean isOnSaleForBestBuy,
                                   String xSource, Map<String, String> dynamicFilter, Map<String,String> facets,
                                   String campaignId, String deviceId, String appToken, String userId) {

        Log.d(logTag, "Try to get text search data for engine textSearchLoadMore " + xSource);
        // Cancels anything outstanding, including a facet request from the first page, which then
        // reports 305.
        cancelRequests();
        // Calls left from an earlier search must not be enqueued again
        textSearchCall = null;
        campaignCall = null;
        final String cltId = Integer.toString(20215);
        final String clientIdKey = new AppPreferences().getDeviceIdFromServer();
        final String timeStamp = ShopperDelightUtility.getUtcTimestamp();
        Map<String, String> updatedFacets;
        // Same default=default substitution as the first-page method, so the id-based endpoints
        // never get a null facets map.
        if (facets == null) {
            updatedFacets = new HashMap<String, String>();
            updatedFacets.put("default", "default");
        } else {
            updatedFacets = facets;
        }
        Map<String, String> updatedFilter;
        // Same substitution for the dynamic filter map.
        if (dynamicFilter == null) {
            updatedFilter = new HashMap<String, String>();
            updatedFilter.put("default", "default");
        } else {
            updatedFilter = dynamicFilter;
        }
        // The null filter is replaced before branching, so every branch receives the default
        // object instead of null.
        if (defaultFilterForTextSearch == null) {
            defaultFilterForTextSearch = ShopperDelightUtility.newTextSearchRequest();
        }
        if (campaignId != null) {
            String signature = RequestSigner
                    .sign("POST", "/curated_campaign/" + campaignId, 0);
            // sort fills the slot that carries xdidValue in the first-page call, with no on-sale
            // check applied to it.
            campaignCall = apiService.getCampaign(cltId, signature, clientIdKey, timeStamp, sort,
                    new AppPreferences().getBundleName(), deviceId, appToken, campaignId, pageNum, loadMoreIndex, updatedFilter, updatedFacets,
                    defaultFilterForTextSearch);
        } else if (listingId != null) {
            String signature = RequestSigner
                    .sign("POST", "/curated_listing/" + listingId, 0);
            campaignCall = apiService.getListing(cltId, signature, clientIdKey, timeStamp, sort,
                    new AppPreferences().getBundleName(), deviceId, appToken, userId, listingId, pageNum, loadMoreIndex, updatedFilter, updatedFacets,
                    defaultFilterForTextSearch);
        } else if (pickboxId != null) {
            // Pickbox pages reuse textSearchCall and the text load-more callback, as on the first
            // page.
            String signature = RequestSigner
                    .sign("POST", "/pickbox/products/" + pickboxId, 0);
            textSearchCall = apiService.getPickBox(cltId, signature, clientIdKey, timeStamp, sort,
                    new AppPreferences().getBundleName(), deviceId, appToken, userId, pickboxId, pageNum, loadMoreIndex, updatedFilter, updatedFacets,
                    defaultFilterForTextSearch);
        } else if (dealSrpDealId != null) {
            String signature = RequestSigner
                    .sign("POST", "/deal/products_srp/" + dealSrpDealId, 100);
            // Deal SRP paging is signed with length 100, as on the first page.
            textSearchCall = apiService.getDealsSrpWithFilters(cltId, signature, clientIdKey, timeStamp, sort, dealSrpDealId, dealSrpListingId, pageNum, loadMoreIndex, updatedFilter, updatedFacets, defaultFilterForTextSearch);

        } else {
            int calculatedLength = 0;
            String signature = RequestSigner.sign("POST", "/products",
                    calculatedLength);
            if (defaultFilterForTextSearch == null) {
                defaultFilterForTextSearch = ShopperDelightUtility.newTextSearchRequest();
            }
            // Same rule as startTextSearch: a corrected query suppresses the user's query, so
            // shoos with correction shoes sends null and shoes.
            if(correctedQuery != null)
            {
                userQuery = null;
            }

                // Passes pageNum and loadMoreIndex through; the last argument is null, as in the
                // first-page query search.
                textSearchCall = apiService.getTextSearchFilter(cltId, signature, clientIdKey, timeStamp, sort,
                        new AppPreferences().getBundleName(), deviceId, appToken, userId, userQuery, correctedQuery, pageNum, loadMoreIndex,
                        isOnSaleForBestBuy, defaultFilterForTextSearch, xSource,null);
        }

        if (textSearchCall != null) {
            textSearchCall.enqueue(new Callback<SearchMainDataForFilter>() {
                @Override
                public void onResponse(Call<SearchMainDataForFilter> call,
                                       Response<SearchMainDataForFilter> response) {
                    if (response.isSuccessful()) {
                        if (response.headers().toString().contains("application/json")) {
                            Log.d(logTag, "textSearchLoadMore API Response is Successful and MediaType contain JSON data.");
                            SearchMainDataForFilter searchData = response.body();
                            String totalCountValue = null;
                            String currentDBD = "";
                            if (response.headers() != null) {
                                totalCountValue = response.headers().get("Total-Count");
                                Log.d(logTag, "Total Count is " + totalCountValue);
                                currentDBD = response.headers().get("x-did");
                            }
                            Message msg = Message.obtain();
                            SearchResultsData data = new SearchResultsData();
                            // Count and x-did are stored on data, but only the list is posted
                            // below, so the receiver does not get them for load-more.
                            data.setTotalCount(totalCountValue);
                            data.setXdid(currentDBD);
                            data.setFilterData(searchData);
                            // An empty successful body is reported as failure 302.
                            if (searchData == null) {
                                msg.what = 302;
                                resultHandler.sendMessage(msg);
                                return;
                            }
                            // getResult must be an ArrayList or null; a null list is posted as a
                            // null obj under 202.
                            data.setData((ArrayList<SearchMainData>) searchData.getResult());
                            msg.obj = data.getData();
                            msg.what = 202;
                            resultHandler.sendMessage(msg);
                        } else {
                            // Successful status without JSON: 302 with no obj.
                            Message msg = Message.obtain();
                            msg.what = 302;
                            resultHandler.sendMessage(msg);
                            Log.d(logTag, "textSearchLoadMore api Failed");
                        }

                    } else {
                        RestError serverError = null;
                        if (response.headers().toString().contains("application/json")) {
                            Converter<ResponseBody, RestError> errorConverter = retrofit
                                    .responseBodyConverter(RestError.class, new Annotation[0]);
                            try {
                                serverError = errorConverter.convert(response.errorBody());
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                            if (serverError != null) {
                                Log.d(logTag, "Error Response Code" + serverError.getCode());
                            }
                            // A true result ends the callback without posting 302.
                            boolean isTimeStampIssueHandled = ShopperDelightUtility.handleTimeStampIssue(serverError,
                                    ShoppersDelightApplication.getAppContext());
                            if (isTimeStampIssueHandled) {
                                return;
                            }
                            if (serverError != null) {
                                if (serverError.getKeyValues() != null && serverError.getKeyValues().size() > 0) {
                                    String currentTimeValue = (String) serverError.getKeyValues().get("current_time");
                                    if (currentTimeValue != null) {
                                        final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
                                        try {
                                            Date date = sdf1.parse(currentTimeValue);
                                            long serverCurrentTime = date.getTime();
                                            long systemCurrentTime = System.currentTimeMillis();
                                            long diffInMs = serverCurrentTime - systemCurrentTime;
                                            RequestSigner.setTimeOffset(diffInMs);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        } catch (IllegalArgumentException ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                }
                            }
                        }
                        // Text load-more failures post 302 with no obj, even when a RestError was
                        // parsed.
                        Message msg = Message.obtain();
                        msg.what = 302;
                        resultHandler.sendMessage(msg);
                        Log.d(logTag, "textSearchLoadMore api Failed");
                    }
                }

                @Override
                public void onFailure(Call<SearchMainDataForFilter> call, Throwable t) {
                    // Network failure, timeout or cancellation: 302.
                    Log.d(logTag, "startSearchAPI Load more Failed reason is" + t.getMessage());
                    Message msg = Message.obtain();
                    msg.what = 302;
                    resultHandler.sendMessage(msg);
                }
            });
        }
        if (campaignCall != null) {
            // Campaign and listing load-more: decodes by x-res-type like the first-page campaign
            // callback, but posts only an ArrayList of SearchMainData.
            campaignCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (response.headers().toString().contains("application/json")) {
                            Log.d(logTag, "getDealsCampaign Success");
                            Message msg = Message.obtain();
                            String responseBody = null;
                            try {
                                responseBody = response.body().string();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            String responseType = response.headers().get("x-res-type");
                            // Starts empty so an unreadable body posts an empty list rather than
                            // null; an SRP body whose result is null replaces it with null.
                            ArrayList<SearchMainData> searchData = new ArrayList<SearchMainData>();
                            // SRP in any case takes the result list directly; any other value, or
                            // none, sends the body through the deals conversion.
                            if ("SRP".equalsIgnoreCase(responseType)) {
                                if (responseBody != null) {
                                    Gson gson = new Gson();
                                    SearchMainDataForFilter dealsleafLeveCampaignObject = gson.fromJson(responseBody,
                                            SearchMainDataForFilter.class);
                                    if (dealsleafLeveCampaignObject != null) {
                                        searchData =
                                                (ArrayList<SearchMainData>) dealsleafLeveCampaignObject.getResult();
                                    }
                                }

                            } else {
                                DealsBaseObject dealsBaseObject = null;
                                if (responseBody != null) {
                                    Gson gson = new Gson();
                                    dealsBaseObject = gson.fromJson(responseBody, DealsBaseObject.class);
                                    if (response.headers() != null) {
                                        String totalCountValue = response.headers().get("Total-Count");
                                        dealsBaseObject.setTotalCount(totalCountValue);
                                        String userXdid = response.headers().get("x-did");
                                        dealsBaseObject.setXdid(userXdid);
                                        // Same resType rule as the first-page deals branch: LD or
                                        // DOD from x-deal-type, otherwise x-res-type only when
                                        // x-deal-type is absent.
                                        String xDealType = response.headers().get("x-deal-type");
                                        if (xDealType != null) {
                                            if (xDealType.equals("LD")) {
                                                dealsBaseObject.setResType("LD");
                                            } else if (xDealType.equals("DOD")) {
                                                dealsBaseObject.setResType("DOD");
                                            }
                                        } else {
                                            dealsBaseObject.setResType(response.headers().get("x-res-type"));
                                        }
                                        dealsBaseObject.setCampaignId(campaignId);
                                        dealsBaseObject.setCuratedListingId(listingId);
                                    }
                                } else {
                                    Log.d(logTag, "Empty response from server");
                                }
                                Log.d(logTag, "Loading More Deals Results Success");
                                // If the body could not be read, the empty list is posted.
                                if (dealsBaseObject != null) {
                                    // toSearchMainDataList converts the deal entries into the same
                                    // element type the SRP branch posts.
                                    searchData = ShopperDelightUtility.toSearchMainDataList(dealsBaseObject.getDeals());
                                }
                            }

                            msg.obj = searchData;
                            msg.what = 202;
                            resultHandler.sendMessage(msg);
                        } else {
                            Log.d(logTag, "getCampaign not json format - failed");
                            Message msg = Message.obtain();
                            msg.what = 302;
                            resultHandler.sendMessage(msg);
                        }

                    } else {
                        // Errors are parsed and logged, but no timestamp handling or resync runs
                        // for campaign load-more.
                        Log.d(logTag, "getCampaign server failed");
                        RestError serverError = null;
                        if (response.headers().toString().contains("application/json")) {
                            Converter<ResponseBody, RestError> errorConverter = retrofit
                                    .responseBodyConverter(RestError.class, new Annotation[0]);
                            try {
                                serverError = errorConverter.convert(response.errorBody());
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                            if (serverError != null) {
                                Log.d(logTag, "getCampaign Error Response Code" + serverError.getCode());
                            }
                        }
                        Log.d(logTag, "getCampaign failed");
                        Message msg = Message.obtain();
                        // obj ends up as the RestError or null, the same as passing serverError
                        // directly.
                        Object obj;
                        if (serverError != null) {
                            obj = serverError;
                        } else {
                            obj = null;
                        }
                        msg.obj = obj;
                        msg.what = 302;
                        resultHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failure or cancellation: 302, with no log line.
                    Message msg = Message.obtain();
                    msg.what = 302;
                    resultHandler.sendMessage(msg);
                }
            });

        }

    }

    /**
     * Cancels each of the five held calls only when it has been executed, which for these enqueued
     * calls means it was started. Fields are not cleared, so a later run may cancel a call that
     * already finished, which has no effect. Each cancelled in-flight call reports through its
     * onFailure, posting that request's failure code.
     */
    public void cancelRequests() {
        if (imageSearchCall != null && imageSearchCall.isExecuted()) {
            Log.d(logTag, "Try to Cancel the Image Search API");
            imageSearchCall.cancel();
        }
        if (textSearchCall != null && textSearchCall.isExecuted()) {
            Log.d(logTag, "Try to Cancel the Text Search API");
            textSearchCall.cancel();
        }
        if (suggestionCall != null && suggestionCall.isExecuted()) {
            Log.d(logTag, "Try to Cancel the Suggestion call  API");
            suggestionCall.cancel();
        }
        if (dynamicFilterCall != null && dynamicFilterCall.isExecuted()) {
            Log.d(logTag, "Try to Cancel the Dynamic Filter API");
            dynamicFilterCall.cancel();
        }
        if (campaignCall != null && campaignCall.isExecuted()) {
            Log.d(logTag, "Try to Cancel the Campaign API");
            campaignCall.cancel();
        }
    }

    /**
     * Requests autocomplete suggestions for the trimmed query. A blank or whitespace-only query
     * posts 303 at once without a request, and userQuery must not be null because trim is called
     * on it. Only a previous suggestion call is cancelled, so running searches continue. Success
     * posts 203 with a SuggestionData whose list may be empty; every failure posts 303 with no
     * obj.
     */
    void autoSuggest(String userQuery) {
        if (TextUtils.isEmpty((userQuery.trim()))) {
            Message msg = Message.obtain();
            msg.what = 303;
            resultHandler.sendMessage(msg);
        } else {

            Log.d(logTag, "callAutoSuggestAPI");
            // The trimmed text is what gets sent, so shoes with surrounding spaces is sent as
            // shoes.
            String query = userQuery.trim();
            // Cancelling the earlier suggestion call makes it report 303 through onFailure before
            // the new suggestions arrive.
            if (suggestionCall != null && suggestionCall.isExecuted()) {
                suggestionCall.cancel();
            }
            final String cltId = Integer.toString(20215);
            final String timeStamp = ShopperDelightUtility.getUtcTimestamp();
            String devId = new AppPreferences().getDeviceIdFromServer();
            // Signed as a GET with length 0; the call sends only client id, signature, device id,
            // timestamp and query, without bundle name or user tokens.
            String signature = RequestSigner
                    .sign("GET", "/suggestions", 0);
            suggestionCall = apiService.getAutoSuggesttion(cltId, signature, devId, timeStamp, query);
            suggestionCall.enqueue(new Callback<SuggesetionModel>() {

                @Override
                public void onResponse(Call<SuggesetionModel> call,
                                       Response<SuggesetionModel> response) {
                    if (response.isSuccessful()) {
                        if (response.headers().toString().contains("application/json")) {
                            Log.d(logTag, "callAutoSuggestAPI - Success and MediaType contain JSON data.");
                            SuggesetionModel autosuggetion = response.body();
                            // Starts empty, and each missing level (null body, result or
                            // suggestion list) leaves it empty instead of posting failure.
                            List<String> autocompleteValues = new ArrayList<>();
                            if (autosuggetion != null) {
                                Result suggestionResult = autosuggetion.getResult();
                                if (suggestionResult != null) {
                                    List<Suggestion> suggestion = suggestionResult.getSuggestions();
                                    if (suggestion != null) {
                                        // Copies each suggestion's text in the order the server
                                        // returned them; a null text is added as a null entry.
                                        for (Suggestion suggetions : suggestion) {
                                            autocompleteValues.add(suggetions.getSuggestion());
                                        }
                                    }
                                }
                            }
                            SuggestionData data = new SuggestionData();
                            data.setAutocomplete(autocompleteValues);
                            Message msg = Message.obtain();
                            msg.obj = data;
                            // 203 is posted for every JSON success, including an empty suggestion
                            // list.
                            msg.what = 203;
                            resultHandler.sendMessage(msg);
                        } else {
                            // Successful status without JSON: 303 with no obj.
                            Log.d(logTag, "callAutoSuggestAPI - Fail");
                            Message msg = Message.obtain();
                            msg.what = 303;
                            resultHandler.sendMessage(msg);
                        }
                    } else {
                        // Any non-successful status posts 303 without parsing an error body or
                        // touching the signer's clock offset.
                        Log.d(logTag, "callAutoSuggestAPI - Fail");
                        Message msg = Message.obtain();
                        msg.what = 303;
                        resultHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Call<SuggesetionModel> call, Throwable t) {
                    // Network failure or cancellation by a newer suggestion request or search:
                    // 303.
                    Log.d(logTag, "callAutoSuggestAPI - Fail --" + t.getMessage());
                    Message msg = Message.obtain();
                    msg.what = 303;
                    resultHandler.sendMessage(msg);
                }
            });

        }
    }


}
