/*
 * Runs a Facebook live session. startLive picks an encoding preset from the capture resolution,
 * adds the live stats fragment and fetches the user id when it is not stored. It then reuses the
 * stored live video through getLastLive if that video is still LIVE, or creates one with
 * createLive; either path sets mUrl, moves to STATE_PUSHING and notifies the listener. The
 * destination (timeline, group or page) and its token come from the selected parameters cache read
 * at construction. stopLive saves or clears the stored live info and drops the listener, so Graph
 * callbacks still pending then return early.
 */
package com.melsatra.insta360one2.live.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.live.FbUtil;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.liveinfo.FbLiveDetail;
import com.melsatra.insta360one2.live.liveinfo.FbLiveInfo;
import com.melsatra.insta360one2.live.ui.FbLiveDialog;
import com.melsatra.insta360one2.live.ui.LiveDynamicFragment;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class FacebookPlatform extends LivePlatform<FbLiveInfo> {
    /**
     * Holds the encoding_settings values sent when creating a live video; startLive chooses one by
     * capture resolution.
     */
    enum FacebookSettingsIdentifier {
        EQUIRECT_1080P("equirect_1080p_aac_30fps"),
        EQUIRECT_1280P("equirect_1280p_aac_30fps"),
        EQUIRECT_1440P("equirect_1440p_aac_30fps");

        public String identifier;

        FacebookSettingsIdentifier(String identifier) {
            this.identifier = identifier;
        }
    }

    private static final Logger sLogger = Logger.getLogger(FacebookPlatform.class);

    private FacebookSettingsIdentifier mIdentifier;

    private LiveDynamicFragment mLiveDynamicFragment;

    private FbLiveDetail mLiveDetail;

    /**
     * Live info is LiveManager's stored entry for this mode. The destination detail comes from the
     * panoramic-live cache only in LIVE mode and from the normal-live cache otherwise.
     */
    public FacebookPlatform(Context context, CaptureActivity.CaptureMode mode) {
        super(context, (FbLiveInfo) LiveManager.getLiveInfo(mode, LiveManager.PLATFORM_FACEBOOK), mode);
        mLiveDetail = getFbLiveDetailCache(mode == CaptureActivity.CaptureMode.LIVE);
    }

    @Override
    public LiveAvailableStatus checkAvailable() {
        // Available whenever stored live info exists; no network or login check is made here.
        if (mLiveInfo == null) {
            return LiveAvailableStatus.ERROR;
        }

        return LiveAvailableStatus.AVAILABLE;
    }

    @Override
    void showLiveParamsDialog(long time) {
        // Needs the stats fragment for likes, comments, views and avatar; without it no dialog is
        // shown.
        if (mLiveDynamicFragment == null) {
            return;
        }
        FbLiveDialog fbLiveDialog = new FbLiveDialog()
                .setLikes(mLiveDynamicFragment.getLikes())
                .setComments(mLiveDynamicFragment.getComments())
                .setTime(time)
                .setViews(mLiveDynamicFragment.getViews())
                .setAvatarUrl(mLiveDynamicFragment.getUrl());
        ((FrameworksActivity) mContext)
                .getFragmentManager()
                .beginTransaction().add(fbLiveDialog, "Facebook Dialog").commitAllowingStateLoss();

        // Without a cached avatar URL, the dialog opens without one and the avatar is fetched
        // asynchronously, then applied only if the dialog is still visible.
        if (mLiveDynamicFragment.getUrl() == null) {
            FbUtil.getUserAvatar(new FbUtil.FbUserAvatarListener() {
                @Override
                public void onGetAvatarSuccess(String avatarUrl) {
                    if (fbLiveDialog != null && !fbLiveDialog.isHidden()) {
                        fbLiveDialog.setAvatar(avatarUrl);
                    }
                }

                @Override
                public void onErrorCode(int errorCode) {
                }
            });
        }
    }

    @Override
    public void startLive() {
        // Resolution slot 0 of the mode decides the preset: 960P maps to the 1080p identifier,
        // 1280P to 1280p, and anything else to 1440p.
        CaptureResolution resolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), 0);
        if (resolution == CaptureResolution.CAPTURE_960P) {
            mIdentifier = FacebookSettingsIdentifier.EQUIRECT_1080P;
        } else if (resolution == CaptureResolution.CAPTURE_1280P) {
            mIdentifier = FacebookSettingsIdentifier.EQUIRECT_1280P;
        } else {
            mIdentifier = FacebookSettingsIdentifier.EQUIRECT_1440P;
        }
        // A fresh stats fragment goes into the container each session; it receives the live video
        // id once the stream URL is known.
        mLiveDynamicFragment = new LiveDynamicFragment();
        ((FrameworksActivity)mContext).getSupportFragmentManager().beginTransaction().replace(R.id.fl_live_dynamic_container, mLiveDynamicFragment).commit();
        // A listener must be set before startLive, since it is notified here without a null check.
        mStatus = LivePlatformStatus.STATE_PREPARING;
        mMsg = FrameworksStringUtils.getInstance().getString(R.string.start_create_live_room);
        mLiveListener.onStatusChanged();
        // The user id is the timeline target and the page token's user, so it is fetched when
        // missing. With a stored liveId the old video is checked for reuse; otherwise a new one is
        // created.
        if (TextUtils.isEmpty(mLiveInfo.userId)) {
            FbUtil.getUserId(new FbUtil.FbIdListener() {
                @Override
                public void onGetId(String id) {
                    mLiveInfo.userId = id;
                    if (!TextUtils.isEmpty(mLiveInfo.liveId)) {
                        getLastLive(mLiveInfo.liveId);
                    } else {
                        createLive();
                    }
                }

                @Override
                public void onErrorCode(int errorCode) {
                    // Code 0 from FbUtil becomes the generic network error; any other code is kept
                    // in a network error carrying that code, and the status stays at preparing.
                    if (errorCode == 0) {
                        mLiveError = NET_WORK_ERROR;
                    } else {
                        mLiveError = new LiveError(FrameworksStringUtils.getInstance().getString(R.string.network_error), errorCode);
                    }
                    mLiveListener.onStatusChanged();
                }
            });
        } else {
            if (!TextUtils.isEmpty(mLiveInfo.liveId)) {
                getLastLive(mLiveInfo.liveId);
            } else {
                createLive();
            }
        }
    }

    @Override
    public void stopLive(boolean finished, long lastRecord) {
        mMsg = "";
        if (finished) {
            mLiveInfo.reset();
            LiveManager.setLiveInfo(mCaptureMode, LiveManager.PLATFORM_FACEBOOK, mLiveInfo);
            if (lastRecord != 0) {
                // Shown before the fragment is removed below, since the dialog reads its
                // statistics from it.
                showLiveParamsDialog(lastRecord);
            }
        } else {
            if (lastRecord != 0) {
                mLiveInfo.lastRecord = lastRecord;
                LiveManager.setLiveInfo(mCaptureMode, LiveManager.PLATFORM_FACEBOOK, mLiveInfo);
            }
        }
        if (mLiveDynamicFragment != null) {
            ((FrameworksActivity)mContext).getSupportFragmentManager().beginTransaction().remove(mLiveDynamicFragment).commitAllowingStateLoss();
            mLiveDynamicFragment = null;
        }
        // Graph callbacks still in flight check for a null listener and return early after this.
        mLiveListener = null;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Queries the stored live video with the extra token for page destinations, or the logged-in
     * user's token otherwise. Only a successful reply whose status is LIVE resumes it, taking its
     * secure_stream_url; any error, other status or missing field falls back to createLive.
     */
    private void getLastLive(final String liveId) {
        AccessToken accessToken;
        switch (mLiveDetail.groupKey) {
            case Page:
                accessToken = new AccessToken(mLiveDetail.extraAccessToken,
                        FrameworksApplication.getInstance().getFrameworksConfig().getFacebookAppId(),
                        mLiveInfo.userId,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
                break;
            default:
                accessToken = AccessToken.getCurrentAccessToken();
                break;
        }
        new GraphRequest(
                accessToken,
                "/" + liveId,
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        if (mLiveListener == null) {
                            return;
                        }
                        if (graphResponse.getError() == null) {
                            try {
                                JSONObject result = graphResponse.getJSONObject();
                                String status = result.getString("status");

                                if (status.equals("LIVE")) {
                                    if (mLiveDynamicFragment != null) {
                                        mLiveDynamicFragment.setId(liveId);
                                    }
                                    mUrl = result.getString("secure_stream_url");
                                    mStatus = LivePlatformStatus.STATE_PUSHING;
                                    mLiveListener.onStatusChanged();
                                } else {
                                    createLive();
                                }
                            } catch (JSONException e) {
                                createLive();
                            }
                        } else {
                            createLive();
                        }
                    }
                }).executeAsync();
    }

    /**
     * Posts to /{target}/live_videos with a description, VOD saving, the encoding preset and, for
     * the two live modes, the spherical flag. On success, the new id is stored with lastRecord
     * reset to 0 so a later start can resume it. A Graph error is reported as a network error
     * carrying the server code.
     */
    private void createLive() {
        Bundle bundle = new Bundle();
        // An empty stored title falls back to the localized default live title.
        if (TextUtils.isEmpty(mLiveInfo.title)) {
            bundle.putString("description", FrameworksStringUtils.getInstance().getString(R.string.live_title));
        } else {
            bundle.putString("description", mLiveInfo.title);
        }
        bundle.putBoolean("save_vod", true);
        // mIdentifier is set by startLive, which must run before this.
        bundle.putString("encoding_settings", mIdentifier.identifier);
        if (mCaptureMode == CaptureActivity.CaptureMode.LIVE) {
            bundle.putBoolean("is_spherical", true);
        } else if (mCaptureMode == CaptureActivity.CaptureMode.LIVE_ANIMATION) {
            bundle.putBoolean("is_spherical", false);
        }
        String id;
        AccessToken accessToken;
        // Timeline, the default case, posts to the user's own id with a privacy value. Groups and
        // pages post to the destination id, and pages use the extra token.
        switch (mLiveDetail.groupKey) {
            default:
                JSONObject privacy = new JSONObject();
                try {
                    // For the timeline, the destination id doubles as the privacy choice: for
                    // example "1" or "friend" gives ALL_FRIENDS, and unknown values fall back to
                    // EVERYONE.
                    switch (mLiveDetail.id) {
                        case "0":
                        case "everyone":
                            privacy.put("value", "EVERYONE");
                            break;
                        case "1":
                        case "friend":
                            privacy.put("value", "ALL_FRIENDS");
                            break;
                        case "2":
                        case "self":
                            privacy.put("value", "SELF");
                            break;
                        default:
                            privacy.put("value", "EVERYONE");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                id = mLiveInfo.userId;
                bundle.putString("privacy", privacy.toString());
                accessToken = AccessToken.getCurrentAccessToken();
                break;
            case Group:
                id = mLiveDetail.id;
                accessToken = AccessToken.getCurrentAccessToken();
                break;
            case Page:
                id = mLiveDetail.id;
                accessToken = new AccessToken(mLiveDetail.extraAccessToken,
                        FrameworksApplication.getInstance().getFrameworksConfig().getFacebookAppId(),
                        mLiveInfo.userId,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
                break;
        }

        new GraphRequest(
                accessToken,
                "/" + id + "/live_videos",
                bundle,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        if (mLiveListener == null) {
                            return;
                        }
                        Log.i("result", graphResponse.toString());
                        if (graphResponse.getError() == null) {
                            // A successful reply without secure_stream_url leaves the status
                            // unchanged and raises no error.
                            if (!graphResponse.getJSONObject().has("secure_stream_url")) {
                                return;
                            }

                            try {
                                String url = graphResponse.getJSONObject().getString("secure_stream_url");
                                String liveId = graphResponse.getJSONObject().getString("id");
                                mLiveInfo.liveId = liveId;
                                mLiveInfo.lastRecord = 0L;
                                // Persisting the liveId here is what lets getLastLive resume this
                                // video after an unfinished stop.
                                LiveManager.setLiveInfo(mCaptureMode, LiveManager.PLATFORM_FACEBOOK, FacebookPlatform.this.mLiveInfo);
                                mLiveDynamicFragment.setId(liveId);
                                mUrl = url;
                                mStatus = LivePlatformStatus.STATE_PUSHING;
                                mLiveListener.onStatusChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (graphResponse.getError() != null && graphResponse.getError().getErrorCode() == 200 && mLiveDetail != null && mLiveDetail.groupKey == FbLiveDetail.GroupKey.Group) {
                                    mLiveError = new LiveError(FrameworksStringUtils.getInstance().getString(R.string.facebook_group_privacy_error), graphResponse.getError().getErrorCode());
                                    mLiveListener.onStatusChanged();
                                } else {
                                    mLiveError = NET_WORK_ERROR;
                                    mLiveListener.onStatusChanged();
                                }
                            }
                        } else {
                            mLiveError = new LiveError(FrameworksStringUtils.getInstance().getString(R.string.network_error), graphResponse.getError().getErrorCode());
                            mLiveListener.onStatusChanged();
                        }
                    }
                }).executeAsync();
    }

    @Override
    public String getName() {
        return "Facebook";
    }

    @Override
    public String getPlayUrl() {
        return null;
    }

    /**
     * Converts the selected parameter cache into an FbLiveDetail; a true b selects the
     * panoramic-live cache and false the normal-live cache. The group key is matched by enum name,
     * so both enums must keep the same constant names. The cache's extra value becomes
     * extraAccessToken.
     */
    public static FbLiveDetail getFbLiveDetailCache(boolean b) {
        FbParamsItemItem paramsItemCache = (FbParamsItemItem) ApiFactory.getInstance().getThirdPlatformApi()
                .getSelectParamsItemCache(IThirdPlatformApi.Platform.FACEBOOK, b ? IThirdPlatformApi.Type.PanoLive : IThirdPlatformApi.Type.NormalLive);
        FbLiveDetail fbLiveDetail = new FbLiveDetail();
        fbLiveDetail.groupKey = FbLiveDetail.GroupKey.valueOf(paramsItemCache.getGroupKey().name());
        fbLiveDetail.id = paramsItemCache.getId();
        fbLiveDetail.name = paramsItemCache.getName();
        fbLiveDetail.extraAccessToken = paramsItemCache.getExtra();
        return fbLiveDetail;
    }
}
