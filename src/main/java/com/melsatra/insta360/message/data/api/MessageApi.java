/*
 * Wraps the Retrofit MessageService behind a singleton. Each request first calls setRetrofit with
 * the factory's open-API Retrofit, which recreates mService, and then returns the service's
 * Observable. No network call is made until that Observable is subscribed.
 */
package com.melsatra.insta360.message.data.api;

import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.bean.ProfileData;
import com.melsatra.insta360.message.bean.ResponseResult;

import retrofit2.Retrofit;

import rx.Observable;

public class MessageApi {


    private static MessageApi sInstance;

    public static MessageApi getInstance() {
        if (sInstance == null) {
            sInstance = new MessageApi();
        }
        return sInstance;
    }

    private MessageApi() {
    }

    private Retrofit mRetrofit;
    private MessageService mService;

    /**
     * Public, but any Retrofit set here is replaced on the next request, because both request
     * methods call this first.
     */
    public void setRetrofit(Retrofit retrofit) {
        mRetrofit = retrofit;
        mService = mRetrofit.create(MessageService.class);
    }

    public Observable<ResponseResult<IMUserData>> getIMUserInfo(Integer userId) {
        setRetrofit(FrameworksRetrofitFactory.getInstaOpenApiRetrofit());
        return mService == null ? null : mService.getIMUserInfo(userId);
    }

    public Observable<ResponseResult<ProfileData>> getProfile(String otherId) {
        setRetrofit(FrameworksRetrofitFactory.getInstaOpenApiRetrofit());
        return mService == null ? null : mService.getProfile(otherId);
    }


}
