/*
 * A 2D video player in which a player from the community dependency fills the frame behind a play
 * toggle, a sound toggle, a seek bar and a time label. play starts a source and resets the watch
 * statistics. The player's progress callbacks drive updateUI, which copies position, duration,
 * play state and volume into the controls. stop reports how far and how long the video was watched
 * and then releases the player. Taps on the controls notify the listener, change the player and
 * refresh the controls. The listener is set by play and cleared by stop.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.statistics.CommunityStatisticsRealTimeUtil;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class Community2DVideoPlayerView extends FrameLayout {

    private static final Logger sLogger = Logger.getLogger(Community2DVideoPlayerView.class);

    public interface INormalVideoPlayerListener {

        void onClickSoundBtn(float volume);

        void onPlay();

        void onPause();

        void onLoadingComplete();
    }

    ICommunityDependency.ICommunityPlayerView mPlayerView;
    RadioButton mRBPlay;
    RadioButton mRBVoice;
    SeekBar mSbProgress;
    TextView mTvTime;

    private INormalVideoPlayerListener mNormalVideoPlayerListener;
    private boolean mHasSetVolumeOpened = false;

    private long mStartTime;
    private float mMaxProgress = 0;

    public Community2DVideoPlayerView(@NonNull Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.view_normal_video_player, this);

        mRBPlay = (RadioButton) findViewById(R.id.community_2d_video_player_play);
        mRBVoice = (RadioButton) findViewById(R.id.community_2d_video_player_voice);
        mSbProgress = (SeekBar) findViewById(R.id.community_2d_video_player_progress);
        mTvTime = (TextView) findViewById(R.id.community_2d_video_player_time);
        // The player view is added at index 0, so it is drawn beneath the controls inflated above
        // it.
        mPlayerView = Community.getInstance().getCommunityDependency().getCommunityPlayerView(context);
        mPlayerView.asView().setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mPlayerView.asView(), 0);

        // 初始化布局
        initViews();
    }

    private void initViews() {
        // Removes the seek bar's own padding so its track spans the full width of the view.
        mSbProgress.setPadding(0, 0, 0, 0);
        mSbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // A drag to the very end seeks to 0 instead of to the end. For example, with
                    // max 60000, progress 60000 restarts the video.
                    mPlayerView.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                }
                // Keeps the furthest fraction reached, from drags and player updates alike, and
                // stop reports it. For example, progress 30000 of max 60000 gives 0.5, and a later
                // 20000 leaves it at 0.5.
                mMaxProgress = Math.max(progress * 1F / mSbProgress.getMax(), mMaxProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused while the thumb is held so progress updates do not move the
                // bar under the finger. onStopTrackingTouch resumes it.
                mPlayerView.pause(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPlayerView.resume();
            }
        });

        mRBPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle branches on the player's actual state, not on the button's checked
                // state. updateUI then makes the button match the player.
                if (mPlayerView.isPlaying()) {
                    if (mNormalVideoPlayerListener != null) {
                        mNormalVideoPlayerListener.onPause();
                    }
                    mPlayerView.pause(true);
                } else {
                    if (mNormalVideoPlayerListener != null) {
                        mNormalVideoPlayerListener.onPlay();
                    }
                    mPlayerView.resume();
                }
                updateUI();
            }
        });

        mRBVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles between muted (0) and full volume (1). Any nonzero volume counts as on,
                // so 0.5 goes to 0.
                if (getVolume() == 0) {
                    setVolumeInternal(1);
                } else {
                    setVolumeInternal(0);
                }
                if (mNormalVideoPlayerListener != null) {
                    mNormalVideoPlayerListener.onClickSoundBtn(getVolume());
                }
                updateUI();
            }
        });

        // Only progress and load-status events are acted on. The other callbacks are left empty.
        mPlayerView.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onVideoStopped() {
            }

            @Override
            public void onVideoPaused() {
            }

            @Override
            public void onVideoPlaying() {
            }

            @Override
            public void onVideoProgressChanged(long currentTime, long totalTime) {
                updateUI();
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }

            @Override
            public void onSourceLoadStatusChanged() {
                // The check is posted to the main looper, so the listener is called on the main
                // thread. The loading state is read when the task runs, not when it is posted.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mPlayerView.isLoadingSource()) {
                            if (mNormalVideoPlayerListener != null) {
                                mNormalVideoPlayerListener.onLoadingComplete();
                            }
                        }
                    }
                });
            }

            @Override
            public void onRenderAfter() {
            }

            @Override
            public void onLoadExtraDataStatusChanged() {
            }
        });
    }

    public void play(String url, int width, int height, float volume, INormalVideoPlayerListener normalVideoPlayerListener) {
        // Resets the furthest progress so statistics start fresh for each source.
        mMaxProgress = 0;
        mNormalVideoPlayerListener = normalVideoPlayerListener;
        // Looping is decided once, from whether Wi-Fi is available at the moment play is called.
        mPlayerView.setLooping(FrameworksSystemUtils.isWifiNetWorkAvailable());
        mPlayerView.playVideo2DSource(url, width, height);
        mPlayerView.setInterceptTouchEvent(false);
        setVolumeInternal(volume);
        // Start time sent with the watch statistics in stop.
        mStartTime = System.currentTimeMillis();
    }

    public void stop(String postId) {
        // The listener is dropped first, so no callback reaches it during teardown.
        mNormalVideoPlayerListener = null;

        // Statistics are sent only when the player reports a nonzero duration. The duration is
        // divided by 1000, so 60000 is passed as 60.
        if (mPlayerView != null && mPlayerView.getVideoTotalDuration() != 0) {
            CommunityStatisticsRealTimeUtil.getInstance().watch2DVideo(postId, mMaxProgress, mStartTime, System.currentTimeMillis(), mPlayerView.getVideoTotalDuration() / 1000);
        }

        // Resources are released only after the statistics call, which still reads the duration
        // from the player.
        mPlayerView.destroyResources();
    }

    public float getVolume() {
        return mPlayerView.getVolume();
    }

    public void setVolume(float volume) {
        setVolumeInternal(volume);
    }

    public boolean isLoadingSource() {
        return mPlayerView.isLoadingSource();
    }

    public void updateUI() {
        // The bar's progress and max come straight from the player, the same units as seekTo. The
        // max is set first, so the progress is not clamped to an older max. The time label rounds
        // to whole seconds, e.g. 1500 shows as 2.
        mSbProgress.setMax((int) mPlayerView.getVideoTotalDuration());
        mSbProgress.setProgress((int) mPlayerView.getVideoCurrentPosition());
        mRBPlay.setChecked(mPlayerView.isPlaying());
        mTvTime.setText(FrameworksSystemUtils.getFormattedTime(Math.round(mPlayerView.getVideoCurrentPosition() / 1000F), Math.round(mPlayerView.getVideoTotalDuration() / 1000F)));
        // Checked for any nonzero volume, the same test the sound toggle uses.
        mRBVoice.setChecked(getVolume() != 0);
    }

    /**
     * The flag latches true the first time the volume is set to exactly 1.0, whether through play,
     * setVolume or the sound button. Nothing here resets it, not even play or stop. A value such
     * as 0.8 leaves it unchanged.
     */
    private void setVolumeInternal(float volume) {
        if (volume == 1.0F) {
            mHasSetVolumeOpened = true;
        }
        mPlayerView.setVolume(volume);
    }

    public boolean hasSetVolumeOpened() {
        return mHasSetVolumeOpened;
    }
}
