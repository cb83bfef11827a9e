/*
 * Share event with no data beyond the event type and ShareEvent's error code.
 */
package com.melsatra.insta360.share.event;

/**
 * 代表分享过程中特殊格式处理完成事件
 */
public class ShareMp4FormatConvertEvent extends ShareEvent {

    public ShareMp4FormatConvertEvent(int eventType) {
        super(eventType);
    }


}
