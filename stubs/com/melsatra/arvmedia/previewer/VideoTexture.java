// Stand-in for the maker's native media previewer (com.melsatra.arvmedia.previewer): the texture
// the previewer draws video frames into. No frame is decoded here, so it never holds one.
package com.melsatra.arvmedia.previewer;

public class VideoTexture {

    public interface OnVideoTextureRenderCallback {
        void onTextureRender(VideoTexture videoTexture);
    }

    private static long sNextInstanceId = 1;

    private final boolean mSecondary;
    private final long mNativeInstanceId;
    private OnVideoTextureRenderCallback mCallback;

    /**
     * A secondary texture shares the instance id of its primary; 0 asks for a new one.
     */
    public VideoTexture(boolean secondary, long nativeInstanceId) {
        mSecondary = secondary;
        synchronized (VideoTexture.class) {
            mNativeInstanceId = nativeInstanceId != 0 ? nativeInstanceId : sNextInstanceId++;
        }
    }

    public void setCallback(OnVideoTextureRenderCallback callback) {
        mCallback = callback;
    }

    public long getNativeInstanceId() {
        return mNativeInstanceId;
    }

    /**
     * Latches the newest frame; null while no frame has been drawn.
     */
    public TextureInfo updateTexture() {
        return null;
    }

    public int getSecTextureId() {
        return 0;
    }

    public void release() {
        mCallback = null;
    }
}
