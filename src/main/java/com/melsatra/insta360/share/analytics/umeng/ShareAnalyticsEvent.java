/*
 * Defines the fixed set of share-flow analytics events as enum constants, each carrying a string
 * identifier that it returns through IAnalyticsEvent.getEventId. The constructor stores the
 * identifier once per constant and nothing changes it afterward, so code that holds only the
 * interface can still report any constant. In every constant the identifier string is spelled
 * exactly like the constant name, so name() and getEventId() currently give the same text.
 * Renaming a constant does not change the reported identifier unless its string literal is changed
 * too.
 */
package com.melsatra.insta360.share.analytics.umeng;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

/**
 * This file saves all enum of share event reported to UM
 */
public enum ShareAnalyticsEvent implements IAnalyticsEvent {

    /**
     * Share page events: share-button clicks per content type, upload successes and in-progress
     * uploads, hot-tag, cover, export and error events.
     */
    SharePage_PanoImageClickShareBtn("SharePage_PanoImageClickShareBtn"),
    SharePage_LittlePlanetPhotoClickShareBtn("SharePage_LittlePlanetPhotoClickShareBtn"),
    SharePage_TemplateAnimationClickShareBtn("SharePage_TemplateAnimationClickShareBtn"),
    SharePage_PhotoShareTypeClickShareBtn("SharePage_PhotoShareTypeClickShareBtn"),
    SharePage_VideoShareTypeClickShareBtn("SharePage_VideoShareTypeClickShareBtn"),
    SharePage_CapturedVideoClickShareBtn("SharePage_CapturedVideoClickShareBtn"),
    SharePage_PanoVideoClickShareBtn("SharePage_PanoVideoClickShareBtn"),
    SharePage_PanoPhotoUploadSuccess("SharePage_PanoPhotoUploadSuccess"),
    SharePage_PanoVideoUploadSuccess("SharePage_PanoVideoUploadSuccess"),
    SharePage_FbPanoPhotoUploadSuccess("SharePage_FbPanoPhotoUploadSuccess"),
    SharePage_FbPanoVideoUploadSuccess("SharePage_FbPanoVideoUploadSuccess"),
    SharePage_FbLittlePlanetPhotoUploadSuccess("SharePage_FbLittlePlanetPhotoUploadSuccess"),
    SharePage_FbTemplateAnimationUploadSuccess("SharePage_FbTemplateAnimationUploadSuccess"),
    SharePage_FbWideAngleVideoUploadSuccess("SharePage_FbWideAngleVideoUploadSuccess"),
    SharePage_ShareFacebookPanoVideo("SharePage_ShareFacebookPanoVideo"),
    SharePage_ClickHotTagButton("SharePage_ClickHotTagButton"),
    SharePage_ChooseHotTag("SharePage_ChooseHotTag"),
    SharePage_Non360_ShareVideo("SharePage_Non360_ShareVideo"),
    SharePage_Non360_SharePhoto("SharePage_Non360_SharePhoto"),
    SharePage_PhotoExport("SharePage_PhotoExport"),
    SharePage_VideoExport("SharePage_VideoExport"),
    SharePage_Cover("SharePage_Cover"),
    SharePage_CoverConfirm("SharePage_CoverConfirm"),
    SharePage_ShareError("SharePage_ShareError"),
    SharePage_Export0Error("SharePage_Export0Error"),
    SharePage_FbPanoVideoUploading("SharePage_FbPanoVideoUploading"),
    SharePage_FbWideAngleVideoUploading("SharePage_FbWideAngleVideoUploading"),
    SharePage_PanoVideoUploading("SharePage_PanoVideoUploading"),

    /**
     * Events not tied to one share page: album sharing, the login page opened by starting a share,
     * and generic export and share outcomes.
     */
    ShareAlbum_Sequence("ShareAlbum_Sequence"),
    ShareAlbum_Share("ShareAlbum_Share"),
    User_EnterLoginPageByStartSharing("User_EnterLoginPageByStartSharing"),
    Export_StartExporting("Export_StartExporting"),
    Export_Success("Export_Success"),
    Export_Failed("Export_Failed"),
    Share_Success("Share_Success"),
    Share_Failed("Share_Failed"),

    /**
     * Photo share page events, from entering the page through cancel, failure and open-app
     * actions.
     */
    PhotoPlayback_IntoSharePage("PhotoPlayback_IntoSharePage"),
    PhotoSharePage_PanoImageClickShareBtn("PhotoSharePage_PanoImageClickShareBtn"),
    PhotoSharePage_Cancel("PhotoSharePage_Cancel"),
    PhotoSharePage_ShareFailed("PhotoSharePage_ShareFailed"),

    PhotoSharePage_ExportCancel("PhotoSharePage_ExportCancel"),
    PhotoSharePage_OpenAPP("PhotoSharePage_OpenAPP"),

    PhotoSharePage_ExportSuccessCancel("PhotoSharePage_ExportSuccessCancel"),

    /**
     * Video share page counterparts of the photo page events.
     */
    VideoSharePage_IntoSharePage("VideoSharePage_IntoSharePage"),
    VideoSharePage_ShareSuccess("VideoSharePage_ShareSuccess"),
    VideoSharePage_ShareFailed("VideoSharePage_ShareFailed"),
    VideoSharePage_ExportCancel("VideoSharePage_ExportCancel"),
    VideoSharePage_ExportSuccessOpenAPP("VideoSharePage_ExportSuccessOpenAPP"),
    VideoSharePage_ExportSuccessCancel("VideoSharePage_ExportSuccessCancel"),
    /**
     * The lone semicolon ends the constant list so the field and constructor can follow.
     */
    ;

    /**
     * Set only by the constructor; this is the identifier reported for the constant.
     */
    private String mEventId;

    ShareAnalyticsEvent(String eventId) {
        this.mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }
}
