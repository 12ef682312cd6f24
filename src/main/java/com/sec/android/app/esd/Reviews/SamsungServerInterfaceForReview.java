/*
 * Retrofit description of the review lookup: a GET to "review/" relative to the base URL, with
 * seven per-call headers plus a fixed Content-Type, and three query parameters.
 */
package com.sec.android.app.esd.Reviews;

import com.sec.android.app.esd.productdetailspage.pojos.Review;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface SamsungServerInterfaceForReview {
    /**
     * Retrofit leaves out any query parameter whose value is null.
     */
    @Headers("Content-Type: application/json")
    @GET("review/")
    Call<Review> getReview(
            @Header("x-app-ver") String appVersion,
            @Header("x-app-sig") String signature,
            @Header("x-ruto") String tokenId,
            @Header("x-luid") String deviceId,
            @Header("x-uats") String timeStamp,
            @Header("x-layout-id") String bundleName,
            @Header("x-did") String xdid,
            @Query("review_id") String reviewId,
            @Query("engine") String engine,
            @Query("pid") String pid
    );
}
