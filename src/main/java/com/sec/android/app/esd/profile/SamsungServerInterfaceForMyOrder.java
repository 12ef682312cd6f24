/*
 * Declares the Retrofit call that fetches this user's orders as a list. It passes five header
 * values in order, plus time_range and sort query parameters.
 */
package com.sec.android.app.esd.profile;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface SamsungServerInterfaceForMyOrder {

	@GET("orders/@self")
	Call<ArrayList<MyOrderServerResponse>> getOrder(
			@Header("x-app-ver") String header1, @Header("x-app-sig") String header2,
			@Header("x-ruto") String header3, @Header("x-luid") String header4, @Header("x-uats") String header5,
			@Query("time_range")String time_range,@Query("sort")String sort);

}
