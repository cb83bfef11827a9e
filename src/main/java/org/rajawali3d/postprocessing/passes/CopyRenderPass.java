/*
 * Effect pass that draws the scene twice per frame: once with a null target and once into its own
 * LINEAR, CLAMP, ARGB_8888 render target. That target is registered with the renderer in the
 * constructor and exposed through getRenderTarget(). setSize keeps the target's size in step with
 * the pass.
 */
package org.rajawali3d.postprocessing.passes;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.melsatra.insta360.sdk.R;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

/**
 * A pass that renders the scene to the screen and also into its own {@link RenderTarget}.
 */
public class CopyRenderPass extends EffectPass {

    private RenderTarget mRenderTarget;

    public CopyRenderPass(String textureName, RajawaliRenderer renderer, int width, int height) {
        super();

        mNeedsSwap = false;

        ATexture.FilterType filterType = ATexture.FilterType.LINEAR;

        // The size comes from the constructor arguments, so it stays in step with the pass only as
        // long as setSize is called.
        mRenderTarget = new RenderTarget(textureName, width, height, 0, 0, false, false, GLES20.GL_TEXTURE_2D, Bitmap.Config.ARGB_8888, filterType, ATexture.WrapType.CLAMP);

        // The target is registered here, before any render, so the renderer knows about it by the
        // first frame.
        renderer.addRenderTarget(mRenderTarget);

        createMaterial(R.raw.minimal_vertex_shader, R.raw.copy_fragment_shader);
    }

    public RenderTarget getRenderTarget() {
        return mRenderTarget;
    }

    @Override
    public void render(RajawaliScene scene, RajawaliRenderer renderer, ScreenQuad quad, RenderTarget writeTarget,
                       RenderTarget readTarget, long ellapsedTime, double deltaTime) {
        mReadTarget = readTarget;
        mWriteTarget = writeTarget;

        quad.setMaterial(mMaterial);
        quad.setEffectPass(this);

        // The first call renders with no target of its own. The second call repeats the whole
        // scene render into mRenderTarget, so any change to the scene between frames shows up in
        // both results.
        scene.render(ellapsedTime, deltaTime, null);
        scene.render(ellapsedTime, deltaTime, mRenderTarget);
    }

    public void onDestroy() {

    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        mRenderTarget.setWidth(width);
        mRenderTarget.setHeight(height);
    }

}
