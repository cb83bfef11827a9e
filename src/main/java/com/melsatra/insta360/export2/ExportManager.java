package com.melsatra.insta360.export2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs video render exports one after another, reporting on the main thread. Each frame of the
 * source clip is drawn by the GL renderer with the view, stabilization, overlays and filters of
 * the export, and the frames go to a video encoder; neither runs in this build, so an export that
 * is not canceled first fails with {@link #ERROR_NO_RENDERER}.
 */
public class ExportManager {

    public static final int ERROR_NO_RENDERER = -3;
    public static final String DOMAIN = "export2";

    public interface RenderExportCallback {
        void onCanceled(int taskId);

        void onComplete(int taskId, String result);

        void onError(int taskId, RenderExportError error);

        void onProgressChange(int taskId, double progress);

        void onFileSizeChanged(int taskId, long fileSize);
    }

    private static final ExportManager sInstance = new ExportManager();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger mNextId = new AtomicInteger(1);
    private final Map<Integer, Boolean> mCanceled = new ConcurrentHashMap<>();

    public static ExportManager getInstance() {
        return sInstance;
    }

    /**
     * Queues the export and gives its task id.
     */
    public int export(Context context, final ExportParam param, final RenderExportCallback callback) {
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
                            callback.onError(id, new RenderExportError(ERROR_NO_RENDERER, DOMAIN,
                                    "rendering " + (param.sourceItem == null ? "" : param.sourceItem.fileUrl[0])
                                            + " needs the GL renderer and a video encoder"));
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
