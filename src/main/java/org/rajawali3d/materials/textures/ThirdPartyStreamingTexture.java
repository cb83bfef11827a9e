/*
 * Declares a video-type texture on the external OES target whose GL id is never generated here.
 * Its lifecycle methods only log the texture name, and add() also unbinds the external target.
 */
package org.rajawali3d.materials.textures;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.sdk.render.util.SDKLog;

/**
 * @see org.rajawali3d.materials.textures.VideoStreamingTexture
 */
public class ThirdPartyStreamingTexture extends ATexture {

    private static final String TAG = "TPStreamingTexture";
    /**
     * This value is passed to setGLTextureType so the texture is bound as an external OES texture
     * and not as GL_TEXTURE_2D.
     */
    private final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    public ThirdPartyStreamingTexture(String parent, String name) {
        super(TextureType.VIDEO_TEXTURE, name);
        setOwnerIdentity(parent);
        setGLTextureType(GL_TEXTURE_EXTERNAL_OES);
    }

    public ThirdPartyStreamingTexture(ThirdPartyStreamingTexture texture) {
        super(texture);
    }

    @Override
    public ThirdPartyStreamingTexture clone() {
        return new ThirdPartyStreamingTexture(this);
    }

    @Override
    void add() throws TextureException {
        SDKLog.i(TAG, "add :" + getTextureName());
        // Binding 0 clears whatever external texture is bound on the active unit. No texture is
        // created, so mTextureId keeps whatever value it already had, and the next log prints it.
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);
        Log.d(TAG, "add: mTextureId " + mTextureId);

    }

    void resize() throws TextureException {
        SDKLog.i(TAG, "resize " + getTextureName());
    }

    @Override
    public void remove() {
        SDKLog.i(TAG, "remove " + getTextureName());
        Log.d(TAG, "remove: mTextureId " + mTextureId);
    }

    @Override
    public void reset() throws TextureException {
        SDKLog.i(TAG, "reset " + getTextureName());
    }

    @Override
    public void replace() throws TextureException {
    }


}
