/*
 * Holds the settings for one thumbnail capture and runs as a Callable on an executor. When run,
 * execute checks the flag that cancel sets. A cancelled task calls onTaskCanceled and returns
 * false. Otherwise it marks itself running and calls onTaskRun, which in ThumbnailCapture does the
 * export on the same thread, and then returns true. The listener must be set before the task is
 * submitted, or the task does nothing when run.
 */
package com.melsatra.insta360.progressbar;

import java.util.concurrent.Callable;

/**
 * A capture task that can be cancelled.
 */
public class CaptureTask implements Callable {

    /**
     * Callback for the running task
     */
    public interface TaskListener {
        void onTaskRun(CaptureTask task);

        void onTaskCanceled(CaptureTask task);
    }

    private TaskListener listener;
    /**
     * Set by cancel and read only once, at the start of execute, so cancelling a task that is
     * already inside onTaskRun does not stop its capture.
     */
    private boolean cancelled;
    private String[] sources;
    private String path;
    private long groupId;
    private int width;
    private boolean flipVertical = false;
    private int height;
    private int sourceType;
    private boolean enableCache = true;

    private boolean directional = false;
    private double gyroTimelapseStep;

    /**
     * Set just before onTaskRun and never reset, so it stays true after the capture finishes;
     * ThumbnailCapture.shutdown uses it to decide which futures to wait on.
     */
    private boolean isRunning;

    public CaptureTask() {

    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    public void setDirectional(boolean directional) {
        this.directional = directional;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSources(String[] sources) {
        this.sources = sources;
    }

    public String[] getSources() {
        return sources;
    }

    public String getPath() {
        return path;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public void cancel() {
        cancelled = true;
    }


    public int getSourceType() {
        return sourceType;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public boolean isDirectional() {
        return directional;
    }

    public void setGyroTimelapseStep(double gyroTimelapseStep) {
        this.gyroTimelapseStep = gyroTimelapseStep;
    }

    public double getGyroTimelapseStep() {
        return gyroTimelapseStep;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public Object call() {
        // Delegates to execute; the Boolean it returns is what the futures kept by
        // ThumbnailCapture resolve to.
        return execute();
    }

    public Boolean execute() {
        Boolean result;
        // A cancelled task still notifies the listener, so the owner can drop it and start the
        // next pending task.
        if (cancelled) {
            result = false;
            if (listener != null) {
                listener.onTaskCanceled(this);
            }
        } else {
            isRunning = true;
            if (listener != null) {
                listener.onTaskRun(this);
            }
            // True only means the listener returned; whether the thumbnail was actually produced
            // is reported through the listener's own callback.
            result = true;
        }
        return result;
    }
}
