// Stand-in for the maker's native offset converter (com.melsatra.algorithm.Offset). An offset is
// "lensCount_(cx_cy_r_yaw_pitch_roll)*_width_height_lensVersion[...]"; a conversion for a lens
// shell sets the lens version of the shell it is shot through.
package com.melsatra.algorithm;

public class Offset {

    /**
     * type 5: waterproof shell, 6: diving case in water, 7: diving case in air (lens versions 4,
     * 5, 6); any other type (10: the camera's own media offset) keeps the offset as it is. An
     * offset that cannot be read is returned unchanged.
     */
    public static String convertOffset(int type, String offset) {
        int version;
        switch (type) {
            case 5:
                version = 4;
                break;
            case 6:
                version = 5;
                break;
            case 7:
                version = 6;
                break;
            default:
                return offset;
        }
        if (offset == null) {
            return null;
        }
        String[] f = offset.trim().split("_");
        try {
            int field = 1 + Integer.parseInt(f[0]) * 6 + 2;
            if (field >= f.length) {
                return offset;
            }
            f[field] = String.valueOf(version);
        } catch (NumberFormatException e) {
            return offset;
        }
        return String.join("_", f);
    }
}
