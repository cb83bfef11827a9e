package org.rajawali3d.materials.textures;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arplayer.ShadowTexture;
import com.melsatra.insta360.sdk.render.util.SDKLog;
import com.melsatra.insta360.sdk.render.util.TextureMatrices;

import org.rajawali3d.math.Matrix4;

/**
 * GLStreamingTexture is the implement by using GLTarget mechanism
 *
 * @see com.melsatra.arplayer.GlTarget
 */
public class GLStreamingTexture extends ATexture {

    private static final String TAG = "GLStreamingTexture";

    /**
     * Read column-major, this maps (u, v) to (u, 1 - v), flipping the y axis; v 0.25 becomes 0.75.
     */
    private static final Matrix4 REVERSE_UV = new Matrix4(
            new float[]{
                    1, 0, 0, 0,
                    0, -1, 0, 0,
                    0, 0, 1, 0,
                    0, 1, 0, 1
            }
    );

    private GlTarget mGLTarget;
    private GlTarget.OnFrameRenderCallback mFrameRenderCallback;
    private OnGLTargetCallback mGLTargetCallback;
    /**
     * Starts true so updateTexImage() ignores frames until add() has created a target.
     */
    private boolean mIsRelease = true;
    private int mFrameCounter;
    private ShadowTexture mShadowTexture;

    /**
     * Constructs the GLStreamingTexture
     * Under this mode GLStreamingTexture have one real GLTexture {@link GLStreamingTexture#mShadowTexture}
     * and one GLTarget mGLTarget
     * <p>
     * OnGLTargetCallback can get callback when the mGLTarget is created and released.
     * <p>
     * The texture matrix flips the y axis of the texture coordinates.
     *
     * @param textureName  owner of the texture (the renderer it belongs to)
     * @param resourceName resource name of the texture
     * @param createCallback the GLTarget create and release callback
     * @param frameRenderCallback when new frame generate then this function will callback
     */
    public GLStreamingTexture(String textureName, String resourceName,
                              OnGLTargetCallback createCallback,
                              GlTarget.OnFrameRenderCallback frameRenderCallback) {
        super(TextureType.DIFFUSE, resourceName);
        setOwnerIdentity(textureName);
        mGLTargetCallback = createCallback;
        mFrameRenderCallback = frameRenderCallback;
        setGLTextureType(GLES20.GL_TEXTURE_2D);
        TextureMatrices.set(this, REVERSE_UV);
    }

    public GLStreamingTexture(GLStreamingTexture textureInfo) {
        super(textureInfo);
        mGLTargetCallback = textureInfo.mGLTargetCallback;
        mFrameRenderCallback = textureInfo.mFrameRenderCallback;
        setGLTextureType(GLES20.GL_TEXTURE_2D);
        TextureMatrices.set(this, REVERSE_UV);
    }

    @Override
    public GLStreamingTexture clone() {
        return new GLStreamingTexture(this);
    }

    @Override
    void add() throws TextureException {
        // Releases any previous target and held frame first, so a second add() never leaves the
        // old GlTarget alive.
        reset();
        mGLTarget = new GlTarget();
        mGLTarget.setOnFrameRenderCallback(mFrameRenderCallback);

        if (mGLTargetCallback != null) {
            mGLTargetCallback.onCreateGLTarget(mGLTarget);
        }

        // The frame count restarts for each new target.
        mFrameCounter = 0;
        mIsRelease = false;
        Log.i(TAG, "use GLTarget to add!!");
    }


    @Override
    public void remove() {
        SDKLog.i(TAG, "use GLTarget to remove " + getTextureName());
    }

    @Override
    public void reset() throws TextureException {
        if (mGLTarget != null) {

            // The held frame is released and mTextureId cleared before the target itself is
            // released.
            if (mShadowTexture != null) {
                mShadowTexture.directRelease();
                mShadowTexture = null;
                mTextureId = -1;
            }

            Log.i(TAG, "onReleaseGLTarget:" + mGLTarget);
            // The callback receives the target before release() is called on it.
            if (mGLTargetCallback != null) {
                mGLTargetCallback.onReleaseGLTarget(mGLTarget);
            }
            mGLTarget.release();
            mGLTarget = null;
        }

        // Set even when there was no target, so later frames are never acquired.
        mIsRelease = true;
    }

    /**
     * Releases the previous frame's ShadowTexture and, unless released, acquires the new one.
     *
     * @param args params must like this (ShadowTexture shadowTexture)
     */
    public void updateTexImage(Object... args) {

        // Null or empty args leave the current frame and mTextureId untouched.
        if (args != null && args.length > 0) {
            // The previous frame is always given back when a new one arrives, so at most one
            // ShadowTexture is held.
            if (mShadowTexture != null) {
                mShadowTexture.directRelease();
                mShadowTexture = null;
                mTextureId = -1;
            }
            if (!mIsRelease) {
                // args[0] must be a ShadowTexture; any other type throws ClassCastException.
                mShadowTexture = (ShadowTexture) args[0];
                mTextureId = mShadowTexture.acquire();
                mWidth = mShadowTexture.getWidth();
                mHeight = mShadowTexture.getHeight();
                // Counts frames acquired since the last add().
                mFrameCounter++;
            }
        }
    }

    @Override
    public void replace() throws TextureException {

    }

    void resize() throws TextureException {

    }

    public interface OnGLTargetCallback {
        public void onCreateGLTarget(GlTarget glTarget);

        public void onReleaseGLTarget(GlTarget glTarget);
    }
}
