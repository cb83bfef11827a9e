package com.melsatra.insta360.arutils.utils;

import com.melsatra.extradata.ARObject;

/**
 * Tells which camera made a file, from the camera type and size its extra data record.
 */
public class MetaUtil {

    private static String cameraType(String path) {
        ARObject arObject = path == null ? null : ARObject.create(path);
        String type = arObject == null ? null : arObject.getCameraType();
        return type == null ? "" : type.toLowerCase();
    }

    private static boolean isVideoPath(String path) {
        String lower = path == null ? "" : path.toLowerCase();
        return lower.endsWith(".insv") || lower.endsWith(".mp4");
    }

    /**
     * A video of the first model: its camera type ends in " one".
     */
    public static boolean isVideoOfOne(String path) {
        return isVideoPath(path) && cameraType(path).endsWith(" one");
    }

    public static boolean isWorkOfOne2(String path) {
        return cameraType(path).endsWith("one2");
    }

    public static boolean isWorkOfEVO(String path) {
        return cameraType(path).endsWith("evo");
    }

    /**
     * An EVO work shot as a 360 panorama (a 2:1 frame).
     */
    public static boolean isWorkOfEVOPano(String path) {
        if (!isWorkOfEVO(path)) {
            return false;
        }
        int[] dimension = ARObject.create(path).getDimension();
        return dimension != null && dimension.length == 2 && dimension[0] == 2 * dimension[1];
    }

    /**
     * An EVO work shot as a 180 degree 3D pair (any frame that is not 2:1).
     */
    public static boolean isWorkOfEVO3D(String path) {
        return isWorkOfEVO(path) && !isWorkOfEVOPano(path);
    }

    public static int getFPS(String path) {
        ARObject arObject = path == null ? null : ARObject.create(path);
        return arObject == null ? 0 : arObject.getFrameRate();
    }

    public static boolean is100fpsVideo(String path) {
        return getFPS(path) == 100;
    }
}
