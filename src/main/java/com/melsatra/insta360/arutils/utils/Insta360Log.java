package com.melsatra.insta360.arutils.utils;

import android.util.Log;

/**
 * The SDK's log, written to the system log under the caller's tag.
 */
public class Insta360Log {

    private static boolean sEnabled = true;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void i(String tag, String msg) {
        if (sEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
