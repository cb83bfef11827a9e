package com.melsatra.insta360.sdk.render.renderer;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.renderer.RenderTarget;

/**
 * An offscreen target (framebuffer and colour texture) made and freed on the GL thread by its
 * user, outside the renderer's list of targets.
 */
public class PanoRenderTarget extends RenderTarget {

    private static final String TAG = "PanoRenderTarget";

    /**
     * A target of width x height owned by the renderer ownerId (its texture carries that owner).
     */
    public PanoRenderTarget(String ownerId, String name, int width, int height) {
        super(name, width, height);
        getTexture().setOwnerIdentity(ownerId);
    }

    public PanoRenderTarget(String name, int width, int height, int offsetX, int offsetY, boolean stencilBuffer,
                            boolean mipmaps, int glType, Bitmap.Config bitmapConfig,
                            ATexture.FilterType filterType, ATexture.WrapType wrapType) {
        super(name, width, height, offsetX, offsetY, stencilBuffer, mipmaps, glType, bitmapConfig, filterType, wrapType);
    }

    /**
     * Creates the framebuffer; a failure is logged and leaves the target without one.
     */
    public void createAndCatchException() {
        try {
            create();
        } catch (RuntimeException e) {
            Log.e(TAG, "create " + getName() + " failed: " + e.getMessage());
        }
    }

    /**
     * Deletes the framebuffer (the texture is freed through the TextureManager by the caller).
     */
    public void deinit() {
        remove();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
