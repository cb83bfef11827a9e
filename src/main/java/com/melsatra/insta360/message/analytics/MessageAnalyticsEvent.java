/*
 * Enumerates the message module's analytics events; each constant carries the event ID string that
 * the analytics layer reads through getEventId, and every ID here equals its constant's name.
 * MessageUmengAnalytics passes these constants to UmengAnalytics.count.
 */
package com.melsatra.insta360.message.analytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum MessageAnalyticsEvent implements IAnalyticsEvent {
    Click_Notification("Click_Notification"), // 消息tab页面，点击信息按钮
    Message_EnterPrivateMessageListTab("Message_EnterPrivateMessageListTab"), // 消息列表页，进入私信页面
    Message_PrivateMessageListDelete("Message_PrivateMessageListDelete"), // 消息列表页，左滑删除
    Message_EnterPrivateMessage("Message_EnterPrivateMessage"), // 进入私信聊天页
    Message_EnterPrivateMessageMore("Message_EnterPrivateMessageMore"), // 私信页面点击更多按钮
    Message_EnterProfilepage("Message_EnterProfilepage"), // 从私信页面进入个人详情页
    Message_PrivateMessageBlock("Message_PrivateMessageBlock"),  // 加入黑名单
    Message_PrivateMessageUnblock("Message_PrivateMessageUnblock"), //  移出黑名单
    Message_PrivateMessageDeleteChat("Message_PrivateMessageDeleteChat"), // 删除聊天
    Message_PrivateMessageSend("Message_PrivateMessageSend"), //  私信发送消息
    Message_EnterOfficalPrivateMessage("Message_EnterOfficalPrivateMessage"),  // 进入官方私信页面
    Message_ClickOfficalMessage("Message_ClickOfficalMessage"), //  点击官方私信消息
    ;

    /**
     * Set once by the constructor; the reported ID is this string, not name(), so renaming a
     * constant alone does not change what is reported.
     */
    private String eventId;

    MessageAnalyticsEvent(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public String getEventId() {
        return eventId;
    }
}
