/*
 * Declares the Retrofit endpoint for the aggregate product info request. It is a POST to
 * aggregateproductinfo/{mpid}, relative to the base URL set in PcpController, with a JSON body and
 * seven request headers. It also sends the scope, leading, offer_count and engine query
 * parameters.
 */
package com.sec.android.app.esd.productcomparisionpage;

import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.TextSearchRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SamsungServerInterfaceForPcp {
    /**
     * With no leading slash, Retrofit appends this path to the base URL's path instead of
     * replacing it; the signature built in PcpController covers this same path.
     */
    @POST("aggregateproductinfo/{mpid}")
    @Headers("Content-Type: application/json")
    Call<SearchMainData> requestPCP(@Header("x-app-ver") String xAppVer,
                                    @Header("x-app-sig") String xAppSig,
                                    @Header("x-did") String xDid,
                                    @Header("x-layout-id") String xLayoutId,
                                    @Header("x-luid") String xLuid,
                                    @Header("x-uats") String xUats,
                                    @Header("x-srp-rank") String xSrpRank,
                                    @Path("mpid") String mpid,
                                    @Query("scope") String scope,
                                    @Query("leading") boolean leading,
                                    @Query("offer_count") int offer_count,
                                    @Body TextSearchRequest textSearch,
                                    @Query("engine") String engine);
}
