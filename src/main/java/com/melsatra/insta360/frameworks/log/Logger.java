/*
 * Wraps android.util.Log with a per-instance tag and on/off switch, plus one class-wide minimum
 * level. Each level method writes to Log only when the static LEVEL is at or below that method's
 * own level and the instance is enabled.
 */
package com.melsatra.insta360.frameworks.log;

import android.util.Log;

public class Logger {


    private static final int LOG_VERBOSE = 1;
    private static final int LOG_DEBUG = 2;
    private static final int LOG_INFORMATION = 3;
    private static final int LOG_WARNING = 4;
    private static final int LOG_ERROR = 5;

    /**
     * Shared threshold for every Logger; at LOG_DEBUG (2), v is dropped because 2 <= 1 fails,
     * while d, i, w and e pass the check.
     */
    private static int LEVEL = LOG_DEBUG;

    private String mName;
    private boolean mEnabled;

    public Logger(String lNname, boolean lEnabled){
        mName = lNname;
        mEnabled = lEnabled;

    }

    /**
     * Each factory builds a new instance with the tag prefixed by "Logger: "; the Class overloads
     * use getSimpleName, so a class Foo gets the tag "Logger: Foo".
     */
    public static Logger getLogger(String lNname){
        return new Logger("Logger: " + lNname, true);
    }
    public static Logger getLogger(String lNname, boolean lEnabled){
        return new Logger("Logger: " + lNname, lEnabled);
    }
    public static Logger getLogger(Class lClazz){
        return new Logger("Logger: " + lClazz.getSimpleName(), true);
    }
    public static Logger getLogger(Class lClazz, boolean lEnabled){
        return new Logger("Logger: " + lClazz.getSimpleName(), lEnabled);
    }


    public void v(String message){
        if (LEVEL <= LOG_VERBOSE && mEnabled){
            Log.v(mName, message);
        }
    }
    public void d(String message){
        if (LEVEL <= LOG_DEBUG && mEnabled){
            Log.d(mName, message);
        }
    }
    public void i(String message){
        if (LEVEL <= LOG_INFORMATION && mEnabled){
            Log.i(mName, message);
        }
    }
    public void w(String message){
        if (LEVEL <= LOG_WARNING && mEnabled){
            Log.w(mName, message);
        }
    }
    public void e(String message){
        if (LEVEL <= LOG_ERROR && mEnabled){
            Log.e(mName, message);
        }
    }

}
