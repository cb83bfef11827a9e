/*
 * Hosts a panorama player inside a FrameLayout. It builds a PanoramaView and an
 * Insta360PanoRenderer whose render model is picked from the source, adds gesture and head-tracker
 * controllers, and forwards the renderer's player and load events to an IPlayerViewListener. A
 * start crosses two background threads and returns to the main thread twice. playWork or
 * playSource starts LoadExtraDataThread, which parses extra data and posts play(). play saves the
 * parameters, creates resources if needed and starts LoadMoreFileInfoThread, which builds
 * anti-shake data and posts startSource(). startSource reuses or swaps the render model and
 * reapplies the per-work settings, and destroyResources tears the render objects down so onResume
 * can rebuild them from the saved parameters.
 */
package com.melsatra.insta360one2.view.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.melsatra.insta360one2.model.logo.Logo;
import com.melsatra.insta360one2.model.logo.LogoManager;
import com.melsatra.insta360one2.utils.ApplyAttributeUtils;

import java.lang.ref.WeakReference;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

/**
 * Subclasses change behaviour by overriding the create/apply pairs, which createResources calls in
 * a fixed order, and the small protected hooks near the end: camera use, auto-play, looping,
 * spherical or planar models, frame rate and watermark offsets.
 */
public class BasePlayerView extends FrameLayout implements IPlayerView {

    private static final Logger sLogger = Logger.getLogger(BasePlayerView.class);

    public BasePlayerView(Context context) {
        super(context);
        initView(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * The context is cast to Activity, so constructing this view with any other context throws
     * ClassCastException. The activity is needed for the head tracker, VR mode and orientation
     * requests. A fresh view plays as panorama and has no source, no resources and no recorded
     * user pause.
     */
    protected void initView(Context context) {
        mActivity = (Activity) context;

        mWork = null;
        mUrl = null;
        mUrlForParse = null;
        mPlayAsPanorama = true;
        mIsDestroyed = false;

        mIsLoadingExtraData = false;
        mIsLoadingSource = false;
        mIsResourcesAvailable = false;
        mIsUserPaused = false;

        mIsVREnabled = false;
        mIsHeadTrackerEnabled = false;
        mIsWatermarkEnabled = false;

        // -2 表示尚未记录 Activity 的屏幕方向
        mActivityOrientation = -2;
    }

    /**
     * There are three cases. If nothing was ever played, there is nothing to do. If resources were
     * torn down by destroyResources(false), which keeps the url or work, the last item is replayed
     * through the full load path. If resources still exist, playback resumes unless the user
     * paused it, so a user pause survives leaving and re-entering the screen.
     */
    @Override
    public void onResume() {
        // 尚未播放过任何内容，什么都不处理
        if (mUrl == null && mWork == null) {
            return;
        }

        if (!mIsResourcesAvailable) {
            // A work takes priority over a plain url because playWork leaves mUrl null while
            // playSource leaves mWork null.
            if (mWork != null) {
                playWork(mWork);
            } else {
                playSource(mUrl, mPlayAsPanorama);
            }
        } else if (!mIsUserPaused) {
            resume();
        }
    }

    /**
     * Passes false so that a lifecycle pause is not recorded as a user pause; onResume depends on
     * this to restart playback.
     */
    @Override
    public void onPause() {
        pause(false);
    }

    /**
     * Releases everything and clears the play parameters, then restores the orientation recorded
     * by createHeadTrackerController. Setting mIsDestroyed makes play, startSource and the
     * anti-shake interrupt callback drop work that is still pending from the load threads.
     */
    @Override
    public void onDestroy() {
        destroyResources(true);
        // -2 here means createHeadTrackerController never ran, so there is no recorded orientation
        // to put back.
        if (mActivityOrientation != -2 && mActivity != null) {
            mActivity.setRequestedOrientation(mActivityOrientation);
        }
        mActivity = null;
        mIsDestroyed = true;
    }

    /**
     * The order matters. Sizes are computed right after the view is created. The renderer must
     * exist before the controllers and listeners, because they read its render model, controller
     * manager, texture holder and source manager. The view is added to this layout last. This is
     * the only place that sets mIsResourcesAvailable to true.
     */
    protected void createResources() {
        createViews();
        calculateViewsSize();

        mRenderer = createRenderer();
        applyRenderer();

        initController();
        initListener();

        addViews();

        mIsResourcesAvailable = true;
    }

    /**
     * 创建必须的 View
     */
    protected void createViews() {
        initPanoramaView();
    }

    protected void calculateViewsSize() {
        calculatePanoramaViewSize();
    }

    protected void addViews() {
        addView(mPanoramaView);
    }

    /**
     * RENDERMODE_WHEN_DIRTY makes the GLSurfaceView draw only when a render is requested instead
     * of continuously. The frame rate comes from getRenderFrameRate, which is 60 by default.
     */
    protected void initPanoramaView() {
        mPanoramaView = new PanoramaView(mActivity);
        mPanoramaView.setBackgroundColor(getPanoramaViewBackgroundColor());
        mPanoramaView.setFrameRate(getRenderFrameRate());
        mPanoramaView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mPanoramaView.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    /**
     * With no ratio the view fills the player. Otherwise mRatio is read as {width, height}, and
     * the view is fitted inside the player at that ratio: if full width would make it too tall,
     * the height is pinned instead. Example: a 1600x900 player with {4,3} gives 1600/4*3 = 1200 >
     * 900, so the view becomes 1200x900. A 1600x1600 player with {16,9} gives 900 ≤ 1600, so the
     * view becomes 1600x900.
     */
    private void calculatePanoramaViewSize() {
        if (mPanoramaView != null) {
            LayoutParams lp = (LayoutParams) mPanoramaView.getLayoutParams();
            if (mRatio == null) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                int playerWidth = getWidth();
                int playerHeight = getHeight();
                if (playerWidth / mRatio[0] * mRatio[1] > playerHeight) {
                    lp.width = (mRatio[0] * playerHeight) / mRatio[1];
                    lp.height = playerHeight;
                } else {
                    lp.width = playerWidth;
                    lp.height = (playerWidth * mRatio[1]) / mRatio[0];
                }
            }
            mPanoramaView.setLayoutParams(lp);
        }
    }

    /**
     * Each controller is built from the renderer's current render model and then registered with
     * the renderer's controller manager under its class's simple name.
     */
    protected void initController() {
        mGestureController = createGestureController();
        applyGestureController();

        mHeadTrackerController = createHeadTrackerController();
        applyHeadTrackerController();
    }

    protected void initListener() {
        applyPlayerDelegate();
        applyLoadSourceListener();
        applyOnRenderListener();
    }

    /**
     * play() saves mWork and mUrl before it calls createResources, so the initial model chosen
     * here already matches the first source. The model and the screen both receive the renderer's
     * id.
     */
    protected Insta360PanoRenderer createRenderer() {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(FrameworksApplication.getInstance());
        renderer.init(getRenderInitEffectStrategy(), getPlayerFactory(), getRenderModel(renderer.getId()), getRenderScreen(renderer.getId()));
        renderer.getRenderModelScene().setBackgroundColor(getRenderBackgroundColor());
        return renderer;
    }

    protected void applyRenderer() {
        mPanoramaView.setRenderer(mRenderer);
    }

    /**
     * The controller drives layer 0 of the render model. The camera is attached only when
     * isGestureControllerNeedCamera returns true.
     */
    protected GestureController createGestureController() {
        GestureController controller = new GestureController(FrameworksApplication.getInstance(), null);
        controller.setHolders(mRenderer.getRenderModel().getLayerAt(0));
        controller.setCamera(isGestureControllerNeedCamera() ? mRenderer.getRenderModel().getCamera() : null);
        // Gestures stay off for flat playback whatever isGestureControllerEnabled returns.
        controller.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
        controller.setVerticalEnabled(true);
        controller.setHorizontalEnabled(true);
        return controller;
    }

    protected void applyGestureController() {
        if (mGestureController != null) {
            mRenderer.getControllerManager().addController(GestureController.class.getSimpleName(), mGestureController);
        }
    }

    /**
     * The controller is created disabled, and setHeadTrackerEnabled turns it on later. It gets
     * holders only for spherical models. The activity's requested orientation is also recorded
     * here, replacing the -2 marker, so that onDestroy can restore it.
     */
    protected HeadTrackerController createHeadTrackerController() {
        HeadTrackerController controller = new HeadTrackerController(mActivity);
        if (mRenderer.getRenderModel() instanceof SphericalRenderModel) {
            controller.setHolders(mRenderer.getRenderModel());
        }
        controller.setEnabled(false);
        mActivityOrientation = getSupportScreenOrientation();
        controller.setScreenOrientation(mActivityOrientation);
        return controller;
    }

    /**
     * The same value is passed to setVRModeEnabled. An override therefore changes what the head
     * tracker and VR mode are told, and also what onDestroy restores.
     */
    protected int getSupportScreenOrientation() {
        return mActivity.getRequestedOrientation();
    }

    protected void applyHeadTrackerController() {
        if (mHeadTrackerController != null) {
            mRenderer.getControllerManager().addController(HeadTrackerController.class.getSimpleName(), mHeadTrackerController);
        }
    }

    /**
     * The delegate belongs to the renderer's texture holder, so it is replaced whenever the
     * renderer is rebuilt. destroyResources clears both listeners before destroying it.
     */
    protected void applyPlayerDelegate() {
        mPlayerDelegate = mRenderer.getTextureHolder().getPlayerDelegate();
        mPlayerDelegate.setOnPreparedListener(createOnPreparedListener());
        mPlayerDelegate.setOnStateChangedListener(createOnStateChangedListener());
    }

    /**
     * Forces the texture holder to update, then either starts playback or leaves it paused.
     * Looping is set after the start call, using isLooping.
     */
    protected ISurfacePlayer.OnPreparedListener createOnPreparedListener() {
        return new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer player) {
                mRenderer.getTextureHolder().setForceUpdateTexture(true);
                if (autoPlayAfterPrepared()) {
                    player.start();
                } else {
                    // Marking a not-started video as user-paused stops onResume from starting it
                    // on its own.
                    mIsUserPaused = true;
                }
                player.setLooping(isLooping());
            }
        };
    }

