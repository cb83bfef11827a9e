/*
 * Drives a panorama renderer as a TextureFilter, turning input textures into rendered frames in
 * the caller's framebuffer. setInput and setTargetSize must come before init. init builds the
 * renderer from the export parameters (effect strategy, render model and post-processing filter
 * passes), binds it to the current EGL context and draws one frame. Each filter call swaps in the
 * frame's texture ids, applies the pre-matrix and an optional gyro matrix, then renders again.
 * deinit tears the renderer down.
 */
package com.melsatra.insta360.export2.thumb;

import com.melsatra.insta360.sdk.render.renderer.filter.IPanoComponent;
import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.arvmedia.exporter.TextureFilter;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.BidirectionalGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.GyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.IGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.MetaUtil;
import com.melsatra.insta360.export2.render.FilterParam;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180SingleSphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.BaseRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;

import java.nio.ByteBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.rajawali3d.postprocessing.passes.RenderPass;

public class ThumbExportFilter implements TextureFilter {
    private Context mContext;
    private ThumbExportParam mExportParam;

    private Insta360PanoRenderer mRenderer;

    /**
     * Created lazily by the first filter call that needs gyro, then reused for every later frame.
     */
    private IGyroStabilizerDecoder mGyroDecoder;

    private static final String TAG = "ARVMediaThumbnailCF";
    /**
     * Exactly two entries marks dual-stream input, which turns on the secondary texture in init
     * and filter.
     */
    private String[] mUrls;

    /**
     * Used as the render surface size in init; if setTargetSize is not called first, both stay 0.
     */
    private int mTargetWidth;
    private int mTargetHeight;

    /**
     * Its offset is copied onto the texture source in init, and for image input it also feeds the
     * seamless worker.
     */
    private ISource mSource;

    public ThumbExportFilter(Context context, ThumbExportParam param) {
        mContext = context;
        mExportParam = param;
    }

    public void setInput(String[] urls) {
        mUrls = urls;
        // Only the first URL is used here, so a null or empty array throws.
        mSource = SourceFactory.create(mUrls[0]);
    }

    public void setTargetSize(int width ,int height) {
        mTargetWidth = width;
        mTargetHeight = height;
    }

    @Override
    public int init(int width, int format, int stride, int height, boolean shouldFlip, int targetFb, boolean usePbo) {
        mRenderer = createRenderer();
        // The last pass of the post-processing chain writes into the framebuffer the caller
        // supplies.
        mRenderer.getPostProcessingManager().setTargetFb(targetFb);

        // Uses whatever EGL context is current on the calling thread, so init, filter and deinit
        // must run on that GL thread.
        final EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext eglContext = egl.eglGetCurrentContext();
        mRenderer.onResume();
        // The surface is created with placeholder sizes of -1, and the real target size is applied
        // on the next call.
        mRenderer.onRenderSurfaceCreated(null, (GL10) eglContext.getGL(), -1 ,-1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) eglContext.getGL(), mTargetWidth ,mTargetHeight);
        TextureSource source = (TextureSource) SourceFactory.createSourceFromTexture(width, format);
        if (mSource != null) {
            source.updateOffset(mSource.getOffset());
        }
        // The shouldFlip argument is what marks the texture as OES.
        source.setIsOESTexture(shouldFlip);
        // One or three URLs both give single stream; only a length of exactly two gives dual
        // stream.
        if (mUrls == null || mUrls.length!= 2) {
            source.setDualStream(false);
        } else {
            source.setDualStream(true);
        }
        // The seamless worker is set up only for image-type input, and the cast requires mSource
        // to be an ImageSource.
        if (source.getType() == SOURCE_TYPE.IMAGE && mSource != null) {
            mRenderer.getSeamlessWorker().init(width, height, mSource.getOffset());
            mRenderer.getSeamlessWorker().setImageSource((ImageSource)mSource);
        }
        mRenderer.setTextureDirty(source);

