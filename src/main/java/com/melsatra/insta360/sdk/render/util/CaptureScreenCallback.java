package com.melsatra.insta360.sdk.render.util;

import android.graphics.Bitmap;

/**
 * Gets the bitmap of a screen capture.
 */
public interface CaptureScreenCallback {
    void onCapture(Bitmap bitmap);
}
