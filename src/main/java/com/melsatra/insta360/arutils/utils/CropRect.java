/*
 * Holds a pixel rectangle as its four edges; width and height are right minus left and bottom
 * minus top, so swapped edges give negative sizes.
 */
package com.melsatra.insta360.arutils.utils;

/**
 * A rectangle of an output frame in pixels.
 */
public class CropRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    @Override
    public String toString() {
        return "CropRect(" + left + ", " + top + " - " + right + ", " + bottom + ")";
    }
}
