/*
 * Sends the checkout, order-update, direct-buy and webview-tracker requests through a Retrofit
 * client, and reports results by posting Messages to the Handler given to the constructor.
 * initRetrofit must run first, because it builds the Retrofit instance and the serverInterface
 * proxy that every request method uses. The callbacks also reuse retrofit to parse JSON error
 * bodies into RestError. Each request signs its method, path and body length with RequestSigner
 * and sends a device id and a UTC timestamp as headers. checkoutStore, updateOrder and
 * updateDirectBuy store their Call and first cancel all three stored calls, while sendTracker only
 * logs its outcome.
 */
package com.sec.android.app.esd.checkout;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sec.android.app.esd.profile.MyOrderData;
import com.sec.android.app.esd.profile.MyOrderRequestData;
import com.sec.android.app.esd.profile.MyOrderServerResponse;
import com.sec.android.app.esd.profile.ProfileData;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

import java.lang.annotation.Annotation;

import okhttp3.Headers;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckoutNetworkController {

	/**
	 * Stays null until initRetrofit runs, so calling any request method before then dereferences
	 * null.
	 */
	private SamsungServerInterfaceForCheckout serverInterface = null;
	private Handler handler = null;
	private Retrofit retrofit;

	/**
	 * Holds the latest call started by each request method, so that cancelPendingCalls can stop
	 * it; each new request replaces it.
	 */
	private Call<CartCheckoutStoreResponse> checkoutCall;
	private Call<MyOrderServerResponse> orderCall;
    private Call<DirectBuyResponse> directBuyCall;

	public CheckoutNetworkController(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Points the client at the base URL from the esd.api.url system property, or at the built-in
	 * fallback, and reuses the application's shared converter factory and HTTP client. Calling it
	 * again replaces both retrofit and serverInterface.
	 */
	public void initRetrofit() {
		retrofit = new Retrofit.Builder()
				.baseUrl(System.getProperty("esd.api.url", "https://api.store-backend.example/api/v1.0/")).addConverterFactory(((ShoppersDelightApplication) ShoppersDelightApplication.getInstance()).getConverterFactory())
				.client(((ShoppersDelightApplication) ShoppersDelightApplication.getInstance()).getHttpClient())
				.build();
		serverInterface = retrofit.create(SamsungServerInterfaceForCheckout.class);

	}


	/**
	 * Checks out the cart for one store. A JSON success with a checkout URL posts 1000 with the
	 * response, tagged with store_id. A JSON success with a null checkout URL posts a message with
	 * what 0 and no obj. A non-JSON success, a non-JSON error, a transport failure or a JSON error
	 * that redirectToHome does not consume each post 1100. When redirectToHome returns true,
	 * nothing is posted.
	 */
	public void checkoutStore(final String store_id, String sdeValue) {
        // Goes out as the x-app-ver header; every request in this class sends the same fixed
        // value.
        String appVersion = Integer.toString(20215);
		// Cancels any stored checkout, order or direct-buy call before this one replaces
		// checkoutCall.
		cancelPendingCalls();
		// The signature covers the method, the path without the base URL, and a body length of 0
		// for this request.
		String sig = RequestSigner.sign("PUT", "/carts/@self"
                + "/checkout", 0);
		// The device id, bundle name and access token go out as the x-luid, x-layout-id and x-ruto
		// headers, with sdeValue as x-did.
		String luid = new AppPreferences().getDeviceIdFromServer();
		String uats = ShopperDelightUtility.getUtcTimestamp();
		// The PUT body is an empty ProfileData.
		ProfileData orderData = new ProfileData();
		checkoutCall = serverInterface.checkoutStore(appVersion, sig, luid, uats, sdeValue,
                new AppPreferences().getBundleName(), new AppPreferences().getAccessToken(), store_id, orderData);
		checkoutCall.enqueue(new Callback<CartCheckoutStoreResponse>() {
			@Override
			public void onResponse(Call<CartCheckoutStoreResponse> call,
								   Response<CartCheckoutStoreResponse> response) {
				Message msg = Message.obtain();
				if (response.isSuccessful()) {
					Headers headers = response.headers();
					CartCheckoutStoreResponse serializedPojo;
					// A reply is parsed only when its header text contains application/json. The
					// check runs on the whole header block, not only on Content-Type.
					if (headers.toString().contains("application/json")) {
						Log.d("CheckOutNetworkContro", "checkoutStore Success with JSON response");
						serializedPojo = response.body();
						if (serializedPojo.getCheckoutUrl() != null) {
							// Stamps the store id onto the response so the handler knows which
							// store the checkout URL belongs to.
							serializedPojo.setStoreID(store_id);
							msg.obj = serializedPojo;
							// store checkout succeeded
							msg.what = 1000;
						}

					} else {
						Log.d("CheckOutNetworkContro", "checkoutStore failed");
						// store checkout failed
						msg.what = 1100;
					}
				} else {
					// Only a JSON error body is converted to RestError. Otherwise restError stays
					// null and the message carries no obj.
					RestError restError = null;
					Headers headers = response.headers();
					if (headers.toString().contains("application/json")) {
						// Uses the same converters as successful bodies. A parse failure is
						// printed and leaves restError null.
						Converter<ResponseBody, RestError> converter =
								retrofit
										.responseBodyConverter(RestError.class, new
												Annotation[0]);
						try {
							restError = converter.convert(response.errorBody());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (restError != null) {
							Log.d("CheckOutNetworkContro", "Error Response Code" + restError
									.getCode());
						}
                        // When redirectToHome handles the error, the callback returns without
                        // posting, so the handler never hears back about this request. Otherwise
                        // handleAuthError gets the error.
                        if (ShopperDelightUtility.redirectToHome(restError, ShoppersDelightApplication.getInstance())) {
                            return;
                        } else {
                            ShopperDelightUtility.handleAuthError(restError);
                        }
					}
					Log.d("CheckOutNetworkContro", "checkoutStore failed");
					// Here the handler receives the RestError object itself, whereas updateOrder
					// sends only its message text.
					msg.obj = restError == null ? null : restError;
					msg.what = 1100;
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Call<CartCheckoutStoreResponse> call, Throwable t) {
				// A transport failure posts 1100 with no obj.
				Message msg = Message.obtain();
				msg.what = 1100;
				handler.sendMessage(msg);
			}
		});

	}

    /**
     * Cancels only calls that isExecuted reports as started. Each stored call is enqueued right
     * after it is created, so in practice every stored call qualifies. The tracker call is not
     * stored, so it is never cancelled here.
     */
    public void cancelPendingCalls () {
        if (checkoutCall != null) {
            if (checkoutCall.isExecuted()) {
                checkoutCall.cancel();
            }
        }

        if (orderCall != null) {
            if (orderCall.isExecuted()) {
                orderCall.cancel();
            }
        }
        if (directBuyCall != null) {
            if (directBuyCall.isExecuted()) {
                directBuyCall.cancel();
            }
        }
    }

	public void updateOrder(final String store_id, MyOrderData params, String sdeValue) {
        String appVersion = Integer.toString(20215);
        String orderId = "@null";
        String scope = params.getScope();
        cancelPendingCalls();

        if (params.getServerOrderId() != null) {
            orderId = params.getServerOrderId();
        }

		// The signed length is taken from a body built from params. generateRequestData runs again
		// for the body actually sent, and both copies take the same fields from params.
		String sig = RequestSigner.sign("PUT", "/orders/@self" +
                        "/id/" + orderId,
				ShopperDelightUtility.jsonLength(generateRequestData(params)));

		String luid = new AppPreferences().getDeviceIdFromServer();
		String uats = ShopperDelightUtility.getUtcTimestamp();
        // The screen event is logged before the request is sent, so it is recorded whatever the
        // outcome.
        AnalyticsLogger.logScreen((ShoppersDelightApplication) ShoppersDelightApplication.getInstance(), "STORE_CHECKOUT_SUCCESS ");

        orderCall = serverInterface.updateCheckout(
                appVersion, sig, luid, uats, sdeValue, new AppPreferences().getBundleName(), new AppPreferences().getAccessToken(), orderId, store_id, scope, generateRequestData(params));

		orderCall.enqueue(new Callback<MyOrderServerResponse>() {
			@Override
			public void onResponse(Call<MyOrderServerResponse> call,
								   Response<MyOrderServerResponse> response) {
				Message msg = Message.obtain();
				if (response.isSuccessful()) {
					Headers headers = response.headers();
					if (headers.toString().contains("application/json")) {
						Log.d("CheckOutNetworkContro", "updateCheckout successfull added to order");
					} else {
						Log.d("CheckOutNetworkContro", "updateCheckout failed");
					}
				} else {
					RestError restError = null;
					Headers headers = response.headers();
					if (headers.toString().contains("application/json")) {
						Converter<ResponseBody, RestError> converter =
								retrofit
										.responseBodyConverter(RestError.class, new
												Annotation[0]);
						try {
							restError = converter.convert(response.errorBody());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (restError != null) {
							Log.d("CheckOutNetworkContro", "Error Response Code" + restError
									.getCode());
						}
                        if (ShopperDelightUtility.redirectToHome(restError, ShoppersDelightApplication.getInstance())) {
                            return;
                        } else {
                            ShopperDelightUtility.handleAuthError(restError);
                        }
					}

					// Only the error's message text, or null, reaches the handler.
					msg.obj = restError == null ? null : restError.getMessage();
					Log.d("CheckOutNetworkContro", "updateCheckout failed");

				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Call<MyOrderServerResponse> call, Throwable t) {
				// A transport failure posts an empty message: what 0 and no obj.
				Message msg = Message.obtain();
				handler.sendMessage(msg);
			}
		});
	}


	/**
	 * Copies only the order id and the items into the body. The scope travels as a query parameter
	 * and the server order id in the path.
	 */
	private MyOrderRequestData generateRequestData(MyOrderData params) {
		MyOrderRequestData myOrderRequestData = new MyOrderRequestData();
		myOrderRequestData.setOrderId(params.getOrderId());
		myOrderRequestData.setItems(params.getItems());


		return myOrderRequestData;
	}

	/**
	 * Starts a direct buy by POSTing orderRequest, signed with that body's JSON length. A JSON
	 * success posts 7001 with the DirectBuyResponse. Non-JSON successes, errors and transport
	 * failures post 7002, with the RestError as obj only when a JSON error body was parsed. A JSON
	 * error consumed by redirectToHome posts nothing.
	 */
	public void updateDirectBuy(DirectBuyRequest orderRequest, String sdeValue) {
        cancelPendingCalls();
        String appVersion = Integer.toString(20215);
		int length = ShopperDelightUtility.jsonLength(orderRequest);
		String sig = RequestSigner.sign("POST", "/buys/@self", length);
		String luid = new AppPreferences().getDeviceIdFromServer();
		String uats = ShopperDelightUtility.getUtcTimestamp();
        directBuyCall = serverInterface.updateDirectBuy(appVersion, sig, luid, uats, sdeValue,
                new AppPreferences().getBundleName(), new AppPreferences().getAccessToken(), orderRequest);
        directBuyCall.enqueue(new Callback<DirectBuyResponse>() {
			@Override
			public void onResponse(Call<DirectBuyResponse> call,
								   Response<DirectBuyResponse> response) {
				Message msg = Message.obtain();
				if (response.isSuccessful()) {
					Headers headers = response.headers();
					DirectBuyResponse serializedPojo;
					if (headers.toString().contains("application/json")) {
						serializedPojo = response.body();

						Log.d("CheckOutNetworkContro", "updateDirectBuy");
						msg.obj = serializedPojo;
						// direct buy succeeded
						msg.what = 7001;
					} else {
						// direct buy failed
						msg.what = 7002;
						Log.d("CheckOutNetworkContro", "updateDirectBuy failed");

					}
				} else {
					RestError restError = null;
					Headers headers = response.headers();
					if (headers.toString().contains("application/json")) {
						Converter<ResponseBody, RestError> converter =
								retrofit
										.responseBodyConverter(RestError.class, new
												Annotation[0]);
						try {
							restError = converter.convert(response.errorBody());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (restError != null) {
							Log.d("CheckOutNetworkContro", "Error Response Code" + restError
									.getCode());
						}
                        if (ShopperDelightUtility.redirectToHome(restError, ShoppersDelightApplication.getInstance())) {
                            return;
                        } else {
                            ShopperDelightUtility.handleAuthError(restError);
                        }
					}
					msg.what = 7002;
					msg.obj = restError == null ? null : restError;
					Log.d("CheckOutNetworkContro", "updateDirectBuy failed");

				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Call<DirectBuyResponse> call, Throwable t) {
				Message msg = Message.obtain();
				msg.what = 7002;
				handler.sendMessage(msg);
			}
		});
	}


    /**
     * Reports a webview tracking event. It sends only the version, signature, device id and
     * timestamp headers, and it neither stores nor cancels its call. It never posts to the
     * handler, and its JSON errors never reach redirectToHome or handleAuthError.
     */
    public void sendTracker(WebViewTracker request) {
        String appVersion = Integer.toString(20215);
        int length = ShopperDelightUtility.jsonLength(request);
        String sig = RequestSigner.sign("POST", "/tracker/webview", length);
        String luid = new AppPreferences().getDeviceIdFromServer();
        String uats = ShopperDelightUtility.getUtcTimestamp();
        Call<Object> webViewTrackerCall = serverInterface.updateWebviewTracker(appVersion, sig, luid, uats, request);
        Log.d("CheckOutNetworkContro", request.getSession_id() + " " + request.getScreen_name() + " " + request.getAction());
        // The URL is logged only when it is set.
        if (request.getUrl() != null) Log.d("CheckOutNetworkContro", request.getUrl());
        webViewTrackerCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Headers headers = response.headers();
                    if (headers.toString().contains("application/json")) {
                        Log.d("CheckOutNetworkContro", "updatedInternalAnalytics");
                    } else {
                        Log.d("CheckOutNetworkContro", "updatedInternalAnalytics error");
                    }
                } else {
                    RestError restError = null;
                    Headers headers = response.headers();
                    if (headers.toString().contains("application/json")) {
                        Converter<ResponseBody, RestError> converter =
                                retrofit
                                        .responseBodyConverter(RestError.class, new
                                                Annotation[0]);
                        try {
                            restError = converter.convert(response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (restError != null) {
                            Log.d("CheckOutNetworkContro", "Error Response Code" + restError
                                    .getCode());
                        }
                    }
                    Log.d("CheckOutNetworkContro", "updatedInternalAnalytics failed");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.d("CheckOutNetworkContro", "updatedInternalAnalytics failed");
            }
        });
    }
}
