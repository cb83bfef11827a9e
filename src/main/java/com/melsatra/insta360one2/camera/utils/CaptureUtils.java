/*
 * Turns a CaptureResolution into the label shown for it. It uses one table for the live capture
 * modes and another for every other mode.
 */
package com.melsatra.insta360one2.camera.utils;

import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;

public class CaptureUtils {

    public static String getCustomizedCaptureResolutionName(CaptureResolution captureResolution, CaptureActivity.CaptureMode captureMode, int usageType) {
        // LIVE and LIVE_ANIMATION get short labels with no frame rate. Here 4K is upper-case,
        // while the other table writes 4k.
        if (captureMode == CaptureActivity.CaptureMode.LIVE || captureMode == CaptureActivity.CaptureMode.LIVE_ANIMATION) {
            switch (captureResolution) {
                case CAPTURE_1088P:
                    return "1080P";
                case CAPTURE_1920P:
                    return "4K";
            }
            // Values not matched fall back to the enum name with the first CAPTURE_ removed, so
            // CAPTURE_2880P in live mode gives 2880P.
            return captureResolution.name().replaceFirst("CAPTURE_", "");
        }
        switch (captureResolution) {
            case CAPTURE_1920P:
                return "4k 30fps";
            case CAPTURE_1920P_50FPS:
                return "4k 50fps";
            case CAPTURE_1920P_60FPS:
                return "4k 60fps";
            case CAPTURE_2880P:
                return "5.7k 30fps";
            case CAPTURE_2880P_25FPS:
                return "5.7k 25fps";
            case CAPTURE_2880P_24FPS:
                return "5.7k 24fps";
            case CAPTURE_1504P_100FPS:
                return "3k 100fps";
        }
        return captureResolution.name().replaceFirst("CAPTURE_", "");
    }


}
