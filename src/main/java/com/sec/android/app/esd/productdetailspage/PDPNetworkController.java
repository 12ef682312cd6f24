/*
 * Holds one Retrofit service and at most one pending call; each request method cancels the
 * previous call before enqueuing its own. initRetrofit creates both retrofit and api, and
 * PdpCallback later reuses that same retrofit to convert error bodies. Every request carries a
 * RequestSigner signature over its method and path, the stored bundle name, the server device id
 * and a UTC timestamp. PdpCallback turns each reply into exactly one Handler message, except for
 * cancelled calls that fail.
 */
package com.sec.android.app.esd.productdetailspage;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fetches the details of one product and reports to the given Handler: 410 with the
 * SearchMainData, 420 with a RestError (or null) on failure, 430 when the reply holds no store
 * with an offer (the product is not available).
 */
public class PDPNetworkController {
    private static final String TAG = "PDPNetworkController";
    private SamsungServerInterfaceForPdp api = null;
    private Retrofit retrofit;
    private Handler handler = null;
    /**
     * The most recent call enqueued, kept so cancelRequests and the next request can cancel it.
     */
    private Call<SearchMainData> pendingCall;

    public PDPNetworkController(Handler handler) {
        this.handler = handler;
    }

    /**
     * Must run before any request, since api is null until then.
     */
    public void initRetrofit() {
        // The system property esd.api.url, when set, replaces the default base address. The
        // converter and HTTP client come from the application object, so all screens share them.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("esd.api.url", "https://api.shop.example/api/v1.0/"))
                .addConverterFactory(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getConverterFactory())
                .client(((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getHttpClient())
                .build();
        api = retrofit.create(SamsungServerInterfaceForPdp.class);
    }

    /**
     * The product as the search results show it; srpRank is its position there.
     */
    public void requestProductDetailsDirect(TextSearchRequest request, String engine, String xdid, String srpRank) {
        cancelRequests();
        // Both POST requests are signed over the same fixed path. They differ only in which
        // optional arguments are null: this one sends srpRank, while the variant request sends
        // referrer, scope and leading instead.
        pendingCall = api.requestPdp(Integer.toString(20215), RequestSigner.sign("POST", "/productdetails", 0), xdid,
                new AppPreferences().getBundleName(), new AppPreferences().getDeviceIdFromServer(),
                ShopperDelightUtility.getUtcTimestamp(), srpRank, null, null, null, engine, request);
        pendingCall.enqueue(new PdpCallback());
    }

    /**
     * The product with the variants and store that the request selects; scope is the entry
     * ("normal" or "deals"), referrer the caller that asked.
     */
    public void requestProductDetailsVariant(TextSearchRequest request, String scope, String xdid, boolean leading, String referrer, String engine) {
        cancelRequests();
        pendingCall = api.requestPdp(Integer.toString(20215), RequestSigner.sign("POST", "/productdetails", 0), xdid,
                new AppPreferences().getBundleName(), new AppPreferences().getDeviceIdFromServer(),
                ShopperDelightUtility.getUtcTimestamp(), null, referrer, scope, leading, engine, request);
        pendingCall.enqueue(new PdpCallback());
    }

    /**
     * The product that a notification or deep link names by an id of the given type.
     */
    public void requestNotificationPdp(String idType, String id, String storeId, String pidOrMpid, String originalId,
                                       String notificationId, String callerApp, String xdid, String banId) {
        cancelRequests();
        // Here the signed path is built from idType and id, unlike the fixed path of the POST
        // requests.
        pendingCall = api.requestNotificationPdp(Integer.toString(20215),
                RequestSigner.sign("GET", "/productdetails/" + idType + "/" + id, 0), xdid,
                new AppPreferences().getBundleName(), new AppPreferences().getDeviceIdFromServer(),
                ShopperDelightUtility.getUtcTimestamp(), notificationId, callerApp, banId, idType, id,
                storeId, pidOrMpid, originalId);
        pendingCall.enqueue(new PdpCallback());
    }

    public void cancelRequests() {
        // A call counts as executed as soon as it is enqueued, so every call sent by this class
        // passes this test.
        if (pendingCall != null && pendingCall.isExecuted()) {
            pendingCall.cancel();
        }
    }

    private class PdpCallback implements Callback<SearchMainData> {
        @Override
        public void onResponse(Call<SearchMainData> call, Response<SearchMainData> response) {
            Message message = Message.obtain();
            // The header text as a whole is searched, so a successful reply without the JSON
            // content type falls through to 420 with a null error.
            boolean json = response.headers().toString().contains("application/json");
            if (response.isSuccessful() && json) {
                SearchMainData data = response.body();
                // Only the first store's offers are checked. A reply whose first store has an
                // empty offer list gives 430 even if later stores have offers.
                if (data == null || data.getStores() == null || data.getStores().isEmpty()
                        || data.getStores().get(0).getOffers() == null || data.getStores().get(0).getOffers().isEmpty()) {
                    message.what = 430;
                } else {
                    if (data.getXdid() == null) {
                        // The body's own xdid is kept, and the x-did response header is used only
                        // when the body has none.
                        data.setXdid(response.headers().get("x-did"));
                    }
                    message.obj = data;
                    message.what = 410;
                }
            } else {
                RestError error = null;
                if (!response.isSuccessful() && json) {
                    Converter<ResponseBody, RestError> errorConverter = retrofit.responseBodyConverter(RestError.class, new Annotation[0]);
                    try {
                        // If conversion fails, error stays null and the receiver gets a 420
                        // message with no RestError.
                        error = errorConverter.convert(response.errorBody());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "product details request failed " + response.code());
                message.obj = error;
                message.what = 420;
            }
            handler.sendMessage(message);
        }

        @Override
        public void onFailure(Call<SearchMainData> call, Throwable t) {
            Log.d(TAG, "product details request failed " + t);
            // A cancelled call sends nothing, so a request that was superseded or cancelled in
            // onDestroy never reaches the Handler.
            if (call.isCanceled()) {
                return;
            }
            Message message = Message.obtain();
            message.what = 420;
            handler.sendMessage(message);
        }
    }
}
