/*
 * Implements every ISurfacePlayer method as a no-op or a fixed answer, so a subclass overrides
 * only the surface callbacks and state queries it needs. The only state kept is an extra Bundle
 * and a volume value, and their getters hand both back unchanged. Source, seek, play and listener
 * calls all leave the object as it was, so calling them in any order or more than once has no
 * effect.
 */
package com.melsatra.insta360one2.camera.ui.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.sdk.render.player.bgm.IBGMController;

import java.io.FileDescriptor;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * An ISurfacePlayer with no media of its own: the frames of the capture preview come from the
 * camera, which draws into the surfaces the renderer hands over (see CapturePlayerView). So there
 * is no source, position or duration, and the playback controls do nothing; subclasses pass the
 * surfaces on to the camera and tell whether its preview is running.
 */
public class SurfacePlayerAdapter implements ISurfacePlayer {

    /**
     * Created once per player, and getExtra returns this same instance, so entries a caller puts
     * in it stay visible to later getExtra calls.
     */
    private final Bundle mExtra = new Bundle();
    /**
     * Starts at full volume (1.0). setVolume stores any value as given, with no clamping, and
     * nothing in this class applies it to sound.
     */
    private float mVolume = 1.0f;

    @Override
    public void initPlayer() {
    }

    @Override
    public Bundle getExtra() {
        return mExtra;
    }

    @Override
    public void onCreateSurface(Surface surface) {
    }

    @Override
    public void onReleaseSurface(Surface surface) {
    }

    @Override
    public void onCreateSecSurface(Surface surface) {
    }

    @Override
    public void onReleaseSecSurface(Surface surface) {
    }

    @Override
    public void onCreateGLTarget(GlTarget glTarget) {
    }

    @Override
    public void onReleaseGLTarget(GlTarget glTarget) {
    }

    /**
     * Fixed answers: no GL target here and, below, no second stream. The matching create and
     * release callbacks above are empty, so a subclass that changes either answer has to supply
     * those callbacks too.
     */
    @Override
    public boolean useGLTarget() {
        return false;
    }

    @Override
    public boolean useDualStream() {
        return false;
    }

    @Override
    public void setPlaybackSpeed(double speed) {
    }

    @Override
    public void setOption(String name, int value) {
    }

    @Override
    public void setOption(String name, long value) {
    }

    @Override
    public void setOption(String name, boolean value) {
    }

    @Override
    public void setOption(String name, double value) {
    }

    /**
     * The player has no media to read extras from, so this returns false; getGyro likewise has no
     * data.
     */
    @Override
    public boolean readExtras() {
        return false;
    }

    /**
     * Callers get null, not an empty string, so they have to check for null.
     */
    @Override
    public String getGyro() {
        return null;
    }

    /**
     * A subclass that does not override this reports the preview as never running and never
     * complete.
     */
    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isCompleteState() {
        return false;
    }

    /**
     * Nothing is held that needs freeing; the Bundle and the volume go with the object.
     */
    @Override
    public void destroy() {
    }

    /**
     * All four overloads declare Throwable, yet each ignores its source, null included, and
     * returns without throwing.
     */
    @Override
    public void setDataSource(String path) throws Throwable {
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws Throwable {
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws Throwable {
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws Throwable {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void setLooping(boolean looping) {
    }

    @Override
    public void seekTo(int millis) {
    }

    /**
     * A duration and position of 0 ms stand for a source with no length; seekTo above ignores its
     * argument.
     */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public void setVolume(float volume) {
        mVolume = volume;
    }

    @Override
    public float getVolume() {
        return mVolume;
    }

    /**
     * Listeners are dropped rather than stored, so this class never calls back any state, error,
     * info or fps listener.
     */
    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }

    @Override
    public void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener listener) {
    }

    @Override
    public void setOnRendererFpsReportListener(OnRendererFpsReportListener listener) {
    }

    /**
     * Returns null rather than a controller, so callers must check before use.
     */
    @Override
    public IBGMController getBGMController() {
        return null;
    }
}
