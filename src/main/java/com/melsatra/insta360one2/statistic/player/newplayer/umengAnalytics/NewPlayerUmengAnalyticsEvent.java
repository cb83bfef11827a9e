/*
 * Event identifiers reported through UmengAnalytics: each constant carries an id string, here
 * identical to the constant's own name, and getEventId returns it to satisfy IAnalyticsEvent.
 * Because the id is stored apart from the name, renaming a constant leaves the reported id
 * unchanged unless the string is edited too, and editing the string alone changes what gets
 * reported.
 */
package com.melsatra.insta360one2.statistic.player.newplayer.umengAnalytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum  NewPlayerUmengAnalyticsEvent implements IAnalyticsEvent {
    PlaybackVideo_StartTutorial("PlaybackVideo_StartTutorial"),
    PlaybackVideo_FinishTutorial("PlaybackVideo_FinishTutorial"),
    PlaybackVideo_SkipTutorial("PlaybackVideo_SkipTutorial"),
    PlaybackVideo_ClickCrop("PlaybackVideo_ClickCrop"),
    PlaybackVideo_ClickEdit("PlaybackVideo_ClickEdit"),
    PlaybackVideo_ClickMore("PlaybackVideo_ClickMore"),
    PlaybackVideo_ClickPlay("PlaybackVideo_ClickPlay"),
    PlaybackVideo_OutViewFinder("PlaybackVideo_OutViewFinder"),
    PlaybackVideo_OutEdit("PlaybackVideo_OutEdit"),
    PlaybackVideo_DeleteFC("PlaybackVideo_DeleteFC"),
    PlaybackVideo_StopTrack("PlaybackVideo_StopTrack"),
    PlaybackVideo_ClickFilter("PlaybackVideo_ClickFilter"),
    PlaybackVideo_ClickTrim("PlaybackVideo_ClickTrim"),
    PlaybackVideo_ClickMusic("PlaybackVideo_ClickMusic"),
    PlaybackVideo_ClickSpeed("PlaybackVideo_ClickSpeed"),

    PlaybackVideo_BackEditHome("PlaybackVideo_BackEditHome"),
    PlaybackVideo_ClickClearAllFC("PlaybackVideo_ClickClearAllFC"),
    PlaybackVideo_ClickStabilization("PlaybackVideo_ClickStabilization"),
    PlaybackVideo_ClickOptimizeStiching("PlaybackVideo_ClickOptimizeStiching"),

    PlaybackVideo_ClickWaterSitch("PlaybackVideo_ClickWaterSitch"),

    PlaybackVideo_DownloadFromCamera("PlaybackVideo_DownloadFromCamera"),

    PlaybackVideo_DeleteVideo("PlaybackVideo_DeleteVideo"),
    PlaybackVideo_ClickLogo("PlaybackVideo_ClickLogo"),
    ;

    /**
     * Set once by the constructor and never reassigned afterwards.
     */
    private String mEventId;

    NewPlayerUmengAnalyticsEvent(String eventId) {
        this.mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }
}
