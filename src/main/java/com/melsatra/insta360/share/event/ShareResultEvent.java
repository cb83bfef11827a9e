/*
 * Share event reporting the result of one share attempt. Besides ShareEvent's error code, it
 * carries a ShareResult and a sub-error code and message for finer detail.
 */
package com.melsatra.insta360.share.event;

import com.melsatra.insta360.share.model.single.ShareSingleUtils;

/**
 * 代表消息分享结果事件
 */
public class ShareResultEvent extends ShareEvent {

    /**
     * Defaults to 0; the message and result stay null until set.
     */
    private int                   mSubErrorCode;
    private String                mErrorMsg;
    private ShareSingleUtils.ShareResult mShareResult;

    public ShareResultEvent(int eventType) {
        super(eventType);
    }

    public ShareSingleUtils.ShareResult getShareResult() {
        return mShareResult;
    }

    public void setShareResult(ShareSingleUtils.ShareResult shareResult) {
        mShareResult = shareResult;
    }

    public int getSubErrorCode() {
        return mSubErrorCode;
    }

    public void setSubErrorCode(int subErrorCode) {
        mSubErrorCode = subErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }
}
