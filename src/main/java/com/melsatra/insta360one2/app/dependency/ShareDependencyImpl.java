/*
 * Connects the sharing module's IShareDependency contract to this app's account, community, album,
 * third-party platform, camera, export, logo and web-page services. Share calls take a platform
 * key string and turn it into an IThirdPlatformApi.Platform through getThirdPlatform. They then
 * copy the share module's parameter objects into the platform API's own types and relay each
 * callback to the caller's listener after a null check. Export works the same way:
 * getExportModeType picks an image mode code for a work, and startExport copies the request into
 * the app's export parameters before handing it to One2ExportManager. Work-validity events arrive
 * over EventBus on the main thread and are passed to the listeners registered on this instance.
 */
package com.melsatra.insta360one2.app.dependency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.SelectParamsItemCache;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;
import com.melsatra.insta360.frameworks.thirdplatform.platform.weibo.WbParamsItemItem;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraUtils;
import com.melsatra.insta360one2.export.One2ExportManager;
import com.melsatra.insta360one2.model.logo.Logo;
import com.melsatra.insta360one2.model.logo.LogoManager;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.LocalWork;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.utils.ApplyAttributeUtils;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.insta360one2.view.newplayer.CoverNewPlayerView;
import com.melsatra.insta360one2.view.newplayer.FixFrameNewPlayerView;
import com.melsatra.insta360one2.view.newplayer.PanoramaNewPlayerView;
import com.melsatra.insta360one2.view.newplayer.WideAngleNewPlayerView;
import com.melsatra.insta360one2.view.newplayer.bullettime.BulletTimeBaseNewPlayerView;
import com.melsatra.insta360one2.view.player.CoverPlayerView;
import com.melsatra.insta360one2.view.player.LittleStarPlayerView;
import com.melsatra.insta360one2.view.player.NormalPlayerView;
import com.melsatra.insta360one2.view.player.PanoramaPlayerView;
import com.melsatra.insta360one2.view.player.PlayerPlayerView;
import com.melsatra.insta360one2.view.player.TemplateAnimationPlayerView;
import com.melsatra.insta360one2.view.player.WideAnglePlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each instance holds its own listener list and its own EventBus subscription, so every instance
 * created receives and forwards work-validity events on its own. The other methods keep no state
 * and delegate to singletons reached through ApiFactory, One2Camera, One2ExportManager,
 * LogoManager and One2Application.
 */
public class ShareDependencyImpl implements IShareDependency {
    /**
     * Shared by all instances; it logs the error messages for unmatched export cases and for null
     * GPS input.
     */
    private static Logger sLogger = Logger.getLogger(ShareDependencyImpl.class);

    /**
     * Filled by registerWorkValidChangeListener and read by onWorkValidChangeEvent. As a plain
     * list it keeps duplicates: a listener registered twice is notified twice per event and needs
     * two unregister calls before it is fully removed.
     */
    private List<IWorkValidChangeListener> mWorkValidChangeListenerList = new ArrayList<>();

    public ShareDependencyImpl() {
        // Registration is what lets onWorkValidChangeEvent receive events. EventBus rejects a
        // subscriber class that has no @Subscribe method, and that handler provides one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void launchUserHomeActivity(Context context, String openUserId) {
        // Passes the logged-in user's id from the community dependency as the viewer and
        // openUserId as the profile to open; the null argument is passed through as given.
        ApiFactory.getInstance().getCommunityApi().launchUserHomeActivity(context, Community.getInstance().getCommunityDependency().getLoginUserId(), null, openUserId);
    }

    @Override
    public void auth(String shareTo, Activity activity, final IAuthResultListener authResultListener) {
        // Requests share-level authorization (AuthType.Share) on the platform mapped from shareTo,
        // where an unknown key becomes Platform.DEFAULT. The anonymous listener only relays
        // results, so the caller's listener may be null, in which case every result is dropped.
        ApiFactory.getInstance().getThirdPlatformApi().authWithPermission(activity, getThirdPlatform(shareTo), IThirdPlatformApi.AuthType.Share, new IThirdPlatformApi.IAuthResultListener() {
            @Override
            public void onSuccess() {
                if (authResultListener != null) {
                    authResultListener.onSuccess();
                }
            }

            @Override
            public void onFail(int stage, int type, String msg) {
                // stage, type and msg are forwarded unchanged, so their meaning is defined by the
                // platform API.
                if (authResultListener != null) {
                    authResultListener.onFail(stage, type, msg);
                }
            }

            @Override
            public void onCancel() {
                if (authResultListener != null) {
                    authResultListener.onCancel();
                }
            }
        });
    }

    @Override
    public void cancelAuth(String shareTo, Activity activity, final ICancelAuthResultListener cancelAuthResultListener) {
        // Maps the key and relays results the same way as auth, but revokes authorization instead,
        // and passes no auth type.
        ApiFactory.getInstance().getThirdPlatformApi().cancelAuth(activity, getThirdPlatform(shareTo), new IThirdPlatformApi.ICancelAuthResultListener() {
            @Override
            public void onSuccess() {
                if (cancelAuthResultListener != null) {
                    cancelAuthResultListener.onSuccess();
                }
            }

            @Override
            public void onFail(int stage, int type, String msg) {
                if (cancelAuthResultListener != null) {
                    cancelAuthResultListener.onFail(stage, type, msg);
                }
            }

            @Override
            public void onCancel() {
                if (cancelAuthResultListener != null) {
                    cancelAuthResultListener.onCancel();
                }
            }
        });
    }

