/*
 * Defines the contract of a view that plays a work: lifecycle calls, play, pause and seek, loading
 * status queries, FOV, distance, volume and render strategy. Events are reported through
 * IPlayerViewListener. A default method adapts that detailed listener to the two-callback
 * IPlayerListener. RestoreStateParams carries a seek position, extra matrix, FOV and distance for
 * the playWork overload that takes it.
 */
package com.melsatra.insta360.frameworks.ui.player;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;

import org.rajawali3d.math.Matrix4;

public interface IPlayerView {

    void playWork(IWork work);

    void resume();

    void pause(boolean pauseSurfaceRender);

    void onPause();

    void onResume();

    void onDestroy();

    void destroyResources();

    boolean isPlaying();

    void playWork(IWork work, RestoreStateParams restoreStateParams);

    void seekTo(int position);

    long getVideoCurrentPosition();

    long getVideoTotalDuration();

    GestureController getGestureController();

    boolean isLoadingSource();

    boolean isLoadingExtraData();

    boolean isSourceNull();

    void setPlayerViewListener(IPlayerViewListener playerViewListener);

    IRenderEffectStrategy getRenderEffectStrategy();

    void setRenderEffectStrategy(IRenderEffectStrategy strategy, boolean needUpdateWorkParam);

    double getDistance();

    double getFov();

    void setDisplaySize(int[] displaySize);

    void setWatermarkEnabled(boolean enable);

    void setInterceptTouchEvent(boolean interceptTouchEvent);

    float getVolume();

    void setVolume(float volume);

    @NonNull
    View asView();

    /**
     * Plain public fields with Java defaults (0 and null) until the caller fills them in.
     */
    class RestoreStateParams {
        public int mSeekPosition;
        public Matrix4 mExtraMatrix;
        public double mFov;
        public double mDistance;
    }

    interface IPlayerViewListener {
        void onSourceLoadStatusChanged();

        void onLoadExtraDataStatusChanged();

        void onVideoPlaying();

        void onVideoPaused();

        void onVideoStopped();

        void onVideoProgressChanged(long currentPosition, long totalDuration);

        void onSourceLoadError();

        /**
         * Has an empty default body, so listeners only override it when they show progress.
         */
        default void onCalculateAntiShakeDataProgress(float progress) {
        }

        void onRenderSurfaceSizeChanged(int width, int height);

        void onRenderAfter();
    }

    /**
     * The short listener of a screen that only needs to know when the work's files (source and
     * extra data) have loaded, or failed to, and when a frame has been drawn.
     */
    interface IPlayerListener {
        void onLoadFilesComplete(boolean success);

        void onFrameEnd();
    }

    /**
     * Reports this player's events to an IPlayerListener: the files are complete once the source's
     * load has ended (the extra data is read before it starts), successful when a source is there.
     * A load error comes right after the end of the load, so the success is posted and dropped
     * when the error has come.
     */
    default void setPlayerViewListener(final IPlayerListener playerListener) {
        // Success is posted to the main looper, so it runs after anything already queued there,
        // including an error reported in the same pass.
        final Handler handler = new Handler(Looper.getMainLooper());
        setPlayerViewListener(new IPlayerViewListener() {
            private boolean mFailed;

            @Override
            public void onSourceLoadStatusChanged() {
                // Each status change starts a fresh attempt, so an error from an earlier load does
                // not suppress a later success.
                mFailed = false;
                if (!isLoadingSource()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mFailed) {
                                // Whether a source exists is read when the posted task runs, not
                                // when the status changed.
                                playerListener.onLoadFilesComplete(!isSourceNull());
                            }
                        }
                    });
                }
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
            public void onVideoProgressChanged(long currentPosition, long totalDuration) {
            }

            @Override
            public void onSourceLoadError() {
                mFailed = true;
                // The failure is reported immediately, not posted, and the flag stops the pending
                // success from reporting as well.
                playerListener.onLoadFilesComplete(false);
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }

            @Override
            public void onRenderAfter() {
                // Called for each frame the listener reports as drawn.
                playerListener.onFrameEnd();
            }
        });
    }

    /**
     * A LittleStarStrategy fixed to one set of constructor arguments, so it can be created with no
     * parameters.
     */
    class FishEye2LittleStartStrategy extends LittleStarStrategy {
        public FishEye2LittleStartStrategy() {
            super(100.0, 650.0, -1.0, -1.0, 0.0);
        }
    }
}
