/*
 * Share event that carries post-creation result data in a public field, which stays null until
 * assigned.
 */
package com.melsatra.insta360.share.event;

import com.melsatra.insta360.share.model.network.result.CreatePostResultData;

/**
 * 代表分享过程中创建 post 完成事件
 */
public class ShareCreatePostEvent extends ShareEvent {

    public CreatePostResultData mCreatePostResultData;

    public ShareCreatePostEvent(int eventType) {
        super(eventType);
    }

}
