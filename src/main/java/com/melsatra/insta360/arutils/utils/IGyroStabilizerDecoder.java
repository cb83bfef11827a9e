package com.melsatra.insta360.arutils.utils;

/**
 * Turns a file's gyro track into a stabilizing rotation for each frame time.
 */
public interface IGyroStabilizerDecoder {

    /**
     * The 4x4 rotation for the frame at ptsUs, or null while stabilization is off or the file has
     * no gyro data.
     */
    float[] getMatrix(long ptsUs, boolean flag);

    /**
     * Whether the file itself asks for stabilization.
     */
    boolean isDefaultApplyed();

    /**
     * Turns stabilization on or off whatever the file asks for.
     */
    void forceApply(boolean apply);

    /**
     * Told how far the gyro data has been read and fed; it may stop the input early.
     */
    interface ISegmentInputProgressCallback {
        void onProgressChanged(int progress, int max, int type);

        boolean onInterruptInput();
    }
}