    /**
     * Forwards each player state change to the listener. The null checks make the listener
     * optional at any time.
     */
    protected ISurfacePlayer.OnStateChangedListener createOnStateChangedListener() {
        return new ISurfacePlayer.OnStateChangedListener() {
            @Override
            public void onPlaying() {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onVideoPlaying();
                }
            }

            @Override
            public void onPaused() {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onVideoPaused();
                }
            }

            @Override
            public void onStopped() {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onVideoStopped();
                }
            }

            @Override
            public void onPositionChanged(long position, long duration) {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onVideoProgressChanged(position, duration);
                }
            }
        };
    }

    protected void applyLoadSourceListener() {
        mRenderer.getSourceManager().setOnLoadSourceListener(createOnLoadSourceListener());
    }

    /**
     * The renderer's source manager calls this when the start issued by startSource finishes or
     * fails. On success the loading flag is cleared and the onLoadSourceFinish hook runs. Restore
     * params are applied last, so view angle and seek position are set only once the source is
     * loaded.
     */
    protected OnLoadSourceListener createOnLoadSourceListener() {
        return new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource source) {
                sLogger.d("loadSourceFinish");
                setLoadingSource(false);
                onLoadSourceFinish();

                if (mRestoreStateParams != null) {
                    applyRestoreStateParams();
                }
            }

            // The error path only reports to the listener and leaves mRestoreStateParams as it is.
            @Override
            public void loadSourceError(SourceException e) {
                sLogger.e("loadSourceError");
                setLoadingSource(false);
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onSourceLoadError();
                }
            }
        };
    }

    /**
     * For panorama playback, layer 0's orientation is reset to an identity quaternion and the
     * stored rotation matrix is applied. The fov and camera distance are then clamped to the
     * current strategy's maxima for index 0; for example, a stored fov of 150 with a maximum of
     * 120 is applied as 120. The seek runs for flat playback too.
     */
    protected void applyRestoreStateParams() {
        if (mPlayAsPanorama) {
            CoverParametersConverter.LocalParameters p = convertParams(mRestoreStateParams);
            mGestureController.getHolder(0).setOrientation(new Quaternion());
            mGestureController.getHolder(0).setRotation(p.matrix);
            mRenderModel.getCamera().setFieldOfView(Math.min(p.fov, mRenderer.getRenderEffectStrategy().getMaxFov(0)));
            mRenderModel.getCamera().setZ(Math.min(p.distance, mRenderer.getRenderEffectStrategy().getMaxCameraDistance(0)));
        }
        seekTo(mRestoreStateParams.mSeekPosition);
    }

    /**
     * Passes the stored values through CoverParametersConverter's online form and back. convertTo
     * turns local into online, then a fresh online object receives distance, fov and a copy of the
     * three euler angles, and convertFrom fills a new local object. applyRestoreStateParams uses
     * this round-tripped result, not the raw stored values. Null params give null.
     */
    private CoverParametersConverter.LocalParameters convertParams(RestoreStateParams params) {
        if (params == null) {
            return null;
        }
        // local
        CoverParametersConverter.LocalParameters localParameters = new CoverParametersConverter.LocalParameters();
        localParameters.distance = params.mDistance;
        localParameters.fov = params.mFov;
        localParameters.matrix = params.mExtraMatrix;
        // online
        CoverParametersConverter.OnlineParameters onlineParameters = new CoverParametersConverter.OnlineParameters();
        CoverParametersConverter.convertTo(localParameters, onlineParameters);
        // local
        localParameters = new CoverParametersConverter.LocalParameters();
        CoverParametersConverter.OnlineParameters onlineParameters2 = new CoverParametersConverter.OnlineParameters();
        onlineParameters2.distance = onlineParameters.distance;
        onlineParameters2.fov = onlineParameters.fov;
        onlineParameters2.euler = new double[]{
                onlineParameters.euler[0], onlineParameters.euler[1], onlineParameters.euler[2]};
        CoverParametersConverter.convertFrom(onlineParameters2, localParameters);
        return localParameters;
    }

    /**
     * onRenderBefore goes to an overridable hook on this view, while the other two callbacks are
     * forwarded to the listener when one is set.
     */
    protected void applyOnRenderListener() {
        mRenderer.setOnRenderListener(new Insta360PanoRenderer.OnRenderListener() {
            @Override
            public void onRenderBefore() {
                BasePlayerView.this.onRenderBefore();
            }

            @Override
            public void onRenderAfter() {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onRenderAfter();
                }
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onRenderSurfaceSizeChanged(width, height);
                }
            }
        });
    }

    /**
     * This strategy is used only when the renderer is created. resetSettings later reapplies
     * mRenderEffectStrategy, but setRenderEffectStrategy ignores null, so this strategy stays
     * until a caller sets another.
     */
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new FishEyeStrategy();
    }

    protected IPlayerFactory getPlayerFactory() {
        return new IPlayerFactory.DefaultPlayerFactory(IPlayerFactory.DefaultPlayerFactory.TYPE_ARPLAYER);
    }

    /**
     * 创建自定义的模型一般可重写此方法
     */
    protected RenderModel getRenderModel(String rendererId) {
        // Model choice: panorama + spherical gives SphericalModel without an offset, else
        // SphericalStitchModel, with the extra arguments 25 and 50 when
        // isUseRollingShutterRenderModel is true. Panorama + planar gives a surface-sized
        // PlanarModel without an offset, else ShaderPlanarStitchModel for non-image sources or
        // PlanarStitchModel for images. Flat playback gives a PlanarModel 4 units wide.
        // startSource compares the result with the current model by type.
        ISource source = getSource(mWork, mUrl);
        if (mPlayAsPanorama) {
            if (needSpherical()) {
                if (source == null || !source.hasOffset()) {
                    return new SphericalModel(rendererId);
                } else {
                    if (isUseRollingShutterRenderModel()) {
                        return new SphericalStitchModel(rendererId, useWaterProofShader(), 25, 50);
                    } else {
                        return new SphericalStitchModel(rendererId, useWaterProofShader());
                    }
                }
            } else {
                if (source == null || !source.hasOffset()) {
                    PlanarModel model = new PlanarModel(rendererId);
                    model.setAdaptiveSizeToSurface(true);
                    return model;
                } else {
                    if (source.getType() != SOURCE_TYPE.IMAGE) {
                        if (isUseRollingShutterRenderModel()) {
                            return new ShaderPlanarStitchModel(rendererId, useWaterProofShader(), 25, 50);
                        } else {
                            return new ShaderPlanarStitchModel(rendererId, useWaterProofShader());
                        }
                    } else {
                        return new PlanarStitchModel(rendererId, useWaterProofShader());
                    }
                }
            }
        } else {
            // The height follows the source's aspect ratio: a 1920x1080 source gives a ratio of
            // 1.777…, so the plane is 4 x 2.25.
            float ratio = (source.getWidth() * 1.0f) / source.getHeight();
            PlanarModel model  = new PlanarModel(rendererId, 4f, 4f / ratio);
            model.setAdaptiveSizeToSurface(true);
            model.setCameraAutoAdaptive(true);
            return model;
        }
    }

    /**
     * Only a work can turn the waterproof shader on; plain url playback always passes false.
     */
    protected boolean useWaterProofShader() {
        boolean result = mWork != null && mWork.isWaterProofOn();
        sLogger.d(getClass().getSimpleName() + " useWaterProofShader: " + result);
        return result;
    }

    protected BaseScreen getRenderScreen(String rendererId) {
        return new SingleScreen();
    }

    protected int getPanoramaViewBackgroundColor() {
        return Color.parseColor("#000000");
    }

    /**
     * A work is played from the first of its play URLs, and otherwise the plain url is used.
     * playSourceInner stops when the result is null, and getRenderModel's panorama branches fall
     * back to unstitched models when it is null.
     */
    protected ISource getSource(IWork work, String url) {
        ISource source;
        if (work != null) {
            source = SourceFactory.create(work.getUrlsForPlay()[0]);
        } else {
            source = SourceFactory.create(url);
        }
        return source;
    }

    public void playSource(String url) {
        playSource(url, true);
    }

    public void playSource(String url, boolean playAsPanorama) {
        playSource(url, playAsPanorama, null);
    }

    /**
     * For a plain url, the same string is both the play url and the url parsed for extra data, and
     * there is no work.
     */
    public void playSource(String url, boolean playAsPanorama, RestoreStateParams restoreStateParams) {
        playSourceInner(null, url, url, playAsPanorama, restoreStateParams);
    }

    @Override
    public void playWork(IWork work) {
        playWork(work, null);
    }

    /**
     * A work's parse url is passed separately from its play URLs, and isUnPanorama selects flat
     * playback.
     */
    @Override
    public void playWork(IWork work, RestoreStateParams restoreStateParams) {
        playSourceInner(work, null, work.getUrlForParse(), !work.isUnPanorama(), restoreStateParams);
    }

    /**
     * Only checks that a source can be built and hands everything else to LoadExtraDataThread.
     * Nothing is saved on the view until play() runs on the main thread, so mWork and mUrl still
     * describe the previous item until then.
     */
    private void playSourceInner(IWork work, String url, String urlForParse, boolean playAsPanorama, RestoreStateParams restoreStateParams) {
        ISource source = getSource(work, url);
        if (source == null) {
            return;
        }

        new LoadExtraDataThread(source, work, url, urlForParse, playAsPanorama, restoreStateParams, this).start();
    }

    /**
     * Runs on the main thread after the extra data is parsed. A destroyed view drops the request
     * together with any pending anti-shaker. Resources are created only on the first play or after
     * destroyResources; later plays reuse the renderer and change only the source and model in
     * startSource.
     */
    protected void play(ISource source, IWork work, String url, String urlForParse, boolean playAsPanorama, RestoreStateParams restoreStateParams) {
        if (mIsDestroyed) {
            resetTempDataForDestroyed();
            return;
        }
        saveParams(work, url, urlForParse, playAsPanorama, restoreStateParams);
        if (!mIsResourcesAvailable) {
            createResources();
        }
        new LoadMoreFileInfoThread(source, this).start();
    }

    /**
     * mOffset is cleared because an offset set for the previous source no longer applies.
     * mIsUserPaused is reset so that onResume treats the new item as playing.
     */
    protected void saveParams(IWork work, String url, String urlForParse, boolean playAsPanorama, RestoreStateParams restoreStateParams) {
        mWork = work;
        mUrl = url;
        mUrlForParse = urlForParse;
        mOffset = null;
        mPlayAsPanorama = playAsPanorama;
        mRestoreStateParams = restoreStateParams;
        mIsUserPaused = false;
    }

    /**
     * Runs on LoadMoreFileInfoThread, not on the main thread. play() has already created
     * resources, so mPlayerDelegate is available. A mode chosen earlier by a caller wins over the
     * work's default, and the result waits in mVideoAntiShakerTemp until resetSettings applies it.
     */
    protected void onLoadMoreFileInfo() {
        mVideoAntiShakerTemp = getVideoAntiShaker(mAntiShakeMode == null ? getAntiShakeModeDefault() : mAntiShakeMode);
    }

    /**
     * Last step of a start, on the main thread. A candidate model is built first, only so its type
     * can be compared with the renderer's current model. The loading flag set here is cleared by
     * the load-source listener.
     */
    protected void startSource(ISource source) {
        if (mIsDestroyed) {
            resetTempDataForDestroyed();
            return;
        }

        if (!mIsResourcesAvailable) {
            sLogger.e("start source but resources is not available");
            return;
        }

        setLoadingSource(true);

        RenderModel newModel = getRenderModel(mRenderer.getId());
        // Same model type: the existing model is kept, the source starts at once, and the settings
        // are reapplied to the current model.
        if (mRenderer.getRenderModel().typeEquals(newModel)) {
            mRenderModel = mRenderer.getRenderModel();
            mRenderer.getSourceManager().start(source);
            resetSettings();
            afterRenderModelReplaced();
        } else {
            // type is changed
            mRenderModel = newModel;
            resetControllersToNewRenderModel(newModel);
            applySecondaryRenderModel();
            resetSettings();
            mRenderer.setRenderModelAndStartSource(newModel, source, new ACallback() {
                @Override
                public void callback() {
                    afterRenderModelReplaced();
                }
            });
        }
    }

    /**
     * Drops the anti-shaker built for a start that will never reach resetSettings.
     */
    protected void resetTempDataForDestroyed() {
        mVideoAntiShakerTemp = null;
    }

    /**
     * Empty hook for subclasses. It is called in both branches of startSource, directly when the
     * model is reused and from the renderer's callback when it is replaced.
     */
    protected void afterRenderModelReplaced() {
    }

    /**
     * Empty hook. It is called only when the model type changes, after the controllers are
     * re-pointed and before the settings are reapplied.
     */
    protected void applySecondaryRenderModel() {
    }

    /**
     * Mirrors createGestureController for the existing controller, so gestures follow the new
     * model's layer 0 and camera.
     */
    protected void resetControllersToNewRenderModel(RenderModel renderModel) {
        mGestureController.setHolders(renderModel.getLayerAt(0));
        mGestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
        if (isGestureControllerNeedCamera()) {
            mGestureController.setCamera(renderModel.getCamera());
        } else {
            mGestureController.setCamera(null);
        }

        // When the new model is not spherical, the head tracker keeps the holders it had before.
        if (renderModel instanceof SphericalRenderModel) {
            mHeadTrackerController.setHolders(renderModel);
        }
    }

    /**
     * Gyro, logo, LUT, purple removal, style and beauty settings come from the work's defaults, so
     * a caller's changes to them last only until the next start. The anti-shaker, watermark, head
     * tracker, VR and strategy carry over from this view's fields. Head tracker is applied before
     * VR because setVREnabled reads mIsHeadTrackerEnabled.
     */
    protected void resetSettings() {
        setGyroAutoEnabled(isGyroAutoEnabledDefault());
        setGyroManualMatrix(getGyroManualMatrixDefault());
        setLogoEnabled(isLogoEnabledDefault());
        setLutFilter(getLutFilterDefault());
        setRemovePurpleEnabled(isRemovePurpleEnabledDefault());
        setStyleFilter(getStyleFilterDefault());
        setBeautyFilterLevel(getBeautyFilterLevelDefault());
        setVideoAntiShaker(mVideoAntiShakerTemp);
        setWatermarkEnabled(mIsWatermarkEnabled);
        setHeadTrackerEnabled(mIsHeadTrackerEnabled);
        setVREnabled(mIsVREnabled);
        setRenderEffectStrategy(mRenderEffectStrategy, false);
    }

    /**
     * LoadExtraDataThread calls this from its own thread, so onLoadExtraDataStatusChanged reaches
     * the listener off the main thread.
     */
    protected void setLoadingExtraData(boolean loadingExtraData) {
        mIsLoadingExtraData = loadingExtraData;
        if (mPlayerViewListener != null) {
            mPlayerViewListener.onLoadExtraDataStatusChanged();
        }
    }

    @Override
    public boolean isLoadingExtraData() {
        return mIsLoadingExtraData;
    }


    protected void setLoadingSource(boolean loadingSource) {
        sLogger.d("setLoadingSource " + loadingSource);
        mIsLoadingSource = loadingSource;
        if (mPlayerViewListener != null) {
            mPlayerViewListener.onSourceLoadStatusChanged();
        }
    }

    @Override
    public boolean isLoadingSource() {
        return mIsLoadingSource;
    }

    @Override
    public void seekTo(int position) {
        if (mPlayerDelegate != null) {
            mPlayerDelegate.seekTo(position);
        }
    }

    /**
     * Does nothing when not playing, so only a pause that actually stops playback changes
     * mIsUserPaused. For example, onPause on a video the user already paused keeps the user pause
     * recorded.
     */
    @Override
    public void pause(boolean userPaused) {
        if (mPlayerDelegate != null && mPlayerDelegate.isPlaying()) {
            mIsUserPaused = userPaused;
            mPlayerDelegate.pause();
        }
    }

    /**
     * Any resume clears the user-pause flag, so a later onResume after onPause will restart
     * playback.
     */
    @Override
    public void resume() {
        if (mPlayerDelegate != null && !mPlayerDelegate.isPlaying()) {
            mIsUserPaused = false;
            mPlayerDelegate.resume();
        }
    }

    public void stop() {
        if (mPlayerDelegate != null) {
            mPlayerDelegate.stop();
        }
    }

    @Override
    public boolean isPlaying() {
        if (mPlayerDelegate != null) {
            return mPlayerDelegate.isPlaying();
        }
        return false;
    }

    public boolean isPlayCompleteState() {
        if (mPlayerDelegate != null) {
            return mPlayerDelegate.isCompleteState();
        }
        return false;
    }

    /**
     * Destroys and re-initialises the same player object in place; the delegate and its listeners
     * stay attached.
     */
    public void resetPlayer() {
        if (mPlayerDelegate != null && mPlayerDelegate.getPlayer() != null) {
            mPlayerDelegate.getPlayer().destroy();
            mPlayerDelegate.getPlayer().initPlayer();
        }
    }

    @Override
    public long getVideoCurrentPosition() {
        if (mPlayerDelegate != null) {
            return mPlayerDelegate.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getVideoTotalDuration() {
        if (mPlayerDelegate != null) {
            return mPlayerDelegate.getDuration();
        }
        return 0;
    }

    public IWork getWork() {
        return mWork;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * True before the first createResources, after destroyResources, or while the source manager
     * has no source.
     */
    @Override
    public boolean isSourceNull() {
        return mRenderer == null || mRenderer.getSourceManager().getCurrentSource() == null;
    }

    @Override
    public void setVolume(float volume) {
        if (mPlayerDelegate != null) {
            mPlayerDelegate.setVolume(volume);
        }
    }

    @Override
    public float getVolume() {
        if (mPlayerDelegate != null) {
            return mPlayerDelegate.getVolume();
        }
        return 0f;
    }

    /**
     * Needs a loaded source, and otherwise changes nothing, not even mOffset. The offset is stored
     * for getOffset, pushed into the source, and the source manager's model is marked dirty.
     */
    public void setOffset(String offset) {
        if (mRenderer == null) {
            return;
        }
        ISource source = mRenderer.getSourceManager().getCurrentSource();
        if (source == null) {
            return;
        }
        // mOffset is set only after both null checks pass, so getOffset never reports an offset
        // that was not applied.
        mOffset = offset;
        source.updateOffset(offset);
        mRenderer.getSourceManager().setModelDirty();
    }

    /**
     * An offset set through setOffset wins. Otherwise the current source's offset is returned, or
     * an empty string when there is no renderer or source.
     */
    @Nullable
    public String getOffset() {
        if (!TextUtils.isEmpty(mOffset)) {
            return mOffset;
        }
        if (mRenderer == null || mRenderer.getSourceManager() == null || mRenderer.getSourceManager().getCurrentSource() == null) {
            return "";
        } else {
            return mRenderer.getSourceManager().getCurrentSource().getOffset();
        }
    }

    /**
     * Returns 0 instead of throwing when no renderer or model exists; getDistance does the same.
     */
    @Override
    public double getFov() {
        if (mRenderer != null && mRenderer.getRenderModel() != null) {
            return mRenderer.getRenderModel().getCamera().getFieldOfView();
        } else {
            sLogger.e("getFov null pointer");
            return 0;
        }
    }

    @Override
    public double getDistance() {
        if (mRenderer != null && mRenderer.getRenderModel() != null) {
            return mRenderer.getRenderModel().getCamera().getZ();
        } else {
            sLogger.e("getDistance null pointer");
            return 0;
        }
    }

    @Override
    public GestureController getGestureController() {
        return mGestureController;
    }

    /**
     * Needs mPanoramaView, which exists only between createResources and destroyResources.
     */
    @Override
    public void setInterceptTouchEvent(boolean intercept) {
        mPanoramaView.setInterceptTouchEvent(intercept);
    }

    public void setCornerRadius(int radius) {
        // 圆角
        FrameworksSystemUtils.cropViewByCornerRadius(BasePlayerView.this, radius);
    }

    /**
     * 按比例校正播放器尺寸显示
     */
    @Override
    public void setDisplaySize(int[] ratio) {
        // ratio is {width, height}, and null goes back to filling the player; the size is
        // recomputed at once.
        mRatio = ratio;
        calculateViewsSize();
    }

    /**
     * The panorama view is refitted to the new size, then this layout measures itself at exactly w
     * x h so the new layout params are used in that measure.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        calculateViewsSize();
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    /**
     * Returns a separate LayoutParams copy of the panorama view's size and gravity, or centred
     * MATCH_PARENT when there is no view.
     */
    protected LayoutParams getPanoramaViewLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        if (mPanoramaView != null) {
            LayoutParams lp = (LayoutParams) mPanoramaView.getLayoutParams();
            if (lp != null) {
                layoutParams.width = lp.width;
                layoutParams.height = lp.height;
                layoutParams.gravity = lp.gravity;
            }
        }
        return layoutParams;
    }

    @Override
    public void destroyResources() {
        destroyResources(false);
    }

    /**
     * Rendering stops first, and listeners are cleared before each object is destroyed, so no
     * callback reaches this view during teardown. With clearParams false, the url or work stays
     * saved and onResume can rebuild and replay it; onDestroy passes true.
     */
    public void destroyResources(boolean clearParams) {
        sLogger.d("destroyResources start");

        if (mRenderer != null) {
            mRenderer.stopRendering();
        }

        if (mPlayerDelegate != null) {
            mPlayerDelegate.setOnPreparedListener(null);
            mPlayerDelegate.setOnStateChangedListener(null);
            mPlayerDelegate.destroy();
            mPlayerDelegate = null;
        } else {
            sLogger.e("destroyResources error : mPlayerDelegate is null, don't need release");
        }

        if (mRenderer != null) {
            mRenderer.getSourceManager().setOnLoadSourceListener(null);
            mRenderer.setOnRenderListener(null);
            mRenderer.onDestroy();
            mRenderer = null;
        }

        removeView(mPanoramaView);
        mPanoramaView = null;

        if (mGestureController != null) {
            mGestureController.setOnGestureChangeListener(null);
            mGestureController.destroy();
            mGestureController = null;
        }

        if (mHeadTrackerController != null) {
            mHeadTrackerController.destroy();
            mHeadTrackerController = null;
        }

        mRenderModel = null;
        mIsResourcesAvailable = false;

        if (clearParams) {
            destroyParams();
        }
    }

    /**
     * mPlayAsPanorama becomes false here, unlike the true set in initView; the next play sets it
     * again through saveParams.
     */
    protected void destroyParams() {
        mUrl = null;
        mWork = null;
        mUrlForParse = null;
        mPlayAsPanorama = false;
        mRestoreStateParams = null;
        mIsUserPaused = false;
    }

    /**
     * The model in use. In the type-change branch it is set before the renderer installs the
     * model, and the setters below apply their settings to it.
     */
    protected RenderModel mRenderModel;

    /**
     * Set only by onDestroy and never cleared, so a destroyed view cannot start playback again.
     */
    protected boolean mIsDestroyed;
    protected boolean mIsLoadingExtraData;
    protected boolean mIsLoadingSource;
    protected boolean mIsResourcesAvailable;
    protected boolean mIsUserPaused;

    protected Activity mActivity;
    /**
     * Restored by onDestroy when it is no longer -2.
     */
    protected int mActivityOrientation;

    protected boolean mPlayAsPanorama;
    protected IWork mWork;
    protected String mUrl;
    protected String mUrlForParse;
    protected String mOffset;

    /**
     * Applied after every successful source load until the next play replaces or clears it.
     */
    protected RestoreStateParams mRestoreStateParams;

    protected PanoramaView mPanoramaView;
    protected Insta360PanoRenderer mRenderer;
    protected GestureController mGestureController;
    protected HeadTrackerController mHeadTrackerController;
    protected PlayerDelegate mPlayerDelegate;

    private IPlayerViewListener mPlayerViewListener;

    protected Matrix4 mGyroManualMatrix;

    protected boolean mIsGyroAutoEnabled;

    protected boolean mIsLogoEnabled;

    protected IWork.AntiShakeMode mAntiShakeMode;
    /**
     * Built off the main thread by onLoadMoreFileInfo, then consumed and cleared by
     * setVideoAntiShaker during resetSettings.
     */
    protected VideoAntiShaker mVideoAntiShakerTemp;

    protected boolean mIsVREnabled;
    protected boolean mIsHeadTrackerEnabled;

    protected LutFilter mLutFilter;

    protected boolean mIsRemovePurpleEnabled;

    protected StyleFilter mStyleFilter;

    protected int mBeautyFilterLevel;

    protected boolean mIsWatermarkEnabled;

    protected IRenderEffectStrategy mRenderEffectStrategy;

    /**
     * The {width, height} pair read by calculatePanoramaViewSize; null means fill the player.
     */
    protected int[] mRatio;

    /**
     * Auto gyro defaults to on only for photos whose work has it enabled.
     */
    public boolean isGyroAutoEnabledDefault() {
        return mWork != null && mWork.isPhoto() && mWork.isGyroAutoEnabled();
    }

    public Matrix4 getGyroAutoMatrixDefault() {
        if (mWork == null || !mWork.isPhoto()) {
            return new Matrix4();
        }
        return mWork.getGyroAutoMatrix();
    }

    /**
     * Ignored when there is no work or the work is a video, leaving mIsGyroAutoEnabled unchanged.
     * Enabling applies the work's auto matrix, and disabling applies an identity matrix.
     */
    public void setGyroAutoEnabled(boolean enabled) {
        if (mWork == null || mWork.isVideo()) {
            return;
        }
        mIsGyroAutoEnabled = enabled;
        if (enabled) {
            ApplyAttributeUtils.setGyroAutoMatrix(mRenderModel, getGyroAutoMatrixDefault());
        } else {
            ApplyAttributeUtils.setGyroAutoMatrix(mRenderModel, new Matrix4());
        }
    }

    public boolean isGyroAutoEnabled() {
        return mIsGyroAutoEnabled;
    }

    /**
     * The work's Euler matrix, or an identity matrix when no work is loaded.
     */
    public Matrix4 getGyroManualMatrixDefault() {
        if (mWork == null) {
            return new Matrix4();
        }
        return mWork.getEulerMatrix();
    }

    public void setGyroManualMatrix(Matrix4 manualMatrix) {
        mGyroManualMatrix = manualMatrix;
        ApplyAttributeUtils.setGyroManualMatrix(mGyroManualMatrix, mRenderModel);
    }

    public Matrix4 getGyroManualMatrix4() {
        return mGyroManualMatrix;
    }

    public boolean isLogoEnabledDefault() {
        return mWork != null && mWork.isLogoEnabled();
    }

    public Logo getLogoDefault() {
        return LogoManager.getInstance().getCurrentLogo();
    }

    /**
     * Logo placement depends on needSpherical and on the source type derived from mUrlForParse.
     * Disabling removes a logo only if the model has one.
     */
    public void setLogoEnabled(boolean enabled) {
        mIsLogoEnabled = enabled;
        if (mIsLogoEnabled) {
            ApplyAttributeUtils.setLogo(getLogoDefault(), FrameworksApplication.getInstance(), needSpherical(), mRenderer, mRenderModel, ApplyAttributeUtils.getSourceType(mUrlForParse));
        } else {
            if (ApplyAttributeUtils.hasLogo(mRenderModel)) {
                ApplyAttributeUtils.removeLogo(mRenderModel);
            }
        }
    }

    public boolean isLogoEnabled() {
        return mIsLogoEnabled;
    }

    public LutFilter getLutFilterDefault() {
        if (mWork == null) {
            return LutFilterOriginal.getInstance();
        }
        return mWork.getLutFilter();
    }

    /**
     * Without a renderer the call is dropped and mLutFilter keeps its old value. The style, beauty
     * and purple setters below follow the same rule.
     */
    public void setLutFilter(LutFilter lutFilter) {
        if (mRenderer == null) {
            return;
        }
        mLutFilter = lutFilter;
        ApplyAttributeUtils.setLutFilter(mLutFilter, mRenderer);
    }

    public LutFilter getLutFilter() {
        return mLutFilter;
    }

    public StyleFilter getStyleFilterDefault() {
        if (mWork == null) {
            return StyleFilterOriginal.getInstance();
        }
        return mWork.getStyleFilter();
    }

    public void setStyleFilter(StyleFilter styleFilter) {
        if (mRenderer == null) {
            return;
        }
        mStyleFilter = styleFilter;
        ApplyAttributeUtils.setStyleFilter(mStyleFilter, mRenderer);
    }

    public StyleFilter getStyleFilter() {
        return mStyleFilter;
    }

    public int getBeautyFilterLevelDefault() {
        return mWork == null ? 0 : mWork.getBeautyFilterLevel();
    }

    public void setBeautyFilterLevel(int level) {
        if (mRenderer == null) {
            return;
        }
        mBeautyFilterLevel = level;
        ApplyAttributeUtils.setBeautyFilterLevel(mBeautyFilterLevel, mRenderer);
    }

    public int getBeautyFilterLevel() {
        return mBeautyFilterLevel;
    }


    /**
     * Reads the fields once into locals, so the checks and the uses below see the same values even
     * if the main thread changes them meanwhile. Returns null without a work or a player delegate.
     * A mode with no matching controller still yields a VideoAntiShaker holding a null controller.
     */
    public VideoAntiShaker getVideoAntiShaker(IWork.AntiShakeMode mode) {
        IWork work = mWork;
        PlayerDelegate playerDelegate = this.mPlayerDelegate;
        IPlayerViewListener playerViewListener = mPlayerViewListener;
        if (work == null) {
            sLogger.e("getVideoAntiShaker, but work is null");
            return null;
        } else if (playerDelegate == null) {
            sLogger.e("getVideoAntiShaker, but playerDelegate is null");
            return null;
        } else {
            VideoAntiShakeController videoAntiShakeController;
            VideoAntiShakeController.AntiShakeMode modeInner = getVideoAntiShakeMode(mode);
            if (modeInner != null) {
                // 1: 按分段读取陀螺仪数据，0: 一次读取全部
                int modeSegment = work.inputGyroBySegment() ? VideoAntiShakeController.GYRO_INPUT_TYPE_SEGMENT : VideoAntiShakeController.GYRO_INPUT_TYPE_DEFAULT;
                sLogger.d("create video anti shaker by " + (modeSegment == VideoAntiShakeController.GYRO_INPUT_TYPE_SEGMENT ? "segment" : "full"));
                // Customized rolling-shutter parameters pass the work's gyro timestamp and
                // rolling-shutter time, cast to int and float; otherwise both are passed as 0.
                videoAntiShakeController = work.useCustomizedRollingShutterParams() ? new VideoAntiShakeController(work.getUrlForParse(), playerDelegate.getPlayer(), modeInner, modeSegment, (int) work.getGyroTimestamp(), (float) work.getRollingShutterTime(), getSegmentInputProgressCallback(work, playerViewListener)) : new VideoAntiShakeController(work.getUrlForParse(), playerDelegate.getPlayer(), modeInner, modeSegment, 0, 0, getSegmentInputProgressCallback(work, playerViewListener));
            } else {
                videoAntiShakeController = null;
            }
            return new VideoAntiShaker(mode, videoAntiShakeController);
        }
    }

    /**
     * Reports anti-shake calculation progress as a fraction from 0 to 1. Segment input has one
     * pass, so progress 30 of total 60 gives 0.5. Full input has two passes worth half each: pass
     * 0 at 30/60 gives 0.25, and pass 1 at 30/60 gives 0.75. Bullet-time works report nothing, and
     * a total of 0 is only logged, never reported.
     */
    private VideoAntiShakeController.ISegmentInputProgressCallback getSegmentInputProgressCallback(IWork work, IPlayerViewListener playerViewListener) {
        return new VideoAntiShakeController.ISegmentInputProgressCallback() {
            @Override
            public void onProgressChanged(int progress, int total, int pass) {
                if (total == 0) {
                    sLogger.e("segment read gyro data, but total is 0!");
                } else if (playerViewListener != null && work != null) {
                    if (work.isBulletTime()) {
                        return;
                    }
                    if (work.inputGyroBySegment()) {
                        if (pass == 0) {
                            playerViewListener.onCalculateAntiShakeDataProgress((progress * 1f) / total);
                        }
                    } else {
                        if (pass == 0) {
                            playerViewListener.onCalculateAntiShakeDataProgress((progress * 0.5f) / total);
                        }
                        if (pass == 1) {
                            playerViewListener.onCalculateAntiShakeDataProgress((progress * 0.5f) / total + 0.5f);
                        }
                    }
                }
            }

            // Returns mIsDestroyed, so input is asked to stop once onDestroy has run.
            @Override
            public boolean onInterruptInput() {
                if (mIsDestroyed) {
                    sLogger.e("interrupt video anti shaker segment input for player is destroyed!");
                }
                return mIsDestroyed;
            }
        };
    }

    /**
     * Ignored for null, for photos, and without a work or renderer; mAntiShakeMode is then not
     * updated either. Clearing mVideoAntiShakerTemp only when it is this same object keeps a newer
     * pending shaker intact.
     */
    public void setVideoAntiShaker(VideoAntiShaker videoAntiShaker) {
        if (mRenderer == null || mWork == null || mWork.isPhoto() || videoAntiShaker == null) {
            return;
        }
        mAntiShakeMode = videoAntiShaker.mAntiShakeMode;
        ApplyAttributeUtils.setRollingShutterAntishakeEnabled(videoAntiShaker.mAntiShakeMode != IWork.AntiShakeMode.NONE, mRenderer, mRenderModel, videoAntiShaker.mVideoAntiShakeController);
        if (mVideoAntiShakerTemp == videoAntiShaker) {
            mVideoAntiShakerTemp = null;
        }
    }

    public IWork.AntiShakeMode getAntiShakeMode() {
        return mAntiShakeMode;
    }

    public boolean isAntiShakeEnabled() {
        return mAntiShakeMode != IWork.AntiShakeMode.NONE;
    }

    /**
     * NONE and any unlisted mode map to null, which means getVideoAntiShaker builds no controller.
     */
    protected VideoAntiShakeController.AntiShakeMode getVideoAntiShakeMode(IWork.AntiShakeMode defaultMode) {
        switch (defaultMode) {
            case NONE:
            default:
                return null;
            case BULLET_TIME:
                return VideoAntiShakeController.AntiShakeMode.ROLLING_SHUTTER_BULLET_TIME;
            case NORMAL:
                return VideoAntiShakeController.AntiShakeMode.ROLLING_SHUTTER;
            case DIRECTIONAL:
                return VideoAntiShakeController.AntiShakeMode.ROLLING_SHUTTER_DIRECTIONAL;
        }
    }

    /**
     * Only videos carry an anti-shake default; photos and an empty view get NONE.
     */
    protected IWork.AntiShakeMode getAntiShakeModeDefault() {
        return mWork != null && mWork.isVideo() ? mWork.getAntiShakeMode() : IWork.AntiShakeMode.NONE;
    }

    public boolean isRemovePurpleEnabledDefault() {
        return mWork != null && mWork.isRemovePurpleBoundary();
    }

    public void setRemovePurpleEnabled(boolean enabled) {
        if (mRenderer == null) {
            return;
        }
        mIsRemovePurpleEnabled = enabled;
        ApplyAttributeUtils.setRemovePurpleEnabled(enabled, mRenderer);
    }

    public boolean isRemovePurpleEnabled() {
        return mIsRemovePurpleEnabled;
    }

    @Override
    public void setWatermarkEnabled(boolean enabled) {
        if (mRenderer == null) {
            return;
        }
        mIsWatermarkEnabled = enabled;
        ApplyAttributeUtils.setWatermarkEnabled(enabled, mRenderer, getWatermarkXOffset(), getWatermarkYOffSet());
    }

    public boolean isWatermarkEnabled() {
        return mIsWatermarkEnabled;
    }

    /**
     * The flag is kept even for flat playback, but the controllers are enabled only when playing
     * as panorama. resetSettings reapplies the flag on every start.
     */
    public void setHeadTrackerEnabled(boolean enabled) {
        mIsHeadTrackerEnabled = enabled;
        ApplyAttributeUtils.setHeadTrackerEnabled(mPlayAsPanorama && enabled, mGestureController, mHeadTrackerController);
    }

    public boolean isHeadTrackerEnabled() {
        return mIsHeadTrackerEnabled;
    }

    /**
     * Uses the current head-tracker flag, so setting the head tracker before VR changes what VR
     * mode receives. VR stays off for flat playback even though the flag is stored.
     */
    public void setVREnabled(boolean enabled) {
        mIsVREnabled = enabled;
        ApplyAttributeUtils.setVRModeEnabled(mPlayAsPanorama && mIsVREnabled, mActivity, mIsHeadTrackerEnabled, mRenderer, mGestureController, mHeadTrackerController, getSupportScreenOrientation());
    }

    public boolean isVREnabled() {
        return mIsVREnabled;
    }

    /**
     * A null strategy is ignored, so the previous one stays both stored and applied.
     */
    @Override
    public void setRenderEffectStrategy(IRenderEffectStrategy strategy, boolean needAnimation) {
        if (strategy == null) {
            return;
        }
        mRenderEffectStrategy = strategy;
        ApplyAttributeUtils.setEffectStrategy(mRenderer, strategy, needAnimation);
    }

    @Override
    public IRenderEffectStrategy getRenderEffectStrategy() {
        return mRenderEffectStrategy;
    }

    @Override
    public void setPlayerViewListener(IPlayerViewListener listener) {
        mPlayerViewListener = listener;
    }

    @Override
    public View asView() {
        return this;
    }

    protected void onRenderBefore() {
    }

    protected void onLoadSourceFinish() {
    }

    protected boolean isGestureControllerNeedCamera() {
        return true;
    }

    protected boolean isGestureControllerEnabled() {
        return true;
    }

    protected int getWatermarkXOffset() {
        return 0;
    }

    protected int getWatermarkYOffSet() {
        return 0;
    }

    protected int getRenderBackgroundColor() {
        return 0;
    }

    /**
     * Returning false leaves a prepared video paused and marks it as user-paused.
     */
    protected boolean autoPlayAfterPrepared() {
        return true;
    }

    /**
     * Read in onPrepared to set looping on each newly prepared player.
     */
    public boolean isLooping() {
        return true;
    }

    /**
     * When true, the stitch models receive the extra arguments 25 and 50.
     */
    protected boolean isUseRollingShutterRenderModel() {
        return false;
    }

    /**
     * Returning false selects the planar model family in getRenderModel and is also passed to logo
     * placement.
     */
    protected boolean needSpherical() {
        return true;
    }

    protected float getRenderFrameRate() {
        return 60;
    }

    /**
     * Pairs the requested mode with the controller built for it; the controller is null for NONE.
     * setVideoAntiShaker stores the mode as mAntiShakeMode and hands the controller to the
     * renderer.
     */
    public static class VideoAntiShaker {

        public IWork.AntiShakeMode mAntiShakeMode;
        public VideoAntiShakeController mVideoAntiShakeController;

        public VideoAntiShaker(IWork.AntiShakeMode antiShakeMode, VideoAntiShakeController videoAntiShakeController) {
            mAntiShakeMode = antiShakeMode;
            mVideoAntiShakeController = videoAntiShakeController;
        }

    }

    /**
     * Background step one of a start. It parses the file's extra data, then hands back to the main
     * thread to call play(). The source, the url to parse and restore params are held strongly;
     * the view and the other arguments are held weakly so a pending load does not keep a dead
     * view alive.
     */
    private static class LoadExtraDataThread extends Thread {

        private static final Logger sLogger = Logger.getLogger(LoadExtraDataThread.class);

        private ISource mSource;
        private WeakReference<Boolean> mWeakPlayAsPanorama;
        private WeakReference<IWork> mWeakWork;
        private WeakReference<String> mWeakUrl;
        private String mUrlForParse;
        private RestoreStateParams mRestoreStateParams;
        private WeakReference<BasePlayerView> mWeakBasePlayerView;

        /**
         * Runs at maximum thread priority; playAsPanorama arrives boxed so it can be held weakly.
         */
        private LoadExtraDataThread(ISource source, IWork work, String url, String urlForParse, Boolean playAsPanorama, RestoreStateParams restoreStateParams, BasePlayerView basePlayerView) {
            setPriority(Thread.MAX_PRIORITY);

            mSource = source;
            mWeakWork = new WeakReference<>(work);
            mWeakUrl = new WeakReference<>(url);
            mUrlForParse = urlForParse;
            mWeakPlayAsPanorama = new WeakReference<>(playAsPanorama);
            mRestoreStateParams = restoreStateParams;
            mWeakBasePlayerView = new WeakReference<>(basePlayerView);
        }

        @Override
        public void run() {
            BasePlayerView basePlayerView = mWeakBasePlayerView.get();
            Boolean playAsPanorama = mWeakPlayAsPanorama.get();
            IWork work = mWeakWork.get();
            String url = mWeakUrl.get();
            String urlForParse = mUrlForParse;
            RestoreStateParams restoreStateParams = mRestoreStateParams;
            // The thread gives up when the view or any weakly held argument has been collected.
            if (basePlayerView == null || playAsPanorama == null || urlForParse == null || (work == null && url == null)) {
                sLogger.d("run error, params is null");
                sLogger.d("work is " + work);
                sLogger.d("url is " + url);
                sLogger.d("urlForParse is " + urlForParse);
                sLogger.d("playAsPanorama is " + playAsPanorama);
                sLogger.d("restoreStateParams is " + restoreStateParams);
                sLogger.d("basePlayerView is " + basePlayerView);
                return;
            }

            sLogger.d("load extra data started");
            basePlayerView.setLoadingExtraData(true);
            // A null ARObject ends the start here. Only the error is posted to the main thread, so
            // play() never runs and no resources are created.
            ARObject arObject = ARObject.create(FrameworksApplication.getInstance(), urlForParse);
            if (arObject == null) {
                sLogger.e("load ExtraData failed : arObject is null");
                basePlayerView.setLoadingExtraData(false);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (basePlayerView.mPlayerViewListener != null) {
                            basePlayerView.mPlayerViewListener.onSourceLoadError();
                        }
                    }
                });
                return;
            }

            // Sequential reading brackets the parse. syncParse runs only when isFreshFile returns
            // true; otherwise the read stops straight away.
            arObject.startSequenctialRead();
            if (arObject.isFreshFile()) {
                arObject.syncParse();
            }
            arObject.stopSequenctialRead();

            SourceFactory.create(urlForParse).getComment();

            sLogger.d("load extra data ended");
            basePlayerView.setLoadingExtraData(false);
            // play() is posted to the main looper because it creates and adds views. By then the
            // loading flag is already false.
            Handler mUIHandler = new Handler(Looper.getMainLooper());
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    basePlayerView.play(mSource, work, url, urlForParse, playAsPanorama, restoreStateParams);
                }
            });
        }

    }

    /**
     * Second background step: it builds the anti-shake data through onLoadMoreFileInfo, then posts
     * startSource to the main thread. Only the view is held weakly; the source is held strongly
     * until the thread ends.
     */
    private static class LoadMoreFileInfoThread extends Thread {

        private static final Logger sLogger = Logger.getLogger(LoadMoreFileInfoThread.class);

        private ISource mSource;
        private WeakReference<BasePlayerView> mWeakBasePlayerView;

        private LoadMoreFileInfoThread(ISource source, BasePlayerView basePlayerView) {
            setPriority(Thread.MAX_PRIORITY);

            mSource = source;
            mWeakBasePlayerView = new WeakReference<>(basePlayerView);
        }

        @Override
        public void run() {
            BasePlayerView basePlayerView = mWeakBasePlayerView.get();
            if (basePlayerView == null) {
                sLogger.d("run error, params is null");
                sLogger.d("basePlayerView is " + basePlayerView);
                return;
            }
            // The destroyed flag is not checked here. startSource checks it afterwards and drops
            // the result through resetTempDataForDestroyed.
            basePlayerView.onLoadMoreFileInfo();

            Handler mUIHandler = new Handler(Looper.getMainLooper());
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    basePlayerView.startSource(mSource);
                }
            });
        }

    }

}
