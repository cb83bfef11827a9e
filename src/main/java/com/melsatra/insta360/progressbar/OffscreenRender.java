package com.melsatra.insta360.progressbar;

import android.content.Context;
import android.graphics.Bitmap;

import com.melsatra.arcompose.MediaProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.rajawali3d.math.Quaternion;

/**
 * Off-screen rendering based on {@link MediaProcessor}.
 */
public class OffscreenRender {

    /**
     * Called once for each task that finishes. A failed task still calls back, with a non-zero
     * result and a null bitmap.
     */
    public interface Callback {
        /**
         * @param id     Task id passed to {@link #render}.
         * @param uri    Path of the rendered file.
         * @param result 0 on success.
         * @param bmp    Rendered bitmap, null when the result is not 0.
         */
        void onResult(int id, String uri, int result, Bitmap bmp);

    }

    interface TaskDoneListener {

        void onTaskDone(int id);
    }

    private int width;

    private int height;

    /**
     * Tasks handed to the processor and not yet finished. render keeps this at no more than 10;
     * later requests wait in tasks.
     */
    private int pendingCount;

    private Context context;

    /**
     * Waiting tasks, newest first. addTaskFront inserts at index 0 and the done listener takes
     * index 0, so the most recent request runs next.
     */
    private List<ThumbnailBatchTask> tasks = Collections.synchronizedList(new ArrayList<>());

    private Callback callback;

    private TaskDoneListener listener = new TaskDoneListener() {
        @Override
        public void onTaskDone(int id) {
            synchronized (OffscreenRender.this) {
                if (processor != null && !tasks.isEmpty()) {
                    ThumbnailBatchTask task = tasks.get(0);
                    processor.submit(task);
                    removeTaskById(task.getId());
                } else {
                    pendingCount--;
                }
            }
        }
    };

    private MediaProcessor processor;

    public OffscreenRender(Context context) {
        this.pendingCount = 0;
        this.context = context;
        processor = new MediaProcessor(this.context);
    }

    /**
     * Releases the render resources occupied by the capture engine.
     * {@link #processor} instance can no longer be used after call this method.
     */
    public void shutdown() {
        processor.release();
        tasks.clear();
    }

    public void cancel() {
        synchronized (this) {
            tasks.clear();
        }
        processor.cancelAllQueueingTasks();
    }

    /**
     * Renders an equirectangular image or video file to a bitmap that is delivered through {@link Callback}.
     *
     * @param path Path to an equirectangular or video file.
     */
    public void render(int id, String path, double fov, double cameraZ,
                       Quaternion renderOrientation,
                       Quaternion layer0Orientation, Quaternion layer1Orientation) {
        ThumbnailBatchTask task = new ThumbnailBatchTask(context, id, path);
        // Width and height are read when render is called, so set them before rendering.
        task.setTargetWidth(width);
        task.setTargetHeight(height);
        task.setFov(fov);
        task.setCameraZ(cameraZ);
        task.setRenderOrientation(renderOrientation);
        task.setLayerOrientation(0, layer0Orientation);
        task.setLayerOrientation(1, layer1Orientation);

        task.setCallback(callback);
        task.setListener(listener);
        synchronized (this) {
            // At most 10 tasks are submitted at once. For example, the 11th call while 10 are in
            // flight is queued instead.
            if (pendingCount < 10) {
                pendingCount++;
                processor.submit(task);
            } else {
                addTaskFront(task);
            }
        }

    }

    private synchronized void removeTaskById(int id) {
        ThumbnailBatchTask teStruct = null;
        for (ThumbnailBatchTask temp : tasks) {
            if (temp.getId() == id) {
                teStruct = temp;
                break;
            }
        }
        if (null != teStruct) {
            tasks.remove(teStruct);
        }
    }

    private synchronized void addTaskFront(ThumbnailBatchTask task) {
        if (task == null) {
            return;
        }

        // Rendering an id that is already waiting replaces its earlier request, so each id is
        // queued at most once.
        removeTaskById(task.getId());

        tasks.add(0, task);
    }

    public void addCallback(OffscreenRender.Callback callback) {
        this.callback = callback;
    }


    public void setHeight(int height) {
        this.height = height;
    }


    public void setWidth(int width) {
        this.width = width;
    }
}
