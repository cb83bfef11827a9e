package com.melsatra.insta360.nim.custom;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * Base of the app's own message attachments.
 */
public abstract class CustomAttachment implements MsgAttachment {

    /**
     * The text shown for the attachment in the session list.
     */
    public abstract String getTitle();
}
