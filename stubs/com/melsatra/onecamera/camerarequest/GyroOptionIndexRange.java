/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.GyroOptionIndexRange (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

public class GyroOptionIndexRange {
}
