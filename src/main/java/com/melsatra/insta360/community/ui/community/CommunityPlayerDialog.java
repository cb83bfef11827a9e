/*
 * Shows one community post, a panoramic photo or video, full screen inside a dialog, and lets
 * vertical flings step to neighbouring posts. onCreateView binds the views and embeds a player
 * view from the community dependency. initData then wires listeners, and updateSource picks the
 * post's URLs. downloadSource fetches the photo or video preview through DownloadManager. The
 * result comes back as an EventBus event that onDownloadResultEvent turns into a playSource call.
 * The flags mIsImage, isImageDownloading, isShowMediaIcon and isBuffering are shared state, and
 * updateUI alone turns them into view visibility. The listener must be set before the view is
 * created, because initData reaches it without a null check.
 */
package com.melsatra.insta360.community.ui.community;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.statistics.CommunityStatisticsRealTimeUtil;
import com.melsatra.insta360.community.util.CommunityPathUtils;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lives from onCreate to onDestroy as an EventBus subscriber and wake lock holder. Its player view
 * exists only between onCreateView and onDestroyView.
 */
public class CommunityPlayerDialog extends DialogFragment {
    /**
     * Bound by id in onCreateView; updateUI and every click listener assume these are non-null.
     */
    RelativeLayout mBackground;
    CircularProgress mPlayBtnCircular;
    LinearLayout mLoadingBackground;
    CircularProgress mLoadingCircular;
    SeekBar mSeekBar;
    RadioButton mBtnPlay;
    TextView mTvTips;
    ImageView mLoadingImg;
    Button mBtnStrategy;
    RelativeLayout mCornerBackground;
    RadioButton mBtnVoice;
    TextView mTvTime;

    /**
     * Reset on every onResume, so the watch interval reported on dismiss starts at the most recent
     * resume.
     */
    private long mStartTime;
    /**
     * Highest seek bar fraction seen, from 0 to 1. Only initData resets it, so its value carries
     * over when a fling switches posts.
     */
    private float mMaxProgress;

    /**
     * Declaration order matters: mPerspectiveIndex is an index into values(), and the strategy
     * button cycles FISH_EYE, PERSPECTIVE, LITTLE_STAR, then back to FISH_EYE.
     */
    private enum Perspective {
        FISH_EYE,
        PERSPECTIVE,
        LITTLE_STAR
    }

    /**
     * Acquired in onCreate without a timeout and released in onDestroy, so the screen stays bright
     * while the fragment exists.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Index handed to the listener's getPost, getNextPosition and getPreviousPosition; it comes
     * from the arguments first and from flings afterwards.
     */
    private int mPosition;
    /**
     * playSource sets this straight back to 0 without calling setPerspectiveEffectStrategy.
     */
    private int mPerspectiveIndex = 0;
    private boolean mIsImage = true;
    /**
     * Starts true so the loading overlay shows until the first matching download result reaches
     * playSource.
     */
    private boolean isImageDownloading = true;
    private boolean isShowMediaIcon = false;
    private boolean isBuffering;
    /**
     * The URL that downloadSource fetches and that onDownloadResultEvent matches against. For a
     * video it holds the preview URL.
     */
    private String mPhotoUrl = "";
    private String mVideoUrl = "";
    /**
     * Null means no download result has been accepted for the current post. The first matching
     * event sets it, and any later duplicate for the same URL is ignored.
     */
    private String mFilePath;
    /**
     * -1 marks no active download.
     */
    private int mDownLoadEventId;

    private ICommunityDependency.ICommunityPlayerView mCommunityPlayerView;
    private IOnCommunityPlayerDialogListener mOnCommunityPlayerDialogListener;

    private final Logger sLogger = Logger.getLogger(CommunityPlayerDialog.class);

