// Stand-in for the maker's native media library (com.melsatra.arcompose): which camera's axis
// layout a stream's gyro samples are in.
package com.melsatra.arcompose;

public enum GyroType {
    One, One2
}
