/*
 * Community feed player for three kinds of source: remote panoramic video, flat 2D video and
 * panoramic images. Each play method first stops running animators, creates resources if needed
 * and sets the shared state (mUrl, mPlayAsPanorama, mIsUserPaused). It then installs a load
 * listener for that source type. It either reuses the renderer's model, when it is of the same
 * type, or installs a new one. mPlayAsPanorama decides which model, gesture controller and head
 * tracker are built. Panoramic video spins from a fixed start view until loading ends, then eases
 * toward the origin view; images instead apply saved cover parameters once loaded.
 */
package com.melsatra.insta360one2.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.RemoteVideoSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertyAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuadraticEaseOut;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class CommunityPlayerView extends BasePlayerView implements ICommunityDependency.ICommunityPlayerView {

    private static final Logger sLogger = Logger.getLogger(CommunityPlayerView.class);

    /**
     * Width-to-height ratio of the current 2D video, set in playVideo2DSource before
     * getRenderModel reads it to size the planar model.
     */
    private float mScale;
    private ICommunityDependency.ICommunityPlayerView.ICommunityPlayerViewListener mCommunityPlayerViewListener;
    private Animator mThumbnailAnimator;
    private Animator mOriginAnimator;
    /**
     * Saved cover view passed to playImageSource, applied by the image load listener, and cleared
     * by setRenderEffectStrategy when a strategy is given.
     */
    private CoverParametersConverter.LocalParameters mLocalParameters;
    /**
     * Only stored and returned in this class; nothing here reads it to control playback.
     */
    private boolean mIsLooping;

    public CommunityPlayerView(Context context) {
        super(context);
    }

    public CommunityPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommunityPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping both animators keeps them from rewriting the orientation and camera while the
        // view is paused.
        stopAllAnimators();
    }

    @Override
    protected GestureController createGestureController() {
        // Flat video gets no gesture controller, so a panoramic drag cannot rotate a planar model.
        if (mPlayAsPanorama) {
            return super.createGestureController();
        } else {
            return null;
        }
    }

    @Override
    protected HeadTrackerController createHeadTrackerController() {
        if (mPlayAsPanorama) {
            return super.createHeadTrackerController();
        } else {
            return null;
        }
    }

    @Override
    protected RenderModel getRenderModel(String modelId) {
        // Panoramas use a sphere. Flat video uses a plane 4 units wide and 4 / mScale high; for
        // 1920x1080, mScale is about 1.778, so the height is 2.25.
        if (mPlayAsPanorama) {
            return new SphericalModel(modelId);
        } else {
            PlanarModel planarModel = new PlanarModel(modelId, 4, 4 / mScale);
            planarModel.setAdaptiveSizeToSurface(true);
            planarModel.setCameraAutoAdaptive(true);
            return planarModel;
        }
    }

    @Override
    protected BaseScreen getRenderScreen(String modelId) {
        // Both modes use the same double screen.
        return new DoubleScreen(true);
    }

    /**
     * Panoramic video listener: once loaded, it replaces the thumbnail spin with the ease to the
     * origin view. On error it only clears the loading flag, so the spin keeps running.
     */
    private class VideoAnimatorOnLoadSourceListener implements OnLoadSourceListener {
        @Override
        public void loadSourceFinish(ISource source) {
            setLoadingSource(false);
            stopAllAnimators();
            startOriginAnimator();
        }

        @Override
        public void loadSourceError(SourceException exception) {
            setLoadingSource(false);
        }
    }

    @Override
    public void playVideoSource(final String url, String thumbnailUrl, CoverParametersConverter.LocalParameters localParameters) {
        // Animators from an earlier source are stopped first, so they do not act on the model set
        // up below.
        stopAllAnimators();
        if (!mIsResourcesAvailable) {
            createResources();
        }
        ISource iSource = new RemoteVideoSource(url, thumbnailUrl);
        mUrl = url;
        // This must be set before getRenderModel, which picks the spherical model from it.
        mPlayAsPanorama = true;
        mIsUserPaused = false;
        // The listener is installed before the source starts, so the load callbacks reach it.
        mRenderer.getSourceManager().setOnLoadSourceListener(new VideoAnimatorOnLoadSourceListener());
        mRenderer.setRenderEffectStrategy(new LittleStarStrategy());
        setLoadingSource(true);
        RenderModel model = getRenderModel(mRenderer.getId());
        // A model of the same type is reused, and only the source restarts, because the
        // controllers are already bound to it. A new model first needs its first layer bound to
        // the gestures, its camera set or cleared, and, if spherical, the head tracker attached.
        if (mRenderer.getRenderModel().typeEquals(model)) {
            mRenderModel = mRenderer.getRenderModel();
            // Both branches reset the pre-matrix to identity, so no earlier transform carries over
            // to the new video.
            mRenderModel.setPreMatrix(new Matrix4());
            mRenderer.getSourceManager().start(iSource);
        } else {
            mRenderModel = model;
            mRenderModel.setPreMatrix(new Matrix4());
            mGestureController.setHolders(model.getLayerAt(0));
            // Gestures are switched on here only if panorama mode is set and the base class allows
            // them.
            mGestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
            if (isGestureControllerNeedCamera()) {
                mGestureController.setCamera(model.getCamera());
            } else {
                mGestureController.setCamera(null);
            }
            if (model instanceof SphericalRenderModel) {
                mHeadTrackerController.setHolders(model);
            }
            mRenderer.setRenderModelAndStartSource(model, iSource, null);
        }
        // startThumbnailAnimator reads its start angles from the first layer of the renderer
        // model, so the reset to the fixed start view has to come first.
        resetViewAngle();
        startThumbnailAnimator();
    }

    /**
     * Listener for flat video: no origin animation follows. It checks mRenderer because the view
     * may have been released before the load ends.
     */
    private class Video2DOnLoadSourceListener implements OnLoadSourceListener {
        @Override
        public void loadSourceFinish(ISource source) {
            if (mRenderer != null) {
                setLoadingSource(false);
                stopAllAnimators();
            }
        }

        @Override
        public void loadSourceError(SourceException exception) {
            if (mRenderer != null) {
                setLoadingSource(false);
            }
        }
    }

    @Override
    public void playVideo2DSource(final String url, int width, int height) {
        stopAllAnimators();
        if (!mIsResourcesAvailable) {
            createResources();
        }
        VideoSource iSource = new VideoSource(url);
        // The float casts keep 1920 / 1080 from truncating to 1; the value must be set before
        // getRenderModel below.
        mScale = (float) width / (float) height;
        mUrl = url;
        // False selects the planar model and, through the create methods, no gesture or head
        // tracker controller.
        mPlayAsPanorama = false;
        mIsUserPaused = false;
        mRenderer.getSourceManager().setOnLoadSourceListener(new Video2DOnLoadSourceListener());
        setLoadingSource(true);
        RenderModel model = getRenderModel(mRenderer.getId());
        // Unlike the panoramic paths, the 2D path rebinds no controllers and sets no effect
        // strategy or pre-matrix.
        if (mRenderer.getRenderModel().typeEquals(model)) {
            mRenderModel = mRenderer.getRenderModel();
            mRenderer.getSourceManager().start(iSource);
        } else {
            mRenderModel = model;
            mRenderer.setRenderModelAndStartSource(model, iSource, null);
        }
    }

    /**
     * Listener for images. Without local parameters, it resets the holder to identity and uses fov
     * 100 at distance 650. With them, it restores the saved rotation and caps fov and distance at
     * the strategy's maxima for index 0. For example, a saved fov of 150 with a maximum of 120
     * ends at 120.
     */
    private class ImageAnimatorOnLoadSourceListener implements OnLoadSourceListener {
        @Override
        public void loadSourceFinish(ISource source) {
            if (mLocalParameters == null) {
                mGestureController.getHolder(0).setOrientation(new Quaternion());
                mRenderModel.getCamera().setFieldOfView(100.0);
                mRenderModel.getCamera().setZ(650);
            } else {
                mGestureController.getHolder(0).setOrientation(new Quaternion());
                mGestureController.getHolder(0).setRotation(mLocalParameters.matrix);
                mRenderModel.getCamera().setFieldOfView(Math.min(mLocalParameters.fov, mRenderer.getRenderEffectStrategy().getMaxFov(0)));
                mRenderModel.getCamera().setZ(Math.min(mLocalParameters.distance, mRenderer.getRenderEffectStrategy().getMaxCameraDistance(0)));
            }
            setLoadingSource(false);
        }

        @Override
        public void loadSourceError(SourceException exception) {
            setLoadingSource(false);
        }
    }

    @Override
    public void playImageSource(final String url, CoverParametersConverter.LocalParameters localParameters) {
        stopAllAnimators();
        if (!mIsResourcesAvailable) {
            createResources();
        }
        ISource iSource = SourceFactory.create(url, SOURCE_TYPE.IMAGE);
        // An unrecognised URL returns here, after animators were stopped and resources created,
        // but before any state or listener changes.
        if (null == iSource) {
            return;
        }
        mUrl = url;
        mPlayAsPanorama = true;
        mIsUserPaused = false;
        mRenderer.getSourceManager().setOnLoadSourceListener(new ImageAnimatorOnLoadSourceListener());
        mLocalParameters = localParameters;
        IRenderEffectStrategy renderEffectStrategy;
        // With saved parameters, degreeX is zeroed before the strategy is installed, so the
        // listener's saved rotation is applied without that offset.
        if (mLocalParameters != null) {
            renderEffectStrategy = new LittleStarStrategy();
            renderEffectStrategy.setDegreeX(0);
        } else {
            renderEffectStrategy = new LittleStarStrategy();
        }
        mRenderer.setRenderEffectStrategy(renderEffectStrategy);
        setLoadingSource(true);
        RenderModel model = getRenderModel(mRenderer.getId());
        // This follows the same reuse-or-rebind rule as playVideoSource, but leaves the pre-matrix
        // and view angle as they are.
        if (mRenderer.getRenderModel().typeEquals(model)) {
            mRenderModel = mRenderer.getRenderModel();
            mRenderer.getSourceManager().start(iSource);
        } else {
            mRenderModel = model;
            mGestureController.setHolders(model.getLayerAt(0));
            mGestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
            if (isGestureControllerNeedCamera()) {
                mGestureController.setCamera(model.getCamera());
            } else {
                mGestureController.setCamera(null);
            }
            if (model instanceof SphericalRenderModel) {
                mHeadTrackerController.setHolders(model);
            }
            mRenderer.setRenderModelAndStartSource(model, iSource, null);
        }
    }

    private void stopAllAnimators() {
        // The animators are only created on the first panoramic video load, so both can still be
        // null.
        if (mThumbnailAnimator != null) {
            mThumbnailAnimator.stop();
        }
        if (mOriginAnimator != null) {
            mOriginAnimator.stop();
        }
    }

    private void resetViewAngle() {
        // This is the thumbnail start view: -90° and 180° on the first two axes, fov 148, distance
        // 750. These are also the start values of the origin animator.
        mRenderModel.getLayerAt(0).setOrientation(QuaternionUtils.angleQuaternion(Math.toRadians(-90), Math.toRadians(180), 0));
        mRenderModel.getCamera().setFieldOfView(148);
        mRenderModel.getCamera().setZ(750);
    }

    private void startThumbnailAnimator() {
        // The code uses element 2 as X, element 0 as Y and element 1 as Z; the two animators read
        // the same layout.
        double[] euler = QuaternionUtils.quaternion2euler(mRenderer.getRenderModel().getLayerAt(0).getOrientation());
        final double tempOriginalX = euler[2];
        final double tempOriginalY = euler[0];
        final double tempOriginalZ = euler[1];

        // Y runs from start° to (start - 360)°, so each 18000 ms pass is one full turn that ends
        // where it began.
        final FramePropertyAnimation frameAnimationAxisY = new FramePropertyAnimation(Math.toDegrees(tempOriginalY) - 360, Math.toDegrees(tempOriginalY)) {
            @Override
            public void applyTransformation(double interpolatedTime) {
                super.applyTransformation(interpolatedTime);
                // Each frame resets the model's own orientation and turns only the first layer
                // around Y, keeping the starting X and Z.
                mRenderer.getRenderModel().setOrientation(new Quaternion());
                final Quaternion angleQuaternion = QuaternionUtils.angleQuaternion(tempOriginalX, Math.toRadians(this.getCurrentValue()), tempOriginalZ);
                mRenderer.getRenderModel().getLayerAt(0).setOrientation(angleQuaternion);
            }
        };
        mThumbnailAnimator = new Animator(18000);
        mThumbnailAnimator.addFrameAnimation(frameAnimationAxisY);
        // Controllers are off during the spin so user input does not fight it. They come back only
        // on a non-cancelled end; a cancelled spin leaves that to the end of the origin animator.
        mThumbnailAnimator.setAnimationListener(new Animator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mRenderer.getRenderModel().setOrientation(new Quaternion());
                mRenderer.getControllerManager().setEnabled(false);
            }

            @Override
            public void onAnimationProgress(Animator animator, double interpolatedTime) {

            }

            @Override
            public void onAnimationEnd(Animator animator, boolean isCanceled) {
                if (isCanceled) {
                    return;
                }
                mRenderer.getControllerManager().setEnabled(true);
            }
        });
        mThumbnailAnimator.start(-1);
    }

    private void startOriginAnimator() {
        // Start angles come from gesture holder 0, the object this animation writes to, rather
        // than from the renderer's layer.
        double[] euler = QuaternionUtils.quaternion2euler(mGestureController.getHolder(0).getOrientation());
        final double tempOriginalX = euler[2];
        final double tempOriginalY = euler[0];
        final double tempOriginalZ = euler[1];

        // Over 700 ms this eases Y and X from the holder's current angles to 0, distance from 750
        // to 650, and fov from 148 to 100.
        final FramePropertyAnimation frameAnimationAxisY = new FramePropertyAnimation(0, Math.toDegrees(tempOriginalY));
        frameAnimationAxisY.setInterpolator(new QuadraticEaseOut());
        final FramePropertyAnimation frameAnimationAxisX = new FramePropertyAnimation(0, Math.toDegrees(tempOriginalX));
        frameAnimationAxisX.setInterpolator(new QuadraticEaseOut());
        final FramePropertyAnimation frameAnimationCameraDistance = new FramePropertyAnimation(650, 750);
        frameAnimationCameraDistance.setInterpolator(new QuadraticEaseOut());
        // Only the fov animation writes to the scene. Each frame it sets fov and distance and
        // rebuilds the holder orientation from the current X and Y values, so the other three
        // animations only supply numbers; Z stays at its starting value.
        final FramePropertyAnimation frameAnimationFov = new FramePropertyAnimation(100, 148) {
            @Override
            public void applyTransformation(double interpolatedTime) {
                super.applyTransformation(interpolatedTime);
                mRenderer.getRenderModel().setOrientation(new Quaternion());
                mRenderer.getRenderModel().getCamera().setFieldOfView(this.getCurrentValue());
                mRenderer.getRenderModel().getCamera().setZ(frameAnimationCameraDistance.getCurrentValue());
                final Quaternion angleQuaternion = QuaternionUtils.angleQuaternion(Math.toRadians(frameAnimationAxisX.getCurrentValue()),
                        Math.toRadians(frameAnimationAxisY.getCurrentValue()), tempOriginalZ);
                mGestureController.getHolder(0).setOrientation(angleQuaternion);
            }
        };
        frameAnimationFov.setInterpolator(new QuadraticEaseOut());
        mOriginAnimator = new Animator(700);
        mOriginAnimator.addFrameAnimation(frameAnimationAxisY);
        mOriginAnimator.addFrameAnimation(frameAnimationAxisX);
        mOriginAnimator.addFrameAnimation(frameAnimationCameraDistance);
        mOriginAnimator.addFrameAnimation(frameAnimationFov);
        mOriginAnimator.setAnimationListener(new Animator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mRenderer.getRenderModel().setOrientation(new Quaternion());
                mRenderer.getControllerManager().setEnabled(false);
            }

            @Override
            public void onAnimationProgress(Animator animator, double interpolatedTime) {

            }

            @Override
            public void onAnimationEnd(Animator animator, boolean isCanceled) {
                if (isCanceled) {
                    return;
                }
                // The renderer may have been released during the 700 ms, so there is nothing to
                // re-enable.
                if (mRenderer == null) {
                    return;
                }
                // At the end, the head tracker follows the user setting, gestures and zoom are
                // turned on, holders are rebound to the renderer's current first layer, and the
                // controllers resume.
                mHeadTrackerController.setEnabled(mIsHeadTrackerEnabled);
                mGestureController.setEnabled(true);
                mGestureController.setZoomEnabled(true);
                mGestureController.setHolders(mRenderer.getRenderModel().getLayerAt(0));
                mRenderer.getControllerManager().setEnabled(true);
            }
        });
        mOriginAnimator.start();
    }

    @Override
    protected void applyPlayerDelegate() {
        super.applyPlayerDelegate();
        mPlayerDelegate.setOnInfoListener(new ISurfacePlayer.OnInfoListener() {
            @Override
            public boolean onInfo(ISurfacePlayer sp, int what, int extra) {
                // Still sources never report buffering, so their info events are ignored.
                SOURCE_TYPE type = mRenderer.getSourceManager().getCurrentSource().getType();
                if (type == SOURCE_TYPE.IMAGE || type == SOURCE_TYPE.BITMAP) {
                    return false;
                }
                // Code 1 reports buffering as finished and code 2 as started; other codes are
                // ignored. The method returns false in every case.
                switch (what) {
                    case 1:
                        if (mCommunityPlayerViewListener != null) {
                            mCommunityPlayerViewListener.onBufferingStatusChanged(false);
                        }
                        break;
                    case 2:
                        if (mCommunityPlayerViewListener != null) {
                            mCommunityPlayerViewListener.onBufferingStatusChanged(true);
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean isLooping() {
        return mIsLooping;
    }

    @Override
    public void setLooping(boolean looping) {
        mIsLooping = looping;
    }

    @Override
    public void setCommunityPlayerViewListener(ICommunityDependency.ICommunityPlayerView.ICommunityPlayerViewListener communityPlayerViewListener) {
        mCommunityPlayerViewListener = communityPlayerViewListener;
    }

    @Override
    public void setRenderEffectStrategy(IRenderEffectStrategy strategy, boolean autoSetRenderEffectStrategy) {
        // Once another strategy is chosen, the saved cover view no longer applies, so the holder
        // is reset and the parameters dropped before the base class installs the strategy.
        if (strategy != null && mLocalParameters != null) {
            mGestureController.getHolder(0).setOrientation(new Quaternion());
            mLocalParameters = null;
        }
        super.setRenderEffectStrategy(strategy, autoSetRenderEffectStrategy);
    }

}
