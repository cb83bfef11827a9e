/*
 * Exports a work to local storage. A 360 source is only scanned into the media store at the
 * original item's target path. Any other source is copied byte by byte on a background AsyncTask
 * that posts percentage progress on EventBus, then scans the copy and sends a LOCAL_EXPORT result,
 * with or without a copy-failure code. The target reports itself installed, supports VR180 video
 * and every resource kind, is never an auto-share source, and hands login to the share dependency
 * under this target's id.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;
import android.os.AsyncTask;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.event.ShareProgressEvent;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.util.ShareAppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Local extends ShareTarget {

    private static Logger sLogger = Logger.getLogger(ShareTarget_Local.class);

    public ShareTarget_Local() {
        super("local", R.string.local_title, R.drawable.ic_local, null);
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public void login(Activity activity, IShareDependency.IAuthResultListener authResultListener) {
        Share.getInstance().getShareDependency().auth(getId(), activity, authResultListener);
    }

    @Override
    public boolean isSupportVr180Video() {
        return true;
    }

    @Override
    protected void shareAsResources(int tag, final Activity activity, ShareParams shareParams, ShareType shareType) {
        final ShareItemSingleOriginal shareItemSingleOriginal = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // 源文件为360，不转码
        if (ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
            FrameworksSystemUtils.mediaCenterScanFile(shareItemSingleOriginal.mTargetPath);
            sendShareResultEvent(tag, ShareSingleUtils.ShareResult.LOCAL_EXPORT, 0, 0, "");
            return;
        }
        // 源文件为非360，复制原始文件到目标路径
        new CopyFileTask(tag, shareParams).execute();
    }


    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return false;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return true;
    }

    /**
     * Copies the work's first play URL to the original item's target path. It publishes progress
     * after each 1024-byte chunk; AsyncTask delivers onProgressUpdate and onPostExecute on the
     * main thread.
     */
    private class CopyFileTask extends AsyncTask<String, Integer, Boolean> {

        private String mOldPath;
        private String mNewPath;
        private ShareParams mShareParams;
        private ShareItemSingleOriginal mShareItemSingleOriginal;
        private int mEventId;

        private CopyFileTask(int eventId, ShareParams shareParams) {
            mEventId = eventId;
            mShareParams = shareParams;
            mShareItemSingleOriginal = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, mShareParams.mShareItemSingles);
            // Only the first entry returned by getUrlsForPlay is copied.
            mOldPath = mShareParams.mWork.getUrlsForPlay()[0];
            mNewPath = mShareItemSingleOriginal.mTargetPath;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                File sourceFile = new File(mOldPath);
                if (sourceFile.exists()) {
                    long length = sourceFile.length();
                    InputStream inputStream = new FileInputStream(mOldPath);
                    FileOutputStream outputStream = new FileOutputStream(mNewPath);
                    byte[] buffer = new byte[1024];
                    long byteSum = 0;
                    int byteLength;
                    while ((byteLength = inputStream.read(buffer)) != -1) {
                        byteSum += byteLength;
                        outputStream.write(buffer, 0, byteLength);
                        outputStream.flush();
                        // The percentage is bytes copied so far over the file length; for example,
                        // 512 KiB copied of a 2 MiB file gives 25.
                        int progress = (int) (byteSum * 100.0F / length);
                        publishProgress(progress);
                    }
                    inputStream.close();
                    outputStream.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            sLogger.d("copy file to DCIM progress: " + values[0]);
            // Each progress update becomes a ShareProgressEvent tagged with the share tag and
            // carrying error code 0.
            ShareProgressEvent event = new ShareProgressEvent(mEventId);
            event.setErrorCode(0);
            event.setProgress(values[0]);
            EventBus.getDefault().post(event);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            sLogger.d("copy file to DCIM result: " + result);
            // A null result counts as failure. On success the new file is scanned into the media
            // store before LOCAL_EXPORT is sent; on failure the copy-fail code fills both
            // error-code arguments.
            if (result != null && result) {
                FrameworksSystemUtils.mediaCenterScanFile(mNewPath);
                sendShareResultEvent(mEventId, ShareSingleUtils.ShareResult.LOCAL_EXPORT, 0, 0, "");
            } else {
                sendShareResultEvent(mEventId, ShareSingleUtils.ShareResult.LOCAL_EXPORT, ShareAppConstants.ErrorCode.SHARE_LOCAL_COPY_FILE_FAIL, ShareAppConstants.ErrorCode.SHARE_LOCAL_COPY_FILE_FAIL, "");
            }
        }
    }

}
