/*
 * Describes a GL_TEXTURE_2D texture whose size is fixed at construction and whose GL id is not
 * generated in this class. add() and replace() only bind and unbind, and the remaining lifecycle
 * methods are empty.
 */
package org.rajawali3d.materials.textures;

import android.opengl.GLES20;

import com.melsatra.insta360.sdk.render.util.SDKLog;

/**
 * A 2D texture of a given size whose GL texture is supplied from outside.
 */
public class ThirdPartyTexture extends ASingleTexture {

    private static final String TAG = "ThirdPartyTexture";

    public ThirdPartyTexture(String parent, String resourceName, int width, int height) {
        super(TextureType.DIFFUSE, resourceName);
        setOwnerIdentity(parent);
        setWidth(width);
        setHeight(height);
        setGLTextureType(GLES20.GL_TEXTURE_2D);
    }

    public ThirdPartyTexture(ThirdPartyTexture texture) {
        super(texture);
    }

    @Override
    public ThirdPartyTexture clone() {
        return new ThirdPartyTexture(this);
    }

    @Override
    void add() throws TextureException {
        SDKLog.i(TAG, "add");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    void reset() throws TextureException {

    }

    void resize() throws TextureException {

    }

    @Override
    void remove() throws TextureException {

    }

    @Override
    public void replace() throws TextureException {
        // Binding mTextureId and then 0 leaves no 2D texture bound afterwards. No pixel data is
        // uploaded in between.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
