/*
 * Sends tutorial counting events to Umeng through the framework's UmengAnalytics. Each method
 * builds a fresh parameter map and adds its own keys. It then adds the locale entry and the system
 * language entry, and counts the matching TutorialAnalyticsEvent. The locale comes from the host
 * dependency held by the Tutorial singleton.
 */
package com.melsatra.insta360.tutorial.analytics.umeng;

import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.tutorial.module.Tutorial;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class TutorialUmengAnalytics {

    /**
     * Key under which getLocal puts the locale reported by the host.
     */
    private static final String KEY_LOCAL = "local";

    /**
     * 事件：  进入Tutorial  Tutorial_Enter
     * 事件类型：  计数事件
     * 属性：
     * local: 国家地区
     * language: 系统语言
     */
    public static void enterTutorial(){
        Map<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        UmengAnalytics.count(TutorialAnalyticsEvent.Tutorial_Enter, params);
    }

    /**
     * 事件：  子Tab页操作 Tutorial_Tab_Enter
     * 事件类型： 计数
     * 属性
     * tabID: 子tab的类型
     * local: 国家地区
     * language: 系统语言
     */
    public static void openSubTab(long tabID){
        Map<String, String> params = new HashMap<>();
        // The long id becomes a string by concatenation, so tab 7 is sent as "7".
        params.put("tabID", tabID + "");
        FrameworksUmengUtils.addEntryToMap(params, getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        UmengAnalytics.count(TutorialAnalyticsEvent.Tutorial_Tab_Enter, params);
    }

    /**
     * 事件：  教程分享点击操作 Tutorial_Click
     * 事件类型： 计数
     * 属性
     * tabID: 子tab的类型
     * coverType: "video" 视频，"image" 图片
     * local: 国家地区
     * language: 系统语言
     */
    public static void clickTutorialItem(long tabID, boolean isVideo){
        Map<String, String> params = new HashMap<>();
        params.put("tabID", tabID + "");
        // coverType takes only two values: "video" when isVideo is true, otherwise "image".
        params.put("coverType", isVideo ? "video" : "image");
        FrameworksUmengUtils.addEntryToMap(params, getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        UmengAnalytics.count(TutorialAnalyticsEvent.Tutorial_Click, params);
    }

    /**
     * 事件：  分享点赞操作 Tutorial_Like
     * 事件类型： 计数
     * 属性
     * local: 国家地区
     * language: 系统语言
     */
    public static void likeTutorialItem(){
        // Like and unlike events carry no tab or tutorial id, only the locale and the language,
        // unlike the click event.
        Map<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        UmengAnalytics.count(TutorialAnalyticsEvent.Tutorial_Like, params);
    }

    /**
     * 事件：  分享取消点赞操作 Tutorial_LikeCancel
     * 事件类型： 计数
     * 属性
     * local: 国家地区
     * language: 系统语言
     */
    public static void unLikeTutorialItem(){
        Map<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        UmengAnalytics.count(TutorialAnalyticsEvent.Tutorial_LikeCancel, params);
    }

    /**
     * Never returns null: a null locale from the dependency is replaced by "Unknown", so callers
     * always get an entry with a value.
     */
    private static Map.Entry<String, String> getLocal() {
        String local = Tutorial.getInstance().getDependency().getAnalyticsLocal();
        if (local != null) {
            return new AbstractMap.SimpleEntry<>(KEY_LOCAL, local);
        } else {
            return new AbstractMap.SimpleEntry<>(KEY_LOCAL, "Unknown");
        }
    }
}
