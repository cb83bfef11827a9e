/*
 * Stand-in for the logger of Realtek's DFU SDK (not served): writes to the Android log.
 */
package com.realsil.sdk.core.logger;

import android.util.Log;

public class ZLogger {

    private static final String TAG = "ZLogger";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
