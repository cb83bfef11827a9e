/*
 * Downloads a file for a caller-chosen event id and reports progress, completion and failure
 * through an optional OnDownloadListener passed to startDownload. Three checks run first, in
 * order: target already exists, Wi-Fi-only limit, and missing URI or path. Each failed check ends
 * the call with an error code. A request that passes is fetched by FileDownloader into a temp file
 * in the cache directory, which is renamed onto the target on completion or deleted on error. A
 * map from event id to download id lets stopDownload pause the task.
 */
package com.melsatra.insta360.frameworks.model.manager;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.HashMap;

/**
 * 文件下载
 */
public class DownloadManager2 {

    private static final Logger sLogger = Logger.getLogger(DownloadManager2.class);
    /**
     * Created lazily by getInstance and never reset by this class.
     */
    private static DownloadManager2 sInstance;

    /**
     * Filled only after a task has started, so requests rejected by the checks leave no entry; a
     * repeated event id overwrites the stored download id.
     */
    private HashMap<Integer, Integer> mIdHashMap = new HashMap<>();

    private DownloadManager2() {
    }

    public static DownloadManager2 getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager2();
        }
        return sInstance;
    }

    /**
     * listener may be null; the download then still runs, but no outcome is reported. Check
     * failures call listener.error before this method returns. All later callbacks come from
     * FileDownloader after it has returned.
     */
    public void startDownload(final int eventId, final DownloadParams params, final OnDownloadListener listener) {

        // A null path yields a null file, which skips the existence check and is caught by the
        // invalid-args check below.
        final File file = params.mFilePath == null ? null : new File(params.mFilePath);
        //检测文件是否已经存在：是：返回
        if (file != null && file.exists()) {
            sLogger.d("exist");
            if (listener != null) {
                listener.error(eventId, FrameworksAppConstants.ErrorCode.DOWNLOAD_FILE_EXISTED);
            }
            return;
        } else {
            sLogger.d("not exist");
        }

        //检测网络：否：返回
        if (params.mOnlyDownloadWithWifi && !FrameworksSystemUtils.isWifiNetWorkAvailable()) {
            // A Wi-Fi-only request fails at once rather than waiting for Wi-Fi to become
            // available.
            if (listener != null) {
                listener.error(eventId, FrameworksAppConstants.ErrorCode.DOWNLOAD_FAIL_FOR_WIFI_LIMIT);
            }
            return;
        }

        //检测uri合法性：否：返回
        if (params.mUri == null || params.mFilePath == null) {
            sLogger.d("invalid args");
            if (listener != null) {
                listener.error(eventId, FrameworksAppConstants.ErrorCode.DOWNLOAD_INVALID_ARGS);
            }
            return;
        }

        // The temp file takes the target's name inside mCachePath, e.g. /cache plus
        // /sdcard/a/b.mp4 gives /cache/b.mp4; file is non-null because mFilePath passed the check
        // above.
        final File temp = new File(params.mCachePath, file.getName());
        // FileDownloader retries a failed transfer up to 3 times before calling error; start()
        // returns the id needed to pause it.
        int id = FileDownloader.getImpl().create(params.mUri.toString())
                .setPath(temp.getAbsolutePath())
                .setAutoRetryTimes(3)
                .setListener(new FileDownloadLargeFileListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // Raw byte counts are passed through unchanged, so the listener derives
                        // any fraction itself, e.g. 1024 of 4096 is 25%.
                        if (listener != null) {
                            listener.progress(eventId, soFarBytes, totalBytes);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        sLogger.d("paused, soFarBytes: " + soFarBytes + ", totalBytes: " + totalBytes);
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        sLogger.d("completed");
                        //创建文件夹
                        File parentFile = file.getParentFile();
                        // renameTo does not create missing directories, so the parent must exist
                        // before the move.
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        // listener.completed fires only when the move succeeds; a failed rename is
                        // reported through error with DOWNLOAD_FAIL_FOR_FILE_RENAME_FAIL.
                        boolean renameResult = temp.renameTo(file);
                        if (listener != null) {
                            if (renameResult) {
                                listener.completed(eventId);
                            } else {
                                listener.error(eventId, FrameworksAppConstants.ErrorCode.DOWNLOAD_FAIL_FOR_FILE_RENAME_FAIL);
                            }
                        }
                        sLogger.e("download rename result: " + renameResult);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        e.printStackTrace();
                        sLogger.d("error");

                        if (listener != null) {
                            listener.error(eventId, FrameworksAppConstants.ErrorCode.DOWNLOAD_FAIL);
                        }

                        if (temp.exists()) {
                            temp.delete();
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }

                    @Override
                    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, long soFarBytes) {
                        sLogger.d("retry, soFarBytes: " + soFarBytes);
                    }

                }).start();

        // Stored only once the task has been queued, so stopDownload can find it by event id.
        mIdHashMap.put(eventId, id);
    }


    public void stopDownload(final int eventId) {

        // remove both looks up and forgets the id, so an unknown or already-stopped event id gives
        // null and nothing is paused.
        Integer id = mIdHashMap.remove(eventId);
        if (id != null) {
            FileDownloader.getImpl().pause(id);
        }
    }

    /**
     * Callbacks are keyed by the event id given to startDownload; the code passed to error is one
     * of the FrameworksAppConstants.ErrorCode values used above.
     */
    public interface OnDownloadListener {
        void progress(int eventId, long soFarBytes, long totalBytes);

        void completed(int eventId);

        void error(int eventId, int code);
    }
}
