package com.melsatra.insta360.arutils.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.arutils.utils.DownloadFileCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * An image from a file, an http(s) url (downloaded into the {@link DownloadFileCache} first), an
 * asset ("Assets://name") or a raw resource ("Resources://id").
 */
public class ImageSource extends Source {

    private WeakReference<Bitmap> mBitmapRef;

    public ImageSource(String url) {
        super(url, SOURCE_TYPE.IMAGE);
    }

    private boolean isRemote() {
        String url = String.valueOf(mData).toLowerCase();
        return url.startsWith("http://") || url.startsWith("https://");
    }

    @Override
    protected String getPath() {
        if (isRemote()) {
            File cached = DownloadFileCache.getInstance().getCachedFile(String.valueOf(mData));
            return cached != null ? cached.getAbsolutePath() : String.valueOf(mData);
        }
        return super.getPath();
    }

    @Override
    protected void onParse() {
        readImageHeader();
    }

    /**
     * Makes sure the image is on this device before callback runs: a remote image is downloaded
     * on a worker thread, and callback then runs on the main thread; a local image calls back at
     * once.
     */
    public void checkLocalFile(Context context, final ACallback callback) {
        if (!isRemote() || DownloadFileCache.getInstance().getCachedFile(String.valueOf(mData)) != null) {
            callback.callback();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadFileCache.getInstance().download(String.valueOf(mData));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback();
                    }
                });
            }
        }, "ImageSource-download").start();
    }

    /**
     * Decodes the image. The bitmap belongs to the caller.
     */
    public Bitmap getBitmapByUrl(Context context) throws SourceException {
        String url = String.valueOf(mData);
        Bitmap bitmap;
        try {
            if (url.startsWith("Assets://")) {
                try (InputStream in = context.getAssets().open(url.substring("Assets://".length()))) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else if (url.startsWith("Resources://")) {
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        Integer.parseInt(url.substring("Resources://".length())));
            } else {
                if (isRemote()) {
                    DownloadFileCache.getInstance().download(url);
                }
                String path = getPath();
                if (!new File(path).isFile()) {
                    throw new SourceException(101, this);
                }
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (IOException | RuntimeException e) {
            throw new SourceException(102, this);
        }
        if (bitmap == null) {
            throw new SourceException(102, this);
        }
        mBitmapRef = new WeakReference<>(bitmap);
        return bitmap;
    }

    /**
     * The bitmap this source last decoded, while it is still alive, else null.
     */
    public Bitmap getBitmapRef() {
        Bitmap bitmap = mBitmapRef == null ? null : mBitmapRef.get();
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }
}
