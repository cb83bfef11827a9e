// Stand-in for the maker's native extra-data library (com.melsatra.extradata.protobuf): one
// sample of a video's gyro track.
package com.melsatra.extradata.protobuf;

public class GyroInfo {

    private final long mTimestamp;
    private final double[] mValues;

    /**
     * timestamp in ms; gravity x, y, z then rotation x, y, z.
     */
    public GyroInfo(long timestamp, double gravityX, double gravityY, double gravityZ,
                    double rotationX, double rotationY, double rotationZ) {
        mTimestamp = timestamp;
        mValues = new double[]{gravityX, gravityY, gravityZ, rotationX, rotationY, rotationZ};
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public double getGravity_x() {
        return mValues[0];
    }

    public double getGravity_y() {
        return mValues[1];
    }

    public double getGravity_z() {
        return mValues[2];
    }

    public double getRotation_x() {
        return mValues[3];
    }

    public double getRotation_y() {
        return mValues[4];
    }

    public double getRotation_z() {
        return mValues[5];
    }
}
