/*
 * Full-screen player screen for one bullet-time work, opened with a work id and an album location
 * and driven by a presenter through the IBulletTimeContract view interface. Widget clicks all land
 * in onClick, which hands playback, share, delete and setting actions to the presenter and
 * switches the edit panels itself; the presenter in turn calls the view methods here to drive the
 * player view and the progress bar. Editing has a main edit panel plus trim and speed sub-panels
 * that are inflated on first use and swapped in and out of one container, tracked by three boolean
 * flags. Filter and beauty values are snapshotted when editing opens, so leaving can tell whether
 * anything changed and then save, restore or just close. The work is loaded on the first window
 * focus, and settings are written to file on every pause.
 */
package com.melsatra.insta360one2.player.bullettime.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterLut;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ComponentConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.frameworks.util.StringUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.model.work.WorkFactory;
import com.melsatra.insta360one2.player.PlayerSettingHelper;
import com.melsatra.insta360one2.player.PlayerSettingPopupWindow;
import com.melsatra.insta360one2.player.base.IPlayerPageView;
import com.melsatra.insta360one2.player.bullettime.IBulletTimeContract;
import com.melsatra.insta360one2.player.bullettime.presenter.BulletTimePresenter;
import com.melsatra.insta360one2.player.dialog.DoingOptimizedDialog;
import com.melsatra.insta360one2.player.newPlayer.DividerEditItemDecoration;
import com.melsatra.insta360one2.player.newPlayer.SpeedAdapter;
import com.melsatra.insta360one2.player.newPlayer.SpeedItem;
import com.melsatra.insta360one2.player.newPlayer.ViewModeUtils;
import com.melsatra.insta360one2.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360one2.player.newPlayer.widget.ScreenSizeView;
import com.melsatra.insta360one2.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360one2.utils.FilterUtils;
import com.melsatra.insta360one2.view.bgm.MusicChooseWindow;
import com.melsatra.insta360one2.view.newplayer.BaseNewPlayerView;
import com.melsatra.insta360one2.view.newplayer.bullettime.BulletTimePlayerNewPlayerView;
import com.melsatra.insta360one2.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360one2.view.popupwindow.StyleFilterPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Quaternion;

/**
 * Most IView methods only delegate to mPlayerView or mProgressBar; the player-backed getters
 * return false, 0 or null when the player view is null instead of failing.
 */
@NoOrientationControl
public class BulletTimeActivity extends FrameworksActivity implements IBulletTimeContract.IView, View.OnClickListener {

    private static final Logger sLogger = Logger.getLogger(BulletTimeActivity.class);

    /**
     * Intent extra keys. The work id is read once in onCreateByFrameworks, while the album
     * location is read from the intent again each time a delete decision is made.
     */
    private static final String KEY_WORK_ID = "work_id";
    private static final String KEY_ALBUM_LOCATION = "album_location";
    private static final String DIALOG_FILE_DAMAGE_TAG = "dialog_file_damage_tag";
    private static final String DIALOG_DELETE_TAG = "dialog_delete_tag";
    private static final String DIALOG_DOING_OPTIMIZED_TAG = "dialog_doing_optimized_tag";
    private static final String DIALOG_SHELL_STITCH_CONFIRM_TAG = "dialog_shell_stitch_confirm_tag";

    /**
     * Speeds offered in the speed sub-panel, in display order; each value becomes one SpeedItem
     * every time that panel is shown.
     */
    private static final float[] SPEED_ARRAY = {0.5f, 2.0f, 4.0f};

    /**
     * Starts the screen without asking for a result; launchForResult builds the same intent
     * through getIntent.
     */
    public static void launch(Context context, IAlbumDependency.AlbumLocation albumLocation, int workId) {
        context.startActivity(getIntent(context, albumLocation, workId));
    }

    /**
     * The album location goes in as a Serializable extra, which is why every reader casts
     * getSerializableExtra back to AlbumLocation.
     */
    @NonNull
    private static Intent getIntent(Context context, IAlbumDependency.AlbumLocation albumLocation, int workId) {
        Intent intent = new Intent(context, BulletTimeActivity.class);
        intent.putExtra(KEY_WORK_ID, workId);
        intent.putExtra(KEY_ALBUM_LOCATION, albumLocation);
        return intent;
    }

    public static void launchForResult(Activity activity, IAlbumDependency.AlbumLocation albumLocation, int workId, int requestCode) {
        activity.startActivityForResult(getIntent(activity, albumLocation, workId), requestCode);
    }

    /**
     * True until the first focus gain; it makes the loading in onWindowFocusChanged run once.
     */
    private boolean mIsInit = true;
    /**
     * -1 is the default when the extra is missing; any negative id skips loading and only logs an
     * error.
     */
    private int mWorkId = -1;

    // 播放器相关
    private BulletTimePlayerNewPlayerView mPlayerView;
    private PlayerProgressBar mProgressBar;

    // 播放控制相关
    private ImageView mBackBtn;
    private ImageView mEditBtn;
    private ImageView mShareBtn;
    private ImageView mSettingBtn;
    private ImageView mPlayBtn;
    private ImageView mSpeedBtn;
    private ImageView mTrimBtn;

    // 播放器设置相关
    private PlayerSettingPopupWindow mPlayerSettingPopupWindow;
    private DoingOptimizedDialog mDoingOptimizedDialog;
    /**
     * Set in onPause only when the music window was showing, so onResume resumes that window only
     * in that case and clears the flag again.
     */
    private boolean mMusicChooseWindowNeedResume = false;

    // 编辑相关
    private LinearLayout mBottomEditBar, mBottomMoreEditBar;
    private TextView mFilterTv, mMusicTv;
    private ImageView mEditSureBtn, mEditCancelBtn;
    private LinearLayout mTopMenuBar, mEditTopBar;
    private ImageView mSubEditBackBtn;
    private LinearLayout mSubEditPanel;
    private LinearLayout mSpeedEditItemLayout;
    private LinearLayout mSpeedEditingLayout;
    private ImageView mSpeedEditSureBtn;
    private RecyclerView mSpeedRecyclerView;
    /**
     * The three edit flags are independent: mIsEditing covers the main edit panel, the other two
     * the trim and speed sub-panels. saveEdit, abandonEdit and exitEdit clear all three together,
     * and onBackPressed treats any one of them as being in edit.
     */
    private boolean mIsEditing;
    private boolean mIsEditingTrim;
    private boolean mIsEditingSpeed;
    private InstaToast mSpeedToast;
    /**
     * Tracks whether mSpeedToast is on screen, so repeated show or hide calls do nothing.
     */
    private boolean mIsSpeedToastShowing;
    private LinearLayout mTrimEditItemLayout;
    private ImageButton mTrimStartImgBtn;
    private ImageButton mTrimEndImgBtn;
    private TextView mTrimTimeTv;
    /**
     * Values captured when editing opens and on first load; the edited checks compare the player's
     * current values with them, and abandonEdit puts them back.
     */
    private StyleFilter mStyleFilterBeforeEdit;
    private int mBeautyFilterLevelBeforeEdit;
    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;
    private MusicChooseWindow mMusicChooseWindow;

