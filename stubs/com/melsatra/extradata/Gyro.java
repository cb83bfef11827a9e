// Stand-in for the maker's native extra-data library (com.melsatra.extradata): the gravity
// sample a photo was taken with.
package com.melsatra.extradata;

import java.io.Serializable;

public class Gyro implements Serializable {

    /**
     * Which camera's axis layout the sample is in.
     */
    public enum GyroType {
        ONE, ONEX, EVO_Z90, EVO_3D
    }

    private final float[] mGyro;
    private final GyroType mGyroType;

    public Gyro(float[] gyro, GyroType gyroType) {
        mGyro = gyro.clone();
        mGyroType = gyroType;
    }

    public float[] getGyro() {
        return mGyro.clone();
    }

    public GyroType getGyroType() {
        return mGyroType;
    }
}
