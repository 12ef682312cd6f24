/*
 * Declares the Retrofit endpoints used by search. GET requests fetch products and suggestions.
 * Multipart POSTs upload an image, or name an earlier one by ID, for hybrid search. JSON POSTs
 * cover filtered text search, pick boxes, curated listings, campaigns and deal result pages. Most
 * methods send the same set of x-* client headers, page through results with page_size and page
 * queries, and carry the filter state as a TextSearchRequest body. Each method returns a Call that
 * the caller must execute or enqueue before any request is made.
 */
package com.sec.android.app.esd.searchresultspage;

import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter;
import com.sec.android.app.esd.textsearch.SuggesetionModel;
import com.sec.android.app.esd.textsearch.TextSearchRequest;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface SamsungServerInterfaceForImageSearch {

    /**
     * Plain text search: the query and page size go in the URL, the response is parsed as a list
     * of SearchMainData, and only the version and signature headers are sent.
     */
    @GET("products")
    Call<ArrayList<SearchMainData>> getTextSearch(@Header("x-app-ver") String mSamsungModel,
                                                  @Header("x-app-sig") String mApkInfos,
                                                  @Query("q") String strQuery,
                                                  @Query("page_size") Integer page_size
    );

    /**
     * Fetches suggestions for the typed text. It adds the x-luid and x-uats headers to the version
     * and signature headers and sends the text as the q query.
     */
    @GET("suggestions")
    Call<SuggesetionModel> getAutoSuggesttion(@Header("x-app-ver") String mSamsungModel,
                                              @Header("x-app-sig") String mApkInfos,
                                              @Header("x-luid") String x_luid, @Header("x-uats") String x_uats,
                                              @Query("q") String strQuery


    );

    /**
     * Works like getTextSearch but adds a page number for paging. The fixed Content-Type header is
     * sent even though a GET carries no body here.
     */
    @GET("products")
    @Headers("Content-Type: application/json")
    Call<ArrayList<SearchMainData>> getSearchResult(@Header("x-app-ver") String mSamsungModel,
                                                    @Header("x-app-sig") String mApkInfos,

                                                    @Query("q") String strQuery,
                                                    @Query("page_size") Integer page_size,
                                                    @Query("page") Integer page
    );

    /**
     * Uploads an image as a multipart request. The file part must carry its own part name, because
     * the annotation gives none, and the condition part is sent alongside it. The roi and engine
     * queries are dropped when null, while the primitive auto_roi is always sent as true or false.
     */
    @Multipart
    @POST("products/hybrid")
    Call<SearchMainDataForFilter> getHybridSearchResult(@Header("x-app-ver") String mSamsungModel,
                                                        @Header("x-app-sig") String mApkInfos,
                                                        @Header("x-luid") String x_luid,
                                                        @Header("x-uats") String x_uats,
                                                        @Header("x-did") String x_did,
                                                        @Header("x-layout-id") String layout_id,
                                                        @Header("x-notif-id") String notif_id,
                                                        @Header("x-referrer") String referrer,
                                                        @Header("x-ban-id") String ban_id,
                                                        @Part MultipartBody.Part file,
                                                        @Part("condition") RequestBody condition,
                                                        @Query("page_size") Integer page_size,
                                                        @Query("roi") String roi,
                                                        @Query("engine") String engine,
                                                        @Query("auto_roi") boolean autoRoi
    );

    /**
     * Asks the hybrid endpoint for a further page by naming the image through the image_id query
     * instead of uploading the file again. It also sends an extra multipart part named one with
     * the given int. The engine and roi arguments come in the opposite order from
     * getHybridSearchResult, so callers must match them by position.
     */
    @Multipart
    @POST("products/hybrid")
    Call<SearchMainDataForFilter> getHybridSearchResultMore(@Header("x-app-ver") String mSamsungModel,
                                                            @Header("x-app-sig") String mApkInfos,
                                                            @Header("x-luid") String x_luid,
                                                            @Header("x-uats") String x_uats,
                                                            @Header("x-did") String x_did,
                                                            @Header("x-layout-id") String layout_id,
                                                            @Header("x-notif-id") String notif_id,
                                                            @Header("x-referrer") String referrer,
                                                            @Header("x-ban-id") String ban_id,
                                                            @Query("image_id") String image_id,
                                                            @Part("condition") RequestBody condition,
                                                            @Query("page_size") Integer page_size,
                                                            @Query("page") Integer page,
                                                            @Part("one") int one,
                                                            @Query("engine") String engine,
                                                            @Query("roi") String roi,
                                                            @Query("auto_roi") boolean autoRoi

    );

    /**
     * Filtered text search: the TextSearchRequest is the JSON body, while the query, category,
     * paging, engine and select values are URL queries. auto_correct is a primitive, so it is
     * always present in the URL.
     */
    @POST("products")
    @Headers("Content-Type: application/json")
    Call<SearchMainDataForFilter> getTextSearchFilter(@Header("x-app-ver") String mSamsungModel,
                                                      @Header("x-app-sig") String mApkInfos,
                                                      @Header("x-luid") String x_luid,
                                                      @Header("x-uats") String x_uats,
                                                      @Header("x-did") String x_did,
                                                      @Header("x-layout-id") String layout_id,
                                                      @Header("x-notif-id") String notif_id,
                                                      @Header("x-referrer") String referrer,
                                                      @Header("x-ban-id") String ban_id,
                                                      @Query("q") String strQuery,
                                                      @Query("c") String category,
                                                      @Query("page_size") Integer page_size,
                                                      @Query("page") Integer page,
                                                      @Query("auto_correct") boolean auto_correct,
                                                      @Body TextSearchRequest request,
                                                      @Query("engine") String engine,
                                                      @Query("select") String select
    );


    /**
     * Uses the same endpoint as getTextSearchFilter, but every query except page_size comes from
     * queryParams and any extra headers come from headerMap. This lets callers choose the keys at
     * run time instead of through fixed parameters.
     */
    @POST("products")
    @Headers("Content-Type: application/json")
    Call<SearchMainDataForFilter> getTextSearchFilterGeneric(@Header("x-app-ver") String mSamsungModel,
                                                             @Header("x-app-sig") String mApkInfos,
                                                             @Header("x-luid") String x_luid,
                                                             @Header("x-uats") String x_uats,
                                                             @Header("x-did") String x_did,
                                                             @Header("x-layout-id") String layout_id,
                                                             @Header("x-notif-id") String notif_id,
                                                             @Header("x-referrer") String referrer,
                                                             @Header("x-ban-id") String ban_id,
                                                             @QueryMap Map<String , String> queryParams,
                                                             @HeaderMap Map<String, String> headerMap,
                                                             @Query("page_size") Integer page_size,
                                                             @Body TextSearchRequest request
    );

    /**
     * Loads the products of a pick box. The ID is put into the path, which Retrofit rejects with
     * an exception when null. Paging, the query map, the header map and the body work as in
     * getTextSearchFilterGeneric.
     */
    @Headers("Content-Type: application/json")
    @POST("pickbox/products/{pickBoxId}")
    Call<SearchMainDataForFilter> getPickBox(@Header("x-app-ver") String mSamsungModel,
                                             @Header("x-app-sig") String mApkInfos,
                                             @Header("x-luid") String x_luid,
                                             @Header("x-uats") String x_uats,
                                             @Header("x-did") String x_did,
                                             @Header("x-layout-id") String layout_id,
                                             @Header("x-notif-id") String notif_id,
                                             @Header("x-referrer") String referrer,
                                             @Header("x-ban-id") String ban_id,
                                             @Path("pickBoxId") String pickBoxId,
                                             @Query("page_size") Integer page_size,
                                             @Query("page") Integer page,
                                             @QueryMap Map<String , String> queryParams,
                                             @HeaderMap Map<String, String> headerMap,
                                             @Body TextSearchRequest request);

    /**
     * Fetches a curated listing by ID. The response comes back as a raw ResponseBody rather than a
     * parsed model, so the caller parses it and must close it.
     */
    @Headers("Content-Type: application/json")
    @POST("curated_listing/{listing_id}")
    Call<ResponseBody> getListing(@Header("x-app-ver") String mSamsungModel,
                                  @Header("x-app-sig") String mApkInfos,
                                  @Header("x-luid") String x_luid,
                                  @Header("x-uats") String x_uats,
                                  @Header("x-did") String x_did,
                                  @Header("x-layout-id") String layout_id,
                                  @Header("x-notif-id") String notif_id,
                                  @Header("x-referrer") String referrer,
                                  @Header("x-ban-id") String ban_id,
                                  @Path("listing_id") String listingId,
                                  @Query("page_size") Integer page_size,
                                  @Query("page") Integer page,
                                  @QueryMap Map<String , String> queryParams,
                                  @HeaderMap Map<String, String> headerMap,
                                  @Body TextSearchRequest request);

    /**
     * Fetches a curated campaign by ID and returns it raw, like getListing. It is the only
     * path-based POST here that sends no x-ban-id header.
     */
    @Headers("Content-Type: application/json")
    @POST("curated_campaign/{campaignID}")
    Call<ResponseBody> getCampaign(@Header("x-app-ver") String mSamsungModel,
                                   @Header("x-app-sig") String mApkInfos,
                                   @Header("x-luid") String x_luid,
                                   @Header("x-uats") String x_uats,
                                   @Header("x-did") String x_did,
                                   @Header("x-layout-id") String layout_id,
                                   @Header("x-notif-id") String notif_id,
                                   @Header("x-referrer") String referrer,
                                   @Path("campaignID") String campaignID,
                                   @Query("page_size") Integer page_size,
                                   @Query("page") Integer page,
                                   @QueryMap Map<String , String> queryParams,
                                   @HeaderMap Map<String, String> headerMap,
                                   @Body TextSearchRequest request);

    /**
     * Deal results with filters: the deal ID fills the path and the listing ID goes as a query. Of
     * the fixed headers, only version, signature, x-luid, x-uats and x-did are sent; anything more
     * must go through headerMap.
     */
    @Headers("Content-Type: application/json")
    @POST("deal/products_srp/{deal_id}")
    Call<SearchMainDataForFilter> getDealsSrpWithFilters(@Header("x-app-ver") String mSamsungModel,
                                                         @Header("x-app-sig") String mApkInfos,
                                                         @Header("x-luid") String x_luid,
                                                         @Header("x-uats") String x_uats,
                                                         @Header("x-did") String x_did,
                                                         @Path("deal_id") String deal_id,
                                                         @Query("listing_id") String listing_id,
                                                         @Query("page_size") Integer page_size,
                                                         @Query("page") Integer page,
                                                         @QueryMap Map<String , String> queryParams,
                                                         @HeaderMap Map<String, String> headerMap,
                                                         @Body TextSearchRequest request);
}
