/*
 * Wraps an IjkMediaPlayer behind the ISurfacePlayer interface. Its own PLAYER_STATE field decides
 * which calls reach the native player, and calls made in a disallowed state are only logged.
 * initPlayer builds the native player, sets its options, and forwards its events both to the
 * PlayerCallback and to listeners stored by the setters. A setDataSource call starts asynchronous
 * preparation, after which start, pause, resume, seekTo and stop change playback. A main-looper
 * Handler reruns this object every 50 ms to report position while playing; destroy stops that
 * loop, detaches the native listeners and releases the player.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.player.bgm.IBGMController;

import java.io.FileDescriptor;

import org.rajawali3d.materials.textures.ISurfacePlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements Runnable so the same instance can be posted again and again as the position-polling
 * task on the main looper.
 */
class InstaIJKPlayer implements ISurfacePlayer, Runnable {

    private static final String TAG = "InstaIJKPlayer";
    /**
     * Delay in milliseconds between position reports, so about 20 reports per second while
     * playing.
     */
    private final static int PROGRESS_INTERVAL_CALLBACK = 50;

    /**
     * Set to null by destroy; the methods that guard against null then do nothing.
     */
    private IjkMediaPlayer mIjkMediaPlayer;

    /**
     * Nothing in this class writes to this bundle, and getExtra hands out this same instance each
     * time.
     */
    private Bundle mExtra = new Bundle();

    private Handler mUiHandler;

    private boolean mLooping = false;
    /**
     * Kept here so a volume set before preparation can be applied again in onPrepared.
     */
    private float mVolume = 1.0f;
    /**
     * Tracked separately from the native player; every state check in this class reads this field,
     * not the native player.
     */
    private PLAYER_STATE mState = PLAYER_STATE.IDLE;
    /**
     * Besides receiving lifecycle events, it supplies the Context that setDataSource uses to reach
     * AudioManager.
     */
    private PlayerCallback mPlayerCallback;

    private ISurfacePlayer.OnCompletionListener mCompletionListener;
    private ISurfacePlayer.OnErrorListener mErrorListener;
    private ISurfacePlayer.OnPreparedListener mPreparedListener;
    private ISurfacePlayer.OnSeekCompleteListener mSeekCompleteListener;
    private ISurfacePlayer.OnInfoListener mInfoListener;
    private ISurfacePlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    private ISurfacePlayer.OnStateChangedListener mStateChangedListener;

    /**
     * Handler is bound to the main looper whatever thread constructs this object, and initPlayer
     * starts the polling loop at once.
     */
    public InstaIJKPlayer(PlayerCallback callback) {
        mPlayerCallback = callback;
        mUiHandler = new Handler(Looper.getMainLooper());
        initPlayer();
    }

    public IjkMediaPlayer getIjkMediaPlayer() {
        return mIjkMediaPlayer;
    }

