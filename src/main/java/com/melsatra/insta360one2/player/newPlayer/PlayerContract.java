/*
 * Defines the MVP contract for the player page: a View that PlayerActivity's fragment side
 * implements, and a Presenter that drives it. View extends IPlayerPageView<Presenter>, so each
 * view is typed to this Presenter. The view exposes viewing orientation (gyroscope and gesture
 * quaternions, roll, pitch, fov, distance), dialogs, dashboard and record-point display, and
 * view-finder state. The presenter takes user actions such as gestures, optimization toggles,
 * snapshots, smart tracking and view-finder control, and reads results back through getRecordList
 * and the is… queries. PlayerActivity forwards its results to onActivityResult2.
 */
package com.melsatra.insta360one2.player.newPlayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360one2.player.PlayerSettingHelper;
import com.melsatra.insta360one2.player.base.IPlayerPagePresenter;
import com.melsatra.insta360one2.player.base.IPlayerPageView;
import com.melsatra.insta360one2.player.newPlayer.widget.PlayerProgressBar;

import java.util.List;

import org.rajawali3d.math.Quaternion;

public interface PlayerContract {

    interface View extends IPlayerPageView<Presenter> {

        @Override
        Quaternion getHeadTrackerQuaternion(); // 陀螺仪当前角度

        @Override
        Quaternion getGestureControllerQuaternion(); // 手势当前角度

        double getHeadTrackerRoll(); // 陀螺仪当前roll

        double getHeadTrackerPitch(); // 陀螺仪当前Pitch

        void setHeaderTrackerEnabled(boolean enabled);

        double[] getLongPressEventAxis(); // 长按播放器在播放器上的位置

        void hidePlayerMenu(); // 隐藏PlayerMenu

        void stopSmartTrack(); // 停止SmartTrack

        void startSmartTrack(); // 开始SmartTrack

        /**
         * The old-scheme panorama mode and the new scheme are passed as separate ints next to the
         * output path.
         */
        void export(String path, int oldSchemePanoramaMode, int newScheme);

        void setPlayWithAngle(boolean playWithAngle);

        void setFov(double fov); // 设置fov

        void setDistance(double distance); // 设置distance

        @Override
        double getDistance(); // 获取distance

        @Override
        double getFov(); // 获取fov

        /**
         * The azimuth and polar angles passed with the lock status give the angle to hold.
         */
        void setHeadTrackerLockStatus(boolean isOn, double azimuth, double polar); // 锁定roll锁定角度

        void resetBeautyFilter();

        void resetStyleFilter();

        void showDashBoardGpsDataMissingDialog();

        void showShellStitchConfirmDialog(DialogFragment fragment);

        void showLongPressMenu();

        void resetViewAngle();

        void updatePlayerSettingPopupWindowCameraWorkDownloadStatus();

        void showDoingOptimizedDialog(PlayerSettingHelper.OperationType operationType);

        void hideOptimizedDialog();

        void showCancelingOptimizedDialog();

        void updateDebugText();

        void setVerticalGestureEnabled(boolean verticalGestureEnabled);

        Activity getActivity();

        /**
         * Each boolean switches one dashboard metric on or off, and unitSystem picks the units
         * used to show them.
         */
        void editDashBoard(boolean speed, boolean altitude, boolean distance, boolean heart, boolean cadence, boolean time, INewPlayerView.UnitSystem unitSystem);

        void setViewFinderEnable(boolean visible);

        void setViewFinderControllerValue(float value);

        void editRecordList(List<INewPlayerView.Record> records);

        void clearPoint();

        /**
         * The one-argument overload targets a given Record; the no-argument form takes no record.
         */
        void showPoint(INewPlayerView.Record record);

        void showPoint();

        boolean isCurrentPoint(INewPlayerView.Record record);

        /**
         * Matches setHeadTrackerLockStatus, but only an azimuth is passed.
         */
        void setHeadTrackerRollStatus(boolean enable, double azimuth);

        void hideThumbnail();

        void clearProgressDelete();

        void setApplyViewAngle(boolean apply);

        void hideFreeCapture();

        void showResetVideoDialog();

        /**
         * The cancel listener lets the caller react when the user dismisses the loading indicator.
         */
        @Override
        void showLoading(boolean show, DialogInterface.OnCancelListener onCancelListener);
    }

    interface Presenter extends IPlayerPagePresenter {

        /**
         * Supplies the listener that PlayerProgressBar reports free-capture events to.
         */
        PlayerProgressBar.IFreeCaptureListener getFreeCaptureListener();

        void makePoint(); // 当前时间点打标记

        boolean isCurrentPositionFreeCaptured();

        void clearAllFreeCapture();

        void enterViewFinder();

        /**
         * isSave decides whether the view-finder edit is kept or discarded on exit.
         */
        void leaveViewFinder(boolean isSave);

        void startViewFinder();

        void stopViewFinder();

        void onGestureChanged(double x, double y); // 手势改变地球方向

        void onGestureUp();

        void onGestureScrolled();

        void onGestureZoomed();

        void onViewFinderControlBarValueChanged(float value);

        List<INewPlayerView.Record> getRecordList();

        boolean isNearTrimEnd();

        /**
         * saveMotionBlur, isMotionBlurEdited and abandonMotionBlur together let callers check for
         * a pending motion-blur edit, then keep or drop it.
         */
        void saveMotionBlur();

        boolean isMotionBlurEdited();

        void abandonMotionBlur();

        boolean supportDashboard();

        void launchDashBoardActivity();

        /**
         * The click handler and resetVideo are separate entry points, and View has
         * showResetVideoDialog between them.
         */
        void onResetVideoClicked();

        void resetVideo();

        boolean isDrifterOptimize();

        void onDrifterOptimizeClicked(boolean isOn); // 点击防抖优化

        boolean isOffsetOptimizeOn();

        void onOffsetOptimizeChanged(boolean isOn);

        boolean isShellStitchOpen();

        void onShellStitchChanged(boolean isOn);

        void cancelOptimized();

        /**
         * result is an int status code, and imageClipPath gives the path of the captured image.
         */
        void onSnapshotResult(int result, String imageClipPath);

        void onVRModeClicked();

        void onDownloadCameraWorkClicked();

        void onTutorialClicked();

        void snapshot();

        /**
         * Presenter-side smart-track controls, separate from View.startSmartTrack and
         * View.stopSmartTrack.
         */
        void startSmartTrack();

        void stopSmartTrack();

        void onDashBoardClicked();

        /**
         * Receives the activity results PlayerActivity passes on after its own super call.
         */
        void onActivityResult2(int requestCode, int resultCode, Intent data);
    }
}
