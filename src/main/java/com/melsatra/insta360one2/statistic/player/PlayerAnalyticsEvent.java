/*
 * Defines the event identifiers that the playback page reports to the analytics framework. Each
 * constant stores a string id that is spelled exactly like the constant's name, and getEventId
 * returns it. The events cover viewing photos and videos, filter and beauty use, display-mode, VR
 * and gyro switches, sharing, sticker editing, export and player errors. Because the id is kept in
 * a field, renaming a constant in code does not change the id that gets reported.
 */
package com.melsatra.insta360one2.statistic.player;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

/**
 * Implements IAnalyticsEvent so that any constant can be passed straight to UmengAnalytics.count.
 */
public enum  PlayerAnalyticsEvent implements IAnalyticsEvent {

    PlaybackPage_Enter("PlaybackPage_Enter"),//播放页_浏览（照片）

    PlaybackPage_ViewPhoto("PlaybackPage_ViewPhoto"),//播放页_查看照片

    PlaybackPage_ClickScreenshoot("PlaybackPage_ClickScreenshoot"),//播放页_截图（点击截图按钮）

    PlaybackPage_SavePhotoBeauty("PlaybackPage_SavePhotoBeauty"),//播放页_保存照片美颜

    PlaybackPage_ClickBeauty("PlaybackPage_ClickBeauty"),//播放页_点击美颜按钮

    PlaybackPage_SavePhotoFilter("PlaybackPage_SavePhotoFilter"),//播放页_保存照片滤镜

    PlaybackPage_ClickFilter("PlaybackPage_ClickFilter"),//播放页_点击滤镜按钮

    PlaybackPage_ViewPhotoChangeMode("PlaybackPage_ViewPhotoChangeMode"),//播放页_照片显示模式切换

    //播放页_浏览（视频）
    PlaybackPage_ViewVideo("PlaybackPage_ViewVideo"),

    //播放页_继续播放完毕播放器界面
    PlaybackPage_ViewVideoDone("PlaybackPage_ViewVideoDone"),

    PlaybackPage_SaveVideoBeauty("PlaybackPage_SaveVideoBeauty"),//播放页_保存视频美颜

    PlaybackPage_SaveVideoFilter("PlaybackPage_SaveVideoFilter"),//播放页_保存视频滤镜

    PlaybackPage_ViewVideoChangeMode("PlaybackPage_ViewVideoChangeMode"),//播放页_视频显示模式切换

    PlaybackPage_SwitchToVRMode("PlaybackPage_SwitchToVRMode"),//播放页_切换到VR模式

    PlaybackPage_SwitchToNormalMode("PlaybackPage_SwitchToNormalMode"),//播放页_切换到普通模式

    PlaybackPage_SwitchToGyroController("PlaybackPage_SwitchToGyroController"),//播放页_在是否启用陀螺仪中切换

    PlaybackPage_EnterFromCameraPageClickShareImage("PlaybackPage_EnterFromCameraPageClickShareImage"),//播放页_相机页进入,点击分享(照片)

    PlaybackPage_EnterFromAlbumPageClickShareImage("PlaybackPage_EnterFromAlbumPageClickShareImage"),//播放页_相册页进入,点击分享(照片)

    PlaybackPage_EnterFromCameraPageClickShareVideo("PlaybackPage_EnterFromCameraPageClickShareVideo"),//播放页_相机页进入,点击分享(视频)

    PlaybackPage_EnterFromAlbumPageClickShareVideo("PlaybackPage_EnterFromAlbumPageClickShareVideo"),//播放页_相册页进入,点击分享(视频)

    PlaybackPage_PhotoPageClickShare("PlaybackPage_PhotoPageClickShare"),//播放页_照片界面点击分享

    PlaybackPage_VideoPageClickShare("PlaybackPage_VideoPageClickShare"),//播放页_视频界面点击分享

    PlaybackPage_ViewPhotoSelectPlatform("PlaybackPage_ViewPhotoSelectPlatform"),//播放页_照片分享点击社交平台

    PlaybackPage_ViewVideoSelectPlatform("PlaybackPage_ViewVideoSelectPlatform"),//播放页_视频分享点击社交平台

    PlaybackPage_OpenAutoImageCalibration("PlaybackPage_OpenAutoImageCalibration"),//播放页_OpenAutoImageCalibration

    PlaybackPage_CloseAutoImageCalibration("PlaybackPage_CloseAutoImageCalibration"),//播放页_CloseAutoImageCalibration

    PlaybackPage_ClickEnterStickerMode("PlaybackPage_ClickEnterStickerMode"),//播放页_点击进入Sticker编辑

    PlaybackPage_ClickExitStickerMode("PlaybackPage_ClickExitStickerMode"),//播放页_点击退出Sticker编辑

    PlaybackPage_ClickFinishSticker("PlaybackPage_ClickFinishSticker"),//播放页_点击完成Sticker编辑

    PlaybackPage_ClickAutoSticker("PlaybackPage_ClickAutoSticker"),//播放页_点击Sticker自动添加Text

    /**
     * The suffixes 0 and 1 separate the off and on variants into two distinct events, not one
     * event with a parameter.
     */
    PlaybackPage_ClickWaterproof0("PlaybackPage_ClickWaterproof0"),//播放页_点击取消防水打印

    PlaybackPage_ClickWaterproof1("PlaybackPage_ClickWaterproof1"),//播放页_点击打开防水打印

    PlaybackPage_360PhotoExport("PlaybackPage_360PhotoExport"),//播放页_导出照片

    PlaybackPage_360VideoExport("PlaybackPage_360VideoExport"),//播放页_视频导出

    PlaybackPage_PlayerError("PlaybackPage_PlayerError"),//播放页_播放器发生异常

    /**
     * The lone semicolon ends the constant list so that the field, constructor and method can
     * follow.
     */
    ;

    /**
     * Holds the string sent as the event id. It is set once by the constructor and never
     * reassigned, although it is not declared final.
     */
    private String mEventId;

    PlayerAnalyticsEvent(String eventId) {
        // Each constant passes its own literal, so the reported id stays the same even if the
        // constant is renamed later.
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        // Returns the stored literal rather than name(), so the value sent depends only on the
        // string in the constant's declaration.
        return mEventId;
    }
}
