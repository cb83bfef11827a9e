// Stand-in for the maker's native base SDK (com.melsatra.insbase.InsBase): the app calls init and
// initLog once at start. The real library loads native code and sets up its own logging; this
// stand-in keeps the context and the log settings and loads nothing.
package com.melsatra.insbase;

import android.content.Context;

public class InsBase {

    private static Context sContext;
    private static boolean sLogEnabled;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Arguments as the app passes them: log on, a flag, a log path ("" = default) and two flags.
     */
    public static void initLog(boolean enabled, boolean toFile, String logPath, boolean toConsole, boolean withThread) {
        sLogEnabled = enabled;
    }
}
