/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.RecordType (only the members the app uses).
 */
package com.melsatra.onecamera;

public enum RecordType {
    Camera,
    ReEncoded
}
