/*
 * Wraps a caller-supplied ByteBuffer of pixels of fixed width and height as a diffuse texture.
 * add() uploads the buffer through OpenGlUtils.loadTexture and keeps the returned id, and reset,
 * remove, resize and replace do nothing.
 */
package org.rajawali3d.materials.textures;

import com.melsatra.android.gpuimage.OpenGlUtils;

import java.nio.ByteBuffer;

/**
 * A texture whose pixel data is loaded from a {@link java.nio.ByteBuffer}.
 */
public class ByteBufferTexture extends ATexture {

    private ByteBuffer mByteBuffer;

    public ByteBufferTexture(String textureName, String resourceName, int width, int height, ByteBuffer buffer)
    {
        super(TextureType.DIFFUSE, resourceName);
        // textureName names the owner (the renderer) of the texture.
        setOwnerIdentity(textureName);
        // The buffer is kept by reference, so what it holds when add() runs is what gets uploaded.
        mByteBuffer = buffer;
        mWidth = width;
        mHeight = height;
    }

    public ByteBufferTexture(ByteBufferTexture textureInfo) {
        super(textureInfo);
        setFrom(textureInfo);
        // The copy points at the same buffer object and does not copy its bytes.
        mByteBuffer = textureInfo.mByteBuffer;
    }

    @Override
    public ATexture clone() {
        return new ByteBufferTexture(this);
    }

    @Override
    void add() throws TextureException {
        mTextureId = OpenGlUtils.loadTexture(mByteBuffer, mWidth, mHeight, -1);
    }

    @Override
    void reset() throws TextureException {

    }

    @Override
    void remove() throws TextureException {

    }

    void resize() throws TextureException {

    }

    @Override
    public void replace() throws TextureException {

    }
}
