package com.melsatra.insta360.arutils.utils;

import org.rajawali3d.math.Matrix4;

/**
 * Matrix conversions for the gyro decoders.
 */
public class MatrixUtil {

    /**
     * Copies a row-major 3x3 rotation into the upper left of a 4x4 matrix (row i of the 3x3 to
     * indices 4i to 4i+2). The translation is zero and element 15 is 1.
     */
    public static void matrix3x3To4x4(double[] matrix3x3, float[] matrix4x4) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                matrix4x4[row * 4 + col] = (float) matrix3x3[row * 3 + col];
            }
            matrix4x4[row * 4 + 3] = 0;
        }
        matrix4x4[12] = 0;
        matrix4x4[13] = 0;
        matrix4x4[14] = 0;
        matrix4x4[15] = 1;
    }

    /**
     * Multiplies matrix element by element with mask, in place, and returns it.
     */
    public static Matrix4 dotMultiply(Matrix4 matrix, Matrix4 mask) {
        double[] values = new double[16];
        double[] factors = new double[16];
        matrix.toArray(values);
        mask.toArray(factors);
        for (int i = 0; i < 16; i++) {
            values[i] *= factors[i];
        }
        return matrix.setAll(values);
    }
}
