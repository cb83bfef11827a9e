/*
 * Lazily created singleton that runs submitted work on one background thread, so tasks run one at
 * a time in submission order. A NimTask's result is then posted to the main looper, so onCompleted
 * runs on the UI thread. The constructor reads NimUIKit's context, so getInstance needs that
 * context to be available first.
 */
package com.melsatra.insta360.nim.uikit.common.framework;

import android.os.Handler;

import com.melsatra.insta360.nim.uikit.api.NimUIKit;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NimSingleThreadExecutor {
    private static NimSingleThreadExecutor instance;
    private Handler uiHandler;
    private Executor executor;

    private NimSingleThreadExecutor() {
        this.uiHandler = new Handler(NimUIKit.getContext().getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static NimSingleThreadExecutor getInstance() {
        if (instance == null) {
            instance = new NimSingleThreadExecutor();
        }
        return instance;
    }

    /**
     * Plain Runnables go straight to the executor; NimTasks are wrapped so their result reaches
     * the UI thread.
     */
    public <T> void execute(NimTask<T> task) {
        if (executor != null) {
            executor.execute(new NimRunnable<T>(task));
        }
    }

    public void execute(Runnable runnable) {
        if (executor != null) {
            executor.execute(runnable);
        }
    }

    /**
     * runInBackground runs on the executor thread, and its result is held in a final local so the
     * posted runnable can pass it to onCompleted.
     */
    private class NimRunnable<T> implements Runnable {

        private NimTask<T> task;

        public NimRunnable(NimTask<T> nimTask) {
            task = nimTask;
        }

        @Override
        public void run() {
            final T res = task.runInBackground();
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        task.onCompleted(res);
                    }
                });

            }
        }
    }

    public interface NimTask<T> {

        T runInBackground();

        void onCompleted(T res);

    }
}
