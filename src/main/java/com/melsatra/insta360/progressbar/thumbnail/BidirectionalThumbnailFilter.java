/*
 * Renders each decoded video frame texture into a thumbnail-sized target through an
 * Insta360PanoRenderer, for use as the texture filter of the strategy-based exporter. The setters
 * record the input file, target size and flags; init then builds the renderer and its model from
 * them, binds the incoming texture and draws once. After that, filter rebinds each new frame's
 * texture, applies a gyro correction matrix when a decoder is active, and draws again, until
 * deinit tears the renderer down. The setters must run before init, and filter only works between
 * init and deinit.
 */
package com.melsatra.insta360.progressbar.thumbnail;

import com.melsatra.insta360.sdk.render.renderer.filter.IPanoComponent;
import com.melsatra.insta360.sdk.render.util.CameraUtils;
import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.arveditor.filter.TextureFilter;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.BidirectionalGyroStabilizerDecoder;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.cameras.OrthographicCamera;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.rajawali3d.postprocessing.passes.RenderPass;

public class BidirectionalThumbnailFilter implements TextureFilter {

    private Context context;
    private Insta360PanoRenderer renderer;
    private int targetWidth;
    private int targetHeight;
    private boolean stitchFlag = false;
    /**
     * Read only inside createRenderer, so changing it after init has no effect on the running
     * renderer.
     */
    private boolean gyroStabilize = true;
    private ISource source;
    /**
     * Stays null unless createRenderer found a video source with stabilization on; filter skips
     * gyro correction while it is null.
     */
    private BidirectionalGyroStabilizerDecoder gyroDecoder;

    public BidirectionalThumbnailFilter(Context c){
        context = c;
    }

    /**
     * Picks a stitch model for sources with an offset, or a flat planar model otherwise, then fits
     * it to the target aspect ratio. Reads source, so setInputUrl must have been called first or
     * this throws a NullPointerException.
     */
    private Insta360PanoRenderer createRenderer(){
        Insta360PanoRenderer presenter = new Insta360PanoRenderer(context);
        if(source.getType() == SOURCE_TYPE.VIDEO && gyroStabilize){
            gyroDecoder = new BidirectionalGyroStabilizerDecoder(source.getData().toString());
        }

        RenderModel model = null;
        // The shader-based stitch model is used only when a gyro decoder exists and reports its
        // default as applied, matching the condition under which filter later sets a post matrix.
        if(source.hasOffset()){
            if (gyroDecoder != null && gyroDecoder.isDefaultApplyed()) {
                model = new ShaderPlanarStitchModel(presenter.getId(), stitchFlag);
            } else {
                model = new PlanarStitchModel(presenter.getId(), stitchFlag);
            }
        }else{
            // Plane is 4 units wide with height scaled by the source aspect, e.g. a 3840x1920
            // source gives a 4 by 2 plane.
            model = new PlanarModel(presenter.getId(), 4f, 4 * source.getHeight() / (float)source.getWidth());
        }
        float sourceRatio = (source.getWidth() * 1.0f) / source.getHeight();
        float dstRatio = (targetWidth * 1.0f) / targetHeight;
        // Exact float comparison, so the adjustment below is skipped only when both ratios are
        // identical.
        if(dstRatio != sourceRatio){
            Log.i("INSThumbnailCF", "vr=" + dstRatio + " sr=" + sourceRatio + " m=" + source.getModelType());
            if(source.getModelType() == MODEL_TYPE.SPHERICAL_TOP_BOTTOM){
                // A 3840x1920 source (ratio 2) into a 400x100 target (ratio 4) gives height 4 - 1
                // = 3, so the model moves down by 1.5.
                float height = 4f - 4f / dstRatio;
                model.setY(-height / 2);
            }else if(source.getModelType() == MODEL_TYPE.SPHERICAL_LEFT_RIGHT){
                // For source ratio 2 and target ratio 1, width is 1 and the model shifts left by
                // 1.
                float width = 1.0f * sourceRatio - 1.0f * dstRatio;
                model.setX(-width);
            }else if(source.getModelType() == MODEL_TYPE.SPHERICAL_MONO){
            }else if(source.getModelType() == MODEL_TYPE.NORMAL){
                // Assumes the model is a PlanarRenderModel with a PlanarCamera; the casts throw
                // for any other model.
                CameraUtils.PlanarCamera c = (CameraUtils.PlanarCamera)model.getCamera();
                final PlanarRenderModel pm = (PlanarRenderModel) model;
                double w = pm.getWidth();
                double h = pm.getHeight();
                // Crops the plane to the target ratio: a 4 by 2 plane for a 1:1 target keeps h = 2
                // and sets w = 2; for a 4:1 target it keeps w = 4 and sets h = 1.
                if(dstRatio > sourceRatio){
                    h = w / dstRatio;
                }else{
                    w = h * dstRatio;
                }
                c.setDstWidthAndHeight(w, h);
                c.setProjectionMatrix((int) w, (int) h);
            }
        }

        // The model must be fully positioned before init hands it to the renderer.
        presenter.init(new FishEyeStrategy(), null, model, new SingleScreen());
        return presenter;
    }

