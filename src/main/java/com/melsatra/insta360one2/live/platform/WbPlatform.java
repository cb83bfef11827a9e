/*
 * Runs a Weibo live session for the capture screen. startLive asks the Weibo SDK to create a live
 * room sized from the capture mode, and its callback stores the returned room id and push URL and
 * moves the state to pushing. Alongside it, getLogo fetches the user's profile image over plain
 * HTTP into mLogoUrl. When stopLive reports a failure, the saved live info is dropped, the room is
 * told to stop, and showLiveParamsDialog fetches the room's statistics and shows them in a dialog
 * with that avatar.
 */
package com.melsatra.insta360one2.live.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.liveinfo.WbLiveInfo;
import com.melsatra.insta360one2.live.ui.FbLiveDialog;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.weibo.live.WeiboLiveCreate;
import com.weibo.live.WeiboLiveGetInfo;
import com.weibo.live.WeiboLiveUpdate;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WbPlatform extends LivePlatform<WbLiveInfo> {
    private static final Logger sLogger = Logger.getLogger(WbPlatform.class);
    private static final String WB_LIVE_IMAGE_PATH = "https://static.cdn.example/assets/operation/0182/65b07d2caf07f6d6648abfeffdfeda6d/weibolive-cover-air.jpg";
    private static final String WB_LIVE_ANIMATION_IMAGE_PATH = "https://static.cdn.example/assets/operation/0182/65b07d2caf07f6d6648abfeffdfeda6d/weibolive-cover-air.jpg";

    /**
     * Room id from a successful create reply; it stays null until then, and stopLive uses its
     * emptiness to skip the stop request and the dialog.
     */
    String mLiveId;
    /**
     * Avatar URL, set by a getLogo callback only when its code is 0; it may still be empty when
     * the statistics dialog is built, which starts a second lookup.
     */
    String mLogoUrl;

    public WbPlatform(Context context, CaptureActivity.CaptureMode captureMode) {
        super(context, (WbLiveInfo) LiveManager.getLiveInfo(captureMode, LiveManager.PLATFORM_WEIBO), captureMode);
    }

    @Override
    public String getName() {
        return "Weibo";
    }

    @Override
    public LiveAvailableStatus checkAvailable() {
        // ERROR when no live info is saved, as after a failed stopLive, or when the stored token's
        // expiry time, compared as epoch milliseconds, is already past.
        if (mLiveInfo == null || AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getExpiresTime() < System.currentTimeMillis()) {
            return LiveAvailableStatus.ERROR;
        } else {
            return LiveAvailableStatus.AVAILABLE;
        }
    }

    @Override
    public void startLive() {
        // The preparing state and message are announced before the request so the screen can show
        // progress while the room is created.
        mStatus = LivePlatformStatus.STATE_PREPARING;
        mMsg = FrameworksStringUtils.getInstance().getString(R.string.start_create_live_room);
        mLiveListener.onStatusChanged();
        int width;
        int height;
        if (mCaptureMode == CaptureActivity.CaptureMode.LIVE_ANIMATION) {
            // scale the source view size so the animation rectangle fills the capture height
            height = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), 2).mHeight;
            // Axes are swapped on output: height comes from the source width and width from the
            // source height. Example: capture height 1080, rectangle height 540 gives ratio 2.0;
            // with hwArray {720, 1280} this sends height 2560 and width 1440.
            Rect rect = CaptureSettingUtils.getLiveAnimationRectangle();
            int heightRectangle = rect.bottom - rect.top;
            int[] hwArray = CaptureSettingUtils.getSourceViewSize();
            int heightSource = hwArray[0];
            int widthSource = hwArray[1];
            float ratio = height / (float) heightRectangle;
            height = (int) (ratio * widthSource);
            width = (int) (ratio * heightSource);
        } else {
            width = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), 2).mWidth;
            height = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), 2).mHeight;
        }

        WeiboLiveCreate createLive = new WeiboLiveCreate(mContext, FrameworksApplication.getInstance().getFrameworksConfig().getWeiboAppId(),
                AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()));
        // This cast requires mContext to be an Activity; any other Context throws
        // ClassCastException here.
        createLive.setAc((Activity) mContext);
        createLive.setTitle(mLiveInfo.mTitle);
        createLive.setSummary(mLiveInfo.mSummary);
        createLive.setWidth("" + width);
        createLive.setHeight("" + height);
        createLive.setImage(WB_LIVE_IMAGE_PATH);
        // Only LIVE is flagged as panoramic; LIVE_ANIMATION and any other mode send "0".
        createLive.setPanoLive((mCaptureMode == CaptureActivity.CaptureMode.LIVE ? "1" : "0"));
        createLive.setPublished("0");
        createLive.setReplay("1");
        createLive.createLive(new RequestListener() {
            @Override
            public void onComplete(String s) {
                WbCreateLiveResult result = new WbCreateLiveResult(s);
                // On success the room id and push URL are kept and pushing begins; on an error
                // code the state stays at preparing with mLiveError set, and the listener is told
                // in both cases.
                if (result.errorCode == 0) {
                    mLiveId = result.id;
                    mUrl = result.url;
                    mStatus = LivePlatformStatus.STATE_PUSHING;
                } else {
                    mLiveError = new LiveError("Weibo Live Error", result.errorCode);
                }
                mLiveListener.onStatusChanged();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                e.printStackTrace();
                // An SDK exception is reported as the shared network error rather than a Weibo
                // code.
                mLiveError = NET_WORK_ERROR;
                mLiveListener.onStatusChanged();
            }
        });
        // Not chained to the create request: the avatar lookup starts at once, and only a code of
        // 0 stores the URL, so a failure leaves mLogoUrl unchanged.
        getLogo(AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getToken(),
                AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getUid(),
                new onGetLogoListener() {
                    @Override
                    public void onGetLogo(int code, String logoUrl) {
                        if (code == 0)
                            mLogoUrl = logoUrl;
                    }
                });
    }

    /**
     * Parses the Weibo create-live reply. Missing keys leave their fields null. If the text is not
     * valid JSON, errorCode is set to -9998 and fields not yet parsed keep their defaults.
     */
    public static class WbCreateLiveResult {
        public int errorCode;
        public String url;
        public String liveResult;
        public String id;
        public String roomId;

        public WbCreateLiveResult(String result) {
            // The raw reply text is kept whether or not it parses.
            liveResult = result;
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                }
                if (jsonObject.has("id")) {
                    id = jsonObject.getString("id");
                }
                if (jsonObject.has("room_id")) {
                    roomId = jsonObject.getString("room_id");
                }
                // A reply without error_code counts as success, so a well-formed reply with no url
                // still yields errorCode 0 and a null url.
                if (jsonObject.has("error_code")) {
                    errorCode = jsonObject.getInt("error_code");
                } else {
                    errorCode = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorCode = FrameworksAppConstants.ErrorCode.NETWORK_ERROR;
            }
        }
    }

    /**
     * Parses the live-info reply used by showLiveParamsDialog; missing keys leave fields null or
     * 0, and on invalid JSON the exception is only printed, keeping what was already parsed and
     * defaults for the rest.
     */
    public static class WbShowLiveResult {
        public int errorCode;
        public String url;
        public String id;
        public String title;
        public String summary;
        public String image;
        public String uid;
        public int status;
        public String createTime;
        public int liveViews;
        public int totalViews;
        public int totalStars;

        public WbShowLiveResult(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("id")) {
                    id = jsonObject.getString("id");
                }
                if (jsonObject.has("title")) {
                    title = jsonObject.getString("title");
                }
                if (jsonObject.has("summary")) {
                    summary = jsonObject.getString("summary");
                }
                if (jsonObject.has("image")) {
                    image = jsonObject.getString("image");
                }
                if (jsonObject.has("uid")) {
                    uid = jsonObject.getString("uid");
                }
                if (jsonObject.has("status")) {
                    status = jsonObject.getInt("status");
                }
                if (jsonObject.has("create_time")) {
                    createTime = jsonObject.getString("create_time");
                }
                if (jsonObject.has("live_views")) {
                    liveViews = jsonObject.getInt("live_views");
                }
                if (jsonObject.has("total_views")) {
                    totalViews = jsonObject.getInt("total_views");
                }
                if (jsonObject.has("total_stars")) {
                    totalStars = jsonObject.getInt("total_stars");
                }
                if (jsonObject.has("error_code")) {
                    errorCode = jsonObject.getInt("error_code");
                } else {
                    errorCode = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    void showLiveParamsDialog(long recordTime) {
        // Requests the room stored by startLive in mLiveId, with detail set to "1", to get its
        // view and star totals.
        WeiboLiveGetInfo getInfo = new WeiboLiveGetInfo(mContext, FrameworksApplication.getInstance().getFrameworksConfig().getWeiboAppId(), AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()));
        getInfo.setDetail("1");
        getInfo.setId(mLiveId);
        getInfo.getInfoLive(new RequestListener() {
            @Override
            public void onComplete(String s) {
                WbShowLiveResult result = new WbShowLiveResult(s);
                // The dialog shows total stars as likes, total views as views, zero comments and
                // the caller's recordTime. The cast requires mContext to be a FrameworksActivity,
                // and commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state.
                if (result.errorCode == 0) {
                    FbLiveDialog fbLiveDialog = new FbLiveDialog();
                    fbLiveDialog.setAvatarUrl(mLogoUrl)
                            .setComments(0)
                            .setLikes(result.totalStars)
                            .setViews(result.totalViews)
                            .setTime(recordTime);
                    ((FrameworksActivity) mContext).getFragmentManager().beginTransaction()
                            .add(fbLiveDialog, "WeiboLiveDialog").commitAllowingStateLoss();
                    // If the avatar from startLive has not arrived, it is fetched again and pushed
                    // into the already shown dialog when it comes.
                    if (TextUtils.isEmpty(mLogoUrl)) {
                        getLogo(AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getToken(),
                                AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getUid(),
                                new onGetLogoListener() {
                                    @Override
                                    public void onGetLogo(int code, String logoUrl) {
                                        if (code == 0) {
                                            mLogoUrl = logoUrl;
                                            // The avatar is set on the dialog only while it is not
                                            // hidden; mLogoUrl keeps the URL either way.
                                            if (fbLiveDialog != null && !fbLiveDialog.isHidden()) {
                                                fbLiveDialog.setAvatar(mLogoUrl);
                                            }
                                        }
                                    }
                                });
                    }
                }
            }

            // A failed info request is dropped, so no dialog appears.
            @Override
            public void onWeiboException(WeiboException e) {

            }
        });
    }

    @Override
    public void stopLive(boolean failed, long recordTime) {
        // Only a failed stop does any work; a normal stop just clears the message.
        mMsg = "";
        if (failed) {
            // Clearing the info here and in LiveManager makes checkAvailable return ERROR until
            // new info is saved.
            mLiveInfo = null;
            LiveManager.setLiveInfo(mCaptureMode, LiveManager.PLATFORM_WEIBO, null);
            // An empty id means no create reply stored one, so there is no room to stop or report.
            if (TextUtils.isEmpty(mLiveId)) {
                return;
            } else {
                WeiboLiveUpdate updateLive = new WeiboLiveUpdate(mContext, FrameworksApplication.getInstance().getFrameworksConfig().getWeiboAppId(),
                    AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()));
                updateLive.setId(mLiveId);
                // The stop request's reply is ignored, and the statistics dialog is requested
                // right after without waiting for it.
                updateLive.setStop("1");
                updateLive.updateLive(new RequestListener() {
                    @Override
                    public void onComplete(String s) {
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                    }
                });
                showLiveParamsDialog(recordTime);
            }
        }
    }

    /**
     * Looks up the user's profile by token and uid and hands the listener either code 0 with the
     * image URL or an error code with null. OkHttp runs the callbacks on its own worker thread,
     * not the caller's.
     */
    static void getLogo(String token, String uId, onGetLogoListener logoListener) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(System.getProperty("weibo.api.base", "https://api.weibo.com") + "/2/users/show.json?access_token=" + token +
                        "&uid=" + uId)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logoListener.onGetLogo(FrameworksAppConstants.ErrorCode.NETWORK_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultStr = response.body().string();
                sLogger.i("weibo logo response:" + resultStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    if (jsonObject.has("profile_image_url")) {
                        String profileImageURL = jsonObject.getString("profile_image_url");
                        logoListener.onGetLogo(0, profileImageURL);
                    } else {
                        // With no profile_image_url the reply must carry error_code; if that key
                        // is missing too, getString throws and the catch below reports a network
                        // error.
                        int errorCode = Integer.parseInt(jsonObject.getString("error_code"));
                        logoListener.onGetLogo(errorCode, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logoListener.onGetLogo(FrameworksAppConstants.ErrorCode.NETWORK_ERROR, null);
                }
            }
        });
    }

    /**
     * Code 0 means logoUrl holds the profile image URL; any other code comes with a null URL.
     */
    public interface onGetLogoListener {
        void onGetLogo(int code, String logoUrl);
    }

    @Override
    public String getPlayUrl() {
        return null;
    }

    /**
     * Activity results, pause and resume need no handling for this platform.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
