/*
 * Keeps one shared map from each url to the file it was downloaded into, inside a folder under
 * java.io.tmpdir. download looks in the map first, otherwise fetches the url over HTTP into a new
 * temp file and records it there; getCachedFile answers only while that file is still on disk. The
 * map is guarded by the instance lock, but the network fetch runs outside it.
 */
package com.melsatra.insta360.arutils.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Files downloaded for remote image sources, kept in a temporary folder while a renderer needs
 * them. destroy() deletes them.
 */
public class DownloadFileCache {

    private static final DownloadFileCache sInstance = new DownloadFileCache();

    private final Map<String, File> mFiles = new HashMap<>();
    private File mDir;

    public static DownloadFileCache getInstance() {
        return sInstance;
    }

    /**
     * Null when the url was never recorded or its file has since gone from disk, so a caller
     * downloads again.
     */
    public synchronized File getCachedFile(String url) {
        File file = mFiles.get(url);
        return file != null && file.isFile() ? file : null;
    }

    /**
     * Downloads url unless it is cached already; returns the file, or null when the download
     * failed.
     */
    public File download(String url) {
        File cached = getCachedFile(url);
        if (cached != null) {
            return cached;
        }
        HttpURLConnection conn = null;
        try {
            File file = File.createTempFile("download", ".cache", getDir());
            conn = (HttpURLConnection) new URL(ARURLConverter.getURLEncoderString(url)).openConnection();
            // Only 2xx statuses pass; 404 / 100 gives 4, so the empty temp file is deleted.
            if (conn.getResponseCode() / 100 != 2) {
                file.delete();
                return null;
            }
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[10240];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
            // Recorded only after the copy loop has finished writing the file.
            synchronized (this) {
                mFiles.put(url, file);
            }
            return file;
        } catch (IOException e) {
            Insta360Log.e("DownloadFileCache", "download failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Makes the folder on first use, and again if it has been removed since.
     */
    private synchronized File getDir() throws IOException {
        if (mDir == null) {
            mDir = new File(System.getProperty("java.io.tmpdir"), "ar-download-cache");
        }
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            throw new IOException("cannot create " + mDir);
        }
        return mDir;
    }

    /**
     * Deletes only the files the map records; the folder stays, so later downloads can still use
     * it.
     */
    public synchronized void destroy() {
        for (File file : mFiles.values()) {
            file.delete();
        }
        mFiles.clear();
    }
}
