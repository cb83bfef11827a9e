/*
 * Runs the module's share flows through one process-wide instance that holds the state of a single
 * share: the works, the player parameters, the chosen target, the link parameters and a wrapped
 * listener. A single-work share passes through a support check, a confirmation view and the
 * target's login, then opens the edit screen. A link share replaces the edit screen with a direct
 * share-as-link call, and its result comes back later as an EventBus event matched by event id.
 * The result setters report to the wrapped listener and clear the held state on a non-zero code,
 * so starting a new share overwrites the state of the one before it. The network helpers post
 * their outcomes as events tagged with the caller's event id.
 */
package com.melsatra.insta360.share.model;

import android.content.Intent;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.analytics.server.ShareServerAnalyticsUtils;
import com.melsatra.insta360.share.event.ShareCheckAliyunResultEvent;
import com.melsatra.insta360.share.event.ShareCreatePostEvent;
import com.melsatra.insta360.share.event.ShareRequestUploadKeyResultEvent;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.model.network.api.ShareApi;
import com.melsatra.insta360.share.model.network.result.CreatePostResultData;
import com.melsatra.insta360.share.model.network.result.GenerateUploadKeyResultData;
import com.melsatra.insta360.share.model.network.result.GetRecommendTagsResultData;
import com.melsatra.insta360.share.model.network.result.UpgradeServiceAgreementData;
import com.melsatra.insta360.share.model.network.result.struct.ApiSharePost;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTargetUtils;
import com.melsatra.insta360.share.ui.album.ShareAlbumActivity;
import com.melsatra.insta360.share.ui.single.ShareEditActivity;
import com.melsatra.insta360.share.ui.view.CheckSupportShareViewUtils;
import com.melsatra.insta360.share.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360.share.util.ShareAppConstants;
import com.melsatra.insta360.share.util.ShareSystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareManager {

    private static final Logger sLogger = Logger.getLogger(ShareManager.class);

    private static ShareManager sInstance;
    /**
     * Holds the works for the current share: a one-element list for a single share, or the first
     * list for an album share; resetShare sets it to null.
     */
    private List<IWork> mWorkList = null;
    /**
     * Holds the second album list, which only shareAlbum sets; resetShare sets it to null.
     */
    private List<IWork> mWorkList2 = null;
    /**
     * Holds the player parameters after the target has formatted them; it is null until
     * shareSingle runs and again after resetShare.
     */
    private INewPlayerView.PlayerParams mPlayerParams;
    private ShareTarget mShareTarget;
    /**
     * Holds the wrapper built for each share around the caller's listener. Once resetShare sets it
     * to null, later results are reported to no one.
     */
    private IShareApi.IOnShareListener mOnShareListener = null;
    private IShareApi.ShareParamsLink mShareParamsLink = null;
    private ShareType mShareType;
    private ShareParams mShareParams;
    /**
     * Holds the event id of the last share-as-link call, used to match ShareResultEvent;
     * resetShare leaves it unchanged.
     */
    private int mShareEventId = FrameworksAppConstants.Constants.EVENT_ID_INVALID;
    /**
     * Holds the service agreement, filled from the preference cache and then replaced by a newer
     * server copy in updateServiceAgreement.
     */
    private UpgradeServiceAgreementData mUpgradeServiceAgreementData = null;
    /**
     * Like mShareType and mShareParams, this is left untouched by resetShare, so it lasts across
     * shares until it is set again.
     */
    private List<IShareDependency.GPSData> mGPSData = null;

    /**
     * The constructor runs only through getInstance, so the single instance registers once here,
     * which lets onAirShareResultEvent receive results.
     */
    private ShareManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShareManager();
        }
        return sInstance;
    }

    public List<IWork> getWorkList() {
        return mWorkList;
    }

    public void setWorkList(List<IWork> workList) {
        this.mWorkList = workList;
    }

    public List<IWork> getWorkList2() {
        return mWorkList2;
    }

    /**
     * When no parameters are held it returns a new default object without storing it, so changes
     * to that object do not reach the next call.
     */
    public INewPlayerView.PlayerParams getPlayerParams() {
        if (mPlayerParams == null) {
            return new INewPlayerView.PlayerParams();
        } else {
            return mPlayerParams;
        }
    }

    public ShareTarget getShareTarget() {
        return mShareTarget;
    }

    public void setShareType(ShareType shareType) {
        this.mShareType = shareType;
    }

    public ShareType getShareType() {
        return mShareType;
    }

    public ShareParams getShareParams() {
        return mShareParams;
    }

    public void setShareParams(ShareParams shareParams) {
        this.mShareParams = shareParams;
    }

    public void setGPSData(List<IShareDependency.GPSData> mGPSData) {
        this.mGPSData = mGPSData;
    }

    public List<IShareDependency.GPSData> getGPSData() {
        return mGPSData;
    }

    public IShareApi.ShareParamsLink getShareParamsLink() {
        return mShareParamsLink;
    }

    public UpgradeServiceAgreementData getUpgradeServiceAgreementData() {
        return mUpgradeServiceAgreementData;
    }

    /**
     * Starts a single-work share: stores the work, resolves the target, formats the player
     * parameters and wraps the listener. It then runs the support check, the confirmation view and
     * the login in that order, and each step reports through the set*Result methods.
     */
    public void shareSingle(FrameworksActivity activity, String targetId, IWork work, INewPlayerView.PlayerParams playerParams, String shareTag, IShareApi.IOnShareListener onShareListener) {
        sLogger.d("shareSingle");
        mWorkList = new ArrayList<>();
        mWorkList.add(work);
        mShareTarget = getShareTargetById(targetId);
        // A null argument is replaced with defaults before the target formats it, so formatData
        // always receives an object.
        playerParams = playerParams == null ? new INewPlayerView.PlayerParams() : playerParams;
        // The target may reshape the parameters, and the stored result is what getPlayerParams
        // returns to the edit screen.
        mPlayerParams = mShareTarget.formatData(playerParams);
        // The wrapper shows toasts in the activity before forwarding each result, and it tolerates
        // a null caller listener.
        mOnShareListener = new IShareApi.IOnShareListener() {
            @Override
            public void onCheckSupportShareResult(int errorCode, String targetId, String targetName) {
                if (onShareListener != null)
                    onShareListener.onCheckSupportShareResult(errorCode, targetId, targetName);
            }

            @Override
            public void onLoginResult(int errorCode, String targetId, String targetName) {
                // A login failure caused by a camera access-point connection gets its own message.
                // Cancel and 0 show nothing, and every other code shows the generic tip with the
                // code appended, such as "(5)" for code 5.
                if (errorCode == ShareAppConstants.ErrorCode.SHARE_LOGIN_FAIL_FOR_CONNECT_AP) {
                    activity.showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.login_fail_for_connect_ap, targetName) + "(" + errorCode + ")"));
                } else if (errorCode != ShareAppConstants.ErrorCode.SHARE_LOGIN_CANCEL && errorCode != 0) {
                    activity.showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.login_tip, targetName) + "(" + errorCode + ")"));
                }
                if (onShareListener != null)
                    onShareListener.onLoginResult(errorCode, targetId, targetName);
            }

            @Override
            public void onShareResult(int errorCode, String targetId, String targetName, String error) {
                // A toast appears only on success with a non-empty message; failure codes are
                // forwarded without one.
                if (errorCode == 0 && error != null && !error.equals("")) {
                    activity.showToast(new InstaToast().setInfoText(error));
                }
                if (onShareListener != null)
                    onShareListener.onShareResult(errorCode, targetId, targetName, error);
            }
        };
        // A work without extra data fails before the target is asked anything, and the non-zero
        // code also clears the state just stored.
        if (!work.hasExtraData()) {
            setCheckSupportShareResult(ShareAppConstants.ErrorCode.SHARE_WORK_WITHOUT_EXTRA_DATA);
            return;
        }
        // The check result goes to a view that lets the user continue or cancel. Continue reports
        // 0, which keeps the state, and then starts the login.
        mShareTarget.checkSupportShare(activity, mWorkList, new ShareTarget.ICheckSupportShareListener() {
            @Override
            public void onCheckFinish(int errorCode) {
                CheckSupportShareViewUtils.showView(activity, errorCode, new CheckSupportShareViewUtils.IonCheckSupportViewListener() {
                    @Override
                    public void onContinue() {
                        setCheckSupportShareResult(0);
                        startLogin(activity, shareTag);
                    }

                    @Override
                    public void onCancel(int errorCode) {
                        setCheckSupportShareResult(errorCode);
                    }
                });
            }
        });
    }

    /**
     * On a successful login this opens the edit screen, adding the tag extra only when one was
     * given, and then reports 0 so the held state stays for that screen. Fail and cancel report
     * non-zero codes, which clear the state.
     */
    private void startLogin(FrameworksActivity activity, String shareTag) {
        mShareTarget.login(activity, new IShareDependency.IAuthResultListener() {

            @Override
            public void onSuccess() {
                Intent intent = new Intent(activity, ShareEditActivity.class);
                if (null != shareTag) {
                    intent.putExtra("share_tag", shareTag);
                }
                activity.startActivity(intent);
                setLoginResult(0);
            }

            @Override
            public void onFail(int i, int i1, String s) {
                // Only the first code is forwarded; the sub code and the message are dropped.
                setLoginResult(i);
            }

            @Override
            public void onCancel() {
                setLoginResult(ShareAppConstants.ErrorCode.SHARE_LOGIN_CANCEL);
            }
        });
    }

    /**
     * Stores both lists and opens the album screen directly, with no target lookup, support check,
     * login or listener.
     */
    public void shareAlbum(FrameworksActivity activity, List<IWork> workList, List<IWork> workList2) {
        sLogger.d("shareAlbum");
        mWorkList = workList;
        mWorkList2 = workList2;
        activity.startActivity(new Intent(activity, ShareAlbumActivity.class));
    }

    /**
     * Follows the same check, confirmation and login sequence as shareSingle. On a successful
     * login it shares the link at once instead of opening the edit screen, and the final result
     * arrives through onAirShareResultEvent.
     */
    public void shareLink(FrameworksActivity activity, String targetId, IShareApi.ShareParamsLink shareParamsLink, IShareApi.IOnShareListener onShareListener) {
        sLogger.d("shareLink");
        mOnShareListener = new IShareApi.IOnShareListener() {

            @Override
            public void onCheckSupportShareResult(int errorCode, String targetId, String targetName) {
                if (onShareListener != null)
                    onShareListener.onCheckSupportShareResult(errorCode, targetId, targetName);
            }

            @Override
            public void onLoginResult(int errorCode, String targetId, String targetName) {
                if (errorCode != ShareAppConstants.ErrorCode.SHARE_LOGIN_CANCEL && errorCode != 0) {
                    activity.showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.login_tip, targetName) + "(" + errorCode + ")"));
                }
                if (onShareListener != null)
                    onShareListener.onLoginResult(errorCode, targetId, targetName);
            }

            @Override
            public void onShareResult(int errorCode, String targetId, String targetName, String error) {
                if (onShareListener != null)
                    onShareListener.onShareResult(errorCode, targetId, targetName, error);
            }
        };
        // The target is resolved before checkSupportShare runs, because the result setters read
        // its id and name.
        mShareTarget = getShareTargetById(targetId);
        mShareParamsLink = shareParamsLink;
        // A null work list is passed because a link share has no works to check.
        mShareTarget.checkSupportShare(activity, null, new ShareTarget.ICheckSupportShareListener() {
            @Override
            public void onCheckFinish(int errorCode) {
                CheckSupportShareViewUtils.showView(activity, errorCode, new CheckSupportShareViewUtils.IonCheckSupportViewListener() {
                    @Override
                    public void onContinue() {
                        setCheckSupportShareResult(0);
                        mShareTarget.login(activity, new IShareDependency.IAuthResultListener() {

                            @Override
                            public void onSuccess() {
                                // Storing the new event id before the share starts lets
                                // onAirShareResultEvent recognize the result this call produces.
                                int eventId = FrameworksApplication.getInstance().getEventId();
                                mShareEventId = eventId;
                                IShareDependency.ShareLinkParams shareParams = new IShareDependency.ShareLinkParams();
                                shareParams.mUrl = shareParamsLink.mUrl;
                                // Title and text both come from the same helper fed the two title
                                // variants, so they are equal.
                                shareParams.mTitle = ShareSystemUtils.getShareLinkTitle(shareParamsLink.mTitle_cn, shareParamsLink.mTitle_en);
                                shareParams.mText = ShareSystemUtils.getShareLinkTitle(shareParamsLink.mTitle_cn, shareParamsLink.mTitle_en);
                                shareParams.mThumbnailUrl = shareParamsLink.mThumbnailUrl;
                                shareParams.mThumbnailPath = shareParamsLink.mThumbnailPath;
                                // The share is started before login success is reported, and a
                                // code of 0 leaves the state in place for the later result event.
                                mShareTarget.shareAsLink(eventId, activity, shareParams);
                                setLoginResult(0);
                            }

                            @Override
                            public void onFail(int i, int i1, String s) {
                                setLoginResult(i);
                            }

                            @Override
                            public void onCancel() {
                                setLoginResult(ShareAppConstants.ErrorCode.SHARE_LOGIN_CANCEL);
                            }
                        });
                    }

                    @Override
                    public void onCancel(int errorCode) {
                        setCheckSupportShareResult(errorCode);
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread. Events whose id is not the stored one are ignored, and the null
     * message means the wrappers show no toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareResultEvent(ShareResultEvent event) {
        if (event.getEventId() == mShareEventId) {
            setShareResult(event.getErrorCode(), null);
        }
    }

    /**
     * Reports the result and then always clears the share state, whatever the code. It reads
     * mShareTarget, so a target must be held when this is called.
     */
    public void setShareResult(int errorCode, String error) {
        if (mOnShareListener != null)
            mOnShareListener.onShareResult(errorCode, mShareTarget.getId(), mShareTarget.getName(), error);
        resetShare();
    }

    /**
     * A code of 0 keeps the state for the next step, and any other code ends the share.
     */
    public void setCheckSupportShareResult(int errorCode) {
        if (mOnShareListener != null)
            mOnShareListener.onCheckSupportShareResult(errorCode, mShareTarget.getId(), mShareTarget.getName());

        if (errorCode != 0) {
            resetShare();
        }
    }

    /**
     * Follows the same rule as the support check: 0 keeps the state so the edit screen or the link
     * result can still use it, and any other code clears it.
     */
    public void setLoginResult(int errorCode) {
        if (mOnShareListener != null)
            mOnShareListener.onLoginResult(errorCode, mShareTarget.getId(), mShareTarget.getName());

        if (errorCode != 0) {
            resetShare();
        }
    }

    /**
     * Clears only the per-share fields; share type, share params, GPS data, the event id and the
     * agreement all survive.
     */
    private void resetShare() {
        mWorkList = null;
        mWorkList2 = null;
        mPlayerParams = null;
        mShareTarget = null;
        mOnShareListener = null;
        mShareParamsLink = null;
    }

    /**
     * Shows the target picker filtered by type and passes only the selected target's id and name
     * back to the caller.
     */
    public void showSharePopupWindow(FrameworksActivity activity, IShareApi.ShareTargetType shareTargetType, String title, IShareApi.IOnShareTargetSelectListener onShareTargetSelectListener) {
        SharePopupWindow sharePopupWindow = new SharePopupWindow();
        sharePopupWindow.setType(shareTargetType);
        sharePopupWindow.setTitle(title);
        sharePopupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(ShareTarget shareTarget) {
                if (onShareTargetSelectListener != null) {
                    onShareTargetSelectListener.onShareTargetSelected(shareTarget.getId(), shareTarget.getName());
                }
            }
        });
        sharePopupWindow.show(activity);
    }

    /**
     * Splits photo from video first, then checks VR180 before un-panorama. A photo that reports
     * both VR180 and un-panorama therefore maps to VR180_PHOTO, and a work that is neither maps to
     * the panoramic PHOTO or VIDEO type.
     */
    public IShareApi.ShareTargetType getShareTargetTypeByWork(IWork work) {
        if (work.isPhoto()) {
            if (work.isVR180()) {
                return IShareApi.ShareTargetType.VR180_PHOTO;
            } else if (work.isUnPanorama()) {
                return IShareApi.ShareTargetType.NORMAL_PHOTO;
            } else {
                return IShareApi.ShareTargetType.PHOTO;
            }
        } else {
            if (work.isVR180()) {
                return IShareApi.ShareTargetType.VR180_VIDEO;
            } else if (work.isUnPanorama()) {
                return IShareApi.ShareTargetType.NORMAL_VIDEO;
            } else {
                return IShareApi.ShareTargetType.VIDEO;
            }
        }
    }

    /**
     * Delegates to the target found by id, so the id must match a known target.
     */
    public IShareApi.ShareThumbType getShareThumbType(String shareTargetId, boolean isVideo) {
        return getShareTargetById(shareTargetId).getThumbType(isVideo);
    }

    public void checkAliyunServer(final int eventId, UploadStorage uploadStorage) {
        sLogger.d("checkAliyunServer");
        String endpoint = "https://" + uploadStorage.region + ".aliyuncs.com";
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(uploadStorage.appKey, uploadStorage.secretKey);
        OSSClient ossClient = new OSSClient(FrameworksApplication.getInstance(), endpoint, credentialProvider);
        // Sends a HEAD request for a fixed key in the bucket. Only whether the server replies
        // matters, not whether the object exists.
        ossClient.asyncHeadObject(new HeadObjectRequest(uploadStorage.bucket, "TestServerAvailable"), new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                sLogger.d("checkAliyunServer success");
                ShareCheckAliyunResultEvent event = new ShareCheckAliyunResultEvent(eventId);
                event.setErrorCode(0);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A service-side error without a client error still means the server answered
                if (clientException == null) {
                    sLogger.d("checkAliyunServer success");
                    ShareCheckAliyunResultEvent event = new ShareCheckAliyunResultEvent(eventId);
                    event.setErrorCode(0);
                    EventBus.getDefault().post(event);
                } else {
                    sLogger.d("checkAliyunServer fail");
                    ShareCheckAliyunResultEvent event = new ShareCheckAliyunResultEvent(eventId);
                    event.setErrorCode(FrameworksAppConstants.ErrorCode.UPLOAD_CHECK_ALIYUN_FAIL);
                    EventBus.getDefault().post(event);
                }
            }
        });

    }

    /**
     * Asks the server for upload keys for the given hashes and posts
     * ShareRequestUploadKeyResultEvent with the caller's event id. On success only the first
     * upload item is used, so the reply must hold at least one item.
     */
    public void requestUploadKey(final int eventId, String[] md5s) {
        sLogger.d("requestUploadKey");
        RxNetworkHelper.pack(ShareApi.generateUploadKey(md5s), GenerateUploadKeyResultData.class).subscribe(
                new InstaApiSubscriber<GenerateUploadKeyResultData>() {
                    @Override
                    public void onApiSuccess(GenerateUploadKeyResultData data) {
                        sLogger.d("requestUploadKey success, file has been uploaded before ? " + data.uploadItems.get(0).exist);
                        ShareRequestUploadKeyResultEvent event = new ShareRequestUploadKeyResultEvent(eventId);
                        event.setErrorCode(0);
                        event.setUploadStorage(data.storage);
                        event.setUploadItem(data.uploadItems.get(0));
                        event.setApiCover(data.cover);
                        EventBus.getDefault().post(event);
                    }

                    // An API error keeps the server's code in the event, while a plain error below
                    // is reported as NETWORK_ERROR; both set SHARE_REQUEST_KEY_FAIL as the main
                    // code.
                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("requestUploadKey api error");
                        ShareRequestUploadKeyResultEvent event = new ShareRequestUploadKeyResultEvent(eventId);
                        event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_REQUEST_KEY_FAIL);
                        event.setError(error.errorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.d("requestUploadKey plain error");
                        ShareRequestUploadKeyResultEvent event = new ShareRequestUploadKeyResultEvent(eventId);
                        event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_REQUEST_KEY_FAIL);
                        event.setError(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                }
        );
    }

    /**
     * Creates a post on the server and posts ShareCreatePostEvent with the caller's event id.
     * Success carries the result data, an API error carries the server code and a plain error
     * carries NETWORK_ERROR, the last two under SHARE_CREATE_POST_FAIL.
     */
    public void createPost(final int eventId, ApiSharePost post) {
        RxNetworkHelper.pack(ShareApi.createPost(post), CreatePostResultData.class).subscribe(
                new InstaApiSubscriber<CreatePostResultData>() {
                    @Override
                    public void onApiSuccess(CreatePostResultData createPostResultData) {
                        sLogger.d("create post onApiSuccess");
                        ShareCreatePostEvent event = new ShareCreatePostEvent(eventId);
                        event.mCreatePostResultData = createPostResultData;
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("create post onApiError, error is " + error + ", errorMessage is " + (error == null ? "null" : error.getMessage()));
                        ShareCreatePostEvent event = new ShareCreatePostEvent(eventId);
                        event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_CREATE_POST_FAIL);
                        event.setError(error.errorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.d("create post onPlainError");
                        ShareCreatePostEvent event = new ShareCreatePostEvent(eventId);
                        event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_CREATE_POST_FAIL);
                        event.setError(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                }
        );
    }

    /**
     * Loads the cached agreement first so a value is available even if the request fails, then
     * fetches the server copy. The cache and the field are replaced only when nothing is held or
     * the server's refresh_code is strictly greater.
     */
    public void updateServiceAgreement() {
        // cache
        try {
            String oldDataStr = SharedPreferenceUtils.getString("app_service_agreement", null);
            if (oldDataStr != null) {
                mUpgradeServiceAgreementData = new UpgradeServiceAgreementData(JSONObject.parseObject(oldDataStr));
                sLogger.d("load old service agreement success");
            } else {
                sLogger.d("load old service agreement but null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sLogger.d("load old service agreement fail");
        }
        RxNetworkHelper.pack(ShareApi.upgradeServiceAgreement(), UpgradeServiceAgreementData.class).subscribe(
                new InstaApiSubscriber<UpgradeServiceAgreementData>() {

                    @Override
                    public void onApiSuccess(UpgradeServiceAgreementData upgradeServiceAgreementData) {
                        // With a held refresh_code of 3, a server value of 3 keeps the held copy
                        // and a server value of 4 replaces it.
                        if (mUpgradeServiceAgreementData == null || mUpgradeServiceAgreementData.refresh_code < upgradeServiceAgreementData.refresh_code) {
                            sLogger.d("service agreement updated");
                            // The raw JSON string is cached so the next call can rebuild the same
                            // object through parseObject.
                            SharedPreferenceUtils.setString("app_service_agreement", upgradeServiceAgreementData.dataStr);
                            mUpgradeServiceAgreementData = upgradeServiceAgreementData;
                        } else {
                            sLogger.d("service agreement not updated");
                        }
                    }

                    // Request failures are ignored, so whatever agreement was loaded from the
                    // cache stays in use.
                    @Override
                    public void onApiError(InstaApiError error) {
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                    }
                }
        );
    }

    /**
     * Fetches the recommended tags and stores their JSON under "share_tags". Failures are only
     * logged, so any tags stored earlier stay.
     */
    public void updateTags() {
        RxNetworkHelper.pack(ShareApi.getRecommendTags(), GetRecommendTagsResultData.class).subscribe(
                new InstaApiSubscriber<GetRecommendTagsResultData>() {

                    @Override
                    public void onApiSuccess(GetRecommendTagsResultData getRecommendTagsResultData) {
                        sLogger.d("getRecommendTags success: " + getRecommendTagsResultData);
                        SharedPreferenceUtils.setString("share_tags", getRecommendTagsResultData.getData().toJSONString());
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("getRecommendTags onApiError: " + error.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        sLogger.d("getRecommendTags onPlainError: ");
                    }
                }
        );
    }

    /**
     * Scans every known target and returns the first whose id equals the argument, or null if none
     * matches. The argument must be non-null because equals is called on it.
     */
    public ShareTarget getShareTargetById(String shareTargetId) {
        List<ShareTarget> shareTargetList = ShareTargetUtils.getTargetsForAll();
        for (int i = 0; i < shareTargetList.size(); i++) {
            if (shareTargetId.equals(shareTargetList.get(i).getId())) {
                return shareTargetList.get(i);
            }
        }
        return null;
    }

    /**
     * Opens a picker limited to mini-program targets and, once one is chosen, copies the caller's
     * parameters and asks the dependency to share. The result callbacks are empty, so the outcome
     * is never passed to the given listener, and the share state fields are not touched.
     */
    public void shareMiniProgram(FrameworksActivity activity, IShareApi.ShareParamsMiniProgram shareParamsMiniProgram, IShareApi.IOnShareListener onShareListener) {
        SharePopupWindow sharePopupWindow = new SharePopupWindow();
        sharePopupWindow.setType(IShareApi.ShareTargetType.WECHAT_MINIPROGRAM);
        sharePopupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(ShareTarget shareTarget) {
                sLogger.d("shareLink");
                IShareDependency.ShareMiniProgramParams shareParams = new IShareDependency.ShareMiniProgramParams();
                shareParams.mTitle = shareParamsMiniProgram.mTitle;
                shareParams.mDes = shareParamsMiniProgram.mDes;
                shareParams.mThumbnailUrl = shareParamsMiniProgram.mThumbnailUrl;
                shareParams.mThumbnailPath = shareParamsMiniProgram.mThumbnailPath;
                shareParams.mPostId = shareParamsMiniProgram.mPostId;
                Share.getInstance().getShareDependency().shareAsMiniProgram(shareTarget.getId(), activity, shareParams,
                        new IShareDependency.IShareResultListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFail(int errorCode, int subCode, String errorMsg) {

                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onProgress(float progress) {

                            }
                        });
            }

        });
        sharePopupWindow.show(activity);
    }

    /**
     * Delegates to the analytics utility and adds nothing of its own.
     */
    public String getShareServerAnalyticsCacheDir() {
        return ShareServerAnalyticsUtils.getShareServerAnalyticsCacheDir();
    }
}
