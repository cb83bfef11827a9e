/*
 * Collects one share session's analytics into a single static ShareServerAnalyticsData and writes
 * it as a JSON file under a cache directory. initBaseData must run first: it creates the record
 * only for PANORAMA360_CAPTURE and FIX_FRAME shares and fills the camera, user, device, type,
 * channel and file fields. Until then every setter returns without effect. Callers then add a
 * result code and a duration, and saveShareDataToFile writes the record to a timestamp-named file
 * and clears it.
 */
package com.melsatra.insta360.share.analytics.server;

import android.os.Build;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.util.ShareAppConstants;

import java.io.File;

public class ShareServerAnalyticsUtils {

    private static Logger sLogger = Logger.getLogger(ShareServerAnalyticsUtils.class);
    /**
     * Shared by all methods; null means no share is being tracked. resetData sets it back to null,
     * and so does each save.
     */
    private static ShareServerAnalyticsData mShareServerAnalyticsData;

    public static void initBaseData(IWork work, ShareType shareType, ShareTarget shareTarget) {
        switch (shareType) {
            case PANORAMA360_CAPTURE:
            case FIX_FRAME:
                // An unsaved record from an earlier call is reused, not replaced, so its result
                // and duration carry over until overwritten.
                if (mShareServerAnalyticsData == null) {
                    mShareServerAnalyticsData = new ShareServerAnalyticsData();
                }
                setShareDataDataCameraID();
                setShareDataUserIDUser();
                setShareDataPhoneType();
                setShareDataVideoType(shareType);
                setShareDataChannel(shareTarget);
                setShareDataFileIdentifier(work);
                break;
            default:
                // Any existing record is left untouched here, so later setters still write into
                // it.
                sLogger.e("ShareType is not PANORAMA360_CAPTURE or FIX_FRAME");
                break;
        }
    }

    private static void setShareDataDataCameraID() {
        if (mShareServerAnalyticsData == null) {
            return;
        }
        mShareServerAnalyticsData.mCameraID = Share.getInstance().getShareDependency().getLocalCameraSerial();
    }

    private static void setShareDataUserIDUser() {
        if (mShareServerAnalyticsData == null) {
            return;
        }
        mShareServerAnalyticsData.mUserIDUser = Share.getInstance().getShareDependency().getLoginUserId();
    }

    private static void setShareDataPhoneType() {
        if (mShareServerAnalyticsData == null) {
            return;
        }
        mShareServerAnalyticsData.mPhoneType = Build.MODEL;
    }

    /**
     * work must be non-null whenever a record exists, because getName is called on it without a
     * check.
     */
    public static void setShareDataFileIdentifier(IWork work) {
        if (mShareServerAnalyticsData == null) {
            return;
        }
        mShareServerAnalyticsData.mFileIdentifier = work.getName();
    }

