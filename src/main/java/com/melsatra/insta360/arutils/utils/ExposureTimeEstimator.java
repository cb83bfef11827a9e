package com.melsatra.insta360.arutils.utils;

import com.melsatra.extradata.ARObject;

/**
 * Estimates how long each frame of a video was exposed, so a gyro sample can be matched to the
 * middle of the exposure. The file records no exposure per frame, so the estimate follows the
 * 180 degree shutter rule: half the frame interval of the file's frame rate. A file without a
 * known frame rate gives 0 (no shift).
 */
public class ExposureTimeEstimator {

    private final double mExposureMs;

    public ExposureTimeEstimator(String filePath) {
        double fps = 0;
        ARObject arObject = ARObject.create(filePath);
        if (arObject != null) {
            fps = arObject.getFrameRate();
        }
        mExposureMs = fps > 0 ? 1000.0 / fps / 2 : 0;
    }

    /**
     * Exposure time in ms of the frame at ptsMs.
     */
    public long estimate(long ptsMs) {
        return Math.round(mExposureMs);
    }

    public long estimateExposureTimeMs(long ptsMs) {
        return estimate(ptsMs);
    }
}
