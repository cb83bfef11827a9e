/*
 * Builds parameter maps for the message module's analytics events and hands each one to
 * UmengAnalytics.count with the matching MessageAnalyticsEvent constant. Most methods add the
 * "local" entry from MessageUmengUtils.getLocal through FrameworksUmengUtils.addEntryToMap, then
 * put the caller's values under the private key constants, converting numbers and booleans with
 * String.valueOf. Page timing is separate: onFragmentResume and onFragmentPause report a page
 * start and a page end keyed by the fragment's class name, so both calls for a page must come from
 * the same fragment class.
 */
package com.melsatra.insta360.message.analytics;

import android.support.v4.app.Fragment;

import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class MessageUmengAnalytics {

    /**
     * Keys of the parameter maps; several events share one key, e.g. entry and unReadCount.
     */
    private static final String KEY_ENTRY = "entry";
    private static final String KEY_UNREAD_COUNT = "unReadCount";
    private static final String KEY_TYPE = "type";
    private static final String KEY_IS_FOLLOWED = "isFollowed";
    private static final String KEY_STAY_TIME = "stayTime";
    private static final String KEY_IS_SEND_SUCCESS = "isSendSuccess";

    /**
     * Uses the runtime class name, so a subclass reports under its own name rather than under the
     * declaring class.
     */
    public static void onFragmentResume(Fragment fragment) {
        UmengAnalytics.onPageStart(fragment.getClass().getName());
    }

    public static void onFragmentPause(Fragment fragment) {
        UmengAnalytics.onPageEnd(fragment.getClass().getName());
    }

    /**
     * The map carries only the local entry; the parameterless event methods below all build the
     * same shape.
     */
    public static void Message_PrivateMessageListDelete() {
        HashMap<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, MessageUmengUtils.getLocal());
        UmengAnalytics.count(MessageAnalyticsEvent.Message_PrivateMessageListDelete, map);
    }

    /**
     * 消息页面，点击消息按钮
     */
    public static void Click_Notification() {
        HashMap<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, MessageUmengUtils.getLocal());
        UmengAnalytics.count(MessageAnalyticsEvent.Click_Notification, map);
    }

    /**
     * 消息列表点击进入私信页面
     * entry:
     * 	session_entry–从消息列表点击进入私信列表页而来
     *homepage_entry–从个人主页点击私信按钮而来
     *avatar_entry–从个人详情页上点击私信按钮而来
     * unReadCount:未读消息条数
     */
    public static void Message_EnterPrivateMessageListTab(String entry, int unReadCount) {
        // Example: entry session_entry with 3 unread yields entry=session_entry, unReadCount=3 and
        // the local entry before counting.
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ENTRY, entry);
        map.put(KEY_UNREAD_COUNT, String.valueOf(unReadCount));
        FrameworksUmengUtils.addEntryToMap(map, MessageUmengUtils.getLocal());
        UmengAnalytics.count(MessageAnalyticsEvent.Message_EnterPrivateMessageListTab, map);
    }

    /**
     * 进入聊天页面
     * entry:
     * 	session_entry–从消息列表点击进入私信列表页而来
     * homepage_entry–从个人主页点击私信按钮而来
     * avatar_entry–从个人详情页上点击私信按钮而来
     * type:
     * 	private_message——个体类型的私信信息，user_account
     *system_notice——系统发出官方公告消息，offical
     * unReadCount:未读消息条数
     * isFollowed:是否关注
     * stayTime:停留时间
     */
    public static void Message_EnterPrivateMessage(String entry, String type, int unReadCount, boolean isFollowed, long stayTime) {
        // Here local is added first and the five caller values follow; isFollowed false becomes
        // "false" and stayTime 1500 becomes "1500", with no unit conversion.
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, MessageUmengUtils.getLocal());

        map.put(KEY_ENTRY, entry);
        map.put(KEY_TYPE, type);
        map.put(KEY_UNREAD_COUNT, String.valueOf(unReadCount));
        map.put(KEY_IS_FOLLOWED, String.valueOf(isFollowed));
        map.put(KEY_STAY_TIME, String.valueOf(stayTime));

        UmengAnalytics.count(MessageAnalyticsEvent.Message_EnterPrivateMessage, map);
    }

    /**
     * 进入详情页面
     * entry:
     * 	header–从私信对话中点击自己头像或者对方头像
     */
    public static void Message_EnterProfilepage(String entry) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, MessageUmengUtils.getLocal());
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(MessageAnalyticsEvent.Message_EnterProfilepage, map);
    }

    /**
     * 点击跟对方私信页面右上角更多按钮
     */
    public static void Message_EnterPrivateMessageMore() {
        HashMap<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, MessageUmengUtils.getLocal());
        UmengAnalytics.count(MessageAnalyticsEvent.Message_EnterPrivateMessageMore, map);
    }

    /**
     * 拉黑用户
     */
    public static void Message_PrivateMessageBlock() {
        HashMap<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, MessageUmengUtils.getLocal());
        UmengAnalytics.count(MessageAnalyticsEvent.Message_PrivateMessageBlock, map);
    }

    /**
     * Unblock按钮，解除拉黑状态
     */
    public static void Message_PrivateMessageUnblock() {
        HashMap<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, MessageUmengUtils.getLocal());
        UmengAnalytics.count(MessageAnalyticsEvent.Message_PrivateMessageUnblock, map);
    }

    /**
     * 从私信页面中，点击更多按钮弹出的列表中，清除聊天记录
     */
    public static void Message_PrivateMessageDeleteChat() {
        HashMap<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, MessageUmengUtils.getLocal());
        UmengAnalytics.count(MessageAnalyticsEvent.Message_PrivateMessageDeleteChat, map);
    }

    /**
     * 和对方消息聊天区域，用户发送的消息
     */
    public static void Message_PrivateMessageSend(boolean isSendSuccess) {
        // Only the send result is reported and no local entry is added. MessageFragment calls this
        // with true from the SDK success callback and with false from the failure and exception
        // callbacks.
        Map<String, String> map = new HashMap<>();
        map.put(KEY_IS_SEND_SUCCESS, String.valueOf(isSendSuccess));
        UmengAnalytics.count(MessageAnalyticsEvent.Message_PrivateMessageSend, map);
    }

    /**
     * 消息列表点击官方消息，进入对应列表页面
     * entry:
     * 	session_entry–从【你的消息】列表点击跳转
     *  Notification_ENTRY–从点击小红点跳转
     * unReadCount:官方消息未读数量
     */
    public static void Message_EnterOfficalPrivateMessage(String entry, int unReadCount) {
        // Like the send event, this map holds only the caller's entry and unread count, without
        // the local entry.
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ENTRY, entry);
        map.put(KEY_UNREAD_COUNT, String.valueOf(unReadCount));
        UmengAnalytics.count(MessageAnalyticsEvent.Message_EnterOfficalPrivateMessage, map);
    }


    /**
     *type:
     * 	system_menu–临时弹窗的跳转
     * offical_entry–官方消息列表点击item跳转
     */
    public static void Message_ClickOfficalMessage(String type) {
        HashMap<String, String> map = new HashMap<>();
        // The type pair goes in through addEntryToMap as a SimpleEntry, the same route the local
        // entry takes, rather than through map.put.
        FrameworksUmengUtils.addEntryToMap(map, new AbstractMap.SimpleEntry<>(KEY_TYPE, type));
        FrameworksUmengUtils.addEntryToMap(map, MessageUmengUtils.getLocal());
        UmengAnalytics.count(MessageAnalyticsEvent.Message_ClickOfficalMessage, map);
    }
}
