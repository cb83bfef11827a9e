/*
 * A view contract for a player page covering loading state, the progress bar and trim handles,
 * playback state queries, speed editing and background-music editing. Times come in two domains,
 * media and source, and methods that take or return a time often name the domain through
 * TimeStampType. Conversions go both ways between the two domains.
 */
package com.melsatra.insta360one2.player.base;

import android.content.DialogInterface;

import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

import java.util.List;

import org.rajawali3d.math.Quaternion;

public interface IPlayerPageView<T> extends IBaseView<T> {

    /*************
     * 界面状态
     *************/

    void updateLoadingText(String text);

    void updatePlayPauseBtn();

    void finish();

    void resume();

    void pause(boolean immediately);

    void setViewMode(INewPlayerView.ViewMode viewMode);

    /**
     * The two flags choose between a thumbnail for the current position and an asynchronously
     * produced thumbnail.
     */
    void updateProgressThumbnail(boolean isCurrentPositionThumbnail, boolean isAsyncThumbnail);

    void showLoading();

    /**
     * Unlike the plain showLoading, this overload can let the user cancel the loading, reporting
     * through the given listener.
     */
    void showLoading(boolean isCancelable, DialogInterface.OnCancelListener cancelListener);

    void hideLoading();

    void showToast(InstaToast instaToast);

    void showFileDamageDialog();

    /*************
     * 进度条，和视频播放控制有关
     * 时间戳有媒体时间戳和源文件时间戳。
     *************/

    void setTrimEnabled(boolean enable);

    void setTrimStartSelected();

    void setTrimEndSelected();

    void setTrimDurationText(String text);

    void initPlayerProgressBar(long totalDuration);

    void destroyPlayerProgressBar();

    void updateProgressCoverView();

    void updateProgress(long time);

    /**
     * The extra flag tells whether the new time came from a user gesture rather than from
     * playback.
     */
    void updateProgress(long time, boolean isFromUser);

    /**
     * The caller names the timeline, because the same number means different points once speed
     * sections make media time differ from source time.
     */
    void seekTo(TimeStampType timeStampType, long time);

    long getProgressBarTime();

    /**
     * A trim goes through begin, then edits to either end, then end, each taking a time.
     */
    void beginTrim(long time);

    void editTrimStart(long time);

    void editTrimEnd(long time);

    void endTrim(long time);

    /**
     * Both position and duration can be read in either timeline. With no speed sections the two
     * agree.
     */
    long getVideoCurrentPosition(TimeStampType timeStampType);

    long getVideoTotalDuration(TimeStampType timeStampType);

    /**
     * Maps between the two domains in either direction, one method per direction.
     */
    long convertMediaTimeToSrcTime(long time);

    long convertSrcTimeToMediaTime(long time);

    /*************
     * 自由剪辑相关
     *************/

    boolean isEditingTrim();

    /*************
     * 播放状态
     *************/

    LutFilter getLutFilter();

    StyleFilter getStyleFilter();

    Quaternion getHeadTrackerQuaternion();

    Quaternion getGestureControllerQuaternion();

    double getFov();

    double getDistance();

    boolean isLogoEnabled();

    int getBeautyFilterLevel();

    boolean isPlayerGyroAutoEnabled();

    boolean isPlayerRemovePurpleEnabled();

    void dismissPlayerSettingPopupWindow();

    void updateSpeedInfo();

    boolean isEditingSpeed();

    void startEditSpeed(long newSpeed, long acceleration);

    void setSpeedEditSureEnabled(boolean enabled);

    /**
     * Replaces the edited speed sections with the given list.
     */
    void editSpeedSectionList(List<INewPlayerView.SpeedSection> speedSectionList);

    void applyEdit();

    void playWork(IWork work);

    /*************
     * Other
     *************/

    boolean isPlaying();

    boolean isLoadingExtraData();

    boolean isLoadingSource();

    IWork getPlayerWork();

    IWork.AntiShakeMode getAntiShakeMode();

    void replayWork();

    boolean isPlayCompleteState();

    /**
     * The flag decides whether the rendering surface is released along with the other player
     * resources.
     */
    void destroyPlayerResources(boolean widthSurface);

    /**
     * Takes all background-music settings in one call, unlike the separate setters on the
     * presenter.
     */
    void editBgm(String audioUrl, long offset, long duration, double weight);

    /*************
     * Enum
     *************/

    enum TimeStampType {
        MEDIA, // 媒体时间，可能因速度段的加入而区别于源文件时间
        SRC // 源文件的时间，包含整个时间线的时间戳
    }

    /**
     * Called when speed information is deleted.
     */
    void onDeleteSpeedInfo();
}
