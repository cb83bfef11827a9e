/*
 * Keeps a single registry of trim tasks and drives their progress reports from one repeating
 * main-looper timer. startDownload assigns an id, validates and starts a task, and starts the
 * poller if it is not already running. Each poll drops dead tasks, reports progress for running
 * ones and reposts itself only while some task is alive. The constructor is private, so access
 * goes through getInstance().
 */
package com.melsatra.insta360.sdk.trimdownloader;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrimDownloader {
    private static final int DEFAULT_PROGRESS_NOTIFY_INTERVAL = 1000;
    private static final String TAG = "TrimDownloader";
    private static TrimDownloader sInstance;
    private int mCurrentIndex;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsPolling = false;
    /**
     * mIsPolling records whether this runnable is queued, so startDownload does not queue a second
     * chain; a poll that finds no live task clears it.
     */
    private Runnable mProgressChangeRunnable = new Runnable() {
        public void run() {
            TrimDownloader.this.filterTask();
            boolean alive = false;
            for (TrimDownloadTask task : TrimDownloader.this.mTaskMap.values()) {
                if (task != null) {
                    if (task.isRunning()) {
                        task.notifyProgress();
                    }
                    if (!alive && task.isAlive()) {
                        alive = true;
                    }
                }
            }
            if (alive) {
                TrimDownloader.this.mIsPolling = true;
                TrimDownloader.this.mHandler.postDelayed(this, TrimDownloader.this.mProgressNotifyInterval);
                return;
            }
            TrimDownloader.this.mIsPolling = false;
        }
    };
    private long mProgressNotifyInterval = DEFAULT_PROGRESS_NOTIFY_INTERVAL;
    private Map<Integer, TrimDownloadTask> mTaskMap = new HashMap<>();

    public interface TrimDownloadCallback {
        void onCanceled(int taskId);

        void onComplete(int taskId, ArrayList<String> outputUrl, long firstTimestampMs);

        void onError(int taskId, TrimExportError error);

        void onProgressChange(int taskId, double progress);
    }

    private TrimDownloader() {
    }

    public static synchronized TrimDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new TrimDownloader();
        }
        return sInstance;
    }

    public int startDownload(TrimDownloadParam trimDownloadParam) {
        // The id is taken before validation, so a rejected task still uses one up: a pass, a fail
        // and a pass return 1, -1 and 3.
        this.mCurrentIndex++;
        TrimDownloadTask task = new TrimDownloadTask(trimDownloadParam, this.mCurrentIndex);
        if (!task.check()) {
            return -1;
        }
        // The task is registered before start() so the poller and cancle can reach it by id.
        this.mTaskMap.put(Integer.valueOf(this.mCurrentIndex), task);
        task.start(this.mHandler);
        if (!this.mIsPolling) {
            // Mark polling at once so a second download does not post a second poller.
            this.mIsPolling = true;
            this.mHandler.postDelayed(this.mProgressChangeRunnable, this.mProgressNotifyInterval);
        }
        return this.mCurrentIndex;
    }

    public void cancle(int id) {
        // Unknown or already removed ids are ignored.
        TrimDownloadTask task = this.mTaskMap.get(Integer.valueOf(id));
        if (task != null) {
            task.cancel();
        }
    }

    private void filterTask() {
        // Ids are gathered first and removed afterwards, because removing from the map while
        // iterating its values would throw ConcurrentModificationException.
        List<Integer> deleteIds = new ArrayList<>();
        for (TrimDownloadTask task : this.mTaskMap.values()) {
            if (!task.isAlive()) {
                deleteIds.add(Integer.valueOf(task.getTaskId()));
            }
        }
        for (Integer i : deleteIds) {
            this.mTaskMap.remove(Integer.valueOf(i.intValue()));
        }
    }
}
