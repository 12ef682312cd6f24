/*
 * Retrofit interface for two server calls: fetching the config for a given version and streaming a
 * JS bundle download.
 */
package com.sec.android.app.esd.homepage;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface SamsungServerInterfaceForConfig {

    /**
     * The version is placed in the path; signature, version and id values are sent as headers.
     */
    @GET("configs/{appversion}")
    @Headers("Content-Type: application/json")
    Call<ConfigData> getConfigData(@Path("appversion") String appversion,
                                   @Header("x-app-sig") String appSig,
                                   @Header("x-app-ver") String appVersion,
                                   @Header("x-luid") String luid,
                                   @Header("x-uats") String uats
    );

    /**
     * The body is streamed without being buffered, and the ETag makes the download conditional.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadJsParser(@Url String url, @Header("If-None-Match") String eTag);

}
