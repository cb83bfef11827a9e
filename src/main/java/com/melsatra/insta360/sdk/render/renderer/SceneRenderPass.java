package com.melsatra.insta360.sdk.render.renderer;

import org.rajawali3d.postprocessing.passes.RenderPass;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

/**
 * The render pass of the panorama renderer: it draws its scene with the scene's own camera, and
 * the scene can be swapped (an offscreen capture draws a temporary scene).
 */
public class SceneRenderPass extends RenderPass {

    public SceneRenderPass(RajawaliScene scene, int clearColor) {
        super(scene, null, clearColor);
    }

    public void setScene(RajawaliScene scene) {
        mScene = scene;
    }

    public RajawaliScene getScene() {
        return mScene;
    }

    @Override
    public void render(RajawaliScene scene, RajawaliRenderer renderer, ScreenQuad screenQuad, RenderTarget writeTarget,
                       RenderTarget readTarget, long ellapsedTime, double deltaTime) {
        mScene.render(ellapsedTime, deltaTime, mRenderToScreen ? null : writeTarget, mMaterial);
    }
}
