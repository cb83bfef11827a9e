// Stand-in for the maker's native extra-data library (com.melsatra.extradata.protobuf): which
// camera family recorded a gyro track.
package com.melsatra.extradata.protobuf;

public enum PBGyroDataType {
    PBGyroDataType_nano(0),
    PBGyroDataType_air(1),
    PBGyroDataType_one(2);

    private final int mValue;

    PBGyroDataType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