    /**
     * Maps an error code onto one of three outcome strings: 0 gives "succeed", and the listed
     * groups give "cancel", "compressFail" or "uploadFail". Any other code leaves mReturnResult as
     * it was, which is null and therefore absent from the JSON if it was never set.
     */
    public static void setShareDataReturnResult(int errorCode) {
        if (mShareServerAnalyticsData == null) {
            return;
        }
        switch (errorCode) {
            //成功分享
            case 0:
                mShareServerAnalyticsData.mReturnResult = ShareServerAnalyticsData.RETURN_RESULT_SUCCEED;
                break;

            //用户取消分享
            case ShareAppConstants.ErrorCode.SHARE_LOGIN_CANCEL:
            case ShareAppConstants.ErrorCode.SHARE_CONVERT_FORMAT_CANCEL:
            case ShareAppConstants.ErrorCode.SHARE_SHARE_CANCEL:
            case ShareAppConstants.ErrorCode.SHARE_THIRD_PARTY_APP_CANCEL:
            case ShareAppConstants.ErrorCode.SHARE_EXPORT_CANCEL:
                mShareServerAnalyticsData.mReturnResult = ShareServerAnalyticsData.RETURN_RESULT_CANCEL;
                break;

            //压缩失败
            case ShareAppConstants.ErrorCode.SHARE_CONVERT_FORMAT_FAIL:
            case ShareAppConstants.ErrorCode.SHARE_EXPORT_FAIL:
                mShareServerAnalyticsData.mReturnResult = ShareServerAnalyticsData.RETURN_RESULT_COMPRESS_FAIL;
                break;

            //上传失败
            case ShareAppConstants.ErrorCode.SHARE_LOCAL_COPY_FILE_FAIL:
            case ShareAppConstants.ErrorCode.SHARE_SHARE_FAIL_WORK_INVALID:
            // These codes come from two constant classes but share one switch, so Java only
            // compiles it while every case value is a distinct compile-time constant.
            case FrameworksAppConstants.ErrorCode.UPLOAD_CHECK_ALIYUN_FAIL:
            case FrameworksAppConstants.ErrorCode.UPLOAD_SIMPLE_FAIL:
            case FrameworksAppConstants.ErrorCode.UPLOAD_APPEND_FAIL:
            case ShareAppConstants.ErrorCode.SHARE_REQUEST_KEY_FAIL:
            case ShareAppConstants.ErrorCode.SHARE_CREATE_POST_FAIL:
                mShareServerAnalyticsData.mReturnResult = ShareServerAnalyticsData.RETURN_RESULT_UPLOAD_FAIL;
                break;
            default:
                break;
        }
    }

    private static void setShareDataChannel(ShareTarget shareTarget) {
        if (mShareServerAnalyticsData == null) {
            return;
        }
        mShareServerAnalyticsData.mChannel = shareTarget.getId();
        // Only the target id "local" gives exit type "save"; every other id gives "share". equals
        // is called on the id, so a null id throws.
        if (shareTarget.getId().equals("local")) {
            mShareServerAnalyticsData.mExitType = ShareServerAnalyticsData.EXIT_TYPE_SAVE;
        } else {
            mShareServerAnalyticsData.mExitType = ShareServerAnalyticsData.EXIT_TYPE_SHARE;
        }
    }

    /**
     * Stores a plain difference: start 1000 and end 3500 give 2500. A difference of exactly -1
     * matches the unset marker and is dropped from the JSON.
     */
    public static void setShareDataDuration(long startTimestamp, long endTimestamp) {
        if (mShareServerAnalyticsData == null) {
            return;
        }
        mShareServerAnalyticsData.mExportDuration = endTimestamp - startTimestamp;
    }

    private static void setShareDataVideoType(ShareType shareType) {
        if (mShareServerAnalyticsData == null) {
            return;
        }
        // Other types leave mVideoType unchanged; initBaseData only calls this with the two
        // handled types.
        switch (shareType) {
            case PANORAMA360_CAPTURE:
                mShareServerAnalyticsData.mVideoType = ShareServerAnalyticsData.VIDEO_TYPE_PANO;
                break;
            case FIX_FRAME:
                mShareServerAnalyticsData.mVideoType = ShareServerAnalyticsData.VIDEO_TYPE_FLAT;
                break;
            default:
                break;
        }
    }

    public static void saveShareDataToFile() {
        if (mShareServerAnalyticsData == null) {
            return;
        }
        File cacheDirFile = new File(getShareServerAnalyticsCacheDir());
        if (!cacheDirFile.exists()) {
            // mkdir creates only the last path element, and its boolean result is not checked.
            cacheDirFile.mkdir();
        }
        // Named by the current epoch milliseconds, so two saves in the same millisecond target the
        // same file name.
        File dirFile = new File(cacheDirFile, System.currentTimeMillis() + "");
        FileUtils.saveToFile(dirFile, mShareServerAnalyticsData.toJSON().toString());
        // Clearing the record makes every setter a no-op until initBaseData runs for the next
        // share.
        resetData();
    }

    public static void resetData() {
        mShareServerAnalyticsData = null;
    }

    public static String getShareServerAnalyticsCacheDir() {
        // The two parts are joined by plain string concatenation, so any path separator must come
        // from them.
        return FrameworksSystemUtils.getCurrentStoragePath() +
                ShareAppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS_SHARE;
    }
}
