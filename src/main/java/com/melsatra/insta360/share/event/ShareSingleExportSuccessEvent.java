/*
 * Share event with no data beyond the event type and ShareEvent's error code.
 */
package com.melsatra.insta360.share.event;

/**
 * 代表分享过程中结束导出事件
 */
public class ShareSingleExportSuccessEvent extends ShareEvent {

    public ShareSingleExportSuccessEvent(int eventType) {
        super(eventType);
    }

}
