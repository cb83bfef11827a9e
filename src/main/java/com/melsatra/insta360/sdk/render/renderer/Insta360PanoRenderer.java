/*
 * Connects a source list, a player, a texture holder, a render model and a render-effect strategy
 * on top of the base pano renderer, and adds offscreen capture and model and strategy switching.
 * init stores the screen, model and player factory, creates the SourceManager and
 * ControllerManager, and builds a PlayerDelegate and TextureHolder. Loading runs as queued frame
 * tasks. The first load builds the model for the source and later loads reload its texture and
 * model. Image-type sources report completion at once. Other sources get a data source set and
 * finish in firstFrameArrive after the player reports prepared, or fail in onPlayerError. The
 * flags mLoadSourceDelay, mPlayerPrepareOk and mModelInitialized, plus mModelInitSemaphore,
 * coordinate these callbacks across threads.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arplayer.ShadowTexture;
import com.melsatra.arvmedia.previewer.VideoTexture;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.RemoteVideoSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.Source;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.controller.ControllerManager;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.IPanoController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FrameStrategySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.IFrameAnimation;
import com.melsatra.insta360.sdk.render.renderer.menu.MenuManager;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.StrategyAnimation;
import com.melsatra.insta360.sdk.render.source.ISourceControllable;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360.sdk.render.util.Blur;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.materials.textures.VideoStreamingTexture;
import org.rajawali3d.renderer.AFrameTask;
import org.rajawali3d.surface.RajawaliTextureView;
import android.opengl.GLSurfaceView;
import com.melsatra.insta360.sdk.render.util.GLPixels;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.surface.IRajawaliSurface;
import org.rajawali3d.util.ScreenGrab;

public class Insta360PanoRenderer extends BasePanoRenderer implements ISourceControllable, PlayerCallback,
        SurfaceTexture.OnFrameAvailableListener, BaseScreen.OnScreenChangedListener,GlTarget.OnFrameRenderCallback {

    /**
     * Tag used for the warning and error logs of this class.
     */
    private static final String TAG = "Insta360PanoRenderer";

    /**
     * Created in init and released and nulled in onDestroy. Touch events are dispatched to it with
     * message 1, and each rendered frame is dispatched with message 2 along with the gyro data.
     */
    protected ControllerManager mControllerManager;
    /**
     * May be null. initPlayerAndTextureHolder then leaves the PlayerDelegate without a player.
     */
    protected IPlayerFactory mPlayerFactory;
    /**
     * Current strategy. It gives the camera field of view, camera distance and default orientation
     * for each screen type, and is applied by setRenderEffectStrategyRightNow or by the queued
     * task in setRenderEffectStrategy.
     */
    protected IRenderEffectStrategy mRenderEffectStrategy;
    protected StrategyAnimation mStrategyAnimation;
    // 切换渲染策略时的动画
    private Animator mAnimator;
    /**
     * Set in onAnimationStart only when the animation had to pause a playing player, so that
     * onAnimationEnd resumes playback only in that case.
     */
    private boolean mIsPlayerStarted;
    /**
     * Optional hooks called before and after each onRender and after a surface size change. Null
     * means no hooks run.
     */
    private OnRenderListener mRenderListener;
    /**
     * Receives each SurfaceTexture frame after this renderer has run its own first-frame check in
     * onFrameAvailable.
     */
    protected SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener;

    /**
     * Given the render model after each frame in onRender, and destroyed in onDestroy.
     */
    private MenuManager mMenuManager;

    /**
     * mLoadSourceDelay is true while a non-image source waits for its first frame or an error.
     * mPlayerPrepareOk is set by onPlayerPrepareOK and consumed by firstFrameArrive.
     * mModelInitialized decides whether setTextureDirty builds the model or reloads it.
     */
    protected boolean mLoadSourceDelay = false, mPlayerPrepareOk = false, mModelInitialized;
    /**
     * Current source captured at the end of init. initScene loads it once the scene exists.
     */
    private ISource mFirstSource;

    /**
     * Starts with zero permits. initModelBySource releases one permit per run, and each
     * replaceRenderModel call made before initialization takes one, so that call waits for the
     * model to be built.
     */
    private Semaphore mModelInitSemaphore = new Semaphore(0);

    public Insta360PanoRenderer(Context context) {
        super(context);
    }

    /**
     * 初始化Renderer
     *
     * @param sources            Source 对象
     * @param strategy           渲染策略
     * @param playerFactory      Player生产工厂，如需外接播放器，此参数填null
     * @param renderModel        定义渲染对象和属性
     */

    public void initWithReducedMode(List<ISource> sources,
                                    IRenderEffectStrategy strategy,
                                    IPlayerFactory playerFactory,
                                    RenderModel renderModel) {
        // Reduced mode is flagged before init runs, and init is always given a SingleScreen.
        mReducedMode = true;
        init(sources, strategy, playerFactory, renderModel, new SingleScreen());
    }

    public void initWithReducedMode(ISource source,
                                    IRenderEffectStrategy strategy,
                                    IPlayerFactory playerFactory,
                                    RenderModel renderModel) {
        // Same as the list overload, but for a single source.
        mReducedMode = true;
        init(source, strategy, playerFactory, renderModel, new SingleScreen());
    }

    public void initWithReducedMode(IRenderEffectStrategy strategy,
                                    IPlayerFactory playerFactory,
                                    RenderModel renderModel) {
        // Starts with no sources, so initScene has no first source to load.
        initWithReducedMode(new ArrayList<ISource>(), strategy, playerFactory, renderModel);
    }

    public void initWithReducedMode(IRenderEffectStrategy strategy,
                                    RenderModel renderModel) {
        // A null player factory means no player is created, for use with an external player.
        initWithReducedMode(new ArrayList<ISource>(), strategy, null, renderModel);
    }

    /**
     * Posts the runnable to the GL thread of the surface when it is a RajawaliTextureView or a
     * GLSurfaceView. For any other surface type the runnable is never run.
     */
    public void queueEvent(Runnable r) {
        if (mSurface instanceof RajawaliTextureView) {
            ((RajawaliTextureView) mSurface).queueEvent(r);
        } else if (mSurface instanceof GLSurfaceView) {
            ((GLSurfaceView) mSurface).queueEvent(r);
        }
    }

    /**
     * @param sources            Source 对象
     * @param strategy           渲染策略
     * @param playerFactory      Player生产工厂，如需外接播放器，此参数填null
     * @param renderModel        定义渲染对象和属性
     * @param baseScreen         渲染的屏幕
     */

    public void init(List<ISource> sources,
                     IRenderEffectStrategy strategy,
                     IPlayerFactory playerFactory,
                     RenderModel renderModel,
                     BaseScreen baseScreen) {
        // Cleared so that the next setTextureDirty builds a new model instead of reloading one
        // that belongs to an earlier init.
        mModelInitialized = false;
        setAntiAliasingMode(IRajawaliSurface.ANTI_ALIASING_CONFIG.MULTISAMPLING);

        this.mBaseScreen = baseScreen;
        // Registers this renderer so a change of screen type reapplies the strategy through
        // onChanged.
        this.mBaseScreen.setOnScreenChangedListener(this);

        mRenderModel = renderModel;
        mPlayerFactory = playerFactory;

        mSourceManager = new SourceManager(this);
        // A null list is allowed and just leaves the SourceManager empty.
        if (sources != null) {
            mSourceManager.addSource(sources);
        }

        mControllerManager = new ControllerManager(this);

        mRenderEffectStrategy = strategy;
        // The strategy is applied only when a model exists, because
        // setRenderEffectStrategyRightNow reads the model's camera. It is queued as a task rather
        // than applied on the calling thread.
        if (mRenderModel != null) {
            internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    setRenderEffectStrategyRightNow(mRenderEffectStrategy);
                }
            });
        }

        // Must come after mPlayerFactory is assigned, because initPlayerAndTextureHolder reads it
        // to decide whether to create a player.
        initPlayerAndTextureHolder();

        // Read after the sources are added, so it holds whatever the SourceManager reports as
        // current for the given list, or null for an empty one.
        mFirstSource = mSourceManager.getCurrentSource();
        mMenuManager = new MenuManager();
        Log.i("ASingleTexture", "Insta360PanoRenderer init:" + getId());
    }

    public void init(IRenderEffectStrategy strategy,
                     IPlayerFactory playerFactory,
                     RenderModel renderModel,
                     BaseScreen baseScreen) {
        // Convenience overload that starts with an empty source list.
        init(new ArrayList<ISource>(), strategy, playerFactory, renderModel, baseScreen);
    }

    /**
     * 初始化单体或分屏使用，但是无model
     *
     * @param strategy
     * @param playerFactory
     * @param baseScreen
     */
    public void init(IRenderEffectStrategy strategy,
                     IPlayerFactory playerFactory,
                     BaseScreen baseScreen) {
        // Passes a null RenderModel, so the strategy is not applied during init.
        init(new ArrayList<ISource>(), strategy, playerFactory, null, baseScreen);
    }

    public void init(ISource[] sources,
                     IRenderEffectStrategy strategy,
                     IPlayerFactory playerFactory,
                     RenderModel renderModel,
                     BaseScreen baseScreen) {
        // Wraps the array as a list. The array itself must not be null.
        init(Arrays.asList(sources), strategy, playerFactory, renderModel, baseScreen);
    }

    public void init(ISource source,
                     IRenderEffectStrategy strategy,
                     IPlayerFactory playerFactory,
                     RenderModel renderModel,
                     BaseScreen baseScreen) {
        // Wraps the single source in a one-element array.
        init(new ISource[] {source}, strategy, playerFactory, renderModel, baseScreen);
    }

    @Override
    public void onChanged(int screenType) {
        // A new screen type can need a different field of view and camera distance, so the current
        // strategy is applied again at once.
        setRenderEffectStrategyRightNow(mRenderEffectStrategy);
    }

    @Override
    public void initScene() {
        super.initScene();

        // Loads the first source only if nothing is loading yet. The loading flag is set before
        // the asynchronous file check, so a concurrent setTextureDirty() call is refused.
        if (mFirstSource != null && !mSourceManager.isTextureLoading()) {
            Insta360Log.i("xym_test", "initScene setTextureDirty");
            mSourceManager.setTextureLoading(true);
            // For an ImageSource the load waits until checkLocalFile calls back. Other sources are
            // queued immediately.
            if (mFirstSource instanceof ImageSource) {
                ((ImageSource)mFirstSource).checkLocalFile(mContext, new ACallback() {
                    @Override
                    public void callback() {
                        setTextureDirty(mFirstSource);
                    }
                });
            } else {
                setTextureDirty(mFirstSource);
            }
        }
    }

    /**
     * 设置帧可用监听
     *
     * @param frameAvailableListener
     */
    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener frameAvailableListener) {
        // Null disables forwarding.
        mFrameAvailableListener = frameAvailableListener;
    }

    @Override
    public void onFrameRender(final GlTarget target , final ShadowTexture shadowTexture) {
        // Queued so the texture update runs as a frame task. The original presentation timestamp,
        // and any gyro matrix in the frame's opaque Bundle, are copied into the player's extra
        // Bundle as glOriginalPts and glGyroMatrix, and onRender later reads glGyroMatrix back.
        internalOfferTask(new AFrameTask() {
            @Override
            protected void doTask() {
                mTextureHolder.updateStreamingTexture(shadowTexture);
                Bundle bundle = shadowTexture.getOpaqueObject();
                long pts = shadowTexture.getOriginPts();
                if (mTextureHolder.getPlayerDelegate()!= null && mTextureHolder.getPlayerDelegate().getPlayer()!= null) {
                    Bundle extra = mTextureHolder.getPlayerDelegate().getPlayer().getExtra();
                    if (extra!= null) {
                        extra.putLong("glOriginalPts", pts);
                        if (bundle!= null) {
                            float gyroMatrix[] = bundle.getFloatArray("gyroMatrix");
                            if (gyroMatrix!= null) {
                                extra.putFloatArray("glGyroMatrix", gyroMatrix);
                            }
                        }
                    } else {
                        Log.w(TAG, "Player don't provide extra object, can't pass gyro matrix from GlTarget");
                    }
                }
            }
        });
        // Runs on the caller's thread, without waiting for the queued texture update.
        firstFrameArrive();
    }

    /**
     * Does its work only once per prepare: it needs mPlayerPrepareOk, which onPlayerPrepareOK
     * sets, and clears it straight away, so later frames pass through. Load completion is reported
     * only when mLoadSourceDelay was set by initModelBySource or reloadTextureAndModel.
     */
    private void firstFrameArrive() {
        if(mPlayerPrepareOk){
            mPlayerPrepareOk = false;
            if (mLoadSourceDelay) {
                mLoadSourceDelay = false;
                // A RemoteVideoSource has been showing its thumbnail texture, so the queued task
                // recycles and removes that texture and puts the player's textures on the model.
                if (mSourceManager.getCurrentSource() instanceof RemoteVideoSource) {
                    internalOfferTask(new AFrameTask() {
                        @Override
                        protected void doTask() {
                            ATexture lastTexture = mRenderModel.getCurTexture();
                            if (lastTexture != null) {
                                lastTexture.shouldRecycle(true);
                                TextureManager.getInstance().removeTexture(lastTexture);
                            }
                            mRenderModel.updateTexture(mTextureHolder.getTexture() , mTextureHolder.getSecondaryTexture());
                        }
                    });
                }
                ((Source)mSourceManager.getCurrentSource()).setQuickResponse(false);
                mSourceManager.onLoadSourceFinish(mSourceManager.getCurrentSource());
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Runs the one-shot first-frame check before forwarding, so the load is reported finished
        // before any external listener sees the frame.
        firstFrameArrive();
        if (mFrameAvailableListener != null)
            mFrameAvailableListener.onFrameAvailable(surfaceTexture);
    }

    /**
     * The TextureHolder gets the delegate, with a player only when a factory exists, and this
     * renderer twice in its last two arguments. It also gets the video texture callback so
     * VideoTexture frames reach firstFrameArrive.
     */
    protected void initPlayerAndTextureHolder() {
        PlayerDelegate playerDelegate = new PlayerDelegate();
        if (mPlayerFactory != null)
            playerDelegate.setPlayer(mPlayerFactory.makePlayer(this));
        mTextureHolder = new TextureHolder(getId(), mContext, playerDelegate, this, this);
        mTextureHolder.setVideoTextureFrameAvailableListener(mVideoTextureFrameAvailableListener);
    }

    private VideoTexture.OnVideoTextureRenderCallback mVideoTextureFrameAvailableListener =
            new VideoTexture.OnVideoTextureRenderCallback() {
                @Override
                public void onTextureRender(VideoTexture videoTexture) {
                    // 空任务，仅用于触发一次渲染
                    internalOfferTask(new AFrameTask() {
                        @Override
                        protected void doTask() {

                        }
                    });

                    // VideoTexture frames also count as a first frame for finishing a delayed
                    // load.
                    firstFrameArrive();
                }
            };

    /************************** Player Callback *****************************/

    @Override
    public void onPlayerInit(ISurfacePlayer player) {

    }

    @Override
    public void onPlayerPrepareOK() {
        // For a VideoStreamingTexture the first-frame check runs right after prepare, instead of
        // waiting for a later frame callback to do it.
        mPlayerPrepareOk = true;
        if(mTextureHolder.getTexture() instanceof VideoStreamingTexture) {
            firstFrameArrive();
        }
    }

    @Override
    public void onPlayerDestroy(ISurfacePlayer player) {

    }

    @Override
    public void onPlayerError(int what, int extra) {
        // Errors are reported only while a load is pending. The error code becomes a
        // SourceException for the current source, and the extra code is not used.
        if (mLoadSourceDelay && mSourceManager != null) {
            mLoadSourceDelay = false;
            SourceException exception = new SourceException(what, mSourceManager.getCurrentSource());
            mStrError = exception.getMessage();
            mSourceManager.onLoadSourceError(exception);
        }
    }

    /*********************** Player Callback End **************************/

    private boolean isImageSource(ISource source) {
        // IMAGE, BITMAP and TEXTURE sources count as images. Their load finishes as soon as the
        // model and texture are set, without a player.
        return source.getType() == SOURCE_TYPE.IMAGE || source.getType() == SOURCE_TYPE.BITMAP || source.getType() == SOURCE_TYPE.TEXTURE;
    }

    // 初次设置资源
    @Override
    public synchronized boolean setTextureDirty() {
        // Only one load may run at a time. A second request returns false and is dropped until the
        // SourceManager's loading flag is cleared.
        if (mSourceManager.isTextureLoading()) {
            Insta360Log.e("error" , "SourceManager has loading source ,can't load other!");
            return false;
        }
        Insta360Log.i("xym_test" , "setTextureDirty");
        // Set before any asynchronous work so that concurrent calls are refused.
        mSourceManager.setTextureLoading(true);

        final ISource source = mSourceManager.getCurrentSource();

        // For an ImageSource the player is stopped first, then the load is queued after
        // checkLocalFile calls back. This returns true before the load has even been queued.
        if (source != null && source instanceof ImageSource) {
            if (mTextureHolder.getPlayerDelegate() != null) {
                Insta360Log.i("zzzz" , "stop player!!");
                mTextureHolder.getPlayerDelegate().stop();
            }

            ((ImageSource)source).checkLocalFile(mContext, new ACallback() {
                @Override
                public void callback() {
                    setTextureDirty(source);
                }
            });

            return true;
        }

        // Returns whether the task was queued. A null current source still queues a task, which
        // does nothing.
        return setTextureDirty(source) ;
    }

    public boolean setTextureDirty(final ISource source) {
        // Returns the result of internalOfferTask. On the task thread the first load builds the
        // model and any later load reuses it with new texture data.
        return internalOfferTask(new AFrameTask() {
            @Override
            protected void doTask() {
                if (source != null) {
                            if (!mModelInitialized) {
                                initModelBySource(source);
                            } else {
                                reloadTextureAndModel(source);
                            }
                        }
            }
        });
    }

    /**
     * Always builds the model, even when the texture fails, by putting a black texture named
     * image_ plus the renderer id in its place. A SourceException is kept as is, and any other
     * exception is wrapped as code 104 for the same source.
     */
    private void initModelBySource(ISource source) {
        Insta360Log.i("xym_test","initModelBySource begin:"+Thread.currentThread().getName());
        SourceException sourceException = null;
        try {
            mTextureHolder.initTexture(this, source);
        } catch (SourceException e) {
            sourceException = e;
            Insta360Log.e("xym", "load Texture failed , the source url :" + source.getData().toString());
            mTextureHolder.setTexture(new Texture("image_" + getId(), R.raw.black)) ;
        }catch (Exception e) {
            sourceException = new SourceException(104 , source) ;
            Insta360Log.e("xym", "load Texture failed , the source url :" + source.getData().toString());
            mTextureHolder.setTexture(new Texture("image_" + getId(), R.raw.black)) ;
            Log.i("cccc","initModelBySource Exception");
        }

        // Builds the model only after the texture is set, so the texture update below has a built
        // model to act on.
        mRenderModel.buildModel(this, source);

        // Registers the main texture with the renderer before it is bound to the model.
        addTexture(mTextureHolder.getTexture());
        // A RemoteVideoSource shows its thumbnail, when it loads, until the first video frame arrives.
        // firstFrameArrive then swaps in the player texture.
        ATexture thumbTexture = null;
        if (source instanceof RemoteVideoSource) {
            RemoteVideoSource remoteVideoSource = (RemoteVideoSource)source ;
            thumbTexture = mTextureHolder.loadImageTexture(remoteVideoSource.getThumbUrl());
        }
        if (thumbTexture != null) {
            mRenderModel.updateTexture(thumbTexture);
        } else {
            mRenderModel.updateTexture(mTextureHolder.getTexture() , mTextureHolder.getSecondaryTexture());
        }

        // The model joins the scene immediately and its camera becomes the active one.
        mRenderModelScene.addChildNow(mRenderModel);
        mRenderModelScene.switchCamera(mRenderModel.getCamera());

        // Image sources report finish or error here. Other sources with a working texture set
        // mLoadSourceDelay and hand their data to the player, and they finish later in
        // firstFrameArrive or fail in onPlayerError.
        if (isImageSource(source)) {
            if(sourceException == null) {
                mSourceManager.onLoadSourceFinish(source);
            } else {
                mSourceManager.onLoadSourceError(sourceException);
                mStrError = sourceException.getMessage();
            }
        } else {
            if(sourceException == null) {
                mLoadSourceDelay = true;
                setDataSource(source);
            } else {
                mSourceManager.onLoadSourceError(sourceException);
                mStrError = sourceException.getMessage();
            }
        }
        // Set and released even when loading failed, so waiters in replaceRenderModel are never
        // left blocked by a bad source.
        mModelInitialized = true;
        mModelInitSemaphore.release();
    }

    private void setDataSource(final ISource source) {
        // Queued as a separate task. The source data must be a String. The loading flag is cleared
        // only after the player accepts the data source, and any Throwable is reported as error
        // code 104 with its message kept in mStrError.
        internalOfferTask(new Runnable() {
            @Override
            public void run() {
                try {
                    mTextureHolder.setDataSource((String)source.getData());
                    mSourceManager.setTextureLoading(false);

                    if (((Source)source).needQuickResponse()) {
                        ((Source)source).setQuickResponse(true);
                        // 只要setDataSource不报错，就通知加载完成
                        mSourceManager.onLoadSourceFinish(source);
                    }
                } catch (Throwable e) {
                    mSourceManager.onLoadSourceError(new SourceException(104, source));
                    mStrError = e.getMessage();
                }
            }
        });
    }

    // 替换资源
    private void reloadTextureAndModel(ISource source) {
        Log.i("cccc","reloadTextureAndModel");
        SourceException sourceException = null;
        try {
            mTextureHolder.reloadTexture(this, source);
        } catch (SourceException e) {
            sourceException = e;
            Insta360Log.e("xym", "replace Texture failed , the source url :" + source.getData().toString());
            mTextureHolder.setTexture(new Texture("image_" + getId(), R.raw.black)) ;
            Log.i("cccc","reloadTextureAndModel failed");
        }catch (Exception e) {
            sourceException = new SourceException(104 , source) ;
            Insta360Log.e("xym", "replace Texture failed , the source url :" + source.getData().toString());
            mTextureHolder.setTexture(new Texture("image_" + getId(), R.raw.black)) ;
            Log.i("cccc","reloadTextureAndModel Exception");
        }

        Log.i("cccc","reloadTextureAndModel updateTexture");
        // The texture is updated before the model, the reverse of the first-load order, because
        // the model already exists here.
        addTexture(mTextureHolder.getTexture());
        ATexture thumbTexture = null;
        if (source instanceof RemoteVideoSource) {
            RemoteVideoSource remoteVideoSource = (RemoteVideoSource)source ;
            thumbTexture = mTextureHolder.loadImageTexture(remoteVideoSource.getThumbUrl());
        }
        if (thumbTexture != null) {
            mRenderModel.updateTexture(thumbTexture);
        } else {
            mRenderModel.updateTexture(mTextureHolder.getTexture(), mTextureHolder.getSecondaryTexture());
        }

        Log.i("cccc","reloadTextureAndModel updateModel");
        // Applies the new source's settings to the existing model after its texture is set.
        mRenderModel.updateModel(this, source);
        Log.i("cccc","reloadTextureAndModel finish callback");
        if (isImageSource(source)) {
            if(sourceException == null) {
                mSourceManager.onLoadSourceFinish(source);
                Log.i("cccc","reloadTextureAndModel finish finish");
            } else {
                mSourceManager.onLoadSourceError(sourceException);
                mStrError = sourceException.getMessage();
                Log.i("cccc","reloadTextureAndModel finish error");
            }
        } else {
            if(sourceException == null) {
                mLoadSourceDelay = true;
                setDataSource(source);
            } else {
                mSourceManager.onLoadSourceError(sourceException);
                mStrError = sourceException.getMessage();
                Log.i("cccc","reloadTextureAndModel finish error");
            }
        }
    }

    @Override
    public boolean setModelDirty() {
        // The source is read on the calling thread when the task is queued, not when the task
        // runs.
        final ISource source = mSourceManager.getCurrentSource();
        return internalOfferTask(new AFrameTask() {
            @Override
            protected void doTask() {
                mRenderModel.updateModel(Insta360PanoRenderer.this, source);
            }
        });
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (mControllerManager != null) {
            mControllerManager.dispatchMessage(1, event);
        }
    }

    public ControllerManager getControllerManager() {
        return mControllerManager;
    }

    @Override
    protected void onRender(long ellapsedRealtime, double deltaTime) {
        // Streaming textures are refreshed with the true argument before the listener and
        // controllers run, and again without arguments after them.
        if (mTextureHolder.getTexture() instanceof VideoStreamingTexture) {
            mTextureHolder.updateStreamingTexture(true);
        }

        if (mRenderListener != null)
            mRenderListener.onRenderBefore();

        if (mControllerManager != null) {

            Bundle bundle = null ;
            float[] glGyroMatrix = null ;

            // Reads the gyro matrix that onFrameRender stored in the player's extra Bundle. It
            // stays null when there is no player, no extra Bundle or no stored matrix, and is sent
            // with the delegate's gyro as message 2.
            if (getTextureHolder().getPlayerDelegate().getPlayer() != null)
                bundle = getTextureHolder().getPlayerDelegate().getPlayer().getExtra();
            if (bundle != null) {
                glGyroMatrix = bundle.getFloatArray("glGyroMatrix");
            }
            mControllerManager.dispatchMessage(2, mTextureHolder.getPlayerDelegate().getGyro(), glGyroMatrix);
        }

        if (mTextureHolder != null)
            mTextureHolder.updateStreamingTexture();

        // The base class draws the scene after the controllers have updated for this frame.
        super.onRender(ellapsedRealtime, deltaTime);

        if (mMenuManager != null) {
            // The menu is updated with the current model after the scene pass.
            mMenuManager.onRender(mRenderModel);
        }

        if (mRenderListener != null)
            mRenderListener.onRenderAfter();
        // Blocks until all GL commands for this frame have completed before returning.
        GLES20.glFinish();
    }

    /**
     * Runs on the GL thread. It swaps in a new default scene, a SingleScreen and an offscreen
     * target of width x height. After reading the pixels it restores the saved scene, camera,
     * screen, post-processing target and size, also when a step throws. A Throwable goes to
     * onFailed instead of onSuccess.
     */
    public boolean renderAndCapture(final int width, final int height,
                                    final RenderModel model, final CaptureCallback captureCallback) {
        // Returns whether the task was queued. The result arrives only through the callback.
        return internalOfferTask(new AFrameTask() {
            @Override
            protected void doTask() {
                ByteBuffer byteBuffer;
                try {
                    // An unbuilt model is built for the current source and given only the main
                    // texture, unlike the deprecated overload, which also passes the secondary
                    // texture.
                    if (!model.hasBuild()) {
                        model.buildModel(Insta360PanoRenderer.this, getSourceManager().getCurrentSource());
                        model.updateTextureCatchException(getTextureHolder().getTexture());
                    }
                    // Drawing and visibility are forced on for the capture, and the previous
                    // values are restored in finally.
                    boolean preDrawElement = model.needDrawElement();
                    boolean preVisible = model.isVisible();
                    model.setDrawElement(true);
                    model.setVisible(true);
                    // The previous post-processing framebuffer, screen, scene and camera are saved
                    // here so that finally can restore them.
                    int pfb = mPostProcessingManager.getTargetFb();
                    BaseScreen baseScreenTemp = mBaseScreen;
                    RenderModelScene sceneTemp = mRenderModelScene;
                    Camera camera = mRenderModelScene.getCamera();
                    // The model is drawn in a fresh default scene so the live scene's contents
                    // stay out of the capture.
                    mRenderModelScene = (RenderModelScene) getNewDefaultScene();
                    try {
                    mRenderPass.setScene(mRenderModelScene);

                    mRenderModelScene.addChildNow(model);
                    mRenderModelScene.setCamera(model.getCamera());

                    mBaseScreen = new SingleScreen();
                    // The current time in milliseconds makes the target name differ between
                    // captures.
                    PanoRenderTarget rt = new PanoRenderTarget("rt_capture_" + System.currentTimeMillis(), width, height, 0, 0, false, false,
                            GLES20.GL_TEXTURE_2D, Bitmap.Config.ARGB_8888, ATexture.FilterType.LINEAR, ATexture.WrapType.CLAMP);
                    rt.createAndCatchException();
                    // The GL viewport, the screen and the post-processing size are all set to the
                    // capture size so that the frame fills the target.
                    GLES20.glViewport(0, 0, width, height);
                    mBaseScreen.onSizeChanged(width, height);
                    if (mPostProcessingManager != null)
                        mPostProcessingManager.setSize(width, height);
                    // Post-processing writes into the offscreen target instead of the previous
                    // framebuffer.
                    mPostProcessingManager.setTargetFb(rt.getFrameBufferHandle());

                    // The GL object for onRenderFrame comes from the EGL context current on this
                    // thread, so this task must run on the GL thread.
                    EGLContext eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
                    if (captureCallback != null) {
                        captureCallback.onBeforeRender();
                    }

                    // The first pass renders normally. After it, every child of the model's last
                    // node gets Y scale minus one and double-sided drawing, and the second pass is
                    // the one that is read back.
                    onRenderFrame((GL10) eglContext.getGL());
                    // 第二次渲染前垂直翻转模型，并开启双面绘制
                    for (int i = 0; i < model.getLastNode().getNumChildren(); i++) {
                        Object3D object3D = model.getLastNode().getChildAt(i);
                        object3D.setScaleY(-1);
                        object3D.setDoubleSided(true);
                    }
                    onRenderFrame((GL10) eglContext.getGL());

                    // 指定读取目标为当前绑定的framebuffer,
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, rt.getFrameBufferHandle());
                    // 读取像素
                    byteBuffer = GLPixels.getBytesFromBuffer(0, 0, width, height);
                    // 0 是保留值，表示默认的Frame Buffer
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // The target's texture is marked for recycling and removed before the target
                    // is torn down.
                    rt.getTexture().shouldRecycle(true);
                    TextureManager.getInstance().taskRemove(rt.getTexture());
                    rt.deinit();
                    } finally {

                    // Restoring runs even when a step above throws. The model is removed from the
                    // temporary scene before that scene is destroyed, so the model itself
                    // survives.
                    mBaseScreen = baseScreenTemp;

                    // 恢复原来的 Scene
                    mRenderModelScene.removeChildNow(model);
                    mRenderModelScene.setCamera(camera);
                    RenderModelScene temp = mRenderModelScene;
                    mRenderModelScene = sceneTemp; // 恢复原来的 scene
                    mRenderPass.setScene(mRenderModelScene);

                    mPostProcessingManager.setTargetFb(pfb);

                    // The size goes back to the default viewport, not to whatever size was set
                    // before the capture.
                    if (mPostProcessingManager != null)
                        mPostProcessingManager.setSize(mDefaultViewportWidth, mDefaultViewportHeight);

                    model.setDrawElement(preDrawElement);
                    model.setVisible(preVisible);
                    // Only the temporary scene is destroyed. The live scene was put back above.
                    temp.destroyScene();
                    }

                } catch (Throwable e) {
                    // onFailed is called inside finally so the callback still runs if the logging
                    // call itself throws.
                    try {
                        Log.e(TAG, e.getMessage());
                    } finally {
                        if (captureCallback != null) {
                            captureCallback.onFailed(e);
                        }
                    }
                    // Returning here skips onSuccess, so each capture gets exactly one of onFailed
                    // or onSuccess.
                    return;
                }
                // byteBuffer is assigned only on the success path, so it is always set when this
                // runs.
                if (captureCallback != null) {
                    captureCallback.onSuccess(byteBuffer);
                }
            }
        });
    }

    /**
     * Older variant that saves the capture to path with ScreenGrab.saveAsImage and passes null to
     * onSuccess. It renders twice without the vertical flip, and on failure calls onFailed without
     * logging.
     */
    @Deprecated
    public boolean renderAndCapture(final int width, final int height,
                                    final RenderModel model, final String path, final CaptureCallback captureCallback) {
        return internalOfferTask(new AFrameTask() {
            @Override
            protected void doTask() {
                try {
                    if (!model.hasBuild()) {
                        model.buildModel(Insta360PanoRenderer.this, getSourceManager().getCurrentSource());
                        // Unlike the newer overload, an unbuilt model gets both the main and the
                        // secondary texture.
                        model.updateTextureCatchException(getTextureHolder().getTexture(), getTextureHolder().getSecondaryTexture());
                    }
                    boolean preDrawElement = model.needDrawElement();
                    boolean preVisible = model.isVisible();
                    model.setDrawElement(true);
                    model.setVisible(true);
                    int pfb = mPostProcessingManager.getTargetFb();
                    BaseScreen baseScreenTemp = mBaseScreen;
                    RenderModelScene sceneTemp = mRenderModelScene;
                    mRenderModelScene = (RenderModelScene) getNewDefaultScene();
                    // Here the camera is read after the temporary scene is in place, so finally
                    // puts the temporary scene's own camera back on it.
                    Camera camera = mRenderModelScene.getCamera();
                    try {
                    mRenderPass.setScene(mRenderModelScene);

                    mRenderModelScene.addChildNow(model);
                    mRenderModelScene.setCamera(model.getCamera());

                    mBaseScreen = new SingleScreen();
                    PanoRenderTarget rt = new PanoRenderTarget("rt_capture_" + System.currentTimeMillis(), width, height, 0, 0, false, false,
                            GLES20.GL_TEXTURE_2D, Bitmap.Config.ARGB_8888, ATexture.FilterType.LINEAR, ATexture.WrapType.CLAMP);
                    rt.createAndCatchException();
                    GLES20.glViewport(0, 0, width, height);
                    mBaseScreen.onSizeChanged(width, height);
                    if (mPostProcessingManager != null)
                        mPostProcessingManager.setSize(width, height);
                    mPostProcessingManager.setTargetFb(rt.getFrameBufferHandle());

                    EGLContext eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();

                    if (captureCallback != null) {
                        captureCallback.onBeforeRender();
                    }

                    onRenderFrame((GL10) eglContext.getGL());
                    onRenderFrame((GL10) eglContext.getGL());

                    // 指定读取目标为当前绑定的framebuffer,
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, rt.getFrameBufferHandle());
                    // 读取像素并保存为图片
                    ScreenGrab.saveAsImage(width, height, path);
                    // 0 是保留值，表示默认的Frame Buffer
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    rt.getTexture().shouldRecycle(true);
                    TextureManager.getInstance().taskRemove(rt.getTexture());
                    rt.deinit();
                    } finally {

                    mBaseScreen = baseScreenTemp;

                    // 恢复原来的 Scene
                    mRenderModelScene.removeChildNow(model);
                    mRenderModelScene.setCamera(camera);
                    RenderModelScene temp = mRenderModelScene;
                    mRenderModelScene = sceneTemp; // 恢复原来的 scene
                    mRenderPass.setScene(mRenderModelScene);

                    mPostProcessingManager.setTargetFb(pfb);

                    if (mPostProcessingManager != null)
                        mPostProcessingManager.setSize(mDefaultViewportWidth, mDefaultViewportHeight);

                    model.setDrawElement(preDrawElement);
                    model.setVisible(preVisible);
                    temp.destroyScene();
                    }

                } catch (Throwable e) {
                    if (captureCallback != null) {
                        captureCallback.onFailed(e);
                    }
                    return;
                }
                if (captureCallback != null) {
                    captureCallback.onSuccess(null);
                }
            }
        });
    }

    /**
     * 截取屏幕
     */
    public boolean captureScreen(final CaptureConfig captureConfig) {
        // Renders the current scene at the viewport size divided by the scale, crops the requested
        // rectangle, optionally blurs it and hands the bitmap to the config's callback. Failures
        // are only logged, and the callback is not called.
        return internalOfferTask(new AFrameTask() {
            @Override
            protected void doTask() {
                try {
                    // Integer division. With a 1080 by 1920 viewport and scale 2 the target is 540
                    // by 960. A scale of 0 throws ArithmeticException, which the outer catch logs.
                    int width = mDefaultViewportWidth / captureConfig.getScale();
                    int height = mDefaultViewportHeight / captureConfig.getScale();
                    Log.i("xym", "rtWidth:" + width + " rtHeight:" + height);
                    PanoRenderTarget rt = new PanoRenderTarget("rt_capture_" + System.currentTimeMillis(),
                            width, height, 0, 0, false, false,
                            GLES20.GL_TEXTURE_2D, captureConfig.getConfig(), ATexture.FilterType.LINEAR, ATexture.WrapType.CLAMP);
                    // Saved so the framebuffer target can be restored in finally.
                    int preTargetFb = mPostProcessingManager.getTargetFb();
                    rt.create();
                    try {
                    Bitmap bitmap;
                    try {
                    GLES20.glViewport(0, 0, width, height);
                    mBaseScreen.onSizeChanged(width, height);

                    if (mPostProcessingManager != null)
                        mPostProcessingManager.setSize(width, height);
                    mPostProcessingManager.setTargetFb(rt.getFrameBufferHandle());
                    EGLContext eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
                    onRenderFrame((GL10) eglContext.getGL());
                    // Two frames are drawn into the target before the read.
                    onRenderFrame((GL10) eglContext.getGL());
                    // The crop rectangle is scaled with the same integer division as the target
                    // size.
                    int x = captureConfig.getX() / captureConfig.getScale();
                    int y = captureConfig.getY() / captureConfig.getScale();
                    int cw = captureConfig.getWidth() / captureConfig.getScale();
                    int ch = captureConfig.getHeight() / captureConfig.getScale();
                    Log.i("xym", "x:" + x + " y:" + y + " width:" + cw + " height:" + ch);

                    // 传入的x y 为屏幕坐标系，而opengl坐标系左下角为坐标原点，这里要转换一下
                    y = height - ch - y;
                    y = y < 0 ? 0 : y;
                    // 指定读取目标为当前绑定的framebuffer,
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, rt.getFrameBufferHandle());
                    // Reads only the cropped cw by ch region from the bound offscreen framebuffer.
                    bitmap = ScreenGrab.getPixelsFromBuffer(x, y, cw, ch);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    } finally {
                    // Restores the framebuffer target and sizes even when rendering or reading
                    // throws. The glViewport call above is not undone here.
                    mPostProcessingManager.setTargetFb(preTargetFb);

                    // 恢复原来的渲染缓冲目标到屏幕，并通知scene子对象变更渲染大小
                    mBaseScreen.onSizeChanged(mDefaultViewportWidth, mDefaultViewportHeight);

                    if (mPostProcessingManager != null)
                        mPostProcessingManager.setSize(mDefaultViewportWidth, mDefaultViewportHeight);
                    }

                    // fastblur may return the same bitmap. The original is recycled only when a
                    // different one comes back, so the bitmap handed on is never a recycled one.
                    if (captureConfig.isNeedBlur()) {
                        Bitmap newBitmap = Blur.fastblur(mContext, bitmap, captureConfig.getRadius());    // 模糊图片
                        if (!bitmap.equals(newBitmap)) {
                            bitmap.recycle();
                        }
                        bitmap = newBitmap;
                    }

                    // Without a callback, the bitmap is dropped.
                    if (captureConfig.getCallback() != null) {
                        captureConfig.getCallback().onCapture(bitmap);
                    }

                    } finally {
                    // Releases the offscreen target whether or not the capture succeeded.
                    rt.getTexture().shouldRecycle(true);
                    TextureManager.getInstance().taskRemove(rt.getTexture());
                    rt.deinit();
                    }
                } catch (Throwable e) {
                    // Any failure, including a null config, ends here and is only logged.
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    private void replaceRenderModelAsync(final RenderModel renderModel, final ACallback callback, final boolean shouldDestory) {
        // The source is read when the task is queued. The queued task builds the new model for it
        // and gives it the holder's current textures before swapping it into the scene.
        final ISource source = mSourceManager.getCurrentSource();
        internalOfferTask(new AFrameTask() {
            @Override
            protected void doTask() {
                Insta360Log.i("xym_test","replaceRenderModel begin:"+Thread.currentThread().getName());
                // 加载新model
                renderModel.buildModel(Insta360PanoRenderer.this, source);
                renderModel.updateTexture(mTextureHolder.getTexture(), mTextureHolder.getSecondaryTexture());
                mRenderModelScene.removeChildNow(mRenderModel);
                // The old model is destroyed only when asked and only if it is a different object,
                // so replacing a model with itself never destroys it.
                if (shouldDestory&&!renderModel.equals(mRenderModel)) {
                    destroyObject(mRenderModel);
                }
                mRenderModelScene.addChildNow(renderModel);
                // The scene switches to the new model's camera and reloads before mRenderModel is
                // updated.
                mRenderModelScene.switchCamera(renderModel.getCamera());
                mRenderModelScene.reload();
                mRenderModel = renderModel;
                // Runs after mRenderModel is updated so the strategy reaches the new model's
                // camera. The callback then runs on the same task thread.
                setRenderEffectStrategyRightNow(mRenderEffectStrategy);
                if (callback != null) {
                    callback.callback();
                }
                Insta360Log.i("xym_test","replaceRenderModel end:"+Thread.currentThread().getName());
            }
        });
    }

    private void destroyObject(Object3D object) {
        // Null-safe destroy of a scene object.
        if (object != null) {
            Log.i("ggggg", "lastRenderModel.destroy() begin!");
            object.destroy();
            Log.i("ggggg", "lastRenderModel.destroy() end!");
        }
    }

    /**
     * 切换 Model
     */
    public void replaceRenderModel(final RenderModel renderModel, final ACallback callback, final boolean shouldDestory) {
        // Before the first model build, a background thread waits on the semaphore until
        // initModelBySource releases it, then queues the replacement. Each waiting call takes one
        // permit, so a second early call waits for another build. On interrupt it logs and
        // replaces anyway.
        if (!mModelInitialized) {
            // model 尚未初始化时，新开线程阻塞等待初始化完成后，再加载新model
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mModelInitSemaphore.acquire();
                    } catch (InterruptedException e) {
                        Log.e(TAG, e.getMessage());
                    }

                    replaceRenderModelAsync(renderModel, callback, shouldDestory);
                }
            }).start();
        } else {
            replaceRenderModelAsync(renderModel, callback, shouldDestory);
        }
    }

    /**
     * 设置model后再开始使用该源
     *
     * @param renderModel 源在新model中的渲染model
     * @param source      源
     * @param callback
     */
    public void setRenderModelAndStartSource(final RenderModel renderModel, final ISource source, final ACallback callback) {
        // Computed once before anything changes, because the replaceRenderModel callback needs to
        // know whether the source was already started.
        final boolean needStartSourceFirst = !mModelInitialized;
        // Without a built model, the new model, its camera and the strategy are set first and the
        // source starts right away. The replacement then builds the model once the source load
        // releases the semaphore.
        if (needStartSourceFirst) {
            mRenderModel = renderModel;
            mRenderModelScene.switchCamera(mRenderModel.getCamera());
            internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    setRenderEffectStrategyRightNow(mRenderEffectStrategy);
                }
            });
            mSourceManager.start(source);
        }
        // 先把源切换过来
        mSourceManager.setCurrentSource(source);
        replaceRenderModel(renderModel, new ACallback() {
            @Override
            public void callback() {
                // For an existing model the source starts only after the new model has been
                // swapped in.
                if (!needStartSourceFirst)
                    mSourceManager.start(source);

                if (callback != null)
                    callback.callback();
            }
        });
    }

    public void replaceRenderModel(final RenderModel renderModel, ACallback callback) {
        // Keeps the old model object alive.
        replaceRenderModel(renderModel, callback, false);
    }

    /**
     * Resets the controller and returns its first holder, or null when it has none. The reset is a
     * side effect of every non-empty lookup.
     */
    private ATransformable3D getHolder(IPanoController controller) {
        if (controller != null) {
            if (controller.getHolders() != null && controller.getHolders().length > 0) {
                controller.reset();
                return controller.getHolders()[0];
            }
        }
        return null;
    }

    /**
     * Picks the object whose orientation a strategy change adjusts. With no gesture or
     * head-tracker controller it is the render model. With only a head tracker it is null so the
     * tracked view is left as is. With a gesture controller it is that controller's first holder,
     * whatever either controller's enabled state.
     */
    private ATransformable3D getRenderEffectHolder() {
        ATransformable3D renderEffectHolder = mRenderModel;
        IPanoController gestureController = mControllerManager.getControllerByClass(GestureController.class);
        IPanoController headTrackerController = mControllerManager.getControllerByClass(HeadTrackerController.class);
        if (gestureController != null && headTrackerController == null) {
            renderEffectHolder = getHolder(gestureController);
        } else if (gestureController == null && headTrackerController != null) {
            // 不重置HeadTracker的视角
            renderEffectHolder = null;
        } else if (gestureController != null && headTrackerController != null) {
            if (gestureController.isEnabled() && !headTrackerController.isEnabled()) {
                renderEffectHolder = getHolder(gestureController);
            } else if (!gestureController.isEnabled() && !headTrackerController.isEnabled()) {
                // 无论哪个起作用，都要矫正视角
                renderEffectHolder = getHolder(gestureController);
            } else {
                // 无论哪个起作用，都要矫正视角
                renderEffectHolder = getHolder(gestureController);
            }
        }
        return renderEffectHolder;
    }

    /**
     * 用动画形式过渡，动画期间暂停播放并禁用控制器
     */
    public void setRenderEffectStrategyWithAnimation(IRenderEffectStrategy strategy) {
        Insta360Log.i("xym_test","setRenderEffectStrategyWithAnimation:"+Thread.currentThread().getName());
        final IRenderEffectStrategy lastStrategy = mRenderEffectStrategy;

        // 只处理当前被控制的对象
        ATransformable3D transformable = getRenderEffectHolder();

        // With no previous strategy or no holder to animate, it falls back to the queued
        // non-animated change.
        if (lastStrategy == null || transformable == null) {
            setRenderEffectStrategy(strategy);
        } else {
            // Stops any running switch animation and waits for it before starting a new one.
            if (mAnimator != null) {
                mAnimator.stopAndWait();
                mAnimator = null;
            }

            mAnimator = new Animator(1000);

            IPanoController hController = mControllerManager.getControllerByClass(HeadTrackerController.class);
            // With an enabled head tracker, the incoming strategy's X degree is set to zero.
            if (hController != null && hController.isEnabled())
                strategy.setDegreeX(0);

            // The animation covers the holder and the model's camera for the current screen type,
            // over progress 0 to 1 with deceleration.
            IFrameAnimation animation = new FrameStrategySwitchAnimation(transformable, mRenderModel.getCamera(), strategy, mBaseScreen.getScreenType(), 0, 1);
            animation.setInterpolator(new DecelerateInterpolator());
            mAnimator.addFrameAnimation(animation);

            mAnimator.setAnimationListener(new Animator.AnimationListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // During the animation the controllers are disabled and a playing player is
                    // paused. mIsPlayerStarted records whether playback was paused.
                    if (mControllerManager != null)
                        mControllerManager.setEnabled(false);
                    mIsPlayerStarted = false;
                    if (mTextureHolder != null) {
                        if (mTextureHolder.getPlayerDelegate() != null)
                            if (mTextureHolder.getPlayerDelegate().isPlaying()) {
                                mTextureHolder.getPlayerDelegate().pause();
                                mIsPlayerStarted = true;
                            }

                    }
                }

                @Override
                public void onAnimationEnd(Animator animator, boolean finish) {
                    // Controllers are re-enabled whether or not the animation finished, and
                    // playback resumes only if onAnimationStart paused it.
                    if (mControllerManager != null)
                        mControllerManager.setEnabled(true);
                    if (mIsPlayerStarted && mTextureHolder != null) {
                        if (mTextureHolder.getPlayerDelegate() != null)
                            mTextureHolder.getPlayerDelegate().start();
                    }
                }

                @Override
                public void onAnimationProgress(Animator animator, double d) {

                }
            });
            mAnimator.start();
            // The field is assigned as soon as the animation starts, so getRenderEffectStrategy
            // reports the new strategy during the transition.
            mRenderEffectStrategy = strategy;
        }
    }

    public IRenderEffectStrategy getRenderEffectStrategy() {
        return mRenderEffectStrategy;
    }

    /**
     * Applies the strategy on the calling thread. It needs mRenderModel and mBaseScreen to be
     * non-null, and it reads field of view and camera distance for the current screen type.
     */
    private void setRenderEffectStrategyRightNow(IRenderEffectStrategy strategy) {
        mRenderEffectStrategy = strategy;
        mRenderModel.getCamera().setFieldOfView(mRenderEffectStrategy.getFov(mBaseScreen.getScreenType()));
        mRenderModel.getCamera().setZ(mRenderEffectStrategy.getCameraDistance(mBaseScreen.getScreenType()));
        ATransformable3D renderEffectHolder = getRenderEffectHolder();
        if (renderEffectHolder != null)
            renderEffectHolder.setOrientation(mRenderEffectStrategy.changeDefaultOrientation(renderEffectHolder.getOrientation()));
    }

    @Override
    public synchronized void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        // Listener and model hear of the new size only after the base class has handled it.
        super.onRenderSurfaceSizeChanged(gl, width, height);
        if (mRenderListener != null)
            mRenderListener.onRenderSurfaceSizeChanged(width, height);
        if (mRenderModel != null)
            mRenderModel.onSurfaceSizeChanged(width, height);
    }

    /**
     * 设置渲染策略
     *
     * @param strategy 渲染策略
     */
    public void setRenderEffectStrategy(IRenderEffectStrategy strategy) {
        Insta360Log.i("xym_test","setRenderEffectStrategy:"+Thread.currentThread().getName());
        // The field is assigned at once and read again when the task runs, so if several calls
        // come before the task, the last strategy is the one applied.
        mRenderEffectStrategy = strategy;
        internalOfferTask(new AFrameTask() {
            @Override
            protected void doTask() {
                mRenderModel.getCamera().setFieldOfView(mRenderEffectStrategy.getFov(mBaseScreen.getScreenType()));
                mRenderModel.getCamera().setZ(mRenderEffectStrategy.getCameraDistance(mBaseScreen.getScreenType()));
                ATransformable3D renderEffectHolder = getRenderEffectHolder();
                if (renderEffectHolder != null)
                    renderEffectHolder.setOrientation(mRenderEffectStrategy.changeDefaultOrientation(renderEffectHolder.getOrientation()));
            }
        });

    }

    public BaseScreen getRenderScreen() {
        return mBaseScreen;
    }

    public MenuManager getMenuManager() {
        return mMenuManager;
    }
    /**
     * 释放所有对象
     */
    @Override
    public void onDestroy() {
        Insta360Log.i("xym_test","onDestroy:"+Thread.currentThread().getName());
        // Resources are released after the base class and the fields are nulled. onTouchEvent and
        // onRender check mControllerManager for null, so controller dispatch stops after destroy.
        super.onDestroy();

        mSourceManager.release();
        mSourceManager = null;

        mControllerManager.release();
        mControllerManager = null;

        mPlayerFactory = null;

        mStrategyAnimation = null;

        mRenderEffectStrategy = null;

        mBaseScreen.release();
        mBaseScreen = null;

        mFrameAvailableListener = null;

        mMenuManager.destroy();
        mMenuManager = null;
    }

    public void setOnRenderListener(OnRenderListener renderListener) {
        // Null removes the listener.
        this.mRenderListener = renderListener;
    }

    /**
     * Callbacks from onRender, which brackets each frame with onRenderBefore and onRenderAfter,
     * and from onRenderSurfaceSizeChanged after the base class has handled a resize.
     */
    public interface OnRenderListener {
        void onRenderBefore();

        void onRenderSurfaceSizeChanged(int width, int height);

        void onRenderAfter();
    }

}
