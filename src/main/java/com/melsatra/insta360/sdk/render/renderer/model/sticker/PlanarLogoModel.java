/*
 * Shows a logo image as a planar sticker that copies its parent model's rotation matrices once, at
 * first initialisation.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.materials.textures.ATexture;

/**
 * 显示LOGO图片
 */
public class PlanarLogoModel extends PlanarStickerModel {
    private static final String TAG = "PlanarLogoModel";


    public PlanarLogoModel(String id, int picWidth, int picHeight, int maxWidth, int maxHeight, float top, double rotate, float right, float xAngle, ATexture texture) {
        super(id, picWidth, picHeight, maxWidth, maxHeight, top, rotate, right, xAngle, texture);
    }

    @Override
    public void initModel(RenderModel parentModel) {
        // Later calls are no-ops; the parent's matrices are cloned so the logo keeps its own
        // copies.
        if (!mInitModel) {
            mPreMatrix = parentModel.getPreMatrix().clone();
            mPostMatrix = parentModel.getPostMatrix().clone();
            init();
            mInitModel = true;
        }
    }

    @Override
    public boolean isLogoMode() {
        return true;
    }

}
