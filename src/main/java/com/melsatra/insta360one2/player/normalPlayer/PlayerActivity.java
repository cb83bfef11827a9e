/*
 * Plays one photo or video picked from a list of works passed in by id. It lets the user step to
 * neighbouring works, cycle the render projection, apply style and beauty filters, open the
 * sticker editor, share, download from the camera, delete, and run HDR, seamless and stitch
 * operations. Control flows from launch, which packs the ids into the intent, to
 * onCreateByFrameworks, which resolves the list and wires the views. The first window focus then
 * calls playSource, which makes the work current and either plays it or starts a camera download.
 * Player callbacks, popup callbacks and event-bus events feed back into updateUI and playSource.
 * The shared state is mWork plus the pending offset fields, which saveSettingsToFile writes back
 * to the work before a switch, on pause and after each optimization.
 */
package com.melsatra.insta360one2.player.normalPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkDownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.StringUtils;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.model.work.Sample;
import com.melsatra.insta360one2.model.work.SampleManager;
import com.melsatra.insta360one2.model.work.WorkFactory;
import com.melsatra.insta360one2.player.PlayerSettingHelper;
import com.melsatra.insta360one2.player.PlayerSettingPopupWindow;
import com.melsatra.insta360one2.player.dialog.DoingOptimizedDialog;
import com.melsatra.insta360one2.player.sticker.StickerActivity;
import com.melsatra.insta360one2.statistic.player.PlayerUmengAnalytics;
import com.melsatra.insta360one2.utils.FilterUtils;
import com.melsatra.insta360one2.view.player.PlayerPlayerView;
import com.melsatra.insta360one2.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360one2.view.popupwindow.StyleFilterPopupWindow;

import discreteseekbar.DiscreteSeekBar;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the setting helper's result listener, so optimization start, finish, cancel and
 * confirm-dialog requests from PlayerSettingHelper arrive here as callbacks.
 */
