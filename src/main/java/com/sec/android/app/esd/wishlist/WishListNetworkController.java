/*
 * Sends wish-list requests (load, add item, delete item) through a Retrofit API built in init()
 * and reports each outcome to the Handler given at construction as an android.os.Message. The
 * message's what code tells success from failure, and its obj carries the data or the error text.
 * init() must run before any request, because the api field stays null until then; release()
 * cancels the stored in-flight calls and drops the Retrofit, api and handler references. Loading
 * first checks the stored server device id and, if it is missing, gets one through
 * ProfileApiClient before sending the GET. Each request is signed with RequestSigner over its
 * method, path and body length, and a clock-conflict error on the load resets the signer's time
 * offset.
 */
package com.sec.android.app.esd.wishlist;

import android.os.Handler;
import android.util.Log;

import com.sec.android.app.esd.profile.ProfileApiClient;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.wishlist.model.CartAddRequest;
import com.sec.android.app.esd.wishlist.model.CartAddUpdateDeleteResponse;
import com.sec.android.app.esd.wishlist.model.CartItem;

import java.lang.annotation.Annotation;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WishListNetworkController implements WishListController {

    /**
     * Created by init() and set to null by release(); the request methods dereference it without a
     * check, so they may only be called between those two calls.
     */
    private SamsungServerInterfaceForWishList api = null;
    /**
     * Kept after init() so the error branches can ask it for a RestError body converter.
     */
    private Retrofit retrofit;
    /**
     * Target of every outcome message; callbacks check it for null because release() clears it
     * while responses may still arrive.
     */
    private Handler handler = null;
    /**
     * Latest call of each kind, kept so cancelPendingRequests() can reach it; each new request of
     * that kind overwrites the previous reference.
     */
    private Call<WishListDataBean> wishListCall;
    private Call<CartAddUpdateDeleteResponse> deleteCall;
    private Call<CartAddUpdateDeleteResponse> addCall;

    public WishListNetworkController(Handler handler){
        this.handler = handler;
    }

    @Override
    public void init() {
        // The base URL comes from the esd.api.url system property and falls back to the built-in
        // default when it is unset; the converter factory and HTTP client are taken from the
        // application instance.
        retrofit = new Retrofit.Builder().
                baseUrl(System.getProperty("esd.api.url", "https://api.shop.example/api/v1.0/")).
                addConverterFactory(((ShoppersDelightApplication) ShoppersDelightApplication.getInstance()).getConverterFactory()).
                client(((ShoppersDelightApplication) ShoppersDelightApplication.getInstance()).getHttpClient()).
                build();
        api = retrofit.create(SamsungServerInterfaceForWishList.class);
    }

    @Override
    public void cancelPendingRequests() {
        // isExecuted() becomes true once enqueue() has been called, so only started calls are
        // cancelled; a cancelled call ends in onFailure with isCanceled() true, and every callback
        // below then returns without sending anything.
        if(wishListCall!=null && wishListCall.isExecuted()) {
            Log.d("WishListNwkController", "Try to Cancel getwishList API ");
            wishListCall.cancel();
        }
        if(deleteCall!=null && deleteCall.isExecuted()) {
            Log.d("WishListNwkController", "Try to Cancel the delete wishlist  API");
            deleteCall.cancel();
        }
        if(addCall!=null && addCall.isExecuted()) {
            Log.d("WishListNwkController", "Try to Cancel the add wishlist  API");
            addCall.cancel();
        }
    }

    @Override
    public void release() {
        // Cancelling before clearing the handler means cancelled calls stay silent, and a response
        // already being delivered finds handler null and sends nothing.
        cancelPendingRequests();
        retrofit = null;
        api = null;
        handler = null;
    }

    @Override
    public void fetchWishList(final boolean refresh, final String notificationId, final String callerApp, final String xdid, final String xban) {
        // A null or empty stored device id means none has been obtained yet, so one is fetched
        // first; with an id already stored, the request goes straight to requestWishList.
        String deviceId = new AppPreferences().getDeviceIdFromServer();
        boolean shouldFetchNewToken = deviceId==null || deviceId.isEmpty();

        if(shouldFetchNewToken) {
            refreshSessionThenFetch(refresh, notificationId, callerApp, xdid, xban);
        } else {
            requestWishList(refresh, notificationId, callerApp, xdid, xban);
        }

    }

    /**
     * Runs ProfileApiClient with its own Handler: what 500 continues with the wish-list request,
     * unless release() has cleared api in the meantime; what 600 becomes a what 20 message to the
     * caller's handler; any other code is ignored. The no-argument Handler binds to the calling
     * thread's Looper, so this must run on a thread that has one.
     */
    private void refreshSessionThenFetch(final boolean refresh, final String notificationId, final String callerApp, final String xdid, final String xban) {
        final ProfileApiClient profileClient = new ProfileApiClient(new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if(msg.what == 500 && api != null) {
                    requestWishList(refresh, notificationId, callerApp, xdid, xban);
                } else if(msg.what == 600) {
                    android.os.Message message = android.os.Message.obtain();
                    message.what = 20;
                    if(handler != null) {
                        handler.sendMessage(message);
                    }
                }
            }
        });

        // The device-id result arrives later through the handler above, so this method returns
        // before the wish list is requested.
        profileClient.initApi();
        profileClient.getDeviceId();
    }

    private void requestWishList(boolean refresh, String notificationId, String callerApp, String xdid, String xban) {
        // The id is read at call time rather than passed in, so the path through
        // refreshSessionThenFetch uses whatever is stored once the profile call has finished.
        String deviceId = new AppPreferences().getDeviceIdFromServer();
        final boolean refreshWishList = refresh;
        final String appId = Integer.toString(20215);
        // The signature covers GET, the fixed path and a body length of zero, since this request
        // sends no body.
        final String auth = RequestSigner.sign("GET", "/wishlists/@self", 0);

        final String stamp = ShopperDelightUtility.getUtcTimestamp();

        final AppPreferences appPrefs = new AppPreferences();
        // The pending-migration flag is sent with the request and cleared only after a successful
        // JSON response, so a failed load sends it again next time.
        final boolean shouldMigrateCart = appPrefs.isCartMigrationPending();

        wishListCall = api.getWishList(appId, auth, new AppPreferences().getAccessToken(), deviceId, stamp,
            new AppPreferences().getBundleName(), notificationId, callerApp,xdid,xban,shouldMigrateCart);

        wishListCall.enqueue(new Callback<WishListDataBean>() {
            @Override
            public void onResponse(final Call<WishListDataBean> call, Response<WishListDataBean> response) {
                android.os.Message message = android.os.Message.obtain();
                if(response.isSuccessful()) {
                    // Success counts only when the headers' text contains application/json; a 2xx
                    // response without it is reported as what 20, the same as a failure.
                    if(response.headers().toString().contains("application/json")) {
                        WishListDataBean wishListDataBean = response.body();
                        if (response.headers() != null && wishListDataBean != null) {
                            // Copies the x-did response header onto the bean; if the header is
                            // absent, the value is null.
                            wishListDataBean.setXdid(response.headers().get("x-did"));
                        }
                        // refresh picks the code: 110 for a refresh and 10 otherwise, with the
                        // bean as obj in both cases.
                        if(refreshWishList) {
                            message.obj = wishListDataBean;
                            message.what = 110;
                        } else {
                            message.obj = wishListDataBean;
                            message.what = 10;
                        }
                        if(shouldMigrateCart) {//If cart migration was done, set the flag to false
                            appPrefs.setCartMigrationPending(false);
                        }
                    } else {
                        message.what = 20;
                    }
                }
                else {
                    // An error body is parsed as RestError only when the response is JSON; if the
                    // conversion throws, error stays null and the message goes out as what 20 with
                    // a null obj.
                    RestError error = null;
                    if(response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> conv = retrofit
                                .responseBodyConverter(RestError.class, new Annotation[0]);
                        try {
                            error = conv.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(error!=null) {
                            Log.d("WishListNwkController", "Error code is " + error.getCode());
                        }
                        ShopperDelightUtility.handleAuthError(error);
                        // A current_time entry in the error marks a clock conflict. The server
                        // time is parsed as ISO 8601 with milliseconds and zone, and its
                        // difference from the device clock becomes the signer's offset; for
                        // example, a server clock 5 s ahead gives +5000 ms. The message then goes
                        // out as 102. If parsing fails, the code falls through to what 20.
                        if(error != null
                                && error.getKeyValues() != null
                                && error.getKeyValues().size() > 0
                                && error.getKeyValues().get("current_time") != null) {
                            String currentTime = (String)error.getKeyValues().get("current_time");
                            // Server time in ISO 8601
                            String DATE_FORMAT_TIME_CONFLICT =  "yyyy-MM-dd'T'HH:mm:ss.SSSX";
                            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_TIME_CONFLICT);
                            try {
                                Date currentTimeEpochDate = sdf.parse(currentTime);
                                RequestSigner.setTimeOffset(currentTimeEpochDate.getTime() - System.currentTimeMillis());
                                message.obj = error.getMessage();
                                message.what = 102;
                                Log.d("TIME", "ConfigNetworkController calling GET_CONFIG_TIME_CONFLICT  ");
                                if(handler != null ) {
                                    handler.sendMessage(message);
                                }
                                // Returning here keeps the shared send below from dispatching the
                                // same Message a second time.
                                return ;
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    message.obj = (error == null)? null : error.getMessage();
                    message.what = 20;
                }
                // Shared send for every branch above that did not return; it is skipped once
                // release() has cleared the handler.
                if(handler != null) {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<WishListDataBean> call, Throwable t) {
                Log.d("WishListNwkController", "getWishListNow On Failure" + t.getMessage());
                // A cancelled call ends here silently; any other transport failure becomes what 20
                // with no error text.
                if(call.isCanceled()) {
                    return;
                }
                if(handler != null) {
                    android.os.Message message = android.os.Message.obtain();
                    message.what = 20;
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void addItem(final CartAddRequest request, final String xdid) {
        // Every in-flight call is cancelled first, including a running wish-list load, before the
        // add starts.
        cancelPendingRequests();
        final String appId = Integer.toString(20215);
        String deviceId = new AppPreferences().getDeviceIdFromServer();
        final String stamp = ShopperDelightUtility.getUtcTimestamp();
        final int jsonLength = ShopperDelightUtility.jsonLength(request);

        // Unlike the GET and DELETE signatures, this one includes the JSON length of the request
        // body, computed by ShopperDelightUtility.jsonLength.
        final String auth = RequestSigner.sign("POST", "/wishlists/@self/items", jsonLength);

        addCall = api.addItemToWishList(appId,auth, xdid, new AppPreferences().getBundleName(),
                new AppPreferences().getAccessToken(), deviceId, stamp, request);
        addCall.enqueue(new Callback<CartAddUpdateDeleteResponse>() {

            public void onResponse(Call<CartAddUpdateDeleteResponse> call, Response<CartAddUpdateDeleteResponse> response) {
                android.os.Message message = android.os.Message.obtain();
                if(response.isSuccessful()) {
                    if(response.headers().toString().contains("application/json")) {
                        CartAddUpdateDeleteResponse cartAddResponse = (CartAddUpdateDeleteResponse)(response.body());
                        // The server-assigned id is written back into the caller's request object,
                        // which then travels as obj with what 30.
                        request.setId(cartAddResponse.getId());
                        message.obj = request;
                        message.what = 30;
                    } else {
                        // A successful response that is not JSON is reported as the add failure
                        // code 40, with no text.
                        message.what = 40;
                    }
                }
                else {
                    RestError error = null;
                    if(response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> conv = retrofit
                                .responseBodyConverter(RestError.class, new Annotation[0]);
                        try {
                            error = conv.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(error!=null) {
                            Log.d("WishListNwkController", "Error code is " + error.getCode());
                        }
                        // When redirectToHome returns true, no message is sent at all, so the
                        // handler never learns of this failure.
                        if (ShopperDelightUtility.redirectToHome(error, ShoppersDelightApplication.getInstance()))
                        {
                            return;
                        }
                        ShopperDelightUtility.handleAuthError(error);
                    }
                    // As in the load path, a null error yields a null obj, which the receiver has
                    // to tolerate.
                    message.obj = (error == null)? null : error.getMessage();
                    message.what = 40;
                }
                if(handler != null) {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<CartAddUpdateDeleteResponse> call, Throwable t) {
                Log.d("WishListNwkController", "addItemToWishList On Failure" + t.getMessage());
                // A cancelled add stays silent, which matters because a later add or delete
                // cancels this one.
                if(call.isCanceled()) {
                    return;
                }
                android.os.Message message = android.os.Message.obtain();
                message.what = 40;
                if(handler != null) {
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void deleteItem(final CartItem item, final String xdid) {
        // As in addItem, starting a delete cancels all three kinds of pending call.
        cancelPendingRequests();
        final String appId = Integer.toString(20215);
        final Integer itemId = item.getId();
        String deviceId = new AppPreferences().getDeviceIdFromServer();
        final String stamp = ShopperDelightUtility.getUtcTimestamp();
        // The path ends with the item id, so id 42 gives /wishlists/@self/items/42, and the same
        // path is signed with a body length of zero.
        final String resourcePath = "/wishlists/@self/items/" + itemId;
        final String auth = RequestSigner.sign("DELETE", resourcePath, 0);

        deleteCall = api.deleteItemInWishList(appId, auth, xdid,
                new AppPreferences().getBundleName(), new AppPreferences().getAccessToken(), deviceId, stamp, itemId);

        deleteCall.enqueue(new Callback<CartAddUpdateDeleteResponse>() {

            @Override
            public void onResponse(Call<CartAddUpdateDeleteResponse> call, Response<CartAddUpdateDeleteResponse> response) {
                android.os.Message message = android.os.Message.obtain();
                if(response.isSuccessful()) {
                    if(response.headers().toString().contains("application/json")) {
                        CartAddUpdateDeleteResponse cartDelResponse = response.body();
                        // A success needs the returned id to equal the requested id; a mismatch is
                        // reported as failure code 80, just like a non-JSON reply.
                        if (cartDelResponse.getId() == itemId.intValue()) {
                            message.obj = cartDelResponse;
                            message.what = 70;
                        } else {
                            message.what = 80;
                        }
                    } else {
                        message.what = 80;
                    }
                }
                else {
                    RestError error = null;
                    if(response.headers().toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> conv = retrofit
                                .responseBodyConverter(RestError.class, new Annotation[0]);
                        try {
                            error = conv.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(error!=null) {
                            Log.d("WishListNwkController", "Error code is " + error.getCode());
                        }
                        // A true result from redirectToHome suppresses the what 80 message
                        // entirely.
                        if (ShopperDelightUtility.redirectToHome(error, ShoppersDelightApplication.getInstance()))
                        {
                            return;
                        }
                        ShopperDelightUtility.handleAuthError(error);
                    }
                    message.obj = (error == null)? null : error.getMessage();
                    message.what = 80;
                }
                if(handler != null) {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<CartAddUpdateDeleteResponse> call, Throwable t) {
                Log.d("WishListNwkController", "deleteItemInWishList On Failure" + t.getMessage());
                // A cancelled delete sends nothing; any other failure sends what 80 with no text.
                if(call.isCanceled()) {
                    return;
                }
                android.os.Message message = android.os.Message.obtain();
                message.what = 80;
                if(handler != null) {
                    handler.sendMessage(message);
                }
            }
        });
    }
}
