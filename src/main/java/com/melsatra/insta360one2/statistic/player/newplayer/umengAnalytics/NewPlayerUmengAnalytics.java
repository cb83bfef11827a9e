/*
 * Static one-call reporters for player screen events: each method builds an optional String
 * attribute map and passes it with the NewPlayerUmengAnalyticsEvent of the same name to
 * UmengAnalytics.count. Methods without parameters send the bare event; boolean parameters become
 * the strings "true" or "false"; String parameters are stored without checks, and the public
 * constants here are the values those parameters take. No state is kept beyond the logger, which
 * only the delete-record path uses.
 */
package com.melsatra.insta360one2.statistic.player.newplayer.umengAnalytics;

import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360one2.statistic.player.newplayer.serverAnalytics.model.NewPlayerEditData;

import java.util.HashMap;

public class NewPlayerUmengAnalytics {

    private static Logger sLogger = Logger.getLogger(NewPlayerUmengAnalytics.class);

    /**
     * Values for the from attribute of PlaybackVideo_StartTutorial.
     */
    public static final String START_TUTORIAL_FROM_AUTO = "auto";
    public static final String START_TUTORIAL_FROM_MORE = "more";

    /**
     * Values for the from attribute of PlaybackVideo_BackEditHome.
     */
    public static final String BACK_EDIT_HOME_FROM_TRIM = "trim";
    public static final String BACK_EDIT_HOME_FROM_SPEED = "speed";

    /**
     * Same strings as the delete-video pair below, so the attribute value alone does not tell the
     * two events apart; the event id does.
     */
    public static final String CLICK_CLEAR_ALL_FC_CONFIRM = "confirm";
    public static final String CLICK_CLEAR_ALL_FC_CANCEL = "cancel";

    public static final String DELETE_VIDEO_CONFIRM = "confirm";
    public static final String DELETE_VIDEO_CANCEL = "cancel";

    /**
     * Values for the type attribute of PlaybackVideo_ClickWaterSitch.
     */
    public static final String WATER_PROOF_CASE_STITCH_WITHOUT_CALIBRATION = "stitchWithoutCalibration";
    public static final String WATER_PROOF_CASE_GO_CALIBRATE = "goCalibrate";
    public static final String WATER_PROOF_CASE_CANCEL = "cancel";

    /**
     * deleteOperation values written by PlaybackVideo_DeleteFC, chosen from the record's type
     * rather than passed in by the caller.
     */
    public static final String DELETE_OPERATION_SMART_TRACK = "smartTrack";
    public static final String DELETE_OPERATION_LOOK_HERE = "pivotPoint";
    public static final String DELETE_OPERATION_FREE_CAPTURE = "viewFinder";

    /**
     * Values for the stopReason attribute of PlaybackVideo_StopTrack.
     */
    public static final String STOP_TRACT_REASON_FOR_CLICK_STOP = "closeStop";
    public static final String STOP_TRACT_REASON_FOR_LOSE_TARGET = "loseTarget";
    public static final String STOP_TRACT_REASON_FOR_LIMIT_POSITION = "limitPosition";
    public static final String STOP_TRACT_REASON_FOR_LIMIT_VIDEO_FINISH = "videoFinish";

    /**
     * from is stored as given; a null argument goes into the map as a null value, since HashMap
     * accepts it.
     */
    public static void PlaybackVideo_StartTutorial(String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_StartTutorial, map);
    }

    public static void PlaybackVideo_FinishTutorial() {
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_FinishTutorial);
    }

    public static void PlaybackVideo_SkipTutorial() {
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_SkipTutorial);
    }

    public static void PlaybackVideo_ClickCrop() {
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_ClickCrop);
    }

    public static void PlaybackVideo_ClickEdit() {
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_ClickEdit);
    }

    public static void PlaybackVideo_ClickMore() {
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_ClickMore);
    }

    public static void PlaybackVideo_ClickPlay() {
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_ClickPlay);
    }

    /**
     * Concatenating with an empty string turns isSave into "true" or "false", because the map
     * holds only strings.
     */
    public static void PlaybackVideo_OutViewFinder(boolean isSave) {
        HashMap<String, String> map = new HashMap<>();
        map.put("isSave", "" + isSave);
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_OutViewFinder, map);
    }

    public static void PlaybackVideo_OutEdit(boolean isSave) {
        HashMap<String, String> map = new HashMap<>();
        map.put("isSave", "" + isSave);
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_OutEdit, map);
    }

    public static void PlaybackVideo_DeleteFC(INewPlayerView.Record record) {
        // A null record is logged and dropped, so no event is counted for it.
        if (record == null) {
            sLogger.e("record is null!");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        new NewPlayerEditData.DeleteOperation();
        // Each of the three handled types sets one deleteOperation value, e.g. a SMARTTRACK record
        // sends "smartTrack"; any other type leaves the map empty, but the event is still counted.
        switch (record.getType()) {
            case PIVOTPOINT:
                map.put("deleteOperation", DELETE_OPERATION_LOOK_HERE);
                break;
            case SMARTTRACK:
                map.put("deleteOperation", DELETE_OPERATION_SMART_TRACK);
                break;
            case VIEWFINDER:
                map.put("deleteOperation", DELETE_OPERATION_FREE_CAPTURE);
                break;
        }
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_DeleteFC, map);
    }

    public static void PlaybackVideo_StopTrack(String stopReason) {
        HashMap<String, String> map = new HashMap<>();
        map.put("stopReason", stopReason);
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_StopTrack, map);
    }

    public static void PlaybackVideo_ClickFilter() {
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_ClickFilter);
    }

    public static void PlaybackVideo_ClickTrim() {
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_ClickTrim);
    }

    public static void PlaybackVideo_ClickMusic() {
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_ClickMusic);
    }

    public static void PlaybackVideo_ClickSpeed() {
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_ClickSpeed);
    }

    public static void PlaybackVideo_BackEditHome(String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_BackEditHome, map);
    }

    public static void PlaybackVideo_ClickClearAllFC(String operation) {
        HashMap<String, String> map = new HashMap<>();
        map.put("operation", operation);
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_ClickClearAllFC, map);
    }

    /**
     * Same boolean-to-string conversion as above, under the isOn key, which ClickOptimizeStiching
     * and ClickLogo also use.
     */
    public static void PlaybackVideo_ClickStabilization(boolean isOn) {
        HashMap<String, String> map = new HashMap<>();
        map.put("isOn", "" + isOn);
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_ClickStabilization, map);
    }

    public static void PlaybackVideo_ClickOptimizeStiching(boolean isOn) {
        HashMap<String, String> map = new HashMap<>();
        map.put("isOn", "" + isOn);
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_ClickOptimizeStiching, map);
    }

    public static void PlaybackVideo_ClickWaterSitch(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_ClickWaterSitch, map);
    }

    public static void PlaybackVideo_DownloadFromCamera() {
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_DownloadFromCamera);
    }

    public static void PlaybackVideo_DeleteVideo(String operation) {
        HashMap<String, String> map = new HashMap<>();
        map.put("operation", operation);
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_DeleteVideo, map);
    }

    public static void PlaybackVideo_ClickLogo(boolean isOn) {
        HashMap<String, String> map = new HashMap<>();
        map.put("isOn", "" + isOn);
        UmengAnalytics.count(NewPlayerUmengAnalyticsEvent.PlaybackVideo_ClickLogo, map);
    }
}
