/*
 * Declares the account HTTP endpoints as a Retrofit interface: sign-up, sign-in, sign-out, token
 * check and refresh, password reset with an emailed captcha, third-party binding, region lookup
 * and device-serial check. Each method returns an RxJava 1 Observable of InstaApiResult, so the
 * Retrofit instance that builds it needs an RxJava call adapter; the result classes in the data
 * package read the parsed JSON separately.
 */
package com.melsatra.insta360.account.request;

import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 功能：账户请求接口
 */
public interface AccountRequestService {
    @GET("account/v1/checkToken")
    Observable<InstaApiResult> checkToken();

    /**
     * The token goes in the X-User-Token header of this call only; no other method here sets a
     * header.
     */
    @POST("account/v1/signout")
    Observable<InstaApiResult> signout(@Header("X-User-Token") String userToken);

    /**
     * Paths with a leading slash, as here and in signin, resolve against the host root and drop
     * any path in the base URL; the others are relative to it.
     */
    @FormUrlEncoded
    @POST("/account/v1/signup")
    Observable<InstaApiResult> signup(@Field("username") String username,
                                      @Field("password") String password, @Field("source") String source);

    @FormUrlEncoded
    @POST("/account/v1/signin")
    Observable<InstaApiResult> signin(@Field("username") String username,
                                      @Field("password") String password);

    @GET("account/v1/checkType")
    Observable<InstaApiResult> checkType(@Query("username") String username);

    @FormUrlEncoded
    @POST("auth/v1/captcha/send")
    Observable<InstaApiResult> sendCaptcha(@Field("email") String email,
                                           @Field("type") String type);

    @FormUrlEncoded
    @POST("account/v1/resetPassword")
    Observable<InstaApiResult> resetPassword(@Field("username") String username,
                                             @Field("password") String password,
                                             @Field("captcha") String captcha);

    @GET("account/v1/refreshToken")
    Observable<InstaApiResult> refreshToken(@Query("password_tag") String passwordTag);

    /**
     * Retrofit leaves out a form field whose argument is null, so a null password or avatar is
     * simply not sent.
     */
    @FormUrlEncoded
    @POST("account/v1/bind/doBind")
    Observable<InstaApiResult> doBind(@Field("platform") String platform,
                                      @Field("token") String token, @Field("bind_name") String bindName,
                                      @Field("username") String username, @Field("source") String source,
                                      @Field("password") String password, @Field("avatar") String avatarUrl);

    @FormUrlEncoded
    @POST("account/v1/bind/signin")
    Observable<InstaApiResult> bindSignIn(@Field("platform") String platform,
                                          @Field("token") String token, @Field("user_data") String userData);

    @GET("user/v1/checkLocation")
    Observable<InstaApiResult> getMainlandInfo();

    @GET("user/account/checkSignupDeviceSerial")
    Observable<InstaApiResult> checkSerial(@Query("device_serial") String deviceSerial);

}
