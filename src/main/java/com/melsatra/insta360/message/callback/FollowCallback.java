package com.melsatra.insta360.message.callback;

public interface FollowCallback {

    void doFollowSuccess();

    void doFollowFailed(String error);
}
