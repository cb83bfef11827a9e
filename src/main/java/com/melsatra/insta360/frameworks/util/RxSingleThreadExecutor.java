package com.melsatra.insta360.frameworks.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * One looper thread that runs the submitted tasks in order; wrap it with Schedulers.from to use it
 * as an Rx scheduler. start() must be called before the first task.
 */
public class RxSingleThreadExecutor extends HandlerThread implements Executor {

    private Handler mHandler;

    public RxSingleThreadExecutor(String name) {
        super(name);
    }

    @Override
    public void execute(Runnable runnable) {
        synchronized (this) {
            if (mHandler == null) {
                // getLooper waits until the started thread has prepared its looper.
                mHandler = new Handler(getLooper());
            }
        }
        mHandler.post(runnable);
    }
}
