/*
 * Declares the two HTTP calls the SDK makes, as Retrofit interface methods that NetworkClient
 * turns into callable proxies. Both take the full request address through @Url, so the Retrofit
 * base URL is not what decides where they go. Both also send a fixed "token" header.
 */
package com.sec.aegis.network;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.PayloadBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface EndPointInterface {

    /**
     * Posts an event payload as JSON. Besides the fixed token header, it sends the caller's
     * pf_token and an HMAC value in security_token.
     */
    @Headers({"token: API_TOKEN_PLACEHOLDER"})
    @POST
    Call<PayloadBean.Response> sendEvent(@Header("pf_token") String pfToken, @Header("security_token") String security_token, @Url String url, @Body PayloadBean body);

    /**
     * Fetches the remote configuration with a GET. The SDK version is appended as the SDKVersion
     * query parameter, for example "?SDKVersion=1.4.0".
     */
    @Headers({"token: API_TOKEN_PLACEHOLDER"})
    @GET
    Call<GetConfigBean> getConfig(@Url String url, @Query("SDKVersion") String sdkVersion);
}
