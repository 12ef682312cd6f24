/*
 * Retrofit declaration of the GET ondevice_indexes call; the version, signature and device id go
 * in headers and the last timestamp in the ts query.
 */
package com.sec.android.app.esd.indexing;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface SamsungServerInterfaceForIndexing {
    @Headers({
            "Content-Type: application/json"
    })
    @GET("ondevice_indexes")
    Call<IndexingResponse> getIndexes(@Header("x-app-ver")String versionName, @Header("x-app-sig")String encrytedMsg, @Header("x-luid")String deviceID, @Query("ts") Long timeStamp);
}
