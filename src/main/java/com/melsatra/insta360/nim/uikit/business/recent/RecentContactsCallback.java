package com.melsatra.insta360.nim.uikit.business.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * The host's part in a list of recent sessions.
 */
public interface RecentContactsCallback {

    void onRecentContactsLoaded();

    void onUnreadCountChange(int unreadCount);

    void onItemClick(RecentContact recent);

    /**
     * The digest shown for a session whose last message has an attachment; null for the default.
     */
    String getDigestOfAttachment(RecentContact recent, MsgAttachment attachment);

    /**
     * The digest shown for a session whose last message is a tip; null for the default.
     */
    String getDigestOfTipMsg(RecentContact recent);
}
