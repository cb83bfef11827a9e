/*
 * Base for sphere-based render models that keeps stickers in line with the model's orientation. It
 * creates a StickerManager bound to this model. Whenever the pre or post matrix is set, it passes
 * the same matrix to every ISticker among the direct children of the top layer and marks that
 * sticker's vertices dirty. uvTo3DPosition returns null unless a subclass overrides it.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public abstract class SphericalRenderModel extends RenderModel {

    /**
     * Created with the model itself, so the manager is tied to this instance for its whole life.
     */
    private StickerManager mStickerManager = new StickerManager(this);

    public SphericalRenderModel(String holderTag) {
        super(holderTag);
    }

    public SphericalRenderModel(String holderTag, int height) {
        super(holderTag, height);
    }

    @Override
    public void setPreMatrix(Matrix4 mat) {
        super.setPreMatrix(mat);
        // The top layer is the last entry of mLayers, so mLayers must not be empty here; only its
        // direct children are checked, and anything that is not an ISticker is skipped.
        Object3D top = mLayers.get(mLayers.size() - 1);

        int stickerCount = top.getNumChildren();

        for (int i = 0; i < stickerCount; i++) {
            Object3D sticker = top.getChildAt(i);

            // Setting the vertices dirty makes the sticker recompute its geometry with the new
            // matrix instead of keeping stale positions.
            if (sticker instanceof ISticker) {

                ((ISticker) sticker).setPreMatrix(mat);
                ((ISticker) sticker).setVerticesDirty(true);
            }

        }
    }

    @Override
    public void setPostMatrix(Matrix4 mat) {
        super.setPostMatrix(mat);
        // Same walk as setPreMatrix, forwarding the post matrix to each sticker in the top layer
        // instead.
        Object3D top = mLayers.get(mLayers.size() - 1);

        int stickerCount = top.getNumChildren();

        for (int i = 0; i < stickerCount; i++) {
            Object3D sticker = top.getChildAt(i);

            if (sticker instanceof ISticker) {

                ((ISticker) sticker).setPostMatrix(mat);
                ((ISticker) sticker).setVerticesDirty(true);
            }

        }
    }

    @Override
    public StickerManager getStickerManager() {
        return mStickerManager;
    }

    /**
     * Converts a uv point to a 3D position; this base implementation returns null.
     *
     * @param u
     * @param v
     * @return
     */
    public synchronized Vector3 uvTo3DPosition(float u, float v) {
        return null;
    }
}
