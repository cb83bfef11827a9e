/*
 * Lists the analytics events for the bullet-time preview and editing screens. Each constant
 * carries the event id string reported to analytics, which matches the constant's name.
 */
package com.melsatra.insta360one2.statistic.bullettime;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

/**
 * 环绕时间相关的点击，进入
 */
public enum BulletTimeAnalyticsEvent implements IAnalyticsEvent{

    //进入预览界面
    Bullettime_Open("Bullettime_Open"),
    //预览&编辑首次引导
    Bullettime_Tutorial("Bullettime_Tutorial"),
    //长按改变播放速度
    Bullettime_PlaybackPageSpeed("Bullettime_PlaybackPageSpeed"),
    //点击垂直居中展示区域&图层面板
    Bullettime_EnterFilter("Bullettime_EnterFilter"),
    //图层面板内点击图标切换图层
    Bullettime_ClickFilter("Bullettime_ClickFilter"),
    //点击截屏按钮
    Bullettime_Screenshot("Bullettime_Screenshot"),
    //点击编辑按钮
    Bullettime_Edit("Bullettime_Edit"),
    //编辑时长
    Bullettime_EditSpeed("Bullettime_EditSpeed"),
    //点击删除按钮
    Bullettime_ClickDelete("Bullettime_ClickDelete"),
    //点击预览按钮
    Bullettime_ClickPreview("Bullettime_ClickPreview"),
    //点击保存按钮
    Bullettime_ClickSave("Bullettime_ClickSave");

    /**
     * Set once by the constructor and returned unchanged by getEventId.
     */
    private String mEventId;

    BulletTimeAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }
}
