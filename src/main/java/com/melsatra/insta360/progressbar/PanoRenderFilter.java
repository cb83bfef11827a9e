/*
 * Renders panoramic frames into the batch pipeline's framebuffer, as the image filter that
 * ThumbnailBatchTask creates. init builds a panorama renderer on the EGL context current on the
 * calling thread, sizes it to the task's target width and height, binds a texture source with the
 * media's dimensions and offset, and draws once. Each later filter call applies the task's camera
 * and orientation settings, points the renderer at that frame's texture and draws again. deInit
 * tears the renderer down, so init must run before filter, which dereferences the renderer without
 * a check.
 */
package com.melsatra.insta360.progressbar;

import com.melsatra.insta360.sdk.render.renderer.filter.IPanoComponent;
import com.melsatra.insta360.sdk.render.util.TextureMatrices;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.arcompose.BatchData;
import com.melsatra.arcompose.BatchImageFilter;
import com.melsatra.arcompose.BatchPipelineInfo;
import com.melsatra.arcompose.BatchTask;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.rajawali3d.postprocessing.passes.RenderPass;

public class PanoRenderFilter implements BatchImageFilter {

    /**
     * Created in init, used by every filter call and released and cleared in deInit; it only
     * exists between those calls.
     */
    private Insta360PanoRenderer renderer;

    /**
     * Flips texture coordinates vertically: the -1 negates y and the trailing 0, 1, 0 offset adds
     * one back, so a y of 0.25 maps to 0.75.
     */
    private static final Matrix4 flipMatrix = new Matrix4(new float[]{
            1f, 0f, 0f, 0f,
            0f, -1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 1f, 0f, 1f});

    public PanoRenderFilter() {

    }

    @Override
    public void deInit(BatchTask task, BatchPipelineInfo info) {
        // The null check lets deInit run when init never created a renderer, or run a second time.
        if (renderer != null) {
            renderer.onPause();
            renderer.onDestroy();
            renderer.onRenderSurfaceDestroyed(null);
            renderer = null;
        }
    }

    @Override
    public int filter(BatchTask task, BatchPipelineInfo info, BatchData data) {
        // The batch item's task is cast without a check, so every item reaching this filter must
        // carry a ThumbnailBatchTask.
        ThumbnailBatchTask thumbnail = (ThumbnailBatchTask) (data.task);
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();
        // Zero, the task's default, and negative values are skipped, leaving the camera as init or
        // an earlier frame set it; for example a fov of 0 keeps the current field of view, and
        // cameraZ works the same way.
        if (thumbnail.getFov() > 0) {
            renderer.getRenderModel().getCamera().setFieldOfView(thumbnail.getFov());
        }
        if (thumbnail.getCameraZ() > 0) {
            renderer.getRenderModel().getCamera().setZ(thumbnail.getCameraZ());
        }

        // Null orientations and a null pre-matrix are likewise skipped and keep whatever value was
        // set before.
        if (thumbnail.getRenderOrientation() != null) {
            renderer.getRenderModel().setOrientation(thumbnail.getRenderOrientation());
        }

        if (thumbnail.getLayerOrientation(0) != null) {
            renderer.getRenderModel().getLayerAt(0).setOrientation(thumbnail.getLayerOrientation(0));
        }

        if (thumbnail.getLayerOrientation(1) != null) {
            renderer.getRenderModel().getLayerAt(1).setOrientation(thumbnail.getLayerOrientation(1));
        }

        if (thumbnail.getPreMatrix() != null) {
            renderer.getRenderModel().setPreMatrix(thumbnail.getPreMatrix());
        }


        // Only the texture id is swapped, so the source size, offset and OES flag bound during
        // init stay in force for every frame.
        renderer.getTextureHolder().getTexture().setTextureId(data.textureId);
        TextureMatrices.set(renderer.getTextureHolder().getTexture(), flipMatrix);
        // Draws into the framebuffer that init made the post-processing target.
        renderer.onRenderFrame((GL10) context.getGL());

        // Culling and depth testing are switched off after each draw, so the pipeline's later
        // steps on this context see them disabled.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    @Override
    public int init(BatchTask task, BatchPipelineInfo info) {
        ThumbnailBatchTask thumbnail = (ThumbnailBatchTask) task;
        // The file at the task's path is read here only for its width, height and offset; the
        // frames themselves arrive as textures in filter.
        ISource source = SourceFactory.create(thumbnail.getPath());

        renderer = new Insta360PanoRenderer(thumbnail.getContext());
        LittleStarStrategy strategy = new LittleStarStrategy(100, 650, -1, -1, 0) {
            @Override
            public double getMaxFov(int index) {
                // fixed upper bound of the field of view
                return 145.0;
            }

            @Override
            public double getMaxCameraDistance(int index) {
                // fixed upper bound of the camera distance
                return 790.0;
            }
        };

        renderer.init(strategy, null, new SphericalModel(renderer.getId()), new SingleScreen());
        // Output goes to the pipeline's framebuffer instead of an on-screen surface.
        renderer.getPostProcessingManager().setTargetFb(info.filterRenderFBO);

        EGL10 egl = (EGL10) EGLContext.getEGL();
        // The GL10 handed to the renderer callbacks comes from whichever EGL context is current on
        // the calling thread.
        EGLContext context = egl.eglGetCurrentContext();

        renderer.onResume();
        renderer.onRenderSurfaceCreated(null, (GL10) context.getGL(), -1, -1);
        // The renderer's viewport takes the target size given to the task before it was submitted.
        renderer.onRenderSurfaceSizeChanged((GL10) context.getGL(), thumbnail.getTargetWidth(),
                thumbnail.getTargetHeight());
        TextureSource textureSource = (TextureSource) SourceFactory
                .createSourceFromTexture(source.getWidth(), source
                        .getHeight());
        String offset = source.getOffset();
        Log.i("PanoRender", "batch src source:" + source);
        textureSource.updateOffset(offset);
        // The OES flag follows the pipeline's texture kind, which the renderer must know to sample
        // the frames correctly.
        textureSource.setIsOESTexture(info.isOesTexture);
        Log.i("PanoRender", "batch init source:" + textureSource);
        renderer.setTextureDirty(textureSource);

        // flip the output of the last post-processing pass if the pipeline asks for it
        List<IPostProcessingComponent> components = renderer.getPostProcessingManager().getComponents();
        IPostProcessingComponent component = components.get(components.size() - 1);
        if (component instanceof IPanoComponent) {
            ((IPanoComponent) component).setRotated(info.renderResultNeedReverse);
        }
        if (component instanceof RenderPass) {
            // a trailing RenderPass also renders the model back-sided
            renderer.getRenderModel().setBackSided(info.renderResultNeedReverse);
        }

        // A first draw during init, before filter has supplied any frame texture.
        renderer.onRenderFrame((GL10) context.getGL());

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }
}