        List<IPostProcessingComponent> effects = mRenderer.getPostProcessingManager().getComponents();
        // Only the last component in the post-processing chain is adjusted for the shot
        // orientation.
        IPostProcessingComponent renderEffect = effects.get(effects.size() - 1);
        // usePbo acts as the shot flag: it rotates a pano component, or for a plain render pass it
        // makes the model back-sided.
        boolean isShot = usePbo;
        if (renderEffect instanceof IPanoComponent) {
            ((IPanoComponent) renderEffect).setRotated(isShot);
        }
        if (renderEffect instanceof RenderPass) {
            mRenderer.getRenderModel().setBackSided(isShot);
        }
        // A frame is rendered at once so the renderer's GL state exists before the first filter
        // call.
        mRenderer.onRenderFrame((GL10) eglContext.getGL());
        // Culling and depth testing are switched off after every render, so the caller's later
        // drawing does not inherit them.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    @Override
    public int filter(Frame inputFrame) {
        final EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext eglContext = egl.eglGetCurrentContext();
        // init must run first, otherwise mRenderer is null here.
        mRenderer.getTextureHolder().getTexture().setTextureId(inputFrame.textureId);
        // A secondary texture id of 0 or less is treated as absent, even for dual-stream input.
        if (mUrls != null && mUrls.length == 2 && inputFrame.secTextureId > 0) {
            mRenderer.getTextureHolder().getSecondaryTexture().setTextureId(inputFrame.secTextureId);
        }

        // The pre-matrix is reapplied on every frame whenever the parameters supply one.
        Matrix4 matrix = mExportParam.getPreMatrix();
        if (matrix != null) {
            mRenderer.getRenderModel().setPreMatrix(matrix);
        }

        if (this.mGyroDecoder == null && this.mExportParam.isNeedGyro()) {
            this.mGyroDecoder = new BidirectionalGyroStabilizerDecoder(this.mExportParam.getInputUrl()[0], this.mExportParam.getGyroInputType(), false);
        }

        if (this.mExportParam.isNeedGyro() && this.mGyroDecoder != null && this.mExportParam.isNeedGyro()) {
            // Milliseconds become microseconds as a long, so 40 ms becomes 40000; the long literal
            // keeps large timestamps from overflowing int.
            float[] m = this.mGyroDecoder.getMatrix(inputFrame.rawPtsMs * 1000l, true);
            if (m != null) {
                // If the decoder returns no matrix, the previous post-matrix stays in effect.
                Matrix4 gyroM = this.getMatrix(m);
                this.mRenderer.getRenderModel().setPostMatrix(gyroM);
            }
        }

        mRenderer.onRenderFrame((GL10) eglContext.getGL());
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    @Override
    public void deinit() {
        // Calling deinit before init, or a second time, does nothing.
        if (mRenderer != null) {
            mRenderer.onPause();
            mRenderer.onDestroy();
            mRenderer.onRenderSurfaceDestroyed(null);
            mRenderer = null;
        }
    }

    /**
     * No dashboard overlay is produced for these frames.
     */
    @Override
    public DashBoardImage getDashboardData(long rawPtsUs) {
        return null;
    }

    /**
     * The tail-clear hooks for I420, NV12 and RGBA buffers leave the buffers unchanged.
     */
    @Override
    public void tailClearI420(ByteBuffer buffer, ByteBuffer buffer1, ByteBuffer buffer2, int width, int height) {

    }

    @Override
    public void tailClearNV12(ByteBuffer buffer, ByteBuffer buffer1, int width, int height) {

    }

    @Override
    public void tailClearRGBA(ByteBuffer buffer, int width, int height) {

    }

    /**
     * Wraps the decoder's 16 floats in a Matrix4 and transposes it, so element i*4+j ends up at
     * row j, column i.
     */
    private Matrix4 getMatrix(float[] m) {
        if (m == null) {
            Matrix4 matrix4 = new Matrix4();
        }
        Matrix4 matrix4 = new Matrix4(m);
        matrix4.transpose();
        return matrix4;
    }

    private Insta360PanoRenderer createRenderer() {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(mContext);
        // Seamless processing is switched on or off before renderer init, as the export parameters
        // request.
        renderer.getSeamlessWorker().setEnabled(mExportParam.useSeamless());
        // The strategy and model chosen below decide the projection; output always goes to a
        // single screen.
        renderer.init(createRenderEffectStrategy(), null, createRenderModel(renderer), new SingleScreen());
        List<FilterParam> paramList = mExportParam.getFilterParams();
        // Each filter parameter adds one pass, appended in list order, and parameters that yield
        // no filter are skipped; a null list throws.
        for (FilterParam param:paramList) {
            GPUImageFilter vf = param.createFilter(mContext);
            if (vf != null ) {
                RajawaliFilterAdapter filterPass = new RajawaliFilterAdapter(renderer, vf);
                renderer.getPostProcessingManager().addPass(filterPass);
            }
        }
        // Areas the model does not cover are rendered white.
        renderer.getRenderModelScene().setBackgroundColor(Color.parseColor("#ffffff"));
        return renderer;
    }

    private IRenderEffectStrategy createRenderEffectStrategy() {
        // Strategy codes for panoramic sources: 1 gives the custom strategy below, 3 little star,
        // 4 magic ball, and any other value fisheye. Non-panoramic sources always get fisheye with
        // its defaults.
        int strategy = mExportParam.getStrategyType();
        double defaultFOV = mExportParam.getFov();
        double defaultDistance = mExportParam.getDistance();
        Log.i("xxx","in batch task imp");
        if (mExportParam.isPanaSource()) {
            if (strategy != 1) {
                if (strategy == 3) {
                    // The custom FOV and distance are used only when both are positive; for
                    // example FOV 90 with distance 0 falls back to the default constructor.
                    return defaultFOV > 0.0d && defaultDistance > 0.0d ? new LittleStarStrategy(defaultFOV, defaultDistance, -1.0d, -1.0d, 0.0d) : new LittleStarStrategy();
                } else if (strategy == 4) {
                    return defaultFOV > 0.0d && defaultDistance > 0.0d ? new MagicBallStrategy(defaultFOV, defaultDistance) : new MagicBallStrategy();
                }
                return defaultFOV > 0.0d && defaultDistance > 0.0d ? new FishEyeStrategy(defaultFOV, defaultDistance) : new FishEyeStrategy();
            } else {
                // Unlike the branches above, this takes the FOV and distance as given, without a
                // positivity check. It replaces the default orientation only when an initial
                // orientation is supplied.
                return new BaseRenderEffectStrategy() {
                    @Override
                    protected void initParams() {
                        this.mNormalFov = defaultFOV;
                        this.mNormalDistance = defaultDistance;
                    }

                    @Override
                    public Quaternion changeDefaultOrientation(Quaternion defaultOrientation) {
                        if (mExportParam.getInitOrientation() != null) {
                            return mExportParam.getInitOrientation();
                        }
                        return super.changeDefaultOrientation(defaultOrientation);
                    }
                };
            }
        } else {
            return new FishEyeStrategy();
        }
    }

    private RenderModel createRenderModel(Insta360PanoRenderer renderer) {
        boolean needGyro = false;
        String id = renderer.getId();
        // A separate source is built from the export input URL, and a non-empty offset string
        // overrides its own offset.
        ISource inputSource = SourceFactory.create(mExportParam.getInputUrl()[0]);
        if (!TextUtils.isEmpty(mExportParam.getOffset())) {
            inputSource.updateOffset( mExportParam.getOffset());
        }
        // Panoramic output is planar. Without stitching, or without any lens offset, nothing needs
        // stitching, so the plain planar model is used.
        if (mExportParam.isPanoOutPut()) {
            if (!mExportParam.isNeedStitch()) {
                return new PlanarModel(id);
            }
            if (!inputSource.hasOffset()) {
                return new PlanarModel(id);
            }
            // Gyro-based stitching only applies to video sources
            GyroStabilizerDecoder gyroDecoder = inputSource.getType() == SOURCE_TYPE.VIDEO
                    ? new GyroStabilizerDecoder(mExportParam.getInputUrl()[0], mExportParam.getGyroInputType()) : null;
            // The decoder serves only as a check that the input is video; gyro is honoured only
            // for video.
            if (gyroDecoder != null) {
                needGyro = mExportParam.isNeedGyro();
            }
            // Gyro-enabled video gets the shader-based planar stitch model; everything else gets
            // the ordinary planar stitch model.
            return needGyro ? new ShaderPlanarStitchModel(renderer.getId(), mExportParam.isWaterProofOptimize()) : new PlanarStitchModel(renderer.getId(), mExportParam.isWaterProofOptimize());
        } else if (MetaUtil.isWorkOfEVOPano(mExportParam.getInputUrl()[0])) {
            return new VR180SphericalStitchModel(id, mExportParam.isWaterProofOptimize(), false);
        } else if (MetaUtil.isWorkOfEVO3D(mExportParam.getInputUrl()[0])) {
            return new VR180SingleSphericalStitchModel(id, mExportParam.isWaterProofOptimize());
        } else {
            // Input with a lens offset is stitched; input without one is mapped straight onto the
            // sphere.
            return  inputSource.hasOffset() ? new SphericalStitchModel(id, mExportParam.isWaterProofOptimize()) : new SphericalModel(id);
        }
    }
}
