/*
 * Wraps an ISurfacePlayer that may be absent. Each call is forwarded only when a player has been
 * set with setPlayer; otherwise it does nothing or returns a fixed fallback (false, null, -1 or
 * 1.0f). start, pause, resume and stop check isPlaying first, so a call that matches the current
 * state is skipped. Listener setters pass straight through and are not kept here, so they must be
 * called after setPlayer, and they are not carried over when setPlayer installs a new player.
 */
package com.melsatra.insta360.sdk.render.player;

import android.util.Log;

import com.melsatra.insta360.arutils.utils.Insta360Log;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public class PlayerDelegate {

    private static final String TAG = "PlayerDelegate";

    /**
     * The only state here; while it is null every method below takes its fallback path.
     */
    private ISurfacePlayer mPlayer;

    public ISurfacePlayer getPlayer() {
        return mPlayer;
    }

    public void setPlayer(ISurfacePlayer player) {
        mPlayer = player;
    }

    public void setLooping(boolean looping) {
        Insta360Log.i(TAG, "setLooping");
        if (mPlayer != null) {
            mPlayer.setLooping(looping);
        }
    }

    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    public boolean isCompleteState() {
        if (mPlayer != null) {
            return mPlayer.isCompleteState();
        }
        return false;
    }

    public void start() {
        Insta360Log.i(TAG, "start");
        // Start is requested only when not already playing; with no player isPlaying returns false
        // and the inner null check ends the call.
        if (!isPlaying()) {
            if (mPlayer != null) {
                mPlayer.start();
            }
        }
    }

    public String getGyro() {
        if (mPlayer != null) {
            return mPlayer.getGyro();
        }
        return null;
    }

    public void stop() {
        Insta360Log.i(TAG, "stop");
        // A playing player is stopped; one that is paused or already stopped is only rewound to
        // position 0, so a second stop call rewinds instead of stopping again.
        if (isPlaying()) {
            if (mPlayer != null) {
                mPlayer.stop();
            }
        } else {
            if (mPlayer != null) {
                mPlayer.seekTo(0);
            }
        }
    }

    public void pause() {
        Insta360Log.i(TAG, "pause");
        if (isPlaying()) {
            if (mPlayer != null) {
                mPlayer.pause();
            }
        }
    }

    public void resume() {
        Insta360Log.i(TAG, "resume");
        if (!isPlaying()) {
            if (mPlayer != null) {
                mPlayer.resume();
            }
        }
    }

    /**
     * mPlayer is not cleared here, so getPlayer still returns the destroyed player and later calls
     * still reach it until setPlayer replaces it.
     */
    public void destroy() {
        Insta360Log.i(TAG, "destroy");
        if (mPlayer != null) {
            mPlayer.destroy();
        } else {
            Log.e(TAG, "destroy error: mPlayer is null");
        }
    }

    public long getDuration() {
        if (mPlayer != null) {
            return mPlayer.getDuration();
        }
        // With no player, -1 is returned here and from getCurrentPosition, so callers can tell it
        // apart from a real value of 0.
        return -1;
    }

    public int getCurrentPosition() {
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        }
        return -1;
    }

    public void seekTo(int msec) {
        Insta360Log.i(TAG, "seekTo");
        Insta360Log.i(TAG, "onPositionChanged seekTo" + msec);
        if (mPlayer != null) {
            mPlayer.seekTo(msec);
        }
    }

    public void setVolume(float volume) {
        Insta360Log.i(TAG, "setVolume");
        if (mPlayer != null) {
            mPlayer.setVolume(volume);
        }
    }

    public float getVolume() {
        if (mPlayer != null) {
            return mPlayer.getVolume();
        }
        // With no player the volume reads as 1.0f rather than 0.
        return 1.0f;
    }

    /**
     * This and each listener setter below reach only the current player; if called before
     * setPlayer, the listener is dropped.
     */
    public void setOnStateChangedListener(ISurfacePlayer.OnStateChangedListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnStateChangedListener(listener);
        }
    }

    public void setOnErrorListener(ISurfacePlayer.OnErrorListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnErrorListener(listener);
        }
    }

    public void setOnPreparedListener(ISurfacePlayer.OnPreparedListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnPreparedListener(listener);
        }
    }

    public void setOnSeekCompleteListener(ISurfacePlayer.OnSeekCompleteListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnSeekCompleteListener(listener);
        }
    }

    public void setOnCompletionListener(ISurfacePlayer.OnCompletionListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(listener);
        }
    }

    public void setOnBufferingUpdateListener(ISurfacePlayer.OnBufferingUpdateListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnBufferingUpdateListener(listener);
        }
    }

    public void setOnRenderingFpsUpdateListener(ISurfacePlayer.OnRenderingFpsUpdateListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnRenderingFpsUpdateListener(listener);
        }
    }

    public void setOnRendererFpsReportListener(ISurfacePlayer.OnRendererFpsReportListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnRendererFpsReportListener(listener);
        }
    }

    public void setOnInfoListener(ISurfacePlayer.OnInfoListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnInfoListener(listener);
        }
    }

}
