/*
 * Retrofit declaration of three wishlist calls under the literal "@self" path segment: add an
 * item, fetch the whole list, and delete an item by id. Each call carries its context as request
 * headers supplied by the caller. Each returns a Call that the caller must enqueue or execute. Add
 * and delete responses parse into CartAddUpdateDeleteResponse, and the list parses into
 * WishListDataBean.
 */
package com.sec.android.app.esd.wishlist;

import com.sec.android.app.esd.wishlist.model.CartAddRequest;
import com.sec.android.app.esd.wishlist.model.CartAddUpdateDeleteResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * This class defines all the apis for Wishlist screen.
 *
 */

public interface SamsungServerInterfaceForWishList {


    /**
     * POSTs the CartAddRequest as the JSON body. Retrofit leaves a header out of the request when
     * its argument is null.
     */
    @POST("wishlists/@self/items")
    @Headers("Content-Type: application/json")
    Call<CartAddUpdateDeleteResponse> addItemToWishList(@Header("x-app-ver") String version,
                                                            @Header("x-app-sig") String sigFlags,
                                                            @Header("x-did") String deviceId,
                                                            @Header("x-layout-id") String layoutId,
                                                            @Header("x-ruto") String ruto,
                                                            @Header("x-luid") String luId,
                                                            @Header("x-uats") String uats,
                                                            @Body CartAddRequest cartAddRequest);


    /**
     * Takes its header arguments in a different order from the other two methods, so callers must
     * match this signature position by position. The boolean x-cart-mig header is sent as the text
     * true or false.
     */
    @GET("wishlists/@self")
    Call<WishListDataBean> getWishList(@Header("x-app-ver") String version,
                                                   @Header("x-app-sig") String sigFlags,
                                                   @Header("x-ruto") String ruto,
                                                   @Header("x-luid") String luId,
                                                   @Header("x-uats") String uats,
                                                   @Header("x-layout-id") String layoutId,
                                                   @Header("x-notif-id") String notificationId,
                                                   @Header("x-referrer") String referrer,
                                                   @Header("x-did") String deviceId,
                                                   @Header("x-ban-id") String banId,
                                                   @Header("x-cart-mig") boolean includeBumped
                                                    );

    /**
     * The id fills the {id} path segment, so a null id makes Retrofit throw when the request is
     * built. The header order matches addItemToWishList.
     */
    @DELETE("wishlists/@self/items/{id}")
    @Headers("Content-Type: application/json")
    Call<CartAddUpdateDeleteResponse> deleteItemInWishList(@Header("x-app-ver") String version,
                                                        @Header("x-app-sig") String sigFlags,
                                                        @Header("x-did") String deviceId,
                                                        @Header("x-layout-id") String layoutId,
                                                        @Header("x-ruto") String ruto,
                                                        @Header("x-luid") String luId,
                                                        @Header("x-uats") String uats, @Path("id") Integer id);
}