    @Override
    public void initPlayer() {
        // Each call adds one more delayed run; run() reposts itself, so polling goes on until
        // destroy removes every pending post of this runnable.
        mUiHandler.postDelayed(this, PROGRESS_INTERVAL_CALLBACK);
        //配置播放器
        if (null != mIjkMediaPlayer) {
            try {
                mIjkMediaPlayer.stop();
                mState = PLAYER_STATE.STOPPED;
                mIjkMediaPlayer.release();
                mIjkMediaPlayer = null;
                if (null != mPlayerCallback) {
                    mPlayerCallback.onPlayerDestroy(this);
                }
            } catch (Exception e) {
                Insta360Log.e("error", "IJKPlayer release has error !!!");
            }
        }
        mIjkMediaPlayer = new IjkMediaPlayer();
        mState = PLAYER_STATE.INITIALIZED;
        if (null != mPlayerCallback) {
            mPlayerCallback.onPlayerInit(this);
        }
        // In ijkplayer, "mediacodec" set to 1 asks for hardware decoding, and "start-on-prepared"
        // set to 0 keeps playback from starting on its own after preparation, so start() must be
        // called.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
        mIjkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Insta360Log.i(TAG, "(what, extra)=(" + what + "," + extra + ")");
                // ERROR is one of the two states from which setDataSource will prepare again.
                mState = PLAYER_STATE.ERROR;
                if (null != mPlayerCallback) {
                    mPlayerCallback.onPlayerError(what, extra);
                }
                if (null != mErrorListener) {
                    mErrorListener.onError(InstaIJKPlayer.this, what, extra);
                }
                return false;
            }
        });
        mIjkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            public void onCompletion(IMediaPlayer mp) {
                Insta360Log.i(TAG, "onCompletion:" + isPlaying());
                // The state is set before the looping check so that start() passes its
                // PREPARED/PAUSED/PLAYBACKCOMPLETED check when restarting.
                mState = PLAYER_STATE.PLAYBACKCOMPLETED;
                if (mLooping) {
                    start();
                    mState = PLAYER_STATE.STARTED;
                } else {
                    if (mStateChangedListener != null) {
                        // Reports position equal to duration so a progress display reaches the
                        // end; getDuration accepts PLAYBACKCOMPLETED, so both values are the real
                        // duration.
                        mStateChangedListener.onPositionChanged(getDuration(), getDuration());
                    }
                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion(InstaIJKPlayer.this);
                    }
                }
            }
        });
        mIjkMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                Insta360Log.i(TAG, "onSeekComplete:" + isPlaying());
                if (mSeekCompleteListener != null) {
                    mSeekCompleteListener.onSeekComplete(InstaIJKPlayer.this);
                }
            }
        });
        //监听视频是否已经准备完成开始播放。（异步）
        mIjkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Insta360Log.i(TAG, "setOnPreparedListener:" + isPlaying());
                // PREPARED allows start, resume and seekTo, but getDuration and getCurrentPosition
                // still return 0 until playback is STARTED.
                mState = PLAYER_STATE.PREPARED;
                if (null != mPlayerCallback) {
                    mPlayerCallback.onPlayerPrepareOK();
                }
                if (null != mPreparedListener) {
                    mPreparedListener.onPrepared(InstaIJKPlayer.this);
                }
                // Applies the volume stored by setVolume, including a value set before the player
                // was ready.
                mIjkMediaPlayer.setVolume(mVolume, mVolume);
            }
        });
        mIjkMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (null != mInfoListener) {
                    mInfoListener.onInfo(InstaIJKPlayer.this, what, extra);
                }
                return false;
            }
        });
        mIjkMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (null != mBufferingUpdateListener) {
                    mBufferingUpdateListener.onBufferingUpdate(InstaIJKPlayer.this, percent);
                }
            }
        });
    }

    @Override
    public void run() {
        // Reports only while the native player is playing; while paused the task keeps
        // rescheduling but sends nothing.
        if (mStateChangedListener != null && isPlaying()) {
            mStateChangedListener.onPositionChanged(getCurrentPosition(), getDuration());
        }

        // Reposted without condition, so only removeCallbacks in destroy ends the loop.
        mUiHandler.postDelayed(this, PROGRESS_INTERVAL_CALLBACK);
    }

    @Override
    public Bundle getExtra() {
        return mExtra;
    }

    @Override
    public void onCreateSurface(Surface source) {
        Log.i(TAG, "onCreateSurface :" + source);
        // Video frames go to this Surface; the native player must still exist, as there is no null
        // check here.
        mIjkMediaPlayer.setSurface(source);
    }

    @Override
    public void onReleaseSurface(Surface surface) {
        Log.i(TAG, "onReleaseSurface :" + surface);
        // Detaches output from the native player without releasing the Surface itself.
        mIjkMediaPlayer.setSurface(null);
    }

    @Override
    public void onCreateGLTarget(GlTarget target) {

    }

    @Override
    public void onReleaseGLTarget(GlTarget target) {

    }

    /**
     * This player uses neither a GL target nor a second stream, and the matching create and
     * release hooks do nothing.
     */
    @Override
    public boolean useGLTarget() {
        return false;
    }

    @Override
    public void onCreateSecSurface(Surface surface) {

    }

    @Override
    public void onReleaseSecSurface(Surface surface) {

    }

    @Override
    public boolean useDualStream() {
        return false;
    }

    @Override
    public boolean readExtras() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        if (mIjkMediaPlayer != null) {
            return mIjkMediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isCompleteState() {
        // True only after playback reached the end without looping; start, resume or stop move the
        // state away again.
        return mState == PLAYER_STATE.PLAYBACKCOMPLETED;
    }

    @Override
    public void destroy() {

        Insta360Log.i(TAG, "destroy");
        if (mIjkMediaPlayer != null) {
            if (mUiHandler != null) {
                // Polling stops before release so run() does not query the player while it is
                // being torn down.
                mUiHandler.removeCallbacks(this);
            }
            try {
                mIjkMediaPlayer.stop();
                mState = PLAYER_STATE.STOPPED;
                // Native listeners are cleared before release so no late event changes this
                // wrapper's state or reaches its listeners.
                mIjkMediaPlayer.setOnPreparedListener(null);
                mIjkMediaPlayer.setOnErrorListener(null);
                mIjkMediaPlayer.setOnCompletionListener(null);
                mIjkMediaPlayer.setOnSeekCompleteListener(null);
                mIjkMediaPlayer.setOnInfoListener(null);
                mIjkMediaPlayer.setOnBufferingUpdateListener(null);
                mIjkMediaPlayer.release();
                // After this, the wrapper can only be used again through initPlayer, which creates
                // a new native player.
                mState = PLAYER_STATE.IDLE;
                mIjkMediaPlayer = null;
                if (null != mPlayerCallback) {
                    mPlayerCallback.onPlayerDestroy(this);
                }
            } catch (Exception e) {
                Log.e("error", "IJKPlayer release has error !!!");
            }

            // onStopped is posted whether or not the release above threw.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mStateChangedListener != null) {
                        mStateChangedListener.onStopped();
                    }
                }
            });
        }
    }

    @Override
    public void setDataSource(String path) throws Throwable {
        Insta360Log.i(TAG, "setDataSource :" + path);
        if (null != mIjkMediaPlayer) {
            mIjkMediaPlayer.setScreenOnWhilePlaying(true);
            mIjkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // mPlayerCallback must be non-null here because it supplies the Context.
            AudioManager am = (AudioManager) mPlayerCallback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + am.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + max);
            mIjkMediaPlayer.setDataSource(path);
            // Preparation starts only from INITIALIZED or ERROR; other states are just logged. It
            // is asynchronous, and onPrepared later sets PREPARED.
            if (mState == PLAYER_STATE.INITIALIZED
                    || mState == PLAYER_STATE.ERROR) {
                mIjkMediaPlayer.prepareAsync();
                mState = PLAYER_STATE.PREPARING;
            } else {
                stateError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws Throwable {
        Insta360Log.i(TAG, "setDataSource :" + uri.toString());
        if (null != mIjkMediaPlayer) {
            mIjkMediaPlayer.setScreenOnWhilePlaying(true);
            mIjkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager am = (AudioManager) mPlayerCallback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + am.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + max);
            mIjkMediaPlayer.setDataSource(context, uri);
            if (mState == PLAYER_STATE.INITIALIZED
                    || mState == PLAYER_STATE.ERROR) {
                mIjkMediaPlayer.prepareAsync();
                mState = PLAYER_STATE.PREPARING;
            } else {
                stateError(" can't to prepareAsync!!");
            }

        }
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws Throwable {
        Insta360Log.i(TAG, "setDataSource :" + fd.toString());
        if (null != mIjkMediaPlayer) {
            mIjkMediaPlayer.setScreenOnWhilePlaying(true);
            mIjkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager am = (AudioManager) mPlayerCallback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + am.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + max);
            mIjkMediaPlayer.setDataSource(fd);
            if (mState == PLAYER_STATE.INITIALIZED
                    || mState == PLAYER_STATE.ERROR) {
                mIjkMediaPlayer.prepareAsync();
                mState = PLAYER_STATE.PREPARING;
            } else {
                stateError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws Throwable {
        Insta360Log.i(TAG, "setDataSource :" + fd.toString());
        if (null != mIjkMediaPlayer) {
            mIjkMediaPlayer.setScreenOnWhilePlaying(true);
            mIjkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager am = (AudioManager) mPlayerCallback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + am.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + max);
            mIjkMediaPlayer.setDataSource(fd);
            if (mState == PLAYER_STATE.INITIALIZED
                    || mState == PLAYER_STATE.ERROR) {
                mIjkMediaPlayer.prepareAsync();
                mState = PLAYER_STATE.PREPARING;
            } else {
                stateError(" can't to prepareAsync!!");
            }
        }
    }

    /**
     * Only logs the current state with the message at error level; callers carry on as if nothing
     * happened.
     */
    private void stateError(String errorContent) {
        Insta360Log.e("error", "========================================");
        Insta360Log.e("error", "====mState:" + mState + errorContent);
        Insta360Log.e("error", "========================================");
    }

    @Override
    public void start() {
        Insta360Log.i(TAG, "start");
        if (null != mIjkMediaPlayer) {
            // Allowed states: PREPARED for the first play, PAUSED to continue, PLAYBACKCOMPLETED
            // to replay from the end.
            if (mState == PLAYER_STATE.PREPARED
                    || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                mIjkMediaPlayer.start();
                mState = PLAYER_STATE.STARTED;
                // Listener callbacks go through the main-looper handler, so they run on that
                // thread whichever thread called start.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mStateChangedListener != null) {
                            mStateChangedListener.onPlaying();
                        }
                    }
                });
            } else {
                stateError(" can't to start!!");
            }

        }
    }

    @Override
    public void stop() {
        Insta360Log.i(TAG, "stop");
        if (null != mIjkMediaPlayer) {
            // seekTo(0) runs under the current state; then the state is forced to STARTED so
            // pause() passes its STARTED-only check and pauses the native player. The player stays
            // prepared and can start again from 0, unlike after destroy.
            seekTo(0);
            mState = PLAYER_STATE.STARTED;
            pause();
            mState = PLAYER_STATE.PAUSED;
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mStateChangedListener != null) {
                        mStateChangedListener.onStopped();
                    }
                }
            });
        }
    }

    @Override
    public void setLooping(boolean looping) {
        Insta360Log.i(TAG, "setLooping:" + looping);
        mLooping = looping;
    }

    @Override
    public void seekTo(int msec) {
        // Seeking is asynchronous; the end is reported through onSeekComplete, so the position
        // logged right after the call may not yet show the target.
        Insta360Log.i(TAG, "seekTo :" + msec);
        if (null != mIjkMediaPlayer) {
            if (mState == PLAYER_STATE.PREPARED
                    || mState == PLAYER_STATE.STARTED
                    || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                Insta360Log.i(TAG, "onPositionChanged seekTo" + msec);
                mIjkMediaPlayer.seekTo(msec);
                Insta360Log.i(TAG, "onPositionChanged getCurrentPosition" + mIjkMediaPlayer.getCurrentPosition());
            } else {
                // INITIALIZED is logged at info level only, since seeking before preparation is
                // expected; any other blocked state goes through stateError.
                if (mState == PLAYER_STATE.INITIALIZED) {
                    Insta360Log.i("error", "mState:" + mState + " can't seekto position!!");
                } else {
                    stateError(" can't seekto position!!");
                }
            }
        }
    }

    @Override
    public long getDuration() {
        // Result is in milliseconds and is 0 outside STARTED, PAUSED and PLAYBACKCOMPLETED,
        // including while PREPARED.
        if (null != mIjkMediaPlayer) {
            return (int) (mState == PLAYER_STATE.STARTED
                    || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                    ? mIjkMediaPlayer.getDuration() : 0);
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (null != mIjkMediaPlayer) {
            // Same state rule as getDuration, so for example a PREPARING player reports position
            // 0.
            return (int) (mState == PLAYER_STATE.STARTED
                    || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                    ? mIjkMediaPlayer.getCurrentPosition() : 0);
        }
        return 0;
    }

    @Override
    public void setPlaybackSpeed(double speed) {

    }

    @Override
    public void pause() {
        Insta360Log.i(TAG, "pause");
        if (null != mIjkMediaPlayer) {
            // Only a STARTED player can be paused; pausing while PAUSED is logged as a state
            // error.
            if (mState == PLAYER_STATE.STARTED) {
                mIjkMediaPlayer.pause();
                mState = PLAYER_STATE.PAUSED;
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mStateChangedListener != null) {
                            mStateChangedListener.onPaused();
                        }
                    }
                });
            } else {
                stateError(" can't to pause!!");
            }
        }
    }

    @Override
    public void resume() {
        Insta360Log.i(TAG, "resume");
        if (null != mIjkMediaPlayer) {
            // Unlike start(), a blocked state is not logged here, and onPlaying is posted even
            // when nothing was started.
            if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.PAUSED || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                mIjkMediaPlayer.start();
                mState = PLAYER_STATE.STARTED;
            }
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mStateChangedListener != null) {
                        mStateChangedListener.onPlaying();
                    }
                }
            });
        }

    }

    @Override
    public void setVolume(float leftVolume) {
        Insta360Log.i(TAG, "setVolume");
        Insta360Log.i("AudioManager", "setVolume:" + leftVolume);
        // Stored even with no player and used for both channels; onPrepared applies it again.
        mVolume = leftVolume;
        if (null != mIjkMediaPlayer) {
            mIjkMediaPlayer.setVolume(leftVolume, leftVolume);
        }
    }

    @Override
    public float getVolume() {
        Insta360Log.i(TAG, "getVolume");
        Insta360Log.i("AudioManager", "getVolume:" + mVolume);
        return mVolume;
    }

    private void runOnUIThread(Runnable r) {
        // Always posts, even from the main thread, so the runnable runs later rather than inline.
        mUiHandler.post(r);
    }


    @Override
    public void setOnStateChangedListener(OnStateChangedListener mOnStateChangedListener) {
        // The native listeners read these fields when each event fires, so a new listener takes
        // effect on the next event.
        this.mStateChangedListener = mOnStateChangedListener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
    }

    @Override
    public void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener listener) {
        // Frame-rate listeners are not supported; the listener is dropped after an error log.
        Insta360Log.e(TAG, "this player does not implement this interface!!");
    }

    @Override
    public void setOnRendererFpsReportListener(OnRendererFpsReportListener listener) {
        Insta360Log.e(TAG, "this player does not implement this interface!!");
    }

    @Override
    public String getGyro() {
        // No gyro data or background-music controller is offered; callers get null.
        return null;
    }

    @Override
    public IBGMController getBGMController() {
        return null;
    }

    @Override
    public void setOption(String key, int value) {

    }

    @Override
    public void setOption(String key, boolean value) {

    }

    @Override
    public void setOption(String key, double value) {

    }

    @Override
    public void setOption(String key, long value) {

    }
}