@NoOrientationControl
public class PlayerActivity extends FrameworksActivity implements
        PlayerSettingHelper.IPlayerSettingOperationResultListener {

    /**
     * Intent extra holding the AlbumLocation the player was opened from. Both delete paths read it
     * back to decide whether the local copy, the camera copy or both are removed.
     */
    private static final String KEY_WORK_LOCATION = "key_work_location";

    /**
     * Intent extra with the id of the work to show first; onWindowFocusChanged reads it with -1 as
     * the default.
     */
    private static final String KEY_WORK_ID = "work_id";

    /**
     * Intent extra with the ordered ids of the works the user can browse. deleteWork rewrites it
     * without the deleted id so later deletes start from the reduced array.
     */
    private static final String KEY_WORK_IDS = "work_ids";

    /**
     * Intent extra with the simple class name of the launching context, passed to share analytics
     * as the entry point.
     */
    private static final String KEY_FROM = "player_activity_from";

    /**
     * Fragment tags for the dialogs this activity shows through the support fragment manager.
     */
    private static final String DIALOG_DOING_OPTIMIZED_TAG = "dialog_doing_optimized_tag";

    private static final String DIALOG_SHELL_STITCH_CONFIRM_TAG = "dialog_shell_stitch_confirm_tag";

    private static final String DIALOG_DELETE_TAG = "dialog_delete_tag";

    private static final String DIALOG_FILE_DAMAGE_TAG = "dialog_file_damage_tag";

    /**
     * Request code matched in onActivityResult to recognise results coming back from the sticker
     * editor.
     */
    private static final int REQUEST_CODE_STICKER = 1006;

    /**
     * Shared logger for this class; the load, save and download paths use it to trace which work
     * and urls are involved.
     */
    static final Logger sLogger = Logger.getLogger(PlayerActivity.class);

    /**
     * Declaration order matters: mPerspectiveIndex indexes values(), and onPerspectiveClicked
     * steps through the entries in this order, wrapping from MAGIC_BALL back to FISH_EYE.
     */
    private enum Perspective {
        FISH_EYE,
        PERSPECTIVE,
        LITTLE_STAR,
        MAGIC_BALL
    }

    //UI
    private FrameLayout mPlayerContainer;
    private ImageView mVideoControl;
    private TextView mVideoTime;
    private DiscreteSeekBar mVideoProgress;
    private TextView mFilterText;
    private TextView mStickerText;
    private TextView mPerspectiveText;

    /**
     * Render view created in onCreateByFrameworks and added to mPlayerContainer; onResume, onPause
     * and updateUI use it without a null check.
     */
    PlayerPlayerView mPlayer;
    /**
     * Work currently shown. It is null before the first playSource and again right after
     * deleteWork, which is why updateUI and saveSettingsToFile return early on null.
     */
    IWork mWork;
    /**
     * Ordered list that previous, next and switch navigation walk; deleteWork removes from it and
     * a saved sticker replaces it.
     */
    private List<IWork> mWorkList;
    private LinearLayout mPerspective;
    private LinearLayout mHeaderBar;
    private LinearLayout mBottomBar;
    private TextView mTitle;
    private LinearLayout mSticker;
    private LinearLayout mFilter;
    private ImageView mPrevious;
    private ImageView mNext;
    private ImageView mPerspectiveImage;

    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;
    /**
     * Created lazily on the first settings click. Player and download callbacks check it for null
     * because they can fire before the user ever opens settings.
     */
    PlayerSettingPopupWindow mPlayerSettingPopupWindow;

    //status
    private boolean mIsInit = true;

    /**
     * Toggled by taps on the player and cleared by share and settings; updateUI uses it to show or
     * hide the header, the bottom bar and the previous/next arrows.
     */
    private boolean mIsOperationBarVisible;
    private boolean mIsFilterPopupVisible;
    /**
     * Index into Perspective.values(); it starts at 0 (FISH_EYE) and is changed only by
     * setPerspectiveEffectStrategy.
     */
    private int mPerspectiveIndex;

    private PlayerSettingHelper mPlayerSettingHelper;

    private DoingOptimizedDialog mDoingOptimizedDialog;

    /**
     * Pending stitch offset for the current work. playSource seeds it from the work, optimization
     * results replace it, and saveSettingsToFile writes it back only when it differs from the
     * stored value.
     */
    private String mCurOffset;
    /**
     * Pending offset convert states, kept and saved alongside mCurOffset and passed to every
     * helper operation.
     */
    private ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> mCurOffsetConvertStates;

    /**
     * Limits automatic HDR generation to one attempt per work; playSource resets it only when
     * switching to a different work object.
     */
    private boolean mHasCheckHdr;

    /**
     * The varargs workIds arrive as an int array and become the browse list; workId picks the
     * first work to play.
     */
    public static void launch(Context context, IAlbumDependency.AlbumLocation location, int workId, int... workIds) {
        context.startActivity(getIntent(context, location, workId, workIds));
    }

    /**
     * Same as launch but started for a result, so the caller receives the request code when the
     * player finishes.
     */
    public static void launchForResult(Activity activity, IAlbumDependency.AlbumLocation location, int workId, int requestCode, int... workIds) {
        activity.startActivityForResult(getIntent(activity, location, workId, workIds), requestCode);
    }

    @NonNull
    private static Intent getIntent(Context context, IAlbumDependency.AlbumLocation location, int workId, int[] workIds) {
        // Bundles the launcher's class name, the first id, the id list and the album location
        // under the keys above.
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(KEY_FROM, context.getClass().getSimpleName());
        intent.putExtra(KEY_WORK_ID, workId);
        intent.putExtra(KEY_WORK_IDS, workIds);
        intent.putExtra(KEY_WORK_LOCATION, location);
        return intent;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // The id order from the intent sets the order of mWorkList, and so what counts as previous
        // and next.
        mWorkList = WorkFactory.get(getIntent().getIntArrayExtra(KEY_WORK_IDS));
        setContentView(R.layout.activity_player);

        // The helper runs HDR, seamless and stitch operations for the current work and reports
        // back through this activity's listener methods.
        mPlayerSettingHelper = new PlayerSettingHelper();
        mPlayerSettingHelper.setPlayerSettingOperationResultListener(this);

        //init text
        ((TextView) findViewById(R.id.player_perspective_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.fisheye));
        ((TextView) findViewById(R.id.player_filter_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.filter));
        ((TextView) findViewById(R.id.player_sticker_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.sticker));

        //UI
        mVideoProgress = (DiscreteSeekBar) findViewById(R.id.player_video_progress);
        mStickerText = (TextView) findViewById(R.id.player_sticker_text);
        mPlayerContainer = (FrameLayout) findViewById(R.id.player_player_container);
        mVideoTime = (TextView) findViewById(R.id.player_video_time);
        mSticker = (LinearLayout) findViewById(R.id.player_sticker);
        mFilterText = (TextView) findViewById(R.id.player_filter_text);
        mPrevious = (ImageView) findViewById(R.id.player_previous);
        mPerspective = (LinearLayout) findViewById(R.id.player_perspective);
        mNext = (ImageView) findViewById(R.id.player_next);
        mFilter = (LinearLayout) findViewById(R.id.player_filter);
        mPerspectiveImage = (ImageView) findViewById(R.id.player_perspective_image);
        mVideoControl = (ImageView) findViewById(R.id.player_video_control);
        mTitle = (TextView) findViewById(R.id.player_title);
        mPerspectiveText = (TextView) findViewById(R.id.player_perspective_text);
        mBottomBar = (LinearLayout) findViewById(R.id.player_bottom_bar);
        mHeaderBar = (LinearLayout) findViewById(R.id.player_header_bar);

        //status
        mIsOperationBarVisible = true;
        mIsFilterPopupVisible = false;

        mPerspectiveIndex = 0;//Perspective.FISH_EYE

        // The listener below reacts to load, progress and error events from the player; the play,
        // pause and stop callbacks are left empty.
        mPlayer = new PlayerPlayerView(this);
        mPlayer.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onVideoPlaying() {

            }

            @Override
            public void onVideoPaused() {

            }

            @Override
            public void onVideoStopped() {

            }

            @Override
            public void onSourceLoadStatusChanged() {
                // Analytics start is recorded whenever the load status changes and the player is
                // no longer loading.
                if(!mPlayer.isLoadingSource()) {
                    //load src success, umeng durationStart
                    PlayerUmengAnalytics.playerStart(mWork);
                }

                // All view updates are posted with runOnUiThread, so they run on the main thread
                // whichever thread delivers this callback.
                runOnUiThread(() -> {
                    //seamless
                    if (mPlayerSettingPopupWindow != null) {
                        // The seamless toggle stays disabled while a source loads, matching
                        // onSeamlessChanged, which ignores requests during loading.
                        if(mPlayer.isLoadingSource()) {
                            mPlayerSettingPopupWindow.setSeamlessEnabled(false);
                        } else {
                            mPlayerSettingPopupWindow.setSeamlessEnabled(true);
                        }
                    }

                    // Interval-shooting works show a tip toast once loading has finished.
                    if (mWork.isIntervalShooting() && !mPlayer.isLoadingSource()) {
                        showToast(new InstaToast()
                                .setInfoText(FrameworksStringUtils.getInstance()
                                        .getString(R.string.player_interval_shooting_tip)));
                    }
                    updateUI();
                });
            }

            @Override
            public void onVideoProgressChanged(long videoCurrent, long videoTotal) {
                // Each progress tick redraws the seek bar, the play/pause icon and the time label
                // through updateUI.
                updateUI();
            }

            @Override
            public void onSourceLoadError() {
                //with seamless on, drop the seamless file and replay without it; otherwise report a damaged local file
                PlayerUmengAnalytics.playerLoadSourceError(mWork);
                sLogger.e("load source error!!!");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With seamless on, the seamless file is removed from disk and the work's
                        // url cleared before replaying. playSource then loads the work without it,
                        // and the popup toggle is switched off to match.
                        if (mWork.isSeamlessOn()) {
                            sLogger.e("seamless is on, try delete seamless file and replay");
                            String path = mWork.getSeamlessUrl();
                            File file = new File(path);
                            if(file.exists()) {
                                file.delete();
                            }
                            mWork.setSeamlessUrl(null);
                            playSource(mWork);
                            if (mPlayerSettingPopupWindow != null) {
                                mPlayerSettingPopupWindow.setSeamlessOn(false);
                            }
                        } else if (mWork.containLocalWork()){
                            showFileDamageDialog();
                        }
                    }
                });
            }

            @Override
            public void onLoadExtraDataStatusChanged() {

            }

            @Override
            public void onRenderAfter() {
                //we do nothing
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
                //we do nothing
            }
        });
        // Tapping the player flips the operation bars, always closes the filter popups and
        // redraws.
        mPlayer.setPlayerPlayerViewListener(() -> {
            mIsOperationBarVisible = !mIsOperationBarVisible;
            setFilterPopupVisible(false);
            updateUI();
        });
        mPlayerContainer.addView(mPlayer);

        //init progress bar
        mVideoProgress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; updateUI's own setProgress calls would otherwise trigger
                // seeks. A drag to the maximum, for example 10000 of 10000 ms, seeks to 0 instead
                // of the end.
                if(fromUser) {
                    //progress can not > max
                    if (mPlayer == null) {
                        return;
                    }
                    mPlayer.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                }
            }

            // Playback is paused when a drag starts and resumed when it ends, so the position does
            // not advance while the thumb moves.
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.pause(false);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.resume();
            }
        });


        //click action
        findViewById(R.id.player_back).setOnClickListener((v) -> onBackClick());
        mPrevious.setOnClickListener((v) -> onPreviousNextClick(v));
        mNext.setOnClickListener((v) -> onPreviousNextClick(v));
        findViewById(R.id.player_share).setOnClickListener((v) -> onShareClick());
        findViewById(R.id.player_settings).setOnClickListener((v) -> onSettingsClicked());
        mVideoControl.setOnClickListener((v) -> onVideoControlClicked());
        mFilter.setOnClickListener((v) -> onFilterClicked());
        mSticker.setOnClickListener((v) -> onStickerClicked());
        mPerspective.setOnClickListener((v) -> onPerspectiveClicked());
    }

    /**
     * Assumes the popup exists. Every caller is one of the popup's own listener callbacks, which
     * can only fire after the popup was created.
     */
    public void dismissPlayerSettingPopupWindow() {
        if (mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only for the sticker request; other request codes pass through to
        // the superclass.
        if (requestCode == REQUEST_CODE_STICKER) {
            switch(resultCode) {
                case StickerActivity.RESULT_CODE_STICKER_SAVE_OK:
                    //stickered work maybe pic or video
                    //resort work
                    mWorkList = new ArrayList<>();
                    mWorkList.addAll(FileManager.getInstance().getOneWorkList(FileManager.FileLocation.PHONE, FileManager.FileType.PHOTO));
                    //play
                    playSource(WorkFactory.get(data.getIntExtra("key_stickered_id", -1)));
                    break;
                case StickerActivity.RESULT_CODE_STICKER_SAVE_FAILED:
                case StickerActivity.RESULT_CODE_STICKER_LOAD_FAILED:
                    showToast(new InstaToast().setInfoText(R.string.sticker_save_fail));
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full screen and screen-awake are switched on here and undone in onPause, so they hold
        // only while the player is in the foreground.
        setFullScreen(true);
        setScreenAlwaysWaked(true);
        mPlayer.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // onWindowFocusChanged fires on every focus gain and loss; the flag confines the initial
        // playSource to the first call.
        if(mIsInit) {
            mIsInit = false;
            //we wait until ui is created
            playSource(WorkFactory.get(getIntent().getIntExtra(KEY_WORK_ID, -1)));
        }
    }

    @Override
    protected void onPause() {
        //pause before player pause & sticker save recover
        mPlayer.onPause();
        setScreenAlwaysWaked(false);
        setFullScreen(false);
        setFilterPopupVisible(false);
        saveSettingsToFile();
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {

        // Reports how far playback got as current position divided by total duration, for example
        // 3000 / 12000 gives 0.25.
        PlayerUmengAnalytics.playerEnd(mWork, mPlayer.getVideoCurrentPosition() * 1.f / mPlayer.getVideoTotalDuration());
        if (mPlayer != null) {
            mPlayer.setPlayerViewListener((IPlayerView.IPlayerViewListener) null);
            mPlayer.onDestroy();
        }
        // Detaches this activity as the helper's result listener before destroying the helper.
        mPlayerSettingHelper.setPlayerSettingOperationResultListener(null);
        mPlayerSettingHelper.destroy();
        super.onDestroyByFrameworks();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title text and the time label weight depend on orientation, so a configuration
        // change redraws through updateUI.
        updateUI();
    }

    /**
     * Recomputes every control from mWork, the player state, mIsOperationBarVisible and
     * mPerspectiveIndex. It only sets view state, so calling it repeatedly from callbacks leaves
     * the same result.
     */
    final void updateUI() {

        // Skipped while there is no current work (before the first play or after a delete) or once
        // the activity is going away.
        if (mWork == null || isFinishing() || isDestroyed()) {
            return;
        }

        boolean isPhoto = mWork.isPhoto();

        // Title rule: a Sample shows a fixed label. Other works show the creation time in
        // portrait, using a fixed yyyy/MM/dd pattern for simplified Chinese and English medium
        // format otherwise, and the file name in landscape.
        if (mWork instanceof Sample) {
            mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.sample));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Date date = new Date(mWork.getCreationTime());
            if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                mTitle.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date));
            } else {
                mTitle.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH).format(date));
            }
        } else {
            mTitle.setText(mWork.getName());
        }

        // In portrait the time label gets weight 5, in landscape 10, which changes how much of the
        // bar it takes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((LinearLayout.LayoutParams) mVideoTime.getLayoutParams()).weight = 5f;
        } else {
            ((LinearLayout.LayoutParams) mVideoTime.getLayoutParams()).weight = 10f;
        }

        // Photos hide the seek bar, the play button and the time label.
        mVideoProgress.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
        mVideoProgress.setProgress((int) mPlayer.getVideoCurrentPosition());
        mVideoProgress.setMax((int) mPlayer.getVideoTotalDuration());
        mVideoControl.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
        mVideoControl.setImageResource(mPlayer.isPlaying() ? R.drawable.btn_player_pause : R.drawable.btn_player_play);
        mVideoTime.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
        // Milliseconds are rounded to whole seconds before formatting; for example 65499 ms
        // becomes 65 s and 65500 ms becomes 66 s.
        mVideoTime.setText(FrameworksSystemUtils.getFormattedTime(Math.round(mPlayer.getVideoCurrentPosition() / 1000f), Math.round(mPlayer.getVideoTotalDuration() / 1000f)));
        // Non-panoramic works hide the filter and perspective buttons, and stickers are offered
        // only for panoramic photos.
        mFilter.setVisibility(mWork.isUnPanorama() ? View.GONE : View.VISIBLE);
        mFilterText.setVisibility(isPhoto ? View.VISIBLE : View.GONE);
        mSticker.setVisibility(isPhoto && !mWork.isUnPanorama() ? View.VISIBLE : View.GONE);
        mStickerText.setVisibility(isPhoto ? View.VISIBLE : View.GONE);
        mStickerText.setTextColor(getResources().getColorStateList(R.drawable.color_player_sticker_text));
        mPerspective.setVisibility(mWork.isUnPanorama() ? View.GONE : View.VISIBLE);
        mPerspectiveText.setVisibility(isPhoto ? View.VISIBLE : View.GONE);
        mHeaderBar.setVisibility(mIsOperationBarVisible ? View.VISIBLE : View.GONE);
        // The bottom bar shows when the bars are visible and the work is panoramic or a flat
        // video, so flat photos never show it.
        mBottomBar.setVisibility((mIsOperationBarVisible && (!mWork.isUnPanorama() || (mWork.isUnPanorama() && mWork.isVideo()))) ? View.VISIBLE : View.GONE);
        // The arrows show only when an available neighbour exists. They are disabled during
        // loading because playSource would refuse the switch anyway.
        mPrevious.setVisibility(mIsOperationBarVisible && getPreviousWork(mWork) != null ? View.VISIBLE : View.GONE);
        mPrevious.setEnabled(!mPlayer.isLoadingSource());
        mNext.setVisibility(mIsOperationBarVisible && getNextWork(mWork) != null ? View.VISIBLE : View.GONE);
        mNext.setEnabled(!mPlayer.isLoadingSource());

        // Sets the projection icon and label from the current index, matching the strategy chosen
        // in setPerspectiveEffectStrategy.
        switch (Perspective.values()[mPerspectiveIndex]) {
            case FISH_EYE:
                mPerspectiveImage.setImageResource(R.drawable.ic_player_fish_eye);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.fisheye));
                break;
            case PERSPECTIVE:
                mPerspectiveImage.setImageResource(R.drawable.ic_player_perspective);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.selection_perspective));
                break;
            case LITTLE_STAR:
                mPerspectiveImage.setImageResource(R.drawable.ic_player_little_star);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.little_star));
                break;
            case MAGIC_BALL:
                mPerspectiveImage.setImageResource(R.drawable.ic_player_magic_ball);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.magicball));
                break;
        }
    }

    @Override
    public void onShowShellStitchConfirmDialog(DialogFragment dialog) {
        dialog.show(getSupportFragmentManager(), DIALOG_SHELL_STITCH_CONFIRM_TAG);
    }

    @Override
    public void onDoOptimizedStart(PlayerSettingHelper.OperationType type) {
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(
                    () -> mPlayerSettingHelper.cancelOptimized());
        }
        // Every close operation shares a generic closing title, while each open operation family
        // has its own title.
        switch(type) {
            case OPEN_HDR:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_hdr_title));
                break;
            case CLOSE_WATERPROOF_STITCH:
            case CLOSE_DIVING_WATER_STITCH:
            case CLOSE_DIVING_AIR_STITCH:
            case CLOSE_VIDEO_OFFSET_OPTIMIZE:
            case CLOSE_SEAMLESS:
            case CLOSE_HDR:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.closing));
                break;
            case OPEN_WATERPROOF_STITCH:
            case OPEN_DIVING_WATER_STITCH:
            case OPEN_DIVING_AIR_STITCH:
            case OPEN_VIDEO_OFFSET_OPTIMIZE:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_optimized_stitch_title));
                break;
            case OPEN_SEAMLESS:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_seamless_title));
                break;
        }
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.DoingOptimized);
        // The isAdded check keeps a second start from showing the same fragment twice while it is
        // already on screen.
        if(!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(getSupportFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    @Override
    public void onDoOptimizedFinish(int errorCode,
                                    String offset,
                                    ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offsetConvertStates,
                                    PlayerSettingHelper.OperationType type) {

        if (mDoingOptimizedDialog != null) {
            mDoingOptimizedDialog.dismissAllowingStateLoss();
        }

        mCurOffset = offset;
        mCurOffsetConvertStates = offsetConvertStates;

        // Saves right away so the new offset is persisted even if the user leaves before the next
        // switch or pause.
        saveSettingsToFile();

        // Only photos are reloaded here; a video keeps playing its current source.
        if(mWork.isPhoto()) {
            playSource(mWork);
        }

        if (mPlayerSettingPopupWindow != null) {
            mPlayerSettingPopupWindow.setHDROn(mWork.isHDRPhotoOn());
            mPlayerSettingPopupWindow.setSeamlessOn(mPlayerSettingHelper.isSeamlessOn());
        }

        // HDR failures show the error code in the toast. Seamless and video-offset failures show a
        // fixed error toast. Waterproof and diving stitch results always show the helper's toast
        // for the code, including success. The remaining close types show nothing.
        switch(type) {
            case OPEN_HDR:
                if(errorCode != 0) {
                    showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.player_hdr_convert_failed) + "(" + errorCode + ")"));
                }
                break;
            case CLOSE_HDR:
                if(errorCode != 0) {
                    showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.close_hdr_failed) + "(" + errorCode + ")"));
                }
                break;
            case OPEN_SEAMLESS:
                if (errorCode != 0) {
                    showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.seamless_create_fail));
                }
                break;
            case OPEN_VIDEO_OFFSET_OPTIMIZE:
                if(errorCode != 0) {
                    showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.seamless_create_fail));
                }
                break;
            case OPEN_WATERPROOF_STITCH:
            case OPEN_DIVING_WATER_STITCH:
            case OPEN_DIVING_AIR_STITCH:
                showToast(mPlayerSettingHelper.getWaterproofCaseStitchResultToast(this, errorCode));
                break;
        }

    }

    @Override
    public void onCanceling() {
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(
                    () -> mPlayerSettingHelper.cancelOptimized());
        }
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.Canceling);
        if(!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(getSupportFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    @Override
    public void onCancelFinish() {
        if (mDoingOptimizedDialog != null) {
            mDoingOptimizedDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Showing creates new style and beauty popups each time with the player's current values. The
     * style popup sits at the bottom bar's height and the beauty popup 116 dp above that. Hiding
     * dismisses whichever ones are showing.
     */
    private void setFilterPopupVisible(boolean visible) {
        mIsFilterPopupVisible = visible;
        if (visible) {
            // A picked style filter is applied to the player at once; it reaches the work only
            // when saveSettingsToFile next runs.
            mStyleFilterPopupWindow = new StyleFilterPopupWindow(FilterUtils.getSupportedStyleFilterList(), new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                @Override
                public void onItemClick(int position, StyleFilter filter) {
                    PlayerUmengAnalytics.playerStyleFilterClick(filter);
                    if (mPlayer == null) {
                        return;
                    }
                    mPlayer.setStyleFilter(filter);
                }
            });
            mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
            mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(FilterUtils.getSupportedBeautyFilterLevelList(), new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                @Override
                public void onItemClick(int position, int level) {
                    PlayerUmengAnalytics.playerBeautyFilterClick(level);
                    if (mPlayer == null) {
                        return;
                    }
                    mPlayer.setBeautyFilterLevel(level);
                }
            });
            mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();
            if (!mStyleFilterPopupWindow.isShowing()) {
                mStyleFilterPopupWindow.setValue(mPlayer.getStyleFilter());
                // The popup is anchored to the bottom-left and lifted by the bar's measured
                // height; for example a 120 px bar puts it 120 px up.
                int yOffset = mBottomBar.getMeasuredHeight();
                mStyleFilterPopupWindow.showAtLocation(mBottomBar, Gravity.LEFT | Gravity.BOTTOM, 0, yOffset);
            }
            if (!mBeautyFilterPopupWindow.isShowing()) {
                mBeautyFilterPopupWindow.setValue(mPlayer.getBeautyFilterLevel());
                int yOffset = mBottomBar.getMeasuredHeight() +
                        FrameworksSystemUtils.dp2px(116);
                mBeautyFilterPopupWindow.showAtLocation(mBottomBar, Gravity.LEFT | Gravity.BOTTOM, 0, yOffset);
            }
        } else {
            if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
                mStyleFilterPopupWindow.dismiss();
            }
            if (mBeautyFilterPopupWindow != null && mBeautyFilterPopupWindow.isShowing()) {
                mBeautyFilterPopupWindow.dismiss();
            }
        }
    }

    /**
     * 0 - initial effect strategy (fish eye)
     * 1 - PerspectiveStrategy
     * 2 - LittleStarStrategy
     * 3 - MagicBallStrategy
     *
     * @param effectIndex index into {@link Perspective}
     */
    private void setPerspectiveEffectStrategy(int effectIndex) {
        // Returning early when the index is unchanged avoids rebuilding the strategy and logging a
        // change that did not happen.
        if (effectIndex == mPerspectiveIndex) {
            return;
        }
        PlayerUmengAnalytics.playerStrategyChanged(mWork, Perspective.values()[effectIndex].name());
        mPerspectiveIndex = effectIndex;
        switch (Perspective.values()[mPerspectiveIndex]) {
            case FISH_EYE:
                // Fish eye restores the player's own initial strategy instead of creating a new
                // one.
                mPlayer.setRenderEffectStrategy(mPlayer.getRenderInitEffectStrategy(), true);
                break;
            case PERSPECTIVE:
                mPlayer.setRenderEffectStrategy(new PerspectiveStrategy(), true);
                break;
            case LITTLE_STAR:
                mPlayer.setRenderEffectStrategy(new LittleStarStrategy(), true);
                break;
            case MAGIC_BALL:
                mPlayer.setRenderEffectStrategy(new MagicBallStrategy(-1, 1588), true);
                break;
        }
    }

    /**
     * Asks whether to delete a work that could not be loaded. Either button finishes the activity.
     * Delete removes copies according to the launch location and the checkbox state.
     */
    final void showFileDamageDialog() {
        IAlbumDependency.AlbumLocation albumLocation = (IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(KEY_WORK_LOCATION);
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setIcon(R.drawable.ic_delete_file)
                .setTitle(R.string.file_damage)
                .setBtnPrimaryText(R.string.delete)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        deleteWork(isDeleteLocalWork(albumLocation, confirmDialog.isCheckBoxChecked()), isDeleteCameraWork(albumLocation, confirmDialog.isCheckBoxChecked()));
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
     * The camera copy is deleted when the player was opened from the camera album, or when the
     * checkbox is ticked from elsewhere.
     */
    private boolean isDeleteCameraWork(IAlbumDependency.AlbumLocation albumLocation, boolean isCheckBoxChecked) {
        return albumLocation == IAlbumDependency.AlbumLocation.CAMERA || isCheckBoxChecked;
    }

    /**
     * The local copy is deleted when the player was opened from the phone album, or when the
     * checkbox is ticked. For example, PHONE with the checkbox unticked deletes only the local
     * copy.
     */
    private boolean isDeleteLocalWork(IAlbumDependency.AlbumLocation albumLocation, boolean isCheckBoxChecked) {
        return albumLocation == IAlbumDependency.AlbumLocation.PHONE || isCheckBoxChecked;
    }

    private void onBackClick() {
        onBackPressed();
    }

    /**
     * Picks the available neighbour in the pressed direction. If there is none, targetWork stays
     * null and playSource just logs and returns.
     */
    private void onPreviousNextClick(View view) {
        IWork targetWork = null;
        switch (view.getId()) {
            case R.id.player_previous:
                targetWork = getPreviousWork(mWork);
                break;

            case R.id.player_next:
                targetWork = getNextWork(mWork);
                break;
        }
        playSource(targetWork);
        setFilterPopupVisible(false);
        updateUI();
    }

    /**
     * Hides the bars and popups, then opens the share target picker with targets suited to the
     * work; choosing a target shares the current work.
     */
    private void onShareClick() {
        PlayerUmengAnalytics.playerShareClicked(getIntent().getStringExtra(KEY_FROM), mWork);
        mIsOperationBarVisible = false;
        setFilterPopupVisible(false);
        updateUI();
        ApiFactory.getInstance().getShareApi().selectShareTarget(this, ApiFactory.getInstance().getShareApi().getShareTargetTypeByWork(mWork), FrameworksStringUtils.getInstance().getString(R.string.export_share_to), new IShareApi.IOnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(String target, String packageName) {
                PlayerUmengAnalytics.playerSelectShareTarget(mWork, target);
                ApiFactory.getInstance().getShareApi().shareSingle(PlayerActivity.this, target, mWork, null, new IShareApi.IOnShareListener() {
                    @Override
                    public void onCheckSupportShareResult(int errorCode, String target, String extra) {

                    }

                    @Override
                    public void onLoginResult(int errorCode, String target, String extra) {
                        // A successful login releases the player's render resources.
                        if (errorCode == 0) {
                            mPlayer.destroyResources();
                        }
                    }

                    @Override
                    public void onShareResult(int errorCode, String target, String packageName, String extra) {

                    }
                });
            }
        });
    }

    /**
     * Hides the bars, builds the popup and its listeners once, then refreshes every toggle and
     * visibility from the current player, work and helper state on each open, so values from a
     * previously shown work do not carry over.
     */
    private void onSettingsClicked() {

        mIsOperationBarVisible = false;
        setFilterPopupVisible(false);
        updateUI();
        if (mPlayerSettingPopupWindow == null) {
            mPlayerSettingPopupWindow = new PlayerSettingPopupWindow();
            mPlayerSettingPopupWindow.setPlayerSettingChangedListener(new PlayerSettingPopupWindow.IPlayerSettingChanged() {
                @Override
                public void onRotationChanged(boolean rotation) {
                    dismissPlayerSettingPopupWindow();
                    PlayerUmengAnalytics.playerSwitchHeaderTracker(rotation);
                    mPlayer.setHeadTrackerEnabled(rotation);
                }

                @Override
                public void onVRModeClicked() {
                    dismissPlayerSettingPopupWindow();
                    PlayerUmengAnalytics.playerSwitchVR(true);
                    // Player resources are released before launching the VR viewer for the same
                    // work id.
                    mPlayer.destroyResources();
                    VRImageActivity.launch(PlayerActivity.this, mWork.getId());
                }

                @Override
                public void onGyroAutoChanged(boolean isGyroAuto) {
                    dismissPlayerSettingPopupWindow();
                    PlayerUmengAnalytics.playerSwitchAutoGyro(isGyroAuto);
                    mPlayer.setGyroAutoEnabled(isGyroAuto);
                }

                @Override
                public void onRemovePurpleChanged(boolean isRemovePurple) {
                    dismissPlayerSettingPopupWindow();
                    mPlayer.setRemovePurpleEnabled(isRemovePurple);
                }

                @Override
                public void onLogoChanged(boolean checked) {
                    // Unlike the other toggles, the logo change leaves the popup open.
                    mPlayer.setLogoEnabled(checked);
                }

                @Override
                public void onDeleteClicked() {
                    dismissPlayerSettingPopupWindow();
                    // The checkbox is offered only when the work also exists at the other
                    // location. The title shows the interval-shooting file count when that
                    // applies, otherwise a count of 1.
                    IAlbumDependency.AlbumLocation albumLocation = (IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(KEY_WORK_LOCATION);
                    ConfirmDialog deleteDialog = new ConfirmDialog();
                    deleteDialog.setIcon(R.drawable.ic_delete_file)
                            .setCheckBoxVisible(isShowDeleteCheckBox(albumLocation))
                            .setCheckBoxText(getDeleteCheckboxTitleResourceId(albumLocation))
                            .setCheckBoxChecked(false)
                            .setTitle(isDeleteAllIntervalShooting()
                                    ? FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_interval_shooting_tips, getIntervalShoootingMaxSize())
                                    : FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips, "1"))
                            .setBtnPrimaryText(R.string.delete)
                            .setButtonSecondary(R.string.cancel)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    //delete
                                    IWork iWork = getSwitchWork();
                                    deleteWork(isDeleteLocalWork(albumLocation, deleteDialog.isCheckBoxChecked()), isDeleteCameraWork(albumLocation, deleteDialog.isCheckBoxChecked()));
                                    if (iWork == null) {
                                        finish();
                                    } else {
                                        playSource(iWork);
                                    }
                                }

                                @Override
                                public void onBtnSecondaryClicked() {

                                }
                            })
                            .show(getSupportFragmentManager(), DIALOG_DELETE_TAG);
                }

                @Override
                public void onFileInfoClicked() {
                    dismissPlayerSettingPopupWindow();
                    mPlayerSettingHelper.getFileInfoAlert(PlayerActivity.this).show();
                }

                @Override
                public void onDownloadCameraWorkClicked() {
                    dismissPlayerSettingPopupWindow();
                    // Pauses playback, starts the camera download and refreshes the popup;
                    // progress then arrives through onWorkDownloadProgressEvent.
                    mPlayer.pause(true);
                    mWork.startDownloadCameraWork();
                    updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
                }

                @Override
                public void onHDRChanged(boolean on) {
                    dismissPlayerSettingPopupWindow();
                    // HDR is opened or closed only when the requested state differs from the
                    // work's current state, using the pending offset values.
                    if (on) {
                        if (!mWork.isHDRPhotoOn()) {
                            mPlayerSettingHelper.openHDR(mCurOffset, mCurOffsetConvertStates);
                        }
                    } else if (mWork.isHDRPhotoOn()){
                        mPlayerSettingHelper.closeHDR(mCurOffset, mCurOffsetConvertStates);
                    }
                }

                @Override
                public void onSeamlessChanged(boolean on) {
                    dismissPlayerSettingPopupWindow();
                    // Ignored while a source is loading or when the request matches the helper's
                    // current seamless state.
                    if (mPlayer.isLoadingSource() || on == mPlayerSettingHelper.isSeamlessOn()) {
                        return;
                    }
                    if (on) {
                        mPlayerSettingHelper.openPhotoSeamless(mCurOffset, mCurOffsetConvertStates);
                    } else {
                        mPlayerSettingHelper.closePhotoSeamless(mCurOffset, mCurOffsetConvertStates);
                    }
                }

                @Override
                public void onShellStitchClicked(boolean on) {
                    dismissPlayerSettingPopupWindow();
                    // Shell stitch state comes from the pending convert states. Closing and
                    // opening each run only when they change that state, and opening goes through
                    // tryOpenShellStitch.
                    if (!on && mPlayerSettingHelper.isShellStitchOpen(mCurOffsetConvertStates)) {
                        mPlayerSettingHelper.closeShellStitch(mCurOffset, mCurOffsetConvertStates);
                    } else if (on && !mPlayerSettingHelper.isShellStitchOpen(mCurOffsetConvertStates)) {
                        mPlayerSettingHelper.tryOpenShellStitch(mCurOffset, mCurOffsetConvertStates);
                    }
                }

            });
        }

        // Head tracking is disabled in VR mode.
        mPlayerSettingPopupWindow.setRotationEnabled(!mPlayer.isVREnabled());//disable head tracker in vr mode
        mPlayerSettingPopupWindow.setRotationOn(mPlayer.isHeadTrackerEnabled());
        mPlayerSettingPopupWindow.setAntiShakeOn(mPlayer.isAntiShakeEnabled());
        mPlayerSettingPopupWindow.setDirectionalAntiShakeOn(mPlayer.getAntiShakeMode() == IWork.AntiShakeMode.DIRECTIONAL);
        mPlayerSettingPopupWindow.setAutoFixOn(mPlayer.isGyroAutoEnabled());
        mPlayerSettingPopupWindow.setRemovePurpleOn(mPlayer.isRemovePurpleEnabled());
        mPlayerSettingPopupWindow.setHDROn(mWork.isHDRPhotoOn());
        mPlayerSettingPopupWindow.setSeamlessOn(mPlayerSettingHelper.isSeamlessOn());
        mPlayerSettingPopupWindow.setShellStitchOn(mPlayerSettingHelper.isShellStitchOpen(mCurOffsetConvertStates));
        // The auto-fix, seamless and shell-stitch options are offered only when the parse url ends
        // in insp, ignoring case.
        mPlayerSettingPopupWindow.setAutoFixVisibility(StringUtils.endsWithIgnoreCase(mWork.getUrlForParse(), "insp"));
        // LUT counts as on whenever the work's filter is not the original singleton; the
        // comparison is by identity.
        mPlayerSettingPopupWindow.setLutOn(mWork.getLutFilter() != LutFilterOriginal.getInstance());
        mPlayerSettingPopupWindow.setLogoOn(mPlayer.isLogoEnabled());
        mPlayerSettingPopupWindow.setVRModeVisibility(!mWork.isUnPanorama());
        mPlayerSettingPopupWindow.setFileInfoVisibility(mWork.isUnPanorama());
        mPlayerSettingPopupWindow.setLutVisibility(mWork.isLog());
        mPlayerSettingPopupWindow.setLogoVisibility(!mWork.isUnPanorama() && !FrameworksSystemUtils.isJpegOrPng(mWork.getName()));
        // HDR is offered only for photos the work reports as HDR photos.
        mPlayerSettingPopupWindow.setHDRVisibility(mWork.isPhoto() && mWork.isHDRPhoto());
        mPlayerSettingPopupWindow.setSeamlessVisibility(StringUtils.endsWithIgnoreCase(mWork.getUrlForParse(), "insp"));
        mPlayerSettingPopupWindow.setShellStitchVisibility(StringUtils.endsWithIgnoreCase(mWork.getUrlForParse(), "insp"));
        updatePlayerSettingPopupWindowCameraWorkDownloadStatus();

        // Shown under the header bar only if not already showing, since the same instance is
        // reused across opens.
        if (!mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.showAtLocation(mHeaderBar, Gravity.TOP, 0, 0);
        }
    }


    /**
     * Whether the work is an interval shooting with more than one file locally or on the camera,
     * in which case the delete prompt shows the total count.
     */
    private boolean isDeleteAllIntervalShooting() {
        if (mWork instanceof OneWork) {
            // For example, an interval-shooting OneWork with 1 local url and 5 camera urls returns
            // true because the camera side has more than one.
            return mWork.isIntervalShooting() && ((mWork.containLocalWork() && ((OneWork) mWork).getLocalWork().getUrls().length > 1) || (mWork.containCameraWork() && ((OneWork) mWork).getCameraWork().getUrls().length > 1));
        } else {
            return false;
        }
    }

    /**
     * Returns the larger of the local and camera url counts, for example 3 and 5 give 5, and -1
     * when the work is not an interval-shooting OneWork. The delete title uses it only after
     * isDeleteAllIntervalShooting returned true.
     */
    private int getIntervalShoootingMaxSize() {
        if ((mWork instanceof OneWork) && mWork.isIntervalShooting()) {
            int localSize = 0;
            int cameraSize = 0;
            if (mWork.containLocalWork()) {
                localSize = ((OneWork) mWork).getLocalWork().getUrls().length;
            }
            if (mWork.containCameraWork()) {
                cameraSize = ((OneWork) mWork).getCameraWork().getUrls().length;
            }
            return Math.max(localSize, cameraSize);
        }
        return -1;
    }

    /**
     * The checkbox appears only when a copy exists at the other place: a phone-album work with a
     * camera copy, or a camera-album work with a local copy. A null or other location gets no
     * checkbox.
     */
    private boolean isShowDeleteCheckBox(IAlbumDependency.AlbumLocation location) {
        //手机相册，有相机端
        if (location != null) {
            switch (location) {
                case PHONE:
                    return mWork.containCameraWork();
                case CAMERA:
                    return mWork.containLocalWork();
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the label naming the other copy. -1 is returned for exactly the locations where
     * isShowDeleteCheckBox hides the checkbox.
     */
    private int getDeleteCheckboxTitleResourceId(IAlbumDependency.AlbumLocation location) {
        if (location != null) {
            switch (location) {
                case PHONE:
                    return R.string.player_delete_camera_work;
                case CAMERA:
                    return R.string.player_delete_local_work;
                default:
                    return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * A local copy counts as downloaded. Otherwise the popup shows either the live download
     * progress or the not-downloaded state. Nothing happens before the popup exists.
     */
    private void updatePlayerSettingPopupWindowCameraWorkDownloadStatus() {

        if (mPlayerSettingPopupWindow == null) {
            return;
        }

        if (mWork.containLocalWork()) {
            mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.DOWNLOADED);
        } else {
            if (mWork.isDownloadingCameraWork()) {
                mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.DOWNLOADING);
                mPlayerSettingPopupWindow.setDownloadFromCameraProgress(mWork.getDownloadCameraWorkProgress());
            } else {
                mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.UNDOWNLOADED);
            }
        }

    }

    /**
     * Toggles playback and redraws so the play/pause icon follows the new state.
     */
    private void onVideoControlClicked() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause(true);
        } else {
            mPlayer.resume();
        }
        updateUI();
    }

    private void onFilterClicked() {
        // Flips the filter popups using the tracked flag instead of querying the popups.
        setFilterPopupVisible(!mIsFilterPopupVisible);
        updateUI();
    }

    private void onStickerClicked() {
        // Passes the player's current gesture matrix, field of view and distance to the sticker
        // editor; the result returns through REQUEST_CODE_STICKER.
        StickerActivity.launchForResult(this, mWork, mPlayer.getGestureMatrix(), mPlayer.getFov(), mPlayer.getDistance(), REQUEST_CODE_STICKER);
    }

    private void onPerspectiveClicked() {
        // Steps to the next projection and wraps at the end, so from MAGIC_BALL (3) the index
        // becomes 4, which is at least 4 and resets to 0.
        int index = mPerspectiveIndex + 1;
        setPerspectiveEffectStrategy(index >= Perspective.values().length ? 0 : index);
        updateUI();
    }

    /**
     * Deletes the current work through the manager for its type; a Sample is deleted without the
     * location flags. It then drops the id from the intent and the list and nulls mWork, so
     * callers must pick the next work beforehand and then play it or finish.
     */
    private void deleteWork(boolean isDeleteLocalWork, boolean isDeleteCameraWork) {
        if(mWork instanceof OneWork) {
            List<OneWork> list = new ArrayList<>();
            list.add((OneWork)mWork);
            FileManager.getInstance().deleteOneWorkList(list, isDeleteLocalWork, isDeleteCameraWork);
        }
        if(mWork instanceof Sample) {
            List<Sample> list = new ArrayList<>();
            list.add((Sample)mWork);
            SampleManager.getInstance().deleteSampleList(list, null);
        }

        //switch work list
        int[] originWorkIds = getIntent().getIntArrayExtra(KEY_WORK_IDS);
        List<Integer> workIds = new ArrayList<>();
        for (int i = 0; i < originWorkIds.length; i++) {
            if (originWorkIds[i] != mWork.getId()) {
                workIds.add(originWorkIds[i]);
            }
        }
        int[] result = new int[workIds.size()];
        for (int i = 0; i < workIds.size(); i++) {
            result[i] = workIds.get(i);
        }
        getIntent().putExtra(KEY_WORK_IDS, result);
        mWorkList.remove(mWork);
        mWork = null;
    }

    /**
     * Prefers the next available work, then the previous one, and returns null when neither
     * exists.
     */
    private IWork getSwitchWork() {
        //we try to play work list in priority, or else we finish the player activity
        IWork targetWork;
        targetWork = getNextWork(mWork);
        if (targetWork == null) {
            targetWork = getPreviousWork(mWork);
            if (targetWork == null) {
                targetWork = null;
            }
        }
        return targetWork;
    }

    /**
     * Walks backwards, skipping unavailable works by recursing from each skipped one. It returns
     * null when src is not in the list or the start is reached; for example with A, B, C, src C
     * and B unavailable, it returns A if A is available.
     */
    private IWork getPreviousWork(IWork src) {
        int index = mWorkList.indexOf(src);
        if (index < 0) {
            return null;
        }

        index -= 1;
        if (index < 0) {
            return null;
        }
        IWork nearest = mWorkList.get(index);

        if (isFileAvailable(nearest)) {
            return nearest;
        } else {
            return getPreviousWork(nearest);
        }
    }

    /**
     * Mirror of getPreviousWork going forwards; it returns null once the index passes the last
     * element.
     */
    private IWork getNextWork(IWork src) {
        int index = mWorkList.indexOf(src);
        if (index < 0) {
            return null;
        }

        index += 1;
        if (index > mWorkList.size() - 1) {
            return null;
        }
        IWork nearest = mWorkList.get(index);

        if (isFileAvailable(nearest)) {
            return nearest;
        } else {
            return getNextWork(nearest);
        }
    }

    /**
     * A work counts as available only if valid and either a non-raw photo or non-panoramic, so
     * panoramic videos and raw photos are skipped by navigation.
     */
    private boolean isFileAvailable(IWork work) {
        if (work.isValid()) {
            if ((work.isPhoto() && !work.isRaw()) || work.isUnPanorama()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Central switch point. It refuses while loading or on null, saves and reports on the outgoing
     * work, then makes targetWork current and checks its local file. A camera-only photo starts a
     * download; anything else plays, with a single automatic HDR attempt.
     */
    final void playSource(IWork targetWork) {

        if (targetWork == null) {
            sLogger.d("try to play null");
        } else {
            sLogger.d("try to play " + targetWork.getClass().getSimpleName() + ": " + Arrays.toString(targetWork.getUrlsForPlay()));
        }

        // A load already in progress blocks the switch, so callers such as previous/next leave the
        // current work unchanged.
        if(mPlayer.isLoadingSource()) {
            //we should not load source during load source
            sLogger.e("playSource, player is loading source");
            return;
        }

        if(targetWork == null) {
            sLogger.e("playSource, but work is null");
            return;
        }

        //save settings
        saveSettingsToFile();
        //umeng end
        PlayerUmengAnalytics.playerEnd(mWork, mPlayer.getVideoCurrentPosition() * 1.f / mPlayer.getVideoTotalDuration());

        // Replaying the same work object, as after an optimization, keeps the flag, so automatic
        // HDR is not tried again.
        if(mWork != targetWork) {
            mHasCheckHdr = false;
        }

        mWork = targetWork;
        // The pending offsets are reset from the newly current work; the outgoing work's pending
        // values were written by saveSettingsToFile just above.
        mCurOffset = mWork.getOffset();
        mCurOffsetConvertStates = mWork.getOffsetConvertStates();

        if(mWork.containLocalWork()) {
            ISource source = SourceFactory.createSourceFromFile(new File(targetWork.getUrlForParse()));
            // A local file that yields no source or a zero width or height is treated as damaged,
            // and the damage dialog replaces playback.
            if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
                sLogger.e("playSource error for source invalid");
                showFileDamageDialog();
                return;
            }
        }

        if (mWork.isLog()) {
            showToast(new InstaToast().setInfoText(R.string.play_log_source_tip));
        }

        mPlayerSettingHelper.setWork(mWork);
        // Camera-only photos are downloaded first, and onWorkDownloadResultEvent replays them once
        // the local copy exists; camera-only videos go straight to the player.
        if (!mWork.containLocalWork() && !mWork.isVideo()) {
            showLoading();
            mWork.startDownloadCameraWork();
        } else {
            mPlayer.playWork(mWork);
            if (!mHasCheckHdr) {
                mHasCheckHdr = true;
                // An HDR photo without a generated HDR result triggers generation automatically
                // with the freshly loaded offsets.
                if (mWork.isPhoto() && mWork.isHDRPhoto() && !mPlayerSettingHelper.isHDRGenerated()) {
                    mPlayerSettingHelper.openHDR(mCurOffset, mCurOffsetConvertStates);
                }
            }
        }
    }

    /**
     * Writes the player's current settings and the pending offset back to mWork. It skips when
     * there is no work or player, or when the player's work is not the same object as mWork.
     */
    private void saveSettingsToFile() {
        if (mWork == null || mPlayer == null) {
            sLogger.d("skip save settings to file for work is null, maybe deleted?");
            return;
        }
        IWork playerWork = mPlayer.getWork();
        if (playerWork == null || playerWork != mWork) {
            sLogger.d("skip save settings to file for the player source path and the work path are not matched");
            if (playerWork != null && (playerWork.containLocalWork() || playerWork.containCameraWork())) {
                sLogger.d("player work path: " + (mPlayer.getWork() == null ? null : Arrays.toString(mPlayer.getWork().getUrlsForPlay())));
            }
            if (mWork != null && (mWork.containLocalWork() || mWork.containCameraWork())) {
                sLogger.d("current work path: " + Arrays.toString(mWork.getUrlsForPlay()));
            }
            return;
        }
        // If every setting and the offset already match, nothing is written; the offset comparison
        // treats two nulls as equal.
        if (mPlayer.isGyroAutoEnabled() == mWork.isGyroAutoEnabled() &&
                mPlayer.isRemovePurpleEnabled() == mWork.isRemovePurpleBoundary() &&
                mPlayer.getLutFilter() == mWork.getLutFilter() &&
                mPlayer.getStyleFilter() == mWork.getStyleFilter() &&
                mPlayer.getBeautyFilterLevel() == mWork.getBeautyFilterLevel() &&
                mPlayer.isLogoEnabled() == mWork.isLogoEnabled() &&
                ((mCurOffset == null && mWork.getOffset() == null) || (mCurOffset != null && mCurOffset.equals(mWork.getOffset())))) {
            return;
        }
        // Analytics record style and beauty changes only when they differ from the stored values.
        if (mPlayer.getStyleFilter() != mWork.getStyleFilter()) {
            PlayerUmengAnalytics.playerStyleFilterApply(mWork, mPlayer.getStyleFilter());
        }
        if (mPlayer.getBeautyFilterLevel() != mWork.getBeautyFilterLevel()) {
            PlayerUmengAnalytics.playerBeautyFilterApply(mWork, mPlayer.getBeautyFilterLevel());
        }

        mWork.setGyroAutoEnabled(mPlayer.isGyroAutoEnabled());
        mWork.setRemovePurpleBoundary(mPlayer.isRemovePurpleEnabled());

        //offset
        if (!TextUtils.isEmpty(mCurOffset) && !mCurOffset.equals(mWork.getOffset())) {
            String curMediaOffset = mWork.getMediaOffset();
            String originalOffset = mWork.getOriginalOffset();
            if(originalOffset == null || originalOffset.isEmpty()) {
                mWork.setOriginalOffset(curMediaOffset);
            } else {
                mWork.setOriginalOffset(originalOffset);
            }
            mWork.setMediaOffset(mCurOffset);
        }
        // Convert states are replaced only when non-null and different from the stored list.
        if (mCurOffsetConvertStates != null && !mCurOffsetConvertStates.equals(mWork.getOffsetConvertStates())) {
            mWork.setOffsetConvertStates(mCurOffsetConvertStates);
        }

        //save all filters
        mWork.setLutFilter(mPlayer.getLutFilter())
                .setStyleFilter(mPlayer.getStyleFilter())
                .setLogoEnabled(mPlayer.isLogoEnabled())
                .setBeautyFilterLevel(mPlayer.getBeautyFilterLevel())
                .save();
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() { return InstaToast.ToastTheme.light; }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadProgressEvent(WorkDownloadProgressEvent event) {
        switch (event.getEventId()) {
            case FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_PROGRESS:
                if (event.getWork() != mWork) {
                    return;
                }
                int progress = event.getProgress();
                sLogger.v("mWork(video) download progress, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", progress is "  + progress);
                updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadResultEvent(WorkDownloadResultEvent event) {

        switch (event.getEventId()) {
            case FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_RESULT:

                if (event.getWork() != mWork) {
                    return;
                }
                int errorCode = event.getErrorCode();
                if(mWork.isPhoto()) {
                    sLogger.d("mWork(photo) download finish, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", errorCode: " + errorCode);
                    hideLoading();

                    if (errorCode == 0) {
                        updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
                        playSource(mWork);
                    } else {
                        showToast(new InstaToast().setInfoText(R.string.player_download_from_camera_fail));
                    }
                } else {
                    sLogger.d("mWork(video) download finish, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", errorCode: " + errorCode);
                    if (errorCode == 0) {
                        updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
                        playSource(mWork);
                    } else {
                        showToast(new InstaToast().setInfoText(R.string.player_download_from_camera_fail));
                    }
                }
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent event) {
        switch (event.getEventId()) {
            case FrameworksAppConstants.Constants.EVENT_ID_WORK_VALID_CHANGE:
                int errorCode = event.getErrorCode();

                if (errorCode != 0) {
                    return;
                }

                if (mWork == event.getWork()) {
                    if (!mWork.isValid()) {
                        //update current work if available
                        //try to play next one, or else finish player activity
                        IWork targetWork = getSwitchWork();
                        if (targetWork == null) {
                            finish();
                        } else {
                            playSource(targetWork);
                        }
                    }
                }

                break;
        }
    }

}
