package com.melsatra.insta360.sdk.render.util;

import android.util.Log;

/**
 * The render SDK's log, written to the system log.
 */
public class SDKLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