    @Override
    public void shareAsResources(String shareTo, Activity activity, final ShareResourcesParams params, final IShareResultListener shareResultListener) {
        // Reads the parameter choice cached for this platform before sharing and attaches it to
        // the outgoing parameters as mBaseSelectParamsItem. Examples are a Facebook target or a
        // Weibo visibility chosen through launchShareDetailActivityForResult.
        ISelectParamsItem selectParamsItem = SelectParamsItemCache.loadSelectParamsItemCache(getThirdPlatform(shareTo), IThirdPlatformApi.Type.Share);
        // getThirdPlatform runs again here on the same key, so it yields the same platform used
        // for the cache lookup above.
        ApiFactory.getInstance().getThirdPlatformApi().shareAsResources(
                activity, getThirdPlatform(shareTo), getShareResourcesParams(params, selectParamsItem),
                new IThirdPlatformApi.IShareResultListener() {
                    @Override
                    public void onSuccess() {
                        if (shareResultListener != null) {
                            shareResultListener.onSuccess();
                        }
                    }

                    @Override
                    public void onFail(int stage, int type, String msg) {
                        if (shareResultListener != null) {
                            shareResultListener.onFail(stage, type, msg);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (shareResultListener != null) {
                            shareResultListener.onCancel();
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                        // Progress values are forwarded exactly as the platform API reports them,
                        // with no scaling.
                        if (shareResultListener != null) {
                            shareResultListener.onProgress(progress);
                        }
                    }
                });
    }

    @Override
    public void shareAsLink(String shareTo, Activity activity, ShareLinkParams params, final IShareResultListener shareResultListener) {
        // Link sharing attaches no cached select item; getShareLinkParams converts the
        // chat-or-moments target separately.
        ApiFactory.getInstance().getThirdPlatformApi().shareAsLink(activity, getThirdPlatform(shareTo), getShareLinkParams(params),
                new IThirdPlatformApi.IShareResultListener() {
                    @Override
                    public void onSuccess() {
                        if (shareResultListener != null) {
                            shareResultListener.onSuccess();
                        }
                    }

                    @Override
                    public void onFail(int stage, int type, String msg) {
                        if (shareResultListener != null) {
                            shareResultListener.onFail(stage, type, msg);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (shareResultListener != null) {
                            shareResultListener.onCancel();
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                        if (shareResultListener != null) {
                            shareResultListener.onProgress(progress);
                        }
                    }
                });
    }

    @Override
    public void stopShare(String shareTo) {
        // Stops by platform rather than by a share id, so it targets whatever share is running on
        // that platform.
        ApiFactory.getInstance().getThirdPlatformApi().stopShare(getThirdPlatform(shareTo));
    }

    @Override
    public void shareAsMiniProgram(String shareTo, Activity activity, ShareMiniProgramParams params, final IShareResultListener shareResultListener) {
        // Uses the same relay-with-null-check listener as the other share calls;
        // getShareMiniProgramParams copies the parameters.
        ApiFactory.getInstance().getThirdPlatformApi().shareAsMiniProgram(activity, getThirdPlatform(shareTo), getShareMiniProgramParams(params),
                new IThirdPlatformApi.IShareResultListener() {
                    @Override
                    public void onSuccess() {
                        if (shareResultListener != null) {
                            shareResultListener.onSuccess();
                        }
                    }

                    @Override
                    public void onFail(int stage, int type, String msg) {
                        if (shareResultListener != null) {
                            shareResultListener.onFail(stage, type, msg);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (shareResultListener != null) {
                            shareResultListener.onCancel();
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                        if (shareResultListener != null) {
                            shareResultListener.onProgress(progress);
                        }
                    }
                });
    }

    /**
     * Copies six fields one by one; params must be non-null because its fields are read directly.
     * mShareTo is copied as is, whereas getShareLinkParams translates it case by case.
     */
    private IThirdPlatformApi.ShareMiniProgramParams getShareMiniProgramParams(ShareMiniProgramParams params) {
        IThirdPlatformApi.ShareMiniProgramParams shareMiniProgramParams = new IThirdPlatformApi.ShareMiniProgramParams();
        shareMiniProgramParams.mDes = params.mDes;
        shareMiniProgramParams.mPostId = params.mPostId;
        shareMiniProgramParams.mShareTo = params.mShareTo;
        shareMiniProgramParams.mThumbnailPath = params.mThumbnailPath;
        shareMiniProgramParams.mThumbnailUrl = params.mThumbnailUrl;
        shareMiniProgramParams.mTitle = params.mTitle;
        return shareMiniProgramParams;
    }

    @Override
    public void launchShareDetailActivityForResult(FrameworksActivity activity, String thirdPlatform, int requestCode) {
        IThirdPlatformApi.Platform platform;
        // Only "facebook" and "weibo" open the parameter selection screen. Any other key returns
        // without launching, so the caller never gets a result for requestCode. A null key throws,
        // as any switch on a null String does.
        switch (thirdPlatform) {
            case "facebook":
                platform = IThirdPlatformApi.Platform.FACEBOOK;
                break;
            case "weibo":
                platform = IThirdPlatformApi.Platform.WEIBO;
                break;
            default:
                return;
        }
        ApiFactory.getInstance().getThirdPlatformApi().launchParamsSelectActivityForResult(activity, platform, IThirdPlatformApi.Type.Share, requestCode);
    }

    @Override
    public String getShareDetailCacheTitle(String thirdPlatform) {
        IThirdPlatformApi.Platform platform;
        // Builds the label for the cached share target. Platforms other than facebook and weibo
        // return null here, before the cache is read.
        switch (thirdPlatform) {
            case "facebook":
                platform = IThirdPlatformApi.Platform.FACEBOOK;
                break;
            case "weibo":
                platform = IThirdPlatformApi.Platform.WEIBO;
                break;
            default:
                return null;
        }
        ISelectParamsItem selectParamsItemCache = ApiFactory.getInstance().getThirdPlatformApi().getSelectParamsItemCache(platform, IThirdPlatformApi.Type.Share);
        // Starting from an empty string means a missing cache, or a Weibo id other than "everyone"
        // and "self", returns "" rather than null.
        String result = "";
        if (selectParamsItemCache != null) {
            switch (thirdPlatform) {
                case "facebook":
                    // The cast depends on the platform API storing an FbParamsItemItem in the
                    // Facebook share cache.
                    FbParamsItemItem fbParamsItemItem = (FbParamsItemItem) selectParamsItemCache;
                    switch (fbParamsItemItem.getGroupKey()) {
                        case TimeLine:
                            result = FrameworksStringUtils.getInstance().getString(R.string.share_to_timeline);
                            break;
                        case Page:
                            result = FrameworksStringUtils.getInstance().getString(R.string.share_to_pages);
                            break;
                        case Group:
                            result = FrameworksStringUtils.getInstance().getString(R.string.share_to_groups);
                            break;
                    }
                    // This runs after the switch, so a group key outside the three cases gives ":"
                    // followed by the name. Example: a Page selection named "Trips" gives the
                    // share_to_pages string followed by ":Trips".
                    result += ":" + fbParamsItemItem.getName();
                    break;
                case "weibo":
                    WbParamsItemItem wbParamsItemItem = (WbParamsItemItem) selectParamsItemCache;
                    // A switch on a null id would throw, so the cached Weibo item must carry an
                    // id.
                    String id = wbParamsItemItem.getId();
                    switch (id) {
                        case "everyone":
                            result = FrameworksStringUtils.getInstance().getString(R.string.privacy_world);
                            break;
                        case "self":
                            result = FrameworksStringUtils.getInstance().getString(R.string.privacy_self);
                            break;
                    }
                    break;
            }
        }
        return result;
    }

    private IThirdPlatformApi.Platform getThirdPlatform(String thirdPlatform) {
        // Any key not listed keeps DEFAULT, so an unrecognized key is passed on to the platform
        // API rather than rejected here.
        IThirdPlatformApi.Platform platform = IThirdPlatformApi.Platform.DEFAULT;
        switch (thirdPlatform) {
            case "wechat":
                platform = IThirdPlatformApi.Platform.WECHAT;
                break;
            case "qq":
                platform = IThirdPlatformApi.Platform.QQ;
                break;
            case "weibo":
                platform = IThirdPlatformApi.Platform.WEIBO;
                break;
            // "moments" resolves to the same WECHAT platform as "wechat"; for link sharing,
            // getShareLinkParams tells the two apart through mShareTo.
            case "moments":
                platform = IThirdPlatformApi.Platform.WECHAT;
                break;
            case "qzone":
                platform = IThirdPlatformApi.Platform.QZONE;
                break;
            case "facebook":
                platform = IThirdPlatformApi.Platform.FACEBOOK;
                break;
            case "youtube":
                platform = IThirdPlatformApi.Platform.YOUTUBE;
                break;
            case "kakaotalk":
                platform = IThirdPlatformApi.Platform.KAKAOTALK;
                break;
            case "twitter":
                platform = IThirdPlatformApi.Platform.TWITTER;
                break;
            case "google_street_view":
                platform = IThirdPlatformApi.Platform.GOOGLE_STREET_VIEW;
                break;
            case "veer":
                platform = IThirdPlatformApi.Platform.VEER;
                break;
        }
        return platform;
    }

    private IThirdPlatformApi.ShareResourcesParams getShareResourcesParams(ShareResourcesParams params, ISelectParamsItem selectParamsItem) {
        // Copies the share module's resource parameters into the platform API's type and adds the
        // cached select item and a converted GPS track.
        IThirdPlatformApi.ShareResourcesParams shareResourcesParams = new IThirdPlatformApi.ShareResourcesParams();
        shareResourcesParams.mFilePath = params.mFilePath;
        shareResourcesParams.mFileUri = params.mFileUri;
        shareResourcesParams.mTitle = params.mTitle;
        shareResourcesParams.mLatitude = params.mLatitude;
        shareResourcesParams.mLongitude = params.mLongitude;
        shareResourcesParams.mCaptureTime = params.mCaptureTime;
        shareResourcesParams.mIsPanorama = params.mIsPanorama;
        shareResourcesParams.mIsPhoto = params.mIsPhoto;
        shareResourcesParams.mQuaternion = params.mQuaternion;
        shareResourcesParams.mAllowUseAsRecommended = params.mAllowUseAsRecommended;
        shareResourcesParams.mBaseSelectParamsItem = selectParamsItem;
        shareResourcesParams.mWidth = params.mWidth;
        shareResourcesParams.mHeight = params.mHeight;
        // The list is always created, so mGpsList is never null: a null or empty mGPSData yields
        // an empty list. Each point is copied into a new IThirdPlatformApi.GPSData in the same
        // order, so three input points give three output points.
        ArrayList<IThirdPlatformApi.GPSData> dataArrayList = new ArrayList<>();
        if (params.mGPSData != null) {
            for (int i = 0; i < params.mGPSData.size(); i++) {
                IThirdPlatformApi.GPSData gpsData = new IThirdPlatformApi.GPSData();
                // Inside the loop this local variable hides the GPSData type name; it refers to
                // the current element, not the class.
                GPSData GPSData = params.mGPSData.get(i);
                gpsData.mUTCTime = GPSData.mUTCTime;
                gpsData.mLatitude = GPSData.mLatitude;
                gpsData.mLongitude = GPSData.mLongitude;
                gpsData.mGroundSpeed = GPSData.mGroundSpeed;
                gpsData.mGroundCrouse = GPSData.mGroundCrouse;
                gpsData.mGeoidUndulation = GPSData.mGeoidUndulation;
                dataArrayList.add(gpsData);
            }
        }
        shareResourcesParams.mGpsList = dataArrayList;
        return shareResourcesParams;
    }

    private IThirdPlatformApi.ShareLinkParams getShareLinkParams(ShareLinkParams params) {
        IThirdPlatformApi.ShareLinkParams shareLinkParams = new IThirdPlatformApi.ShareLinkParams();
        shareLinkParams.mUrl = params.mUrl;
        shareLinkParams.mTitle = params.mTitle;
        shareLinkParams.mText = params.mText;
        shareLinkParams.mThumbnailUrl = params.mThumbnailUrl;
        shareLinkParams.mThumbnailPath = params.mThumbnailPath;
        // Only the two known targets are translated; any other mShareTo value leaves
        // shareLinkParams.mShareTo at the value a new object starts with.
        switch (params.mShareTo) {
            case ShareLinkParams.SHARE_TO_WECHAT:
                shareLinkParams.mShareTo = IThirdPlatformApi.ShareLinkParams.SHARE_TO_WECHAT;
                break;
            case ShareLinkParams.SHARE_TO_MOMENTS:
                shareLinkParams.mShareTo = IThirdPlatformApi.ShareLinkParams.SHARE_TO_MOMENTS;
                break;
        }
        return shareLinkParams;
    }

    @Override
    public boolean isLoginUserNull() {
        // Inverts the account API's login state, so this returns true when no user is logged in.
        return !ApiFactory.getInstance().getAccountApi().isLogined();
    }

    @Override
    public boolean isMainland() {
        // Returns the account API's mainland flag unchanged.
        return ApiFactory.getInstance().getAccountApi().getMainlandInfo();
    }

    @Override
    public int getLoginUserId() {
        return ApiFactory.getInstance().getAccountApi().getUid();
    }

    @Override
    public ConnectMethod getConnectMethod() {
        // Maps the camera's connection method to the share module's enum one to one. A value
        // outside the four listed cases falls through to return null, so callers must handle null.
        switch (One2Camera.getInstance().getConnectMethod()) {
            case NONE:
                return ConnectMethod.NONE;
            case ADAPTER:
                return ConnectMethod.ADAPTER;
            case WIFI_AP:
                return ConnectMethod.WIFI_AP;
            case WIFI_P2P:
                return ConnectMethod.WIFI_P2P;
        }
        return null;
    }

    @Override
    public List<GPSData> convertGPSData(List<GpsData> originalGPSDataList) {
        // A null list logs an error and returns null, whereas getShareResourcesParams turns a
        // missing track into an empty list; an empty input list returns an empty list.
        if (originalGPSDataList == null) {
            sLogger.e("original gps data is null!");
            return null;
        }
        ArrayList<GPSData> gpsDataList = new ArrayList<>();
        for (int i = 0; i < originalGPSDataList.size(); i++) {
            GPSData gpsData = new GPSData();
            GpsData gpsData1 = originalGPSDataList.get(i);
            // Stores the protobuf reading's millisecond UTC time in mUTCTime and copies the other
            // fields as they are. getShareResourcesParams later copies these GPSData objects again
            // into the platform API's GPSData.
            gpsData.mUTCTime = gpsData1.getUTCTimeMs();
            gpsData.mLatitude = gpsData1.getLatitude();
            gpsData.mLongitude = gpsData1.getLongitude();
            gpsData.mGroundCrouse = gpsData1.getGroundCrouse();
            gpsData.mGroundSpeed = gpsData1.getGroundSpeed();
            gpsData.mGeoidUndulation = gpsData1.getGeoidUndulation();
            gpsDataList.add(gpsData);
        }
        return gpsDataList;
    }

    @Override
    public String getCachePath() {
        return One2PathUtils.getCacheExportDir();
    }

    // Returns the image mode type code used by the export pipeline
    @Override
    public int getExportModeType(IWork work, ExportModeType exportModeType, ShareItemType shareItemType, boolean needAlternativeInfo) {
        // Chooses first by share item type and then, for single items, by export mode and the
        // work's photo and VR flags; -1 marks a combination with no mode. Example: a single
        // original of a 360 video in PANORAMA360 gives 102, and a VR180 cover gives 116 with
        // needAlternativeInfo or 114 without it.
        switch (shareItemType) {
            case ShareItemSingleOriginal:
                switch (exportModeType) {
                    // TEMPLATE_ANIMATION returns -1 without logging, unlike the default branch, so
                    // callers receive the same -1 from both.
                    case TEMPLATE_ANIMATION:
                        return -1;
                    case PANORAMA360:
                        return work.isPhoto() ? 100 : 102;
                    // For a little-star original, photos give 115 when VR360 and 114 otherwise,
                    // and videos always give 104.
                    case LITTLE_STAR:
                        if (work.isPhoto()) {
                            return work.isVR360() ? 115 : 114;
                        } else {
                            return 104;
                        }
                    case NORMAL:
                        // NORMAL decides between 100 and 102 with ShareSingleUtils.isInputAsPhoto,
                        // not with work.isPhoto() as PANORAMA360 does.
                        return ShareSingleUtils.isInputAsPhoto(work) ? 100 : 102;
                    case VR180_MIRROR:
                        return 113;
                    case VR180_SNAPSHOT:
                        return 114;
                    default:
                        sLogger.e("Exporting ShareItemSingleOriginal doesn't match any exportModeType: " + exportModeType);
                        return -1;
                }
            case ShareItemSingleThumbnail2d:
                switch (exportModeType) {
                    // These four modes fall through to one shared return, so they all give 110.
                    case TEMPLATE_ANIMATION:
                    case FIX_FRAME:
                    case BULLET_TIME:
                    case VR180_90_PLANAR:
                        return 110;
                    case LITTLE_STAR:
                        // Little-star 2D thumbnails give 100 for photos and 110 for videos.
                        return work.isPhoto() ? 100 : 110;
                    case NORMAL:
                        return 100;
                    default:
                        sLogger.e("Exporting ShareItemSingleThumbnail2d doesn't match any exportModeType: " + exportModeType);
                        return -1;
                }
            case ShareItemSingleVideoFrame:
                // Video-frame items ignore the export mode and every work flag.
                return 100;
            case ShareItemSingleCover:
                switch (exportModeType) {
                    case TEMPLATE_ANIMATION:
                    case FIX_FRAME:
                    case BULLET_TIME:
                    // PANORAMA360_CAPTURE is accepted for covers but not in the other single-item
                    // branches, where it reaches the logged default and returns -1.
                    case PANORAMA360_CAPTURE:
                    case PANORAMA360:
                        return 110;
                    case LITTLE_STAR:
                        if (work.isPhoto()) {
                            return work.isVR360() ? 115 : 114;
                        } else {
                            return 110;
                        }
                    case NORMAL:
                        return 100;
                    case VR180_MIRROR:
                    case VR180_SNAPSHOT:
                    case VR180_90_PLANAR:
                    case VR180_VIDEO:
                        // This is the only place needAlternativeInfo is read; every other path
                        // ignores it.
                        return needAlternativeInfo ? 116 : 114;
                    default:
                        sLogger.e("Exporting ShareItemSingleCover doesn't match any exportModeType: " + exportModeType);
                        return -1;
                }
            case ShareItemAlbumOriginal:
                // Album originals depend only on the VR180 flag, not on the export mode.
                return work.isVR180() ? 113 : 100;
            case ShareItemSingleThumbnailCircle:
            case ShareItemAlbumThumbnailCircle:
                // Circle and square thumbnails differ only for VR360 works (115 versus 116); every
                // other work gives 114 in both cases.
                return work.isVR360() ? 115 : 114;
            case ShareItemSingleThumbnailSquare:
            case ShareItemAlbumThumbnailSquare:
                return work.isVR360() ? 116 : 114;
        }
        // Reached when shareItemType matches none of the listed cases; a null shareItemType throws
        // at the switch instead.
        sLogger.e("No matched shareItemType!");
        return -1;
    }

    @Override
    public void startUserLogin(FrameworksActivity activity) {
        // Opens the account API's login screen directly; nothing is returned to the caller here.
        ApiFactory.getInstance().getAccountApi().launchLoginActivity(activity);
    }

    @Override
    public void startExport(int id, ExportParams exportParams, final ExportListener exportListener) {
        // A null request returns without calling any listener method, so a caller waiting for
        // completion gets no callback at all.
        if (exportParams == null) {
            return;
        }
        // A new object is built for each call, and any field not set below keeps the export type's
        // own default.
        com.melsatra.insta360one2.export.ExportParams params = new com.melsatra.insta360one2.export.ExportParams();
        // With a null export type the switch is skipped, so neither the export type nor the image
        // mode code is assigned, though every other field is still copied.
        if (exportParams.mExportType != null) {
            switch (exportParams.mExportType) {
                case UNPANO:
                    params.mExportType = com.melsatra.insta360one2.export.ExportParams.ExportType.UNPANO;
                    params.mImageModeType = exportParams.mImageModeType;
                    break;
                case VIDEO_THUMB:
                    params.mExportType = com.melsatra.insta360one2.export.ExportParams.ExportType.VIDEO_THUMB;
                    // Thumbnail exports use a different numbering from getExportModeType's codes:
                    // 100 becomes 0, 110 becomes 1, 101 becomes 3 and 103 becomes 4. Any other
                    // code, such as 114, is logged, mImageModeType stays unassigned, and the
                    // export still starts.
                    switch (exportParams.mImageModeType) {
                        case 100:
                            params.mImageModeType = 0;
                            break;
                        case 110:
                            params.mImageModeType = 1;
                            break;
                        case 101:
                            params.mImageModeType = 3;
                            break;
                        case 103:
                            params.mImageModeType = 4;
                            break;
                        default:
                            sLogger.e("start export export1 imageModeType does not match any export2 imageType!");
                    }
                    break;
                case PANO_PHOTO:
                    params.mExportType = com.melsatra.insta360one2.export.ExportParams.ExportType.PANO_PHOTO;
                    params.mImageModeType = exportParams.mImageModeType;
                    break;
                case TEMPLATE_ANIMATION:
                    params.mExportType = com.melsatra.insta360one2.export.ExportParams.ExportType.TEMPLATE_ANIMATION;
                    params.mImageModeType = exportParams.mImageModeType;
                    break;
                // These three types assign only the export type and copy no image mode code.
                case CAPTURE_PANO_VIDEO:
                    params.mExportType = com.melsatra.insta360one2.export.ExportParams.ExportType.CAPTURE_PANO_VIDEO;
                    break;
                case BULLET_TIME:
                    params.mExportType = com.melsatra.insta360one2.export.ExportParams.ExportType.BULLET_TIME;
                    break;
                case FIX_FRAME:
                    params.mExportType = com.melsatra.insta360one2.export.ExportParams.ExportType.FIX_FRAME;
                    break;
            }
        }
        // Each assignment copies a reference, so the matrices, lists and sticker info are the same
        // objects as those in the caller's ExportParams.
        params.mSourcePath = exportParams.mSourcePath;
        params.mSourceHeight = exportParams.mSourceHeight;
        params.mSourceWidth = exportParams.mSourceWidth;
        params.mTargetPath = exportParams.mTargetPath;
        params.mHeight = exportParams.mHeight;
        params.mWidth = exportParams.mWidth;
        params.mBitrate = exportParams.mBitrate;
        params.mDuration = exportParams.mDuration;
        params.mHasOffset = exportParams.mHasOffset;
        params.mFov = exportParams.mFov;
        params.mDistance = exportParams.mDistance;
        params.mPreMatrix = exportParams.mPreMatrix;
        params.mPostMatrix = exportParams.mPostMatrix;
        params.mExtraMatrix = exportParams.mExtraMatrix;
        params.mLutFilter = exportParams.mLutFilter;
        params.mStyleFilter = exportParams.mStyleFilter;
        params.mBeautyFilterLevel = exportParams.mBeautyFilterLevel;
        params.mIsRemovePurple = exportParams.mIsRemovePurple;
        params.mStickerInfo = exportParams.mStickerInfo;
        params.mFps = exportParams.mFps;
        params.mQuality = exportParams.mQuality;
        params.mNeedWatermark = exportParams.mNeedWatermark;
        params.mNeedFragmentFormat = exportParams.mNeedFragmentFormat;
        params.mNeedPanoInfo = exportParams.mNeedPanoInfo;
        params.mMake = exportParams.mMake;
        params.mModel = exportParams.mModel;
        params.mGps = exportParams.mGps;
        params.mCreationTime = exportParams.mCreationTime;
        params.mTemplateAnimationStates = exportParams.mTemplateAnimationStates;
        params.mTemplateInterpolators = exportParams.mTemplateInterpolators;
        params.mBgmUrl = exportParams.mBgmUrl;
        params.mBgmOffset = exportParams.mBgmOffset;
        params.mRollingShutterAntiShake = exportParams.mRollingShutterAntiShake;
        params.mIsDirectionalAntiShake = exportParams.mIsDirectionalAntiShake;
        params.mStateList = exportParams.mStateList;
        params.mTrimStart = exportParams.mTrimStart;
        params.mTrimEnd = exportParams.mTrimEnd;
        params.mSpeedSectionList = exportParams.mSpeedSectionList;
        params.mBgmWeight = exportParams.mBgmWeight;
        params.mBgmDuration = exportParams.mBgmDuration;
        params.mOriginDuration = exportParams.mOriginDuration;
        params.mDefaultSpeed = exportParams.mDefaultSpeed;
        params.mMotionBlur = exportParams.mMotionBlur;
        params.mBiasTimeMs = exportParams.mBiasTimeMs;
        params.mSweepTimeMs = exportParams.mSweepTimeMs;
        params.mDrifterOptimize = exportParams.mDrifterOptimize;
        params.mWaterProofOptimize = exportParams.mWaterProofOptimize;
        params.mExportFps29P97 = exportParams.mExportFps29P97;
        params.mExportFps23p98 = exportParams.mExportFps23p98;
        params.mInputGyroBySegment = exportParams.mInputGyroBySegment;
        params.mDashBoardSpeedOn = exportParams.mDashBoardSpeedOn;
        params.mDashBoardElevationOn = exportParams.mDashBoardElevationOn;
        params.mDashBoardDirectionOn = exportParams.mDashBoardDirectionOn;
        params.mDashBoardDistanceOn = exportParams.mDashBoardDistanceOn;
        params.mDashBoardGradeOn = exportParams.mDashBoardGradeOn;
        params.mDashBoardTrackOn = exportParams.mDashBoardTrackOn;
        params.mDashBoardUnitSystem = exportParams.mDashBoardUnitSystem;
        params.mDashBoardGpsDataList = exportParams.mDashBoardGpsDataList;
        params.mDashBoardGpsStartTime = exportParams.mDashBoardGpsStartTime;
        params.mCachePath = exportParams.mCachePath;
        // The id given here identifies the job for stopExport and isExporting and is echoed back
        // in every callback; each callback is relayed only when exportListener is non-null.
        One2ExportManager.getInstance().startExport(id, params,
                new One2ExportManager.ExportListener() {
                    @Override
                    public void onComplete(int id, String filePath) {
                        if (exportListener != null) {
                            exportListener.onComplete(id, filePath);
                        }
                    }

                    @Override
                    public void onCancel(int id) {
                        if (exportListener != null) {
                            exportListener.onCancel(id);
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, String errorMessage) {
                        if (exportListener != null) {
                            exportListener.onError(id, errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onProgress(int id, int progress) {
                        // Progress arrives as an int and is forwarded unchanged; One2ExportManager
                        // decides its range.
                        if (exportListener != null) {
                            exportListener.onProgress(id, progress);
                        }
                    }

                    @Override
                    public void onFileSizeChanged(int id, String filePath, long fileSizeBytes) {
                        if (exportListener != null) {
                            // Reports the output file's path together with its current size in
                            // bytes.
                            exportListener.onFileSizeChanged(id, filePath, fileSizeBytes);
                        }
                    }
                });
    }

    @Override
    public void stopExport(int id) {
        // Stops the job with the same id that was passed to startExport.
        One2ExportManager.getInstance().stopExport(id);
    }

    @Override
    public boolean isExporting(int id) {
        return One2ExportManager.getInstance().isExporting(id);
    }

    @Override
    public ITemplateAnimationPlayerView getTemplateAnimationPlayerView(Context context) {
        // Each player-view getter builds a new view bound to the given context; nothing is cached,
        // so the caller owns the returned view.
        return new TemplateAnimationPlayerView(context);
    }

    @Override
    public IPlayerView getPanoramaPlayerView(Context context) {
        return new PanoramaPlayerView(context);
    }

    @Override
    public IPlayerView getWideAnglePlayerView(Context context) {
        return new WideAnglePlayerView(context);
    }

    @Override
    public IPlayerView getLittleStarPlayerView(Context context) {
        return new LittleStarPlayerView(context);
    }

    @Override
    public INewPlayerView getFixFramePlayerView(Context context) {
        return new FixFrameNewPlayerView(context);
    }

    @Override
    public INewPlayerView getPanoramaNewPlayerView(Context context) {
        return new PanoramaNewPlayerView(context);
    }

    @Override
    public INewPlayerView getWideAngleNewPlayerView(Context context) {
        return new WideAngleNewPlayerView(context);
    }

    @Override
    public IPlayerView getNormalPlayerView(Context context) {
        return new NormalPlayerView(context);
    }

    @Override
    public ICoverPlayerView getCoverPlayerView(Context context) {
        return new CoverPlayerView(context);
    }

    @Override
    public IPlayerView getBulletTimePlayerView(Context context) {
        // The bullet-time view comes from the new-player package but is returned through the
        // IPlayerView interface.
        return new BulletTimeBaseNewPlayerView(context);
    }

    @Override
    public IPlayerView getVR180MirrorPlayerView(Context context) {
        // All four VR180 getters return a PlayerPlayerView, so the mirror, snapshot, panorama and
        // fixed-frame VR180 previews share one view class.
        return new PlayerPlayerView(context);
    }

    @Override
    public IPlayerView getVR180SnapShotPlayerView(Context context) {
        return new PlayerPlayerView(context);
    }

    @Override
    public IPlayerView getVR180PanoramaNewPlayerView(Context context) {
        return new PlayerPlayerView(context);
    }

    @Override
    public IPlayerView getVR180FixFrameNewPlayerView(Context context) {
        return new PlayerPlayerView(context);
    }

    @Override
    public ICoverNewPlayerView getCoverNewPlayerView(Context context) {
        return new CoverNewPlayerView(context);
    }

    @Override
    public String getAnalyticsLocal() {
        // Returns null until location data has been fetched into the application, and that data's
        // country field afterwards.
        return One2Application.getInstance().mFetchLocationResultData == null ? null : One2Application.getInstance().mFetchLocationResultData.country;
    }

    @Override
    public void addToGallery(String filePath) {
        File file = new File(filePath);
        // Only files whose absolute path contains the main gallery original directory name are
        // registered; any other path is ignored. The test is a substring match, so that name may
        // appear anywhere in the path.
        if (file.getAbsolutePath().contains(One2AppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL)) {
            //添加原片文件到图库
            OneWork work = new OneWork();
            // Wraps the path in a LocalWork inside a new OneWork, so the file manager can add the
            // file or refresh it if it is already known.
            work.setLocalWork(new LocalWork(filePath));
            FileManager.getInstance().addOrRefreshOneWork(work);
        }
    }

    @Override
    public String getCameraSerial() {
        // Returns the serial reported by the live camera object.
        return One2Camera.getInstance().getSerial();
    }

    @Override
    public String getLocalCameraSerial() {
        // Reads the stored last-connected serial from One2CameraUtils instead of the live camera
        // object.
        return One2CameraUtils.getCameraLastConnectedSerial();
    }

    @Override
    public String getLogoResId() {
        // Relies on LogoManager always having a current logo and returns that logo's id.
        return LogoManager.getInstance().getCurrentLogo().getLogoId();
    }

    @Override
    public boolean isInstaWork(IWork work) {
        // Returns true only when the work's camera type equals the camera type that One2Camera
        // supplies for extra data.
        return One2Camera.getCameraTypeForExtraData().equals(work.getCameraType());
    }

    @Override
    public boolean isExportWatermark() {
        // If the preference is missing it defaults to true, so watermarking stays on until it is
        // turned off.
        return SharedPreferenceUtils.getBoolean("setting_export_watermark", true);
    }

    @Override
    public StickerInfo getWorkStickerInfo(IWork work) {
        // Stays null when the work has logos disabled, so no sticker is applied.
        StickerInfo stickerInfo = null;
        if (work.isLogoEnabled()) {
            Logo logo = LogoManager.getInstance().getCurrentLogo();
            ApplyAttributeUtils.SourceType sourceType = ApplyAttributeUtils.getSourceType(work.getUrlForParse());
            // Custom logos scale their stored angle by 0.65 and truncate, so an angle of 40 gives
            // 26 and 45 gives 29. Built-in logos always use 32 and are looked up by resource id
            // instead of logo id. Position and rotation depend on the source type parsed from the
            // work's URL.
            stickerInfo = logo.isCustomLogo() ?
                    StickerFactory.createStickerInfo(logo.getLogoId(),
                            (int) (logo.getAngle() * 0.65),
                            ApplyAttributeUtils.getLogoVector(sourceType),
                            ApplyAttributeUtils.getLogoRotation(logo, sourceType),
                            logo.getAlpha(), true) :
                    StickerFactory.createStickerInfo(logo.getLogoResId(),
                            32,
                            ApplyAttributeUtils.getLogoVector(sourceType),
                            ApplyAttributeUtils.getLogoRotation(logo, sourceType),
                            logo.getAlpha(), true);
        }
        return stickerInfo;
    }

    @Override
    public String getWebLink(WebLink webLink) {
        String link = null;
        // Any WebLink value other than these two leaves link null.
        switch (webLink) {
            case ABOUT_UPLOAD_TO_SERVER:
                // Uses the downloaded page table when it is present: the key without the "_en"
                // suffix for simplified Chinese, and the "_en" key for every other language.
                if (One2Application.getInstance().mUpdateWebPagesResultData != null) {
                    link = LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE) ?
                            One2Application.getInstance().mUpdateWebPagesResultData.pages.get("about_upload_to_server") :
                            One2Application.getInstance().mUpdateWebPagesResultData.pages.get("about_upload_to_server_en");
                }
                // A missing table, a missing key or an empty value falls back to a built-in link
                // chosen by the same language test, so this case never returns null or empty.
                if (TextUtils.isEmpty(link)) {
                    link = LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE) ?
                            "https://help.example/supportcourse?post_id=1775" : "https://help.example/supportcourse?post_id=1777";
                }
                break;
            case ABOUT_DAILY_RECOMMEND:
                if (One2Application.getInstance().mUpdateWebPagesResultData != null) {
                    link = LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE) ?
                            One2Application.getInstance().mUpdateWebPagesResultData.pages.get("about_daily_recommend") :
                            One2Application.getInstance().mUpdateWebPagesResultData.pages.get("about_daily_recommend_en");
                }
                // The daily-recommend case falls back to the same two built-in links as the upload
                // case.
                if (TextUtils.isEmpty(link)) {
                    link = LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE) ?
                            "https://help.example/supportcourse?post_id=1775" : "https://help.example/supportcourse?post_id=1777";
                }
                break;
        }
        return link;
    }

    @Override
    public void openWebLink(FrameworksActivity activity, String url, String title, boolean genTicket) {
        // Note the argument order: title comes before url when passed to WebviewActivity, unlike
        // this method's own parameters.
        WebviewActivity.launch(activity, title, url, genTicket);
    }

    @Override
    public void registerWorkValidChangeListener(IWorkValidChangeListener workValidChangeListener) {
        // Adds the listener without a null or duplicate check.
        mWorkValidChangeListenerList.add(workValidChangeListener);
    }

    @Override
    public void unregisterWorkValidChangeListener(IWorkValidChangeListener workValidChangeListener) {
        mWorkValidChangeListenerList.remove(workValidChangeListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent workValidChangeEvent) {
        // Runs on the main thread because of ThreadMode.MAIN. Only events with error code 0 are
        // forwarded; any other code is dropped without notifying listeners.
        if (workValidChangeEvent.getErrorCode() == 0) {
            for (IWorkValidChangeListener workValidChangeListener : mWorkValidChangeListenerList) {
                workValidChangeListener.onWorkValidChange(workValidChangeEvent.getWork());
            }
        }
    }

    @Override
    public void shareAlbumReselectWorks(FrameworksActivity activity, List<IWork> preSelected, List<IWork> otherSelected, final IShareAlbumReselectWorksCallBack callback) {
        // A type list holding only PHOTO limits the album picker to photos.
        List<IAlbumDependency.AlbumType> typeList = new ArrayList<>();
        typeList.add(IAlbumDependency.AlbumType.PHOTO);
        // preSelected seeds the picker, and the callback receives either the final selection or a
        // cancel; both are dropped when callback is null.
        ApiFactory.getInstance().getAlbumApi().launchAlbumSelectActivity(activity, preSelected, 9, 2,
            true, typeList, new IAlbumApi.IAlbumSelectedCallback() {
                @Override
                public void onAlbumFinishSelected(List<IWork> albums) {
                    if (callback != null) {
                        callback.onSuccess(albums);
                    }
                }

                @Override
                public void onAlbumCancelSelect() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
    }

    @Override
    public void facebookOpenApp(FrameworksActivity activity) {
        // Tries the installed Facebook app first, by its package name. A null launch intent means
        // that package is not installed or has no launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
        if (intent == null) {
            // Falls back to the in-app web view and puts the web address in an extra keyed by
            // Intent.ACTION_VIEW, not in the intent's data.
            intent = new Intent(activity, WebviewActivity.class);
            intent.putExtra(Intent.ACTION_VIEW, "http://facebook.com/");
        }
        activity.startActivity(intent);
    }

    @Override
    public String getGalleryUnPanoramaFolderPath() {
        // Returns a fixed relative path that is not resolved against any storage root here.
        return "/DCIM/Camera/";
    }

    @Override
    public boolean isApplyFbPermission() {
        // This flag and the three after it are constant true, so every feature they guard is
        // always enabled in this app.
        return true;
    }

    @Override
    public boolean isSupportGoogleStreetViewVideoShare() {
        return true;
    }

    @Override
    public boolean isSupportVeeRShare() {
        return true;
    }

    @Override
    public boolean isUseNewPlayerShare() {
        return true;
    }
}
