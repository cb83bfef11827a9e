/*
 * Connects a VideoTexture to the texture system. add() releases any earlier VideoTexture, builds a
 * new one for the primary or secondary stream with the stored native instance id, and passes it to
 * the creation callback. Once per frame, updateTextureImage() copies the current GL id into
 * mTextureId, and the frame-time getters read the TextureInfo it kept. reset() hands the
 * VideoTexture to the release callback, releases it and marks the texture released, which makes
 * updateTextureImage() do nothing until the next add().
 */
package org.rajawali3d.materials.textures;

import android.opengl.GLES20;

import com.melsatra.arvmedia.previewer.TextureInfo;
import com.melsatra.arvmedia.previewer.VideoTexture;

/**
 * A class that wraps a stream and converts the data to a native usable texture.
 *
 */
public class VideoStreamingTexture extends ATexture {

    private TextureInfo mCurrentTextureInfo;
    private VideoTexture mVideoTexture;
    /**
     * Read only in add(), so setNativeInstanceId must run before add() for the new VideoTexture to
     * use it.
     */
    private long mNativeInstanceId = 0;
    private OnVideoTextureCallback mOnVideoTextureCallback;
    private VideoTexture.OnVideoTextureRenderCallback mOnVideoTextureRenderCallback;
    /**
     * Starts true, so updateTextureImage() returns at once before the first add().
     */
    private boolean mIsReleased = true;
    private boolean mIsSecondary = false;

    public VideoStreamingTexture(String textureName, String resourceName, OnVideoTextureCallback videoTextureInitCallback, boolean isSecondary) {
        this(textureName, resourceName, videoTextureInitCallback, isSecondary, null);
    }

    public VideoStreamingTexture(String textureName, String resourceName, OnVideoTextureCallback videoTextureInitCallback, VideoTexture.OnVideoTextureRenderCallback onVideoTextureRenderCallback) {
        this(textureName, resourceName, videoTextureInitCallback, false, onVideoTextureRenderCallback);
    }

    public VideoStreamingTexture(String textureName, String resourceName, OnVideoTextureCallback videoTextureInitCallback, boolean isSecondary, VideoTexture.OnVideoTextureRenderCallback onVideoTextureRenderCallback) {
        super(TextureType.DIFFUSE, resourceName);
        setOwnerIdentity(textureName);
        setGLTextureType(GLES20.GL_TEXTURE_2D);

        mOnVideoTextureCallback = videoTextureInitCallback;
        mIsSecondary = isSecondary;
        mOnVideoTextureRenderCallback = onVideoTextureRenderCallback;

    }

    /**
     * Only the base state is copied. The fields of this class keep their declared values, so the
     * copy has no callbacks, is primary and uses instance id 0.
     */
    public VideoStreamingTexture(ATexture textureInfo) {
        super(textureInfo);
    }

    @Override
    public ATexture clone() {
        return new VideoStreamingTexture(this);
    }

    @Override
    void add() throws TextureException {
        // Calling reset() first means a repeated add() releases the earlier VideoTexture and
        // notifies the callback before the field is replaced.
        reset();

        mVideoTexture = new VideoTexture(mIsSecondary, mNativeInstanceId);
        mVideoTexture.setCallback(mOnVideoTextureRenderCallback);

        if (mOnVideoTextureCallback != null) {
            mOnVideoTextureCallback.onCreatedVideoTexture(mVideoTexture);
        }

        mIsReleased = false;
    }

    @Override
    void reset() throws TextureException {
        if (mVideoTexture != null) {
            if (mOnVideoTextureCallback != null) {
                // The listener is told before release(), while the VideoTexture is still live.
                mOnVideoTextureCallback.onReleaseVideoTexture(mVideoTexture);
            }
            mVideoTexture.release();

            // Clearing the kept info makes getCurrentFrameTime() return -1 and the offset return 0
            // until a new primary frame arrives.
            mCurrentTextureInfo = null;
            mVideoTexture = null;
        }

        mIsReleased = true;
    }

    void resize() throws TextureException {

    }

    @Override
    void remove() throws TextureException {

    }

    public void updateTextureImage() {
        if (mIsReleased) return;

        if (!mIsSecondary) {
            TextureInfo textureInfo = mVideoTexture.updateTexture();
            // A negative id means no new frame. The earlier id and info are kept, so the texture
            // goes on showing the last frame.
            if (textureInfo.getTextureId() >= 0) {
                mTextureId = textureInfo.getTextureId();
                mCurrentTextureInfo = textureInfo;
            }
        } else {
            // The secondary path never sets mCurrentTextureInfo, so for a secondary texture the
            // frame time stays -1 and the offset stays 0.
            mTextureId = mVideoTexture.getSecTextureId();
        }
    }

    public long getCurrentFrameTime() {
        long frameTime = -1;
        if (mCurrentTextureInfo != null) frameTime = mCurrentTextureInfo.getOriginalPts();
        return frameTime;
    }

    public long getCurrentRepeatMediaTimeOffset() {
        long offset = 0;
        if (mCurrentTextureInfo != null) offset = mCurrentTextureInfo.getRepeatMediaTimeOffsetMs();
        return offset;
    }

    @Override
    public void replace() throws TextureException {

    }

    public void setNativeInstanceId(long nativeInstanceId) {
        mNativeInstanceId = nativeInstanceId;
    }


    public interface OnVideoTextureCallback {

        void onCreatedVideoTexture(VideoTexture videoTexture);

        void onReleaseVideoTexture(VideoTexture videoTexture);

    }

}