    /**
     * Wraps the decoder's array in a Matrix4 and transposes it before it becomes the model's post
     * matrix.
     */
    private Matrix4 buildMatrix(float[] gyroMatrix) {
        Matrix4 matrix4;
        if (gyroMatrix == null) {
            matrix4 = new Matrix4();
        }
        matrix4 = new Matrix4(gyroMatrix);
        matrix4.transpose();
        return matrix4;
    }

    public void setTargetSize(int w, int h){
        targetWidth = w;
        targetHeight = h;
    }

    /**
     * Must be called before init, since createRenderer and init both read the parsed source.
     */
    public void setInputUrl(String url){
        source = SourceFactory.create(url);
    }

    public void setStitchFlag(boolean f){
        stitchFlag = f;
    }

    public void setGyroStabilize(boolean b){
        gyroStabilize = b;
    }

    @Override
    public void deinit() {
        // The null check makes repeated calls harmless; after this, filter would throw until init
        // runs again.
        if(renderer != null){
            renderer.onPause();
            renderer.onDestroy();
            renderer.onRenderSurfaceDestroyed(null);
            renderer = null;
        }
    }

    @Override
    public int filter(Frame f) {
        // Uses whatever EGL context is current on the calling thread, so the caller must invoke
        // this on its GL thread.
        EGLContext c = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();
        // Repoints the renderer's existing texture at this frame's texture id instead of creating
        // a new texture per frame.
        renderer.getTextureHolder().getTexture().setTextureId(f.textureId);

        if (gyroDecoder != null && gyroDecoder.isDefaultApplyed()) {
            // Frame time is in milliseconds, so it is multiplied by 1000 to get microseconds for
            // the decoder.
            float[] gyroMatrix = gyroDecoder.getMatrix(f.rawPtsMs * 1000L, true);
            if (gyroMatrix != null) {
                Matrix4 matrix4 = buildMatrix(gyroMatrix);
                Log.i("xym", "matrix4:"+matrix4 + " framePtsUs:" + f.rawPtsMs * 1000L);
                renderer.getRenderModel().setPostMatrix(matrix4);
            }
        }

        renderer.onRenderFrame((GL10) c.getGL());

        // Leaves face culling and depth testing off in the shared GL state after the renderer has
        // drawn.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        return 0;
    }

    @Override
    public int init(int oesTextureId, int i, boolean isTextureId, int targetFb, boolean rotated) {
        // Renderer lifecycle steps run in order: resume, surface created, then sized to the target
        // so output matches the thumbnail dimensions.
        EGLContext c = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();
        renderer = createRenderer();
        renderer.onResume();
        renderer.onRenderSurfaceCreated(null, (GL10)c.getGL(), -1, -1);
        renderer.onRenderSurfaceSizeChanged((GL10)c.getGL(), targetWidth, targetHeight);

        TextureSource inputTexture = (TextureSource)SourceFactory.createSourceFromTexture(oesTextureId, i);
        if(source != null){
            // Copies the file's stitching offset onto the texture source so stitching of the live
            // texture uses the same offset.
            inputTexture.updateOffset(source.getOffset());
        }
        inputTexture.setIsOESTexture(isTextureId);
        renderer.setTextureDirty(inputTexture);

        renderer.getPostProcessingManager().setTargetFb(targetFb);
        List<IPostProcessingComponent> components = renderer.getPostProcessingManager().getComponents();
        // Only the last post-processing component gets the rotation flag; this throws if the
        // component list is empty.
        IPostProcessingComponent component = components.get(components.size() - 1);
        if (component instanceof IPanoComponent) {
            ((IPanoComponent) component).setRotated(rotated);
        }
        // For a plain RenderPass the rotation is expressed by drawing the model's back side
        // instead.
        if (component instanceof RenderPass) {
            renderer.getRenderModel().setBackSided(rotated);
        }

        // Draws one frame right away so the target framebuffer holds output before the first
        // filter call.
        renderer.onRenderFrame((GL10) c.getGL());
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        return 0;
    }
}
