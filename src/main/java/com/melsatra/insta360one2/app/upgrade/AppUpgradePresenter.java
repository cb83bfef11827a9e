/*
 * Drives the upgrade dialog through a small state machine of idle, downloading, downloaded and
 * failed. start reads the upgrade data held by One2Application, fills the view, derives the local
 * APK path from the download URL and jumps to the downloaded state when a file with the expected
 * MD5 is already there. onSure downloads or installs depending on the state; results and progress
 * arrive as EventBus events matched by the id of the current download, and each finished file is
 * checked against the server MD5. The presenter registers on construction and must be destroyed to
 * unregister.
 */
package com.melsatra.insta360one2.app.upgrade;

import android.net.Uri;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.DownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.request.data.AppUpgradeResultData;
import com.melsatra.insta360one2.utils.One2PathUtils;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppUpgradePresenter implements AppUpgradeContract.Presenter {

    private static final Logger sLogger = Logger.getLogger(AppUpgradePresenter.class);

    /**
     * NONE is set by start; DOWNLOADING has no branch in onSure, so clicks during a download start
     * nothing.
     */
    public enum UpgradeStatus {
        NONE,
        DOWNLOADING,
        DOWNLOADED,
        DOWNLOAD_FAIL,
    }

    /**
     * Safety margin of 100 * 1024 * 1024 = 104,857,600 bytes required on top of the APK size
     * before a download starts.
     */
    private static final long STORAGE_CHECK_FOR_UPGRADE = 100 * 1024 * 1024;

    /**
     * Id of the current download, used to ignore events from other downloads on the shared
     * EventBus; replaced on each new attempt.
     */
    private int mApkDownloadEventId;
    private UpgradeStatus mStatus;
    private AppUpgradeContract.View mView;

    private AppUpgradeResultData mAppUpgradeResultData;
    private String mFilePath;

    public AppUpgradePresenter(AppUpgradeContract.View view) {
        this.mView = view;
        mView.setPresenter(this);
        // The isRegistered guard avoids the exception EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void start() {
        // The upgrade data must already be stored on One2Application when the dialog opens, since
        // every later step reads it.
        mAppUpgradeResultData = One2Application.getInstance().mAppUpgradeResultData;
        mView.init(mAppUpgradeResultData.forced, mAppUpgradeResultData.important_tag, mAppUpgradeResultData.version, mAppUpgradeResultData.cNNote, mAppUpgradeResultData.file_size);
        mStatus = UpgradeStatus.NONE;

        // The file name is the last "/" segment of the URL, e.g. "a/b/one2.apk" gives the download
        // folder plus "/one2.apk".
        String[] arr = mAppUpgradeResultData.downloadUrl.split("/");
        mFilePath = One2PathUtils.getAppDownloadFolder() + "/" + arr[arr.length - 1];
        // A file left by an earlier download with the right MD5 skips straight to the install
        // screen.
        if (FileUtils.isExist(mFilePath) && checkMd5(new File(mFilePath))) {
            downloadSuccess();
        }
    }

    @Override
    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onSure() {
        switch (mStatus) {
            case NONE:
            case DOWNLOAD_FAIL:
                downloadApp();
                break;
            case DOWNLOADED:
                upgradeApp();
                break;
        }

    }

    @Override
    public void onCancel() {
        // A forced upgrade can't be declined, so cancelling ends the app; otherwise a running
        // download is stopped before the dialog closes.
        if (mAppUpgradeResultData.forced) {
            FrameworksApplication.getInstance().killApp();
        } else {
            if (mStatus == UpgradeStatus.DOWNLOADING) {
                DownloadManager.getInstance().stopDownload(mApkDownloadEventId);
            }
            mView.dismiss();
        }
        // The checkbox only reads true in the non-forced layout; when checked, the new version
        // name is stored under this key.
        if (mView.isNotPromptCheckboxChecked()) {
            SharedPreferenceUtils.setString("app_upgrade_not_prompt_version_name", mAppUpgradeResultData.versionName);
        }
    }

    private void upgradeApp() {
        mView.upgradeApp(mFilePath);
    }

    private void downloadApp() {
        // Requires the APK size plus the margin to be free, e.g. a 50 MB APK needs about 150 MB;
        // otherwise the view shows the low-storage message and the status stays unchanged.
        if (mAppUpgradeResultData.file_size + STORAGE_CHECK_FOR_UPGRADE > FrameworksSystemUtils.getAvailableSize(FrameworksSystemUtils.getCurrentStoragePath())) {
            mView.storageFew();
            return;
        }

        // A leftover file whose MD5 doesn't match is removed so the download starts on a clean
        // path.
        if (FileUtils.isExist(mFilePath) && !checkMd5(new File(mFilePath))) {
            new File(mFilePath).delete();
        }

        DownloadParams params = new DownloadParams();
        params.mUri = Uri.parse(mAppUpgradeResultData.downloadUrl);
        params.mFilePath = mFilePath;

        // A fresh event id per attempt means events from an earlier stopped or failed download no
        // longer match.
        mApkDownloadEventId = FrameworksApplication.getInstance().getEventId();
        DownloadManager.getInstance().startDownload(mApkDownloadEventId, params);
        mStatus = UpgradeStatus.DOWNLOADING;
        mView.downloadApp(mAppUpgradeResultData.forced);
    }

    private void downloadSuccess() {
        mView.downloadSuccess(mAppUpgradeResultData.forced);
        mStatus = UpgradeStatus.DOWNLOADED;
    }

    private void downloadFail() {
        // Partial or corrupt files are deleted so the next start or retry doesn't pick them up.
        File file = new File(mFilePath);
        if (file.exists()) {
            file.delete();
        }
        mView.downloadFail();
        mStatus = UpgradeStatus.DOWNLOAD_FAIL;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadResultEvent(DownloadResultEvent event) {
        if (event.getEventId() != mApkDownloadEventId) {
            return;
        }
        // Error code 0 alone isn't enough; the file must also exist and match the server MD5
        // before installing is offered.
        if (event.getErrorCode() == 0) {
            if (FileUtils.isExist(mFilePath) && checkMd5(new File(mFilePath))) {
                downloadSuccess();
            } else {
                downloadFail();
            }
        } else {
            downloadFail();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressEvent(DownloadProgressEvent event) {
        if (event.getEventId() != mApkDownloadEventId) {
            return;
        }

        // Percentage from byte counts, e.g. 512 of 2048 bytes gives 0.25 * 100 = 25; the double
        // cast keeps the fraction before truncation to int.
        int progress = (int) ((double) event.getSoFarBytes() / event.getTotalBytes() * 100);
        // Progress arriving after success, failure or cancel is dropped so it can't overwrite
        // those screens.
        if (mStatus == UpgradeStatus.DOWNLOADING) {
            mView.downloadProgress(progress);
        }
    }

    /**
     * Compares the file's MD5 with the server's file_md5 ignoring case; a read error is only
     * printed, and any mismatch is logged with both hashes.
     */
    private boolean checkMd5(File file) {
        String md5 = "";
        try {
            md5 = MD5Util.getFileMD5String(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean b = md5.equalsIgnoreCase(mAppUpgradeResultData.file_md5);
        if (!b) {
            sLogger.e("check md5 fail, app install package md5 is " + md5 + ", server md5 is " + mAppUpgradeResultData.file_md5);
        }
        return b;
    }

}
