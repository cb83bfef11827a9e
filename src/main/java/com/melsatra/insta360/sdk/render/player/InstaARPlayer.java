/*
 * Wraps an ARPlayer behind the ISurfacePlayer interface and keeps its own PLAYER_STATE to decide
 * which calls may reach the inner player. The constructor runs initPlayer, which builds the
 * ARPlayer and registers listeners that forward its events to the ISurfacePlayer listeners and to
 * the PlayerCallback. A setDataSource call then starts an asynchronous prepare, and onPrepared
 * moves the state to PREPARED, after which start, pause, seekTo and stop are accepted. A
 * main-looper Handler drives a 50 ms position poll and carries state-change notices. A call made
 * in a state that does not allow it is logged through stateError and ignored, not thrown.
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

import com.melsatra.arplayer.ARPlayer;
import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.player.bgm.IBGMController;

import java.io.FileDescriptor;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.rajawali3d.materials.textures.ISurfacePlayer;

class InstaARPlayer implements ISurfacePlayer, Runnable {

    private static final String TAG = "InstaARPlayer";

    private boolean mLooping = false;//是否循环
    private float mVolume = 1.0f;// 音量
    /**
     * Changed through setState, which cannot leave ERROR. Only the direct assignments in
     * initPlayer, destroy and setDataSource move the state out of ERROR.
     */
    private PLAYER_STATE mState = PLAYER_STATE.IDLE;
    private ARPlayer mARPlayer;

    /**
     * Filled by readExtras from the inner player's media info. getExtra returns this same Bundle,
     * so it holds data only after a successful readExtras.
     */
    private Bundle mExtra = new Bundle();

    private PlayerCallback mPlayerCallback;
    private ISurfacePlayer.OnStateChangedListener mStateChangedListener;
    private ISurfacePlayer.OnErrorListener mErrorListener;
    private ISurfacePlayer.OnPreparedListener mPreparedListener;
    private ISurfacePlayer.OnSeekCompleteListener mSeekCompleteListener;
    private ISurfacePlayer.OnCompletionListener mCompletionListener;
    private ISurfacePlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    private ISurfacePlayer.OnInfoListener mInfoListener;
    private ISurfacePlayer.OnRenderingFpsUpdateListener mRenderingFpsUpdateListener;
    private ISurfacePlayer.OnRendererFpsReportListener mRendererFpsReportListener;

    /**
     * Bound to the main looper. It runs the position poll in run() and every listener notice
     * posted through runOnUIThread.
     */
    private Handler mUiHandler;
    /**
     * Delay in milliseconds between position polls, so onPositionChanged fires about 20 times a
     * second while playing.
     */
    private static final int PROGRESS_INTERVAL_CALLBACK = 50;

    public InstaARPlayer(PlayerCallback playerCallback) {
        mPlayerCallback = playerCallback;
        mUiHandler = new Handler(Looper.getMainLooper());
        initPlayer();
    }

    public Bundle getMetaData() {
        // Metadata is only read once the media has been prepared. In IDLE, INITIALIZED, PREPARING
        // or ERROR, or with no inner player, this returns null.
        if (mARPlayer != null && (mState == PLAYER_STATE.PREPARED
                || mState == PLAYER_STATE.PAUSED
                || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                || mState == PLAYER_STATE.STARTED
                || mState == PLAYER_STATE.STOPPED)) {
            Log.i(TAG, "getMetadata");
            return mARPlayer.getMetadata();
        }
        return null;
    }

    @Override
    public boolean readExtras() {
        // Uses the same state gate as getMetaData. It returns false without touching mExtra when
        // the media has not been prepared.
        if (mARPlayer != null && (mState == PLAYER_STATE.PREPARED
                || mState == PLAYER_STATE.PAUSED
                || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                || mState == PLAYER_STATE.STARTED
                || mState == PLAYER_STATE.STOPPED)) {
            Log.i(TAG, "getExtras");
            return mARPlayer.getMediaInfo(mExtra);
        }
        return false;
    }

    @Override
    public Bundle getExtra() {
        return mExtra;
    }

    @Override
    public IBGMController getBGMController() {
        return null;
    }

    public PlayerCallback getPlayerCallback() {
        return mPlayerCallback;
    }

    /**
     * initPlayer 初始化方法,已有播放器时先释放再重新创建 <br>
     */
    @Override
    public void initPlayer() {
        // Starts the repeating position poll. run() posts itself again each time, and only destroy
        // removes it.
        mUiHandler.postDelayed(this, PROGRESS_INTERVAL_CALLBACK);

        // If a player already exists, it is stopped, marked STOPPED and released, and
        // onPlayerDestroy is reported before the new one is built. A failure while doing this is
        // only logged, and a new player is created anyway.
        if (mARPlayer != null) {
            try {
                mARPlayer.stop();
                setState(PLAYER_STATE.STOPPED);
                mARPlayer.release();
                mARPlayer = null;
                if (getPlayerCallback() != null)
                    getPlayerCallback().onPlayerDestroy(this);
            } catch (Exception ex) {
                Insta360Log.e("error", "InstaARPlayer release has error !!!");
            }
        }

        // The inner player is handed the main looper of mUiHandler.
        mARPlayer = new ARPlayer(null, mUiHandler.getLooper());
        mARPlayer.setOption("output_renderer_fps", true);

        // Assigned directly, not through setState, so a new player starts in INITIALIZED even if
        // the old one ended in ERROR.
        mState = PLAYER_STATE.INITIALIZED;
        if (getPlayerCallback() != null)
            getPlayerCallback().onPlayerInit(this);

        mARPlayer.setOnErrorListener(new ARPlayer.OnErrorListener() {
            @Override
            public void onError(ARPlayer player, int what, int extra) {
                Insta360Log.i(TAG, "(what, extra)=(" + what + "," + extra + ")");
                // After this, setState ignores every change. Playback calls are then refused until
                // setDataSource, initPlayer or destroy assigns the state directly.
                setState(PLAYER_STATE.ERROR);
                if (getPlayerCallback() != null) {
                    getPlayerCallback().onPlayerError(what, extra);
                }
                if (mErrorListener != null) {
                    mErrorListener.onError(InstaARPlayer.this, what, extra);
                }
            }
        });

        mARPlayer.setOnCompletionListener(new ARPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(ARPlayer player) {
                Insta360Log.i(TAG, "onCompletion:" + player.isPlaying());
                // PLAYBACKCOMPLETED is one of the states seekTo accepts, so the rewind below can
                // go through.
                setState(PLAYER_STATE.PLAYBACKCOMPLETED);
                if (mLooping) {
                    // 如果需要循环播放
                    seekTo(0);
                    // start() restarts the player from PLAYBACKCOMPLETED and sets STARTED. The
                    // PLAYBACKCOMPLETED set just above lasts only for this callback.
                    start();
                } else {
                    //当播放结束时,回到开头并暂停
                    if (mARPlayer != null) {
                        // Rewinds, then forces STARTED so that pause() passes its STARTED check
                        // and posts onPaused. The PAUSED set after it keeps the state PAUSED even
                        // when canPause() is false and pause() only logs. The state ends as
                        // PAUSED, not PLAYBACKCOMPLETED, so isCompleteState() returns false after
                        // a non-looping end.
                        seekTo(0);
                        setState(PLAYER_STATE.STARTED);
                        pause();
                        setState(PLAYER_STATE.PAUSED);
                    }
                    if (mStateChangedListener != null) {
                        // Reports the position as the full duration. For example, a 10000 ms clip
                        // gives onPositionChanged(10000, 10000), even though the player has
                        // already rewound to 0.
                        mStateChangedListener.onPositionChanged(getDuration(), getDuration());
                    }
                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion(InstaARPlayer.this);
                    }
                }
            }
        });

        mARPlayer.setOnSeekCompleteListener(new ARPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(ARPlayer player) {
                Insta360Log.i(TAG, "onSeekComplete:" + player.isPlaying());
                if (mSeekCompleteListener != null) {
                    mSeekCompleteListener.onSeekComplete(InstaARPlayer.this);
                }
            }
        });
        //当媒体解析完成
        mARPlayer.setOnPreparedListener(new ARPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(ARPlayer mp) {
                Insta360Log.i(TAG, "setOnPreparedListener:" + mp.isPlaying());
                // Moves PREPARING to PREPARED, which unlocks start, seekTo, getMetaData and
                // readExtras.
                setState(PLAYER_STATE.PREPARED);
                if (getPlayerCallback() != null) {
                    getPlayerCallback().onPlayerPrepareOK();
                }
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(InstaARPlayer.this);
                }
                // Reapplies the stored volume to the prepared player. Only the mute flag it
                // implies reaches ARPlayer.
                setVolume(mVolume);
            }
        });

        mARPlayer.setOnInfoListener(new ARPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(ARPlayer mp, int what, int extra) {
                if (mInfoListener != null) {
                    mInfoListener.onInfo(InstaARPlayer.this, what, extra);
                }
                // Always reports the info event as not handled to ARPlayer, whether or not a
                // listener is set.
                return false;
            }
        });

        mARPlayer.setOnBufferingUpdateListener(new ARPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(ARPlayer mp, int percent) {
                if (mBufferingUpdateListener != null) {
                    mBufferingUpdateListener.onBufferingUpdate(InstaARPlayer.this, percent);
                }
            }
        });

        mARPlayer.setOnRenderingFpsUpdateListener(new ARPlayer.OnRenderingFpsUpdateListener() {
            @Override
            public void onRenderingFpsUpdate(ARPlayer player, int fps) {
                if (mRenderingFpsUpdateListener != null) {
                    mRenderingFpsUpdateListener.onRenderingFpsUpdate(InstaARPlayer.this, fps);
                }
            }
        });

        mARPlayer.setOnRendererFpsReportListener(new ARPlayer.OnRendererFpsReportListener() {
            @Override
            public void onRendererFpsReport(ARPlayer player, double fps) {
                if (null != mRendererFpsReportListener) {
                    mRendererFpsReportListener.onRendererFpsReport(InstaARPlayer.this, fps);
                }
            }
        });

    }

    /**
     * Once the state is ERROR, every request is logged and dropped. For example, setState(STARTED)
     * after an error leaves the state as ERROR.
     */
    private void setState(PLAYER_STATE state) {
        if (mState != PLAYER_STATE.ERROR)
            mState = state;
        else {
            stateError(" can't set player state to " + state);
        }
    }

    @Override
    public void run() {
        // Reports position only while isPlaying() is true, so nothing is sent when paused,
        // prepared or stopped. It still re-posts itself every 50 ms.
        if (mStateChangedListener != null && isPlaying()) {
            mStateChangedListener.onPositionChanged(getCurrentPosition(), getDuration());
        }
        mUiHandler.postDelayed(this, PROGRESS_INTERVAL_CALLBACK);
    }

    @Override
    public void onCreateSurface(Surface surface) {
        Log.i(TAG, "onCreateSurface :" + surface);
        if (mARPlayer != null) {
            // Only passes the surface on when a player exists. A surface created after destroy is
            // ignored.
            mARPlayer.setSurface(surface);
        }
    }

    @Override
    public void onReleaseSurface(Surface surface) {
    }

    @Override
    public void onCreateGLTarget(GlTarget glTarget) {
        Log.i(TAG, "onCreateGLTarget :" + glTarget);
        if (mARPlayer != null) {
            mARPlayer.setGlTarget(glTarget);
        }
    }

    @Override
    public void onReleaseGLTarget(GlTarget glTarget) {
        Log.i(TAG, "onReleaseGLTarget :" + glTarget);
        if (mARPlayer != null) {
            // Detaches the GL target by passing null, so the player stops drawing into the
            // released target.
            mARPlayer.setGlTarget(null);
        }
    }

    @Override
    public void onCreateSecSurface(Surface surface) {

    }

    @Override
    public void onReleaseSecSurface(Surface surface) {

    }

    @Override
    public boolean isPlaying() {
        boolean is = false;
        if (mARPlayer != null) {
            // Only asks the inner player in these three states. In every other state, including
            // PREPARED and ERROR, this returns false.
            if (mState == PLAYER_STATE.STARTED || mState == PLAYER_STATE.PAUSED || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                is = mARPlayer.isPlaying();
            }
        }
        return is;
    }

    @Override
    public boolean isCompleteState() {
        return mState == PLAYER_STATE.PLAYBACKCOMPLETED;
    }

    @Override
    public String getGyro() {
        if (mARPlayer != null) {
            // The gyro bytes are decoded as UTF-8 text. A decode failure, including a null buffer,
            // returns null.
            return byteBufferToString(mARPlayer.getGyro());
        }
        return null;
    }

    private static String byteBufferToString(ByteBuffer buffer) {
        CharBuffer data = null;
        try {
            Charset charset = Charset.forName("UTF-8");
            CharsetDecoder decoder = charset.newDecoder();
            // Decoding reads from the buffer's position up to its limit and leaves the position at
            // the limit.
            data = decoder.decode(buffer);
            // rewind the buffer to zero for next use
            ((Buffer) buffer).flip();
            return data.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 释放和终止播放器 <br>
     */
    @Override
    public void destroy() {
        Insta360Log.i(TAG, "destroy");
        if (mARPlayer != null) {
            if (mUiHandler != null) {
                // Stops the 50 ms position poll first, so run() no longer queries a player that is
                // being released.
                mUiHandler.removeCallbacks(this);
            }
            try {
                mARPlayer.stop();
                mARPlayer.setOnPreparedListener(null);
                mARPlayer.setOnErrorListener(null);
                mARPlayer.setOnCompletionListener(null);
                mARPlayer.setOnSeekCompleteListener(null);
                mARPlayer.setOnInfoListener(null);
                mARPlayer.setOnRenderingFpsUpdateListener(null);
                mARPlayer.setOnBufferingUpdateListener(null);
                mARPlayer.release();
                // Assigned directly, so destroy also leaves ERROR. With mARPlayer null, every
                // later call is a no-op until initPlayer builds a new player.
                mState = PLAYER_STATE.IDLE;
                mARPlayer = null;
                if (getPlayerCallback() != null)
                    getPlayerCallback().onPlayerDestroy(this);
            } catch (Exception ex) {
                Insta360Log.e("error", "InstaARPlayer release has error !!!");
            }
            // The onStopped notice is posted even when the release above threw. It runs on the
            // main thread after destroy returns.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mStateChangedListener) {
                        mStateChangedListener.onStopped();
                    }
                }
            });
        }
    }

    @Override
    public void setDataSource(String path) throws Throwable {
        Insta360Log.i(TAG, "setDataSource :" + path);
        if (mARPlayer != null) {

            if (getPlayerCallback() != null) {
                // Only logs the current and maximum music-stream volume. The player's own volume
                // is not changed here.
                AudioManager mAudioManager = (AudioManager) getPlayerCallback().getContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Insta360Log.i("AudioManager", "current:" + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + maxVolume);
            }

            // The data source is set in any state. The prepare step after it runs only from
            // INITIALIZED or ERROR. From any other state the source is set but left unprepared,
            // and only a log is written.
            mARPlayer.setDataSource(path);
            if (mState == PLAYER_STATE.INITIALIZED || mState == PLAYER_STATE.ERROR) {
                mARPlayer.prepareAsync();
                // Set directly, so a player that was in ERROR can be prepared again. PREPARED
                // follows only when onPrepared fires.
                mState = PLAYER_STATE.PREPARING;
            } else {
                stateError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws Throwable {
        Insta360Log.i(TAG, "setDataSource :" + uri.toString());
        if (mARPlayer != null) {

            if (getPlayerCallback() != null) {
                AudioManager mAudioManager = (AudioManager) getPlayerCallback().getContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Insta360Log.i("AudioManager", "current:" + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + maxVolume);
            }

            // Same flow as the path overload: set the source, then prepare only from INITIALIZED
            // or ERROR.
            mARPlayer.setDataSource(context, uri);
            if (mState == PLAYER_STATE.INITIALIZED || mState == PLAYER_STATE.ERROR) {
                mARPlayer.prepareAsync();
                mState = PLAYER_STATE.PREPARING;
            } else {
                stateError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws Throwable {
        Insta360Log.i(TAG, "setDataSource :" + fd.toString());
        if (mARPlayer != null) {

            if (getPlayerCallback() != null) {
                AudioManager mAudioManager = (AudioManager) getPlayerCallback().getContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Insta360Log.i("AudioManager", "current:" + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + maxVolume);
            }

            // Same flow as the other overloads, using the whole file descriptor.
            mARPlayer.setDataSource(fd);
            if (mState == PLAYER_STATE.INITIALIZED || mState == PLAYER_STATE.ERROR) {
                mARPlayer.prepareAsync();
                mState = PLAYER_STATE.PREPARING;
            } else {
                stateError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws Throwable {
        Insta360Log.i(TAG, "setDataSource :" + fd.toString());
        if (mARPlayer != null) {

            if (getPlayerCallback() != null) {
                AudioManager mAudioManager = (AudioManager) getPlayerCallback().getContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Insta360Log.i("AudioManager", "current:" + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + maxVolume);
            }

            // The offset and length pass straight to ARPlayer, which reads that byte range of the
            // descriptor.
            mARPlayer.setDataSource(fd, offset, length);
            if (mState == PLAYER_STATE.INITIALIZED || mState == PLAYER_STATE.ERROR) {
                mARPlayer.prepareAsync();
                mState = PLAYER_STATE.PREPARING;
            } else {
                stateError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void start() {
        Insta360Log.i(TAG, "start");
        if (mARPlayer != null) {
            // PLAYBACKCOMPLETED is accepted here, so the looping branch in onCompletion can
            // restart playback right after its rewind.
            if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.PAUSED || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                mARPlayer.start();
                setState(PLAYER_STATE.STARTED);
                // Posted rather than called, so onPlaying reaches the listener on the main thread
                // after start returns.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mStateChangedListener) {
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
        Log.i(TAG, "stop");
        if (mARPlayer != null) {
            // Does not stop the inner player. It rewinds to 0 and pauses, so start or resume can
            // play again without a new prepare. The STARTED then PAUSED sequence works as it does
            // in onCompletion: pause() passes its check, and the state is PAUSED even if pausing
            // was refused.
            seekTo(0);
            setState(PLAYER_STATE.STARTED);
            pause();
            setState(PLAYER_STATE.PAUSED);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mStateChangedListener) {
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
    public void seekTo(int milliseconds) {
        Insta360Log.i(TAG, "pre seekTo :" + milliseconds);
        if (mARPlayer != null) {
            // A seek needs both an allowed state and canSeekBackward() true, including when the
            // seek goes forward. Otherwise no seek is made and only a log line is written.
            if ((mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.STARTED || mState == PLAYER_STATE.PAUSED || mState == PLAYER_STATE.PLAYBACKCOMPLETED) && mARPlayer.canSeekBackward()) {
                Insta360Log.i(TAG, "seekTo :" + milliseconds);
                Insta360Log.i(TAG, "onPositionChanged seekTo" + milliseconds);

                mARPlayer.seekTo(milliseconds);

                Insta360Log.i(TAG, "onPositionChanged getCurrentPosition" + mARPlayer.getCurrentPosition());
            } else if (mState == PLAYER_STATE.INITIALIZED) {
                Insta360Log.e("error", "mState:" + mState + " can't seekto position!!" + milliseconds);
            } else {
                stateError(" can't seekto position!!" + milliseconds);
            }
        }
    }

    /**
     * Only logs. It never throws and never changes state, so a refused call simply has no effect.
     */
    private void stateError(String info) {
        Insta360Log.e("error", "========================================");
        Insta360Log.e("error", "====mState:" + mState + info);
        Insta360Log.e("error", "========================================");
    }

    @Override
    public long getDuration() {
        if (mARPlayer != null) {
            // The value is cast to int and then returned as a long. It is 0 once the player has
            // been destroyed.
            return (int) mARPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mARPlayer != null) {
            return (int) mARPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public void pause() {
        if (mARPlayer != null) {
            // Only STARTED can pause, and only if the inner player allows it. A second pause while
            // already PAUSED is refused and logged.
            if (mState == PLAYER_STATE.STARTED && mARPlayer.canPause()) {
                Insta360Log.i(TAG, "pause");
                mARPlayer.pause();
                setState(PLAYER_STATE.PAUSED);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mStateChangedListener) {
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
        if (mARPlayer != null) {
            // Playback restarts only from these states. The onPlaying notice below is posted
            // whenever a player exists, even if the state refused the start.
            if (mState == PLAYER_STATE.PREPARED || mState == PLAYER_STATE.PAUSED || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                mARPlayer.start();
                setState(PLAYER_STATE.STARTED);
            }
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mStateChangedListener) {
                        mStateChangedListener.onPlaying();
                    }
                }
            });
        }
    }

    /**
     * 设置音量 <br>
     */
    @Override
    public void setVolume(float volume) {
        Insta360Log.i(TAG, "setVolume");
        Insta360Log.i("AudioManager", "setVolume:" + volume);
        // The value is stored even before a player exists, and onPrepared applies it later. The
        // level itself never reaches ARPlayer. For example, 0.5 and 1.0 both unmute, while 0 or
        // any negative value mutes.
        mVolume = volume;
        if (mARPlayer != null) {
            if (volume <= 0) {
                mARPlayer.setMute(true);
            } else {
                mARPlayer.setMute(false);
            }
        }
    }

    @Override
    public float getVolume() {
        // Returns the last stored value, not a level read back from the player.
        return mVolume;
    }

    private void runOnUIThread(Runnable runnable) {
        // Always posts to the main looper, even from the main thread. The runnable therefore runs
        // after the current call returns, never inline.
        mUiHandler.post(runnable);
    }

    @Override
    public void setPlaybackSpeed(double speed) {
    }

    @Override
    public boolean useDualStream() {
        return false;
    }

    @Override
    public boolean useGLTarget() {
        // Returning true tells the caller to hand over a GlTarget through onCreateGLTarget, which
        // forwards it to ARPlayer.
        return true;
    }

    @Override
    public void setOnStateChangedListener(ISurfacePlayer.OnStateChangedListener listener) {
        // Receives onPositionChanged from the 50 ms poll and from completion, plus the onPlaying,
        // onPaused and onStopped notices on the main thread.
        mStateChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(ISurfacePlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(ISurfacePlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(ISurfacePlayer.OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    @Override
    public void setOnCompletionListener(ISurfacePlayer.OnCompletionListener onCompletionListener) {
        mCompletionListener = onCompletionListener;
    }

    @Override
    public void setOnBufferingUpdateListener(ISurfacePlayer.OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    @Override
    public void setOnInfoListener(ISurfacePlayer.OnInfoListener listener) {
        mInfoListener = listener;
    }

    @Override
    public void setOnRenderingFpsUpdateListener(ISurfacePlayer.OnRenderingFpsUpdateListener listener) {
        mRenderingFpsUpdateListener = listener;
    }

    @Override
    public void setOnRendererFpsReportListener(ISurfacePlayer.OnRendererFpsReportListener listener) {
        mRendererFpsReportListener = listener;
    }

    @Override
    public void setOption(String key, boolean value) {
        if (null != mARPlayer) {
            // Options go straight to the current inner player. They are dropped while no player
            // exists and are not replayed when initPlayer builds a new one.
            mARPlayer.setOption(key, value);
        }
    }

    @Override
    public void setOption(String key, int value) {
        if (null != mARPlayer) {
            // Same forwarding as the boolean overload: dropped when there is no player.
            mARPlayer.setOption(key, value);
        }
    }

    @Override
    public void setOption(String key, long value) {
        if (null != mARPlayer) {
            // Same forwarding as the boolean overload, for long values.
            mARPlayer.setOption(key, value);
        }
    }

    @Override
    public void setOption(String key, double value) {
        if (null != mARPlayer) {
            // Same forwarding as the boolean overload, for double values.
            mARPlayer.setOption(key, value);
        }
    }
}
