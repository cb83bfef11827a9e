/*
 * Exposes two remote lookups as Observables: IM user info by numeric ID and profile by string ID.
 * Each call forwards to the MessageApi singleton and applies the shared
 * RxJavaTransformer.applySchedulers transformer, so subscribers get whatever scheduler setup that
 * transformer defines.
 */
package com.melsatra.insta360.message.data;

import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.bean.ProfileData;
import com.melsatra.insta360.message.bean.ResponseResult;
import com.melsatra.insta360.message.data.api.MessageApi;

import rx.Observable;

public class MessageRepository implements MessageDataSource {


    private MessageApi mApi;

    private static MessageRepository sInstance;

    /**
     * Created on the first call and reused afterwards; the constructor binds it to the MessageApi
     * singleton.
     */
    public static MessageRepository getInstance() {
        if (sInstance == null) {
            sInstance = new MessageRepository();
        }
        return sInstance;
    }

    private MessageRepository() {
        mApi = MessageApi.getInstance();
    }

    @Override
    public Observable<ResponseResult<IMUserData>> getIMUserInfo(Integer userId) {
        return mApi.getIMUserInfo(userId)
                .compose(RxJavaTransformer.applySchedulers());
    }

    @Override
    public Observable<ResponseResult<ProfileData>> getProfile(String otherId) {
        return mApi.getProfile(otherId)
                .compose(RxJavaTransformer.applySchedulers());
    }
}
