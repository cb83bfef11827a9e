/*
 * Converts a field of view in degrees between horizontal and vertical for a width/height aspect,
 * using tan(y/2) = tan(x/2) / aspect.
 */
package com.melsatra.insta360.frameworks.util;

public class FovUtils {
    /**
     * For example, xFov 90 at 1920x1080 gives tan 45 = 1, divided by 1.778 gives 0.5625, and atan
     * of that doubled is about 58.7.
     */
    public static float convertXFovToYFov(double xFov, int width, int height) {
        float yFov = (float) (2 * Math.atan(Math.tan(xFov / 2 * Math.PI / 180) / (1.0 *width / height)) * 180 / Math.PI);
        return yFov;
    }

    /**
     * Inverse of the above, multiplying by the aspect instead; 58.7 at 1920x1080 gives back about
     * 90.
     */
    public static float convertYFovToXFov(double yFov, int width, int height) {
        float xFov = (float) (2 * Math.atan(Math.tan(yFov / 2 * Math.PI / 180) * (1.0 *width / height)) * 180 / Math.PI);
        return xFov;
    }
}
