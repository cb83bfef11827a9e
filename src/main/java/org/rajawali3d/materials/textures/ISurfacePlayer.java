package org.rajawali3d.materials.textures;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.sdk.render.player.bgm.IBGMController;

import java.io.FileDescriptor;

/**
 * A player whose frames a streaming texture shows. The texture hands it the surface, the second
 * surface of a dual stream or the GL target it creates, and takes them back when it is released.
 * A player that uses a GL target or a dual stream says so, so the texture holder builds the
 * matching textures.
 */
public interface ISurfacePlayer {

    /**
     * The states a player moves through, as android.media.MediaPlayer names them, and completed
     * while paused.
     */
    enum PLAYER_STATE {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACKCOMPLETED, PLAYBACKCOMPLETED_PAUSED, ERROR
    }

    void initPlayer();

    void destroy();

    void onCreateSurface(Surface surface);

    void onReleaseSurface(Surface surface);

    void onCreateSecSurface(Surface surface);

    void onReleaseSecSurface(Surface surface);

    void onCreateGLTarget(GlTarget glTarget);

    void onReleaseGLTarget(GlTarget glTarget);

    boolean useGLTarget();

    boolean useDualStream();

    void setDataSource(String path) throws Throwable;

    void setDataSource(Context context, Uri uri) throws Throwable;

    void setDataSource(FileDescriptor fd) throws Throwable;

    void setDataSource(FileDescriptor fd, long offset, long length) throws Throwable;

    void start();

    void stop();

    void pause();

    void resume();

    void seekTo(int milliseconds);

    void setLooping(boolean looping);

    boolean isPlaying();

    boolean isCompleteState();

    long getDuration();

    int getCurrentPosition();

    void setVolume(float volume);

    float getVolume();

    void setPlaybackSpeed(double speed);

    void setOption(String key, int value);

    void setOption(String key, long value);

    void setOption(String key, boolean value);

    void setOption(String key, double value);

    /**
     * The player's extra values (frame times, gyro matrices) that the renderer reads and writes
     * per frame; null when the player keeps none.
     */
    Bundle getExtra();

    boolean readExtras();

    String getGyro();

    IBGMController getBGMController();

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener listener);

    void setOnRendererFpsReportListener(OnRendererFpsReportListener listener);

    interface OnStateChangedListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onPositionChanged(long position, long duration);
    }

    interface OnErrorListener {
        void onError(ISurfacePlayer player, int what, int extra);
    }

    interface OnPreparedListener {
        void onPrepared(ISurfacePlayer player);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(ISurfacePlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(ISurfacePlayer player);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(ISurfacePlayer player, int percent);
    }

    interface OnInfoListener {
        boolean onInfo(ISurfacePlayer player, int what, int extra);
    }

    interface OnRenderingFpsUpdateListener {
        void onRenderingFpsUpdate(ISurfacePlayer player, int fps);
    }

    interface OnRendererFpsReportListener {
        void onRendererFpsReport(ISurfacePlayer player, double fps);
    }
}
