/*
 * Declares the Retrofit endpoints for checkout, order updates, direct buys, order listing and
 * webview tracking, with paths relative to the base URL set in
 * CheckoutNetworkController.initRetrofit. Each method returns an unstarted Call. Callers compute
 * the header values, and the signature must cover the same path as declared here, with a leading
 * slash added.
 */
package com.sec.android.app.esd.checkout;

import com.sec.android.app.esd.profile.MyOrderRequestData;
import com.sec.android.app.esd.profile.MyOrderServerResponse;
import com.sec.android.app.esd.profile.ProfileData;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SamsungServerInterfaceForCheckout {

	/**
	 * The controller passes its sdeValue as x-did, the bundle name as x-layout-id and the access
	 * token as x-ruto.
	 */
	@Headers("Content-Type: application/json")
	@PUT("carts/@self/checkout")
	Call<CartCheckoutStoreResponse> checkoutStore(@Header("x-app-ver") String appVer,
												  @Header("x-app-sig") String appSig,
												  @Header("x-luid") String luid,
												  @Header("x-uats") String uats,
												  @Header("x-did") String sde,
												  @Header("x-layout-id") String layoutId,
												  @Header("x-ruto") String ruto,
												  @Query("store_id") String store_id,
												  @Body ProfileData orderRequest);


	/**
	 * The order_id argument fills the path segment, and store_id and scope become query
	 * parameters.
	 */
	@PUT("orders/@self/id/{order_id}")
	@Headers("Content-Type: application/json")
	Call<MyOrderServerResponse> updateCheckout(
			@Header("x-app-ver") String appVer,
			@Header("x-app-sig") String appSig,
			@Header("x-luid") String luid,
			@Header("x-uats") String uats,
			@Header("x-did") String sde,
			@Header("x-layout-id") String layoutId,
			@Header("x-ruto") String ruto,
			@Path("order_id") String orderId,
			@Query("store_id") String salesChannel,
			@Query("scope") String scope,
			@Body MyOrderRequestData body
	);

	@POST("buys/@self")
	@Headers("Content-Type: application/json")
	Call<DirectBuyResponse> updateDirectBuy(
			@Header("x-app-ver") String appVer,
			@Header("x-app-sig") String appSig,
			@Header("x-luid") String luid,
			@Header("x-uats") String uats,
			@Header("x-did") String sde,
			@Header("x-layout-id") String layoutId,
			@Header("x-ruto") String ruto,
			@Body DirectBuyRequest orderRequest);

	/**
	 * Lists orders filtered by time_range and ordered by sort. This method sends no x-did,
	 * x-layout-id or Content-Type header.
	 */
	@GET("orders/@self")
	Call<ArrayList<MyOrderServerResponse>> getOrder(@Header("x-app-ver") String appVer,
													@Header("x-app-sig") String appSig,
													@Header("x-luid") String luid,
													@Header("x-uats") String uats,
													@Header("x-ruto") String ruto,
													@Query("time_range") String timeRange,
													@Query("sort") String sort
	);

	/**
	 * The reply is typed as Object, so it is parsed without a fixed model.
	 */
	@POST("tracker/webview")
	@Headers("Content-Type: application/json")
	Call<Object> updateWebviewTracker(@Header("x-app-ver") String appVer,
									  @Header("x-app-sig") String appSig,
									  @Header("x-luid") String luid,
									  @Header("x-uats") String uats,
									  @Body WebViewTracker webViewTracker
	);

}
