/*
 * Declares the Retrofit calls used by GenericApiClient. Each takes a full or relative URL, a
 * header map and a query map. The body variant sends a String, which the scalars converter writes
 * as plain text.
 */
package com.sec.android.app.esd.common;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

interface SamsungServerInterfaceForGenericAPI {
    @POST
    Call<ResponseBody> callPOSTAPIWithBody(@Url String url, @HeaderMap Map <String, String> headers, @QueryMap Map<String, String> options, @Body String body);

    @POST
    Call<ResponseBody> callPOSTAPI(@Url String url, @HeaderMap Map <String, String> headers,@QueryMap Map<String, String> options);

    @GET
    Call<ResponseBody> callGETAPI(@Url String url, @HeaderMap Map <String, String> headers, @QueryMap Map<String, String> options);
}
