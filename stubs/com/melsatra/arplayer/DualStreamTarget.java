// Stand-in for the maker's native player output (com.melsatra.arplayer.DualStreamTarget): the two
// surfaces a dual-stream camera preview is drawn onto, with the callback told of each frame and
// its gyro matrix.
package com.melsatra.arplayer;

import android.view.Surface;

public class DualStreamTarget {

    /**
     * The textures of one dual-stream frame.
     */
    public static class DualShadowObj {
        public ShadowTexture first;
        public ShadowTexture second;
    }

    /**
     * The values that came with one dual-stream frame.
     */
    public static class DualExtra {
        private final float[] mGyroMatrix;

        public DualExtra(float[] gyroMatrix) {
            mGyroMatrix = gyroMatrix;
        }

        public float[] getGyroMatrix() {
            return mGyroMatrix;
        }
    }

    public interface OnDualStreamFrameRenderCallback {
        void onDualStreamFrameRender(DualStreamTarget target, DualShadowObj frame);

        void onDualStreamSurfaceRender(DualStreamTarget target, DualExtra extra);
    }

    private final OnDualStreamFrameRenderCallback mCallback;
    private final Surface mFirst;
    private final Surface mSecond;

    public DualStreamTarget(OnDualStreamFrameRenderCallback callback, Surface first, Surface second) {
        mCallback = callback;
        mFirst = first;
        mSecond = second;
    }
}
