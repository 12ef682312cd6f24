/*
 * Declares the two Retrofit calls that return one product's details as SearchMainData: a POST
 * whose search criteria travel as a JSON TextSearchRequest body, and a GET whose path names the
 * product by an id type and an id. Both calls send the same app and device headers. They differ in
 * the extra headers each adds and in their query parameters. Callers get an implementation from a
 * Retrofit instance and then execute or enqueue the Call it returns.
 */
package com.sec.android.app.esd.productdetailspage;

import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.TextSearchRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit API for the details of one product: by the request body (offer, store filter and
 * selected variants), or by an id that a notification carries. A null header or query value is
 * left out of the request.
 */
public interface SamsungServerInterfaceForPdp {

    /**
     * The TextSearchRequest is serialized into the JSON body that the fixed Content-Type header
     * announces. scope, leading and engine go in the query string beside it. Only this call sends
     * x-srp-rank.
     */
    @POST("productdetails")
    @Headers("Content-Type: application/json")
    Call<SearchMainData> requestPdp(@Header("x-app-ver") String xAppVer,
                                    @Header("x-app-sig") String xAppSig,
                                    @Header("x-did") String xDid,
                                    @Header("x-layout-id") String xLayoutId,
                                    @Header("x-luid") String xLuid,
                                    @Header("x-uats") String xUats,
                                    @Header("x-srp-rank") String xSrpRank,
                                    @Header("x-referrer") String xReferrer,
                                    @Query("scope") String scope,
                                    @Query("leading") Boolean leading,
                                    @Query("engine") String engine,
                                    @Body TextSearchRequest request);

    /**
     * id_type and id fill the two path segments, so they must not be null, because Retrofit
     * rejects a null path value. Only this call sends x-notif-id and x-ban-id, and the store,
     * pid_or_mpid and original_id values go in the query string.
     */
    @GET("productdetails/{id_type}/{id}")
    Call<SearchMainData> requestNotificationPdp(@Header("x-app-ver") String xAppVer,
                                                @Header("x-app-sig") String xAppSig,
                                                @Header("x-did") String xDid,
                                                @Header("x-layout-id") String xLayoutId,
                                                @Header("x-luid") String xLuid,
                                                @Header("x-uats") String xUats,
                                                @Header("x-notif-id") String xNotifId,
                                                @Header("x-referrer") String xReferrer,
                                                @Header("x-ban-id") String xBanId,
                                                @Path("id_type") String idType,
                                                @Path("id") String id,
                                                @Query("store_id") String storeId,
                                                @Query("pid_or_mpid") String pidOrMpid,
                                                @Query("original_id") String originalId);
}
