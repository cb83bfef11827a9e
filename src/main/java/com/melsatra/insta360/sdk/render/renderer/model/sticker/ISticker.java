package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

/**
 * A sticker placed on a render model. It follows the model's pre (correction) and post (gyro)
 * rotations, so it stays on the same spot of the picture.
 */
public interface ISticker {

    void initModel(RenderModel model);

    void initMaterial();

    void setPreMatrix(Matrix4 preMatrix);

    void setPostMatrix(Matrix4 postMatrix);

    void setRotationCenter(Vector3 center);

    void setTransparent(boolean transparent);

    void setBlendingEnabled(boolean enabled);

    void setBlendFunc(int sFactor, int dFactor);

    void setUVsDirty(boolean dirty);

    void setVerticesDirty(boolean dirty);

    void setTag(Object tag);

    Object getTag();

    ATexture getTexture();

    /**
     * Whether this sticker is the logo (which the user does not move).
     */
    boolean isLogoMode();

    /**
     * The sticker image becomes the drawable resId, the image file at path, or texture (of the
     * given size); the texture made is returned.
     */
    ATexture updateTexture(Context context, int resId);

    ATexture updateTexture(String path);

    ATexture updateTexture(ATexture texture, int width, int height);
}
