/*
 * Live camera preview view: its renderer's player adapter hands the view's surfaces (one surface,
 * a primary plus secondary pair in dual-stream mode, or a GL target) to the One2Camera singleton,
 * and play() starts a source on the camera's USB stream and then reapplies the stored render
 * settings. Anti-shake reads the camera's current gyro matrix instead of recorded data. An
 * optional callback selects dual-stream or GL-target mode and the playback offset. The rendered
 * output can also be encoded through RenderCapture while a handler-driven timer counts recording
 * time in 500 ms steps.
 */
package com.melsatra.insta360one2.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;

import com.melsatra.algorithm.Offset;
import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.arplayer.DualStreamTarget;
import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.export.offscreen.RenderCapture;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.sdk.render.controller.gyro.GyroMatrixProvider;
import com.melsatra.insta360.sdk.render.controller.gyro.GyroMatrixType;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.ui.view.SurfacePlayerAdapter;
import com.melsatra.insta360one2.utils.ApplyAttributeUtils;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.util.OnFPSUpdateListener;

/**
 * Live Preview Player
 */
public class CapturePlayerView extends BasePlayerView {

    /**
     * Step, in milliseconds, of the live recording timer; each tick both adds this to the counter
     * and schedules the next tick this far ahead.
     */
    private static final long TIME_COUNTER_INTERVAL = 500;
    /**
     * Logo flag kept separately so play() can reapply it through resetSettings after a new source
     * starts.
     */
    private boolean mIsApplyLogo;
    private static Logger sLogger = Logger.getLogger(CapturePlayerView.class);
    private RenderCapture mRenderCapture;
    /**
     * True between startLiveAnimition and stopLiveAnimition; onDestroy reads it to decide whether
     * encoding still has to be stopped.
     */
    private boolean isLivingAnimition;
    private ILiveAnimitionCallback mLiveAnimitionCallback;

