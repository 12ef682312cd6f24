/*
 * Fetches index changes from the server with Retrofit and reports the result through an
 * IndexingCallback. initClient must run before requestIndexes. requestIndexes cancels any earlier
 * call, sends the stored timestamp, app version, signature and device id, and routes each outcome
 * to onSuccess or onFailure.
 */
package com.sec.android.app.esd.indexing;

import android.util.Log;

import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class IndexNetworkController {
    /**
     * Null until initClient runs.
     */
    private SamsungServerInterfaceForIndexing serverApi = null;
    private IndexingCallback callback;
    /**
     * The latest enqueued call, kept so the next request can cancel it.
     */
    private Call<IndexingResponse> indexesCall;
    private Retrofit retrofit;

    public IndexNetworkController(IndexingCallback requestCallback) {
        callback = requestCallback;
    }

    public void initClient() {
        // The base URL comes from the esd.api.url system property when it is set. The converter
        // and HTTP client are shared objects taken from the application.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("esd.api.url", "https://api.store.example/api/v1.0/"))
                .addConverterFactory(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getConverterFactory())
                .client(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getHttpClient())
                .build();

        serverApi = retrofit.create(SamsungServerInterfaceForIndexing.class);
    }


    public void requestIndexes(){
        // Cancelling first leaves at most one outstanding call per controller.
        cancelRequest();
        // Sent as the ts query parameter; it is 0 after the index was cleared.
        Long timeStamp = new AppPreferences().getLastIndexingTimestamp();
        String versionName=Integer.toString(20215);
        String encryptedMsg = RequestSigner.sign("GET","/ondevice_indexes", 100);
        String devideid = new AppPreferences().getDeviceIdFromServer();
        indexesCall = serverApi.getIndexes(versionName,encryptedMsg,devideid,timeStamp);
        indexesCall.enqueue(new Callback<IndexingResponse>() {
            @Override
            public void onResponse(Call<IndexingResponse> call, Response<IndexingResponse> response) {
                if(response.isSuccessful()) {
                    // Success is reported only when the text of all headers contains
                    // "application/json". Otherwise even a 2xx response counts as a failure.
                    if(response.headers().toString().contains("application/json")) {
                        callback.onSuccess(response.body());
                    }
                    else
                    {
                        callback.onFailure();
                    }
                }
                else {
                    // A non-JSON error response reports failure without parsing the body.
                    if(response.headers().toString().contains("application/json"))
                    {
                        // The error body is parsed with the same converter into RestError only to
                        // log its code. If parsing fails, error stays null and failure is still
                        // reported.
                        Converter<ResponseBody, RestError > errorConverter = retrofit.responseBodyConverter(RestError.class, new Annotation[0]);
                        RestError error = null;
                        try {
                            error = errorConverter.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (error != null) {
                            Log.d("IndexNetworkController", "Error Response Code" + error.getCode());
                        }
                        callback.onFailure();
                    }
                    else {
                        callback.onFailure();
                    }
                    Log.d("IndexNetworkController", "getIndexing failed");
                }
            }

            @Override
            public void onFailure(Call<IndexingResponse> call, Throwable t) {
                // Network errors and cancelled calls also end here as a plain failure.
                callback.onFailure();
            }
        });
    }

    public void cancelRequest() {
        // isExecuted is true once enqueue has run on the call.
        if (indexesCall != null && indexesCall.isExecuted()) {
            Log.d("IndexNetworkController", "Try to Cancel the GetIndexes call  API");
            indexesCall.cancel();
        }
    }
}
