/*
 * Share event with no data beyond the event type and ShareEvent's error code.
 */
package com.melsatra.insta360.share.event;

/**
 * 代表分享目标就绪事件
 */
public class ShareTargetsReadyEvent extends ShareEvent {

    public ShareTargetsReadyEvent(int eventType) {
        super(eventType);
    }

}
