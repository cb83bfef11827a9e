/*
 * Stand-in for Realtek's DFU SDK entry point (firmware upgrade of the BLE remote over Bluetooth; not served).
 */
package com.realsil.sdk.dfu;

import android.content.Context;

public class RtkDfu {

    public static boolean DEBUG_ENABLE = true;

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
