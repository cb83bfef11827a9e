package com.melsatra.extradata.protobuf;

// SKELETON
public enum PBGyroDataType {
    ;
}