    /**
     * Created with the no-argument constructor, so the timer runs on the looper of the thread that
     * constructed the view.
     */
    private Handler mHandler = new Handler();
    /**
     * Re-posts itself on every run, so the counter keeps advancing until the runnable is removed;
     * after three ticks it reads 1500 ms.
     */
    private Runnable mTimeCounterRunnable = new Runnable() {
        @Override
        public void run() {
            mTimeCounterInMillis += TIME_COUNTER_INTERVAL;
            mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);

            if(null != mLiveAnimitionCallback) {
                mLiveAnimitionCallback.refreshTime();
            }
        }
    };
    private long mTimeCounterInMillis;

    public CapturePlayerView(Context context) {
        super(context);
    }

    public CapturePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CapturePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CapturePlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Each new view starts with the logo off, whatever the base initialisation set up.
        mIsApplyLogo = false;

    }

    /**
     * Left empty on purpose in the sense that the base pause handling is not invoked for the live
     * preview.
     */
    @Override
    public void onPause() {
    }

    /**
     * Likewise empty, so the base resume handling is not invoked.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        // Encoding is stopped before the resources go, since the capture renders from this view's
        // renderer.
        if (isLivingAnimition) {
            stopLiveAnimition();
        }
        destroyResources(true);

        // The activity orientation is restored only when mActivityOrientation differs from -2 and
        // an activity is still attached; the reference is then dropped.
        if (mActivityOrientation != -2 && mActivity != null) {
            mActivity.setRequestedOrientation(mActivityOrientation);
        }
        mActivity = null;
    }

    @Override
    protected Insta360PanoRenderer createRenderer() {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(FrameworksApplication.getInstance());
        // The model and screen are keyed by the renderer's own id, so they are created after the
        // renderer exists.
        renderer.init(getRenderInitEffectStrategy(), getPlayerFactory(), getRenderModel(renderer.getId()), getRenderScreen(renderer.getId()));
        renderer.setFPSUpdateListener(new OnFPSUpdateListener() {
            @Override
            public void onFPSUpdate(double fps) {
                sLogger.v("fps:" + fps);
            }
        });
        return renderer;
    }

    // Get the initial render effect strategy
    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new LittleStarStrategy(
                100,
                650,
                -1,
                -1,
                0);
    }

    @Override
    protected IPlayerFactory getPlayerFactory() {
        return new IPlayerFactory() {

            @Override
            public ISurfacePlayer makePlayer(PlayerCallback callback) {
                return new SurfacePlayerAdapter() {

                    // A live camera stream never reaches a completed state.
                    @Override
                    public boolean isCompleteState() {
                        return false;
                    }

                    @Override
                    public boolean useDualStream() {
                        // Without a callback the adapter falls back to single-stream mode.
                        if(mCapturePlayerViewCallback != null){
                            return mCapturePlayerViewCallback.isDualStream();
                        }
                        return false;
                    }

                    @Override
                    public boolean useGLTarget(){
                        if(mCapturePlayerViewCallback != null){
                            return mCapturePlayerViewCallback.isUseGLTarget();
                        }
                        return false;
                    }


                    @Override
                    public void onCreateSecSurface(Surface secondarySurface) {

                        // Dual streaming needs both surfaces; whichever callback arrives second
                        // builds the DualStreamTarget. The instanceof check skips the pairing when
                        // mSurface holds a GlTarget.
                        if(mSurface != null && mSurface instanceof Surface){
                            One2Camera.getInstance().setCameraSurface(new DualStreamTarget(
                                    mDualStreamFrameRenderCallback, (Surface) mSurface, secondarySurface));
                        }

                        mSecondarySurface = secondarySurface;
                    }

                    @Override
                    public void onReleaseSecSurface(Surface secondarySurface) {
                        super.onReleaseSecSurface(secondarySurface);

                        // Uses the two-argument form, which clears both the primary and the
                        // secondary camera target.
                        One2Camera.getInstance().setCameraSurface(null, null);

                        mSecondarySurface = null;
                    }

                    @Override
                    public boolean isPlaying() {
                        // Playing state follows the camera preview status, not any decoder state.
                        return One2Camera.getInstance().getPreviewStatus() == One2Camera.PreviewStatus.OPENED;
                    }


                    @Override
                    public void onCreateSurface(Surface surface) {

                        // In dual-stream mode the surface is only paired when the secondary one
                        // already exists; otherwise it is stored and onCreateSecSurface completes
                        // the pairing.
                        if (useDualStream()) {
                            if(mSecondarySurface != null){
                                DualStreamTarget dualStream = new DualStreamTarget(mDualStreamFrameRenderCallback, surface, mSecondarySurface);
                                One2Camera.getInstance().setCameraSurface(dualStream);
                            }
                        } else {
                            One2Camera.getInstance().setCameraSurface(surface);
                        }

                        mSurface = surface;
                    }

                    @Override
                    public void onReleaseSurface(Surface surface) {
                        // The surface is released after this call, so the camera stops drawing into
                        // it in either mode (in dual-stream mode it sits in the dual target).
                        One2Camera.getInstance().setCameraSurface(null);

                        mSurface = null;
                    }

                    @Override
                    public void onCreateGLTarget(GlTarget glTarget){
                        // A GL target replaces any surface as the camera output, and it is kept in
                        // mSurface, which is why that field is typed Object.
                        One2Camera.getInstance().setCameraSurface(glTarget);

                        mSurface = glTarget;
                    }

                    @Override
                    public void onReleaseGLTarget(GlTarget glTarget){
                        One2Camera.getInstance().setCameraSurface(null);

                        mSurface = null;
                    }
                };
            }
        };
    }

    @Override
    protected RenderModel getRenderModel(String id) {
        SphericalStitchModel model = new SphericalStitchModel(id, false);
        return model;
    }

    @Override
    protected BaseScreen getRenderScreen(String id) {
        ThumbnailScreen screen = new ThumbnailScreen();
        screen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int width, int height) {
                // The thumbnail layer is a full-width strip, a quarter of the width high, sitting
                // above a band at the bottom: for width 1080 it is 270 px high and its top is
                // height minus dp2px(152) minus 270.
                int edge = width / 4;
                return new BaseScreen.RenderLayer(0, height - FrameworksSystemUtils.dp2px(152) - edge, width, edge);
            }
        });
        return screen;
    }

    /**
     * Used by every DualStreamTarget this view creates, so gyro data from the camera reaches the
     * player on each surface render.
     */
    private DualStreamTarget.OnDualStreamFrameRenderCallback mDualStreamFrameRenderCallback =
            new DualStreamTarget.OnDualStreamFrameRenderCallback(){
                @Override
                public void onDualStreamFrameRender(DualStreamTarget dualStreamTarget, DualStreamTarget.DualShadowObj dualShadowObj) {
                }

                @Override
                public void onDualStreamSurfaceRender(DualStreamTarget dualStreamTarget, DualStreamTarget.DualExtra dualExtra) {
                    // Each link is checked because the player or its extras may not exist yet
                    // while frames already arrive.
                    if(mPlayerDelegate != null &&
                            mPlayerDelegate.getPlayer() != null &&
                            mPlayerDelegate.getPlayer().getExtra() != null){
                        mPlayerDelegate.getPlayer().getExtra().putFloatArray("glGyroMatrix", dualExtra.getGyroMatrix());
                    }
                }
            };

    /**
     * Normal preview.
     */
    public void playSource() {
        play();
    }

    public void play() {
        // The URL fields are set before any early return, so they reflect the USB stream even when
        // preview is not open.
        mUrl = One2Camera.getUSBStreamName();
        mUrlForParse = One2Camera.getUSBStreamName();

        if (!mIsResourcesAvailable) {
            // Resources are created before the preview check, so an early return still leaves them
            // allocated.
            createResources();
        }

        // Only play while the camera preview is open
        One2Camera instance = One2Camera.getInstance();
        if (instance.getPreviewStatus() != One2Camera.PreviewStatus.OPENED) {
            return;
        }

        // Renderer may be empty
        Insta360PanoRenderer renderer = mRenderer;
        if(renderer == null){
            return;
        }


        // Re-binds the surfaces already held, covering the case where they were created before the
        // preview opened; in dual-stream mode nothing is bound until the secondary surface exists.
        if (mSurface != null) {
            if(mPlayerDelegate.getPlayer().useDualStream()) {
                if (mSecondarySurface != null) {
                    instance.setCameraSurface(mSurface, mSecondarySurface);
                }
            }else {
                instance.setCameraSurface(mSurface);
            }
        }

        // Offset
        String offsetForPlay;
        // The callback's offset wins; otherwise the offset is derived from the camera's media
        // offset.
        if(mCapturePlayerViewCallback != null){
            offsetForPlay=  mCapturePlayerViewCallback.getOffsetForPlay();
        }else{
            offsetForPlay = Offset.convertOffset(10, instance.getMediaOffset());
        }
        ISource source = SourceFactory.create(One2Camera.getUSBStreamName(), offsetForPlay);

        // mRenderModel must be refreshed before resetSettings, because setVideoAntiShaker passes
        // it to the anti-shake setup.
        mRenderModel = renderer.getRenderModel();
        renderer.getSourceManager().start(source);

        applySecondaryRenderModel();
        resetSettings();


    }

    // Reset the applied parameters
    @Override
    protected void resetSettings() {
        // Reapplies every stored setting to the freshly started source, which is why play() calls
        // this last.
        setLogoEnabled(mIsApplyLogo);
        setRemovePurpleEnabled(mIsRemovePurpleEnabled);
        setStyleFilter(mStyleFilter);
        setBeautyFilterLevel(mBeautyFilterLevel);
        setRenderEffectStrategy(mRenderEffectStrategy, false);

        // Anti-shake
        setVideoAntiShaker(getVideoAntiShaker(IWork.AntiShakeMode.NORMAL));


    }

    // Screen capture
    public void captureScreen(CaptureConfig captureConfig) {
        // Copied to a local so the null check and the call use the same renderer.
        Insta360PanoRenderer renderer = mRenderer;
        if(renderer == null){
            return;
        }

        renderer.captureScreen(captureConfig);
    }

    // Set up special effects
    public void setEffectStrategy(IRenderEffectStrategy strategy) {
        Insta360PanoRenderer renderer = mRenderer;
        if(renderer == null){
            return;
        }

        // Only the class is compared, so a strategy of the same type with different parameters is
        // ignored.
        if (renderer.getRenderEffectStrategy().getClass().equals(strategy.getClass())){
            return;
        }

        // Gestures are turned off while the strategy is switched and turned back on afterwards, so
        // no drag changes the view mid-switch.
        if(mGestureController != null) {
            mGestureController.setEnabled(false);
        }

        ApplyAttributeUtils.setEffectStrategy(renderer, strategy, true);

        if(mGestureController != null) {
            mGestureController.setEnabled(true);
        }
    }

    @Override
    protected float getRenderFrameRate() {
        return 30;
    }

    /**
     * Turn the logo on or off; applied immediately if a source is playing
     * @param isOn
     */
    public void setApplyLogo(boolean isOn){
        // Repeated calls with the same value do nothing.
        if(mIsApplyLogo == isOn){
            return;
        }

        mIsApplyLogo = isOn;

        // With no current source the flag is only stored; resetSettings applies it when play()
        // starts one.
        if (mRenderer != null && mRenderer.getSourceManager().getCurrentSource() != null) {
            setLogoEnabled(mIsApplyLogo);
        } else {
            return;
        }
    }

    @Override
    public VideoAntiShaker getVideoAntiShaker(IWork.AntiShakeMode antiShakeMode) {
        // A new controller is built on each call; its provider ignores the query time and always
        // returns the camera's latest gyro matrix.
        VideoAntiShakeController controller = new VideoAntiShakeController(new GyroMatrixProvider() {
            @Override
            public float[] getMatrix(double query) {
                return One2Camera.getInstance().getCurrentGyroMatrix();
            }

            @Override
            public GyroMatrixType getGyroMatrixType() {
                return GyroMatrixType.ONE;
            }
        });

        // The requested mode is ignored, so the result is always in NORMAL mode.
        return new VideoAntiShaker(IWork.AntiShakeMode.NORMAL, controller);
    }

    @Override
    protected IWork.AntiShakeMode getAntiShakeModeDefault() {
        return IWork.AntiShakeMode.NORMAL;
    }

    @Override
    public void setVideoAntiShaker(VideoAntiShaker videoAntiShaker) {
        // Does nothing before a renderer exists or when given null, leaving mAntiShakeMode
        // unchanged.
        if (mRenderer == null || videoAntiShaker == null) {
            return;
        }

        mAntiShakeMode = videoAntiShaker.mAntiShakeMode;
        ApplyAttributeUtils.setBasicAntishakeEnabled(true, mRenderer, mRenderModel, videoAntiShaker.mVideoAntiShakeController);

        if (mVideoAntiShakerTemp == videoAntiShaker) {
            // If the antishaker taken is used, then set it to null to avoid reusing it
            mVideoAntiShakerTemp = null;
        }
    }

    @Override
    public void destroyResources(boolean clearTexture) {
        // The camera surface is released before the base teardown so the camera stops writing into
        // surfaces being destroyed.
        One2Camera.getInstance().releaseSurface();
        super.destroyResources(clearTexture);
    }

    /**
     * When unset, play() computes the offset itself and the adapter uses neither dual stream nor
     * GL target.
     */
    private ICapturePlayerViewCallback mCapturePlayerViewCallback;

    /**
     * Read each time the adapter asks for a mode and each time play() builds a source, so answers
     * may change between calls.
     */
    public interface ICapturePlayerViewCallback{
        // Whether to use dual stream mode
        boolean isDualStream();
        // Get the offset used for playback
        String getOffsetForPlay();
        // Is Using GLTarget
        boolean isUseGLTarget();
    }

    /**
     * Despite the name, this callback also decides the playback offset and GL-target use.
     */
    public void setDualStreamCallback(ICapturePlayerViewCallback callback){
        mCapturePlayerViewCallback = callback;
    }

    /**
     * Holds either a Surface or a GlTarget, whichever the adapter last created.
     */
    private Object mSurface;
    private Surface mSecondarySurface;

    /**
     * Start the live animition. startLiveRecord is needed to start the timer
     * @param width Video width
     * @param height Video height
     * @param frameRate Video frame rate
     * @param bitrate Video bitrate, in Mbps
     */
    public void startLiveAnimition(int width, int height, int frameRate, int bitrate, String templateStr, ILiveAnimitionCallback callback){
        mLiveAnimitionCallback = callback;
        isLivingAnimition = true;

        // The bitrate is scaled by 1024 * 1024 before being passed on, so 10 becomes 10485760.
        mRenderCapture = new RenderCapture(mRenderer, frameRate, width, height, bitrate * 1024 * 1024, templateStr, true);
        // Each encoder event is logged and then forwarded, only if a live animation callback was
        // given.
        mRenderCapture.setTextureEncoderCallback(new TextureEncoder.Callbacks() {
            @Override
            public void onError(int i) {
                sLogger.d("live animation onError i: " + i);
                if(null != mLiveAnimitionCallback) {
                    mLiveAnimitionCallback.onError(i);
                }
            }

            @Override
            public void onComplete() {
                sLogger.d("live animation onComplete");
                if(null != mLiveAnimitionCallback) {
                    mLiveAnimitionCallback.onComplete();
                }
            }

            @Override
            public void onInfo(int i, int i1, Object o) {
                sLogger.d("live animation onInfo i: " + i + ", i1: " + i1);
                if(null != mLiveAnimitionCallback) {
                    mLiveAnimitionCallback.onInfo(i, i1, o);
                }
            }
        });

        // The counter is reset here but does not advance until the timer runnable is posted.
        mTimeCounterInMillis = 0;
        mRenderCapture.startCapture(true);
    }

    /**
     * Start timer
     */
    public void startLiveRecord(){
        // Posting is not preceded by a removal, so each call adds another pending tick.
        mTimeCounterInMillis = 0;
        mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
    }

    /**
     * Disabling live animition.
     */
    public void stopLiveAnimition(){
        isLivingAnimition = false;
        // Assumes startLiveAnimition ran first, since mRenderCapture is only created there.
        mRenderCapture.stopCapture();
        // Removes the pending tick so the counter stops, then clears it to zero.
        mHandler.removeCallbacks(mTimeCounterRunnable);
        mTimeCounterInMillis = 0;
    }

    /**
     * Get live animition status
     */
    public boolean isLivingAnimition(){
        return isLivingAnimition;
    }

    /**
     * Get live video time
     */
    public long getLiveTimeMillis(){
        return mTimeCounterInMillis;
    }

    /**
     * Stop timer
     */
    public void pauseTimeCount(){
        // Only removes the pending tick; the counter keeps its value for resumeTimeCount.
        mHandler.removeCallbacks(mTimeCounterRunnable);
    }

    /**
     * Start timer
     */
    public void resumeTimeCount(){
        // Resumes counting from the stored value, with the first new tick 500 ms later.
        mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
    }

    /**
     * refreshTime is called after every 500 ms tick, on the handler's thread, once the counter has
     * been advanced.
     */
    public interface ILiveAnimitionCallback {
        void onComplete();
        void onError(int i);
        void onInfo(int i, int i1, Object o);
        void refreshTime();
    }

}
