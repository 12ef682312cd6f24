/*
 * Declares Retrofit calls for the user profile service: mobile-number verification, device-id
 * registration, session login, reading and updating the profile, and adding, updating and deleting
 * addresses. Every call sends x-app-ver and x-app-sig first. Header values are positional strings,
 * so callers must pass them in the declared order, and the calls with a body send it as JSON.
 */
package com.sec.android.app.esd.profile;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface SamsungServerInterfaceForProfile {

	/**
	 * Shares its path and body type with sendOTP below; the two differ only in HTTP method, POST
	 * here and PUT there.
	 */
	@POST("users/@self/verification")
	@Headers("Content-Type: application/json")
	Call<ProfileDeviceData> sendMobileNoForOTP(
			@Header("x-app-ver") String header1, @Header("x-app-sig") String header2,
			@Header("x-luid") String header3, @Header("x-uats") String header4, @Body ProfileDeviceData data);

	@PUT("users/@self/verification")
	@Headers("Content-Type: application/json")
	Call<ProfileDeviceData> sendOTP(
			@Header("x-app-ver") String header1, @Header("x-app-sig") String header2,
			@Header("x-luid") String header3, @Header("x-uats") String header4, @Body ProfileDeviceData data);

	/**
	 * The only call without an x-luid header; like the two verification calls, it also sends no
	 * x-ruto.
	 */
	@POST("users")
	@Headers("Content-Type: application/json")
	Call<ProfileDeviceData> getDeviceID( @Header("x-app-ver") String header1,
										 @Header("x-app-sig") String header2, @Header("x-uats") String header3,
										 @Body ProfileDeviceData details);

	@GET("user_profiles/@self")
	@Headers("Content-Type: application/json")
	Call<ProfileData> getProfiles(
			@Header("x-app-ver") String header1, @Header("x-app-sig") String header2,
			@Header("x-ruto") String header3, @Header("x-luid") String header4, @Header("x-uats") String header5);

	@POST("user_profiles/@self/addresses")
	@Headers("Content-Type: application/json")
	Call<UpdatedProfileResponse> addAddress(
			@Header("x-app-ver") String header1, @Header("x-app-sig") String header2,
			@Header("x-ruto") String header3, @Header("x-luid") String header4,
			@Header("x-uats") String header5, @Body AddressData data);

	/**
	 * Sends no body, so the session request rests on its five headers alone.
	 */
	@POST("users/@self/session")
	@Headers("Content-Type: application/json")
	Call<ProfileDeviceData> login(
			@Header("x-app-ver")String header1, @Header("x-app-sig")String header2, @Header("x-ruto")String header3,
			@Header("x-luid")String header4, @Header("x-uats")String header5);

	/**
	 * The id argument fills {id} in the path, and Retrofit URL-encodes it; updateAddress below
	 * does the same.
	 */
	@DELETE("user_profiles/@self/addresses/{id}")
	@Headers("Content-Type: application/json")
	Call<UpdatedProfileResponse> deleteAddress(
			@Header("x-app-ver")String header1, @Header("x-app-sig")String header2, @Header("x-ruto")String header3,
			@Header("x-luid")String header4, @Header("x-uats")String header5, @Path("id") String id);

	@PUT("user_profiles/@self/addresses/{id}")
	@Headers("Content-Type: application/json")
	Call<UpdatedProfileResponse> updateAddress(
			@Header("x-app-ver")String header1, @Header("x-app-sig")String header2, @Header("x-ruto")String header3,
			@Header("x-luid")String header4, @Header("x-uats")String header5, @Path("id") String id, @Body AddressData data);

	@PUT("user_profiles/@self")
	@Headers("Content-Type: application/json")
	Call<UpdatedProfileResponse> updateProfile(
			@Header("x-app-ver") String header1, @Header("x-app-sig") String header2,
			@Header("x-ruto") String header3, @Header("x-luid") String header4,
			@Header("x-uats") String header5, @Body ProfileData details);
}
