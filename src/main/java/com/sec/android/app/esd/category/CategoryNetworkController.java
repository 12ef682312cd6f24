/*
 * Fetches the category tree from the server with Retrofit and reports the outcome to the Handler
 * given at construction. initNetworkLibrary must run before getCategories, because it builds the
 * Retrofit client and the API service that getCategories calls through. Each getCategories call
 * first cancels the previous request, then signs the new one and enqueues it. A JSON success is
 * stored in the database, the first stored row is cached on the Application, and message 107
 * carries the data. A JSON error with a server time sets the RequestSigner clock offset and sends
 * 102, and the other outcomes send 108.
 */
package com.sec.android.app.esd.category;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.lang.annotation.Annotation;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CategoryNetworkController {

    private Retrofit mSamsungRestAdapter;

    private SamsungServerInterfaceForCategory mApiService = null;

    private static String TAG = "CategoryController";

    private Call<CategoryData> mGetCategoriesCall;

    private Handler handler = null;

    public CategoryNetworkController(Handler handler) {
        this.handler = handler;
    }

    public void initNetworkLibrary() {


        // The converter factory and HTTP client are the ones the Application supplies, and the
        // base URL can be overridden by a system property.
        mSamsungRestAdapter = new Retrofit.Builder()
                .baseUrl(System.getProperty("esd.api.url", "https://api.storefront.example/api/v1.0/"))
                .addConverterFactory(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getConverterFactory())
                .client(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getHttpClient())
                .build();


        mApiService = mSamsungRestAdapter.create(SamsungServerInterfaceForCategory.class);

    }

    public void getCategories(String countryCode, String langCode) {
        // Cancelling first keeps at most one category request from this controller in flight;
        // Retrofit still runs a cancelled call's callback through onFailure, which sends 108.
        cancelAllRequests();
        String app_id = Integer.toString(20215);
        String path = "/categories";

        String signature = RequestSigner.sign("GET", path, 100);

        String deviceId = new AppPreferences().getDeviceIdFromServer();
        String clientTimeStamp = ShopperDelightUtility.getUtcTimestamp();
        mGetCategoriesCall = mApiService.getCategories(app_id, signature, deviceId, clientTimeStamp, new AppPreferences().getBundleName(),countryCode,langCode);

        mGetCategoriesCall.enqueue(new Callback<CategoryData>() {
            @Override
            public void onResponse(Call<CategoryData> call, Response<CategoryData> response) {
                if (response.isSuccessful()) {
                    // A successful status counts only when the header text contains
                    // application/json; any other response is reported as failure 108.
                    if (response.headers().toString().contains("application/json")) {

                        CategoryData data = response.body();
                        DatabaseManager.getInstance().getCategoryDBHelper().addCategory(data);

                        // The first stored row is read back instead of using the parsed body, so
                        // the Application caches the same row that the screens load from the
                        // database.
                        List<CategoryData> lis = DatabaseManager.getInstance().getCategoryDBHelper().getCategory();
                        if (lis != null) {
                            ShoppersDelightApplication app = (ShoppersDelightApplication) ShoppersDelightApplication.getAppContext();
                            app.setCategoryData(lis.get(0));
                        }


                        Message msg = Message.obtain();
                        msg.obj = data;
                        msg.what = 107;
                        handler.sendMessage(msg);
                    } else {
                        Log.d(TAG, "getCategories failed");
                        Message msg = Message.obtain();
                        msg.what = 108;
                        handler.sendMessage(msg);
                    }

                } else {
                    // Check for response time conflict.
                    if (response.headers().toString().contains("application/json")) {
                        // The error body is parsed with the same converter factory; if the
                        // conversion fails, error stays null and the code falls through to 108.
                        Converter<ResponseBody, RestError> errorConverter =
                                mSamsungRestAdapter.responseBodyConverter(RestError.class, new Annotation[0]);
                        RestError error = null;
                        try {
                            error = errorConverter.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (error != null) {
                            Log.d(TAG, "Error Response Code" + error.getCode());
                        }
                        if (error != null && error.getKeyValues() != null && error.getKeyValues().size() > 0 && error.getKeyValues().get("current_time") != null) {

                            String serverTime = (String) error.getKeyValues().get("current_time");
                            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
                            try {
                                Date date = formatter.parse(serverTime);
                                long serverTimeMillis = date.getTime();
                                long localTimeMillis = System.currentTimeMillis();
                                // Example: if the server clock is 5 s ahead of the device clock,
                                // timeDiff is 5000 ms, and RequestSigner receives that offset.
                                long timeDiff = serverTimeMillis - localTimeMillis; // difference between server and local time
                                RequestSigner.setTimeOffset(timeDiff);

                                Message msg = Message.obtain();
                                msg.obj = error.getMessage();
                                msg.what = 102;
                                Log.d("TIME", "ConfigNetworkController calling GET_CONFIG_TIME_CONFLICT  ");
                                handler.sendMessage(msg);
                                // Returning here keeps the 108 failure message from also being
                                // sent after 102.
                                return;

                            } catch (ParseException e) {
                                // An unparsable time string leaves the offset unchanged, and the
                                // request is reported as 108.
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }


                        }
                    }

                    Log.d(TAG, "getCategories failed");
                    Message msg = Message.obtain();
                    msg.what = 108;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<CategoryData> call, Throwable t) {
                Message msg = Message.obtain();
                msg.what = 108;
                handler.sendMessage(msg);
            }

        });
    }


    public void cancelAllRequests() {
        // Only a call that has been enqueued or executed is cancelled; a call that was never
        // started is left alone.
        if (mGetCategoriesCall != null && mGetCategoriesCall.isExecuted()) {
            Log.d(TAG, "Try to Cancel the Suggestion call  API");
            mGetCategoriesCall.cancel();
        }

    }
}
