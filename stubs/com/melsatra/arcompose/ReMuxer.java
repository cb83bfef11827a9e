// Stand-in for the maker's native remuxer (com.melsatra.arcompose.ReMuxer), which rewrites a
// video into another container with spherical metadata. There is no muxer here: the stream data is
// copied into the output file unchanged on a worker thread, with progress, end and cancel
// reported like the native one.
package com.melsatra.arcompose;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReMuxer {

    public interface StateCallback {
        void onState(int state, int param1, int param2);
    }

    public static final int StateError = 1;
    public static final int StateEos = 2;
    public static final int StateProgress = 3;
    public static final int StateCanceled = 4;

    private String mInput;
    private String mOutput;
    private StateCallback mCallback;
    private volatile boolean mCanceled;

    public void setInputFile(String path) {
        mInput = path;
    }

    public void setOutputFile(String path) {
        mOutput = path;
    }

    public void setOutputFormat(String format) {
    }

    public void setOutputStereoType(String type) {
    }

    public void setOutputSphericalProjection(String projection) {
    }

    public void setStateCallback(StateCallback callback) {
        mCallback = callback;
    }

    /**
     * 0 when the copy was started, -1 when the input is missing or no output was given.
     */
    public int remuxAsync() {
        if (mInput == null || mOutput == null || !new File(mInput).isFile()) {
            return -1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long total = new File(mInput).length();
                long done = 0;
                byte[] buffer = new byte[64 * 1024];
                try (InputStream in = new FileInputStream(mInput); OutputStream out = new FileOutputStream(mOutput)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        if (mCanceled) {
                            notifyState(StateCanceled, 0);
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        notifyState(StateProgress, total == 0 ? 100 : (int) (done * 100 / total));
                    }
                } catch (IOException e) {
                    notifyState(StateError, -1);
                    return;
                }
                notifyState(StateEos, 0);
            }
        }, "ReMuxer").start();
        return 0;
    }

    private void notifyState(int state, int param) {
        StateCallback callback = mCallback;
        if (callback != null) {
            callback.onState(state, param, 0);
        }
    }

    public void cancel() {
        mCanceled = true;
    }

    public void release() {
        mCallback = null;
    }
}
