// Stand-in for the Tencent QQ Open SDK's com.tencent.tauth.IUiListener (not served).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object result);

    void onError(UiError error);

    void onCancel();
}
