/*
 * Fetches a single review with Retrofit and reports the outcome to the Handler given at
 * construction: what 120 with the Review as obj on success, or 130 on failure. initRetrofit builds
 * the client from the application's converter factory and HTTP client and must run before
 * fetchReview. fetchReview gathers the stored device id, access token and layout name, signs the
 * request and enqueues it. Each callback path ends by sending one message.
 */
package com.sec.android.app.esd.Reviews;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sec.android.app.esd.productdetailspage.pojos.Review;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

import java.lang.annotation.Annotation;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReviewController {

    private final String TAG = "ReviewController";
    private SamsungServerInterfaceForReview serverInterface = null;
    private Call<Review> reviewCall;
    private  Retrofit retrofit;
    private Handler callbackHandler = null;
    public  ReviewController(Handler handler){
        this.callbackHandler = handler;
    }

    public  void initRetrofit(){
        // The esd.api.url system property can override the base URL, otherwise the built-in
        // default applies; the interface's relative path "review/" is resolved against it.
        retrofit = new Retrofit.Builder()
                        .baseUrl(System.getProperty("esd.api.url", "https://api.shop.example/api/v1.0/"))
                        .addConverterFactory(((ShoppersDelightApplication)ShoppersDelightApplication
                                .getInstance()).getConverterFactory())
                        .client(((ShoppersDelightApplication)ShoppersDelightApplication
                                .getInstance()).getHttpClient())
                        .build();

         // serverInterface stays null until this line runs.
         serverInterface = retrofit.create(SamsungServerInterfaceForReview.class);
        //Logging purpose
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
    }

    public  void fetchReview(final String reviewId,String xDid, String engine, String pid){
        String Signature;
        // Sent to the server as the x-app-ver header.
        String appVer = Integer.toString(20215);
        String time = ShopperDelightUtility.getUtcTimestamp();
        String deviceId = new AppPreferences().getDeviceIdFromServer();
        String tokenID = new AppPreferences().getAccessToken();
        String bundleName = new AppPreferences().getBundleName();
        // The signature is computed from the method and path alone; query values and the other
        // headers are not passed to RequestSigner.
        Signature = RequestSigner.sign("GET",
                "/review/", 0);

        // Argument order must match getReview's parameter order, since each position maps to a
        // fixed header or query name.
        Call<Review> call =
                serverInterface.getReview(
                        appVer,
                        Signature,
                        tokenID,
                        deviceId,
                        time,
                        bundleName,
                        xDid,
                        reviewId,
                        engine,
                        pid
                );

        reviewCall = call;
        // enqueue runs the request asynchronously, and its results reach the activity only as
        // messages sent to callbackHandler.
        call.enqueue(new Callback<Review>() {
            @Override
            public void onResponse
                    (Call<Review> call, Response<Review> response) {

                Review review;
                // Message.obtain takes a pooled message; every path sets what before sending it.
                Message message = Message.obtain();
                if (response.isSuccessful()) {
                    // Searches the whole header text for "application/json", not just
                    // Content-Type; a successful response without it falls through to 130.
                    if (response.headers().toString().contains("application/json")) {
                        Log.d(TAG, "getReview response is Successful and " +
                                "MediaType contain JSON data.");
                        review = response.body();
                        // The body is used only when its id matches the requested id; otherwise
                        // the result is reported as failure 130. A null body or null id is also
                        // reported as failure 130.
                        if(review != null && review.getReview_id() != null
                                && review.getReview_id().equals(reviewId)) {
                            message.obj = review;
                            message.what = 120;
                            callbackHandler.sendMessage(message);
                            return;
                        }
                    }
                    Log.d(TAG, "getReview failed");
                    message.what = 130;
                } else {
                    // The error body is parsed as RestError with the same Retrofit converter, and
                    // only when JSON; a conversion error leaves restError null, and the calls
                    // below still receive it.
                    if(response.headers().toString().contains("application/json")) {
                        RestError restError = null;
                        Converter<ResponseBody, RestError> errorConverter =
                                retrofit.responseBodyConverter(RestError.class, new Annotation[0]);
                        try {
                            restError = errorConverter.convert(response.errorBody());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (restError != null) {
                            Log.d(TAG, "Error Response Code" + restError.getCode());
                        }

                        // Going home still sends 130 below, so the activity's loading dialog
                        // closes with the activity.
                        ShopperDelightUtility.redirectToHome(restError,
                                ShoppersDelightApplication.getInstance());
                        ShopperDelightUtility.handleAuthError(restError);
                    }
                    Log.d(TAG, "getReview failed");
                    message.what = 130;
                }
              callbackHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Call<Review> call, Throwable t) {
                Message message = Message.obtain();

                // Transport failures arrive here with no response and are reported as 130, like
                // every other failure.
                message.what = 130;
                callbackHandler.sendMessage(message);
            }
        });

    }

}
