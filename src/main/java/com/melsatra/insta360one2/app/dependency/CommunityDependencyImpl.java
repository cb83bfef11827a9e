/*
 * Adapts the community module's ICommunityDependency calls to this app's services: most methods
 * forward to the message, share, account or album APIs from ApiFactory, or to camera and
 * application singletons. Sharing methods convert the caller's parameter objects and listeners
 * into the share API's own types and relay each callback back, null-checking the caller's listener
 * in most paths. Two listener registries are instance state: a map from community login listeners
 * to the wrappers registered with the account API, and a list of camera status listeners fed from
 * EventBus events. The constructor's EventBus registration is what drives that camera list.
 */
package com.melsatra.insta360one2.app.dependency;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.melsatra.insta360.account.IAccountApi;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.callback.GetIMUserCallback;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraDetector;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.model.work.LocalWork;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.view.player.CommunityPlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityDependencyImpl implements ICommunityDependency {

    /**
     * Registration here makes onCameraStatusChangeEvent a subscriber of the default bus; without
     * it the camera listener list would never be notified.
     */
    public CommunityDependencyImpl() {
        EventBus.getDefault().register(this);
    }

    @Override
    public Fragment getMessageFragment() {
        return ApiFactory.getInstance().getMessageApi().getSessionListFragment();
    }

    @Override
    public int getMessageCount() {
        // The unread total is read from the message API on each call and is not cached here.
        return ApiFactory.getInstance().getMessageApi().getTotalUnReadCount();
    }

    @Override
    public void messageLogin() {
        ApiFactory.getInstance().getMessageApi().login();
    }

    @Override
    public void messageLogout() {
        ApiFactory.getInstance().getMessageApi().logout();
    }

    @Override
    public void getIMUserInfo(int uid, final IGetIMUserInfoCallBack callBack) {
        // The IM lookup completes through a callback; on success the wrapper narrows IMUserData to
        // its account id (getAccid) before handing it on, and failure messages pass through
        // unchanged.
        ApiFactory.getInstance().getMessageApi().getIMUserInfo(uid, new GetIMUserCallback() {
            @Override
            public void getIMUserSuccess(IMUserData imUserData) {
                callBack.getIMUserSuccess(imUserData.getAccid());
            }

            @Override
            public void getIMUserFailed(String s) {
                callBack.getIMUserFailed(s);
            }
        });
    }

    @Override
    public void performToChat(Context context, String tid, String name) {
        ApiFactory.getInstance().getMessageApi().startP2PMessageActivity(context, tid, name);
    }

    @Override
    public void shareToCommunity(FrameworksActivity frameworksActivity, IWork iWork, final String postServiceTags, final IOnShareListener onShareListener) {
        // Works that already carry extra data are shared at once; otherwise the extra data is
        // loaded first and the share continues only after a successful load.
        if (iWork.hasExtraData()) {
            share(frameworksActivity, iWork, postServiceTags, onShareListener);
        } else {
            // Final copies let the anonymous listener and Runnable below capture the activity and
            // work.
            final FrameworksActivity activity = frameworksActivity;
            final IWork work = iWork;
            iWork.loadExtraData(new IWork.ILoadExtraDataListener() {
                @Override
                public void onExtraDataLoadFinish(final int errorCode, byte[] data) {
                    // The load result is re-posted to the activity's UI thread, so the listener
                    // call and the share both run there whatever thread delivered the load
                    // callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (onShareListener != null) {
                                // The caller hears the load outcome before any share starts,
                                // failures included.
                                onShareListener.onLoadExtraDataResult(work, errorCode, data);
                            }
                            // Only error code 0 continues; for example errorCode 3 is reported
                            // through onLoadExtraDataResult and the share is then dropped with no
                            // further callback.
                            if (errorCode == 0) {
                                share(activity, work, postServiceTags, onShareListener);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds player parameters from saved playback settings and starts the share API's
     * single-share flow with the fixed label "community"; the postServiceTags value arrives here
     * under the name extraData.
     */
    private void share(FrameworksActivity frameworksActivity, IWork work, final String extraData, final IOnShareListener onShareListener) {

        // Null for photos and non-panoramic videos, as decided in DependencyUtils.getPlayerParams.
        INewPlayerView.PlayerParams playerParams = DependencyUtils.getPlayerParams(work);

        // Each of the three share API callbacks is forwarded one-to-one to the community listener
        // when that listener is non-null.
        ApiFactory.getInstance().getShareApi().shareSingle(frameworksActivity, "community", work, playerParams, extraData, new IShareApi.IOnShareListener() {
            @Override
            public void onCheckSupportShareResult(int errorCode, String errorMessage, String extraData) {
                if (onShareListener != null) {
                    onShareListener.onCheckSupportShareResult(errorCode, errorMessage, extraData);
                }
            }

            @Override
            public void onLoginResult(int errorCode, String errorMessage, String extraData) {
                if (onShareListener != null) {
                    onShareListener.onLoginResult(errorCode, errorMessage, extraData);
                }
            }

            @Override
            public void onShareResult(int errorCode, String title, String authorName, String linkUrl) {
                if (onShareListener != null) {
                    onShareListener.onShareResult(errorCode, title, authorName, linkUrl);
                }
            }
        });
    }

    @Override
    public void shareToCommunity(FrameworksActivity frameworksActivity, String filePath, String extraData, IOnShareListener onShareListener) {
        // Wraps a bare file path as a LocalWork inside a OneWork so the IWork overload above
        // handles it, including the extra-data load.
        LocalWork localWork = new LocalWork(filePath);
        OneWork oneWork = new OneWork();
        oneWork.setLocalWork(localWork);
        shareToCommunity(frameworksActivity, oneWork, extraData, onShareListener);
    }

    @Override
    public void shareLink(FrameworksActivity frameworksActivity, String postServiceTags, ShareParamsLink params, final IOnShareListener onShareListener) {
        // The community and share modules each define their own ShareParamsLink, so the five
        // fields are copied one by one; a field not copied here does not reach the share API.
        IShareApi.ShareParamsLink paramsLink = new IShareApi.ShareParamsLink();
        paramsLink.mThumbnailPath = params.mThumbnailPath;
        paramsLink.mThumbnailUrl = params.mThumbnailUrl;
        paramsLink.mTitle_en = params.mTitle_en;
        paramsLink.mTitle_cn = params.mTitle_cn;
        paramsLink.mUrl = params.mUrl;
        // Callbacks are relayed the same way as in share, with null checks on the caller's
        // listener.
        ApiFactory.getInstance().getShareApi().shareLink(frameworksActivity, postServiceTags, paramsLink, new IShareApi.IOnShareListener() {
            @Override
            public void onCheckSupportShareResult(int errorCode, String errorMessage, String extraData) {
                if (onShareListener != null) {
                    onShareListener.onCheckSupportShareResult(errorCode, errorMessage, extraData);
                }
            }

            @Override
            public void onLoginResult(int errorCode, String errorMessage, String extraData) {
                if (onShareListener != null) {
                    onShareListener.onLoginResult(errorCode, errorMessage, extraData);
                }
            }

            @Override
            public void onShareResult(int errorCode, String title, String authorName, String linkUrl) {
                if (onShareListener != null) {
                    onShareListener.onShareResult(errorCode, title, authorName, linkUrl);
                }
            }
        });
    }

    @Override
    public ShareThumbType getShareThumbType(String thumbPath, boolean isVideo) {
        // Asks the share API for its thumb type, then converts it to the community enum through
        // the private overload below.
        IShareApi.ShareThumbType thumbType = ApiFactory.getInstance().getShareApi().getShareThumbType(thumbPath, isVideo);
        return getShareThumbType(thumbType);
    }

    @Override
    public void selectShareTargetForCommunity(FrameworksActivity frameworksActivity, String extraData, final IOnShareTargetSelectListener listener) {
        // The target type is fixed to COMMUNITY; the two selection strings are passed through in
        // the order received.
        ApiFactory.getInstance().getShareApi().selectShareTarget(frameworksActivity, IShareApi.ShareTargetType.COMMUNITY, extraData, new IShareApi.IOnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(String s, String s1) {
                if (listener != null) {
                    listener.onShareTargetSelected(s, s1);
                }
            }
        });
    }

    /**
     * Maps constants by name; any share API constant without a case here falls back to THUMB_2D.
     */
    private ShareThumbType getShareThumbType(IShareApi.ShareThumbType thumbType) {
        switch (thumbType) {
            case THUMB_2D:
                return ShareThumbType.THUMB_2D;
            case MAGIC_BALL:
                return ShareThumbType.MAGIC_BALL;
            case LITTLE_STAR:
                return ShareThumbType.LITTLE_STAR;
        }
        return ShareThumbType.THUMB_2D;
    }

    @Override
    public boolean isLoginUserNull() {
        // Inverts the account API's login flag, so true means no user is logged in.
        return !ApiFactory.getInstance().getAccountApi().isLogined();
    }

    @Override
    public int getLoginUserId() {
        return ApiFactory.getInstance().getAccountApi().getUid();
    }

    @Override
    public String getLoginUserAccount() {
        return ApiFactory.getInstance().getAccountApi().getAccount();
    }

    @Override
    public String getLoginUserAvatarUrl() {
        return ApiFactory.getInstance().getAccountApi().getUserAvatarUrl();
    }

    @Override
    public void setLoginUserAvatarUrl(String url) {
        ApiFactory.getInstance().getAccountApi().setUserAvatarUrl(url);
    }

    @Override
    public void logoutLoginUser() {
        ApiFactory.getInstance().getAccountApi().logout();
    }

    @Override
    public void startUserRegister(FrameworksActivity frameworksActivity) {
        ApiFactory.getInstance().getAccountApi().launchRegisterActivity(frameworksActivity);
    }

    @Override
    public void startUserLogin(FrameworksActivity frameworksActivity) {
        ApiFactory.getInstance().getAccountApi().launchLoginActivity(frameworksActivity);
    }

    /**
     * Keys are the community listeners, values the wrappers actually registered with the account
     * API; the map lets unregister hand the very same wrapper object back.
     */
    private HashMap<ILoginUserStatusChangeListener, IAccountApi.ILoginUserStatusChangeListener> mLoginUserStatusChangeListenerMap = new HashMap<>();
    @Override
    public void registerLoginUserStatusChangeListener(final ILoginUserStatusChangeListener loginUserStatusChangeListener) {
        // The wrapper adapts the account API's callback to the community interface and tolerates a
        // null listener.
        IAccountApi.ILoginUserStatusChangeListener listener = new IAccountApi.ILoginUserStatusChangeListener() {
            @Override
            public void onLoginUserStatusChange() {
                if (loginUserStatusChangeListener != null) {
                    loginUserStatusChangeListener.onLoginUserStatusChange();
                }
            }
        };
        // Stored before registering so unregisterLoginUserStatusChangeListener can find the
        // wrapper later.
        mLoginUserStatusChangeListenerMap.put(loginUserStatusChangeListener, listener);
        ApiFactory.getInstance().getAccountApi().registerLoginUserStatusChangeListener(listener);
    }

    @Override
    public void unregisterLoginUserStatusChangeListener(ILoginUserStatusChangeListener loginUserStatusChangeListener) {
        // Look up the wrapper first, unregister it, then drop the entry; removing the entry first
        // would lose the object to unregister.
        IAccountApi.ILoginUserStatusChangeListener listener = mLoginUserStatusChangeListenerMap.get(loginUserStatusChangeListener);
        ApiFactory.getInstance().getAccountApi().unregisterLoginUserStatusChangeListener(listener);
        mLoginUserStatusChangeListenerMap.remove(loginUserStatusChangeListener);
    }

    @Override
    public PostShareAlbumInfo[] getPostShareAlbumInfos(final FrameworksActivity frameworksActivity) {
        // Returns a single album entry, labelled with the gallery_360 string and icon, whose
        // callback opens album selection only when invoked.
        return new PostShareAlbumInfo[]{
                new PostShareAlbumInfo(FrameworksStringUtils.getInstance().getString(R.string.gallery_360), R.drawable.ic_share_album_360, new PostShareAlbumInfo.IGetPostShareWorkCallback() {
                    @Override
                    public void getPostShareWork(final PostShareAlbumInfo.IGetPostShareWorkCallback.IGetPostShareWorkResultCallback getPostShareWorkResultCallback) {
                        // Only photo, video and bullet-time albums are offered for selection.
                        ArrayList<IAlbumDependency.AlbumType> supportAlbum = new ArrayList<>();
                        supportAlbum.add(IAlbumDependency.AlbumType.PHOTO);
                        supportAlbum.add(IAlbumDependency.AlbumType.VIDEO);
                        supportAlbum.add(IAlbumDependency.AlbumType.BULLET_TIME);
                        // Starts with an empty preselection list; the chosen work arrives through
                        // the callback below.
                        ApiFactory.getInstance().getAlbumApi().launchAlbumSelectActivity(frameworksActivity, new ArrayList<IWork>(), 1, 1, false, supportAlbum, new IAlbumApi.IAlbumSelectedCallback() {
                            @Override
                            public void onAlbumFinishSelected(List<IWork> selectedWorkList) {
                                if (getPostShareWorkResultCallback != null) {
                                    // Success uses code 0 and the first selected work; any further
                                    // entries in the list are ignored.
                                    getPostShareWorkResultCallback.onGetPostShareWorkResult(0, selectedWorkList.get(0));
                                }
                            }

                            @Override
                            public void onAlbumCancelSelect() {
                                if (getPostShareWorkResultCallback != null) {
                                    // Cancel is reported with
                                    // COMMUNITY_GET_ALBUM_SHARE_WORK_CANCEL and a null work, so
                                    // receivers must check the code before using the work.
                                    getPostShareWorkResultCallback.onGetPostShareWorkResult(PostShareAlbumInfo.IGetPostShareWorkCallback.COMMUNITY_GET_ALBUM_SHARE_WORK_CANCEL, null);
                                }
                            }
                        });
                    }
                })
        };
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN; only events with
     * EVENT_ID_CAMERA_STATUS_CHANGE and error code 0 reach listeners, so a status event with error
     * code 1 is dropped silently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE && event.getErrorCode() == 0) {
            for (ICameraStatusChangeListener listener : mCameraStatusChangeListenerList) {
                listener.onCameraStatusChange();
            }
        }
    }

    @Override
    public void openWebLink(FrameworksActivity activity, String title, String link) {
        // Argument order differs from this method's own: the link is passed before the title, with
        // false as a fixed fourth argument.
        WebviewActivity.launch(activity, link, title, false);
    }

    @Override
    public void launchCapture(Context context) {
        CaptureActivity.launch(context);
    }

    @Override
    public boolean isCameraReady() {
        return One2Camera.getInstance().isReady();
    }

    @Override
    public boolean isMainLand() {
        return ApiFactory.getInstance().getAccountApi().getMainlandInfo();
    }

    @Override
    public String getCameraSerial() {
        return One2Camera.getInstance().getSerial();
    }

    /**
     * A plain list: the same listener added twice is notified twice, and remove drops only its
     * first occurrence.
     */
    private List<ICameraStatusChangeListener> mCameraStatusChangeListenerList = new ArrayList<>();

    @Override
    public void registerCameraStatusChangeListener(ICommunityDependency.ICameraStatusChangeListener cameraStatusChangeListener) {
        mCameraStatusChangeListenerList.add(cameraStatusChangeListener);
    }

    @Override
    public void unregisterCameraStatusChangeListener(ICommunityDependency.ICameraStatusChangeListener cameraStatusChangeListener) {
        mCameraStatusChangeListenerList.remove(cameraStatusChangeListener);
    }

    @Override
    public ICommunityPlayerView getCommunityPlayerView(Context context) {
        return new CommunityPlayerView(context);
    }

    @Override
    public String getAnalyticsLocal() {
        // Null when the application holds no location result; otherwise its country field.
        if (One2Application.getInstance().mFetchLocationResultData == null) {
            return null;
        }
        return One2Application.getInstance().mFetchLocationResultData.country;
    }

    @Override
    public String getUID() {
        // This is the framework's app-local id, not the account uid returned by getLoginUserId.
        return FrameworksApplication.getInstance().getFrameworksConfig().getAppLocalId();
    }

    @Override
    public boolean isConnectCameraAp() {
        return One2CameraDetector.isConnectCameraWithWifiAP();
    }

    @Override
    public String getMessageCountBroadcastAction() {
        return "session_unread_update_action";
    }

    @Override
    public int getPostShareCameraIconResId() {
        return R.drawable.ic_post_share_camera;
    }

    @Override
    public boolean isForceWiFiMode() {
        // Reads the stored setting_force_wifi_mode flag, with false passed as the default.
        return SharedPreferenceUtils.getBoolean("setting_force_wifi_mode", false);
    }

    @Override
    public int getWaitingCameraResourceId() {
        return R.drawable.ic_active_image;
    }

    @Override
    public void shareMiniProgram(FrameworksActivity activity, ShareParamsMiniProgram params, final IOnShareListener onShareListener) {
        // Same copy-and-relay pattern as shareLink, but the caller's listener is called without a
        // null check, so a non-null listener is required here.
        IShareApi.ShareParamsMiniProgram paramsMiniProgram = new IShareApi.ShareParamsMiniProgram();
        paramsMiniProgram.mDes = params.mDes;
        paramsMiniProgram.mPostId = params.mPostId;
        paramsMiniProgram.mThumbnailPath = params.mThumbnailPath;
        paramsMiniProgram.mThumbnailUrl = params.mThumbnailUrl;
        paramsMiniProgram.mTitle = params.mTitle;
        ApiFactory.getInstance().getShareApi().shareMiniProgram(activity, paramsMiniProgram, new IShareApi.IOnShareListener() {
            @Override
            public void onCheckSupportShareResult(int errorCode, String errorMessage, String extraData) {
                onShareListener.onCheckSupportShareResult(errorCode, errorMessage, extraData);
            }

            @Override
            public void onLoginResult(int errorCode, String errorMessage, String extraData) {
                onShareListener.onLoginResult(errorCode, errorMessage, extraData);
            }

            @Override
            public void onShareResult(int errorCode, String title, String authorName, String linkUrl) {
                onShareListener.onShareResult(errorCode, title, authorName, linkUrl);
            }
        });
    }

    @Override
    public String getBonusPointWebLink() {
        return "https://www.camera-vendor.example/account/gold?utm_source=app_onex_android&utm_medium=my_gold";
    }
}
