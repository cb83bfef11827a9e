/*
 * Renders decoded video textures into thumbnail-sized output through an Insta360PanoRenderer,
 * serving as the texture filter of the one-shot thumbnail exporter. It handles one or two input
 * streams and chooses a stitch, planar or VR180 single-lens model from the constructor's model
 * type. Setters store the inputs and gyro options; init builds the renderer from them and draws
 * once. filter then rebinds the primary texture, and the secondary texture when present, applies a
 * gyro post matrix and draws each frame. deinit releases the renderer. Setters must precede init,
 * and filter is valid only between init and deinit.
 */
package com.melsatra.insta360.progressbar.thumbnail;

import com.melsatra.insta360.sdk.render.renderer.filter.IPanoComponent;
import com.melsatra.insta360.sdk.render.util.CameraUtils;
import com.melsatra.insta360.arutils.utils.MatrixUtil;
import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.arvmedia.exporter.TextureFilter;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.GyroStabilizerDecoder;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180_3DSingleLenModel;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;

import java.nio.ByteBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.cameras.OrthographicCamera;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.rajawali3d.postprocessing.passes.RenderPass;

public class PanoThumbnailFilter implements TextureFilter {

    private Context context;
    private Insta360PanoRenderer renderer;
    private int targetWidth;
    private int targetHeight;
    private String[] inputUrls;
    private boolean stitchFlag = false;
    private boolean gyroStabilize = true;
    /**
     * Passed to the gyro decoder's constructor, so it only matters if set before init.
     */
    private boolean gyroReverse = false;
    private ISource source;
    private GyroStabilizerDecoder gyroDecoder;
    /**
     * Passed to the gyro decoder as its smoothing value; the exporter fills it from the task's
     * timelapse step.
     */
    private double smoothing;
    /**
     * 0 or 1 select stitch or planar by source offset, 2 selects the VR180 single-lens model, and
     * any other value a plain planar model.
     */
    private int modelType;

    public PanoThumbnailFilter(Context c, int modelType){
        context = c;
        this.modelType = modelType;
    }

    private Insta360PanoRenderer createRenderer(){
        Insta360PanoRenderer presenter = new Insta360PanoRenderer(context);
        // The decoder is built from the first input url's data only, even for two-stream input.
        if(source.getType() == SOURCE_TYPE.VIDEO && gyroStabilize){
            gyroDecoder = new GyroStabilizerDecoder(source.getData().toString(), 0, smoothing, gyroReverse, null);
        }

        RenderModel model = null;
        if (modelType == 0 || modelType == 1) {
            if (source.hasOffset()) {
                // The shader stitch model is tied to the same decoder condition that later makes
                // filter set a post matrix.
                if (gyroDecoder != null && gyroDecoder.isDefaultApplyed()) {
                    model = new ShaderPlanarStitchModel(presenter.getId(), stitchFlag);
                } else {
                    model = new PlanarStitchModel(presenter.getId(), stitchFlag);
                }
            } else {
                model = new PlanarModel(presenter.getId(), 4f, 4 * source.getHeight() / (float) source.getWidth());
            }
        } else if (modelType == 2) {
            model = new VR180_3DSingleLenModel(presenter.getId());
            ((VR180_3DSingleLenModel) model).setEnableLenIndex(1);
        } else {
            model = new PlanarModel(presenter.getId(), 4f, 4 * source.getHeight() / (float) source.getWidth());
        }

        int width = source.getWidth();
        // Two inputs are treated as side-by-side halves of one frame, so the width used for the
        // ratio doubles: two 2880x2880 streams give 5760 and ratio 2.
        if(inputUrls != null && inputUrls.length == 2){
            width *= 2;
        }
        float sourceRatio = (width * 1.0f) / source.getHeight();
        float dstRatio = (targetWidth * 1.0f) / targetHeight;
        if(dstRatio != sourceRatio){
            Log.i("ARVMediaThumbnailCF", "vr=" + dstRatio + " sr=" + sourceRatio + " m=" + source.getModelType());
            if(source.getModelType() == MODEL_TYPE.SPHERICAL_TOP_BOTTOM){
                // With target ratio 4 this is 4 - 1 = 3, moving the model down by 1.5.
                float height = 4f - 4f / dstRatio;
                model.setY(-height / 2);
            }else if(source.getModelType() == MODEL_TYPE.SPHERICAL_LEFT_RIGHT){
                // For source ratio 2 and target ratio 1, width1 is 1 and the model shifts left by
                // 1.
                float width1 = 1.0f * sourceRatio - 1.0f * dstRatio;
                model.setX(-width1);
            }else if(source.getModelType() == MODEL_TYPE.SPHERICAL_MONO){
            }else if(source.getModelType() == MODEL_TYPE.NORMAL){
                // The casts assume a PlanarRenderModel with a PlanarCamera and throw for the VR180
                // or stitch models.
                CameraUtils.PlanarCamera c = (CameraUtils.PlanarCamera)model.getCamera();
                final PlanarRenderModel pm = (PlanarRenderModel) model;
                double wr = pm.getWidth();
                double hr = pm.getHeight();
                // A 4 by 2 plane for a 1:1 target becomes 2 by 2; for a 4:1 target it becomes 4 by
                // 1.
                if(dstRatio > sourceRatio){
                    hr = wr / dstRatio;
                }else{
                    wr = hr * dstRatio;
                }
                c.setDstWidthAndHeight(wr, hr);
                c.setProjectionMatrix((int) wr, (int) hr);
            }
        }

        presenter.init(new FishEyeStrategy(), null, model, new SingleScreen());
        return presenter;
    }

