/*
 * Downloads the files of a OneWork's camera work one after another into a cache folder, then moves
 * them to the caller's output paths and reports through IOneWorkDownloadCallback. startDownload
 * begins at index 0, and each finished or already-existing file advances mCurDownloadIndex and
 * starts the next, so at most one request runs at a time. An index of -1 marks the idle state, and
 * mCurDownloadId lets listener events from a stopped or earlier request be ignored. An error,
 * completion or stopDownload drops the callback, so each run reports onComplete or onError at most
 * once.
 */
package com.melsatra.insta360one2.model.work;

import android.net.Uri;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager2;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class OneWorkDownloader {

    /**
     * Destination for each file, indexed like the camera work urls; it must hold at least as many
     * entries as there are files to download.
     */
    private ArrayList<String> mOutputPath;
    private OneWork mOneWork;
    private IOneWorkDownloadCallback mOneWorkDownloadCallback;
    /**
     * Index of the file being downloaded, or -1 when idle, stopped, failed or finished.
     */
    private int mCurDownloadIndex;
    /**
     * Overall percentage across all files; it keeps its last value after the run ends.
     */
    private int mDownloadProgress;
    /**
     * Id of the active DownloadManager2 request; events carrying any other id are ignored.
     */
    private int mCurDownloadId;
    /**
     * Cache file of each finished download, null for files not yet done; the files are deleted on
     * error and moved on completion.
     */
    private File[] mDownloadCacheFiles;

    private static Logger sLogger = Logger.getLogger(OneWorkDownloader.class);

    public OneWorkDownloader(OneWork oneWork, ArrayList<String> outputPath, IOneWorkDownloadCallback callback) {
        mOutputPath = outputPath;
        mOneWork = oneWork;
        mOneWorkDownloadCallback = callback;

        mDownloadProgress = 0;
        mCurDownloadId = -1;
        mCurDownloadIndex = -1;
    }

    public void startDownload() {
        sLogger.d("CameraWork download start, urls: " + Arrays.toString(mOneWork.getCameraWork().getUrls()));
        mCurDownloadIndex = 0;
        // The cache array is sized for this run; interval shooting downloads only the first url.
        mDownloadCacheFiles = new File[getDownloadMaxIndex()];
        downloadNextFile();
    }

    public void stopDownload() {
        if (isDownloadingCameraWork()) {
            // Acts only while a download is running. The callback is dropped so nothing is
            // reported afterwards, and cache files already recorded are not deleted here.
            DownloadManager2.getInstance().stopDownload(mCurDownloadId);
            mCurDownloadId = -1;
            mCurDownloadIndex = -1;
            mOneWorkDownloadCallback = null;
        }
    }

    private void downloadNextFile() {
        sLogger.d("CameraWork download next file");
        // This guard stops a call past the last index from doing anything.
        if (mCurDownloadIndex < getDownloadMaxIndex()) {
            final DownloadParams downloadParams = new DownloadParams();
            // The cache path is DownloadParams' mCachePath plus work/ and the camera-side file
            // name at this index.
            downloadParams.mFilePath = downloadParams.mCachePath + "work" + File.separator + mOneWork.getCameraWork().getName(mCurDownloadIndex);
            downloadParams.mUri = Uri.parse(mOneWork.getCameraWork().getUrls()[mCurDownloadIndex]);
            downloadParams.mOnlyDownloadWithWifi = false;
            sLogger.d("CameraWork try download file: " + mOneWork.getCameraWork().getUrls()[mCurDownloadIndex] + ", output file: " + mOutputPath.get(mCurDownloadIndex));
            // A fresh event id for each file, so late events from the previous file fail the id
            // check.
            mCurDownloadId = FrameworksApplication.getInstance().getEventId();
            DownloadManager2.getInstance().startDownload(mCurDownloadId, downloadParams, new DownloadManager2.OnDownloadListener() {
                @Override
                public void progress(int downloadId, long soFarBytes, long totalBytes) {
                    if (downloadId == mCurDownloadId) {
                        // Each file owns an equal share of 100: with 3 files, halfway through the
                        // second one (index 1, 50 of 100 bytes) gives 100/3 × 1.5 = 50.
                        mDownloadProgress = (int) ((100f / getDownloadMaxIndex()) * (mCurDownloadIndex + (double) soFarBytes / totalBytes));
                        sLogger.d("CameraWork download progress: " + mDownloadProgress + " ,curIndex: " + mCurDownloadIndex + " ,soFarBytes: " + soFarBytes + " ,totalBytes: " + totalBytes + " ,curDownloadId: " + mCurDownloadId);
                        if (mOneWorkDownloadCallback != null) {
                            mOneWorkDownloadCallback.onProgress(mOneWork, mOutputPath, mDownloadProgress);
                        }
                    }
                }

                @Override
                public void completed(int downloadId) {
                    if (downloadId == mCurDownloadId) {
                        sLogger.d("download completed downloadId: " + downloadId);
                        updateDownloadComplete(downloadParams);
                    }
                }

                @Override
                public void error(int downloadId, int errorCode) {
                    if (downloadId == mCurDownloadId) {
                        sLogger.d("CameraWork download error, errorCode: " + errorCode);
                        // -13002: the file already exists. It counts as downloaded and the next
                        // file starts; any other code ends the whole download as an error.
                        if (errorCode == FrameworksAppConstants.ErrorCode.DOWNLOAD_FILE_EXISTED) {
                            updateDownloadComplete(downloadParams);
                        } else {
                            updateDownloadError(errorCode);
                        }
                    }
                }
            });
        }
    }

    /**
     * Deletes every cache file finished so far, including one kept because it already existed,
     * then reports once and returns to idle.
     */
    private void updateDownloadError(int errorCode) {
        for (File file : mDownloadCacheFiles) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        if (mOneWorkDownloadCallback != null) {
            mOneWorkDownloadCallback.onError(mOneWork, mOutputPath, errorCode);
            mOneWorkDownloadCallback = null;
        }
        mCurDownloadId = -1;
        mCurDownloadIndex = -1;
    }

    private void updateDownloadComplete(DownloadParams downloadParams) {
        // The id is cleared first so no further event from this request is handled.
        mCurDownloadId = -1;
        mDownloadCacheFiles[mCurDownloadIndex] = new File(downloadParams.mFilePath);
        sLogger.d("CameraWork download file success, path: " + mOneWork.getCameraWork().getUrls()[mCurDownloadIndex]);
        mCurDownloadIndex++;
        if (mCurDownloadIndex < getDownloadMaxIndex()) {
            downloadNextFile();
        } else {
            sLogger.d("CameraWork file all download");
            // A failed rename falls back to a copy; results are only logged and onComplete fires even if both fail.
            String[] outputFilePaths = new String[getDownloadMaxIndex()];
            for (int i = 0; i < getDownloadMaxIndex(); i++) {
                outputFilePaths[i] = mOutputPath.get(i);
                boolean renameTo = FileUtils.move(mDownloadCacheFiles[i], new File(outputFilePaths[i]), true);
                sLogger.d("CameraWork file rename to result: " + renameTo);
            }
            mCurDownloadIndex = -1;
            // onComplete receives mOutputPath, the caller's list, not the local array.
            if (mOneWorkDownloadCallback != null) {
                mOneWorkDownloadCallback.onComplete(mOneWork, mOutputPath);
                mOneWorkDownloadCallback = null;
            }
        }
    }

    public int getDownloadCameraWorkProgress() {
        return mDownloadProgress;
    }

    private int getDownloadMaxIndex() {
        // Interval shooting counts as one file no matter how many urls the camera work has.
        return mOneWork.isIntervalShooting() ? 1 : mOneWork.getCameraWork().getUrls().length;
    }

    public boolean isDownloadingCameraWork() {
        // Any index from 0 upward means a run is in progress.
        return mCurDownloadIndex >= 0;
    }

    public interface IOneWorkDownloadCallback {
        void onProgress(IWork work, ArrayList<String> outputFilePaths, int progress);

        void onError(IWork work, ArrayList<String> outputFilePaths, int errorCode);

        void onComplete(IWork work, ArrayList<String> outputPaths);
    }
}
