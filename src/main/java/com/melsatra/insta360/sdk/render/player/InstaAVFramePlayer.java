/*
 * Adapts an INSPreviewer to the ISurfacePlayer interface so it can be driven like a media player.
 * Commands such as setDataSource, start, pause, resume, seekTo and surface or GL target changes
 * are wrapped in ActionTask objects, queued, and run one at a time on a worker thread started by
 * initPlayer. Tasks that start an asynchronous previewer operation then wait until a previewer
 * callback records the matching ACTION_RESULT. The callbacks also update the shared PLAYER_STATE,
 * which gates every command and query, and forward events to listeners through a main-thread
 * Handler that also runs a 50 ms progress tick until destroy.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arvpreviewer.INSPreviewer;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.player.bgm.IBGMController;
import com.melsatra.insta360.sdk.render.player.bgm.InstaBGMController;
import com.melsatra.nativeutils.Log;

import java.io.FileDescriptor;
import java.util.LinkedList;
import java.util.Queue;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * Implements Runnable only for the periodic progress tick posted to the main Handler; queued
 * commands run on a separate worker thread instead.
 */
public class InstaAVFramePlayer implements ISurfacePlayer, Runnable {

    private static final String TAG = "InstaAVFramePlayer";
    /**
     * Delay in milliseconds passed to postDelayed, both for the first progress tick scheduled in
     * initPlayer and for each reschedule in run.
     */
    private static final int PROGRESS_INTERVAL_CALLBACK = 50;

    private INSPreviewer mINSPreviewer;
    /**
     * Cleared by destroy; the worker thread keeps looping while this is set or while the queue
     * still holds tasks.
     */
    private boolean mTaskRunning;
    private Thread mTaskThread;

    private PlayerCallback mPlayerCallback;

    private OnStateChangedListener mStateChangedListener;
    private OnErrorListener mErrorListener;
    private OnPreparedListener mPreparedListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnCompletionListener mCompletionListener;

    /**
     * When set, onCompletion queues a start so playback begins again from the completed state.
     */
    private boolean mLooping = false;

    private float mVolume = 1f;
    private InstaBGMController mBGMController;

    /**
     * Changed only by the previewer callbacks, initPlayer and destroy through setState; once it
     * reaches ERROR every later change is refused, so all state-gated commands only log.
     */
    private PLAYER_STATE mState = PLAYER_STATE.IDLE;
    private Handler mUiHandler;
    /**
     * Reused by every readExtras call; getExtra returns this same instance, so callers see the
     * values from the latest successful read.
     */
    private Bundle mExtra = new Bundle();

    /**
     * Outcomes reported by the previewer callbacks; CANCELED is set by onError so that a task
     * waiting for any other outcome stops waiting.
     */
    private enum ACTION_RESULT {
        UNKNOWN,
        PREPARED,
        STARTED,
        PAUSED,
        CANCELED
    }

    /**
     * Written by previewer callbacks and polled by checkActionResult on the worker thread; it is
     * not reset before a new action, so a wait returns at once if the previous action left the
     * same value.
     */
    private ACTION_RESULT mResult = ACTION_RESULT.UNKNOWN;

    private GlTarget mGLTarget;
    private Surface mSurface;

    /**
     * FIFO of pending commands, guarded by synchronizing on the queue object itself in
     * internalOfferTask and performFrameTasks.
     */
    private final Queue<ActionTask> mActionTaskQueue;

    /**
     * Clip list handed to the previewer; setDataSource writes the file path into each entry before
     * queueing the prepare.
     */
    private INSPreviewer.MediaItem[] mMediaItems;

    /**
     * Builds a default single-item clip list with start and end times of -1 aligned to video, then
     * calls initPlayer, so the player is INITIALIZED with its worker thread running when the
     * constructor returns.
     */
    public InstaAVFramePlayer(PlayerCallback callback) {
        this.mPlayerCallback = callback;
        this.mUiHandler = new Handler(Looper.getMainLooper());
        mActionTaskQueue = new LinkedList<>();
        mMediaItems = new INSPreviewer.MediaItem[1];
        mMediaItems[0] = new INSPreviewer.MediaItem();
        mMediaItems[0].startTime = -1;
        mMediaItems[0].endTime = -1;
        mMediaItems[0].align = INSPreviewer.MediaItem.Align.Video;
        initPlayer();
    }

