/*
 * Sends the aggregate product info request for one mpId and turns the outcome into a Message on
 * the Handler given at construction. initApi must run first: it builds the Retrofit instance and
 * the API proxy that requestPcp uses, and the same Retrofit instance later converts error bodies.
 * requestPcp builds the signed headers, enqueues the call and keeps it in pendingCall so that
 * cancelRequest can stop it; a canceled call sends no message. The what code tells the caller
 * which case happened: 140, 540 or 160 for a matching result, 150 or 550 for a failed or
 * mismatched one, and 170 for a transport failure outside the "default" scope.
 */
package com.sec.android.app.esd.productcomparisionpage;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PcpController {
    private SamsungServerInterfaceForPcp api = null;
    private Retrofit retrofit;

    /**
     * Receives each outcome of requestPcp as a Message; it is set once, in the constructor.
     */
    private Handler handler = null;

    private Call<SearchMainData> pendingCall;

    public PcpController(Handler handler) {
        this.handler = handler;
    }

    public void initApi(){
        // The base URL can be overridden with the "esd.api.url" system property; the converter
        // factory and HTTP client come from the application object.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("esd.api.url", "https://api.store-backend.example/api/v1.0/"))
                .addConverterFactory(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getConverterFactory())
                .client(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getHttpClient())
                .build();

        api = retrofit.create(SamsungServerInterfaceForPcp.class);
    }

    public void requestPcp(final String mpId, final String scope, int offerCount, TextSearchRequest searchRequestBody, boolean leading, String engine, String xdid, String srpRank, final boolean isLowerOffer) {

        String xAppVer = Integer.toString(20215);
        // The signed path must match the @POST path in SamsungServerInterfaceForPcp for the same
        // mpId, so changing one means changing the other.
        String xAppSig = RequestSigner.sign("POST", "/aggregateproductinfo/" + mpId, 0);
        String xLuid = new AppPreferences().getDeviceIdFromServer();
        String xlayoutId = new AppPreferences().getBundleName();
        String xUats = ShopperDelightUtility.getUtcTimestamp();

        // Only the latest call is kept; a new request replaces the reference, and cancelRequest
        // then reaches only that one.
        pendingCall = api.requestPCP(xAppVer, xAppSig, xdid, xlayoutId, xLuid, xUats,srpRank, mpId, scope, leading, offerCount, searchRequestBody, engine);
        pendingCall.enqueue(new Callback<SearchMainData>() {
            @Override
            public void onResponse(Call<SearchMainData> call, Response<SearchMainData> response) {
                // Message.obtain takes a message from the platform pool instead of allocating a
                // new one each time.
                Message message = Message.obtain();

                RestError error = null;
                if (response.isSuccessful()) {
                    // The check runs over all headers joined into one string, so a successful
                    // response counts as JSON when any header contains "application/json".
                    if (response.headers().toString().contains("application/json")) { // JSON Response
                        Log.d("PcpController","requestPcp Response is Successful and MediaType contain JSON data.");
                        SearchMainData raw = response.body();
                        raw.setXdid(response.headers().get("x-did"));
                        Log.e("PcpController", "Success");

                        // A body whose mpid differs from the requested one is treated as a
                        // failure, so a reply for another product is never handed on as this one's
                        // data.
                        if (raw.getMpid().equals(mpId)) {
                            message.obj = raw;
                            // Example: scope "default" with isLowerOffer true gives 540, and with
                            // false gives 140; any other scope gives 160 whatever isLowerOffer is.
                            if (scope.equals("default")) {
                                if (isLowerOffer) {
                                    message.what = 540;
                                } else {
                                    message.what = 140;
                                }
                            } else {
                                message.what = 160;
                            }
                        } else {
                            Log.d("PcpController","requestPcp failed" );
                            // error is still null on this path, so the message carries no
                            // RestError.
                            message.obj = error;
                            if (isLowerOffer) {
                                message.what = 550;
                            }else{
                                message.what = 150;
                            }
                        }
                    } else { // Text or other response
                        Log.d("PcpController","requestPcp failed" );
                        message.obj = error;
                        if (isLowerOffer) {
                            message.what = 550;
                        }else{
                            message.what = 150;
                        }
                    }
                } else // error case
                {
                    if (response.headers().toString().contains("application/json")) { // JSON Response
                        // The converter comes from the same Retrofit instance, so initApi must
                        // have run; a body that fails to parse leaves error null, and only the
                        // stack trace is printed.
                        Converter<ResponseBody, RestError> errorConverter = retrofit.responseBodyConverter(RestError.class, new Annotation[0]);
                        try {
                            error = errorConverter.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (error!=null) {
                            Log.d("PcpController", "Error Response Code" + error.getCode());
                        }

                        // Going home still sends 150 or 550 below, so callers close their
                        // loading dialog.
                        ShopperDelightUtility.redirectToHome(error, ShoppersDelightApplication.getAppContext());
                    }

                    Log.d("PcpController","requestPcp failed" );
                    message.obj = error;
                    if (isLowerOffer) {
                        message.what = 550;
                    }else{
                        message.what = 150;
                    }
                }
               handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call<SearchMainData> call, Throwable t) {
                // A call stopped by cancelRequest ends here, so the handler receives nothing for
                // it.
                if (call.isCanceled()) {
                    return;
                }
                Message message = Message.obtain();
                // Example: a transport failure with scope "default" and isLowerOffer false sends
                // 150; with any other scope it sends 170 regardless of isLowerOffer.
                if (scope.equals("default")) {
                    if (isLowerOffer) {
                        message.what = 550;
                    } else {
                        message.what = 150;
                    }
                } else {
                    message.what = 170;
                }
                handler.sendMessage(message);
            }
        });
    }

    public void cancelRequest() {
        // isExecuted becomes true once enqueue has run, so a call that was never started is left
        // alone.
        if (pendingCall != null && pendingCall.isExecuted()) {
            Log.d("PcpController", "Try to Cancel getPcp API ");
            pendingCall.cancel();
        }
    }

}
