/*
 * Plain stand-in for Umeng's analytics configuration (an analytics service; the served jar fails bytecode
 * verification on this JVM): takes its settings and sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
