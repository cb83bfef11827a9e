package com.melsatra.insta360.arutils.source;

/**
 * Frames that another GL pipeline draws into a texture of the given size: an external (OES)
 * texture or a plain 2D one, and for a dual stream a second texture beside it.
 */
public class TextureSource extends Source {

    private boolean mOESTexture;
    private boolean mDualStream;

    public TextureSource(int width, int height) {
        super("texture_" + width + "x" + height, SOURCE_TYPE.TEXTURE);
        mWidth = width;
        mHeight = height;
    }

    public boolean isOESTexture() {
        return mOESTexture;
    }

    public void setIsOESTexture(boolean oesTexture) {
        mOESTexture = oesTexture;
    }

    public boolean isDualStream() {
        return mDualStream;
    }

    public void setDualStream(boolean dualStream) {
        mDualStream = dualStream;
    }
}
