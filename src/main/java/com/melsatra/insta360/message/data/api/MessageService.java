package com.melsatra.insta360.message.data.api;

import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.bean.ProfileData;
import com.melsatra.insta360.message.bean.ResponseResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 私信相关接口：IM 账号信息和对方的资料
 */
public interface MessageService {

    /**
     * The IM account (accid) and login token of a user of the app.
     */
    @GET("im/v1/getIMUserInfo")
    Observable<ResponseResult<IMUserData>> getIMUserInfo(@Query("user_id") Integer userId);

    /**
     * The app profile behind an IM account, with whether the logged-in user follows it.
     */
    @GET("im/v1/getProfile")
    Observable<ResponseResult<ProfileData>> getProfile(@Query("accid") String accid);
}
