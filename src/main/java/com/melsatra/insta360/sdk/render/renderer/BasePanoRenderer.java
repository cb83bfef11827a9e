/*
 * Base for panorama renderers on the Rajawali engine. Each frame goes through a post-processing
 * manager whose scene pass renders a RenderModelScene, and that scene draws its models layer by
 * layer through the screen object set by subclasses. The constructor wires the pass and sends the
 * last stage to framebuffer 0. onRenderSurfaceCreated captures the current EGL context and its
 * native handle. onRenderSurfaceSizeChanged stores the viewport size, builds the scene on its
 * first call and resizes the screen and post-processing on later calls. onDestroy stops rendering
 * and releases the seamless worker, render model and texture holder.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.MotionEvent;

import com.melsatra.insta360.arutils.utils.DownloadFileCache;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.checker.RenderChecker;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180DualSingleSphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;
import com.melsatra.nativeutils.NativeGlUtils;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.renderer.AFrameTask;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.ASceneFrameCallback;
import org.rajawali3d.scene.RajawaliScene;

abstract public class BasePanoRenderer extends RajawaliRenderer {

    private static final String TAG = "BasePanoRenderer";

    /**
     * Shared by all renderers in the process, so instances get distinct ids r1, r2, r3 in creation
     * order.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    /**
     * Names this renderer in logs and in the names of its textures and render targets.
     */
    private final String mId = "r" + sNextId.getAndIncrement();

    protected TextureHolder mTextureHolder;
    protected SourceManager mSourceManager;

    protected String mStrError;
    protected boolean mReducedMode = false;

    protected BaseScreen mBaseScreen;

    protected EGLContext mEGLContext;

    protected long mEGLContextNativeHandle;

    protected RenderModel mRenderModel;

    protected SeamlessWorker mSeamlessWorker = new SeamlessWorker();

    protected PanoPostProcessingManager mPostProcessingManager = new PanoPostProcessingManager(this);

    /**
     * getCurrentScene returns the scene made by the getNewDefaultScene override below, so this
     * cast holds. The field must be declared before mRenderPass, which reads it during
     * initialization.
     */
    protected RenderModelScene mRenderModelScene = (RenderModelScene) getCurrentScene();

    protected SceneRenderPass mRenderPass = new SceneRenderPass(mRenderModelScene, 0);

    protected RenderChecker mRenderChecker;

    public BasePanoRenderer(Context context) {
        super(context, true);

        // Field initializers have already run, so the manager and the scene pass exist. The pass
        // is added, then the final output is set to framebuffer 0, the default framebuffer that
        // reaches the screen.
        mPostProcessingManager.addPass(mRenderPass);
        setLastComponentRenderToScreen();

        mRenderChecker = new RenderChecker(getId(), false);
        Insta360Log.i(TAG, "init renderer " + getId());
    }

    public String getId() {
        return mId;
    }

    /**
     * Runs task on the GL thread before the next frame is drawn.
     */
    public boolean internalOfferTask(final Runnable task) {
        // Wrapping the Runnable in an AFrameTask puts it in the same queue as engine tasks. The
        // result is whatever the queue reports when the task is offered.
        return internalOfferTask(new AFrameTask() {
            @Override
            protected void doTask() {
                task.run();
            }
        });
    }

    @Override
    public boolean internalOfferTask(AFrameTask task) {
        return super.internalOfferTask(task);
    }

    @Override
    protected RajawaliScene getNewDefaultScene() {
        return new RenderModelScene(this);
    }

    public RenderModelScene getRenderModelScene() {
        return mRenderModelScene;
    }

    public SceneRenderPass getRenderPass() {
        return mRenderPass;
    }

    /**
     * Runs once, from the first onRenderSurfaceSizeChanged, after the viewport size is stored. The
     * screen and post-processing are sized to the surface here. With no render model the scene
     * keeps its current camera.
     */
    @Override
    public void initScene() {
        if (mRenderModel != null) {
            mRenderModelScene.switchCamera(mRenderModel.getCamera());
        }
        // mBaseScreen is used without a null check, so a subclass must assign it before the first
        // size change arrives.
        mBaseScreen.onSizeChanged(mDefaultViewportWidth, mDefaultViewportHeight);

        mPostProcessingManager.init(this, mDefaultViewportWidth, mDefaultViewportHeight);
    }

    public PanoPostProcessingManager getPostProcessingManager() {
        return mPostProcessingManager;
    }

    public void setLastComponentRenderToScreen() {
        mPostProcessingManager.setTargetFb(0);
    }

    @Override
    protected void onRender(long ellapsedRealtime, double deltaTime) {
        // The manager is null after onDestroy, so a frame that still arrives draws nothing.
        if (mPostProcessingManager != null) {
            mPostProcessingManager.render(ellapsedRealtime, deltaTime);
        }
    }

    public void onDestroy() {
        Insta360Log.i(TAG, "onDestroy " + getId());
        // Stops the frames; the textures and materials are freed when the surface goes away.
        stopRendering();

        if (mSeamlessWorker != null) {
            mSeamlessWorker.release();
            mSeamlessWorker = null;
        }
        if (mRenderModel != null) {
            mRenderModel.deInit();
            mRenderModel = null;
        }
        if (mTextureHolder != null) {
            mTextureHolder.release();
            mTextureHolder = null;
        }
        setFPSUpdateListener(null);
        mPostProcessingManager = null;
        DownloadFileCache.getInstance().destroy();
    }

    @Override
    public void onRenderSurfaceCreated(EGLConfig config, GL10 gl, int width, int height) {
        super.onRenderSurfaceCreated(config, gl, width, height);
        Insta360Log.i(TAG, " surface created  id:" + getId());
        Insta360Log.i("xym_test", "onRenderSurfaceCreated:" + Thread.currentThread().getName());
        EGL10 egl = (EGL10) EGLContext.getEGL();
        // Read on the GL thread while the context is current, so getEGLContext can hand it to
        // other code.
        mEGLContext = egl.eglGetCurrentContext();

        // The native handle comes from a native helper. If its class is missing, the error is
        // logged and the handle keeps its default of 0.
        try {
            mEGLContextNativeHandle = NativeGlUtils.getCurrentEglContextNativeHandle();
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "no class def found ARCompose JniUtils!!!!");
        }
    }

    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture surfaceTexture) {
        super.onRenderSurfaceDestroyed(surfaceTexture);
        Insta360Log.i("xym_test", "onRenderSurfaceDestroyed:" + Thread.currentThread().getName() + ", " + getId());
    }

    /**
     * Call this when the surface has changed.
     */
    @Override
    public synchronized void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        Insta360Log.i("xym_test", "onRenderSurfaceSizeChanged start width:" + width + " height:" + height + " " + Thread.currentThread().getName());
        Insta360Log.i(TAG, "onRenderSurfaceSizeChanged w:" + width + " height:" + height + " id:" + getId());
        Insta360Log.i("Insta", "onRenderSurfaceSizeChanged w:" + width + " height:" + height);
        mDefaultViewportWidth = width;
        mDefaultViewportHeight = height;
        // StickerManager holds the viewport size in static fields, so with several renderers the
        // one resized last decides the value.
        StickerManager.sViewPortWidth = mDefaultViewportWidth;
        StickerManager.sViewPortHeight = mDefaultViewportHeight;
        // A non-negative override size wins for the GL viewport only. The scene, screen and
        // post-processing still receive the surface size.
        setViewPort(
                mOverrideViewportWidth > -1 ? mOverrideViewportWidth : mDefaultViewportWidth,
                mOverrideViewportHeight > -1 ? mOverrideViewportHeight : mDefaultViewportHeight
        );
        // On the first call only, GL state is reset and the scene is built. mSceneInitialized is
        // still false here, so the resize branch below is skipped this time.
        if (!mSceneInitialized) {
            getCurrentScene().resetGLState();
            initScene();
            getCurrentScene().initScene();
        }

        // Without scene caching, textures, materials and scenes are reset on every call, including
        // straight after the first build.
        if (!getSceneCachingEnabled()) {
            mTextureManager.reset();
            mMaterialManager.reset();
            clearScenes();
        } else if (getSceneCachingEnabled() && mSceneInitialized) {
            mBaseScreen.onSizeChanged(mDefaultViewportWidth, mDefaultViewportHeight);

            if (mPostProcessingManager != null) {
                mPostProcessingManager.setSize(mDefaultViewportWidth, mDefaultViewportHeight);
            }
        }

        // Set after both branches, so the resize branch applies from the second call on. Rendering
        // is started on every call.
        mSceneInitialized = true;
        startRendering();
        Insta360Log.i("xym_test", "onRenderSurfaceSizeChanged end ");
    }

    public EGLContext getEGLContext() {
        return mEGLContext;
    }

    public long getEGLContextNativeHandle() {
        return mEGLContextNativeHandle;
    }

    public RenderModel getRenderModel() {
        return mRenderModel;
    }

    public SourceManager getSourceManager() {
        return mSourceManager;
    }

    public TextureHolder getTextureHolder() {
        return mTextureHolder;
    }

    public SeamlessWorker getSeamlessWorker() {
        return mSeamlessWorker;
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

    }

    @Override
    public void onTouchEvent(MotionEvent event) {

    }

    /**
     * A scene whose models live in its own list rather than among the scene's children. They are
     * drawn from the pre-draw callback by onManagedRender, using the material passed to render.
     */
    public class RenderModelScene extends RajawaliScene {

        /**
         * The models of this scene. They are added and removed at once (on the GL thread) and
         * drawn by onManagedRender, layer by layer of the screen.
         */
        private final List<Object3D> mModels = new CopyOnWriteArrayList<>();

        /**
         * Holds the material of the current render call, because the pre-draw callback receives
         * none and must still pass it on.
         */
        private Material mSceneMaterial;

        public RenderModelScene(RajawaliRenderer renderer) {
            super(renderer);
            // Once the scene has cleared its buffers and set up its camera, the models are drawn.
            registerFrameCallback(new ASceneFrameCallback() {
                @Override
                public void onPreFrame(long sceneTime, double deltaTime) {
                }

                @Override
                public void onPreDraw(long sceneTime, double deltaTime) {
                    onManagedRender(mSceneMaterial);
                }

                @Override
                public void onPostFrame(long sceneTime, double deltaTime) {
                }

                // The served scene walks its pre-draw callbacks only as far as the number of its
                // pre-frame callbacks, so this callback is registered as both.
                @Override
                public boolean callPreFrame() {
                    return true;
                }

                @Override
                public boolean callPreDraw() {
                    return true;
                }
            });
        }

        @Override
        public void render(long ellapsedTime, double deltaTime, RenderTarget renderTarget, Material sceneMaterial) {
            // Stored before super.render because the pre-draw callback fires inside that call.
            mSceneMaterial = sceneMaterial;
            super.render(ellapsedTime, deltaTime, renderTarget, sceneMaterial);
        }

        public RajawaliRenderer getRenderer() {
            return mRenderer;
        }

        public boolean addChildNow(Object3D child) {
            // Duplicates are rejected, so a model added twice is drawn once and the second add
            // returns false.
            return !mModels.contains(child) && mModels.add(child);
        }

        public boolean removeChildNow(Object3D child) {
            return mModels.remove(child);
        }

        /**
         * Draws with this camera from now on (switchCamera waits for the next frame).
         */
        public void setCamera(Camera camera) {
            mCamera = camera;
        }

        /**
         * Draws the models of the scene with its camera, using material for those that have
         * none of their own.
         */
        public void renderChildren(Material material) {
            Camera camera = getCamera();
            Matrix4 projection = camera.getProjectionMatrix();
            Matrix4 view = camera.getViewMatrix();
            // Projection times view is computed once per call and shared by every model drawn
            // below.
            Matrix4 viewProjection = projection.clone().multiply(view);
            for (Object3D child : mModels) {
                child.render(camera, viewProjection, projection, view, material);
            }
        }

        protected void onManagedRender(Material material) {
            List<BaseScreen.RenderLayer> renderLayers = mBaseScreen.getRenderLayers();
            // With the VR180 dual stitch model and exactly two layers, lens i is enabled on the
            // model before layer i is drawn, so layer 0 shows lens 0 and layer 1 shows lens 1. In
            // every other case the layers are drawn without selecting a lens.
            if (getRenderer() instanceof Insta360PanoRenderer &&
                    ((Insta360PanoRenderer) getRenderer()).getRenderModel() instanceof VR180DualSingleSphericalStitchModel &&
                    renderLayers.size() == 2) {
                VR180DualSingleSphericalStitchModel model =
                        (VR180DualSingleSphericalStitchModel) ((Insta360PanoRenderer) getRenderer()).getRenderModel();
                for (int i = 0; i < renderLayers.size(); i++) {
                    model.setEnableLenIndex(i);
                    mBaseScreen.onRenderBefore(i, BasePanoRenderer.this, renderLayers.get(i), getCamera());
                    mBaseScreen.onRender(i, BasePanoRenderer.this, renderLayers.get(i), material);
                    mBaseScreen.onRenderAfter(i);
                }
            } else {
                for (int i = 0; i < renderLayers.size(); i++) {
                    mBaseScreen.onRenderBefore(i, BasePanoRenderer.this, renderLayers.get(i), getCamera());
                    mBaseScreen.onRender(i, BasePanoRenderer.this, renderLayers.get(i), material);
                    mBaseScreen.onRenderAfter(i);
                }
            }
        }
    }
}
