/*
 * Fetches the app's remote configuration and two script files over Retrofit, and reports each
 * result to the owning Handler as a Message whose what code marks success or failure. initRetrofit
 * must run before requestConfigData, because that method uses configService and the stored
 * Retrofit instance. A successful config reply is stored in the database, and the first stored row
 * is given to the application object. It also starts downloadJsParser2 for the first js fragment.
 * Both download methods send the last saved Etag, write the body to a private app file and share
 * one lazily built OkHttpClient. Each call is kept in a field, so a repeat request or
 * cancelRequests can cancel it.
 */
package com.sec.android.app.esd.homepage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.SharedPref;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class ConfigNetworkController {
  private static final String TAG = "ConfigNetworkController";
  private SamsungServerInterfaceForConfig configService = null;
  /**
   * Every callback reports through this Handler, so results arrive on its Looper rather than being
   * returned.
   */
  private Handler handler = null;
  private Retrofit retrofit;
  /**
   * Holds the last path segment of the most recent RN bundle URL. It is saved as the bundle name
   * only when that download succeeds.
   */
  private String rnBundleName = null;
  /**
   * Reads and writes the RN bundle Etag; cancelRequests sets it to null.
   */
  private AppPreferences etagPrefs = null;
  /**
   * Built on first use by createHttpClient and reused by both downloads; cancelRequests drops it,
   * so the next download builds a new one.
   */
  private OkHttpClient httpClient = null;
  private Call<ConfigData> configCall;
  private Call<ResponseBody> jsParserCall;
  private Call<ResponseBody> rnBundleCall;

  public ConfigNetworkController(Handler handler) {
    this.handler = handler;
    etagPrefs = new AppPreferences();
  }

  /**
   * Returns the shared client, building it once with the app's HTTP cache, 20-second connect, read
   * and write timeouts, and the body-buffering interceptor.
   */
  private OkHttpClient createHttpClient() {

    if (null == httpClient) {

      httpClient = new OkHttpClient.Builder()
              .cache(ShopperDelightUtility.createHttpCache())
              .readTimeout(20L, TimeUnit.SECONDS)
              .connectTimeout(20L, TimeUnit.SECONDS)
              .writeTimeout(20L, TimeUnit.SECONDS)
              .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                  Response originalResponse = chain.proceed(chain.request());
                  // Read the body once and hand back a fresh copy of it
                  String body = originalResponse.body().string();
                  return originalResponse.newBuilder()
                          .body(ResponseBody.create(originalResponse.body().contentType(), body))
                          .build();

                }
              })
              .build();
    }

    return httpClient;
  }

  /**
   * Uses the application-wide client rather than createHttpClient. The Retrofit instance is kept
   * because the error path needs its converter.
   */
  public void initRetrofit() {
    retrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("esd.api.url", "https://api.store.example/api/v1.0/"))
            .addConverterFactory(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getConverterFactory())
            .client(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getHttpClient())
            .build();
    configService = retrofit.create(SamsungServerInterfaceForConfig.class);
  }

  /**
   * Get config data from server
   *
   */
  public void requestConfigData(String appId) {

    Log.d(TAG, "requestConfigData called");

    // isExecuted is true once enqueue has run, so only a started call is cancelled. Its onFailure
    // then sees isCanceled and sends nothing.
    if (configCall != null && configCall.isExecuted()) {
      Log.d(TAG, "Try to Cancel requestConfigData API ");
      configCall.cancel();
    }

    // For appId "a1" the signed path is "/configs/a1"; the same path and verb go into
    // RequestSigner.sign.
    String reqUri = "/configs/" + appId;
    String verb = "GET";
    String deviceId = new AppPreferences().getDeviceIdFromServer();
    String timeStamp = ShopperDelightUtility.getUtcTimestamp();

    configCall = configService
            .getConfigData(appId, RequestSigner.sign(verb, reqUri, 0), appId, deviceId,
                    timeStamp);
    configCall.enqueue(new Callback<ConfigData>() {
      @Override
      public void onResponse(Call<ConfigData> call, retrofit2.Response<ConfigData> response) {
        if (response.isSuccessful()) {
          Message message = Message.obtain();
          // A 2xx reply counts as config data only when some header text contains
          // application/json; otherwise code 101 is sent.
          if (response.headers().toString().contains("application/json")) {
            ConfigData configData = response.body();
            // The config is stored, then read back, and the application object gets the first
            // stored row rather than the fresh response.
            DatabaseManager.getInstance().getConfigDBHelper().addConfig(configData);
            List<ConfigData> configDataList = DatabaseManager.getInstance().getConfigDBHelper().getConfig();
            if (configDataList != null) {
              ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).setConfigData(configDataList.get(0));
            }
            message.obj = configData;
            message.what = 100;

            Log.d("TIME", "ConfigNetworkController calling GET_CONFIG_SUCCESS_RESPONSE  ");

            Log.d(TAG, "requestConfigData Success");
            List<ConfigData.JsFragment> jsFragments = configData.getJs_fragments();
            // Only the first fragment is downloaded; a null or empty list, or a null first entry,
            // skips the download.
            if (jsFragments != null && !jsFragments.isEmpty() && jsFragments.get(0) != null) {
              downloadJsParser2(jsFragments.get(0).getUrl());
            }
            ConfigData.CameraIconAnimation animation = configData.getCameraIconAnimation();
            if (animation != null) {
              ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext())
                      .setCameraIconAnimationParam(animation.getParam());
            }
          } else {
            Log.d(TAG, "requestConfigData Failed with invalid data type");
            message.what = 101;
          }
          // This is sent after the JS download has been started, so 100 and the later 103 or 104
          // arrive as separate messages.
          handler.sendMessage(message);
        } else {

          Message message = Message.obtain();
          RestError errorObject = null;
          if (response.headers().toString().contains("application/json")) {
            // Error bodies use the converter of the Retrofit built in initRetrofit.
            Converter<ResponseBody, RestError> errConverter =
                    retrofit.responseBodyConverter(RestError.class, new Annotation[0]);

            // If conversion throws, errorObject stays null, and the code below sends a plain 101
            // with no text.
            try {
              errorObject = errConverter.convert(response.errorBody());
            } catch (Exception e) {
              e.printStackTrace();
            }
            if (errorObject != null) {
              Log.d(TAG, "Error code is " + errorObject.getCode());
            }

            if (errorObject != null && errorObject.getKeyValues() != null && errorObject.getKeyValues().size() > 0) {
              // A current_time key means the server rejected the request clock, and the gap
              // between the clocks becomes RequestSigner's time offset.
              if (errorObject.getKeyValues().get("current_time") != null) {
                String currentTime = (String) errorObject.getKeyValues().get("current_time");

                try {
                  // The pattern needs milliseconds and an ISO zone such as Z or +09. A value
                  // without them throws, and the code falls through to 101.
                  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
                  Date date = format.parse(currentTime);
                  // The offset is server time minus device time: a server 5000 ms ahead gives
                  // +5000, and a device 2000 ms ahead gives -2000.
                  RequestSigner.setTimeOffset(date.getTime() - System.currentTimeMillis());

                  message.obj = errorObject.getMessage();
                  // Code 102 carries the server's message; the return stops the generic 101 below
                  // from also being sent.
                  message.what = 102;

                  Log.d("TIME", "ConfigNetworkController calling GET_CONFIG_TIME_CONFLICT  ");

                  Log.d(TAG, "requestConfigData Error from Server");
                  handler.sendMessage(message);
                  return;
                } catch (ParseException e) {
                  e.printStackTrace();
                } catch (IllegalArgumentException e) {
                  e.printStackTrace();
                }
              }
            }
          }
          // Every other error ends here as 101, including non-JSON bodies and errors without
          // current_time, with the server message when one was parsed.
          message.obj = (errorObject == null) ? null : errorObject.getMessage();
          message.what = 101;

          Log.d(TAG, "requestConfigData Fail from Server");
          handler.sendMessage(message);
        }
      }

      @Override
      public void onFailure(Call<ConfigData> call, Throwable t) {

        Log.d(TAG, "requestConfigData Timeout or Network Fail" + t.getMessage());
        // Cancels from a newer request or from cancelRequests also land in onFailure; returning
        // here keeps them from being reported as 101.
        if (call.isCanceled()) {
          return;
        }
        Message message = Message.obtain();
        message.what = 101;
        handler.sendMessage(message);

      }
    });

  }

  /**
   * A null url does nothing and sends no message.
   */
  public void downloadJsParser2(String url) {

    if (url != null) {

      if (jsParserCall != null && jsParserCall.isExecuted()) {
        Log.d(TAG, "Try to Cancel downloadJSParser API");
        jsParserCall.cancel();
      }

      // A fresh Retrofit is built for each call, but it uses createHttpClient's shared client, so
      // the cache and interceptor apply.
      SamsungServerInterfaceForConfig apiService =
              new Retrofit.Builder()
                      .baseUrl(System.getProperty("esd.api.url", "https://api.store.example/api/v1.0/"))
                      .addConverterFactory(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getConverterFactory())
                      .client(createHttpClient())
                      .build()
                      .create(SamsungServerInterfaceForConfig.class);

      // The saved js_etag is sent with the request; it is null before any download has stored one.
      jsParserCall = apiService
              .downloadJsParser(url,
                      SharedPref.getPreferences().getString("js_etag", null));

      jsParserCall.enqueue(new Callback<ResponseBody>() {

        // One Message is obtained per enqueue and sent once, by whichever callback runs.
        private Message message = Message.obtain();

        @Override
        public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
          // Any non-2xx status sends 104 and leaves the saved file and Etag unchanged.
          if (!response.isSuccessful()) {

            Log.e(TAG, "donwnloadJsParser failed");
            message.what = 104;
            handler.sendMessage(message);
          } else {

            Log.i(TAG, "donwnloadJsParser success");
            message.what = 103;

            try {
              // MODE_PRIVATE replaces payment_status.js with the whole body, and the Etag is saved
              // only after the write, so a failed write keeps the old Etag.
              try (final FileOutputStream fos = ShoppersDelightApplication
                    .getAppContext().openFileOutput("payment_status.js", Context.MODE_PRIVATE)) {
                byte[] jsParserFileAsBytes = response.body().bytes();
                fos.write(jsParserFileAsBytes);
                fos.flush();
                fos.close();
                SharedPref.putString("js_etag", response.headers().get("Etag"));
              }
            } catch (IOException e) {

              // A write failure is only logged; 103 is still sent below.
              e.printStackTrace();
            }


            Log.i(TAG, "donwnloadJsParser successII");
            handler.sendMessage(message);
          }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
          // Network failures and cancels both send 104; unlike the config call, cancels are not
          // filtered out here.
          message.what = 104;
          Log.e(TAG, "in OnFailture of downloadJsParser()");
          handler.sendMessage(message);
        }
      });
    }
  }

  public void downloadRnBundle(String rnUrl) {

    // A null or empty URL does nothing.
    if (!TextUtils.isEmpty(rnUrl)) {
      if (rnBundleCall != null && rnBundleCall.isExecuted()) {
        Log.d(TAG, "Try to force Cancel downloadRNBundle API");
        rnBundleCall.cancel();
      }

      SamsungServerInterfaceForConfig apiService =
              new Retrofit.Builder()
                      .baseUrl(System.getProperty("esd.api.url", "https://api.store.example/api/v1.0/"))
                      .addConverterFactory(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getConverterFactory())
                      .client(createHttpClient())
                      .build()
                      .create(SamsungServerInterfaceForConfig.class);

      // The RN Etag comes from AppPreferences, while the JS Etag lives under js_etag in
      // SharedPref.
      String etAg = etagPrefs.getRnEtag();

      Log.d(TAG, "RN Etag taken from prefs is" + etAg);
      // For a URL path ending in /bundles/main.bundle, the name is main.bundle.
      rnBundleName = Uri.parse(rnUrl).getLastPathSegment();
      rnBundleCall = apiService.downloadJsParser(rnUrl, etAg);
      rnBundleCall.enqueue(new Callback<ResponseBody>() {

        private Message message = Message.obtain();

        @Override
        public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

          Log.d(TAG, "Error Code..." + response.code());
          if (!response.isSuccessful()) {

            Log.d(TAG, "downloadRNBundle failed");
            message.what = 106;
            handler.sendMessage(message);
          } else if (response.isSuccessful()) {

            Log.d(TAG, "downloadRNBundle success");
            try {
              // The body always goes to index.reactnative.bundle, whatever the URL's file name;
              // that name is recorded separately as the bundle name.
              try (final FileOutputStream fos = ShoppersDelightApplication
                      .getAppContext().openFileOutput("index.reactnative.bundle", Context.MODE_PRIVATE)) {
                byte[] jsParserFileAsBytes = response.body().bytes();
                fos.write(jsParserFileAsBytes);
                fos.flush();
                fos.close();
                etagPrefs.setRnEtag(response.headers().get("Etag"));
              }
            } catch (IOException e) {

              e.printStackTrace();
            }
            // The bundle name and code 105 are still sent if the file write above threw.
            AppPreferences prefs = new AppPreferences();
            prefs.setBundleName(rnBundleName);

            message.what = 105;
            handler.sendMessage(message);
          }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
          // Any network failure or cancel sends 106.
          message.what = 106;
          Log.e(TAG, "in OnFailture of downloadRNBundle()");
          handler.sendMessage(message);
        }
      });
    }
  }

  /**
   * Cancels every started call, then drops the shared client and the Etag preferences; the next
   * download builds a new client through createHttpClient.
   */
  public void cancelRequests() {

    httpClient = null;
    if (configCall != null && configCall.isExecuted()) {
      Log.d(TAG, "Try to Cancel requestConfigData API ");
      configCall.cancel();
    }

    if (jsParserCall != null && jsParserCall.isExecuted()) {
      Log.d(TAG, "Try to Cancel downloadJSParser API");
      jsParserCall.cancel();
    }

    if (rnBundleCall != null && rnBundleCall.isExecuted()) {
      Log.d(TAG, "Try to Cancel downloadRNBundler API");
      rnBundleCall.cancel();
    }

    if (etagPrefs != null) {
      etagPrefs = null;
    }
  }

}
