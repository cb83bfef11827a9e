package com.melsatra.insta360.sdk.render.renderer;

import android.opengl.GLES20;

import com.melsatra.insta360.sdk.render.renderer.filter.IPanoComponent;
import com.melsatra.insta360.sdk.render.renderer.filter.PanoPass;

import java.util.List;

import org.rajawali3d.postprocessing.IPass;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.rajawali3d.postprocessing.IPostProcessingEffect;
import org.rajawali3d.postprocessing.PostProcessingManager;
import org.rajawali3d.renderer.RajawaliRenderer;

/**
 * The post-processing chain of the panorama renderer. The passes run in order through two
 * buffers; the last enabled pass draws into the target framebuffer (0, the window surface,
 * unless a capture or an encoder points it at its own framebuffer). Components are found and
 * removed by name.
 */
public class PanoPostProcessingManager extends PostProcessingManager {

    private int mTargetFb = 0;

    public PanoPostProcessingManager(RajawaliRenderer renderer) {
        super(renderer);
    }

    /**
     * Runs on the GL thread once the surface exists: sizes the buffers and makes the GL buffers
     * of the screen quad the effect passes draw on.
     */
    public void init(RajawaliRenderer renderer, int width, int height) {
        mRenderer = renderer;
        setSize(width, height);
        mScreenQuad.reload();
    }

    public void setTargetFb(int targetFb) {
        mTargetFb = targetFb;
    }

    public int getTargetFb() {
        return mTargetFb;
    }

    public List<IPostProcessingComponent> getComponents() {
        return mComponents;
    }

    /**
     * Takes out the first component of that name and returns it (null if there is none); the
     * caller destroys it.
     */
    public IPanoComponent removeComponent(String name) {
        for (IPostProcessingComponent component : mComponents) {
            if (component instanceof IPanoComponent && name != null && name.equals(((IPanoComponent) component).getName())) {
                mComponents.remove(component);
                setComponentsDirty();
                return (IPanoComponent) component;
            }
        }
        return null;
    }

    @Override
    public void render(long ellapsedTime, double deltaTime) {
        if (mComponentsDirty) {
            mPasses.clear();
            for (IPostProcessingComponent component : mComponents) {
                if (component instanceof IPass) {
                    mPasses.add((IPass) component);
                } else if (component instanceof IPostProcessingEffect) {
                    mPasses.addAll(((IPostProcessingEffect) component).getPasses());
                }
            }
            mNumPasses = mPasses.size();
            mComponentsDirty = false;
        }
        mWriteBuffer = mRenderTarget1;
        mReadBuffer = mRenderTarget2;

        int last = -1;
        for (int i = 0; i < mNumPasses; i++) {
            if (mPasses.get(i).isEnabled()) {
                last = i;
            }
        }
        for (int i = 0; i <= last; i++) {
            IPass pass = mPasses.get(i);
            if (!pass.isEnabled()) {
                continue;
            }
            boolean toTarget = i == last;
            pass.setRenderToScreen(toTarget);
            if (toTarget) {
                if (pass instanceof PanoPass) {
                    ((PanoPass) pass).setTargetFb(mTargetFb);
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mTargetFb);
            }
            pass.render(pass.getPassType() == IPass.PassType.RENDER ? mRenderer.getCurrentScene() : mScene,
                    mRenderer, mScreenQuad, mWriteBuffer, mReadBuffer, ellapsedTime, deltaTime);
            if (!toTarget && pass.needsSwap()) {
                swapBuffers();
            }
        }
    }
}
