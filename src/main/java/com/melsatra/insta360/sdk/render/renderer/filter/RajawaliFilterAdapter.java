/*
 * Runs a GPUImage filter as a post-processing pass inside a Rajawali render pipeline. The first
 * render call initializes the filter and builds the full-screen quad buffers. Later calls push any
 * pending size change to the filter, reset GL state, and have the filter draw the second render
 * target's texture into either the pass's target framebuffer or the first render target. Size and
 * rotation changes arrive through the pass setters, while destruction is handed to the renderer as
 * a task that sets a destroyed flag, so draws after it skip the filter.
 */
package com.melsatra.insta360.sdk.render.renderer.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageFilterGroup;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import org.rajawali3d.postprocessing.IPass;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

public class RajawaliFilterAdapter extends PanoPass {

    private static final String TAG = "RajawaliFilterAdapter";
    private boolean mInitialized = false;
    protected String mName;

    protected GPUImageFilter mGPUImageFilter;
    protected boolean mDestroyed = false;
    private boolean mResize = false;

    private BasePanoRenderer mRenderer;

    /**
     * Starts as an effect pass that swaps targets, does not clear and is enabled; with
     * mRenderToScreen true, render takes the framebuffer branch unless that flag is changed later.
     */
    public RajawaliFilterAdapter(BasePanoRenderer renderer, GPUImageFilter filter) {
        mPassType = IPass.PassType.EFFECT;
        mNeedsSwap = true;
        mClear = false;
        mEnabled = true;
        mRenderToScreen = true;
        mGPUImageFilter = filter;
        mRenderer = renderer;
    }

    public GPUImageFilter getFilter() {
        return mGPUImageFilter;
    }

    protected FloatBuffer mCubeBuffer, mTextureBuffer;

    /**
     * Four vertices ordered bottom-left, bottom-right, top-left, top-right cover the whole
     * viewport, with texture coordinates matched corner for corner so the image is neither rotated
     * nor flipped. Each float takes 4 bytes, so 8 floats need 32 bytes; the buffers are direct and
     * in native byte order as GL vertex data requires, and the position is reset to 0 after
     * filling so reads start at the first value.
     */
    private void transform() {
        float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        mCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mCubeBuffer.put(CUBE);
        ((Buffer) mCubeBuffer).position(0);

        float[] TEXTURE_NO_ROTATION = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
        mTextureBuffer = ByteBuffer.allocateDirect(TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mTextureBuffer.put(TEXTURE_NO_ROTATION);
        ((Buffer) mTextureBuffer).position(0);
    }

    @Override
    public void render(RajawaliScene scene, RajawaliRenderer renderer, ScreenQuad screenQuad, RenderTarget target1, RenderTarget target2, long ellapsedTime, double deltaTime) {
        // Blocks until all earlier GL commands have finished, so the input texture is complete
        // before the filter samples it.
        GLES20.glFinish();
        if (!mInitialized) {
            mInitialized = true;
            // The flag is set even if the pass was already destroyed, so init is never attempted
            // again.
            if (!mDestroyed) mGPUImageFilter.init();
            transform();
        }

        // setSize only records the new size; it reaches the filter here, at the next render.
        if (mResize && mGPUImageFilter != null) {
            mResize = false;
            if (!mDestroyed) mGPUImageFilter.onOutputSizeChanged(mWidth, mHeight);
        }

        if (mGPUImageFilter != null && mInitialized) {
            // Both branches read target2's texture; the first writes into mTargetFb, the other
            // into target1.
            if (mRenderToScreen) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mTargetFb);
                glsetting();
                if (!mDestroyed) mGPUImageFilter.setTargetFb(mTargetFb);
                if (!mDestroyed)
                    mGPUImageFilter.onDraw(target2.getTexture().getTextureId(), mCubeBuffer, mTextureBuffer);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            } else {
                target1.bind();
                glsetting();
                if (!mDestroyed) mGPUImageFilter.setTargetFb(target1.getFrameBufferHandle());
                if (!mDestroyed) mGPUImageFilter.onDraw(target2.getTexture().getTextureId(), mCubeBuffer, mTextureBuffer);
                target1.unbind();
            }
        }
    }

    /**
     * Clears the bound framebuffer to opaque white and leaves depth test, blending, face culling
     * and scissor disabled, with all colour channels, depth and every stencil bit writable, so
     * state left by earlier passes does not leak into the filter draw.
     */
    private void glsetting() {
        GLES20.glClearColor(1, 1, 1, 1);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LESS);
        GLES20.glDepthMask(true);
        GLES20.glClearDepthf(1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(false);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        GLES20.glColorMask(true, true, true, true);
        GLES20.glDepthMask(true);
        GLES20.glStencilMask(0xFFFFFFFF);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                | GLES20.GL_DEPTH_BUFFER_BIT
                | GLES20.GL_STENCIL_BUFFER_BIT);
    }

    @Override
    public void setRotated(boolean yRotated) {
        super.setRotated(yRotated);
        Log.i(TAG, "yRotated:" + yRotated);
        // For a filter group with merged filters, only the last merged filter receives the
        // rotation; otherwise the wrapped filter does.
        GPUImageFilter filter = mGPUImageFilter;
        if (mGPUImageFilter instanceof GPUImageFilterGroup) {
            if (((GPUImageFilterGroup) mGPUImageFilter).getMergedFilters().size() > 0) {
                List<GPUImageFilter> mergedFilters = ((GPUImageFilterGroup) mGPUImageFilter).getMergedFilters();
                filter = mergedFilters.get(mergedFilters.size() - 1);
            }
        }
        filter.setRotated(yRotated);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        mResize = true;
    }

    /**
     * Teardown is queued on the renderer rather than done here, so the filter is destroyed when
     * the renderer runs the task; once it has run, mRenderer is null and later calls do nothing.
     */
    @Override
    public void onDestroy() {
        if (mRenderer != null) {
            mRenderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    mDestroyed = true;
                    mGPUImageFilter.destroy();
                    mGPUImageFilter = null;
                    mCubeBuffer = null;
                    mTextureBuffer = null;
                    mRenderer = null;
                }
            });
        }
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * A name given through setName takes precedence over the inherited one.
     */
    @Override
    public String getName() {
        if (mName != null)
            return mName;
        return super.getName();
    }
}