    /**
     * Wraps the decoder's array in a Matrix4 and transposes it for use as the post matrix.
     */
    private Matrix4 buildMatrix(float[] gyroMatrix) {
        Matrix4 matrix4;
        if (gyroMatrix == null) {
            matrix4 = new Matrix4();
        }
        matrix4 = new Matrix4(gyroMatrix);
        matrix4.transpose();

        // For the VR180 model the matrix is further combined with a fixed 4x4 array through
        // MatrixUtil.dotMultiply before use.
        if (modelType == 2) {
            float[] keepLeftRightMatrixArray = {
                    1, 1, -1, 1,
                    1, 1, -1, 1,
                    -1, -1, 1, 1,
                    1, 1, 1, 1
            };
            Matrix4 keepLeftRightMatrix = new Matrix4(keepLeftRightMatrixArray);
            MatrixUtil.dotMultiply(matrix4, keepLeftRightMatrix);
        }
        return matrix4;
    }


    public void setSmoothing(double s){
        smoothing = s;
    }

    public void setTargetSize(int w, int h){
        targetWidth = w;
        targetHeight = h;
    }

    public void setStitchFlag(boolean f){
        stitchFlag = f;
    }

    /**
     * Only the first url is parsed into the source; an empty array throws here. The array's length
     * decides dual-stream handling everywhere else.
     */
    public void setInputUrls(String[] urls){
        inputUrls = urls;
        source = SourceFactory.create(urls[0]);
    }

    public void setGyroStabilize(boolean b){
        gyroStabilize = b;
    }

    public void setGyroReverse(boolean b){
        gyroReverse = b;
    }

    @Override
    public void deinit() {
        if(renderer != null){
            renderer.onPause();
            renderer.onDestroy();
            renderer.onRenderSurfaceDestroyed(null);
            renderer = null;
        }
    }

    @Override
    public int filter(Frame f) {
        EGLContext c = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();
        renderer.getTextureHolder().getTexture().setTextureId(f.textureId);
        // The secondary texture is rebound only for two inputs and a positive secondary id, so a
        // zero id keeps the previously bound one.
        if(inputUrls != null && inputUrls.length == 2 && f.secTextureId > 0){
            renderer.getTextureHolder().getSecondaryTexture().setTextureId(f.secTextureId);
        }

        if (gyroDecoder != null && gyroDecoder.isDefaultApplyed()) {
            // Converts the frame's millisecond time to microseconds for the decoder.
            float[] gyroMatrix = gyroDecoder.getMatrix(f.rawPtsMs * 1000L, true);
            if (gyroMatrix != null) {
                Matrix4 matrix4 = buildMatrix(gyroMatrix);
                Log.i("xym", "matrix4:"+matrix4 + " framePtsUs:" + f.rawPtsMs * 1000L);
                renderer.getRenderModel().setPostMatrix(matrix4);
            }
        }

        renderer.onRenderFrame((GL10) c.getGL());

        // Leaves culling and depth testing off in the shared GL state after drawing.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        return 0;
    }

    @Override
    public DashBoardImage getDashboardData(long framePtsUs) {
        return null;
    }

    @Override
    public int init(int oesTextureId, int i, int width, int height, boolean isTextureId, int targetFb, boolean rotated) {
        // Relies on the EGL context current on the calling thread.
        EGLContext c = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();
        renderer = createRenderer();
        // Resume, create surface, then size it to the target, in that order, before any drawing.
        renderer.onResume();
        renderer.onRenderSurfaceCreated(null, (GL10)c.getGL(), -1, -1);
        renderer.onRenderSurfaceSizeChanged((GL10)c.getGL(), targetWidth, targetHeight);

        TextureSource inputTexture = (TextureSource)SourceFactory.createSourceFromTexture(oesTextureId, i);
        if(source != null){
            // Applies the file's offset to the texture source so stitching uses the file's
            // parameters.
            inputTexture.updateOffset(source.getOffset());
        }
        inputTexture.setIsOESTexture(isTextureId);
        // Marks the texture source as dual stream exactly when two urls were given, matching the
        // doubled width used in createRenderer.
        inputTexture.setDualStream(inputUrls != null && inputUrls.length == 2);
        renderer.setTextureDirty(inputTexture);

        renderer.getPostProcessingManager().setTargetFb(targetFb);
        List<IPostProcessingComponent> components = renderer.getPostProcessingManager().getComponents();
        // Only the last post-processing component receives the rotation flag; an empty list
        // throws.
        IPostProcessingComponent component = components.get(components.size() - 1);
        if (component instanceof IPanoComponent) {
            ((IPanoComponent) component).setRotated(rotated);
        }
        if (component instanceof RenderPass) {
            renderer.getRenderModel().setBackSided(rotated);
        }

        // Draws one frame at init so the target framebuffer has content before the first filter
        // call.
        renderer.onRenderFrame((GL10) c.getGL());
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        return 0;
    }

    @Override
    public void tailClearRGBA(ByteBuffer buffer, int width, int height) {

    }

    @Override
    public void tailClearI420(ByteBuffer y, ByteBuffer u, ByteBuffer v, int stride, int height) {

    }

    @Override
    public void tailClearNV12(ByteBuffer y, ByteBuffer uv, int stride, int height) {

    }
}
