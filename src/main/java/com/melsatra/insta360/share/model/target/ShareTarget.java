/*
 * Describes one share destination and its default behaviour, which subclasses specialise:
 * capability flags, thumbnail style, install check, login and the share flow. share() asks
 * ShareSingleUtils whether to send a link or resources. The link path builds ShareLinkParams and
 * hands them to an overridable no-op. The resource path finds the original export item and shares
 * its file through the system chooser after a media scan. The ...ThirdPlatformImpl helpers forward
 * to IShareDependency and turn its callbacks into progress and result events on the default
 * EventBus, keyed by eventId.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.event.ShareProgressEvent;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.util.ShareAppConstants;
import com.melsatra.insta360.share.util.ShareSystemUtils;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget implements Serializable {

    private static Logger sLogger = Logger.getLogger(ShareTarget.class);

    /**
     * mId is the sole key for equals and the id passed to the dependency's auth, share and
     * stopShare calls.
     */
    private String mId;
    private Integer mNameResId;
    private int mIconResId;
    private String mPackageName;

    /**
     * Lazily cached install state: null means not yet checked. It is package-private, so
     * same-package code can read or preset it.
     */
    Boolean mIsInstalled;

    public ShareTarget(String id, Integer nameResId, int iconResId, String packageName) {
        mId = id;
        mNameResId = nameResId;
        mIconResId = iconResId;
        mPackageName = packageName;
    }

    public String getId() {
        return mId;
    }

    /**
     * Resolves the display name from the stored resource id on every call rather than caching it.
     */
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(mNameResId);
    }

    public int getIconRes() {
        return mIconResId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Base capability defaults: no link or resource sharing and no VR180 video, while flat and
     * panoramic photos and videos and VR180 mirror photos are allowed. Targets override whatever
     * differs.
     */
    public boolean isSupportLink() {
        return false;
    }

    public boolean isSupportResource(boolean isPhoto, boolean isPhotoPano) {
        return false;
    }

    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPhotoPano) {
        return false;
    }

    public boolean isSupportVideoUnPanorama() {
        return true;
    }

    public boolean isSupportVideoPanorama() {
        return true;
    }

    public boolean isSupportPhotoUnPanorama() {
        return true;
    }

    public boolean isSupportPhotoPanorama() {
        return true;
    }

    public boolean isSupportPhotoVr180Mirror() {
        return true;
    }

    public boolean isSupportVr180Video() {
        return false;
    }

    /**
     * Panoramic content gets MAGIC_BALL when useCircleThumb() is true and LITTLE_STAR otherwise;
     * non-panoramic content always gets THUMB_2D.
     */
    public IShareApi.ShareThumbType getThumbType(boolean isPanorama) {
        if (isPanorama) {
            if (useCircleThumb()) {
                return IShareApi.ShareThumbType.MAGIC_BALL;
            } else {
                return IShareApi.ShareThumbType.LITTLE_STAR;
            }
        } else {
            return IShareApi.ShareThumbType.THUMB_2D;
        }
    }

    boolean useCircleThumb() {
        return false;
    }

    /**
     * The first call queries FrameworksSystemUtils and stores the answer. Later calls return the
     * cached value, so an install or uninstall after that is not seen.
     */
    public boolean isInstalled() {
        if (mIsInstalled == null) {
            mIsInstalled = FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), getPackageName());
        }
        return mIsInstalled;
    }

    void openAppToShareLink(Activity activity, String title, String url) {
        // Title and url travel as one text extra separated by a newline, addressed only to this
        // target's package. setFlags runs before the addFlags calls because it replaces every
        // flag.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivity(intent);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on mId, so targets with the same id but different name, icon or
        // package compare equal.
        if (obj == null || !(obj instanceof ShareTarget)) {
            return false;
        }
        ShareTarget other = (ShareTarget) obj;
        return mId.equals(other.mId);
    }

    public void login(Activity activity, IShareDependency.IAuthResultListener listener) {
        // Over a Wi-Fi access point connection, login fails at once with a dedicated code and
        // sub-code -1 and never calls auth. With a null listener nothing is reported.
        if (Share.getInstance().getShareDependency().getConnectMethod() == IShareDependency.ConnectMethod.WIFI_AP) {
            if (listener != null) {
                listener.onFail(ShareAppConstants.ErrorCode.SHARE_LOGIN_FAIL_FOR_CONNECT_AP, -1, FrameworksStringUtils.getInstance().getString(R.string.login_fail_for_connect_ap));
            }
        } else {
            Share.getInstance().getShareDependency().auth(getId(), activity, listener);
        }
    }

    public void share(int eventId, Activity activity, ShareType shareType, ShareParams shareParams) {
        // Share ways other than LINK and RESOURCE do nothing and post no result event.
        switch (ShareSingleUtils.getShareWay(this, shareType, shareParams.mWork)) {
            case LINK:
                sLogger.d(getClass().getSimpleName() + " share as link");
                shareAsLink(eventId, shareParams, activity);
                break;
            case RESOURCE:
                sLogger.d(getClass().getSimpleName() + " share as resources");
                shareAsResources(eventId, activity, shareParams, shareType);
                break;
            default:
                break;
        }
    }

    public void checkSupportShare(
            FrameworksActivity activity,
            List<IWork> works,
            ICheckSupportShareListener listener) {
        // The base check reports 0 synchronously, without looking at the works, and does nothing
        // if the listener is null.
        if (listener != null) {
            listener.onCheckFinish(0);
        }
    }

    /**
     * The base implementation returns the player parameters unchanged.
     */
    public INewPlayerView.PlayerParams formatData(INewPlayerView.PlayerParams srcParams) {
        return srcParams;
    }

    public void stopShare() {
        Share.getInstance().getShareDependency().stopShare(getId());
    }

    private void shareAsLink(int eventId, ShareParams shareParams, Activity activity) {
        IShareDependency.ShareLinkParams shareLinkParams = new IShareDependency.ShareLinkParams();
        shareLinkParams.mUrl = shareParams.mUrl;
        // Title and text both get the single title that ShareSystemUtils picks from the two
        // localized titles. The public overload then decides what to do with the params.
        String title = ShareSystemUtils.getShareLinkTitle(shareParams.mTitle_cn, shareParams.mTitle_en);
        shareLinkParams.mTitle = title;
        shareLinkParams.mText = title;
        shareLinkParams.mThumbnailUrl = shareParams.mThumbnailUrl;
        shareLinkParams.mThumbnailPath = shareParams.mThumbnailPath;
        shareAsLink(eventId, activity, shareLinkParams);
    }

    /**
     * The base target posts no event here, so a target that shares links has to override this, for
     * example by calling shareAsLinkByThirdPlatformImpl.
     */
    public void shareAsLink(int eventId, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        // do nothing
    }

    /**
     * Maps dependency callbacks onto events. Success posts the given result with code 0. Failure
     * posts a null result with the reported codes. Cancel posts a null result with the cancel code
     * as both code and sub-code. Progress is forwarded as a progress event.
     */
    final void shareAsLinkByThirdPlatformImpl(int eventId, Activity activity, IShareDependency.ShareLinkParams shareLinkParams, final ShareSingleUtils.ShareResult shareResult) {
        Share.getInstance().getShareDependency().shareAsLink(getId(), activity, shareLinkParams, new IShareDependency.IShareResultListener() {
            @Override
            public void onSuccess() {
                sendShareResultEvent(eventId, shareResult, 0, 0, "");
            }

            @Override
            public void onFail(int errorCode, int subErrorCode, String errorMsg) {
                sendShareResultEvent(eventId, null, errorCode, subErrorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                sendShareResultEvent(eventId, null, ShareAppConstants.ErrorCode.SHARE_THIRD_PARTY_APP_CANCEL, ShareAppConstants.ErrorCode.SHARE_THIRD_PARTY_APP_CANCEL, "");
            }

            @Override
            public void onProgress(float progress) {
                sendShareProgressEvent(eventId, progress);
            }
        });
    }

    void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        // PANORAMA360 shares stop here without posting any result.
        if (shareType == ShareType.PANORAMA360) {
            return;
        }

        // The ShareItemSingleOriginal among the prepared items must exist, because its target path
        // is used directly.
        ShareItemSingleOriginal shareItemSingleOriginal = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        shareAsResourcesBySystemImpl(eventId, activity, shareItemSingleOriginal.mTargetPath);
    }

    /**
     * Uses the same callback-to-event mapping as the link variant, but for the dependency's
     * resource share.
     */
    final void shareAsResourcesByThirdPlatformImpl(int eventId, Activity activity, IShareDependency.ShareResourcesParams shareResourcesParams, final ShareSingleUtils.ShareResult shareResult) {
        Share.getInstance().getShareDependency().shareAsResources(getId(), activity, shareResourcesParams, new IShareDependency.IShareResultListener() {
            @Override
            public void onSuccess() {
                sendShareResultEvent(eventId, shareResult, 0, 0, "");
            }

            @Override
            public void onFail(int errorCode, int subErrorCode, String errorMsg) {
                sendShareResultEvent(eventId, null, errorCode, subErrorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                sendShareResultEvent(eventId, null, ShareAppConstants.ErrorCode.SHARE_THIRD_PARTY_APP_CANCEL, ShareAppConstants.ErrorCode.SHARE_THIRD_PARTY_APP_CANCEL, "");
            }

            @Override
            public void onProgress(float progress) {
                sendShareProgressEvent(eventId, progress);
            }
        });
    }

    /**
     * Scans the file first so the system supplies a content uri for it; the actual share happens
     * inside the scan callback.
     */
    final void shareAsResourcesBySystemImpl(int eventId, Activity activity, final String filePath) {
        sLogger.d("shareAsResourcesByThirdPlatformImpl");
        MediaScannerConnection.scanFile(activity, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                String type;

                // Files recognised as JPEG, INSP or PNG are shared as images; every other file is
                // treated as video.
                if (FrameworksSystemUtils.isJpegOrInspOrPng(filePath)) {
                    type = "Image";
                } else {
                    type = "Video";
                }
                shareAsResourcesBySystem(activity, "", getPackageName(), uri, type);
                // The success result is posted right after the chooser is launched, not when the
                // user finishes sharing.
                sendShareResultEvent(eventId, ShareSingleUtils.ShareResult.SHARE_RESOURCE, 0, 0, "");
            }
        });
    }

    private void shareAsResourcesBySystem(Context context, String title, String packName, Uri uri, String type) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        switch (type) {
            // An unknown type string leaves the intent with no MIME type and no payload.
            default:
                break;
            case "Video":
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
            case "Image":
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
            case "Text":
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, uri);
                break;
        }
        // setPackage limits the intent to this target's app. createChooser wraps it with the given
        // title, which is empty from the caller here.
        shareIntent.setPackage(packName);
        // setFlags replaces any existing flags, so it must come before the two addFlags calls that
        // grant uri read and write access.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, title));
    }

    /**
     * Copies the original export item's path and dimensions, plus the work's title, time, GPS and
     * rotation data, into the dependency's resource params.
     */
    IShareDependency.ShareResourcesParams buildShareResourcesParams(ShareParams shareParams, ShareType shareType) {
        IShareDependency.ShareResourcesParams shareResourcesParams = new IShareDependency.ShareResourcesParams();
        ShareItemSingleOriginal shareItemSingleOriginal = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        shareResourcesParams.mFilePath = shareItemSingleOriginal.mTargetPath;
        shareResourcesParams.mTitle = shareParams.mTitle;
        // Latitude and longitude are filled only when the work has GPS; otherwise they keep the
        // defaults from ShareResourcesParams.
        if (shareParams.mWork.getGps() != null) {
            shareResourcesParams.mLatitude = shareParams.mWork.getGps().getLatitude();
            shareResourcesParams.mLongitude = shareParams.mWork.getGps().getLongitude();
        }
        shareResourcesParams.mGPSData = shareParams.mGPSData;
        shareResourcesParams.mCaptureTime = (shareParams.mWork.getCreationTime());
        // Only PANORAMA360 counts as panoramic here.
        shareResourcesParams.mIsPanorama = shareType == ShareType.PANORAMA360;
        shareResourcesParams.mIsPhoto = ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork);
        shareResourcesParams.mQuaternion = shareParams.mQuaternion;

        shareResourcesParams.mWidth = shareItemSingleOriginal.mWidth;
        shareResourcesParams.mHeight = shareItemSingleOriginal.mHeight;
        return shareResourcesParams;
    }

    /**
     * Progress events always carry error code 0.
     */
    void sendShareProgressEvent(int eventId, float progress) {
        ShareProgressEvent progressEvent = new ShareProgressEvent(eventId);
        progressEvent.setErrorCode(0);
        progressEvent.setProgress(progress);
        EventBus.getDefault().post(progressEvent);
    }

    /**
     * Callers pass a non-null result with zero codes on success, and a null result on failure or
     * cancel.
     */
    void sendShareResultEvent(int eventId, ShareSingleUtils.ShareResult shareResult, int errorCode, int subErrorCode, String errorMsg) {
        ShareResultEvent shareResultEvent = new ShareResultEvent(eventId);
        shareResultEvent.setShareResult(shareResult);
        shareResultEvent.setErrorCode(errorCode);
        shareResultEvent.setSubErrorCode(subErrorCode);
        shareResultEvent.setErrorMsg(errorMsg);
        EventBus.getDefault().post(shareResultEvent);
    }

    /**
     * The base checkSupportShare reports 0 through this callback.
     */
    public interface ICheckSupportShareListener {
        void onCheckFinish(int error);
    }

}
