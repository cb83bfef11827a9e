/*
 * Turns a work's saved playback settings into INewPlayerView.PlayerParams for the share flow. For
 * panoramic videos it restores the saved record through RecordUtils and copies trim, motion blur,
 * drifter, background music, speed sections, view mode and dashboard settings; without a saved
 * record only a default view mode is set. Every other work yields null.
 */
package com.melsatra.insta360one2.app.dependency;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360one2.player.newPlayer.RecordUtils;
import com.melsatra.insta360one2.player.newPlayer.ViewModeUtils;
import com.melsatra.insta360one2.player.newPlayer.data.PlayerSaveData;

public class DependencyUtils {

    private static final Logger sLogger = Logger.getLogger(DependencyUtils.class);

    public static INewPlayerView.PlayerParams getPlayerParams(IWork iWork) {
        // player params are only built for panoramic videos
        if (iWork.isVideo() && !iWork.isUnPanorama()) {
            // Null when no saved record exists for this work; the else branch below then sets only
            // the default view mode.
            PlayerSaveData playerSaveData = RecordUtils.resumeRecord(iWork);
            INewPlayerView.PlayerParams playerParams = new INewPlayerView.PlayerParams();
            if (null != playerSaveData) {
                playerParams.setMotionBlur(playerSaveData.isMotionBlur());
                playerParams.setDrifterOptimize(playerSaveData.isDrifferOptimize());
                playerParams.setRecordList(playerSaveData.getRecordList());
                playerParams.setTrimStart(playerSaveData.getTrimStart());
                // A non-positive trim end is treated as bad data and replaced by the full
                // duration; for example trimEnd 0 on a 15000 ms video becomes 15000.
                if (playerSaveData.getTrimEnd() <= 0) {
                    sLogger.e("dirty data trimEnd wrong.");
                    playerParams.setTrimEnd(iWork.getDurationInMs());
                } else {
                    playerParams.setTrimEnd(playerSaveData.getTrimEnd());
                }

                playerParams.setBgmUrl(playerSaveData.getBgmUrl());
                playerParams.setBgmDuration(playerSaveData.getBgmDuration());
                playerParams.setBgmWeight(playerSaveData.getBgmWeight());
                playerParams.setBgmOffset(playerSaveData.getBgmOffset());
                playerParams.setSpeedSectionList(playerSaveData.getSpeedSectionList());
                // If the name lookup yields null, the next check replaces it with the work's
                // default view mode, so a view mode is set on every path that returns params.
                playerParams.setViewMode(ViewModeUtils.getViewModeByName(playerSaveData.getViewModeName()));

                if (playerParams.getViewMode() == null) {
                    playerParams.setViewMode(ViewModeUtils.getDefaultViewMode(iWork));
                }

                playerParams.setDashBoardSpeedOn(playerSaveData.isDashBoardSpeedOn());
                playerParams.setDashBoardElevationOn(playerSaveData.isDashBoardElevationOn());
                playerParams.setDashBoardDirectionOn(playerSaveData.isDashBoardDirectionOn());
                playerParams.setDashBoardDistanceOn(playerSaveData.isDashBoardDistanceOn());
                playerParams.setDashBoardGradeOn(playerSaveData.isDashBoardGradeOn());
                playerParams.setDashBoardTrackOn(playerSaveData.isDashBoardTrackOn());
                playerParams.setDashBoardUnitSystem(playerSaveData.getDashBoardUnitSystem());
            } else {
                playerParams.setViewMode(ViewModeUtils.getDefaultViewMode(iWork));
            }

            return playerParams;
        }
        // Photos and non-panoramic videos get null, which share passes on to the share API
        // unchanged.
        return null;
    }


}
