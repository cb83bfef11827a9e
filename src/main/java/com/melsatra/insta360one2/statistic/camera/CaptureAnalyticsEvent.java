/*
 * Defines the fixed set of camera-page analytics events as enum constants, each holding the string
 * ID that it reports through the IAnalyticsEvent interface. Callers pick a constant and read its
 * ID with getEventId; the constructor sets the ID once, when the enum class initialises, and
 * nothing in this enum reassigns it.
 */
package com.melsatra.insta360one2.statistic.camera;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

/**
 * Implementing IAnalyticsEvent lets any constant be passed where the analytics framework expects
 * an event, and each event exists as exactly one shared instance.
 */
public enum CaptureAnalyticsEvent implements IAnalyticsEvent {

    /**
     * The string in parentheses is the ID reported for the event, not the constant's name.
     * Renaming a constant leaves its reported ID unchanged, while editing the string changes what
     * gets recorded.
     */
    CameraPage_Enter("CameraPage_Enter"),
    CameraPage_ClickConnectionProblemBtn("CameraPage_ClickConnectionProblemBtn"),
    CameraPage_SwitchToRecordMode("CameraPage_SwitchToRecordMode"),
    CameraPage_SwitchToPhotoMode("CameraPage_SwitchToPhotoMode"),
    CameraPage_SwitchToLiveMode("CameraPage_SwitchToLiveMode"),
    CameraPage_SwitchToLiveAnimationMode("DameraPage_SwitchToLiveAnimationMode"),
    CameraPage_ClickLiveBtn("CameraPage_ClickLiveBtn"),
    CameraPage_ClickTakePhotoBtn("CameraPage_ClickTakePhotoBtn"),
    CameraPage_CaptureSuccess("CameraPage_CaptureSuccess"),
    CameraPage_ClickRecordBtn("CameraPage_ClickRecordBtn"),
    CameraPage_RecordSuccess("CameraPage_RecordSuccess"),
    CameraPage_RecordStopQucik("CameraPage_RecordStopQucik"),
    CameraPage_EnterAlbumPageViaThumbnailAfterTakePhoto("CameraPage_EnterAlbumPageViaThumbnailAfterTakePhoto"),
    CameraPage_EnterAlbumPageViaThumbnailAfterRecord("CameraPage_EnterAlbumPageViaThumbnailAfterRecord"),
    CameraPage_Click360LiveBtn("CameraPage_Click360LiveBtn"),
    CameraPage_ClickAnimationLiveBtn("CameraPage_ClickAnimationLiveBtn"),
    CameraPgae_ClickLiveBtnWithFB("CameraPgae_ClickLiveBtnWithFB"),
    CameraPgae_ClickLiveBtnWithYoutube("CameraPgae_ClickLiveBtnWithYoutube"),
    CameraPgae_ClickLiveBtnWithWeibo("CameraPgae_ClickLiveBtnWithWeibo"),
    CameraPgae_ClickLiveBtnWithOther("CameraPgae_ClickLiveBtnWithOther"),
    CameraPage_LiveAuthorizeSuccess("CameraPage_LiveAuthorizeSuccess"),
    CameraPage_LivePushSuccess("CameraPage_LivePushSuccess"),
    CameraPage_YoutubeCreateRoomSuccess("CameraPage_YoutubeCreateRoomSuccess"),
    CameraPage_StopLive("CameraPage_StopLive"),
    CameraPage_StopLiveSuccess("CameraPage_StopLiveSuccess"),
    CameraPage_ChoosePlatformClickFB("CameraPage_ChoosePlatformClickFB"),
    CameraPage_ChoosePlatformClickYoutube("CameraPage_ChoosePlatformClickYoutube"),
    CameraPage_ChoosePlatformClickPeriscope("CameraPage_ChoosePlatformClickPeriscope"),
    CameraPage_ChoosePlatformClickWeibo("CameraPage_ChoosePlatformClickWeibo"),
    CameraPage_ChoosePlatformClickOther("CameraPage_ChoosePlatformClickOther"),
    CameraPage_ClickLinkToFB("CameraPage_ClickLinkToFB"),
    CameraPage_LinkToFBSuccess("CameraPage_LinkToFBSuccess"),
    CameraPage_ClickLinkToYoutube("CameraPage_ClickLinkToYoutube"),
    CameraPage_LinkToYoutubeSuccess("CameraPage_LinkToYoutubeSuccess"),
    CameraPage_LinkToWeibo("CameraPage_LinkToWeibo"),
    CameraPage_LinkToWeiboSuccess("CameraPage_LinkToWeiboSuccess"),
    CameraPage_FacebookLiveStop("CameraPage_FacebookLiveStop"),
    CameraPage_PeriscopeLiveStop("CameraPage_PeriscopeLiveStop"),
    CameraPage_YoutubeLiveStop("CameraPage_YoutubeLiveStop"),
    CameraPage_WeiboLiveStop("CameraPage_WeiboLiveStop"),
    CameraPage_RTMPLiveStop("CameraPage_RTMPLiveStop"),
    CameraPage_FacebookAnimationLiveStop("CameraPage_FacebookAnimationLiveStop"),
    CameraPage_PeriscopeAnimationLiveStop("CameraPage_PeriscopeAnimationLiveStop"),
    CameraPage_YoutubeAnimationLiveStop("CameraPage_YoutubeAnimationLiveStop"),
    CameraPage_WeiboAnimationLiveStop("CameraPage_WeiboAnimationLiveStop"),
    CameraPage_RTMPAnimationLiveStop("CameraPage_RTMPAnimationLiveStop"),
    CameraPage_ShootError("CameraPage_ShootError"),
    /**
     * The semicolon ends the constant list, so new events go before it, each with its own ID
     * string.
     */
    CameraPage_StopRecordError("CameraPage_StopRecordError");

    /**
     * Written only by the constructor, so it stays fixed for the life of each constant even though
     * it is not final.
     */
    private String mEventId;

    /**
     * Runs once per constant during class initialisation, so CameraPage_Enter, for example, has
     * its ID before any caller can reach it.
     */
    private CaptureAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    /**
     * Returns the stored string exactly as declared, with no lookup or formatting.
     */
    @Override
    public String getEventId() {
        return mEventId;
    }

}