    // 屏幕比例
    private ScreenSizeView mScreenSizeView;

    private IBulletTimeContract.IPresenter mPresenter;

    /**
     * Uptime in milliseconds of the last thumbnail refresh; updateProgressThumbnail uses it to
     * throttle.
     */
    private long mLastUpdateProgressThumbnailTime = 0;

    /**
     * Order matters: views are looked up first, and mPresenter is only assigned in setPresenter,
     * so the presenter constructor must have called it before initView, which reads listeners from
     * mPresenter. The constructed presenter is not stored here.
     */
    @Override
    protected void onCreateByFrameworks(Bundle instance) {
        super.onCreateByFrameworks(instance);
        setContentView(R.layout.activity_bullet_time_player);
        findViewByIds();
        mWorkId = getIntent().getIntExtra(KEY_WORK_ID, -1);
        new BulletTimePresenter(this, this);
        initView();
    }

    @Override
    public void setPresenter(IBulletTimeContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full screen and keep-awake are switched on here and off again in reverse order in
        // onPause.
        setFullScreen(true);
        setScreenAlwaysWaked(true);
        mPlayerView.onResume();
        // The music window is resumed only if onPause found it showing.
        if (mMusicChooseWindow != null && mMusicChooseWindowNeedResume) {
            mMusicChooseWindowNeedResume = false;
            mMusicChooseWindow.onResume();
        }
    }

    /**
     * Loading happens on the first focus gain only; later focus changes, such as after a dialog
     * closes, find mIsInit false and do nothing. The snapshot and the view-mode list read
     * mPresenter.getWork() after playSource has been called with the work for mWorkId.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mIsInit && hasFocus) {
            mIsInit = false;
            if (mWorkId >= 0) {
                mPresenter.playSource(WorkFactory.get(mWorkId));
                mStyleFilterBeforeEdit = mPresenter.getWork().getStyleFilter();
                mBeautyFilterLevelBeforeEdit = mPresenter.getWork().getBeautyFilterLevel();
                mScreenSizeView.setData(ViewModeUtils.getViewModeList(mPresenter.getWork()));
            } else {
                sLogger.e("work id is illegal : workId = " + mWorkId);
            }
        }
    }

    @Override
    protected void onPause() {
        // The player view is paused and settings are saved before super.onPause; an open music
        // window is paused as well and flagged for onResume.
        mPlayerView.onPause();
        if (mMusicChooseWindow != null && mMusicChooseWindow.isShowing()) {
            mMusicChooseWindowNeedResume = true;
            mMusicChooseWindow.onPause();
        }
        mPresenter.saveSettingsToFile();
        setScreenAlwaysWaked(false);
        setFullScreen(false);
        super.onPause();
    }

    @Override
    public void onDestroyByFrameworks() {
        // The presenter is destroyed first, then the player listeners are cleared so late player
        // callbacks no longer reach it, and only then is the player view destroyed.
        mPresenter.destroy();
        if (mPlayerView != null) {
            mPlayerView.setBaseNewPlayerViewListener(null);
            mPlayerView.setPlayerViewListener((INewPlayerView.IPlayerViewListener) null);
            mPlayerView.onDestroy();
        }
        super.onDestroyByFrameworks();
    }

    /**
     * Player resources are released as soon as finishing starts, ahead of onDestroyByFrameworks,
     * which still runs the rest of the teardown.
     */
    @Override
    public void finish() {
        if (mPlayerView != null) {
            mPlayerView.destroyResources();
        }
        super.finish();
    }

