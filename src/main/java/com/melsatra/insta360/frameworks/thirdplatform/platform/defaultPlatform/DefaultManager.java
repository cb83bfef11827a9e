package com.melsatra.insta360.frameworks.thirdplatform.platform.defaultPlatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;

public class DefaultManager implements IThirdPlatform {

    private static DefaultManager sInstance;

    public static DefaultManager getInstance() {
        if (sInstance == null) {
            sInstance = new DefaultManager();
        }
        return sInstance;
    }

    private DefaultManager() {
    }

    @Override
    public void authWithPermission(Activity activity, IThirdPlatformApi.AuthType type, IThirdPlatformApi.IAuthResultListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Calls onCancel and skips a null listener.
     */
    @Override
    public void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public boolean isAuth() {
        return true;
    }

    /**
     * Returns false for every type, even though isAuth returns true.
     */
    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType type) {
        return false;
    }

    @Override
    public void updateToken(Context context, IThirdPlatformApi.IUpdateTokenResultListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Never calls the listener, so a caller waiting on it gets no reply.
     */
    @Override
    public void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener listener) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void handleIntent(Intent intent) {

    }
}
