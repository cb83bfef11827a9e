// Stand-in for the maker's native player output (com.melsatra.arplayer.GlTarget): the GL target a
// player draws its frames into. No frames are decoded here, so it only holds the callback that a
// player would call with each frame.
package com.melsatra.arplayer;

public class GlTarget {

    public interface OnFrameRenderCallback {
        void onFrameRender(GlTarget target, ShadowTexture shadowTexture);
    }

    private OnFrameRenderCallback mCallback;

    public void setOnFrameRenderCallback(OnFrameRenderCallback callback) {
        mCallback = callback;
    }

    public void release() {
        mCallback = null;
    }
}
