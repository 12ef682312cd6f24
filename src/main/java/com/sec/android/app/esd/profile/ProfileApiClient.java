/*
 * Wraps a Retrofit client for the profile backend and reports every result through a Handler
 * instead of return values. Each request method follows the same steps. It cancels whatever calls
 * are outstanding and builds the shared header values: a fixed app id, a RequestSigner signature
 * over method, path and body length, a UTC timestamp, and where needed the stored access token and
 * server device id. It then enqueues the call and posts a Message whose what code marks success or
 * failure. initApi must run before any request, because it creates the api and retrofit objects
 * that requests and error parsing use. getDeviceId stores the device id that later requests send,
 * and getProfile caches the fetched profile in the database.
 */
package com.sec.android.app.esd.profile;

import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sec.android.app.esd.aegis.AegisInitializer;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.clm.sdk.ClmApiMain;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One instance keeps one Call field per request kind, and any new request cancels all of them, so
 * at most one of this instance's requests is meant to be in flight at a time.
 */
public class ProfileApiClient
{

    /**
     * Each field holds the latest call of its kind so cancelPendingCalls can reach it; a new
     * request of the same kind overwrites it, and the fields are never reset to null.
     */
    private Call<ProfileData> getProfileCall =null;
    private Call<ProfileDeviceData> getDeviceIdCall=null;
    private Call<UpdatedProfileResponse> updateProfileCall=null;
    private Call<ProfileDeviceData> sendMobileNoForOtpCall=null;
    private Call<ProfileDeviceData> sendOtpCall=null;
    private Call<ProfileDeviceData> loginCall=null;
    private Call<UpdatedProfileResponse> addAddressCall=null;
    private Call<UpdatedProfileResponse> updateAddressCall=null;
    private Call<UpdatedProfileResponse> deleteAddressCall=null;
    /**
     * Stays null until initApi runs, so calling any request method first throws a
     * NullPointerException at the api call.
     */
    private SamsungServerInterfaceForProfile api = null;
    /**
     * Kept after initApi because every error branch asks it for a RestError body converter built
     * from the same converter factory.
     */
    private Retrofit retrofit =null;
    /**
     * May be null; every callback checks it before sending, so with a null handler results are
     * silently dropped.
     */
    private Handler handler = null;
    private static final String TAG = ProfileApiClient.class.getName();



    /**
     * Creates an instance of ProfileApiClient class
     */
    public ProfileApiClient(Handler handler){
        super();
        // All callbacks post to this handler, so the caller distinguishes results only by
        // Message.what and reads any payload from Message.obj.
        this.handler=handler;
    }

    public void initApi(){
        // The base URL comes from the esd.api.url system property, with a built-in default. The
        // converter factory and HTTP client are taken from the application object, so the app
        // context must be a ShoppersDelightApplication or the cast throws ClassCastException.
        this.retrofit = new Retrofit.Builder().baseUrl(System.getProperty("esd.api.url", "https://api.profile-backend.example/api/v1.0/"))
                .addConverterFactory(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getConverterFactory())
                .client(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getHttpClient())
                .build();
        // Retrofit builds the interface implementation whose methods return the Call objects
        // stored in the fields above.
        this.api= retrofit.create(SamsungServerInterfaceForProfile.class);
    }

