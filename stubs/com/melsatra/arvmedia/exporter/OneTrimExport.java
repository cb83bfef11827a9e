// Stand-in for the maker's native trim exporter (com.melsatra.arvmedia.exporter), which cuts
// [start, end] out of recordings. There is no remuxer here: each input (a file, or the camera's
// http address) is copied whole to its output on a worker thread, with progress by bytes copied;
// the first timestamp reported is the start of the asked range.
package com.melsatra.arvmedia.exporter;

import android.os.Handler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Calling start spawns a worker that copies each input to the output at the same index, up to the
 * shorter array; a missing local file gives error 1, an I/O failure error 2. Progress divides
 * bytes copied by the local files' summed size, where remote inputs count zero. Cancel stops
 * between reads and reports state 1.
 */
public class OneTrimExport {

    private final String[] mInputs;
    private final String[] mOutputs;
    private final long mStartTime;
    private OneExportCallback mCallback;
    private Handler mHandler;
    private volatile boolean mCanceled;
    private volatile int mProgress;

    public OneTrimExport(String[] inputs, String[] outputs, long startTime, long endTime) {
        mInputs = inputs;
        mOutputs = outputs;
        mStartTime = startTime;
    }

    public void setStateCallback(OneExportCallback callback, Handler handler) {
        mCallback = callback;
        mHandler = handler;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExportError error = copyAll();
                int state = mCanceled ? 1 : error == null ? 2 : 0;
                notifyState(state, error);
            }
        }, "OneTrimExport").start();
    }

    private ExportError copyAll() {
        long total = 0;
        for (String input : mInputs) {
            total += isRemote(input) ? 0 : new File(input).length();
        }
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        for (int i = 0; i < mInputs.length && i < mOutputs.length; i++) {
            if (!isRemote(mInputs[i]) && !new File(mInputs[i]).isFile()) {
                return new ExportError(1, "input", "no such file: " + mInputs[i]);
            }
            try (InputStream in = open(mInputs[i]); OutputStream out = new FileOutputStream(mOutputs[i])) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (mCanceled) {
                        return null;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    mProgress = total == 0 ? 100 : (int) (done * 100 / total);
                }
            } catch (IOException e) {
                return new ExportError(2, "io", String.valueOf(e.getMessage()));
            }
        }
        mProgress = 100;
        return null;
    }

    private static boolean isRemote(String input) {
        return input.startsWith("http://") || input.startsWith("https://");
    }

    private static InputStream open(String input) throws IOException {
        if (!isRemote(input)) {
            return new FileInputStream(input);
        }
        return new URL(input).openStream();
    }

    private void notifyState(final int state, final ExportError error) {
        final OneExportCallback callback = mCallback;
        if (callback == null) {
            return;
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                callback.onExportStateNotify(state, error);
            }
        };
        if (mHandler != null) {
            mHandler.post(notify);
        } else {
            notify.run();
        }
    }

    /**
     * Percent done.
     */
    public int getProgress() {
        return mProgress;
    }

    public long[] getFirstTimestampsMs() {
        return new long[]{mStartTime};
    }

    public void cancel() {
        mCanceled = true;
    }

    public void release() {
        mCallback = null;
    }
}