    public PlayerCallback getPlayerCallback() {
        return mPlayerCallback;
    }

    /**
     * Replaces the clip list; a null array is ignored. Call this before setDataSource, which fills
     * the file path into whatever array is current at that moment.
     */
    public void setMediaItems(INSPreviewer.MediaItem[] items) {
        if (items == null) {
            return;
        }
        mMediaItems = items;
    }

    /**
     * After an error the state is frozen: for example setState(PAUSED) while in ERROR only logs
     * through stateError and leaves mState as ERROR.
     */
    private void setState(PLAYER_STATE state) {
        if (mState != PLAYER_STATE.ERROR) {
            mState = state;
            Log.i(TAG, "mState: " + mState);
        } else {
            stateError(" can't set player state to " + state);
        }
    }

    private void stateError(String err) {
        Log.e(TAG, "========================================");
        Log.e(TAG, "====mState: " + mState + err);
        Log.e(TAG, "========================================");
    }

    private void runOnUIThread(Runnable runnable) {
        mUiHandler.post(runnable);
    }

    /**
     * Progress tick on the main thread: it reports position and duration only while STARTED, then
     * reschedules itself, so it repeats every 50 ms until destroy removes it.
     */
    @Override
    public void run() {
        if (mStateChangedListener != null) {
            if (isPlaying()) {
                mStateChangedListener.onPositionChanged(getCurrentPosition(), getDuration());
            }
        }
        mUiHandler.postDelayed(this, PROGRESS_INTERVAL_CALLBACK);
    }

    /**
     * The field is set at once on the caller's thread, but the queued task reads it only when it
     * runs, so a release made before that task executes makes it pass null to the previewer.
     */
    @Override
    public void onCreateGLTarget(final GlTarget glTarget) {
        this.mGLTarget = glTarget;
        internalOfferTask(new ActionTask() {

            @Override
            protected void doTask() {
                if (mINSPreviewer != null) {
                    Log.i(TAG, "onCreateGLTarget:" + mGLTarget);
                    mINSPreviewer.setGlTarget(mGLTarget);
                }
            }
        });
    }

    @Override
    public void onReleaseGLTarget(final GlTarget glTarget) {
        mGLTarget = null;
        internalOfferTask(new ActionTask() {

            @Override
            protected void doTask() {
                if (mINSPreviewer != null) {
                    Log.i(TAG, "onReleaseGLTarget");
                    mINSPreviewer.setGlTarget(null);
                }
            }
        });
    }

    /**
     * As with the GL target, the surface reaches the previewer only when the queued task runs, in
     * the order the create and release calls were made.
     */
    @Override
    public void onCreateSurface(Surface surface) {
        mSurface = surface;
        internalOfferTask(new ActionTask() {

            @Override
            protected void doTask() {
                Log.i(TAG, "onCreateSurface:" + mSurface);
                if (mINSPreviewer != null) {
                    mINSPreviewer.setSurface(mSurface);
                }
            }
        });
    }

    @Override
    public void onReleaseSurface(final Surface surface) {
        mSurface = null;
        internalOfferTask(new ActionTask() {

            @Override
            protected void doTask() {
                Log.i(TAG, "onReleaseSurface");
                if (mINSPreviewer != null) {
                    mINSPreviewer.setSurface(null);
                }
            }
        });
    }

    /**
     * useDualStream returns false, so the secondary surface is ignored here and in
     * onReleaseSecSurface.
     */
    @Override
    public void onCreateSecSurface(Surface secSurface) {
        // noop
    }

    @Override
    public void onReleaseSecSurface(Surface surface) {
        // noop
    }

