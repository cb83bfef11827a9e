package com.melsatra.insta360.share.event;

/**
 * 代表分享过程中可选的上传至 server 结果事件
 * (同步图片和视频至 insta 中)
 */
public class ShareSingleUploadToInstaServerOptionalResultEvent extends ShareEvent {

    /**
     * The outcome is carried only by the inherited error code, with no other payload.
     */
    public ShareSingleUploadToInstaServerOptionalResultEvent(int eventType) {
        super(eventType);
    }
}
