/*
 * Sends signed GET or POST requests through Retrofit and reports the outcome to a Handler. A
 * success posts what 5001 with an ApiResponse; any failure posts 6001. init must run before
 * request, because it builds the Retrofit instance and the api proxy that request uses. request
 * adds the app headers to the caller's map, picks the call by method and enqueues it. The callback
 * accepts only successful JSON responses. pendingCall holds the most recently created call.
 */
package com.sec.android.app.esd.common;

import android.os.Handler;
import android.os.Message;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ErrorLogger;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class GenericApiClient {

    private Retrofit retrofit;
    private SamsungServerInterfaceForGenericAPI api = null;
    private Handler handler = null;
    private Call<ResponseBody> pendingCall;

    public GenericApiClient(Handler handler)
    {
        this.handler = handler;
    }

    public void init() {

        ShoppersDelightApplication sdHolder = (ShoppersDelightApplication) ShoppersDelightApplication.getInstance();

        // The base URL comes from the esd.api.url system property, with a default. Relative
        // request URLs resolve against it, while an absolute @Url replaces it.
        final String serverUrl = System.getProperty("esd.api.url", "https://api.store.example/api/v1.0/");

        // Retrofit tries converters in order, so the scalars converter sends String bodies as
        // plain text before the application's converter is tried.
        retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(sdHolder.getConverterFactory())
                .client(sdHolder.getHttpClient())
                .build();
        api = retrofit.create(SamsungServerInterfaceForGenericAPI.class);
    }

    // Results are posted to the handler: 5001 with an ApiResponse on success, 6001 on any error
    public void request(String url, String action, String method, Map<String, String> mapHeaders, Map<String, String> serializedParams, String body) {
        try {

            final String appVer = Integer.toString(20215);
            final String uats = ShopperDelightUtility.getUtcTimestamp();
            final String luid = new AppPreferences().getDeviceIdFromServer();
            // The signature covers the HTTP method and the action name.
            final String appSignature = RequestSigner.sign(method, action, 100);

            // These headers are written into the caller's map, which must therefore be non-null
            // and modifiable.
            mapHeaders.put("x-app-ver", appVer);
            mapHeaders.put("x-app-sig", appSignature);
            mapHeaders.put("x-luid", luid);
            mapHeaders.put("x-uats", uats);
            mapHeaders.put("x-layout-id",new AppPreferences().getBundleName());
            // A header with no value (no downloaded bundle, no device id yet) is left out, as @Header does.
            mapHeaders.values().removeAll(java.util.Collections.singleton(null));

            // The method is matched ignoring case. Any other method creates no new call, so the
            // enqueue below fails and 6001 is sent through the catch.
            if (method.equalsIgnoreCase("POST")) {
                if(body != null && !body.isEmpty()) {
                    // The body must be a JSON object. Anything else throws, which ends in 6001,
                    // and a valid body is sent re-serialized.
                    JSONObject obj = new JSONObject(body);
                    pendingCall = api.callPOSTAPIWithBody(url, mapHeaders, serializedParams, obj.toString());

                } else {
                    pendingCall = api.callPOSTAPI(url, mapHeaders, serializedParams);
                }
            } else if (method.equalsIgnoreCase("GET")) {
                pendingCall = api.callGETAPI(url, mapHeaders, serializedParams);
            }
            pendingCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // Only JSON responses are treated as success
                        String contentType = response.headers().toString();
                        if (contentType.contains("application/json")) {
                            Message msg = Message.obtain();
                            String strContent = null;
                            try {
                                // string() reads the whole body at once; a read failure is logged
                                // and reported as 6001.
                                strContent = response.body().string();
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                                msg.what = 6001;
                                handler.sendMessage(msg);
                                return;
                            }
                            ApiResponse apiResponse = new ApiResponse();
                            apiResponse.setBody(strContent);

                            Headers headers = response.headers();
                            if (headers != null) {
                                // Only Total-Count, x-did and x-res-type are copied, each only
                                // when present.
                                WritableMap map = new WritableNativeMap();
                                if(headers.get("Total-Count") != null) {map.putString("Total-Count", headers.get("Total-Count"));}
                                if(headers.get("x-did") != null) {map.putString("x-did", headers.get("x-did"));}
                                if(headers.get("x-res-type") != null) {map.putString("x-res-type", headers.get("x-res-type"));}
                                apiResponse.setHeaderMap(map);
                            }
                            msg.obj = apiResponse;
                            msg.what = 5001;
                            handler.sendMessage(msg);
                        }
                        else
                        {
                            Message msg = Message.obtain();
                            msg.what = 6001;
                            handler.sendMessage(msg);
                        }
                    }
                    else
                    {
                        Message msg = Message.obtain();
                        msg.what = 6001;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Message msg = Message.obtain();
                    msg.what = 6001;
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception ex) {
            // Failures before the call is sent also end as 6001, for example signing, reading
            // preferences or parsing the body.
            ErrorLogger.logException(ex);
            Message msg = Message.obtain();
            msg.what = 6001;
            handler.sendMessage(msg);
        }
    }

}
