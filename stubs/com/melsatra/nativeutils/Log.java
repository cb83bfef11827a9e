// Stand-in for the maker's native log (com.melsatra.nativeutils.Log), which the native libraries
// write to: here it writes to Android's log and, when configured so, appends to a log file.
package com.melsatra.nativeutils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class Log {

    private static boolean sEnabled = true;
    private static String sFile;

    public static synchronized void configure(boolean enabled, boolean toFile, String path, boolean verbose) {
        sEnabled = enabled;
        sFile = toFile ? path : null;
    }

    public static void i(String tag, String msg) {
        if (sEnabled) {
            android.util.Log.i(tag, String.valueOf(msg));
            toFile("I", tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sEnabled) {
            android.util.Log.e(tag, String.valueOf(msg));
            toFile("E", tag, msg);
        }
    }

    private static synchronized void toFile(String level, String tag, String msg) {
        if (sFile == null) {
            return;
        }
        try (Writer out = new FileWriter(sFile, true)) {
            out.write(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // no writable log file: the line stays in Android's log only
        }
    }
}