    /**
     * Back in any edit state never leaves the screen; it takes the same path as the edit cancel
     * button, which may ask before discarding changes.
     */
    @Override
    public void onBackPressed() {
        if (mIsEditing || mIsEditingSpeed || mIsEditingTrim) {
            showCloseEditDialogIfNeeded();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean isLoadingExtraData() {
        if (mPlayerView != null) {
            return mPlayerView.isLoadingExtraData();
        }
        return false;
    }

    @Override
    public boolean isLoadingSource() {
        if (mPlayerView != null) {
            return mPlayerView.isLoadingSource();
        }
        return false;
    }

    @Override
    public void playWork(IWork iWork) {
        if (mPlayerView != null) {
            // The presenter supplies the player parameters used to play this work.
            mPlayerView.playWork(iWork, mPresenter.getPlayerParams());
        }
    }

    @Override
    public void replayWork() {
        if (mPlayerView != null) {
            mPlayerView.replayWork();
        }
    }

    /**
     * This screen reports fixed player options to the presenter: normal anti-shake here, and gyro
     * auto-fix and purple removal off below, whatever the player view holds.
     */
    @Override
    public IWork.AntiShakeMode getAntiShakeMode() {
        return IWork.AntiShakeMode.NORMAL;
    }

    @Override
    public void updatePlayPauseBtn() {
        mPlayBtn.setImageResource(
                mPlayerView.isPlaying() ? R.drawable.ic_player_new_pause : R.drawable.ic_player_new_play);
    }

    @Override
    public boolean isPlayerGyroAutoEnabled() {
        return false;
    }

    @Override
    public boolean isPlayerRemovePurpleEnabled() {
        return false;
    }

    @Override
    public LutFilter getLutFilter() {
        if (mPlayerView != null) {
            return mPlayerView.getLutFilter();
        }
        return null;
    }

    @Override
    public StyleFilter getStyleFilter() {
        if (mPlayerView != null) {
            return mPlayerView.getStyleFilter();
        }
        return null;
    }

    @Override
    public int getBeautyFilterLevel() {
        if (mPlayerView != null) {
            return mPlayerView.getBeautyFilterLevel();
        }
        return 0;
    }

    @Override
    public boolean isLogoEnabled() {
        if (mPlayerView != null) {
            return mPlayerView.isLogoEnabled();
        }
        return false;
    }

    @Override
    public IWork getPlayerWork() {
        if (mPlayerView != null) {
            return mPlayerView.getWork();
        }
        return null;
    }

    /**
     * TimeStampType.SRC selects the source timeline; every other value falls to the media
     * timeline. Without a player view the result is 0, as in the duration and conversion methods
     * below.
     */
    @Override
    public long getVideoCurrentPosition(IPlayerPageView.TimeStampType timeStampType) {
        if (mPlayerView != null) {
            switch (timeStampType) {
                case SRC:
                    return mPlayerView.getVideoSrcCurrentPosition();
                default:
                    return mPlayerView.getVideoMediaCurrentPosition();
            }
        }
        return 0;
    }

    @Override
    public long getVideoTotalDuration(IPlayerPageView.TimeStampType timeStampType) {
        if (mPlayerView != null) {
            switch (timeStampType) {
                case SRC:
                    return mPlayerView.getVideoSrcTotalDuration();
                default:
                    return mPlayerView.getVideoMediaTotalDuration();
            }
        }
        return 0;
    }

    @Override
    public long convertSrcTimeToMediaTime(long time) {
        if (mPlayerView != null) {
            return mPlayerView.convertSrcTimeToMediaTime(time);
        }
        return 0;
    }

    @Override
    public long convertMediaTimeToSrcTime(long time) {
        if (mPlayerView != null) {
            return mPlayerView.convertMediaTimeToSrcTime(time);
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mPlayerView != null) {
            return mPlayerView.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isPlayCompleteState() {
        if (mPlayerView != null) {
            return mPlayerView.isPlayCompleteState();
        }
        return false;
    }

    @Override
    public void resume() {
        if (mPlayerView != null) {
            mPlayerView.resume();
        }
    }

    @Override
    public void pause(boolean showPauseIcon) {
        if (mPlayerView != null) {
            mPlayerView.pause(showPauseIcon);
        }
    }

    /**
     * The time is narrowed to int before seeking, so it must fit in an int; SRC seeks on the
     * source timeline, any other type on the media timeline.
     */
    @Override
    public void seekTo(IPlayerPageView.TimeStampType timeStampType, long time) {
        if (mPlayerView != null) {
            switch (timeStampType) {
                case SRC:
                    mPlayerView.seekToSrc((int) time);
                    break;
                default:
                    mPlayerView.seekToMedia((int) time);
                    break;
            }
        }
    }

    @Override
    public void onDeleteSpeedInfo() {

    }

    @Override
    public boolean isEditingTrim() {
        return mIsEditingTrim;
    }

    @Override
    public boolean isEditingSpeed() {
        return mIsEditingSpeed;
    }

    /**
     * Called while a speed section is being recorded; the button exists only after the speed
     * editing layout has been inflated once.
     */
    @Override
    public void setSpeedEditSureEnabled(boolean enabled) {
        mSpeedEditSureBtn.setEnabled(enabled);
    }

    @Override
    public void setTrimDurationText(String text) {
        mTrimTimeTv.setText(text);
    }

    /**
     * Both buttons finish the screen. Delete first asks the presenter which copies to remove, each
     * decided from the album location extra and the dialog checkbox.
     */
    @Override
    public void showFileDamageDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setIcon(R.drawable.ic_delete_file)
                .setTitle(R.string.file_damage)
                .setBtnPrimaryText(R.string.delete)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mPresenter.deleteWork(
                                mPresenter.isDeleteLocalWork(
                                        (IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(KEY_ALBUM_LOCATION),
                                        confirmDialog.isCheckBoxChecked()),
                                mPresenter.isDeleteCameraWork(
                                        (IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(KEY_ALBUM_LOCATION),
                                        confirmDialog.isCheckBoxChecked())
                        );
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        finish();
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_FILE_DAMAGE_TAG);
    }

    /**
     * The progress bar is set up from the presenter's current work, with the last flag being the
     * inverse of inputGyroBySegment. A negative seekTime also refreshes the cover view, and while
     * the speed sub-panel is open the speed list and toast are re-synced.
     */
    @Override
    public void initPlayerProgressBar(long seekTime) {
        mProgressBar.init(mPresenter.getWork().getUrlsForPlay(),
                mPresenter.getWork().containLocalWork(), seekTime,
                !mPresenter.getWork().inputGyroBySegment());
        if (seekTime < 0) {
            updateProgressCoverView();
        }
        if (mIsEditingSpeed) {
            updateSpeedInfo();
        }
    }

    @Override
    public void destroyPlayerProgressBar() {
        mProgressBar.destroy();
    }

    @Override
    public double getFov() {
        return mPlayerView.getFov();
    }

    @Override
    public double getDistance() {
        return mPlayerView.getDistance();
    }

    /**
     * A new Quaternion is built on each call, so no caller shares a rotation object with another.
     */
    @Override
    public Quaternion getGestureControllerQuaternion() {
        return new Quaternion();
    }

    @Override
    public Quaternion getHeadTrackerQuaternion() {
        return new Quaternion();
    }

    @Override
    public long getProgressBarTime() {
        return mProgressBar.getTime();
    }

    /**
     * Trim begin and end pass the presenter's chosen times straight to the progress bar.
     */
    @Override
    public void beginTrim(long time) {
        mProgressBar.trimBegin(time);
    }

    @Override
    public void endTrim(long time) {
        mProgressBar.trimEnd(time);
    }

    @Override
    public void startEditSpeed(long start, long end) {
        mProgressBar.startEditSpeed(start, end);
    }

    @Override
    public void updateProgress(long time) {
        mProgressBar.updateProgress(time);
    }

    @Override
    public void updateProgress(long time, boolean enableChangeListener) {
        mProgressBar.updateProgress(time, enableChangeListener);
    }

    @Override
    public void updateProgressCoverView() {
        mProgressBar.updateCoverView();
    }

    /**
     * Throttle example: after a refresh at uptime 1000, calls at 1400 and 1500 are skipped because
     * the gap is not greater than 500, and a call at 1501 refreshes. Passing immediately skips the
     * check but still resets the timestamp.
     */
    @Override
    public void updateProgressThumbnail(boolean immediately, boolean replayOnUpdateProgressThumbnail) {
        // 限制缩略图更新频率，最多每 500ms 一次
        if (immediately || SystemClock.uptimeMillis() - mLastUpdateProgressThumbnailTime > 500) {
            mLastUpdateProgressThumbnailTime = SystemClock.uptimeMillis();
            // 忽略 replayOnUpdateProgressThumbnail 参数
            mProgressBar.updateProgressThumbnail(true);
        }
    }

    /**
     * The display ratio is set before the view mode is applied, and the screen-size widget is
     * updated to match so it shows the same mode.
     */
    @Override
    public void setViewMode(INewPlayerView.ViewMode viewMode) {
        mPlayerView.setDisplaySize(viewMode.getScreenRatio());
        mPlayerView.editViewMode(viewMode);
        mScreenSizeView.setViewMode(viewMode);
    }

    @Override
    public void editSpeedSectionList(List<INewPlayerView.SpeedSection> speedSectionList) {
        if (mPlayerView != null) {
            mPlayerView.editSpeedSectionList(speedSectionList);
        }
    }

    @Override
    public void editTrimStart(long trimStart) {
        if (mPlayerView != null) {
            mPlayerView.editTrimStart(trimStart);
        }
    }

    @Override
    public void editTrimEnd(long trimEnd) {
        if (mPlayerView != null) {
            mPlayerView.editTrimEnd(trimEnd);
        }
    }

    @Override
    public void editBgm(String bgmUrl, long bgmOffset, long bgmDuration, double bgmWeight) {
        if (mPlayerView != null) {
            mPlayerView.editBgm(bgmUrl, bgmOffset, bgmDuration, bgmWeight);
        }
    }

    /**
     * Restarts playback with the pending edits; the callback writes settings to file just before
     * the player restarts.
     */
    @Override
    public void applyEdit() {
        if (mPlayerView != null) {
            mPlayerView.applyEdit(new BaseNewPlayerView.IApplyEditCallback() {
                @Override
                public void onBeforeRestartPlayer() {
                    mPresenter.saveSettingsToFile();
                }
            });
        }
    }

    /**
     * Confirming clears all speed sections through the presenter; cancel does nothing.
     */
    @Override
    public void showClearSpeedDialog() {
        final ComponentConfirmDialog dialog = new ComponentConfirmDialog(this);
        dialog.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.player_clear));
        dialog.setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.bullet_time_dialog_clear_speed));
        dialog.setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
            @Override
            public void onConfirm() {
                mPresenter.clearAllSpeed();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.showDialog();
    }

    @Override
    public void onClick(View view) {
        // Each case either hands off to the presenter or switches panels here; ids not listed are
        // ignored.
        switch (view.getId()) {
            // The on-screen back button finishes directly, without the edit check that the
            // hardware back key runs.
            case R.id.bullet_time_player_back:
                finish();
                break;

            case R.id.bullet_time_player_share:
                showSharePanel();
                break;

            case R.id.bullet_time_player_more:
                showMoreSettingPanel();
                break;

            case R.id.bullet_time_play_btn:
                onPlayPauseClicked();
                break;

            case R.id.bullet_time_edit_btn:
                openEditPanel();
                break;

            case R.id.bullet_time_edit_cancel:
                showCloseEditDialogIfNeeded();
                break;

            case R.id.bullet_time_edit_sure:
                // saveEdit clears every edit flag before the panel is hidden.
                saveEdit();
                closeEditPanel();
                break;

            case R.id.bullet_time_sub_edit_back:
                // Leaving a sub-panel restores the main bars and then saves, so pending edits are
                // committed and mIsEditing is cleared too, not just the sub-panel flags.
                leaveSpeedEdit();
                leaveTrimEdit();
                mEditTopBar.setVisibility(View.GONE);
                mTopMenuBar.setVisibility(View.VISIBLE);
                mBottomEditBar.setVisibility(View.VISIBLE);
                saveEdit();
                break;

            case R.id.bullet_time_filter_tv:
                // The filter label toggles both filter popups; whether the style popup exists and
                // is showing decides which way.
                if (mStyleFilterPopupWindow == null || !mStyleFilterPopupWindow.isShowing()) {
                    showFilterPopupWindow();
                    // UMeng Analytics
                    NewPlayerUmengAnalytics.PlaybackVideo_ClickFilter();
                } else {
                    hideFilterPopupWindow();
                }
                break;

            case R.id.bullet_time_music_tv:
                showMusicChooseWindow();
                break;

            case R.id.bullet_time_edit_speed_btn:
                enterSpeedEdit();
                break;

            case R.id.bullet_time_trim_btn:
                enterTrimEdit();
                break;

            case R.id.new_player_speed_cancel:
                // false drops the speed section being recorded and true below keeps it; both
                // return to the speed list.
                mPresenter.stopSpeedSection(false);
                // 速度特效状态管理
                hideSpeedEditingView();
                showSpeedEditItemView();
                break;

            case R.id.new_player_speed_save:
                mPresenter.stopSpeedSection(true);
                // 速度特效状态管理
                hideSpeedEditingView();
                showSpeedEditItemView();
                break;

            case R.id.new_player_trim_start:
                // The trim handles only report the tap; the presenter decides the selection and
                // calls setTrimStartSelected or setTrimEndSelected back.
                mPresenter.onTrimStartClicked();
                break;

            case R.id.new_player_trim_end:
                mPresenter.onTrimEndClicked();
                break;

            default:
                break;
        }
    }

    private void onPlayPauseClicked() {
        mPresenter.onPlayPauseClicked();
    }

    @Override
    public void setTrimEnabled(boolean enabled) {
        mTrimBtn.setEnabled(enabled);
    }

    /**
     * Exactly one trim handle is selected at a time; each setter clears the other.
     */
    @Override
    public void setTrimStartSelected() {
        mTrimStartImgBtn.setSelected(true);
        mTrimEndImgBtn.setSelected(false);
    }

    @Override
    public void setTrimEndSelected() {
        mTrimStartImgBtn.setSelected(false);
        mTrimEndImgBtn.setSelected(true);
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Playback is paused first. The popup is built once and reused, and its switches and
     * visibilities are re-read every time it opens, so it reflects the current player and
     * presenter state.
     */
    private void showMoreSettingPanel() {
        pause(true);
        if (mPlayerSettingPopupWindow == null) {
            mPlayerSettingPopupWindow = new PlayerSettingPopupWindow();
            mPlayerSettingPopupWindow.setPlayerSettingChangedListener(new PlayerSettingPopupWindow.IPlayerSettingChanged() {
                @Override
                public void onLutChanged(boolean enable) {
                    // Switches between the two LutFilter singletons.
                    mPlayerView.setLutFilter(enable ? LutFilterLut.getInstance() : LutFilterOriginal.getInstance());
                }

                @Override
                public void onDashBoardClicked() {

                }

                @Override
                public void onDeleteClicked() {
                    dismissPlayerSettingPopupWindow();
                    // The count 1 fills the confirmation text because this screen deletes only its
                    // own work.
                    showDeleteConfirmDialog(FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips, "1"), DIALOG_DELETE_TAG, true);
                }

                @Override
                public void onOffsetOptimizeChanged(boolean enable) {
                    mPresenter.onOffsetOptimizeChanged(enable);
                }

                @Override
                public void onShellStitchClicked(boolean enable) {
                    mPresenter.onShellStitchChanged(enable);
                }

                @Override
                public void onClearAllFreeCaptureClicked() {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onClearAllSpeedBtnClicked();
                }
            });
        }
        // Anti-shake, auto-fix, purple removal and logo come from the player view; offset optimise
        // and shell stitch come from the presenter.
        mPlayerSettingPopupWindow.setDirectionalAntiShakeOn(mPlayerView.getAntiShakeMode() == IWork.AntiShakeMode.DIRECTIONAL);
        mPlayerSettingPopupWindow.setAutoFixOn(mPlayerView.isGyroAutoEnabled());
        mPlayerSettingPopupWindow.setRemovePurpleOn(mPlayerView.isRemovePurpleEnabled());
        mPlayerSettingPopupWindow.setOffsetOptimizeOn(mPresenter.isOffsetOptimizeOpen());
        mPlayerSettingPopupWindow.setShellStitchOn(mPresenter.isShellStitchOpen());
        // Identity check: any LUT filter other than the LutFilterOriginal instance counts as on.
        mPlayerSettingPopupWindow.setLutOn(mPresenter.getWork().getLutFilter() != LutFilterOriginal.getInstance());
        mPlayerSettingPopupWindow.setLogoOn(mPlayerView.isLogoEnabled());
        mPlayerSettingPopupWindow.setClearAllFreeCaptureVisibility(true);
        // The LUT switch is only shown for log works.
        mPlayerSettingPopupWindow.setLutVisibility(mPresenter.getWork().isLog());
        // Offset optimise and shell stitch are only offered when the parse URL ends in insv,
        // ignoring case.
        mPlayerSettingPopupWindow.setOffsetOptimizeVisibility(StringUtils.endsWithIgnoreCase(mPresenter.getWork().getUrlForParse(), "insv"));
        mPlayerSettingPopupWindow.setShellStitchVisibility(StringUtils.endsWithIgnoreCase(mPresenter.getWork().getUrlForParse(), "insv"));
        mPlayerSettingPopupWindow.setClearAllFreeCaptureText(FrameworksStringUtils.getInstance().getString(R.string.bullet_time_setting_clear_speed));
        if (!mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.showAtLocation(mPlayerView, Gravity.TOP, 0, 0);
        }
    }

    /**
     * The popup must already exist; this method does not create it.
     */
    @Override
    public void dismissPlayerSettingPopupWindow() {
        if (mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.dismiss();
        }
    }

    @Override
    public void destroyPlayerResources(boolean clearEditData) {
        if (mPlayerView != null) {
            mPlayerView.destroyResources(clearEditData);
        }
    }

    /**
     * The presenter builds the dialog; this screen only shows it under its own tag.
     */
    @Override
    public void showShellStitchConfirmDialog(DialogFragment dialogFragment) {
        dialogFragment.show(getSupportFragmentManager(), DIALOG_SHELL_STITCH_CONFIRM_TAG);
    }

    /**
     * One dialog instance serves both the doing and canceling states and is created on first need,
     * with its cancel button wired to the presenter. Every OPEN_ stitch type shares one title and
     * every CLOSE_ type shows the closing text. The isAdded check keeps a second call from showing
     * it again while attached.
     */
    @Override
    public void showDoingOptimizedDialog(PlayerSettingHelper.OperationType operationType) {
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(() -> mPresenter.cancelOptimized());
        }
        switch (operationType) {
            case OPEN_HDR:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_hdr_title));
                break;
            case OPEN_SEAMLESS:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_seamless_title));
                break;
            case OPEN_VIDEO_OFFSET_OPTIMIZE:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_optimized_stitch_title));
                break;
            case OPEN_WATERPROOF_STITCH:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_optimized_stitch_title));
                break;
            case OPEN_DIVING_WATER_STITCH:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_optimized_stitch_title));
                break;
            case OPEN_DIVING_AIR_STITCH:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_optimized_stitch_title));
                break;
            case CLOSE_HDR:
            case CLOSE_SEAMLESS:
            case CLOSE_VIDEO_OFFSET_OPTIMIZE:
            case CLOSE_WATERPROOF_STITCH:
            case CLOSE_DIVING_WATER_STITCH:
            case CLOSE_DIVING_AIR_STITCH:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.closing));
                break;
        }
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.DoingOptimized);
        if (!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(getSupportFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    /**
     * Reuses or creates the same dialog as showDoingOptimizedDialog, with the same cancel wiring,
     * and only switches it to the Canceling type.
     */
    @Override
    public void showCancelingOptimizedDialog() {
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(() -> mPresenter.cancelOptimized());
        }
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.Canceling);
        if (!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(getSupportFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    @Override
    public void hideOptimizedDialog() {
        // dismissAllowingStateLoss lets this run even after the activity state has been saved;
        // nothing happens if the dialog was never created.
        if (mDoingOptimizedDialog != null) {
            mDoingOptimizedDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Unlike the file damage dialog, neither button finishes the screen; what follows a delete is
     * up to the presenter. The checkbox text and visibility depend on the album location, and it
     * always starts unchecked.
     */
    private void showDeleteConfirmDialog(String title, String tag, boolean showSecondBtn) {
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setSecondaryBtnVisible(showSecondBtn);
        confirmDialog.setIcon(R.drawable.ic_delete_file)
                .setTitle(title)
                .setCheckBoxText(mPresenter.getDeleteCheckboxTitleResourceId((IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(KEY_ALBUM_LOCATION)))
                .setCheckBoxVisible(mPresenter.isShowDeleteCheckBox((IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(KEY_ALBUM_LOCATION)))
                .setCheckBoxChecked(false)
                .setBtnPrimaryText(R.string.delete)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Both flags are derived from the same album location and checkbox state
                        // at the moment of the click.
                        mPresenter.onDeleteClicked(
                                mPresenter.isDeleteLocalWork(
                                        (IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(KEY_ALBUM_LOCATION),
                                        confirmDialog.isCheckBoxChecked()),
                                mPresenter.isDeleteCameraWork(
                                        (IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(KEY_ALBUM_LOCATION),
                                        confirmDialog.isCheckBoxChecked())
                        );
                        // UMeng Statistic
                        NewPlayerUmengAnalytics.PlaybackVideo_DeleteVideo("confirm");
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        // UMeng Statistic
                        NewPlayerUmengAnalytics.PlaybackVideo_DeleteVideo("cancel");
                    }
                });
        confirmDialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * Only views in the activity layout are looked up here; the speed and trim sub-panel views are
     * inflated later on first use.
     */
    private void findViewByIds() {
        mPlayerView = (BulletTimePlayerNewPlayerView) findViewById(R.id.bullet_time_player_view);
        mProgressBar = (PlayerProgressBar) findViewById(R.id.bullet_time_progress_bar);

        // 播放控制相关 view
        mBackBtn = (ImageView) findViewById(R.id.bullet_time_player_back);
        mEditBtn = (ImageView) findViewById(R.id.bullet_time_edit_btn);
        mShareBtn = (ImageView) findViewById(R.id.bullet_time_player_share);
        mSettingBtn = (ImageView) findViewById(R.id.bullet_time_player_more);
        mPlayBtn = (ImageView) findViewById(R.id.bullet_time_play_btn);
        mSpeedBtn = (ImageView) findViewById(R.id.bullet_time_edit_speed_btn);
        mScreenSizeView = (ScreenSizeView) findViewById(R.id.bullet_time_screen_size);
        mTrimBtn = (ImageView) findViewById(R.id.bullet_time_trim_btn);

        // 编辑相关 view
        mBottomEditBar = (LinearLayout) findViewById(R.id.bullet_time_bottom_edit_bar);
        mFilterTv = (TextView) findViewById(R.id.bullet_time_filter_tv);
        mMusicTv = (TextView) findViewById(R.id.bullet_time_music_tv);
        mEditSureBtn = (ImageView) findViewById(R.id.bullet_time_edit_sure);
        mEditCancelBtn = (ImageView) findViewById(R.id.bullet_time_edit_cancel);
        mTopMenuBar = (LinearLayout) findViewById(R.id.bullet_time_menu);
        mEditTopBar = (LinearLayout) findViewById(R.id.bullet_time_edit_header);
        mSubEditBackBtn = (ImageView) findViewById(R.id.bullet_time_sub_edit_back);
        mBottomMoreEditBar = (LinearLayout) findViewById(R.id.bullet_time_bottom_more_edit_bar);
        mSubEditPanel = (LinearLayout) findViewById(R.id.bullet_time_sub_edit_item_container);
    }

    private void initView() {
        // Needs mPresenter already set, since the player and progress bar listeners come from it.
        mBackBtn.setOnClickListener(this::onClick);
        mEditBtn.setOnClickListener(this::onClick);
        mShareBtn.setOnClickListener(this::onClick);
        mSettingBtn.setOnClickListener(this::onClick);
        mPlayBtn.setOnClickListener(this::onClick);
        mSpeedBtn.setOnClickListener(this::onClick);
        mTrimBtn.setOnClickListener(this::onClick);
        mEditSureBtn.setOnClickListener(this::onClick);
        mEditCancelBtn.setOnClickListener(this::onClick);
        mFilterTv.setOnClickListener(this::onClick);
        mMusicTv.setOnClickListener(this::onClick);
        mSubEditBackBtn.setOnClickListener(this::onClick);
        mScreenSizeView.setOnScreenSizeChangedByClickListener(new ScreenSizeView.IOnScreenSizeChangedByClickListener() {
            @Override
            public void onScreenSizeChangedByClick() {
                // Hands the view mode picked on the widget to the presenter.
                mPresenter.setViewMode(mScreenSizeView.getViewMode());
            }
        });
        mPlayerView.setPlayerViewListener(mPresenter.getBasePlayerViewListener());
        mPlayerView.setBaseNewPlayerViewListener(mPresenter.getBaseNewPlayerViewListener());
        mProgressBar.setListener(mPresenter.getPlayerProgressBarListener());
        mFilterTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_filter));
        mMusicTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_music));
    }

    private void showSharePanel() {
        pause(true);
        mPresenter.onShare();
    }

    /**
     * Gathers five edited checks. If any is true, confirming discards all edits and closes the
     * panel, and cancel leaves editing as it is; with nothing edited the panel closes without a
     * prompt.
     */
    private void showCloseEditDialogIfNeeded() {
        boolean isFilterEdited = isStyleFilterEdited();
        boolean isBeautyEdited = isBeautyFilterEdited();
        boolean isSpeedSectionEdited = mPresenter.isSpeedSectionEdited();
        boolean isTrimEdited = mPresenter.isTrimEdited();
        boolean isBgmEdited = mPresenter.isBgmEdited();
        sLogger.d("is StyleFilter Edited: " + isFilterEdited);
        sLogger.d("is BeautyFilter Edited: " + isBeautyEdited);
        sLogger.d("is SpeedSection Edited: " + isSpeedSectionEdited);
        sLogger.d("is Trim Edited: " + isTrimEdited);
        sLogger.d("is Bgm Edited: " + isBgmEdited);
        if (isFilterEdited || isBeautyEdited || isSpeedSectionEdited || isTrimEdited || isBgmEdited) {
            new ComponentConfirmDialog(this).setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_edit))
                    .setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                    .setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                    .setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            abandonEdit();
                            closeEditPanel();
                            // UMeng Analytics
                            NewPlayerUmengAnalytics.PlaybackVideo_OutEdit(false);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).showDialog();
        } else {
            exitEdit();
            closeEditPanel();
        }
    }

    private boolean isStyleFilterEdited() {
        // Reference comparison: a different StyleFilter instance counts as edited even if it holds
        // the same settings, and setting back the same instance counts as unedited.
        return mStyleFilterBeforeEdit != mPlayerView.getStyleFilter();
    }

    private boolean isBeautyFilterEdited() {
        return mBeautyFilterLevelBeforeEdit != mPlayerView.getBeautyFilterLevel();
    }

    private void openEditPanel() {
        // The before-edit snapshot is taken again here, so the edited checks measure only changes
        // made since the panel opened.
        pause(true);
        mIsEditing = true;
        mBeautyFilterLevelBeforeEdit = mPlayerView.getBeautyFilterLevel();
        mStyleFilterBeforeEdit = mPlayerView.getStyleFilter();
        mBottomEditBar.setVisibility(View.GONE);
        mTopMenuBar.setVisibility(View.GONE);
        mEditTopBar.setVisibility(View.VISIBLE);
        mBottomMoreEditBar.setVisibility(View.VISIBLE);
    }

    private void closeEditPanel() {
        // Only hides views; the edit flags are cleared by saveEdit, abandonEdit or exitEdit, which
        // the callers run first.
        hideFilterPopupWindow();
        hideSpeedEditingView();
        hideSpeedEditItemView();
        hideTrimEditItemView();
        mTopMenuBar.setVisibility(View.VISIBLE);
        mEditTopBar.setVisibility(View.GONE);
        mSubEditPanel.setVisibility(View.GONE);
        mBottomMoreEditBar.setVisibility(View.GONE);
        mBottomEditBar.setVisibility(View.VISIBLE);
    }

    /**
     * Used when nothing was edited: clears the flags and resets the progress bar without saving or
     * restoring anything.
     */
    private void exitEdit() {
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;
        mProgressBar.leaveEditingMode();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    /**
     * Restores only what changed: filter and beauty from the snapshot, and speed sections, trim
     * and music through the presenter.
     */
    private void abandonEdit() {
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;
        if (isStyleFilterEdited()) {
            mPlayerView.setStyleFilter(mStyleFilterBeforeEdit);
        }
        if (isBeautyFilterEdited()) {
            mPlayerView.setBeautyFilterLevel(mBeautyFilterLevelBeforeEdit);
        }
        if (mPresenter.isSpeedSectionEdited()) {
            mPresenter.abandonSpeedSection();
        }
        if (mPresenter.isTrimEdited()) {
            mPresenter.abandonTrim();
        }
        if (mPresenter.isBgmEdited()) {
            mPresenter.abandonBgm();
        }
        mProgressBar.leaveEditingMode();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    /**
     * Filter and beauty changes are kept by writing settings to file; speed, trim and music each
     * have their own save call. applyEdit then restarts playback with them before the progress bar
     * leaves editing mode.
     */
    private void saveEdit() {
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;
        if (isStyleFilterEdited() || isBeautyFilterEdited()) {
            mPresenter.saveSettingsToFile();
        }
        if (mPresenter.isSpeedSectionEdited()) {
            mPresenter.saveSpeedSection();
        }
        if (mPresenter.isTrimEdited()) {
            mPresenter.saveTrim();
        }
        if (mPresenter.isBgmEdited()) {
            mPresenter.saveBgm();
        }
        applyEdit();
        mProgressBar.leaveEditingMode();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    @Override
    public void updateSpeedInfo() {
        // A current speed of zero or less is the state in which a new speed may be picked, so the
        // list is enabled only then. The toast shows for speeds above 1, such as 2.0 or 4.0, and
        // hides for 0.5 or none.
        float currentSpeed = mPresenter.getCurrentSpeed();
        // 限制 RecyclerView 点击事件
        if (mSpeedRecyclerView != null) {
            ((SpeedAdapter) mSpeedRecyclerView.getAdapter()).setEnabled(currentSpeed <= 0);
        }
        if (currentSpeed > 1) {
            showSpeedToast();
        } else {
            hideSpeedToast();
        }
    }

    /**
     * Pauses, flags speed editing, resets the progress bar and puts it in editing mode before
     * showing the speed list.
     */
    private void enterSpeedEdit() {
        pause(true);
        mIsEditingSpeed = true;
        mPresenter.resetProgressBar();
        mProgressBar.enterEditingMode();
        showSpeedEditItemView();
    }

    private void leaveSpeedEdit() {
        mIsEditingSpeed = false;
        mProgressBar.leaveEditingMode();
        mPresenter.resetProgressBar();
        hideSpeedEditItemView();
    }

    /**
     * The layout and RecyclerView setup run once, while the item list and adapter are rebuilt on
     * every call. The layout is added to the panel each time, so it must have been removed first,
     * because addView throws IllegalStateException for a view that already has a parent.
     */
    private void showSpeedEditItemView() {
        hideFilterPopupWindow();
        if (mSpeedEditItemLayout == null) {
            mSpeedEditItemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.include_player_speed, mSubEditPanel, false);
            mSpeedRecyclerView = (RecyclerView) mSpeedEditItemLayout.findViewById(R.id.recyclerView_player_speed);
            mSpeedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mSpeedRecyclerView.addItemDecoration(new DividerEditItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        }
        ArrayList<SpeedItem> speedItemList = new ArrayList<>();
        for (int i = 0; i < SPEED_ARRAY.length; i++) {
            SpeedItem speedItem = new SpeedItem();
            speedItem.setValue(SPEED_ARRAY[i]);
            speedItemList.add(speedItem);
        }
        // The second argument is 16 divided by the work's speed factor, e.g. 2.0 for a factor of
        // 8.
        SpeedAdapter adapter = new SpeedAdapter(speedItemList, 16.0f / mPresenter.getWork().getSpeedFactor(),
                new SpeedAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, SpeedItem bean) {
                        // A click only starts a section when no speed is currently active,
                        // matching the enabled state set below.
                        if (mPresenter.getCurrentSpeed() <= 0) {
                            mPresenter.startSpeedSection(bean.getValue());
                            showSpeedEditingView(bean);
                        }
                    }
                });
        adapter.setEnabled(mPresenter.getCurrentSpeed() <= 0);
        mSpeedRecyclerView.setAdapter(adapter);
        mSubEditPanel.addView(mSpeedEditItemLayout);
        mBottomEditBar.setVisibility(View.GONE);
        mTopMenuBar.setVisibility(View.GONE);
        mEditTopBar.setVisibility(View.VISIBLE);
        mSubEditPanel.setVisibility(View.VISIBLE);
    }

    private void hideSpeedEditItemView() {
        // The analytics event fires only if the speed list was actually attached.
        if (mSubEditPanel.indexOfChild(mSpeedEditItemLayout) != -1) {
            // UMeng Analytics
            NewPlayerUmengAnalytics.PlaybackVideo_BackEditHome("speed");
        }
        mSubEditPanel.removeView(mSpeedEditItemLayout);
        mSubEditPanel.setVisibility(View.VISIBLE);
        hideSpeedToast();
    }

    /**
     * The editing layout takes the speed list's place in the same container. The sub-edit back
     * button and edit header are hidden, so cancel and save are the only ways out;
     * mSpeedEditSureBtn only exists after the first call here.
     */
    private void showSpeedEditingView(SpeedItem speedItem) {
        if (mSpeedEditingLayout == null) {
            mSpeedEditingLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.include_speed_editing, mSubEditPanel, false);
            mSpeedEditingLayout.findViewById(R.id.new_player_speed_cancel).setOnClickListener(this::onClick);
            mSpeedEditSureBtn = (ImageView) mSpeedEditingLayout.findViewById(R.id.new_player_speed_save);
            mSpeedEditSureBtn.setOnClickListener(this::onClick);
        }
        // Save starts disabled; the presenter enables it through setSpeedEditSureEnabled.
        setSpeedEditSureEnabled(false);
        TextView speedDescTv = (TextView) mSpeedEditingLayout.findViewById(R.id.speed_desc);
        String text = speedItem.getText();
        speedDescTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_speed_desc, text));
        mSubEditBackBtn.setVisibility(View.GONE);
        mSubEditPanel.removeView(mSpeedEditItemLayout);
        mSubEditPanel.addView(mSpeedEditingLayout);
        mSubEditPanel.setVisibility(View.VISIBLE);
        mEditTopBar.setVisibility(View.GONE);
    }

    /**
     * Restores the back button and ends speed editing on the progress bar; the caller puts the
     * speed list back.
     */
    private void hideSpeedEditingView() {
        mSubEditPanel.removeView(mSpeedEditingLayout);
        mSubEditBackBtn.setVisibility(View.VISIBLE);
        mProgressBar.stopEditSpeed();
    }

    /**
     * The toast is built once. It shows only while the stored preference is true, which is the
     * default until the toast's own button sets it false.
     */
    private void showSpeedToast() {
        if (mSpeedToast == null) {
            mSpeedToast = new InstaToast()
                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.speed_tips))
                    .setType(InstaToast.Type.Snackbar)
                    .setOperationText(FrameworksStringUtils.getInstance().getString(R.string.guide_do_not_show_again))
                    .setOnOperationClicked(() -> {
                        // Turns the tip off for good and hides the toast right away.
                        SharedPreferenceUtils.setBoolean("player_new_speed_tips_show", false);
                        hideSpeedToast();
                    });
        }
        if (SharedPreferenceUtils.getBoolean("player_new_speed_tips_show", true)) {
            if (!mIsSpeedToastShowing) {
                mIsSpeedToastShowing = true;
                showToast(mSpeedToast);
            }
        }
    }

    private void hideSpeedToast() {
        // Nothing happens unless the toast is marked as showing.
        if (mIsSpeedToastShowing) {
            mIsSpeedToastShowing = false;
            if (mSpeedToast != null) {
                hideToast(mSpeedToast);
            }
        }
    }

    /**
     * The trim panel opens with the start handle active, through the same presenter call as
     * tapping the start button.
     */
    private void enterTrimEdit() {
        pause(true);
        mIsEditingTrim = true;
        showTrimEditItemView();
        mPresenter.resetProgressBar();
        mPresenter.onTrimStartClicked();
    }

    /**
     * Clears the trim flag, detaches the trim panel and stops trimming on the progress bar before
     * resetting it.
     */
    private void leaveTrimEdit() {
        mIsEditingTrim = false;
        hideTrimEditItemView();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    /**
     * Same one-time inflation as the speed panel; the layout is added on each call, so it must be
     * detached before the next one.
     */
    private void showTrimEditItemView() {
        hideFilterPopupWindow();
        if (mTrimEditItemLayout == null) {
            mTrimEditItemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.include_player_trim, mSubEditPanel, false);
            mTrimStartImgBtn = (ImageButton) mTrimEditItemLayout.findViewById(R.id.new_player_trim_start);
            mTrimEndImgBtn = (ImageButton) mTrimEditItemLayout.findViewById(R.id.new_player_trim_end);
            mTrimTimeTv = (TextView) mTrimEditItemLayout.findViewById(R.id.tv_player_trim_time);
            mTrimStartImgBtn.setOnClickListener(this);
            mTrimEndImgBtn.setOnClickListener(this);
        }
        mSubEditPanel.addView(mTrimEditItemLayout);
        mTopMenuBar.setVisibility(View.GONE);
        mBottomEditBar.setVisibility(View.GONE);
        mEditTopBar.setVisibility(View.VISIBLE);
        mSubEditPanel.setVisibility(View.VISIBLE);
    }

    private void hideTrimEditItemView() {
        // The analytics event fires only if the trim panel was attached; the sub-panel is then
        // hidden and the top menu shown.
        if (mSubEditPanel.indexOfChild(mTrimEditItemLayout) != -1) {
            // UMeng Analytics
            NewPlayerUmengAnalytics.PlaybackVideo_BackEditHome("trim");
        }
        mSubEditPanel.removeView(mTrimEditItemLayout);
        mSubEditPanel.setVisibility(View.GONE);
        mTopMenuBar.setVisibility(View.VISIBLE);
    }

    private void showFilterPopupWindow() {
        // Both popups are rebuilt on every call, replacing the previous references; they stay open
        // on outside touches and close only through hideFilterPopupWindow.
        mStyleFilterPopupWindow = new StyleFilterPopupWindow(FilterUtils.getSupportedStyleFilterList(), new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, StyleFilter styleFilter) {
                if (mPlayerView != null) {
                    // The current beauty level is applied again right after the style filter
                    // changes.
                    mPlayerView.setStyleFilter(styleFilter);
                    mPlayerView.setBeautyFilterLevel(mPlayerView.getBeautyFilterLevel());
                }
            }
        });
        mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
        mStyleFilterPopupWindow.setBackgroundColor(R.color.color_new_player_style_filter_beauty_popup_window_bg);
        mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(FilterUtils.getSupportedBeautyFilterLevelList(), new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, int beautyFilterLevel) {
                if (mPlayerView != null) {
                    mPlayerView.setBeautyFilterLevel(beautyFilterLevel);
                }
            }
        });
        mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();
        mBeautyFilterPopupWindow.setBackgroundColor(R.color.color_new_player_style_filter_beauty_popup_window_bg);
        // PopupWindow 距底部的额外偏移
        int bottomMenuHeight = FrameworksSystemUtils.dp2px(80.0f);
        // Each popup opens at the player's current value. Offsets are measured from the bottom:
        // the style popup sits the top bar's height plus 80 dp up, the beauty popup 116 dp higher;
        // with three pixels per dp and a 120 px top bar that is 360 px and 708 px.
        if (!mStyleFilterPopupWindow.isShowing()) {
            mStyleFilterPopupWindow.setValue(mPlayerView.getStyleFilter());
            mStyleFilterPopupWindow.showAtLocation(mTopMenuBar, Gravity.BOTTOM | Gravity.START,
                    0, mTopMenuBar.getMeasuredHeight() + bottomMenuHeight);
        }
        if (!mBeautyFilterPopupWindow.isShowing()) {
            mBeautyFilterPopupWindow.setValue(mPlayerView.getBeautyFilterLevel());
            mBeautyFilterPopupWindow.showAtLocation(mTopMenuBar, Gravity.BOTTOM | Gravity.START,
                    0, mTopMenuBar.getMeasuredHeight() + FrameworksSystemUtils.dp2px(116.0f) + bottomMenuHeight);
        }
    }

    private void hideFilterPopupWindow() {
        if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
            mStyleFilterPopupWindow.dismiss();
        }
        if (mBeautyFilterPopupWindow != null && mBeautyFilterPopupWindow.isShowing()) {
            mBeautyFilterPopupWindow.dismiss();
        }
    }


    private void showMusicChooseWindow() {
        hideFilterPopupWindow();
        // The window takes the offset as a fraction of the music duration, e.g. 3000 over 12000
        // gives 0.25; a zero duration keeps 0 rather than dividing by it.
        float bgmOffsetPercentage = 0;
        if (mPresenter.getBgmDuration() != 0) {
            bgmOffsetPercentage = mPresenter.getBgmOffset() * 1.0f / mPresenter.getBgmDuration();
        }
        if (mMusicChooseWindow == null) {
            mMusicChooseWindow = new MusicChooseWindow(this);
            // The window is created once; its callback sets URL (empty when no music is chosen),
            // weight, offset and duration on the presenter.
            mMusicChooseWindow.setOnMusicChooseCallback((music, durationPercentageStart, durationPercentage, bgmDuration) -> {
                mPresenter.setBgmUrl(music == null ? "" : music.getTempFile(One2Application.getInstance()));
                mPresenter.setBgmWeight(durationPercentage);
                mPresenter.setBgmOffset(durationPercentageStart);
                mPresenter.setBgmDuration(bgmDuration);
            });
        }
        // The window opens with the presenter's current URL, offset fraction and weight.
        mMusicChooseWindow.show(mMusicTv, Gravity.CENTER, 0, 0, mPresenter.getBgmUrl(), bgmOffsetPercentage, mPresenter.getBgmWeight());
    }
}
