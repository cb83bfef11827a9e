/*
 * A presenter contract for a player page covering playback, trim, speed sections, background
 * music, motion blur, deletion and saving settings. The trim, speed and background-music groups
 * each have an edited check, a save and an abandon. The view gets its player, view and
 * progress-bar listeners from the presenter's getters.
 */
package com.melsatra.insta360one2.player.base;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360one2.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360one2.view.newplayer.BaseNewPlayerView;

public interface IPlayerPagePresenter extends IBasePresenter {

    void playSource(IWork work);

    void onShare();

    void onTrimStartClicked();

    void onTrimEndClicked();

    /**
     * The two flags say which copies to delete. isDeleteLocalWork and isDeleteCameraWork derive
     * them from the album location and the bullet-time flag.
     */
    void onDeleteClicked(boolean deleteLocalWork, boolean deleteCameraWork);

    void onPlayPauseClicked();

    void setViewMode(INewPlayerView.ViewMode viewMode);

    INewPlayerView.PlayerParams getPlayerParams();

    long getTrimStartInSrc();

    long getTrimEndInSrc();

    IPlayerView.IPlayerViewListener getBasePlayerViewListener();

    BaseNewPlayerView.IBaseNewPlayerViewListener getBaseNewPlayerViewListener();

    PlayerProgressBar.IListener getPlayerProgressBarListener();

    boolean isDeleteLocalWork(IAlbumDependency.AlbumLocation albumLocation, boolean isBulletTime);

    boolean isDeleteCameraWork(IAlbumDependency.AlbumLocation albumLocation, boolean isBulletTime);

    /**
     * The checkbox visibility and its title resource both depend only on the album location.
     */
    boolean isShowDeleteCheckBox(IAlbumDependency.AlbumLocation albumLocation);

    int getDeleteCheckboxTitleResourceId(IAlbumDependency.AlbumLocation albumLocation);

    /*************
     * 自由剪辑
     *************/

    boolean isTrimEdited();

    void saveTrim();

    void abandonTrim();

    /*************
     * 变速功能
     *************/

    void startSpeedSection(float currentSpeed);

    /**
     * Ends a section started by startSpeedSection. The flag says whether that section is kept.
     */
    void stopSpeedSection(boolean keep);

    boolean containsAccelerateSpeed(float newSpeed);

    void saveSpeedSection();

    /**
     * Discards speed-section edits, the counterpart of saveSpeedSection.
     */
    void abandonSpeedSection();

    INewPlayerView.SpeedSection getCurrentSpeedSection();

    float getCurrentSpeed();

    boolean isSpeedSectionEdited();

    /*************
     * 音频剪辑
     *************/

    boolean isBgmEdited();

    void saveBgm();

    void abandonBgm();

    /**
     * The background-music URL, offset and duration are set one at a time, and each has a matching
     * getter.
     */
    void setBgmUrl(String bgmUrl);

    void setBgmOffset(long offset);

    void setBgmDuration(long duration);

    String getBgmUrl();

    long getBgmOffset();

    long getBgmDuration();

    /**
     * Mixing weight for the background music, a float here, while the view's editBgm takes it as a
     * double.
     */
    float getBgmWeight();

    void setBgmWeight(float weight);

    boolean isMotionBlur();

    void setMotionBlur(boolean isMotionBlur);

    /*************
     * 保存，播放，删除等
     *************/

    @Override
    void destroy();

    /**
     * Both flags are passed, so local and camera copies can be deleted together or separately.
     */
    void deleteWork(boolean deleteWorkInCamera, boolean deleteWorkLocal);

    void resetProgressBar();

    IWork getWork();

    /**
     * 保存设置到文件
     */
    void saveSettingsToFile();
}
