/*
 * Wraps an Android MediaPlayer behind the ISurfacePlayer interface, and keeps its own PLAYER_STATE
 * so that start, pause, seek and the position queries reach MediaPlayer only in states the class
 * accepts. In any other state these calls log through stateError. The constructor creates a player
 * through initPlayer. A setDataSource overload then starts asynchronous preparation, and the
 * MediaPlayer callbacks move mState and pass events on to the PlayerCallback and the
 * ISurfacePlayer listeners. State-change notices go to the main thread through mUiHandler, which
 * also runs this object every 50 ms to report playback position. destroy ends the cycle by
 * cancelling that polling and releasing the MediaPlayer.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

class InstaMediaPlayer implements ISurfacePlayer, Runnable {

    private static final String TAG = "InstaMediaPlayer";

    /**
     * Supplies the Context that setDataSource uses to log audio volume, and receives the init,
     * prepare, error and destroy notices.
     */
    private PlayerCallback mPlayerCallback;

    private MediaPlayer mMediaPlayer;
    /**
     * Read in onCompletion: when true, the player restarts itself instead of reporting completion.
     */
    private boolean mLooping = false;
    /**
     * Last requested volume, kept so that onPrepared can apply it again; a setVolume made before
     * preparation therefore takes effect once the media is ready.
     */
    private float mVolume = 1.0f;
    private Bundle mExtra = new Bundle();

    /**
     * Delay in milliseconds between the position reports posted by run(), which gives about 20
     * reports a second.
     */
    private static final int PROGRESS_INTERVAL_CALLBACK = 50;
    /**
     * Bound to the main looper, so listener calls posted through runOnUIThread and the run()
     * polling all execute on the main thread, whatever thread the caller is on.
     */
    private Handler mUiHandler;

    private ISurfacePlayer.OnStateChangedListener mStateChangedListener;
    private ISurfacePlayer.OnErrorListener mErrorListener;
    private ISurfacePlayer.OnPreparedListener mPreparedListener;
    private ISurfacePlayer.OnSeekCompleteListener mSeekCompleteListener;
    private ISurfacePlayer.OnCompletionListener mCompletionListener;
    private ISurfacePlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    private ISurfacePlayer.OnInfoListener mInfoListener;

    /**
     * The wrapper's own view of MediaPlayer's lifecycle. Guarded methods check it before touching
     * mMediaPlayer, and the MediaPlayer callbacks update it, so it must stay in step with every
     * call made on the player.
     */
    private PLAYER_STATE mState = PLAYER_STATE.IDLE;

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Creating the instance already creates a MediaPlayer and starts the position polling, so a
     * caller can set a data source right away.
     */
    public InstaMediaPlayer(PlayerCallback playerCallback) {
        mPlayerCallback = playerCallback;
        mUiHandler = new Handler(Looper.getMainLooper());
        initPlayer();
    }

    /**
     * Posts the periodic position poll, then replaces any existing MediaPlayer. The old one is
     * stopped and released, and onPlayerDestroy is sent before the new one is announced with
     * onPlayerInit. A failure during release is only logged, and a fresh player is still created.
     * The listeners attached below are what move mState forward from PREPARING.
     */
    @Override
    public void initPlayer() {
        mUiHandler.postDelayed(this, PROGRESS_INTERVAL_CALLBACK);
        if (mMediaPlayer != null) {
            try {

                mMediaPlayer.stop();
                mState = PLAYER_STATE.STOPPED;
                mMediaPlayer.release();
                mMediaPlayer = null;
                if (null != mPlayerCallback) {
                    mPlayerCallback.onPlayerDestroy(InstaMediaPlayer.this);
                }
            } catch (Exception e) {
                Insta360Log.e("error", "MediaPlayer release has error !!!");
            }
        }
        mMediaPlayer = new MediaPlayer();
        // The fresh player is marked INITIALIZED, which is one of the two states in which
        // setDataSource will call prepareAsync.
        mState = PLAYER_STATE.INITIALIZED;
        if (null != mPlayerCallback) {
            mPlayerCallback.onPlayerInit(InstaMediaPlayer.this);
        }
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Insta360Log.i(TAG, "(what, extra)=(" + what + "," + extra + ")");
                mState = PLAYER_STATE.ERROR;
                if (null != mPlayerCallback) {
                    mPlayerCallback.onPlayerError(what, extra);
                }

                if (null != mErrorListener) {
                    mErrorListener.onError(InstaMediaPlayer.this, what, extra);
                }
                // Returning false tells MediaPlayer the error was not handled, so it also calls
                // the completion listener. That handler replaces ERROR with PAUSED, or keeps ERROR
                // when looping.
                return false;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Insta360Log.i(TAG, "onCompletion:" + InstaMediaPlayer.this.isPlaying());
                if (mLooping && mState == PLAYER_STATE.ERROR) {
                    return;
                }

                // PLAYBACKCOMPLETED is set first because start() accepts it; when looping, start()
                // restarts playback and sets STARTED.
                mState = PLAYER_STATE.PLAYBACKCOMPLETED;
                if (mLooping) {
                    InstaMediaPlayer.this.start();
                    mState = PLAYER_STATE.STARTED;
                } else {
                    // Without looping, the player ends up PAUSED rather than PLAYBACKCOMPLETED, so
                    // start() or resume() can replay it right away.
                    mState = PLAYER_STATE.PAUSED;
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mStateChangedListener) {
                                mStateChangedListener.onPaused();
                            }
                        }
                    });
                    // Unlike onPaused, this final position report and onCompletion run directly on
                    // the thread that delivered MediaPlayer's callback. The state is now PAUSED,
                    // so getDuration() returns the real length and the report shows position equal
                    // to duration, for example (12000, 12000) for a 12-second clip.
                    if (null != mStateChangedListener) {
                        mStateChangedListener.onPositionChanged(InstaMediaPlayer.this.getDuration(), InstaMediaPlayer.this.getDuration());
                    }
                    if (null != mCompletionListener) {
                        mCompletionListener.onCompletion(InstaMediaPlayer.this);
                    }
                }
            }
        });

        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                Insta360Log.i(TAG, "onSeekComplete:" + InstaMediaPlayer.this.isPlaying());
                if (null != mSeekCompleteListener) {
                    mSeekCompleteListener.onSeekComplete(InstaMediaPlayer.this);
                }
            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Insta360Log.i(TAG, "setOnPreparedListener:" + InstaMediaPlayer.this.isPlaying());
                // The saved volume is pushed to the player at this point, and PlayerCallback hears
                // of readiness before the ISurfacePlayer listener does.
                mState = PLAYER_STATE.PREPARED;
                mMediaPlayer.setVolume(mVolume, mVolume);
                if (null != mPlayerCallback) {
                    mPlayerCallback.onPlayerPrepareOK();
                }
                if (null != mPreparedListener) {
                    mPreparedListener.onPrepared(InstaMediaPlayer.this);
                }
            }
        });

        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                if (null != mInfoListener) {
                    mInfoListener.onInfo(InstaMediaPlayer.this, what, extra);
                }
                // Returning false leaves info events unhandled from MediaPlayer's side; the
                // listener is only notified.
                return false;
            }
        });

        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                if (null != mBufferingUpdateListener) {
                    mBufferingUpdateListener.onBufferingUpdate(InstaMediaPlayer.this, i);
                }
            }
        });
    }

    /**
     * Runs on the main thread every PROGRESS_INTERVAL_CALLBACK ms. It reports position only while
     * isPlaying() is true, so a paused player produces no reports. It always reschedules itself,
     * until destroy() removes it.
     */
    @Override
    public void run() {
        if (null != mStateChangedListener) {
            if (isPlaying()) {
                mStateChangedListener.onPositionChanged(getCurrentPosition(), getDuration());
            }
        }
        mUiHandler.postDelayed(this, PROGRESS_INTERVAL_CALLBACK);
    }

    @Override
    public Bundle getExtra() {
        return mExtra;
    }

    /**
     * Routes decoded video into the renderer's Surface; onReleaseSurface detaches it by passing
     * null.
     */
    @Override
    public void onCreateSurface(Surface surface) {
        Log.i(TAG, "onCreateSurface :" + surface);
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public void onReleaseSurface(Surface surface) {
        Log.i(TAG, "onReleaseSurface :" + surface);
        mMediaPlayer.setSurface(null);
    }

    /**
     * This wrapper does not support secondary surfaces, GL targets, playback speed or options;
     * these methods do nothing, and useGLTarget and useDualStream report false.
     */
    @Override
    public void onCreateSecSurface(Surface surface) {

    }

    @Override
    public void onReleaseSecSurface(Surface surface) {

    }

    @Override
    public void onCreateGLTarget(GlTarget target) {

    }

    @Override
    public void onReleaseGLTarget(GlTarget target) {

    }

    @Override
    public boolean useGLTarget() {
        return false;
    }

    @Override
    public boolean useDualStream() {
        return false;
    }

    @Override
    public void setPlaybackSpeed(double speedValue) {

    }

    @Override
    public void setOption(String str, int val) {

    }

    @Override
    public void setOption(String str, long val) {

    }

    @Override
    public void setOption(String str, boolean val) {

    }

    @Override
    public void setOption(String str, double val) {

    }

    /**
     * No extras or gyro data are provided: readExtras returns false and getGyro returns null.
     */
    @Override
    public boolean readExtras() {
        return false;
    }

    @Override
    public String getGyro() {
        return null;
    }

    /**
     * Queries MediaPlayer only in STARTED, PAUSED or PLAYBACKCOMPLETED. Any Throwable from the
     * query counts as not playing, so callers such as run() get false instead of an exception.
     */
    @Override
    public boolean isPlaying() {
        if (null != mMediaPlayer) {
            if (mState == PLAYER_STATE.STARTED
                    || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                    ) {
                try {
                    return mMediaPlayer.isPlaying();
                } catch (Throwable e) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * onCompletion overwrites PLAYBACKCOMPLETED with PAUSED or STARTED in the same callback, so
     * this reads true only while that callback is still running.
     */
    @Override
    public boolean isCompleteState() {
        return mState == PLAYER_STATE.PLAYBACKCOMPLETED;
    }

    /**
     * Has no effect when no MediaPlayer exists. Otherwise it first cancels the position polling,
     * then stops and releases the player, and ends in IDLE with mMediaPlayer null. After that,
     * start, pause, seek and the queries do nothing or return defaults.
     */
    @Override
    public void destroy() {
        Insta360Log.i(TAG, "destroy");
        if (null != mMediaPlayer) {
            if (null != mUiHandler) {
                mUiHandler.removeCallbacks(this);
            }
            try {
                // The inner try lets release still run when stop() is refused in the current
                // state, for example by a player that never finished preparing.
                try {
                    mMediaPlayer.stop();
                } catch (IllegalStateException e) {
                    stateError(" can't to stop!!");
                }
                mState = PLAYER_STATE.STOPPED;
                // Listeners are cleared before release, so no MediaPlayer callback can reach this
                // wrapper after teardown.
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setOnErrorListener(null);
                mMediaPlayer.setOnCompletionListener(null);
                mMediaPlayer.setOnSeekCompleteListener(null);
                mMediaPlayer.setOnInfoListener(null);
                mMediaPlayer.setOnBufferingUpdateListener(null);
                mMediaPlayer.release();
                mState = PLAYER_STATE.IDLE;
                mMediaPlayer = null;
                if (null != mPlayerCallback) {
                    mPlayerCallback.onPlayerDestroy(InstaMediaPlayer.this);
                }
            } catch (Exception e) {
                Insta360Log.e("error", "MediaPlayer release has error !!!");
            }
            // onStopped is posted even if releasing failed, because this call sits outside the
            // try.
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

    /**
     * Each setDataSource overload follows the same steps. It turns on screen-on-while-playing,
     * selects the music stream, logs that stream's volume, hands the source to MediaPlayer, and
     * calls prepareAsync only from INITIALIZED or ERROR. The result arrives later through
     * onPrepared or onError. These overloads need a non-null mPlayerCallback, because its Context
     * is read directly, and exceptions from MediaPlayer pass to the caller.
     */
    @Override
    public void setDataSource(String data) throws Throwable {
        Insta360Log.i(TAG, "setDataSource :" + data);
        if (null != mMediaPlayer) {
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) mPlayerCallback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + max);
            mMediaPlayer.setDataSource(data);
            if (mState == PLAYER_STATE.INITIALIZED
                    || mState == PLAYER_STATE.ERROR
                    ) {
                mMediaPlayer.prepareAsync();
                // PREPARING blocks start, seek and the position queries until onPrepared moves the
                // state to PREPARED.
                mState = PLAYER_STATE.PREPARING;
            } else {
                stateError(" can't to prepareAsync!!");
            }
        }
    }

    /**
     * Same flow as the String overload; the given Context resolves the Uri, while the audio
     * logging still uses the callback's Context.
     */
    @Override
    public void setDataSource(Context context, Uri data) throws Throwable {
        Insta360Log.i(TAG, "setDataSource :" + data.toString());
        if (null != mMediaPlayer) {
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) mPlayerCallback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + max);
            mMediaPlayer.setDataSource(context, data);
            if (mState == PLAYER_STATE.INITIALIZED
                    || mState == PLAYER_STATE.ERROR
                    ) {
                mMediaPlayer.prepareAsync();
                mState = PLAYER_STATE.PREPARING;
            } else {
                stateError(" can't to prepareAsync!!");
            }
        }
    }

    /**
     * Same flow, reading the media from an open file descriptor.
     */
    @Override
    public void setDataSource(FileDescriptor data) throws Throwable {
        Insta360Log.i(TAG, "setDataSource :" + data.toString());
        if (null != mMediaPlayer) {
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) mPlayerCallback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + max);
            mMediaPlayer.setDataSource(data);
            if (mState == PLAYER_STATE.INITIALIZED
                    || mState == PLAYER_STATE.ERROR
                    ) {
                mMediaPlayer.prepareAsync();
                mState = PLAYER_STATE.PREPARING;
            } else {
                stateError(" can't to prepareAsync!!");
            }
        }
    }

    /**
     * Same flow, limited to length bytes starting at offset within the descriptor.
     */
    @Override
    public void setDataSource(FileDescriptor data, long offset, long length) throws Throwable {
        Insta360Log.i(TAG, "setDataSource :" + data.toString());
        if (null != mMediaPlayer) {
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) mPlayerCallback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + max);
            mMediaPlayer.setDataSource(data, offset, length);
            if (mState == PLAYER_STATE.INITIALIZED
                    || mState == PLAYER_STATE.ERROR
                    ) {
                mMediaPlayer.prepareAsync();
                mState = PLAYER_STATE.PREPARING;
            } else {
                stateError(" can't to prepareAsync!!");
            }
        }
    }

    /**
     * Logs the current state together with the refused operation. It never throws or changes
     * state, so callers carry on as if their call had been ignored.
     */
    private void stateError(String errorCommand) {
        Insta360Log.e("error", "========================================");
        Insta360Log.e("error", "====mState:" + mState + errorCommand);
        Insta360Log.e("error", "========================================");
    }

    /**
     * Accepts PREPARED, PAUSED or PLAYBACKCOMPLETED; from any other state it only logs, and no
     * onPlaying is posted.
     */
    @Override
    public void start() {
        Insta360Log.i(TAG, "start");
        if (null != mMediaPlayer) {
            if (mState == PLAYER_STATE.PREPARED
                    || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                    ) {
                mMediaPlayer.start();
                mState = PLAYER_STATE.STARTED;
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

    /**
     * Rewinds to 0 and pauses instead of calling MediaPlayer.stop(), so the player stays prepared
     * and can start again without a new data source. The seek comes first, while the state still
     * permits it.
     */
    @Override
    public void stop() {
        Insta360Log.i(TAG, "stop");
        if (null != mMediaPlayer) {
            seekTo(0);
            if (mState == PLAYER_STATE.STARTED
                    || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                // The state is forced to STARTED because pause() acts only from STARTED; without
                // this, stopping from PAUSED or PLAYBACKCOMPLETED would log an error instead of
                // pausing.
                mState = PLAYER_STATE.STARTED;
                pause();
                mState = PLAYER_STATE.PAUSED;
            }
            // onStopped is posted whatever the state was, so listeners see a stop even when
            // nothing was playing.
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

    /**
     * Seeks are passed on from PREPARED, STARTED, PAUSED or PLAYBACKCOMPLETED. INITIALIZED is
     * logged at info level, and every other state goes through stateError. A finished seek is
     * reported separately through onSeekComplete.
     */
    @Override
    public void seekTo(int millis) {
        Insta360Log.i(TAG, "seekTo :" + millis);
        if (null != mMediaPlayer) {
            if (
                    mState == PLAYER_STATE.PREPARED
                            || mState == PLAYER_STATE.STARTED
                            || mState == PLAYER_STATE.PAUSED
                            || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                Insta360Log.i(TAG, "onPositionChanged seekTo" + millis);
                mMediaPlayer.seekTo(millis);
                Insta360Log.i(TAG, "onPositionChanged getCurrentPosition" + mMediaPlayer.getCurrentPosition());
            } else if (mState == PLAYER_STATE.INITIALIZED) {
                Insta360Log.i("error", "mState:" + mState + " can't seekto position!!");
            } else {
                stateError(" can't seekto position!!");
            }
        }
    }

    /**
     * Returns 0 in PREPARED, before the first start, because only STARTED, PAUSED and
     * PLAYBACKCOMPLETED query the player. A 60000 ms clip therefore reports 0 right after
     * onPrepared and 60000 after start().
     */
    @Override
    public long getDuration() {
        if (null != mMediaPlayer) {
            return mState == PLAYER_STATE.STARTED ||
                    mState == PLAYER_STATE.PAUSED ||
                    mState == PLAYER_STATE.PLAYBACKCOMPLETED ? mMediaPlayer.getDuration() : 0;
        }
        return 0;
    }

    /**
     * Uses the same state gate as getDuration, so it also reports 0 before the first start.
     */
    @Override
    public int getCurrentPosition() {
        if (null != mMediaPlayer) {
            return mState == PLAYER_STATE.STARTED ||
                    mState == PLAYER_STATE.PAUSED ||
                    mState == PLAYER_STATE.PLAYBACKCOMPLETED ? mMediaPlayer.getCurrentPosition() : 0;
        }
        return 0;
    }

    /**
     * Accepts only STARTED; pausing a player that is already paused just logs through stateError.
     */
    @Override
    public void pause() {
        if (null != mMediaPlayer) {
            if (mState == PLAYER_STATE.STARTED) {
                mMediaPlayer.pause();
                mState = PLAYER_STATE.PAUSED;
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

    /**
     * Like start(), but onPlaying is posted even when the state check fails and nothing was
     * started, and refused states are not logged.
     */
    @Override
    public void resume() {
        Insta360Log.i(TAG, "resume");
        if (null != mMediaPlayer) {
            if (
                    mState == PLAYER_STATE.PREPARED
                            || mState == PLAYER_STATE.PAUSED
                            || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                    ) {
                mMediaPlayer.start();
                mState = PLAYER_STATE.STARTED;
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
     * The value is stored first so that onPrepared can apply it again; the same value is used for
     * the left and right channels.
     */
    @Override
    public void setVolume(float volume) {
        Insta360Log.i(TAG, "setVolume");
        Insta360Log.i("AudioManager", "setVolume:" + volume);
        mVolume = volume;
        if (null != mMediaPlayer) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public float getVolume() {
        Insta360Log.i(TAG, "getVolume");
        Insta360Log.i("AudioManager", "getVolume:" + mVolume);
        return mVolume;
    }

    /**
     * Posts even when already on the main thread, so the listener runs after the calling method
     * returns, not inside it.
     */
    private void runOnUIThread(Runnable runnable) {
        mUiHandler.post(runnable);
    }

    /**
     * Each listener is held as a single reference: setting one replaces the previous one, and
     * passing null turns that event off.
     */
    @Override
    public void setOnStateChangedListener(ISurfacePlayer.OnStateChangedListener listener) {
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
    public void setOnCompletionListener(ISurfacePlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(ISurfacePlayer.OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    @Override
    public void setOnInfoListener(ISurfacePlayer.OnInfoListener listener) {
        mInfoListener = listener;
    }

    /**
     * FPS listeners are not supported; registering one only logs an error, and the listener is
     * dropped.
     */
    @Override
    public void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener listener) {
        Insta360Log.e(TAG, "this player does not implement this interface!!");
    }

    @Override
    public void setOnRendererFpsReportListener(OnRendererFpsReportListener listener) {
        Insta360Log.e(TAG, "this player does not implement this interface!!");
    }

    /**
     * No background-music controller is offered; callers get null.
     */
    @Override
    public IBGMController getBGMController() {
        return null;
    }

}
