// Stand-in for the maker's native thumbnail exporter (com.melsatra.arvmedia.exporter). The native
// one decodes the frame at a time, runs the texture filter over it in GL and encodes a JPEG. Here
// the frame comes from Android's media metadata retriever, is scaled to the target size and
// written as JPEG; the GL filter is not run. A source without a readable frame fails.
package com.melsatra.arvmedia.exporter;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Calling start spawns a worker that takes the sync frame nearest the set time from the first
 * input, scales it when both target sides are positive and writes JPEG; errors are 1 no input, 2
 * no frame, 3 failed write. The outcome is posted to the handler, or run on the worker without
 * one; cancel reports state 1 and, if set before writing, skips the file.
 */
public class OneThumbExport {

    public static class ThumbExportInfo {
        String[] inputUrl;
        int srcW, srcH, targetW, targetH;
        TextureFilter textureFilter;

        public void setEnableX264Decoder(boolean enable) {
        }

        public void setInputUrl(String[] urls) {
            inputUrl = urls;
        }

        public void setSrcW(int w) {
            srcW = w;
        }

        public void setSrcH(int h) {
            srcH = h;
        }

        public void setTargetW(int w) {
            targetW = w;
        }

        public void setTargetH(int h) {
            targetH = h;
        }

        public void setTextureFilter(TextureFilter filter) {
            textureFilter = filter;
        }
    }

    private final ThumbExportInfo mInfo;
    private OneExportCallback mCallback;
    private Handler mHandler;
    private long mTimeMs;
    private String mOutput;
    private volatile boolean mCanceled;

    public OneThumbExport(ThumbExportInfo info) {
        mInfo = info;
    }

    public void setStateCallback(OneExportCallback callback, Handler handler) {
        mCallback = callback;
        mHandler = handler;
    }

    /**
     * The frame at timeMs goes to the JPEG file path.
     */
    public void setOutputInfo(int timeMs, String path) {
        mTimeMs = timeMs;
        mOutput = path;
    }

    public void start() {
        mCanceled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyState(export());
            }
        }, "OneThumbExport").start();
    }

    private ExportError export() {
        if (mInfo.inputUrl == null || mInfo.inputUrl.length == 0) {
            return new ExportError(1, "input", "no input");
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            retriever.setDataSource(mInfo.inputUrl[0]);
            frame = retriever.getFrameAtTime(mTimeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            frame = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            return new ExportError(2, "decode", "no frame at " + mTimeMs + " ms in " + mInfo.inputUrl[0]);
        }
        if (mCanceled) {
            return null;
        }
        Bitmap scaled = mInfo.targetW > 0 && mInfo.targetH > 0
                ? Bitmap.createScaledBitmap(frame, mInfo.targetW, mInfo.targetH, true) : frame;
        try (FileOutputStream out = new FileOutputStream(mOutput)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return new ExportError(3, "output", String.valueOf(e.getMessage()));
        }
        return null;
    }

    private void notifyState(final ExportError error) {
        final OneExportCallback callback = mCallback;
        if (callback == null) {
            return;
        }
        final int state = mCanceled ? 1 : error == null ? 2 : 0;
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

    public void cancel() {
        mCanceled = true;
    }

    public void release() {
        mCallback = null;
    }
}
