/*
 * Share event carrying the final ShareResult, an error code and an error message.
 */
package com.melsatra.insta360.share.event;

import com.melsatra.insta360.share.model.single.ShareSingleUtils;

/**
 * 代表最终分享结果事件
 */
public class ShareSingleOverAllResultEvent extends ShareEvent {

    private ShareSingleUtils.ShareResult mShareResult;
    /**
     * Shadows ShareEvent's error field: it starts at 0 rather than ErrorCode.ERROR, and the
     * overridden accessors read and write only this field.
     */
    private int mError;
    private String mErrorMsg;

    public ShareSingleOverAllResultEvent(int eventType) {
        super(eventType);
    }

    /**
     * Overriding both accessors keeps setError and getError consistent for callers that hold a
     * ShareEvent reference.
     */
    @Override
    public void setError(int error) {
        mError = error;
    }

    @Override
    public int getError() {
        return mError;
    }

    public ShareSingleUtils.ShareResult getShareResult() {
        return mShareResult;
    }

    public void setShareResult(ShareSingleUtils.ShareResult shareResult) {
        mShareResult = shareResult;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }
}
