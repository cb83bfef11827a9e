// Stand-in for the maker's GPUImage fork (com.melsatra.android.gpuimage), whose filters draw a
// texture through a GL shader. GL does not run here: a filter keeps its set-up (output size,
// target framebuffer, rotation) and its draw does nothing.
package com.melsatra.android.gpuimage;

import java.nio.FloatBuffer;

public class GPUImageFilter {

    private boolean mInitialized;
    private int mOutputWidth;
    private int mOutputHeight;
    private int mTargetFb;
    private boolean mRotated;

    public void init() {
        mInitialized = true;
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void setTargetFb(int targetFb) {
        mTargetFb = targetFb;
    }

    public void setRotated(boolean rotated) {
        mRotated = rotated;
    }

    /**
     * Draws textureId through the filter into the target framebuffer.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
    }

    public void destroy() {
        mInitialized = false;
    }
}
