/*
 * Retrofit declaration of the categories request: a JSON GET that sends client, user, layout,
 * notification and referrer values as request headers and converts the response body to
 * CategoryData.
 */
package com.sec.android.app.esd.category;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;

public interface SamsungServerInterfaceForCategory {

    final String GET_CATEGORY_METHOD = "GET";
    final String GET_CATEGORY_PATH = "/categories";

    @Headers("Content-Type: application/json")
    @GET("categories")
    Call<CategoryData> getCategories(
            @Header("x-app-ver") String appverName,
            @Header("x-app-sig") String requestorId,
            @Header("x-luid") String userId,
            @Header("x-uats") String uatsHeader,
            @Header("x-layout-id") String layoutId,
            @Header("x-notif-id") String notifId,
            @Header("x-referrer") String referrer);

}
