// Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.WbConnectErrorMessage (not served): why a
// Weibo sign-in failed, as the Weibo client or OAuth page reported it.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private final String mErrorCode;
    private final String mErrorMessage;

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
