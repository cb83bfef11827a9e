package com.melsatra.insta360.message.data;

import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.bean.ProfileData;
import com.melsatra.insta360.message.bean.ResponseResult;

import rx.Observable;

public interface MessageDataSource {

    Observable<ResponseResult<IMUserData>> getIMUserInfo(Integer userId);

    Observable<ResponseResult<ProfileData>> getProfile(String otherId);
}
