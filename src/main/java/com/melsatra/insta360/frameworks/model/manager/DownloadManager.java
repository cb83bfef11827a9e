/*
 * Starts and stops file downloads keyed by a caller-chosen event id, and reports every outcome as
 * an event on the default EventBus rather than as a return value. startDownload checks, in order,
 * whether the target file already exists, whether a Wi-Fi-only request can run, and whether the
 * URI and path are set. A failed check posts a DownloadResultEvent with its error code and
 * returns. Otherwise FileDownloader fetches into a temporary file in the cache directory, each
 * progress update is posted as a DownloadProgressEvent, and on completion the temp file is renamed
 * onto the target path. The download id is kept in a map so that stopDownload can pause the task
 * later.
 */
package com.melsatra.insta360.frameworks.model.manager;

import com.melsatra.insta360.frameworks.event.DownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * One shared instance is reached through getInstance; the private constructor blocks other
 * construction.
 */
@Deprecated
public class DownloadManager {

    private static final Logger sLogger = Logger.getLogger(DownloadManager.class);
    /**
     * Created lazily by getInstance and never reset by this class.
     */
    private static DownloadManager mInstance;

    /**
     * Maps each event id to the FileDownloader id of its download. A second startDownload with the
     * same event id replaces the earlier entry, so stopDownload can then reach only the newer
     * download.
     */
    private LinkedHashMap<Integer, DownloadInfo> mDownloadInfoMap = new LinkedHashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager();
        }
        return mInstance;
    }

    /**
     * Returns as soon as the task is queued. Callers learn the outcome only from a
     * DownloadResultEvent carrying the same eventId. downloadParams must not be null, and
     * mCachePath is used as the directory for the partial file.
     */
    public void startDownload(final int eventId, final DownloadParams downloadParams) {

        // Registered before any check so that the entry exists when the id is stored at the end;
        // mId stays 0 until the task has started.
        mDownloadInfoMap.put(eventId, new DownloadInfo());

        // A null path yields a null file, which skips the existence check and falls through to the
        // invalid-args check below.
        final File file = downloadParams.mFilePath == null ? null : new File(downloadParams.mFilePath);
        //检测文件是否已经存在：是：返回
        if (file != null && file.exists()) {
            // An existing target counts as a result, not as a success: the caller gets
            // DOWNLOAD_FILE_EXISTED and nothing is fetched.
            sLogger.d("exist");
            DownloadResultEvent downloadResultEvent = new DownloadResultEvent(eventId);
            downloadResultEvent.setErrorCode(FrameworksAppConstants.ErrorCode.DOWNLOAD_FILE_EXISTED);
            downloadResultEvent.setDownloadParams(downloadParams);
            EventBus.getDefault().post(downloadResultEvent);
            return;
        } else {
            sLogger.d("not exist");
        }

        //检测网络：否：返回
        if (downloadParams.mOnlyDownloadWithWifi && !FrameworksSystemUtils.isWifiNetWorkAvailable()) {
            sLogger.d("wifi limit");
            DownloadResultEvent downloadResultEvent = new DownloadResultEvent(eventId);
            downloadResultEvent.setErrorCode(FrameworksAppConstants.ErrorCode.DOWNLOAD_FAIL_FOR_WIFI_LIMIT);
            downloadResultEvent.setDownloadParams(downloadParams);
            EventBus.getDefault().post(downloadResultEvent);
            return;
        }

        //检测uri合法性：否：返回
        if (downloadParams.mUri == null || downloadParams.mFilePath == null) {
            sLogger.d("invalid args");
            DownloadResultEvent downloadResultEvent = new DownloadResultEvent(eventId);
            downloadResultEvent.setErrorCode(FrameworksAppConstants.ErrorCode.DOWNLOAD_INVALID_ARGS);
            downloadResultEvent.setDownloadParams(downloadParams);
            EventBus.getDefault().post(downloadResultEvent);
            return;
        }

        // The partial download lives in the cache directory under the target's file name. For
        // example, cache /cache and target /sdcard/a/b.mp4 give /cache/b.mp4. file is non-null
        // here because mFilePath passed the check above.
        final File temp = new File(downloadParams.mCachePath, file.getName());
        // start() queues the task and returns its id; FileDownloader retries a failed transfer up
        // to 3 times before it calls error.
        int id = FileDownloader.getImpl().create(downloadParams.mUri.toString())
                .setPath(temp.getAbsolutePath())
                .setAutoRetryTimes(3)
                .setListener(new FileDownloadLargeFileListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                    }

                    // Each progress callback becomes its own event carrying raw byte counts, so
                    // subscribers work out percentages themselves, e.g. 512 of 2048 bytes is 25%.
                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        DownloadProgressEvent downloadProgressEvent = new DownloadProgressEvent(eventId);
                        downloadProgressEvent.setDownloadParams(downloadParams);
                        downloadProgressEvent.setSoFarBytes(soFarBytes);
                        downloadProgressEvent.setTotalBytes(totalBytes);
                        EventBus.getDefault().post(downloadProgressEvent);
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

                    // The parent directory is created first because renameTo does not create
                    // missing directories and would return false.
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        sLogger.d("completed");
                        //创建文件夹
                        File parentFile = file.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        // Moving the finished temp file onto the target is what makes it appear at
                        // mFilePath; a failed move is reported as
                        // DOWNLOAD_FAIL_FOR_FILE_RENAME_FAIL instead of OK.
                        boolean renameResult = temp.renameTo(file);

                        DownloadResultEvent downloadResultEvent = new DownloadResultEvent(eventId);
                        downloadResultEvent.setErrorCode(renameResult ? FrameworksAppConstants.ErrorCode.OK : FrameworksAppConstants.ErrorCode.DOWNLOAD_FAIL_FOR_FILE_RENAME_FAIL);
                        downloadResultEvent.setDownloadParams(downloadParams);
                        EventBus.getDefault().post(downloadResultEvent);

                        sLogger.e("download rename result: " + renameResult);
                    }

                    // Reached after the automatic retries are used up; the failure event is posted
                    // before the partial temp file is removed.
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        e.printStackTrace();
                        sLogger.d("error");

                        DownloadResultEvent downloadResultEvent = new DownloadResultEvent(eventId);
                        downloadResultEvent.setErrorCode(FrameworksAppConstants.ErrorCode.DOWNLOAD_FAIL);
                        downloadResultEvent.setDownloadParams(downloadParams);
                        EventBus.getDefault().post(downloadResultEvent);

                        if (temp.exists()) {
                            temp.delete();
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }

                    // Only logged; the caller receives no event for a retry attempt.
                    @Override
                    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, long soFarBytes) {
                        sLogger.d("retry, soFarBytes: " + soFarBytes);
                    }

                }).start();

        // The entry added at the start is still present here, so get does not return null; storing
        // the id lets stopDownload pause this task.
        mDownloadInfoMap.get(eventId).mId = id;
    }


    /**
     * Does nothing for an unknown event id. Otherwise it pauses the task and forgets it, so a
     * second call is a no-op. This method posts no result event, and the paused callback only
     * logs.
     */
    public void stopDownload(final int eventId) {

        if (!mDownloadInfoMap.containsKey(eventId)) {
            return;
        }

        DownloadInfo downloadInfo = mDownloadInfoMap.get(eventId);
        FileDownloader.getImpl().pause(downloadInfo.mId);

        mDownloadInfoMap.remove(eventId);
    }

    /**
     * Holds the FileDownloader id of one started download.
     */
    private class DownloadInfo {
        public int mId;
    }
}