    /**
     * Recreates the previewer: any existing one is stopped and released first, then a new
     * previewer and BGM controller are initialized and the controller is attached as background
     * music before the callbacks and worker thread are set up. The progress tick is scheduled at
     * the start, before the previewer exists.
     */
    @Override
    public void initPlayer() {
        Log.i(TAG, "initPlayer");
        mUiHandler.postDelayed(this, PROGRESS_INTERVAL_CALLBACK);
        if (mINSPreviewer != null) {
            mINSPreviewer.stop();
            mINSPreviewer.release();
            mINSPreviewer = null;
        }

        Log.i(TAG, "init step 1");
        mINSPreviewer = new INSPreviewer();
        mINSPreviewer.init();

        Log.i(TAG, "init step 2");
        mBGMController = new InstaBGMController();
        mBGMController.init();
        mINSPreviewer.setBGM(mBGMController.getObject());

        // Each callback records state and action result directly, then posts listener
        // notifications to the main thread through runOnUIThread.
        mINSPreviewer.addCallback(new INSPreviewer.Callback() {

            @Override
            public void onNewItem(int idx) {
                Log.i(TAG, "onNewItem:" + idx);
            }

            @Override
            public void onSeekComplete(long timestamp) {
                Log.i(TAG, "onSeekComplete:" + timestamp);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnSeekCompleteListener != null) {
                            mOnSeekCompleteListener.onSeekComplete(InstaAVFramePlayer.this);
                        }
                    }
                });
            }

            @Override
            public void onSeekIgnored(long timestamp) {
            }

            // Recording PAUSED releases a pause task waiting in checkActionResult; the state
            // listener gets a final position update before onPaused.
            @Override
            public void onPaused() {
                Log.i(TAG, "onPaused");
                setState(PLAYER_STATE.PAUSED);
                setActionResult(ACTION_RESULT.PAUSED);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mStateChangedListener != null) {
                            long duration = getDuration();
                            mStateChangedListener.onPositionChanged(getCurrentPosition(), duration);
                            mStateChangedListener.onPaused();
                        }
                    }
                });
            }

            // Recording STARTED releases a start or resume task waiting in checkActionResult.
            @Override
            public void onPlaying() {
                Log.i(TAG, "onPlaying");
                setState(PLAYER_STATE.STARTED);
                setActionResult(ACTION_RESULT.STARTED);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mStateChangedListener != null) {
                            mStateChangedListener.onPlaying();
                        }
                    }
                });
            }

            // Releases the prepare task queued by setDataSource. The PlayerCallback is invoked on
            // the thread delivering this callback, while the prepared listener is posted to the
            // main thread.
            @Override
            public void onPrepared() {
                Log.i(TAG, "onPrepared");
                setState(PLAYER_STATE.PREPARED);
                setActionResult(ACTION_RESULT.PREPARED);

                if (getPlayerCallback() != null) {
                    getPlayerCallback().onPlayerPrepareOK();
                }

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPreparedListener != null) {
                            mPreparedListener.onPrepared(InstaAVFramePlayer.this);
                        }
                    }
                });
            }

            // The state becomes PLAYBACKCOMPLETED before the looping start is queued, and start
            // accepts that state, so the restart is not rejected.
            @Override
            public void onCompletion() {
                Log.i(TAG, "onCompletion");
                setState(PLAYER_STATE.PLAYBACKCOMPLETED);
                if (mLooping) {
                    start();
                }

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mStateChangedListener != null) {
                            mStateChangedListener.onPositionChanged(getCurrentPosition(), getDuration());
                        }
                        if (mCompletionListener != null) {
                            mCompletionListener.onCompletion(InstaAVFramePlayer.this);
                        }
                    }
                });
            }

            // The single error code is passed as both the what and extra arguments. Recording
            // CANCELED frees any task blocked in checkActionResult, and ERROR locks the state so
            // later commands only log.
            @Override
            public void onError(final int i) {
                Log.i(TAG, "onError(what, extra)=(" + i + "," + i + ")");
                setState(PLAYER_STATE.ERROR);
                setActionResult(ACTION_RESULT.CANCELED);

                if (getPlayerCallback() != null) {
                    getPlayerCallback().onPlayerError(i, i);
                }

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mErrorListener != null) {
                            mErrorListener.onError(InstaAVFramePlayer.this, i, i);
                        }
                    }
                });
            }
        });

        Log.i(TAG, "init step 3");
        // Must be set before the thread starts, or its loop condition would fail at once on the
        // empty queue and the thread would exit.
        mTaskRunning = true;
        // Worker thread draining queued player actions until stopped and empty
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mTaskRunning || !mActionTaskQueue.isEmpty()) {
                    performFrameTasks();
                }
            }
        });
        mTaskThread.start();

        // Set last; setDataSource only prepares from INITIALIZED, so a data source queued from
        // here on can be prepared.
        setState(PLAYER_STATE.INITIALIZED);
    }

    @Override
    public boolean isCompleteState() {
        return mState == PLAYER_STATE.PLAYBACKCOMPLETED;
    }

    /**
     * PAUSED and PLAYBACKCOMPLETED pass the outer check but still return false; only STARTED
     * counts as playing.
     */
    @Override
    public boolean isPlaying() {
        if (mINSPreviewer != null) {
            if (mState == PLAYER_STATE.STARTED || mState == PLAYER_STATE.PAUSED || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                return mState == PLAYER_STATE.STARTED;
            }
            return false;
        }

        return false;
    }

    /**
     * Order matters: the progress tick is removed, then the worker is told to stop and joined,
     * which lets it run every task still queued before the previewer is stopped and released.
     * Nothing happens if the previewer is already null, and any exception in the sequence is
     * logged and ends the teardown.
     */
    @Override
    public void destroy() {
        Log.i(TAG, "destroy");
        if (mINSPreviewer != null) {
            if (mUiHandler != null) {
                mUiHandler.removeCallbacks(this);
            }
            try {
                mTaskRunning = false;
                mTaskThread.join();

                mINSPreviewer.stop();

                setState(PLAYER_STATE.STOPPED);

                Log.i(TAG, "release step 1");
                mINSPreviewer.addCallback(null);
                mINSPreviewer.release();
                mINSPreviewer = null;

                Log.i(TAG, "release step 2");
                mBGMController.release();
                mBGMController = null;

                setState(PLAYER_STATE.IDLE);
                setActionResult(ACTION_RESULT.UNKNOWN);
            } catch (Exception e) {
                Log.e(TAG, "release has error !!!");
            }
        }

    }

    @Override
    public boolean useDualStream() {
        return false;
    }

    @Override
    public boolean useGLTarget() {
        return true;
    }

    /**
     * Only a file path is accepted. The path goes into every clip item right away; the queued task
     * hands the items to the previewer with hardware acceleration enabled and prepares only from
     * INITIALIZED, then blocks the worker until onPrepared or onError. Example: after an earlier
     * prepare mState is PREPARED, so a second call sets the items but only logs instead of
     * preparing.
     */
    @Override
    public void setDataSource(String videoPath) throws Throwable {
        for (INSPreviewer.MediaItem item : mMediaItems) {
            item.fileUrl = videoPath;
            Log.i(TAG, "setDataSource url:" + videoPath + " range:" + item.startTime + "," + item.endTime);
        }
        internalOfferTask(new ActionTask() {
            @Override
            protected void doTask() {
                Log.i(TAG, "setMediaItems");
                mINSPreviewer.setMediaItems(mMediaItems);
                mINSPreviewer.setEnableHwaccel(true);
                if (mState == PLAYER_STATE.INITIALIZED) {
                    Log.i(TAG, "prepare");
                    mINSPreviewer.prepare();
                    checkActionResult(ACTION_RESULT.PREPARED);
                } else {
                    stateError(" can't to prepare!!");
                }
            }
        });
    }

    /**
     * Uri and FileDescriptor sources, here and in both FileDescriptor overloads, are refused with
     * IllegalAccessException after logging.
     */
    @Override
    public void setDataSource(Context context, Uri uri) throws Throwable {
        Log.i(TAG, "setDataSource :" + uri.toString());
        throw new IllegalAccessException("INSPreviewer can't support uri!!!");
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws Throwable {
        Log.i(TAG, "setDataSource :" + fd.toString());
        throw new IllegalAccessException("INSPreviewer can't support FileDescriptor!!!");
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws Throwable {
        Log.i(TAG, "setDataSource :" + fd.toString());
        throw new IllegalAccessException("INSPreviewer can't support FileDescriptor!!!");
    }

    /**
     * Accepted from PREPARED, PAUSED or PLAYBACKCOMPLETED; the worker then waits for onPlaying, so
     * commands queued later run only after playback has started or failed.
     */
    @Override
    public void start() {
        internalOfferTask(new ActionTask() {

            @Override
            protected void doTask() {
                if (mINSPreviewer != null) {
                    if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.PAUSED || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                        Log.i(TAG, "start");
                        mINSPreviewer.start();
                        checkActionResult(ACTION_RESULT.STARTED);
                    } else {
                        stateError(" can't to start");
                    }
                }
            }
        });
    }

    /**
     * Queues a seek to 0 followed by a pause; the pause only acts if the player is STARTED when it
     * runs. onStopped is posted to the main thread right away without waiting for those tasks, and
     * the state never becomes STOPPED here.
     */
    @Override
    public void stop() {
        Log.i(TAG, "stop");
        seekTo(0);
        pause();
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mStateChangedListener != null) {
                    mStateChangedListener.onStopped();
                }
            }
        });
    }

    @Override
    public void setLooping(boolean looping) {
        Insta360Log.i(TAG, "setLooping:" + looping);
        mLooping = looping;
    }

    /**
     * The worker moves to the next task without waiting for onSeekComplete. Rejected with a log
     * before PREPARED and in ERROR.
     */
    @Override
    public void seekTo(final int pos) {
        internalOfferTask(new ActionTask() {

            @Override
            protected void doTask() {
                if (mINSPreviewer != null) {
                    if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.STARTED || mState == PLAYER_STATE.PAUSED || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                        Log.i(TAG, "seekTo:" + pos);
                        mINSPreviewer.seekTo(pos);
                    } else {
                        stateError(" can't seekto position!!");
                    }
                }
            }
        });
    }

    /**
     * Reads the previewer directly on the calling thread rather than through the queue; outside
     * the prepared-to-completed states it logs and returns 0, as getCurrentPosition does.
     */
    @Override
    public long getDuration() {
        if (mINSPreviewer != null) {
            if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.STARTED || mState == PLAYER_STATE.PAUSED || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                return (int) mINSPreviewer.getDuration();
            }
            stateError(" can't get duration");
            return 0;
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mINSPreviewer != null) {
            if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.STARTED || mState == PLAYER_STATE.PAUSED || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                return (int) mINSPreviewer.getCurrentPosition();
            }
            stateError(" can't get current position");
            return 0;
        }
        return 0;
    }

    /**
     * Only a STARTED player can pause; from PAUSED the task just logs. Otherwise the worker waits
     * for onPaused.
     */
    @Override
    public void pause() {
        internalOfferTask(new ActionTask() {

            @Override
            protected void doTask() {
                if (mINSPreviewer != null) {
                    if (mState == PLAYER_STATE.STARTED) {
                        Log.i(TAG, "pause");
                        mINSPreviewer.pause();
                        checkActionResult(ACTION_RESULT.PAUSED);
                    } else {
                        stateError(" can't to pause!!");
                    }
                }
            }
        });
    }

    /**
     * Unlike pause, resume accepts PREPARED and PLAYBACKCOMPLETED as well as PAUSED, and waits for
     * STARTED.
     */
    @Override
    public void resume() {
        internalOfferTask(new ActionTask() {

            @Override
            protected void doTask() {
                if (mINSPreviewer != null) {
                    if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.PAUSED || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                        Log.i(TAG, "resume");
                        mINSPreviewer.resume();
                        checkActionResult(ACTION_RESULT.STARTED);
                    } else {
                        stateError(" can't to resume!!");
                    }
                }
            }
        });
    }

    @Override
    public void setVolume(float volume) {
        mVolume = volume;
    }

    @Override
    public float getVolume() {
        return mVolume;
    }

    @Override
    public IBGMController getBGMController() {
        return this.mBGMController;
    }

    /**
     * Applied directly on the calling thread rather than queued; outside the prepared-to-completed
     * states it only logs.
     */
    @Override
    public void setPlaybackSpeed(double playbackSpeed) {
        if (mINSPreviewer != null) {
            if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.STARTED || mState == PLAYER_STATE.PAUSED || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                mINSPreviewer.setPlaybackSpeed(playbackSpeed);
            } else {
                stateError(" can't set playback speed:" + playbackSpeed);
            }
        }
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener l) {
        mStateChangedListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mErrorListener = l;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        mPreparedListener = l;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        //don't support it
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        //don't support it
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mCompletionListener = l;
    }

    @Override
    public void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener l) {
        // don't support it
    }

    @Override
    public void setOnRendererFpsReportListener(OnRendererFpsReportListener l) {
        // don't support it
    }

    /**
     * Stores the current frame's raw timestamp multiplied by 1000 under originalPts, e.g. a rawPts
     * of 40 becomes 40000. Returns false and leaves mExtra untouched when the previewer is null or
     * the state has no prepared media.
     */
    @Override
    public boolean readExtras() {
        if (mINSPreviewer != null) {
            if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.PAUSED || mState == PLAYER_STATE.PLAYBACKCOMPLETED || mState == PLAYER_STATE.STARTED) {
                INSPreviewer.FrameInfo info = new INSPreviewer.FrameInfo();
                mINSPreviewer.getFrameInfo(info);
                mExtra.putLong("originalPts", info.rawPts * 1000L);
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public Bundle getExtra() {
        return mExtra;
    }

    @Override
    public void setOption(String key, boolean value) {
        // don't support it
    }

    @Override
    public void setOption(String key, int value) {
        // don't support it
    }

    @Override
    public void setOption(String key, long value) {
        // don't support it
    }

    @Override
    public void setOption(String key, double value) {
        // don't support it
    }

    @Override
    public String getGyro() {
        // don't support it
        return null;
    }

    /**
     * Called only from previewer callbacks; the waiting task sees the value through the polling in
     * checkActionResult.
     */
    private void setActionResult(ACTION_RESULT result) {
        mResult = result;
    }

    // Blocks the task thread until the player reports the expected result or cancels
    private boolean checkActionResult(ACTION_RESULT action) {
        try {
            // Polls every 10 ms. An interrupt ends the wait early and is only logged; the return
            // value then tells whether the expected result had arrived.
            while (mResult != action && mResult != ACTION_RESULT.CANCELED) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return mResult == action;
    }

    /**
     * May be called from any thread; LinkedList.offer always returns true, so this always returns
     * true.
     */
    protected boolean internalOfferTask(ActionTask task) {
        synchronized (mActionTaskQueue) {
            return mActionTaskQueue.offer(task);
        }
    }

    /**
     * Each task is taken under the queue lock but run outside it, so other threads can enqueue
     * while a task is blocked waiting for a callback; returns as soon as the queue is empty.
     */
    protected void performFrameTasks() {
        while (true) {
            ActionTask task;
            synchronized (mActionTaskQueue) {
                task = mActionTaskQueue.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    /**
     * Wraps each command so a Throwable from doTask is logged instead of ending the worker
     * thread's loop.
     */
    public abstract class ActionTask implements Runnable {

        @Override
        public void run() {
            try {
                doTask();
            } catch (Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        }

        protected abstract void doTask();
    }
}