    public void getProfile(){
        // Cancels every earlier call first; Retrofit reports a cancelled enqueued call through
        // onFailure, so an interrupted request still posts its own failure code, for example 600
        // for a pending getDeviceId.
        cancelPendingCalls();

        // The same fixed value is sent as the app id argument by every request method in this
        // class.
        String app_id = Integer.toString(20215);
        // A GET has no body, so the signed content length is 0.
        String signature =RequestSigner.sign("GET","/user_profiles/@self",0);
        String accessToken =(new AppPreferences()).getAccessToken();
        // The device id is the value getDeviceId saved after a successful response; before that it
        // is whatever AppPreferences returns when nothing was stored.
        String deviceId=(new AppPreferences()).getDeviceIdFromServer();
        String timestamp= ShopperDelightUtility.getUtcTimestamp();

        getProfileCall = api.getProfiles(app_id,signature,accessToken,deviceId,timestamp);
        getProfileCall.enqueue(new Callback<ProfileData>() {
            @Override
            public void onResponse(Call<ProfileData> call, Response<ProfileData> response) {

                // Message.obtain takes a message from the platform pool; each branch below sends
                // it at most once.
                Message msg= Message.obtain();
                if(response.isSuccessful()) {

                    // The whole header block is rendered as text and searched for
                    // "application/json"; a 2xx response without that text is reported as failure
                    // code 200.
                    if (response.headers().toString().contains("application/json")){
                        ProfileData profileData = response.body();
                        // The profile is written to the database before the handler is told, so
                        // code reacting to message 100 can already read it from the database.
                        DatabaseManager.getInstance().getProfileDBHelper().addProfile(profileData);
                        msg.obj = profileData;
                        // Code 100 means success, with the ProfileData as obj.
                        msg.what = 100;

                        if(handler!=null)
                            handler.sendMessage(msg);
                    }else {
                        Log.d(TAG, "getProfile Failed");
                        msg.what = 200;
                        if(handler!=null)
                            handler.sendMessage(msg);
                    }

                } else {
                    // Failure code 200 is set up front so both JSON and non-JSON error bodies end
                    // with the same code and no obj.
                    msg.what = 200;
                    if (response.headers().toString().contains("application/json")) {
                        // The error body is parsed with the same converter setup as success
                        // bodies; a parse exception is only printed and leaves error null.
                        Converter<ResponseBody, RestError> errorConverter =
                                retrofit.responseBodyConverter(RestError.class, new Annotation[0]);
                        RestError error = null;
                        try {
                            error = errorConverter.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // handleAuthError runs even when error is null, so it receives whatever
                        // the parse produced.
                        ShopperDelightUtility.handleAuthError(error);
                        if (error != null) {
                            Log.d(TAG, "Error Response Code" + error.getCode());
                        }

                    }
                    if(handler!=null)
                        handler.sendMessage(msg);
                    Log.d(TAG, "Response Failed for GetProfile");
                }

            }

            @Override
            public void onFailure(Call<ProfileData> call, Throwable t) {

                Message msg = Message.obtain();
                // A network failure or a cancellation from cancelPendingCalls lands here and posts
                // 200 without a payload.
                msg.what = 200;
                if (handler != null)
                    handler.sendMessage(msg);
            }
        });
    }

    public void getDeviceId(){
        cancelPendingCalls();

        String app_id = Integer.toString(20215);

        //To provide ANDROID ID for getting Device ID
        ProfileDeviceData profileData = new ProfileDeviceData();
        // When the application supplies an Android id, the server gets its sha256Base64 digest
        // plus an rsaEncrypt value as euid, not the raw id.
        String android_id = ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getAndroidId();
        if(android_id != null) {
            profileData.setAndroid_id(ShopperDelightUtility.sha256Base64(android_id));
            profileData.setEuid(ShopperDelightUtility.rsaEncrypt(android_id));
        } else {
            // Fallback when the application returns null: the id is read from
            // Settings.Secure.ANDROID_ID and sent unchanged, and euid is left unset.
            android_id = Settings.Secure.getString(ShoppersDelightApplication.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            profileData.setAndroid_id(android_id);
        }
            int bodyLen=profileData.toString().getBytes().length;
            // The signed length is the character count of the trimmed Gson JSON. For example, a
            // body that serializes to {"a":"bc"} gives 10, so adding or renaming fields changes
            // the signature input.
            int contentLen = (new Gson()).toJson(profileData).trim().length();


        // The signature covers the method, the path and that length, and the timestamp is taken
        // right after, just as in the other requests.
        String signature =RequestSigner.sign("POST","/users",contentLen);
        String timestamp= ShopperDelightUtility.getUtcTimestamp();

        // No access token or device id is sent here, since this is the call that obtains the
        // device id the others use.
        getDeviceIdCall = api.getDeviceID(app_id,signature,timestamp,profileData);
        getDeviceIdCall.enqueue(new Callback<ProfileDeviceData>() {
            @Override
            public void onResponse(Call<ProfileDeviceData> call, Response<ProfileDeviceData> response) {
                Message msg = Message.obtain();

                if(response.isSuccessful()) {

                    if (response.headers().toString().contains("application/json")){
                        ProfileDeviceData data = response.body();

                        //Store the Device ID received
                        (new AppPreferences()).setDeviceIdFromServer(data.getDevice_id());

                        // Analytics identifiers are touched only when logging is enabled;
                        // otherwise only the preference write above happens.
                        if(AnalyticsLogger.isEnabled())
                        {
                            String euid = data.getDevice_id();
                            // The returned device id is set as both the unique id and the lazy
                            // user id. When Aegis is enabled it receives the same lazy user id.
                            if (!TextUtils.isEmpty(euid))
                            {
                                // Setting the Unique ID
                                ClmApiMain.setUniqueId(euid);

                                // Lazy user id for CLM event logging
                                ClmApiMain.setLazyUserId(euid);

                                if (ShopperDelightUtility.isAegisEnabled() == true)
                                {
                                    AegisInitializer.setLazyUserId(euid);
                                }
                            }
                            else
                            {
                                // No device id: fall back to "0" and report the error
                                ClmApiMain.setLazyUserId("0");
                                AnalyticsLogger.logEvent(ShoppersDelightApplication.getAppContext(),"DEVICE ID ERROR - getDeviceIDFromServer",null);
                            }
                        }

                        msg.obj = data;
                        // Code 500 means success, with the ProfileDeviceData as obj.
                        msg.what = 500;

                        if(handler!=null)
                            handler.sendMessage(msg);

                    }else {
                        Log.d(TAG, "getDeviceIDFromServer Failed");
                        // A 2xx response without the JSON text posts 600, the same code as an HTTP
                        // error or a network failure.
                        msg.what = 600;
                        if(handler!=null)
                            handler.sendMessage(msg);
                    }
                } else {
                    // Unlike the other requests, an HTTP error here is not parsed into a
                    // RestError, so no auth handling or redirect happens.
                    msg.what = 600;
                    if(handler!=null)
                        handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Call<ProfileDeviceData> call, Throwable t) {

                Message msg = Message.obtain();
                msg.what = 600;
                if(handler!=null)
                    handler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends the edited profile with PUT and posts 300 with an UpdatedProfileResponse on success,
     * or 400 on any failure.
     */
    void updateProfile(ProfileData data){
        cancelPendingCalls();

        String app_id = Integer.toString(20215);

        int bodyLen=data.toString().getBytes().length;
        // Same length rule as getDeviceId: the character count of the trimmed Gson JSON of the
        // profile being sent.
        int contentLen = (new Gson()).toJson(data).trim().length();

        //To sign the body passed
        String signature =RequestSigner.sign("PUT","/user_profiles/@self",contentLen);

        String accessToken =(new AppPreferences()).getAccessToken();
        String deviceId=(new AppPreferences()).getDeviceIdFromServer();
        String timestamp= ShopperDelightUtility.getUtcTimestamp();

        // The request sends the access token and device id read just above, so a stale token
        // surfaces as an error response handled below.
        updateProfileCall = api.updateProfile(app_id,signature,accessToken,deviceId,timestamp,data);

        updateProfileCall.enqueue(new Callback<UpdatedProfileResponse>() {
            @Override
            public void onResponse(Call<UpdatedProfileResponse> call, Response<UpdatedProfileResponse> response) {
                Message msg = Message.obtain();
                if (response.isSuccessful()) {
                    if (response.headers().toString().contains("application/json")) {
                        UpdatedProfileResponse data = response.body();
                        msg.obj = data;
                        // Code 300 means success, with the server's UpdatedProfileResponse as obj.
                        msg.what = 300;

                        if (handler != null)
                            handler.sendMessage(msg);
                    } else {
                        Log.d(TAG, "UpdateProfile Failed");
                        msg.what = 400;
                        if (handler != null)
                            handler.sendMessage(msg);
                    }
                } else {
                    msg.what = 400;
                    // For JSON error bodies obj becomes the server's message string; other error
                    // bodies leave obj null while code 400 still applies.
                    if (response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> errorConverter =
                                retrofit.responseBodyConverter(RestError.class, new Annotation[0]);
                        RestError error = null;
                        try {
                            error = errorConverter.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //Redirect to home page if the error calls for it
                        if (ShopperDelightUtility.redirectToHome(error, ShoppersDelightApplication.getAppContext())) {
                            // Returning here skips the handler entirely, so when a redirect
                            // happens the caller never receives a 400 message for this request.
                            return;
                        }

                        if (error != null) {
                            Log.d(TAG, "Error Response Code" + error.getCode());
                        }
                        // Auth handling runs only when no redirect was triggered, after the error
                        // code is logged.
                        ShopperDelightUtility.handleAuthError(error);

                        // obj carries only the message text, not the RestError, unlike the OTP
                        // methods, which pass the whole error object.
                        msg.obj = (error != null) ? error.getMessage():null;
                    }

                    Log.d(TAG, "UpdateProfile Failed");
                    if(handler!=null)
                        handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Call<UpdatedProfileResponse> call, Throwable t) {
                Message msg = Message.obtain();
                // Network failure or cancellation posts 400 without a payload.
                msg.what = 400;
                if(handler!=null)
                    handler.sendMessage(msg);

            }
        });
    }

    /**
     * Posts the phone number to the verification path with the device id but no access token, and
     * reports 700 on success or 800 on failure.
     */
    void sendMobileNoForOtp(ProfileDeviceData profileDeviceData){
        cancelPendingCalls();

        String app_id = Integer.toString(20215);

        int bodyLen=profileDeviceData.toString().getBytes().length;
        int contentLen = (new Gson()).toJson(profileDeviceData).trim().length();


        // The signature covers POST and the verification path; sendOtp signs the same path with
        // PUT.
        String signature =RequestSigner.sign("POST","/users/@self/verification",contentLen);

        String deviceId=(new AppPreferences()).getDeviceIdFromServer();
        String timestamp= ShopperDelightUtility.getUtcTimestamp();

        sendMobileNoForOtpCall = api.sendMobileNoForOTP(app_id,signature,deviceId,timestamp,profileDeviceData);

        sendMobileNoForOtpCall.enqueue(new Callback<ProfileDeviceData>() {
            @Override
            public void onResponse(Call<ProfileDeviceData> call, Response<ProfileDeviceData> response) {
                Message msg = Message.obtain();
                if (response.isSuccessful()) {

                    if (response.headers().toString().contains("application/json")) {
                        ProfileDeviceData data = response.body();
                        msg.obj = data;
                        // Code 700 means success, with the server's ProfileDeviceData as obj.
                        msg.what = 700;

                        if (handler != null)
                            handler.sendMessage(msg);
                    } else {
                        Log.d(TAG, "sendMobileNoForOTP Failed");
                        msg.what = 800;
                        if (handler != null)
                            handler.sendMessage(msg);
                    }
                } else {
                    // Error handling here only parses and logs, with no redirect and no
                    // handleAuthError, and passes the parsed RestError or null as obj.
                    if (response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> errorConverter =
                                retrofit.responseBodyConverter(RestError.class, new Annotation[0]);
                        RestError error = null;
                        try {
                            error = errorConverter.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (error != null) {
                            Log.d(TAG, "Error Response Code" + error.getCode());
                        }
                        msg.obj = error;
                    }
                    // 800 is assigned after parsing, so JSON and non-JSON failures both end with
                    // this code; only the JSON case may carry a RestError.
                    msg.what = 800;
                    if(handler!=null)
                        handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Call<ProfileDeviceData> call, Throwable t) {

                Message msg = Message.obtain();
                // Network failure or cancellation posts 800 without a payload.
                msg.what = 800;
                if(handler!=null)
                    handler.sendMessage(msg);
            }
        });
    }


    /**
     * Sends the received OTP with PUT to the same verification path, and reports 900 on success or
     * 1000 on failure.
     */
    void sendOtp(ProfileDeviceData profileDeviceData){
        cancelPendingCalls();


        String app_id = Integer.toString(20215);

        int bodyLen=profileDeviceData.toString().getBytes().length;
        int contentLen = (new Gson()).toJson(profileDeviceData).trim().length();


        // The signed length again comes from the trimmed Gson JSON of the object passed in.
        String signature =RequestSigner.sign("PUT","/users/@self/verification",contentLen);

        String deviceId=(new AppPreferences()).getDeviceIdFromServer();
        String timestamp= ShopperDelightUtility.getUtcTimestamp();

        sendOtpCall = api.sendOTP(app_id,signature,deviceId,timestamp,profileDeviceData);

        sendOtpCall.enqueue(new Callback<ProfileDeviceData>() {
            @Override
            public void onResponse(Call<ProfileDeviceData> call, Response<ProfileDeviceData> response) {
                Message msg = Message.obtain();
                if (response.isSuccessful()) {

                    if (response.headers().toString().contains("application/json")) {
                        ProfileDeviceData data = response.body();
                        msg.obj = data;
                        // Code 900 means success, with the server's ProfileDeviceData as obj.
                        msg.what = 900;

                        if (handler != null)
                            handler.sendMessage(msg);
                    } else {
                        Log.d(TAG, "sendOTP Failed");
                        msg.what = 1000;
                        if (handler != null)
                            handler.sendMessage(msg);
                    }
                } else {
                    if (response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> errorConverter =
                                retrofit.responseBodyConverter(RestError.class, new Annotation[0]);
                        RestError error = null;
                        try {
                            error = errorConverter.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (error != null) {
                            Log.d(TAG, "Error Response Code" + error.getCode());
                        }
                        // As in sendMobileNoForOtp, the whole RestError, or null if parsing
                        // failed, goes to the handler.
                        msg.obj = error;
                    }

                    Log.d(TAG, "sendOTP Failed");
                    msg.what = 1000;
                    if(handler!=null)
                        handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Call<ProfileDeviceData> call, Throwable t) {

                Message msg = Message.obtain();
                // Network failure or cancellation posts 1000 without a payload.
                msg.what = 1000;
                if(handler!=null)
                    handler.sendMessage(msg);
            }
        });
    }

    /**
     * Opens a session using the token passed in rather than the one stored in AppPreferences, and
     * reports 1100 on success or 1200 on failure.
     */
    void login(String accessToken){
        cancelPendingCalls();

        String app_id = Integer.toString(20215);

        // The request has no body, so the signed length is 0.
        String signature =RequestSigner.sign("POST","/users/@self/session",0);

        String deviceId=(new AppPreferences()).getDeviceIdFromServer();
        String timestamp= ShopperDelightUtility.getUtcTimestamp();

        loginCall = api.login(app_id,signature,accessToken,deviceId,timestamp);

        loginCall.enqueue(new Callback<ProfileDeviceData>() {
            @Override
            public void onResponse(Call<ProfileDeviceData> call, Response<ProfileDeviceData> response) {
                Message msg = Message.obtain();
                if (response.isSuccessful()) {

                    if (response.headers().toString().contains("application/json")) {
                        ProfileDeviceData data = response.body();
                        msg.obj = data;
                        // Code 1100 means success, with the server's ProfileDeviceData as obj.
                        msg.what = 1100;

                        if (handler != null)
                            handler.sendMessage(msg);
                    } else {
                        Log.d(TAG, "login Failed");
                        msg.what = 1200;
                        if (handler != null)
                            handler.sendMessage(msg);
                    }
                } else {
                    if (response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> errorConverter =
                                retrofit.responseBodyConverter(RestError.class, new Annotation[0]);
                        RestError error = null;
                        try {
                            error = errorConverter.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Auth errors are handed to handleAuthError, but obj stays empty, so the
                        // handler gets no error detail with 1200.
                        ShopperDelightUtility.handleAuthError(error);
                        if (error != null) {
                            Log.d(TAG, "Error Response Code" + error.getCode());
                        }
                    }

                    Log.d(TAG, "login Failed");
                    msg.what = 1200;
                    if(handler!=null)
                        handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Call<ProfileDeviceData> call, Throwable t) {

                Message msg = Message.obtain();
                // Network failure or cancellation posts 1200 without a payload.
                msg.what = 1200;
                if(handler!=null)
                    handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts a new address and reports 2000 on success or 2001 on failure.
     */
    void addAddress(AddressData data){
        cancelPendingCalls();

        String app_id = Integer.toString(20215);

        int bodyLen=data.toString().getBytes().length;
        int contentLen = (new Gson()).toJson(data).trim().length();


        // The signed length is the character count of the address's trimmed JSON, and the path is
        // the address collection without an id.
        String signature =RequestSigner.sign("POST","/user_profiles/@self/addresses",contentLen);

        String accessToken =(new AppPreferences()).getAccessToken();
        String deviceId=(new AppPreferences()).getDeviceIdFromServer();
        String timestamp= ShopperDelightUtility.getUtcTimestamp();

        addAddressCall = api.addAddress(app_id,signature,accessToken,deviceId,timestamp,data);

        addAddressCall.enqueue(new Callback<UpdatedProfileResponse>() {
            @Override
            public void onResponse(Call<UpdatedProfileResponse> call, Response<UpdatedProfileResponse> response) {
                Message msg = Message.obtain();
                if (response.isSuccessful()) {

                    if (response.headers().toString().contains("application/json")) {
                        UpdatedProfileResponse data = response.body();
                        msg.obj = data;
                        // updateAddress posts the same 2000 and 2001 codes, so a handler cannot
                        // tell from what alone which address call finished.
                        msg.what = 2000;

                        if (handler != null)
                            handler.sendMessage(msg);
                    } else {
                        Log.d(TAG, "addAddress Failed");
                        msg.what = 2001;
                        if (handler != null)
                            handler.sendMessage(msg);
                    }
                } else {
                    if (response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> errorConverter =
                                retrofit.responseBodyConverter(RestError.class, new Annotation[0]);
                        RestError error = null;
                        try {
                            error = errorConverter.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //Redirect to home page if the error calls for it
                        if (ShopperDelightUtility.redirectToHome(error, ShoppersDelightApplication.getAppContext()))
                        {
                            // A redirect ends the callback here without any message to the
                            // handler.
                            return;
                        }

                        ShopperDelightUtility.handleAuthError(error);
                        if (error != null) {
                            Log.d(TAG, "Error Response Code" + error.getCode());
                        }
                    }

                    Log.d(TAG, "addAddress Failed");
                    // Reached for non-JSON errors and for JSON errors without a redirect; obj
                    // stays empty in both cases.
                    msg.what = 2001;
                    if(handler!=null)
                        handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Call<UpdatedProfileResponse> call, Throwable t) {

                Message msg = Message.obtain();
                // Network failure or cancellation posts 2001 without a payload.
                msg.what = 2001;
                if(handler!=null)
                    handler.sendMessage(msg);
            }
        });
    }

    /**
     * Replaces an existing address by id with PUT, reusing the 2000 and 2001 codes of addAddress.
     */
    void updateAddress(AddressData data){
        cancelPendingCalls();

        String app_id = Integer.toString(20215);

        int bodyLen=data.toString().getBytes().length;
        int contentLen = (new Gson()).toJson(data).trim().length();


        // The id is appended to the signed path. For id 42 the signed path is
        // /user_profiles/@self/addresses/42, and "42" is also passed to the call below, so both
        // stay in step.
        String signature =RequestSigner.sign("PUT","/user_profiles/@self/addresses/" + data.getId(), contentLen);

        String accessToken =(new AppPreferences()).getAccessToken();
        String deviceId=(new AppPreferences()).getDeviceIdFromServer();
        String timestamp= ShopperDelightUtility.getUtcTimestamp();

        // data.getId()+"" turns the id into the string path argument used alongside the signature
        // above.
        updateAddressCall = api.updateAddress(app_id,signature,accessToken,deviceId,timestamp,data.getId()+"",data);

        updateAddressCall.enqueue(new Callback<UpdatedProfileResponse>() {
            @Override
            public void onResponse(Call<UpdatedProfileResponse> call, Response<UpdatedProfileResponse> response) {
                Message msg = Message.obtain();

                if (response.isSuccessful()) {

                    if (response.headers().toString().contains("application/json")) {
                        // This local data shadows the method's address parameter inside the
                        // callback.
                        UpdatedProfileResponse data = response.body();
                        msg.obj = data;
                        msg.what = 2000;

                        if (handler != null)
                            handler.sendMessage(msg);
                    } else {
                        Log.d(TAG, "updateAddress Failed");
                        msg.what = 2001;
                        if (handler != null)
                            handler.sendMessage(msg);
                    }
                } else {
                    if (response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> errorConverter =
                                retrofit.responseBodyConverter(RestError.class, new Annotation[0]);
                        RestError error = null;
                        try {
                            error = errorConverter.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //Redirect to home page if the error calls for it
                        if (ShopperDelightUtility.redirectToHome(error, ShoppersDelightApplication.getAppContext()))
                        {
                            // A redirect ends the callback here without any message to the
                            // handler.
                            return;
                        }
                        if (error != null) {
                            Log.d(TAG, "Error Response Code" + error.getCode());
                        }
                        ShopperDelightUtility.handleAuthError(error);
                    }

                    Log.d(TAG, "updateAddress Failed");
                    // Reached for non-JSON errors and for JSON errors without a redirect; obj
                    // stays empty.
                    msg.what = 2001;
                    if(handler!=null)
                        handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Call<UpdatedProfileResponse> call, Throwable t) {

                Message msg = Message.obtain();
                msg.what = 2001;
                if(handler!=null)
                    handler.sendMessage(msg);
            }
        });
    }

    /**
     * Deletes an address by its id string with DELETE, and reports 2002 on success or 2003 on
     * failure.
     */
    void deleteAddress(String deleteAddressId){
        cancelPendingCalls();

        String app_id = Integer.toString(20215);


        // DELETE sends no body, so the signed length is 0; the id string is appended to the path
        // unchanged.
        String signature =RequestSigner.sign("DELETE", "/user_profiles/@self/addresses/" + deleteAddressId,0);

        String accessToken =(new AppPreferences()).getAccessToken();
        String deviceId=(new AppPreferences()).getDeviceIdFromServer();
        String timestamp= ShopperDelightUtility.getUtcTimestamp();

        // The same id string is passed as the call's path argument, so it must match the one
        // signed above.
        deleteAddressCall = api.deleteAddress(app_id,signature,accessToken,deviceId,timestamp,deleteAddressId);

        deleteAddressCall.enqueue(new Callback<UpdatedProfileResponse>() {
            @Override
            public void onResponse(Call<UpdatedProfileResponse> call, Response<UpdatedProfileResponse> response) {
                Message msg = Message.obtain();

                if (response.isSuccessful()) {

                    if (response.headers().toString().contains("application/json")) {
                        UpdatedProfileResponse data = response.body();
                        msg.obj = data;
                        // Code 2002 means success, with the server's UpdatedProfileResponse as
                        // obj.
                        msg.what = 2002;

                        if (handler != null)
                            handler.sendMessage(msg);
                    } else {
                        Log.d(TAG, "deleteAddress Failed");
                        msg.what = 2003;
                        if (handler != null)
                            handler.sendMessage(msg);
                    }
                } else {
                    if (response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> errorConverter =
                                retrofit.responseBodyConverter(RestError.class, new Annotation[0]);
                        RestError error = null;
                        try {
                            error = errorConverter.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //Redirect to home page if the error calls for it
                        if (ShopperDelightUtility.redirectToHome(error, ShoppersDelightApplication.getAppContext()))
                        {
                            // A redirect ends the callback here without any message to the
                            // handler.
                            return;
                        }
                        if (error != null) {
                            Log.d(TAG, "Error Response Code" + error.getCode());
                        }
                        ShopperDelightUtility.handleAuthError(error);
                    }

                    Log.d(TAG, "deleteAddress Failed");
                    // Reached for non-JSON errors and for JSON errors without a redirect; obj
                    // stays empty.
                    msg.what = 2003;
                    if(handler!=null)
                        handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Call<UpdatedProfileResponse> call, Throwable t) {

                Message msg = Message.obtain();
                // Network failure or cancellation posts 2003 without a payload.
                msg.what = 2003;
                if(handler!=null)
                    handler.sendMessage(msg);
            }
        });
    }

    /**
     * Visits all nine call fields. A call counts as executed once it has been enqueued, so calls
     * that already finished also pass the check, and the fields keep their references afterwards.
     */
    public void cancelPendingCalls() {
        if (getProfileCall != null && getProfileCall.isExecuted()) {
            Log.d(TAG, "Try to Cancel the GetProfileData call  API");
            // Each cancelled in-flight call still reaches its callback's onFailure, so the owner
            // may receive the failure code of the interrupted request before the result of the new
            // one.
            getProfileCall.cancel();
        }
        if (getDeviceIdCall != null && getDeviceIdCall.isExecuted()) {
            Log.d(TAG, "Try to Cancel the GetProfileDeviceID call  API");
            getDeviceIdCall.cancel();
        }
        if (updateProfileCall != null && updateProfileCall.isExecuted()) {
            Log.d(TAG, "Try to Cancel the UpdatedProfileResponse call  API");
            updateProfileCall.cancel();
        }
        if (sendMobileNoForOtpCall != null && sendMobileNoForOtpCall.isExecuted()) {
            Log.d(TAG, "Try to Cancel the SendMobileNoForOTP call  API");
            sendMobileNoForOtpCall.cancel();
        }
        if (sendOtpCall != null && sendOtpCall.isExecuted()) {
            Log.d(TAG, "Try to Cancel the SendOTP call  API");
            sendOtpCall.cancel();
        }
        // The login call is cancelled like the rest, so starting any other request here while
        // login is pending ends the login with 1200.
        if (loginCall != null && loginCall.isExecuted()) {
            Log.d(TAG, "Try to Cancel the Login call  API");
            loginCall.cancel();
        }
        if (addAddressCall != null && addAddressCall.isExecuted()) {
            Log.d(TAG, "Try to Cancel the AddAddress call  API");
            addAddressCall.cancel();
        }
        if (updateAddressCall != null && updateAddressCall.isExecuted()) {
            Log.d(TAG, "Try to Cancel the UpdateAddress call  API");
            updateAddressCall.cancel();
        }
        // deleteAddressCall is the last field checked; a request kind given a new Call field needs
        // its own check here, or a new request will not cancel it.
        if (deleteAddressCall != null && deleteAddressCall.isExecuted()) {
            Log.d(TAG, "Try to Cancel the DeleteAddress call  API");
            deleteAddressCall.cancel();
        }
    }
}