    /**
     * Registration happens here, before any download starts, so results from downloadSource can
     * reach onDownloadResultEvent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // getActivity must be non-null here. SCREEN_BRIGHT keeps the display fully lit, and
        // ON_AFTER_RELEASE resets the user-activity timer when the lock is released.
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        //noinspection deprecation
        mWakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.toString());
        mWakeLock.acquire();

        // Built here because onCreateDialog's dispatchTouchEvent feeds it. Only onFling acts; the
        // other callbacks do nothing.
        mGestureDetector = new GestureDetector(FrameworksApplication.getInstance(), new GestureDetector.OnGestureListener() {
            // Minimum vertical travel in pixels between the down and up events. Speed and
            // horizontal travel are not considered.
            private static final int FLING_DISTANCE = 50;

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {

                // Compares only start and end Y. For example, a start at y=600 and an end at y=520
                // gives 80 > 50, which counts as a fling up and moves to the next post.
                if (e1.getY() - e2.getY() > FLING_DISTANCE) {
                    isUseFlingFlag = true;
                    sLogger.d("onFling, Up");
                    onFlingUp();
                    return true;
                } else if (e2.getY() - e1.getY() > FLING_DISTANCE) {
                    isUseFlingFlag = true;
                    sLogger.d("onFling, Down");
                    onFlingDown();
                    return true;
                }

                return false;
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The player's views take the touches, so the fling detector reads them here, before
        // the window hands them down.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // The detector's result is ignored and the event is always passed on, so taps and
                // drags still reach the player and buttons even during a fling.
                mGestureDetector.onTouchEvent(ev);
                return super.dispatchTouchEvent(ev);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the DialogFragment sets this view as the dialog content
        // after it is returned.
        RelativeLayout contentView = (RelativeLayout) inflater.inflate(R.layout.dialog_community_player,
                container, false);
        mBackground = (RelativeLayout) contentView.findViewById(R.id.dialog_community_player_background);
        mPlayBtnCircular = (CircularProgress) contentView.findViewById(R.id.dialog_community_player_play_circular_progress);
        mLoadingBackground = (LinearLayout) contentView.findViewById(R.id.dialog_community_loading_background);
        mLoadingCircular = (CircularProgress) contentView.findViewById(R.id.dialog_community_loading_progress);
        mSeekBar = (SeekBar) contentView.findViewById(R.id.dialog_community_player_progress);
        mBtnPlay = (RadioButton) contentView.findViewById(R.id.dialog_community_player_play);
        mTvTips = (TextView) contentView.findViewById(R.id.dialog_community_tips);
        mLoadingImg = (ImageView) contentView.findViewById(R.id.dialog_community_loading_img);
        mBtnStrategy = (Button) contentView.findViewById(R.id.dialog_community_player_strategy);
        mCornerBackground = (RelativeLayout) contentView.findViewById(R.id.dialog_community_corner_background);
        mBtnVoice = (RadioButton) contentView.findViewById(R.id.dialog_community_player_voice);
        mTvTime = (TextView) contentView.findViewById(R.id.dialog_community_player_time);
        mTvTips.setText(FrameworksStringUtils.getInstance().getString(R.string.community_dialog_tips));

        // Tapping the blank area is the main way to close the dialog, because outside touches are
        // disabled below. It also records that the tip has been seen, so later dialogs open with
        // empty tip text.
        mBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferenceUtils.setBoolean("is_shown_tips_for_player_dialog", true);
                CommunityUmengAnalytics.CommunityPlay_ClickBlankClose(
                        mOnCommunityPlayerDialogListener.getEntryName());
                dismiss();
            }
        });

        mBtnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sound setting lives on the Community singleton, not in this dialog, so it
                // carries over to the next post and the next dialog. Volume is set to 1 or 0 to
                // match it.
                Community.getInstance().setCommunityPanoVideoVoiceAvailable(
                        !Community.getInstance().isCommunityPanoVideoVoiceAvailable());
                mCommunityPlayerView.setVolume(Community.getInstance().isCommunityPanoVideoVoiceAvailable() ? 1 : 0);
                User user = mOnCommunityPlayerDialogListener.getPost(mPosition).getUser();
                CommunityUmengAnalytics.Community_Click360Sound(
                        mOnCommunityPlayerDialogListener.getEntryName(),
                        user == null ? -1 : user.getUserId(),
                        Community.getInstance().isCommunityPanoVideoVoiceAvailable());
                updateUI();
            }
        });

        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button shows no state of its own; updateUI re-reads isPlaying afterwards so
                // the checked state follows the player.
                if (mCommunityPlayerView.isPlaying()) {
                    mCommunityPlayerView.pause(true);
                } else {
                    mCommunityPlayerView.resume();
                }
                updateUI();
            }
        });

        mBtnStrategy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while loading, since no source is attached to apply a strategy to yet.
                if (isImageDownloading) {
                    return;
                }
                // Wraps around. For example, with index 2 (LITTLE_STAR), 3 is at least the 3
                // values, so the index returns to 0 (FISH_EYE).
                int nextPerspective = mPerspectiveIndex + 1;
                if (nextPerspective >= Perspective.values().length) {
                    nextPerspective = 0;
                }
                setPerspectiveEffectStrategy(nextPerspective);
                User user = mOnCommunityPlayerDialogListener.getPost(mPosition).getUser();

                if (mIsImage) {
                    CommunityUmengAnalytics.Community_ClickPhotoViewMode(
                            mOnCommunityPlayerDialogListener.getEntryName(),
                            user == null ? -1 : user.getUserId());
                } else {
                    CommunityUmengAnalytics.Community_ClickVideoViewMode(
                            mOnCommunityPlayerDialogListener.getEntryName(),
                            user == null ? -1 : user.getUserId());
                }
                // Reports the class name of the strategy just set, so it names the new mode.
                CommunityUmengAnalytics.CommunityPlay_ClickViewMode(
                        mCommunityPlayerView.getRenderEffectStrategy().getClass().getName());
                updateUI();
            }
        });

        // Fixes the player area at 70 % of screen height. For example, a screen 1920 px tall gives
        // 1344 px. startAnimator later slides the player by this height.
        mCornerBackground.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (CommunityUtils.getScreenSize()[1] * 0.7)));

        // Each dialog gets its own player view, which onDestroyView removes, destroys and nulls.
        mCommunityPlayerView = Community.getInstance().getCommunityDependency().getCommunityPlayerView(
                getActivity());
        // Inserted at index 0 so the overlays declared in the layout draw above the player.
        mCornerBackground.addView(mCommunityPlayerView.asView(), 0);

        // Tip
        if (SharedPreferenceUtils.getBoolean("is_shown_tips_for_player_dialog", false)) {
            mTvTips.setText("");
        }

        // requestFeature has to run before the dialog's content is set, which happens after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setDimAmount(0f);
        // Outside touches do not close the dialog; closing goes through the background click
        // listener, which records the tip flag and analytics.
        getDialog().setCanceledOnTouchOutside(false);

        // Last, because initData uses the bound views and mCommunityPlayerView.
        initData();
        return contentView;
    }

    /**
     * Sizes the window to the full screen before super.onStart shows the dialog.
     */
    @Override
    public void onStart() {
        int[] screenSize = FrameworksSystemUtils.getScreenSize(getActivity());
        int width = screenSize[0];
        int height = screenSize[1];

        getDialog().getWindow().getAttributes().width = width;
        getDialog().getWindow().getAttributes().height = height;
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCommunityPlayerView != null) {
            mCommunityPlayerView.onResume();
        }
        mStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        if (mCommunityPlayerView != null) {
            mCommunityPlayerView.onPause();
        }
        super.onPause();
    }

    /**
     * Statistics run first; statisticsWatchPanoRes returns early if onDestroyView has already
     * nulled the player view.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        statisticsWatchPanoRes();
        super.onDismiss(dialog);
        if (mOnCommunityPlayerDialogListener != null) {
            mOnCommunityPlayerDialogListener.onDismiss();
        }
    }

    /**
     * Stops the pending download so its result cannot start playback into a destroyed player.
     * Nulling the player view makes later callbacks, such as the load-status runnable, return
     * early.
     */
    @Override
    public void onDestroyView() {
        DownloadManager.getInstance().stopDownload(mDownLoadEventId);
        mDownLoadEventId = -1;

        if (mCommunityPlayerView != null) {
            mCornerBackground.removeView(mCommunityPlayerView.asView());
            mCommunityPlayerView.onDestroy();
        }
        mCommunityPlayerView = null;
        super.onDestroyView();
    }

    /**
     * Unregisters from EventBus, which was registered in onCreate. The wake lock is released only
     * if still held.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onDestroy();
    }

    /**
     * The steps run in order: updateSource fills mPhotoUrl before downloadSource fetches it. A
     * missing position argument leaves mPosition at 0.
     */
    private void initData() {
        mMaxProgress = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPosition = bundle.getInt("pano_community_player_position");
        }

        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Dragging to the very end restarts playback. For example, with max 60000 ms
                    // and progress 60000, seekTo(0) is called.
                    mCommunityPlayerView.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                }
                // Also runs for progress set by updateUI during playback, so playback progress
                // counts, not just drags. For example, 30000 of 60000 gives 0.5, which replaces
                // any lower value.
                mMaxProgress = Math.max((progress * 1.0f / mSeekBar.getMax()), mMaxProgress);
                sLogger.i("max progress:" + mMaxProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is held while the thumb is dragged and resumed on release.
                mCommunityPlayerView.pause(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mCommunityPlayerView.resume();
            }
        });
        mCommunityPlayerView.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {

            @Override
            public void onSourceLoadStatusChanged() {
                // Switches to the UI thread before touching views; by then the view may have been
                // destroyed, hence the null check.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCommunityPlayerView == null) {
                            return;
                        }
                        if (!mCommunityPlayerView.isLoadingSource()) {
                            // Clears the offset left by startAnimator once the new source has
                            // finished loading.
                            mCommunityPlayerView.asView().setY(0);
                        }
                        // Media controls appear as soon as loading ends, and are hidden while
                        // loading.
                        isShowMediaIcon = !mCommunityPlayerView.isLoadingSource();
                        updateUI();
                    }
                });
            }

            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onLoadExtraDataStatusChanged() {
            }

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
            public void onRenderAfter() {
            }

            @Override
            public void onVideoProgressChanged(long currentPositionMs, long totalDurationMs) {
                updateUI();
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }
        });
        mCommunityPlayerView.setCommunityPlayerViewListener(new ICommunityDependency.ICommunityPlayerView.ICommunityPlayerViewListener() {
            @Override
            public void onBufferingStatusChanged(boolean isComplete) {
                // Drives the spinner over the play button in updateUI, though updateUI is not
                // called here.
                isBuffering = !isComplete;
            }

            @Override
            public void onTapUp() {
                // A tap on the player toggles the controls.
                isShowMediaIcon = !isShowMediaIcon;
                updateUI();
            }
        });
        updateUI();
        updateSource(mPosition);
        downloadSource();
    }

    /**
     * Type 1 is a photo and type 2 a video, matching updateSource's mIsImage test. Durations come
     * in milliseconds and are divided by 1000. A video whose duration is still 0 is not reported.
     */
    private void statisticsWatchPanoRes() {
        if (mCommunityPlayerView == null || mOnCommunityPlayerDialogListener == null) {
            return;
        }

        Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
        if (post == null) {
            return;
        }

        if (post.getType() == 1) {
            CommunityStatisticsRealTimeUtil.getInstance().watchPanoPic(
                    post.getId(), mStartTime, System.currentTimeMillis(),
                    mCommunityPlayerView.getVideoTotalDuration() / 1000);
        } else if (post.getType() == 2 && mCommunityPlayerView.getVideoTotalDuration() != 0) {
            CommunityStatisticsRealTimeUtil.getInstance().watchPanoVideo(
                    post.getId(), mMaxProgress, mStartTime, System.currentTimeMillis(),
                    mCommunityPlayerView.getVideoTotalDuration() / 1000);
        }
    }

    /**
     * The one place that turns the shared flags into view state. Seek bar progress and max are in
     * milliseconds.
     */
    private void updateUI() {
        if (mCommunityPlayerView != null) {
            mSeekBar.setProgress((int) mCommunityPlayerView.getVideoCurrentPosition());
            mSeekBar.setMax((int) mCommunityPlayerView.getVideoTotalDuration());
            mBtnPlay.setChecked(mCommunityPlayerView.isPlaying());
            // Shown in rounded seconds. For example, 61499 ms gives 61 and 61500 ms gives 62.
            mTvTime.setText(FrameworksSystemUtils.getFormattedTime(
                    Math.round(mCommunityPlayerView.getVideoCurrentPosition() / 1000f),
                    Math.round(mCommunityPlayerView.getVideoTotalDuration() / 1000f)));
            mBtnVoice.setChecked(Community.getInstance().isCommunityPanoVideoVoiceAvailable());
        }

        // For photos only the strategy button can appear, and only after loading ends.
        if (mIsImage) {
            mLoadingImg.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingImg.setBackgroundResource(R.drawable.community_ic_360photo_d);
            mLoadingCircular.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingBackground.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mBtnStrategy.setVisibility(isImageDownloading ? View.GONE : View.VISIBLE);
            mSeekBar.setVisibility(View.GONE);
            mTvTime.setVisibility(View.GONE);
            mBtnVoice.setVisibility(View.GONE);
            mBtnPlay.setVisibility(View.GONE);
            mPlayBtnCircular.setVisibility(View.GONE);
        } else {
            mLoadingImg.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingImg.setBackgroundResource(R.drawable.community_ic_panovideo_d);
            mLoadingCircular.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingBackground.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            // For videos the controls follow isShowMediaIcon, which tapping the player toggles.
            mBtnStrategy.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mSeekBar.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mTvTime.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mBtnVoice.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mBtnPlay.setVisibility(isImageDownloading ? View.GONE : View.VISIBLE);
            // && binds tighter than ||. The spinner shows while buffering, or once loaded with the
            // controls hidden. For example, buffering false, loaded, and controls shown gives
            // hidden.
            if (isBuffering || !isImageDownloading && !isShowMediaIcon) {
                mPlayBtnCircular.setVisibility(View.VISIBLE);
            } else {
                mPlayBtnCircular.setVisibility(View.GONE);
            }
        }

        // The button icon always reflects mPerspectiveIndex, including after playSource resets it
        // to 0.
        switch (Perspective.values()[mPerspectiveIndex]) {
            case FISH_EYE:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_fisheye);
                break;
            case PERSPECTIVE:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_perspective);
                break;
            case LITTLE_STAR:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_planet);
                break;
        }
    }

    /**
     * Does nothing if the index is unchanged; otherwise it stores the index and installs the
     * matching strategy on the player.
     */
    private void setPerspectiveEffectStrategy(int perspectiveIndex) {
        if (perspectiveIndex == mPerspectiveIndex) {
            return;
        }
        mPerspectiveIndex = perspectiveIndex;
        switch (Perspective.values()[mPerspectiveIndex]) {
            case FISH_EYE:
                mCommunityPlayerView.setRenderEffectStrategy(new IPlayerView.FishEye2LittleStartStrategy(),
                        true);
                break;
            case PERSPECTIVE:
                mCommunityPlayerView.setRenderEffectStrategy(new PerspectiveStrategy(), true);
                break;
            case LITTLE_STAR:
                mCommunityPlayerView.setRenderEffectStrategy(new LittleStarStrategy(), true);
                break;
        }
    }

    /**
     * Created in onCreate and fed from the dialog's dispatchTouchEvent.
     */
    private GestureDetector mGestureDetector;
    private boolean isUseFlingFlag = false;

    /**
     * A negative position from the listener means there is no next post, and the fling is ignored.
     */
    private void onFlingUp() {
        if (mOnCommunityPlayerDialogListener == null) {
            return;
        }
        int nextPos = mOnCommunityPlayerDialogListener.getNextPosition(mPosition);
        if (nextPos < 0) {
            return;
        }
        tryUpdateSource(nextPos, true);
    }

    private void onFlingDown() {
        if (mOnCommunityPlayerDialogListener == null) {
            return;
        }
        int preposition = mOnCommunityPlayerDialogListener.getPreviousPosition(mPosition);
        if (preposition < 0) {
            return;
        }
        tryUpdateSource(preposition, false);
    }

    /**
     * A video target (type 2) first goes through the confirmation dialog. Choosing the secondary
     * button leaves the current post playing. Photos, and posts the listener cannot supply, switch
     * at once.
     */
    private void tryUpdateSource(final int position, final boolean isMoveUp) {
        Post post = mOnCommunityPlayerDialogListener.getPost(position);
        if (post != null && post.getType() == 2) {
            CommunityUtils.showWifiConfirmDialog(getFragmentManager(), new ConfirmDialog.ConfirmDialogButtonClickListener() {
                @Override
                public void onBtnPrimaryClicked() {
                    updateSource(position);
                    startAnimator(isMoveUp);
                }

                @Override
                public void onBtnSecondaryClicked() {

                }
            });
        } else {
            updateSource(position);
            startAnimator(isMoveUp);
        }
    }

    /**
     * Stops the old download and pauses playback before switching. Clearing mFilePath lets the
     * next matching download result through. If the post is null, only the position changes.
     */
    private void updateSource(int position) {
        DownloadManager.getInstance().stopDownload(mDownLoadEventId);
        mDownLoadEventId = -1;
        mCommunityPlayerView.pause(false);
        mPosition = position;
        Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
        if (post != null) {
            mIsImage = post.getType() == 1;
            if (!mIsImage) {
                // For a video, the preview image is what gets downloaded; the original URL goes to
                // playVideoSource along with that downloaded file.
                mPhotoUrl = post.getVideoPreviewUrl();
                mVideoUrl = post.getOriginUrl();
            } else {
                mPhotoUrl = post.getOriginUrl();
                mVideoUrl = null;
            }
            mFilePath = null;
        }
    }

    /**
     * Puts the UI back into the loading state and starts a fresh download. The result is matched
     * by URL in onDownloadResultEvent, not by event id.
     */
    private void downloadSource() {
        isImageDownloading = true;
        isShowMediaIcon = false;
        isBuffering = false;
        updateUI();
        if (mDownLoadEventId != -1) {
            DownloadManager.getInstance().stopDownload(mDownLoadEventId);
            mDownLoadEventId = -1;
        }
        DownloadParams downloadParams = new DownloadParams();
        downloadParams.mUri = Uri.parse(mPhotoUrl);
        downloadParams.mFilePath = CommunityPathUtils.getCommunityResourcesDownloadPath(mPhotoUrl);
        // Allowed on mobile data.
        downloadParams.mOnlyDownloadWithWifi = false;
        mDownLoadEventId = FrameworksApplication.getInstance().getEventId();
        DownloadManager.getInstance().startDownload(mDownLoadEventId, downloadParams);
    }

    /**
     * Called once per accepted download result. It ends the loading state and hands the downloaded
     * file to the player.
     */
    private void playSource(CoverParametersConverter.LocalParameters parameters) {
        //加载成功
        isImageDownloading = false;
        if (mIsImage) {
            mCommunityPlayerView.playImageSource(mFilePath, parameters);
        } else {
            // Cancels any slide offset left by startAnimator before the video starts.
            mCommunityPlayerView.asView().setY(0);
            // Loops only on Wi-Fi, as checked at the moment playback starts.
            mCommunityPlayerView.setLooping(FrameworksSystemUtils.isWifiNetWorkAvailable());
            mCommunityPlayerView.playVideoSource(mVideoUrl, mFilePath, parameters);
            mCommunityPlayerView.setVolume(Community.getInstance().isCommunityPanoVideoVoiceAvailable() ? 1 : 0);
        }
        mPerspectiveIndex = 0;
        updateUI();
    }

    /**
     * Slides the player view out over 250 ms; downloadSource only starts once the slide ends. Up
     * moves by height plus status bar, for example -(1344 + 72) = -1416; down moves by +1344.
     */
    public void startAnimator(boolean isMoveUp) {
        ValueAnimator animator;
        if (isMoveUp) {
            animator = ValueAnimator.ofFloat(0, -mCornerBackground.getHeight() - FrameworksSystemUtils.getStatusBarHeight());
        } else {
            animator = ValueAnimator.ofFloat(0, +mCornerBackground.getHeight());
        }

        animator.setRepeatCount(0);
        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Moves only the player view; the overlays in the corner area stay in place.
                mCommunityPlayerView.asView().setY((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The next post's loading state and download begin only after the old post has
                // slid away.
                downloadSource();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Delivered on the main thread. Only success or an already-existing file count; any other
     * error code is ignored, leaving the loading overlay shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadResultEvent(DownloadResultEvent downloadResultEvent) {
        if (downloadResultEvent.getErrorCode() == 0 || downloadResultEvent.getErrorCode() == FrameworksAppConstants.ErrorCode.DOWNLOAD_FILE_EXISTED) {
            if (downloadResultEvent.getDownloadParams() == null) {
                return;
            }
            // Requiring the current URL drops results for posts already flung past. Requiring a
            // null mFilePath accepts just one result per post.
            if (downloadResultEvent.getDownloadParams().mUri.toString().equals(mPhotoUrl) && mFilePath == null) {
                mFilePath = downloadResultEvent.getDownloadParams().mFilePath;
                Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
                CoverParametersConverter.LocalParameters parameters = null;
                // Cover data becomes the initial view. distance, yfov and the three Euler angles
                // are converted into local parameters; without cover data, null is passed on.
                if (post.getCoverData() != null) {
                    CoverParametersConverter.OnlineParameters onlineParameters = new CoverParametersConverter.OnlineParameters();
                    onlineParameters.distance = post.getCoverData().distance;
                    onlineParameters.fov = post.getCoverData().yfov;
                    onlineParameters.euler = new double[]{
                            post.getCoverData().eulerx,
                            post.getCoverData().eulery,
                            post.getCoverData().eulerz};
                    parameters = new CoverParametersConverter.LocalParameters();
                    CoverParametersConverter.convertFrom(onlineParameters, parameters);
                }
                playSource(parameters);
            }
        }
    }

    /**
     * Must be called before the dialog is shown, since initData and updateSource call the listener
     * without a null check.
     */
    public void setOnCommunityPlayerDialogListener(IOnCommunityPlayerDialogListener listener) {
        mOnCommunityPlayerDialogListener = listener;
    }

    /**
     * Supplies the posts the dialog pages through. The previous and next lookups return a negative
     * value when no neighbour exists, and getEntryName labels analytics events.
     */
    public interface IOnCommunityPlayerDialogListener {

        Post getPost(int position);

        int getPreviousPosition(int position);

        int getNextPosition(int position);

        String getEntryName();

        /**
         * Called after the dialog has been dismissed and its statistics recorded.
         */
        void onDismiss();

    }

}
