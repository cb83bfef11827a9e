/*
 * Runs one trim export and turns the exporter's state notifications into calls on the user's
 * callback. check() validates and normalises the parameters, then start() builds a OneTrimExport
 * from the URL lists and time range and starts it. mState moves from idle to running, then to
 * canceling, canceled, finish or error. The owning downloader polls isAlive() and notifyProgress()
 * on its timer, so both rely on mState being current.
 */
package com.melsatra.insta360.sdk.trimdownloader;

import android.os.Handler;
import android.util.Log;

import com.melsatra.arvmedia.exporter.ExportError;
import com.melsatra.arvmedia.exporter.OneExportCallback;
import com.melsatra.arvmedia.exporter.OneTrimExport;

import java.util.ArrayList;

public class TrimDownloadTask {
    private static final int STATE_CANCELED = 3;
    private static final int STATE_CANCELING = 2;
    private static final int STATE_ERROR = 5;
    private static final int STATE_FINISH = 4;
    private static final int STATE_IDEL = 0;
    private static final int STATE_RUNNING = 1;
    private static final String TAG = "TrimDownloadTask";
    private TrimDownloader.TrimDownloadCallback mCallback;
    private long mEndTime;
    private OneTrimExport mExport;
    private ArrayList<String> mInputUrl;
    private ArrayList<String> mOutputUrl;
    private long mProgressNotifyInterval;
    /**
     * The field starts at 0, STATE_IDEL, by Java default, so a task can be started once; any later
     * start() is refused with a log line.
     */
    @State
    private int mState;
    private long mStartTime;
    private int mTaskId;

    public TrimDownloadTask(TrimDownloadParam params, int id) {
        this.mInputUrl = params.getInputUrl();
        this.mOutputUrl = params.getOutputUrl();
        this.mCallback = params.getCallback();
        this.mStartTime = params.getStartTime();
        this.mEndTime = params.getEndTime();
        this.mTaskId = id;
    }

    public void start(Handler handler) {
        if (this.mState != STATE_IDEL) {
            Log.e(TAG, "Start Failed : State Error!!! Current state is " + this.mState);
            return;
        }
        this.mExport = new OneTrimExport(this.mInputUrl.toArray(new String[this.mInputUrl.size()]), this.mOutputUrl.toArray(new String[this.mOutputUrl.size()]), this.mStartTime, this.mEndTime);
        this.mExport.setStateCallback(new OneExportCallback() {
            public void onExportStateNotify(int state, ExportError exportError) {
                // Exporter state 0 reports an error, 1 a cancel and 2 completion; other values
                // only reach release().
                switch (state) {
                    case 0:
                        TrimDownloadTask.this.onError(new TrimExportError(exportError));
                        break;
                    case 1:
                        TrimDownloadTask.this.onCancel();
                        break;
                    case 2:
                        TrimDownloadTask.this.onFinish();
                        break;
                }
                // The exporter is released after every notification, whatever its state value.
                TrimDownloadTask.this.mExport.release();
            }
        }, handler);
        this.mExport.start();
        Log.d(TAG, "Start trim Download id = " + this.mTaskId);
        this.mState = STATE_RUNNING;
    }

    /**
     * Does nothing before start(), since mExport is still null. Otherwise the task stays CANCELING
     * until the exporter reports the cancel and onCancel sets CANCELED.
     */
    public void cancel() {
        if (this.mExport != null) {
            this.mExport.cancel();
            this.mState = STATE_CANCELING;
        }
    }

    /**
     * Must pass before start(). Rejects null or empty URL lists and an end time of 0 or less, and
     * clamps the rest, so a startTime of -500 becomes 0 and an interval of 0 becomes 1000 ms.
     */
    public boolean check() {
        if (this.mInputUrl == null || this.mInputUrl.isEmpty()) {
            Log.e(TAG, "Param error origUrl is null");
            return false;
        } else if (this.mOutputUrl == null || this.mOutputUrl.isEmpty()) {
            Log.e(TAG, "Param error OutPutUrl is null");
            return false;
        } else if (this.mEndTime <= 0) {
            Log.e(TAG, "Param error endTime = " + this.mEndTime);
            return false;
        } else {
            if (this.mProgressNotifyInterval <= 0) {
                this.mProgressNotifyInterval = 1000;
            }
            if (this.mStartTime < 0) {
                this.mStartTime = 0;
            }
            return true;
        }
    }

    /**
     * CANCELING still counts as alive, so the downloader keeps the task, and keeps polling, until
     * the exporter confirms the cancel.
     */
    public boolean isAlive() {
        return this.mState == STATE_RUNNING || this.mState == STATE_CANCELING;
    }

    public boolean isRunning() {
        return this.mState == STATE_RUNNING;
    }

    public void notifyProgress() {
        // Reports only while running, with a callback set and an exporter built, so no progress
        // follows an error, cancel or finish.
        if (this.mState == STATE_RUNNING && this.mCallback != null && this.mExport != null) {
            this.mCallback.onProgressChange(this.mTaskId, this.mExport.getProgress());
        }
    }

    public void setProgressUpdateInterval(long interval) {
        this.mProgressNotifyInterval = interval;
    }

    /**
     * Logs the code, domain and description, moves to STATE_ERROR so the next poll drops the task,
     * then forwards the error to the callback.
     */
    private void onError(TrimExportError exportError) {
        String str = TAG;
        StringBuilder append = new StringBuilder().append("Trim DownloadError : ");
        String detail = exportError == null ? "ExportError is null" : "code = " + exportError.getErrorCode() + ", domain = " + exportError.getErrorDomain() + ", desc = " + exportError.getErrorDesc();
        Log.e(str, append.append(detail).toString());
        this.mState = STATE_ERROR;
        if (this.mCallback != null) {
            this.mCallback.onError(this.mTaskId, exportError);
        }
    }

    private void onCancel() {
        Log.d(TAG, "canceled");
        this.mState = STATE_CANCELED;
        if (this.mCallback != null) {
            this.mCallback.onCanceled(this.mTaskId);
        }
    }

    private void onFinish() {
        Log.d(TAG, "download finish: start copy file");
        if (this.mCallback != null) {
            // The reported timestamp is the first element of the exporter's first-timestamp array,
            // or 0 when there is no exporter; the callback runs before mState becomes FINISH.
            this.mCallback.onComplete(this.mTaskId, this.mOutputUrl, this.mExport == null ? 0 : this.mExport.getFirstTimestampsMs()[0]);
        }
        this.mState = STATE_FINISH;
    }

    public int getTaskId() {
        return this.mTaskId;
    }

    public @interface State {
    }
}
