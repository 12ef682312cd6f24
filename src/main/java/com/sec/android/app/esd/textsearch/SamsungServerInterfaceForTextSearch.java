/*
 * Declares a Retrofit service for the search backend: a product search by GET, a filtered product
 * search by POST, trending keywords and query suggestions. Each path is relative and resolves
 * against the base URL of whichever Retrofit instance builds the service. Every method sends the
 * x-app-ver and x-app-sig headers, and each returns an unexecuted Call that the caller must
 * enqueue or execute. The plain search deserializes to a list of SearchMainData. The filtered
 * search wraps its results in SearchMainDataForFilter.
 */
package com.sec.android.app.esd.textsearch;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SamsungServerInterfaceForTextSearch {

    @GET("products")
    Call<ArrayList<SearchMainData>> getSearchResult(@Header("x-app-ver") String appVersion,
                                                    @Header("x-app-sig") String appSignature,
                                                    @Query("q") String text_to_search,
                                                    @Query("c") String category_id,
                                                    @Query("page_size") Integer page_size);

    /**
     * Uses the same products path as the GET, but sends the TextSearchRequest as a JSON body
     * through the converter, along with seven further identifier headers; null header values are
     * left out.
     */
    @Headers({"Content-Type: application/json"})
    @POST("products")
    Call<SearchMainDataForFilter> getSearchResultFilter(@Header("x-app-ver") String appVersion,
                                                       @Header("x-app-sig") String appSignature,
                                                       @Header("x-luid") String xluid,
                                                       @Header("x-uats") String xuats,
                                                       @Header("x-did") String xdid,
                                                       @Header("x-layout-id") String xlayoutid,
                                                       @Header("x-notif-id") String xnotifid,
                                                       @Header("x-referrer") String xreferrer,
                                                       @Header("x-ban-id") String xbanid,
                                                       @Query("q") String text_to_search,
                                                       @Query("c") String category_id,
                                                       @Query("page_size") Integer page_size,
                                                       @Body TextSearchRequest query_filter,
                                                       @Query("engine") String engine,
                                                       @Query("select") String selected);
    /**
     * Takes only header parameters; the response is a JSON array that maps to a list of
     * TrendingModel.
     */
    @GET("trendings")
    Call<List<TrendingModel>> getTrendingKeyword(@Header("x-app-ver") String appVersion,
                                                             @Header("x-app-sig") String appSignature,
                                                             @Header("x-luid") String xluid,
                                                             @Header("x-uats") String xuats
                                                             );

    /**
     * Sends the partial query as q, and the response maps to a single SuggesetionModel object
     * rather than a list.
     */
    @GET("suggestions")
    Call<SuggesetionModel> getAutoSuggesttion(@Header("x-app-ver") String appVersion,
                                              @Header("x-app-sig") String appSignature,
                                              @Header("x-luid") String xluid,
                                              @Header("x-uats") String xuats,
                                              @Query("q") String text_to_search);
}
