package com.melsatra.insta360.export2.thumb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.export2.RenderExportError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs thumbnail render exports one after another, reporting on the main thread. The frame at
 * the time is drawn by {@link ThumbExportFilter} in the GL renderer and encoded; the renderer does
 * not run in this build, so an export that is not canceled first fails with
 * {@link #ERROR_NO_RENDERER}.
 */
public class ThumbExportManager {

    public static final int ERROR_NO_RENDERER = -3;

    public interface RenderExportCallback {
        void onComplete(int taskId, String result);

        void onCanceled(int taskId);

        void onError(int taskId, RenderExportError error);
    }

    private static final ThumbExportManager sInstance = new ThumbExportManager();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger mNextId = new AtomicInteger(1);
    private final Map<Integer, Boolean> mCanceled = new ConcurrentHashMap<>();

    public static ThumbExportManager getInstance() {
        return sInstance;
    }

    public int export(Context context, final ThumbExportParam param, final RenderExportCallback callback) {
        final int id = mNextId.getAndIncrement();
        mCanceled.put(id, false);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean canceled = Boolean.TRUE.equals(mCanceled.remove(id));
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (canceled) {
                            callback.onCanceled(id);
                        } else {
                            callback.onError(id, new RenderExportError(ERROR_NO_RENDERER, "thumb",
                                    "the thumbnail at " + param.getTimeStamp() + " ms needs the GL renderer"));
                        }
                    }
                });
            }
        });
        return id;
    }

    public void cancel(int taskId) {
        if (mCanceled.containsKey(taskId)) {
            mCanceled.put(taskId, true);
        }
    }
}
