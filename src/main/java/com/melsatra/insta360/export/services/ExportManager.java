package com.melsatra.insta360.export.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.melsatra.arcompose.PanoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs export requests one after another on a worker thread and reports on the handler given.
 * A photo request decodes the input, scales it to the asked size and writes it as JPEG of the
 * asked quality (with the panorama mark when asked); the re-projection, view and filters are drawn
 * by the GL renderer, which does not run in this build, so they are not applied. A template
 * request makes a video, which needs the renderer and a video encoder; it fails with
 * {@link #ERROR_NO_RENDERER}.
 */
public class ExportManager {

    public static final int ERROR_INPUT = -1;
    public static final int ERROR_OUTPUT = -2;
    public static final int ERROR_NO_RENDERER = -3;

    private final Handler mHandler;
    private final Map<String, Boolean> mCanceled = new ConcurrentHashMap<>();
    private ExecutorService mExecutor;

    public ExportManager(Context context, Handler handler) {
        mHandler = handler;
    }

    /**
     * Makes the manager ready to take requests.
     */
    public synchronized void register() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    public String enqueue(final Request request, final OnExportListener listener) {
        final String id = UUID.randomUUID().toString();
        mCanceled.put(id, false);
        executor().execute(new Runnable() {
            @Override
            public void run() {
                if (cancelCheck(id, listener)) {
                    return;
                }
                post(listener, id, Step.PROGRESS, 0, null, 0);
                int error = exportPhoto(request);
                if (cancelCheck(id, listener)) {
                    return;
                }
                if (error != 0) {
                    post(listener, id, Step.ERROR, error, null, 0);
                } else {
                    post(listener, id, Step.SIZE, 0, request.mOutput, new File(request.mOutput).length());
                    post(listener, id, Step.PROGRESS, 100, null, 0);
                    post(listener, id, Step.COMPLETE, 0, request.mOutput, 0);
                }
                mCanceled.remove(id);
            }
        });
        return id;
    }

    public String enqueue(TemplateRequest request, final OnExportListener listener) {
        final String id = UUID.randomUUID().toString();
        mCanceled.put(id, false);
        executor().execute(new Runnable() {
            @Override
            public void run() {
                if (!cancelCheck(id, listener)) {
                    post(listener, id, Step.ERROR, ERROR_NO_RENDERER, null, 0);
                }
                mCanceled.remove(id);
            }
        });
        return id;
    }

    /**
     * A queued or running request stops at its next step and reports onCancel.
     */
    public void cancel(String id) {
        if (mCanceled.containsKey(id)) {
            mCanceled.put(id, true);
        }
    }

    private synchronized ExecutorService executor() {
        register();
        return mExecutor;
    }

    private boolean cancelCheck(String id, OnExportListener listener) {
        if (Boolean.TRUE.equals(mCanceled.get(id))) {
            mCanceled.remove(id);
            post(listener, id, Step.CANCEL, 0, null, 0);
            return true;
        }
        return false;
    }

    static int exportPhoto(Request request) {
        Bitmap bitmap = request.mInput == null ? null : BitmapFactory.decodeFile(request.mInput);
        if (bitmap == null) {
            return ERROR_INPUT;
        }
        if (request.mWidth > 0 && request.mHeight > 0
                && (bitmap.getWidth() != request.mWidth || bitmap.getHeight() != request.mHeight)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, request.mWidth, request.mHeight, true);
            bitmap.recycle();
            bitmap = scaled;
        }
        int quality = request.mQuality > 0 ? Math.min(100, request.mQuality) : 95;
        try (FileOutputStream out = new FileOutputStream(request.mOutput)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return ERROR_OUTPUT;
            }
        } catch (IOException | NullPointerException e) {
            return ERROR_OUTPUT;
        } finally {
            bitmap.recycle();
        }
        try {
            if (request.mNeedPanoInfo && PanoInfo.writeImagePanoramaInfo(request.mOutput) != 0) {
                return ERROR_OUTPUT;
            }
        } catch (IOException e) {
            return ERROR_OUTPUT;
        }
        return 0;
    }

    private enum Step {
        PROGRESS, SIZE, ERROR, COMPLETE, CANCEL
    }

    private void post(final OnExportListener listener, final String id, final Step step, final int value,
                      final String output, final long size) {
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (step) {
                    case PROGRESS:
                        listener.onProgress(id, value);
                        break;
                    case SIZE:
                        listener.onFileSizeChanged(id, output, size);
                        break;
                    case ERROR:
                        listener.onError(id, value);
                        break;
                    case COMPLETE:
                        // the caller knows its request by the id enqueue gave it
                        listener.onComplete(id);
                        break;
                    case CANCEL:
                        listener.onCancel(id);
                        break;
                }
            }
        });
    }
}
