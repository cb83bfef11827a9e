/*
 * Wraps a MediaPreviewer behind the ISurfacePlayer interface and keeps a PLAYER_STATE value that
 * decides which calls are accepted. setDataSource and seekTo are queued as ActionTasks and run in
 * order on one worker thread started by initPlayer. A task built with a ForResult keeps that
 * worker blocked until a previewer callback clears mWaitingActionTask and notifies it, so seeks
 * queued behind setDataSource run only after preparing ends. start, pause, the getters and volume
 * calls run directly on the caller's thread, and listener callbacks are posted to the main thread.
 * setMediaItems must run before the queued setDataSource task, or a single item built from the
 * plain path is used instead.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arvmedia.MediaItem;
import com.melsatra.arvmedia.MediaSpeedSection;
import com.melsatra.arvmedia.previewer.MediaPreviewer;
import com.melsatra.arvmedia.previewer.PlayPosition;
import com.melsatra.arvmedia.previewer.VideoTexture;
import com.melsatra.insta360.sdk.render.player.bgm.IBGMController;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public class InstaARVMediaPlayer implements ISurfacePlayer {

    private static final String TAG = "InstaARVMediaPlayer";

    /**
     * Each of these listeners is invoked only from a Runnable posted to mUIHandler, so it runs on
     * the main thread, and it is null-checked at the moment of the call.
     */
    private ISurfacePlayer.OnStateChangedListener mStateChangedListener;
    private ISurfacePlayer.OnPreparedListener mPreparedListener;
    private ISurfacePlayer.OnErrorListener mErrorListener;
    private ISurfacePlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private ISurfacePlayer.OnCompletionListener mCompletionListener;

    /**
     * Unlike the listeners, this callback is invoked directly on whatever thread the previewer
     * uses to deliver onPrepared and onError.
     */
    private PlayerCallback mPlayerCallback;
    private MediaPreviewer mMediaPreviewer;
    private Handler mUIHandler;
    /**
     * Passed to the previewer's setDataSource; the four-argument setMediaItems overwrites it.
     */
    private boolean mNeedAudio = true;
    private boolean mLooping = false;
    /**
     * Starts as IDLE and becomes INITIALIZED at the end of initPlayer. Once it is ERROR, setState
     * leaves it unchanged, so every later transition is refused.
     */
    private PLAYER_STATE mState = PLAYER_STATE.IDLE;
    /**
     * Read by getExactCurrentPosition under the keys "frameSrcTime" and "repeatMediaTimeOffset".
     * Nothing in this class puts values into it, and an absent key reads as 0 through getLong.
     */
    private Bundle mExtra = new Bundle();
    /**
     * Both channel flags are read only when setDataSource calls initGLContext, so a change made
     * after that has no effect on the source already set.
     */
    private boolean mDisableLeftChannel = false;
    private boolean mDisableRightChannel = false;

    /**
     * Stays null until setMediaItems keeps at least one valid item. When it is set, setDataSource
     * uses it instead of the path, and useDualStream inspects its first element.
     */
    private MediaItem[] mMediaItems;
    /**
     * The music items and the weight are assigned together, and only for a non-empty music list;
     * otherwise they keep their earlier values, which start as null and 0.
     */
    private MediaItem[] mMusicMediaItems;
    private float mBgmWeight;
    /**
     * Guarded by synchronizing on the queue itself, both for offer in internalOfferTask and for
     * poll in the worker.
     */
    private final Queue<ActionTask> mActionTaskQueue;
    /**
     * The worker keeps looping while this flag is true or the queue still holds tasks. destroy
     * clears it and then joins, so tasks already queued are drained first.
     */
    private boolean mTaskRunning;
    /**
     * Its monitor is the one a waiting task waits on and the one checkForResult notifies.
     */
    private Thread mTaskThread;
    /**
     * Set by a task that is blocked until a callback with its ForResult arrives. Cleared by
     * checkForResult before it wakes the worker, or by the task when it has nothing to wait for.
     */
    private ActionTask mWaitingActionTask;
    private static final int PROGRESS_NOTIFY_INTERVAL = 50;
    /**
     * Reposts itself on every tick, whether or not anything is reported. The loop therefore runs
     * from initPlayer until destroy removes it, and it reports a position only while the state is
     * STARTED.
     */
    private Runnable mProgressCallback = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (mStateChangedListener != null) {
                    mStateChangedListener.onPositionChanged(getCurrentPosition(), getDuration());
                }
            }
            mUIHandler.postDelayed(mProgressCallback, PROGRESS_NOTIFY_INTERVAL);
        }
    };

    /**
     * The handler is bound to the main looper, so posted listener calls reach the main thread
     * whichever thread makes the call. initPlayer here creates the previewer and the worker at
     * once.
     */
    public InstaARVMediaPlayer(PlayerCallback playerCallback) {
        mPlayerCallback = playerCallback;
        mUIHandler = new Handler(Looper.getMainLooper());
        mActionTaskQueue = new LinkedList<>();
        initPlayer();
    }

    /**
     * Takes effect only at the next setDataSource call, when initGLContext reads it.
     */
    public void disableLeftChannel(boolean disable) {
        mDisableLeftChannel = disable;
    }

    public void disableRightChannel(boolean disable) {
        mDisableRightChannel = disable;
    }

    @Override
    public void setDataSource(final String source) throws Throwable {
        mMediaPreviewer.initGLContext(mDisableLeftChannel, mDisableRightChannel);
        // PREPARED makes the worker block after prepare() until onPrepared or onError reports
        // the result. A seekTo queued later therefore runs once preparing has ended.
        internalOfferTask(new ActionTask(ForResult.PREPARED) {
            @Override
            protected void doTask() {
                // The state is checked when the worker dequeues the task, not when it is queued,
                // so INITIALIZED must still hold at that point.
                if (mState == PLAYER_STATE.INITIALIZED) {
                    MediaItem[] mediaItems;
                    if (mMediaItems == null) {
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.startTime = 0L;
                        // With no items from setMediaItems, the path becomes one item running from
                        // 0 to the largest int value.
                        mediaItem.endTime = Integer.MAX_VALUE;
                        mediaItem.fileUrl = new String[]{source};
                        mediaItems = new MediaItem[]{mediaItem};
                    } else {
                        // When setMediaItems has kept items, the source path passed in is ignored
                        // apart from the check above.
                        mediaItems = mMediaItems;
                    }
                    mMediaPreviewer.setDataSource(mediaItems, mMusicMediaItems, mBgmWeight, mNeedAudio);
                    mMediaPreviewer.prepare();
                } else {
                    stateError("setDataSource, but mState is: " + mState);
                    // No prepare was started on this branch, so no callback would ever clear the
                    // field. Without this line the task's wait loop would block the worker
                    // forever.
                    mWaitingActionTask = null;
                }
            }
        });
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws Throwable {
        Log.i(TAG, "setDataSource :" + uri.toString());
        throw new IllegalAccessException("InstaARVMediaPlayer can't support uri!!!");
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws Throwable {
        Log.i(TAG, "setDataSource :" + fd.toString());
        throw new IllegalAccessException("InstaARVMediaPlayer can't support FileDescriptor!!!");
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws Throwable {
        Log.i(TAG, "setDataSource :" + fd.toString());
        throw new IllegalAccessException("InstaARVMediaPlayer can't support FileDescriptor!!!");
    }

    @Override
    public void start() {
        if (this.mMediaPreviewer != null) {
            if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.PAUSED || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED) {
                this.mMediaPreviewer.start();
                setState(PLAYER_STATE.STARTED);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mStateChangedListener != null) {
                            mStateChangedListener.onPlaying();
                        }
                    }
                });
            } else {
                stateError("start, but mState is: " + mState);
            }
        }
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop");
        seekTo(0);
        pause();
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStateChangedListener != null) {
                    mStateChangedListener.onStopped();
                }
            }
        });
    }

    @Override
    public void destroy() {
        Log.i(TAG, "destroy" + this);
        if (this.mMediaPreviewer != null) {
            if (mUIHandler != null) {
                mUIHandler.removeCallbacks(mProgressCallback);
            }
            try {
                mTaskRunning = false;
                mTaskThread.join();
                this.mMediaPreviewer.stop();
                setState(PLAYER_STATE.STOPPED);
                this.mMediaPreviewer.release();
                this.mMediaPreviewer = null;
                setState(PLAYER_STATE.IDLE);
            } catch (Exception e) {
                Log.e(TAG, "release has error !!!" + this);
            }
        } else {
            Log.e(TAG, "destroy Error : mMediaPreviewer is null" + this);
        }
    }

    @Override
    public void pause() {
        if (this.mMediaPreviewer != null) {
            if (mState == PLAYER_STATE.STARTED || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                Log.i(TAG, "pause");
                this.mMediaPreviewer.pause();
                if (mState == PLAYER_STATE.STARTED) {
                    setState(PLAYER_STATE.PAUSED);
                } else {
                    setState(PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED);
                }
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mStateChangedListener != null) {
                            mStateChangedListener.onPaused();
                        }
                    }
                });
            } else {
                stateError("pause, but mState is: " + mState);
            }
        }
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void seekTo(final int msec) {
        internalOfferTask(new ActionTask(null) {
            @Override
            protected void doTask() {
                if (mMediaPreviewer != null) {
                    if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.STARTED || mState == PLAYER_STATE.PAUSED
                            || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                            || mState == PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED) {
                        Log.i(TAG, "seekTo:" + msec);
                        mMediaPreviewer.seekTo(msec);
                    } else {
                        stateError("seekTo, but mState is: " + mState);
                    }
                }
            }
        });
    }

    @Override
    public void initPlayer() {
        Log.i(TAG, "initPlayer" + this);
        if (this.mMediaPreviewer != null) {
            this.destroy();
        }
        mUIHandler.postDelayed(mProgressCallback, PROGRESS_NOTIFY_INTERVAL);
        this.mMediaPreviewer = new MediaPreviewer();
        this.mMediaPreviewer.addCallback(new MediaPreviewer.Callback() {
            @Override
            public void onPrepared(int result) {
                Log.i(TAG, "onPrepared value = " + result);
                if (result == 0) {
                    // The state must be PREPARED before checkForResult wakes the worker, so that a
                    // seek queued behind setDataSource passes its state check.
                    setState(PLAYER_STATE.PREPARED);
                    checkForResult(ForResult.PREPARED);
                    if (getPlayerCallback() != null) {
                        getPlayerCallback().onPlayerPrepareOK();
                    }
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPreparedListener != null) {
                                mPreparedListener.onPrepared(InstaARVMediaPlayer.this);
                            }
                        }
                    });
                } else {
                    onError(result);
                }
            }

            @Override
            public void onSeekComplete(long mediaTimeMs) {
                Log.i(TAG, "onSeekComplete:" + mediaTimeMs);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                            setState(PLAYER_STATE.STARTED);
                        } else if (mState == PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED) {
                            setState(PLAYER_STATE.PAUSED);
                        }
                        if (mOnSeekCompleteListener != null) {
                            mOnSeekCompleteListener.onSeekComplete(InstaARVMediaPlayer.this);
                        }
                    }
                });
            }

            @Override
            public void onCompletion() {
                Log.i(TAG, "onCompletion");
                setState(PLAYER_STATE.PLAYBACKCOMPLETED);
                if (mLooping) {
                    start();
                }
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mStateChangedListener != null) {
                            mStateChangedListener.onPositionChanged(getCurrentPosition(), getDuration());
                        }
                        if (mCompletionListener != null) {
                            mCompletionListener.onCompletion(InstaARVMediaPlayer.this);
                        }
                    }
                });
            }

            @Override
            public void onError(final int errorInfo) {
                Log.i(TAG, "onError(what, extra)=(" + errorInfo + "," + errorInfo + ")");
                setState(PLAYER_STATE.ERROR);
                checkForResult(ForResult.PREPARED);
                if (getPlayerCallback() != null) {
                    getPlayerCallback().onPlayerError(errorInfo, errorInfo);
                }
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mErrorListener != null) {
                            mErrorListener.onError(InstaARVMediaPlayer.this, errorInfo, errorInfo);
                        }
                    }
                });
            }

            // Wakes the worker only when the waiting task expects this result. The field is
            // cleared before notifyAll so the task's wait loop exits. The lock is mTaskThread
            // because the task waits on Thread.currentThread(), which is the same object.
            private void checkForResult(ForResult forResult) {
                if (mWaitingActionTask != null && mWaitingActionTask.mForResult == forResult) {
                    mWaitingActionTask = null;
                    if (mTaskThread != null) {
                        synchronized (mTaskThread) {
                            mTaskThread.notifyAll();
                        }
                    }
                }
            }
        });

        mTaskRunning = true;
        // The inner loop drains the queue task by task. The outer loop keeps polling, without
        // blocking, until mTaskRunning is false and the queue is empty.
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mTaskRunning || !mActionTaskQueue.isEmpty()) {
                    ActionTask actionTask;
                    do {
                        synchronized (mActionTaskQueue) {
                            actionTask = mActionTaskQueue.poll();
                        }
                        if (actionTask != null) {
                            actionTask.run();
                        }
                    } while (actionTask != null);
                }
            }
        });
        mTaskThread.start();

        // setDataSource's task requires this state; it is not set if the player was already in
        // ERROR.
        setState(PLAYER_STATE.INITIALIZED);
    }

    @Override
    public void setLooping(boolean looping) {
        Log.i(TAG, "setLooping:" + looping);
        this.mLooping = looping;
    }

    @Override
    public long getDuration() {
        if (this.mMediaPreviewer != null) {
            if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.STARTED || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED) {
                // long -> int
                return (int) this.mMediaPreviewer.getDuration();
            } else {
                stateError("getDuration, but mState is: " + mState);
            }
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (this.mMediaPreviewer != null) {
            if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.STARTED || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED) {
                PlayPosition playPosition = this.mMediaPreviewer.getCurrentPosition();
                if (playPosition != null) {
                    // long -> int
                    return (int) playPosition.getMediaTime();
                }
            } else {
                stateError("getCurrentPosition, but mState is: " + mState);
            }
        }
        return 0;
    }

    /**
     * Reads the two values from the extra Bundle rather than from the previewer. Returns null when
     * there is no previewer or the state is outside the playable set.
     */
    public @Nullable PlayPositionInfo getExactCurrentPosition() {
        if (this.mMediaPreviewer != null) {
            if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.STARTED || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED) {
                Bundle extra = getExtra();
                return new PlayPositionInfo(extra.getLong("frameSrcTime"), extra.getLong("repeatMediaTimeOffset"));
            } else {
                stateError("getCurrentPosition, but mState is: " + mState);
            }
        }
        return null;
    }

    /**
     * Inner, non-static holder for the frame's source time and the repeat offset, both in
     * milliseconds as the field names state.
     */
    public class PlayPositionInfo {
        long srcTimeMs;
        long repeatMediaTimeOffsetMs;

        public PlayPositionInfo(long srcTime, long repeatMediaTimeOffset) {
            srcTimeMs = srcTime;
            repeatMediaTimeOffsetMs = repeatMediaTimeOffset;
        }

        public long getSrcTimeMs() {
            return srcTimeMs;
        }

        public long getRepeatMediaTimeOffsetMs() {
            return repeatMediaTimeOffsetMs;
        }
    }

    @Override
    public void setVolume(float leftVolume) {
        this.mMediaPreviewer.setVolume(leftVolume);
    }

    @Override
    public float getVolume() {
        return (float) this.mMediaPreviewer.getVolume();
    }

    @Override
    public void setPlaybackSpeed(double speed) {
        if (mMediaPreviewer != null) {
            if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.STARTED || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED) {
                this.mMediaPreviewer.setPlaySpeed(speed);
            } else {
                stateError("setPlaybackSpeed, but mState is: " + mState);
            }
        }
    }

    @Override
    public void onCreateSurface(Surface surface) {
    }

    /**
     * Ignored once destroy has cleared the previewer.
     */
    public void onCreateVideoTexture(VideoTexture videoTexture) {
        if (this.mMediaPreviewer != null) {
            this.mMediaPreviewer.setVideoTexture(videoTexture);
        }
    }

    public void onCreateSecVideoTexture(VideoTexture videoTexture) {
    }

    @Override
    public void onCreateSecSurface(Surface surface) {
    }

    @Override
    public void onCreateGLTarget(GlTarget glTarget) {

    }

    @Override
    public void onReleaseSurface(Surface surface) {
    }

    public void onReleaseVideoTexture(VideoTexture videoTexture) {

    }

    public void onReleaseSecVideoTexture(VideoTexture videoTexture) {
    }

    @Override
    public void onReleaseSecSurface(Surface surface) {
    }

    @Override
    public void onReleaseGLTarget(GlTarget glTarget) {

    }

    @Override
    public boolean useGLTarget() {
        return false;
    }

    @Override
    public String getGyro() {
        return null;
    }

    @Override
    public void setOnStateChangedListener(ISurfacePlayer.OnStateChangedListener listener) {
        this.mStateChangedListener = listener;
    }
    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }
    @Override
    public void setOnErrorListener(ISurfacePlayer.OnErrorListener listener) {
        this.mErrorListener = listener;
    }
    @Override
    public void setOnPreparedListener(ISurfacePlayer.OnPreparedListener listener) {
        this.mPreparedListener = listener;
    }
    @Override
    public void setOnSeekCompleteListener(ISurfacePlayer.OnSeekCompleteListener listener) {
        this.mOnSeekCompleteListener = listener;
    }
    @Override
    public void setOnCompletionListener(ISurfacePlayer.OnCompletionListener listener) {
        this.mCompletionListener = listener;
    }
    @Override
    public void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener listener) {
    }
    @Override
    public void setOnRendererFpsReportListener(OnRendererFpsReportListener listener) {
    }

    @Override
    public boolean isPlaying() {
        if (this.mMediaPreviewer != null) {
            return mState == PLAYER_STATE.STARTED;
        }
        return false;
    }

    @Override
    public boolean useDualStream() {
        if (this.mMediaItems != null) {
            return this.mMediaItems[0].fileUrl.length == 2;
        }
        return false;
    }

    @Override
    public boolean readExtras() {
        return this.mMediaPreviewer != null && (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.PAUSED
                || mState == PLAYER_STATE.PLAYBACKCOMPLETED || mState == PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED
                || mState == PLAYER_STATE.STARTED);
    }

    @Override
    public void setOption(String name, long value) {
    }
    @Override
    public void setOption(String name, double value) {
    }
    @Override
    public void setOption(String name, int value) {
    }
    @Override
    public void setOption(String name, boolean value) {
    }

    @Override
    public IBGMController getBGMController() {
        return null;
    }

    @Override
    public boolean isCompleteState() {
        return mState == PLAYER_STATE.PLAYBACKCOMPLETED || mState == PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED;
    }

    @Override
    public Bundle getExtra() {
        return mExtra;
    }

    public PlayerCallback getPlayerCallback() {
        return mPlayerCallback;
    }

    /**
     * The music list defaults to null.
     */
    public void setMediaItems(List<MediaItem> mediaItems) {
        setMediaItems(mediaItems, null);
    }

    /**
     * The weight defaults to 1 when music is given and to 0 otherwise; for example, an empty music
     * list gives 0.
     */
    public void setMediaItems(List<MediaItem> mediaItems, List<MediaItem> sourceMusicItems) {
        setMediaItems(mediaItems, sourceMusicItems, (sourceMusicItems == null || sourceMusicItems.isEmpty() ? 0f : 1f));
    }

    /**
     * The needAudio flag defaults to true.
     */
    public void setMediaItems(List<MediaItem> mediaItems, List<MediaItem> sourceMusicItems, float bgmWeight) {
        setMediaItems(mediaItems, sourceMusicItems, bgmWeight, true);
    }

    /**
     * Filters the items before keeping them and edits the caller's MediaItem objects in place by
     * replacing their speedSections. For example, sections (0,1000), (500,500) and (-1,200) leave
     * only (0,1000). If every item is rejected, mMediaItems keeps its earlier value, so
     * setDataSource may fall back to the path.
     */
    public void setMediaItems(List<MediaItem> mediaItems, List<MediaItem> sourceMusicItems, float bgmWeight, boolean needAudio) {
        List<MediaItem> mediaItemList = new ArrayList<>();
        mNeedAudio = needAudio;
        for (MediaItem mediaItem : mediaItems) {
            // 检查必须的 fileUrl
            if (mediaItem.fileUrl == null) {
                Log.e(TAG, "!!!!!!!! setMediaItems ERROR!!! illegal mediaItem remove! fileUrl is null");
                continue;
            }

            // 检查必须的 startTime 和 endTime
            if (mediaItem.startTime >= mediaItem.endTime) {
                Log.e(TAG, "!!!!!!!! setMediaItems ERROR!!! illegal mediaItem remove! startTime  = "
                        + mediaItem.startTime + ", endTime = " + mediaItem.endTime);
                continue;
            }

            // 检查可选的 MediaSpeedSection
            if (mediaItem.speedSections != null) {
                List<MediaSpeedSection> resultMediaSpeedSectionList = new ArrayList<>();
                for (MediaSpeedSection section : mediaItem.speedSections) {
                    if (section.startTime < 0 || section.endTime <= section.startTime) {
                        Log.e(TAG, "!!!!!!!! setMediaItems ERROR!!! remove illegal SpeedSection startTime = " + section.startTime + ", endTime = " + section.endTime);
                        continue;
                    }

                    resultMediaSpeedSectionList.add(section);
                }
                if (!resultMediaSpeedSectionList.isEmpty()) {
                    mediaItem.speedSections = resultMediaSpeedSectionList.toArray(new MediaSpeedSection[resultMediaSpeedSectionList.size()]);
                } else {
                    mediaItem.speedSections = null;
                }
            }

            mediaItemList.add(mediaItem);
        }

        if (!mediaItemList.isEmpty()) {
            this.mMediaItems = mediaItemList.toArray(new MediaItem[mediaItemList.size()]);
        }

        // Music items are stored unfiltered. An empty or null music list leaves any earlier music
        // and weight in place.
        if (sourceMusicItems != null && !sourceMusicItems.isEmpty()) {
            this.mBgmWeight = bgmWeight;
            this.mMusicMediaItems = sourceMusicItems.toArray(new MediaItem[sourceMusicItems.size()]);
        }
    }

    /**
     * Once the state is ERROR, every request is refused and only logged; this includes the IDLE
     * and INITIALIZED transitions in destroy and initPlayer.
     */
    private void setState(PLAYER_STATE playerState) {
        if (mState != PLAYER_STATE.ERROR) {
            mState = playerState;
            Log.i(TAG, "mState: " + mState);
        } else {
            stateError("setState, but mState is: " + mState);
        }
    }

    /**
     * Returns -1 when there is no previewer; both conversions follow this rule.
     */
    public long convertMediaTimeToSrcTime(long mediaTime) {
        if (mMediaPreviewer != null) {
            return mMediaPreviewer.convertMediaTimeToSrcTime(mediaTime);
        } else {
            return -1;
        }
    }

    public long convertSrcTimeToMediaTime(long srcTime) {
        if (mMediaPreviewer != null) {
            return mMediaPreviewer.convertSrcTimeToMediaTime(srcTime);
        } else {
            return -1;
        }
    }

    /**
     * Names the previewer callback a queued task waits for; PREPARED is the only value.
     */
    private enum ForResult {
        PREPARED,
    }

    /**
     * One unit of work run on the worker thread. A non-null mForResult makes run block after
     * doTask until checkForResult clears mWaitingActionTask.
     */
    private abstract class ActionTask implements Runnable {
        private InstaARVMediaPlayer.ForResult mForResult;

        private ActionTask(InstaARVMediaPlayer.ForResult forResult) {
            mForResult = forResult;
        }

        protected abstract void doTask();

        @Override
        public void run() {
            try {
                // Published before doTask so that checkForResult can match the callback to this
                // task even when it arrives before the wait starts.
                if (mForResult != null) {
                    mWaitingActionTask = this;
                }
                doTask();
                if (mForResult != null) {
                    // Waits on the worker's own monitor, which is mTaskThread. The while check
                    // also covers a callback that arrives during doTask: the field is already
                    // null, so no wait starts.
                    synchronized (Thread.currentThread()) {
                        while (mWaitingActionTask == this) {
                            Thread.currentThread().wait();
                        }
                    }
                    Log.i(TAG, "mForResult is Got!");
                }
            } catch (Throwable throwable) {
                Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
            }
        }
    }

    protected boolean internalOfferTask(ActionTask actionTask) {
        // Only adds to the queue; the task runs later on the worker, in the order it was offered.
        synchronized (mActionTaskQueue) {
            return mActionTaskQueue.offer(actionTask);
        }
    }

    /**
     * Only logs. Callers go on to return their defaults (0, null or nothing) without changing the
     * state.
     */
    private void stateError(String info) {
        Log.e(TAG, "========================================");
        Log.e(TAG, "====mState: " + mState + info);
        Log.e(TAG, "========================================");
    }
}
