package com.melsatra.insta360.frameworks.app;

import android.os.HandlerThread;

/**
 * The looper thread that Realm work of the app runs on (see FrameworksApplication.getRealmThread).
 */
public class RealmThread extends HandlerThread {

    public RealmThread(String name, int priority) {
        super(name, priority);
    }
}
