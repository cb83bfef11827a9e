/*
 * Queues thumbnail captures and runs them one at a time on a single worker thread, using the
 * exporter chosen at construction. capture cancels any job with the same group id and builds a
 * CaptureTask from the current size and flags. The task is submitted at once when nothing is
 * running, and otherwise appended to the pending list. On the worker thread the task calls
 * onTaskRun or onTaskCanceled; both remove it from runningTasks and submit the oldest pending
 * task, so the queue keeps draining. Results reach the Callback on that worker thread, and an
 * output file that already exists counts as success without a new export.
 */
package com.melsatra.insta360.progressbar;

import android.content.Context;
import android.util.Log;

import com.melsatra.insta360.progressbar.thumbnail.StrategyThumbnailExporter;
import com.melsatra.insta360.progressbar.thumbnail.ThumbnailExport;
import com.melsatra.insta360.progressbar.thumbnail.ThumbnailExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Interface for generating thumbnail.
 */
public class ThumbnailCapture implements
        CaptureTask.TaskListener {
    /**
     * A single thread, so submitted tasks run strictly in submission order and one at a time.
     */
    private ExecutorService executor;

    private ThumbnailExport capturer;

    private Callback callback;

    private Context context;

    private int width;

    private int height;


    /**
     * Tasks handed to the executor, mapped to their futures; its monitor also guards the choice
     * between submitting and queuing in capture and in startNextPending.
     */
    private ConcurrentHashMap<CaptureTask, Future<Boolean>> runningTasks =
            new ConcurrentHashMap<>();

    /**
     * Waiting tasks in arrival order; startNextPending always takes index 0.
     */
    private List<CaptureTask> pendingTasks = Collections.synchronizedList(new ArrayList<>());

    public static final int CAPTURE_TYPE_INS = 0;
    public static final int CAPTURE_TYPE_ARVMEDIA = 1;


    public static final int SOURCE_TYPE_ONE_PANO = 0;
    public static final int SOURCE_TYPE_EVO_PANO = 1;
    public static final int SOURCE_TYPE_EVO_3D = 2;

    private boolean enableDirectional = false;

    private double gyroTimelapseStep;

    public ThumbnailCapture(Context context) {
        this(context, CAPTURE_TYPE_INS);
    }

    public ThumbnailCapture(Context context, int type) {
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();

        // Any other type only logs an error, and no exporter is assigned.
        if (type == CAPTURE_TYPE_INS) {
            capturer = new StrategyThumbnailExporter(context);
        } else if (type == CAPTURE_TYPE_ARVMEDIA) {
            capturer = new ThumbnailExporter(context);
        } else {
            Log.e("ThumbnailCapture", "unSupport captureType : " + type);
            return;
        }
    }


    public interface Callback {
        /**
         * Called when a task started by {@link #capture} has been processed.
         * <p>
         * <b>NOTE:</b> This callback is triggered on a worker thread instead of UI thread.
         *
         * @param uri     Media path.
         * @param groupId Group Id.
         * @param savedPath
         * @param success false when unable to capture thumbnail from specified media.
         */
        void onResult(String[] uri, int type, long groupId, String savedPath, boolean success);
    }


    public void addCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Cancels the running tasks and drops all pending tasks.
     */
    public void cancel() {

        // Only flags running tasks. One already inside onTaskRun finishes its export, while one
        // not yet started calls onTaskCanceled when the executor reaches it.
        for (Map.Entry<CaptureTask, Future<Boolean>> entry : runningTasks.entrySet()) {
            entry.getKey().cancel();
        }
        pendingTasks.clear();
    }

    public void cancel(long groupId) {

        // With several pending tasks sharing the group id, the loop keeps the last match, and only
        // that one is removed.
        CaptureTask taskStruct = null;
        synchronized (pendingTasks) {
            for (CaptureTask temp : pendingTasks) {
                if (temp.getGroupId() == groupId) {
                    taskStruct = temp;
                }
            }
        }
        if (null != taskStruct) {
            pendingTasks.remove(taskStruct);
        }


        for (Map.Entry<CaptureTask, Future<Boolean>> entry : runningTasks.entrySet()) {
            CaptureTask task = entry.getKey();
            if (task.getGroupId() == groupId) {
                task.cancel();
            }
        }
    }

    /**
     * Captures a thumbnail from an equirectangular or video file.
     * <p>
     * The task runs on a worker thread; the result is delivered later through
     * {@link Callback#onResult}.
     *
     * @param uri       URI to an equirectangular or video file.
     * @param savedPath path of the thumbnail file; an existing file is not captured again
     * @param groupId   A tag for identifying the task.
     */
    public void capture(String uri, int type, long groupId, String savedPath) {
        capture(new String[]{uri}, type, groupId, savedPath);
    }

    public void capture(String[] uri, int type, long groupId, String savedPath) {
        capture(uri, type, groupId, savedPath, true);
    }

    public void capture(String[] uri, int type, long groupId, String savedPath, boolean enableCache) {
        // Duplicate task groupID is not allowed.
        cancel(groupId);


        CaptureTask task = new CaptureTask();
        task.setSources(uri);
        task.setPath(savedPath);
        task.setGroupId(groupId);
        // Width, height, the directional flag and the gyro step are copied now, so setters called
        // after capture only affect later captures.
        task.setWidth(width);
        task.setHeight(height);
        task.setSourceType(type);
        task.setEnableCache(enableCache);
        task.setDirectional(enableDirectional);
        task.setGyroTimelapseStep(gyroTimelapseStep);

        task.setListener(this);

        synchronized (runningTasks) {
            // Submitting only when the map is empty keeps one task outstanding. For example, while
            // task A runs, a capture of B goes to pendingTasks and is submitted when A's onTaskRun
            // calls startNextPending.
            if (runningTasks.isEmpty()) {
                Future<Boolean> future = executor.submit(task);
                runningTasks.put(task, future);
            } else {
                pendingTasks.add(task);
            }
        }
    }

    @Override
    public void onTaskCanceled(CaptureTask captureTask) {
        // The next task is submitted before the cancelled one is removed; startNextPending never
        // checks whether the map is empty, so this order does not hold it back.
        startNextPending();

        synchronized (runningTasks) {
            runningTasks.remove(captureTask);
        }
    }

    @Override
    public void onTaskRun(CaptureTask captureTask) {
        boolean success = true;

        // An existing file at the saved path skips the export and reports success, which reuses
        // thumbnails from earlier captures.
        File src = new File(captureTask.getPath());
        if (!src.exists()) {
            success = capturer.exportThumbnail(captureTask);
        }

        // Removed before startNextPending adds the next entry, so once this task returns the map
        // holds only the task now queued on the executor.
        synchronized (runningTasks) {
            runningTasks.remove(captureTask);
        }

        startNextPending();

        // The next task is already submitted, but it cannot start until this callback returns,
        // because it shares the single worker thread.
        if (callback != null) {
            callback.onResult(captureTask.getSources(), captureTask.getSourceType(),
                    captureTask.getGroupId(), captureTask.getPath(), success);
        }
    }


    /**
     * Submits the oldest pending task and records it as running, so that cancel can reach it.
     */
    private void startNextPending() {
        synchronized (runningTasks) {
            if (!pendingTasks.isEmpty()) {
                CaptureTask next = pendingTasks.remove(0);
                // The future is kept so shutdown can wait on it and so cancel can reach the task
                // through the map.
                runningTasks.put(next, executor.submit(next));
            }
        }
    }

    public void setHeight(int height) {
        this.height = height;
    }


    public void setWidth(int width) {
        this.width = width;
    }

    public void setSourceType(int sourceType) {
        // Only a ThumbnailExporter takes a mode; with the other exporter this call changes
        // nothing.
        if (capturer instanceof ThumbnailExporter) {
            ((ThumbnailExporter) capturer).setMode(sourceType);
        }
    }

    public void setEnableDirectional(boolean enableDirectional) {
        this.enableDirectional = enableDirectional;
    }

    public void setGyroTimelapseStep(double gyroTimelapseStep) {
        this.gyroTimelapseStep = gyroTimelapseStep;
    }

    public void shutdown() {
        // Pending tasks are dropped first; executor.shutdown then lets already-submitted work
        // finish while refusing new submissions.
        pendingTasks.clear();

        executor.shutdown();


        for (Map.Entry<CaptureTask, Future<Boolean>> entry : runningTasks.entrySet()) {
            if (entry.getKey() != null) {
                // Blocks the caller until each task already marked running has finished its export
                // and callback; tasks that have not started are not waited on.
                if (entry.getKey().isRunning()) {
                    Future future = entry.getValue();
                    try {
                        future.get();
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        runningTasks.clear();

        // The exporter is stopped only after that wait, so a running export completes before it is
        // stopped.
        capturer.stop();

    }
}
