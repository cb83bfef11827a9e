// Stand-in for the maker's native texture encoder (com.melsatra.arcompose.TextureEncoder), which
// encodes rendered frames into a video or live stream. No encoder is here: it counts the frames it
// is given (reported through onInfo, what 1 = frames so far) and reports completion when stopped.
package com.melsatra.arcompose;

public class TextureEncoder {

    public interface Callbacks {
        void onError(int error);

        void onComplete();

        void onInfo(int what, int extra, Object obj);
    }

    public static final int INFO_FRAMES = 1;

    private final Callbacks mCallbacks;
    private int mFrames;
    private boolean mRunning;

    public TextureEncoder(String output, int width, int height, int fps, int bitrate, Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public synchronized void start() {
        mFrames = 0;
        mRunning = true;
    }

    public synchronized void encodeFrame(int textureId, long ptsNs) {
        if (!mRunning) {
            return;
        }
        mFrames++;
        if (mCallbacks != null) {
            mCallbacks.onInfo(INFO_FRAMES, mFrames, null);
        }
    }

    public synchronized void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        if (mCallbacks != null) {
            mCallbacks.onComplete();
        }
    }
}
