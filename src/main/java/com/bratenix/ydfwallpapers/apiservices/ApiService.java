/*
 * Declares the Retrofit calls of the wallpaper API, each a form-encoded POST to the same api.php
 * endpoint. A caller builds the JSON with AppUtils.buildRequestParams and passes it as the data
 * field. List requests also add the page number as a string. The caller enqueues the returned Call
 * on the client from ApiClient.getInstance, and Gson turns the body into the response type the
 * method returns.
 */
package com.bratenix.ydfwallpapers.apiservices;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every request goes to one endpoint; {@code data} is the JSON built by
 * AppUtils.buildRequestParams, whose method_name selects what the server does. List requests
 * also send the page to load.
 */
public interface ApiService {
    @FormUrlEncoded
    @POST("api.php")
    Call<LoginResponse> login(@Field("data") String data);

    @FormUrlEncoded
    @POST("api.php")
    Call<LoginResponse> socialLogin(@Field("data") String data);

    @FormUrlEncoded
    @POST("api.php")
    Call<AppDetailsResponse> getAppDetails(@Field("data") String data);

    /**
     * Paged lists send the page twice, inside the JSON and as this separate field; the list
     * screens pass the same number for both.
     */
    @FormUrlEncoded
    @POST("api.php")
    Call<WallpaperListResponse> getLatestWallpapers(@Field("data") String data, @Field("page") String page);

    @FormUrlEncoded
    @POST("api.php")
    Call<WallpaperListResponse> getCategoryWallpapers(@Field("data") String data, @Field("page") String page);

    @FormUrlEncoded
    @POST("api.php")
    Call<WallpaperListResponse> getSubCategoryWallpapers(@Field("data") String data, @Field("page") String page);

    @FormUrlEncoded
    @POST("api.php")
    Call<WallpaperListResponse> searchWallpapers(@Field("data") String data, @Field("page") String page);

    @FormUrlEncoded
    @POST("api.php")
    Call<WallpaperListResponse> getLatest(@Field("data") String data, @Field("page") String page);

    @FormUrlEncoded
    @POST("api.php")
    Call<WallpaperListResponse> getPopular(@Field("data") String data, @Field("page") String page);

    @FormUrlEncoded
    @POST("api.php")
    Call<WallpaperListResponse> getMostDownloaded(@Field("data") String data, @Field("page") String page);

    @FormUrlEncoded
    @POST("api.php")
    Call<WallpaperListResponse> getHighRated(@Field("data") String data, @Field("page") String page);

    @FormUrlEncoded
    @POST("api.php")
    Call<WallpaperListResponse> searchLiveWallpapers(@Field("data") String data, @Field("page") String page);

    @FormUrlEncoded
    @POST("api.php")
    Call<WallpaperListResponse> getWallpaperDetails(@Field("data") String data);

    /**
     * Registering a view answers with the wallpaper list shape, not with ResultResponse like the
     * other posting calls.
     */
    @FormUrlEncoded
    @POST("api.php")
    Call<WallpaperListResponse> postView(@Field("data") String data);

    @FormUrlEncoded
    @POST("api.php")
    Call<ResultResponse> postDownload(@Field("data") String data);

    @FormUrlEncoded
    @POST("api.php")
    Call<ResultResponse> postFavorite(@Field("data") String data);

    @FormUrlEncoded
    @POST("api.php")
    Call<ResultResponse> postRating(@Field("data") String data);

    @FormUrlEncoded
    @POST("api.php")
    Call<ResultResponse> postReport(@Field("data") String data);
}
