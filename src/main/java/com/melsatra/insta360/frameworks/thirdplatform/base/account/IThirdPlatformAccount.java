/*
 * Delivers a platform account's display name to a listener, or a tag, error code and message on
 * failure.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base.account;

public interface IThirdPlatformAccount {

    interface IGetNameResultListener {

        void onSuccess(String name);

        void onFail(int tag, int errorCod, String msg);

    }

    void getName(IGetNameResultListener listener);

}
