package com.melsatra.insta360.sdk.render.renderer.filter;

import org.rajawali3d.postprocessing.APass;

/**
 * A post-processing pass that, when it is the last one, draws into the framebuffer the manager
 * names (0 is the window surface) instead of the next buffer.
 */
public abstract class PanoPass extends APass implements IPanoComponent {

    protected int mTargetFb = 0;
    protected boolean mRotated = false;

    public void setTargetFb(int targetFb) {
        mTargetFb = targetFb;
    }

    public int getTargetFb() {
        return mTargetFb;
    }

    @Override
    public void setRotated(boolean yRotated) {
        mRotated = yRotated;
    }

    /**
     * The class name unless a subclass names the pass.
     */
    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
