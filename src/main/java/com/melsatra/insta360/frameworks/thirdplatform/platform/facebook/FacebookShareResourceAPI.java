/*
 * Uploads a local panoramic photo or video to a Facebook timeline, page or group through the Graph
 * API, reports progress and the result to a listener, and then records the posted ids with the
 * app's backend. Photos are prepared on a background AsyncTask that reads the whole file into a
 * byte array. Videos are prepared synchronously and attach a file descriptor. Both paths end in
 * startUpload, which picks the access token and graph path and starts the asynchronous POST. The
 * singleton keeps only the latest bundle task and request so that stopShare can cancel them, and
 * each new share overwrites those fields.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.IShareResultListener;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.ShareResourcesParams;
import com.melsatra.insta360.frameworks.thirdplatform.network.api.ThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.network.result.RecordResultData;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShareResourceAPI {

    private static Logger sLogger = Logger.getLogger(FacebookShareResourceAPI.class);

    /**
     * The enum names are the strings that getPrivacy writes as the "value" of the privacy JSON.
     */
    public enum PrivacySettings {
        EVERYONE, ALL_FRIENDS, SELF
    }

    private static FacebookShareResourceAPI sInstance;

    /**
     * Creates the shared instance lazily on the first call, so every caller shares the task fields
     * below.
     */
    public static FacebookShareResourceAPI getInstance() {
        if (null == sInstance) {
            sInstance = new FacebookShareResourceAPI();
        }
        return sInstance;
    }

    private FacebookShareResourceAPI() {
    }

    /**
     * Holds the in-flight Graph request so stopShare can cancel it; each call to startUpload
     * replaces it.
     */
    private GraphRequestAsyncTask mTask;

    /**
     * Holds the photo bundle task; only the photo path assigns it, so after a video share it may
     * still point at an earlier finished task.
     */
    private GetPanoPhotoBundleAsynTask mBundleTask;

    /**
     * Files that the utility classifies as JPEG, insp or PNG take the asynchronous photo path;
     * anything else is treated as video. A null video bundle means the listener has already been
     * told about the failure, so no upload starts.
     */
    public void startShare(ShareResourcesParams params,
                           IShareResultListener listener) {
        if (FrameworksSystemUtils.isJpegOrInspOrPng(params.mFilePath)) {
            mBundleTask = new GetPanoPhotoBundleAsynTask(params, listener);
            mBundleTask.execute();
        } else {
            Bundle bundle = getPanoVideoBundle(params, listener);
            if (bundle != null) {
                startUpload(params, bundle, listener);
            }
        }
    }

    /**
     * Cancelling the bundle task before it finishes means AsyncTask skips onPostExecute, so no
     * upload is started from it; cancelling mTask aborts the running Graph request.
     */
    public void stopShare() {
        if (null != mBundleTask) {
            mBundleTask.cancel(true);
        }
        if (null != mTask) {
            mTask.cancel(true);
        }
    }

    /**
     * Returns null after calling listener.onFail on any failure, and the caller relies on this to
     * skip the upload.
     */
    private Bundle getPanoVideoBundle(ShareResourcesParams params,
                                      IShareResultListener listener) {

        Bundle params_video = new Bundle();
        params_video.putBoolean("spherical", true);
        params_video.putString("title", new File(params.mFilePath).getName());
        if (!TextUtils.isEmpty(params.mTitle)) {
            try {
                // Re-reads the title's default-charset bytes as UTF-8; the exception is raised
                // only if the UTF-8 charset is unavailable.
                params_video.putString("description", new String(params.mTitle.getBytes(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sLogger.e("Facebook get pano video bundle fail for title UnsupportedEncodingException!");
                e.printStackTrace();
                if (null != listener) {
                    listener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_GET_PANO_VIDEO_BUNDLE_FAIL_FOR_DESCRIPTION_UNSUPPORTED_ENCODING_EXCEPTION, -1, "");
                }
                return null;
            }
        }
        // The cast requires the selected item to be an FbParamsItemItem; privacy is sent only for
        // timeline posts.
        if (((FbParamsItemItem) params.mBaseSelectParamsItem).getGroupKey() == FbParamsItemItem.GroupKey.TimeLine)
            params_video.putString("privacy", getPrivacy(params)); // Only timeLine can set privacy
        try {
            // The Graph SDK treats a ParcelFileDescriptor parameter as a file attachment keyed by
            // the file name, so the video is streamed from disk rather than loaded into memory.
            params_video.putParcelable(new File(params.mFilePath).getName(), ParcelFileDescriptor
                    .open(new File(params.mFilePath), ParcelFileDescriptor.MODE_READ_WRITE));
        } catch (FileNotFoundException e) {
            sLogger.e("Facebook get pano video bundle fail for resource FileNotFoundException");
            e.printStackTrace();
            if (null != listener) {
                listener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_GET_PANO_VIDEO_BUNDLE_FAIL_FOR_FILE_NOT_FOUND_EXCEPTION, -1, "");
            }
            return null;
        }
        params_video.putInt("fov", 100);
        // The casts truncate toward zero and the heading is negated: for example, yaw 30.7 and
        // roll -12.9 give initial_heading -30 and initial_pitch -12.
        double[] euler = FrameworksSystemUtils.getEulersFromQuaternion(params.mQuaternion);
        int roll = (int) euler[0];
        int yaw = (int) euler[1];
        params_video.putInt("initial_heading", -yaw);
        params_video.putInt("initial_pitch", roll);
        return params_video;
    }

    /**
     * A page post builds an AccessToken from the page token stored in the item's extra field,
     * together with the app id and the current profile's user id, so a current Profile must exist.
     * Timeline and group posts use the logged-in user's token.
     */
    private void startUpload(ShareResourcesParams params, Bundle bundle,
                             IShareResultListener shareResultListener) {
        String path;
        FbParamsItemItem fbParamsItemItem = (FbParamsItemItem) params.mBaseSelectParamsItem;
        AccessToken token = null;
        if (fbParamsItemItem.getGroupKey() == FbParamsItemItem.GroupKey.Page) {
            // Get token for page
            token = new AccessToken(fbParamsItemItem.getExtra(), FrameworksApplication.getInstance()
                    .getFrameworksConfig().getFacebookAppId(), Profile.getCurrentProfile().getId(),
                    null, null, null, null, null, null);
        } else {
            token = AccessToken.getCurrentAccessToken();
        }
        path = getUploadPath(params);
        GraphRequest request = new GraphRequest(token, path, bundle, HttpMethod.POST,
                new GraphRequest.OnProgressCallback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // There are three outcomes: a Graph error reports UPLOAD_FAIL with
                        // Facebook's code and message, a missing raw response reports
                        // RESPONSE_NULL, and otherwise the upload counts as a success and is
                        // recorded.
                        FacebookRequestError error = response.getError();
                        if (null != error) {
                            sLogger.e("Facebook fail error: " + error.toString());
                            if (null != shareResultListener) {
                                shareResultListener.onFail(
                                        FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_UPLOAD_FAIL, response
                                                .getError().getErrorCode(), response.getError()
                                                .getErrorMessage());
                            }
                        } else {
                            if (null == response.getRawResponse()) {
                                sLogger.e(
                                        "Facebook upload fail for response is null");
                                if (null != shareResultListener) {
                                    shareResultListener.onFail(
                                            FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_UPLOAD_FAIL_FOR_RESPONSE_NULL,
                                            -1, "");
                                }
                            } else {
                                sLogger.d(
                                        "Facebook upload success");
                                JSONObject object = response.getJSONObject();
                                if (null != shareResultListener) {
                                    shareResultListener.onSuccess();
                                }
                                // The record step runs after onSuccess and only logs its own
                                // result, so a failed record never changes the outcome the
                                // listener saw.
                                record(params, object, getUploadPath(params));
                            }
                        }
                    }

                    @Override
                    public void onProgress(long current, long max) {
                        if (null != shareResultListener) {
                            // Reports a fraction from 0 to 1, for example 512 of 2048 bytes gives
                            // 0.25; if max is 0 the float division gives NaN or infinity rather
                            // than throwing.
                            shareResultListener.onProgress((float) current / (float) max);
                        }
                    }
                });
        mTask = request.executeAsync();
    }

    /**
     * For a timeline item the id maps to the privacy value; for example "friend" gives
     * {"value":"ALL_FRIENDS"}. An unrecognised id, or any other group, returns "{}".
     */
    private String getPrivacy(ShareResourcesParams params) {
        JSONObject object = new JSONObject();
        FbParamsItemItem fbParamsItemItem = (FbParamsItemItem) params.mBaseSelectParamsItem;
        switch (fbParamsItemItem.getGroupKey()) {
            case TimeLine:
                try {
                    if (params.mBaseSelectParamsItem.getId().equals("everyone")) {
                        object.put("value", PrivacySettings.EVERYONE.name());
                    } else if (params.mBaseSelectParamsItem.getId().equals("self")) {
                        object.put("value", PrivacySettings.SELF.name());
                    } else if (params.mBaseSelectParamsItem.getId().equals("friend")) {
                        object.put("value", PrivacySettings.ALL_FRIENDS.name());
                    }
                } catch (JSONException e) {
                    sLogger.e("Privacy JSON parse error!");
                    e.printStackTrace();
                }
                break;
        }
        return object.toString();
    }

    /**
     * A timeline photo posts to "/me/photos". A page or group with id 42 posts a video to
     * "/42/videos". A null group key makes the switch throw a NullPointerException.
     */
    private String getUploadPath(ShareResourcesParams params) {
        String path = "";
        FbParamsItemItem fbParamsItemItem = (FbParamsItemItem) params.mBaseSelectParamsItem;
        boolean isPhoto = FrameworksSystemUtils.isJpegOrInspOrPng(params.mFilePath);
        switch (fbParamsItemItem.getGroupKey()) {
            case TimeLine:
                path = String.format(isPhoto ? "/%s/photos" : "/%s/videos", "me");
                break;
            case Page:
            case Group:
                path = String.format(isPhoto ? "/%s/photos" : "/%s/videos",
                        fbParamsItemItem.getId());
                break;
        }
        return path;
    }

    /**
     * Reads post_id and then id from the Graph response. If post_id is missing, the exception
     * skips reading id as well, so both are sent as null. The ids are posted to the backend with
     * the user id, system language and recommendation flag, and the result is only logged.
     */
    private void record(ShareResourcesParams params, JSONObject object, String graphPath) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        String postId = null;
        String id = null;
        try {
            postId = object.getString("post_id");
            id = object.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Requires a current Facebook Profile; without one this throws before anything is
        // recorded.
        String userId = Profile.getCurrentProfile().getId();
        jsonObject.put("post_id", postId);
        jsonObject.put("graphPath", graphPath);
        jsonObject.put("id", id);
        jsonObject.put("dailyRecommend", params.mAllowUseAsRecommended);
        jsonObject.put("userID", userId);
        jsonObject.put("systemLanguage", FrameworksSystemUtils.getSystemLanguage());
        ThirdPlatformApi.record("facebook",
                jsonObject).subscribe(new InstaApiSubscriber<RecordResultData>() {
            @Override
            public void onApiSuccess(RecordResultData result) {
                sLogger.d("Facebook record data success");
            }

            @Override
            public void onApiError(InstaApiError e) {
                sLogger.e("Facebook record data onApiError code: " + e);
            }

            @Override
            public void onPlainError(Throwable e) {
                sLogger.e("Facebook record data onPlainError");
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds the photo upload bundle off the main thread and returns an error code. onPostExecute
     * then runs on the main thread and either starts the upload with the filled mBundle or
     * forwards the code to the listener.
     */
    class GetPanoPhotoBundleAsynTask extends AsyncTask<Object, Object, Integer> {

        private ShareResourcesParams mParams;
        private FbParamsItemItem mFbParamsItemItem;
        private IShareResultListener mShareResultListener;
        private Bundle mBundle;

        public GetPanoPhotoBundleAsynTask(ShareResourcesParams params,
                                          IShareResultListener shareResultListener) {
            mParams = params;
            mFbParamsItemItem = (FbParamsItemItem) mParams.mBaseSelectParamsItem;
            mShareResultListener = shareResultListener;
            mBundle = new Bundle();
        }

        @Override
        protected Integer doInBackground(Object[] objects) {
            // Uses the same truncated, negated Euler conversion as the video path, but under the
            // photo-specific Graph parameter names.
            mBundle.putBoolean("allow_spherical_photo", true);
            double[] euler = FrameworksSystemUtils.getEulersFromQuaternion(mParams.mQuaternion);
            int roll = (int) euler[0];
            int yaw = (int) euler[1];
            mBundle.putInt("initial_view_heading_override_degrees", -yaw);
            mBundle.putInt("initial_view_pitch_override_degrees", roll);
            JSONObject jsonObject = new JSONObject();
            // Describes the image as a full, uncropped equirectangular panorama: the cropped area
            // equals the full size and its offsets are 0, so the width and height must be the
            // whole image's pixel size.
            try {
                jsonObject.put("ProjectionType", "equirectangular");
                jsonObject.put("CroppedAreaImageWidthPixels", mParams.mWidth);
                jsonObject.put("CroppedAreaImageHeightPixels", mParams.mHeight);
                jsonObject.put("FullPanoWidthPixels", mParams.mWidth);
                jsonObject.put("FullPanoHeightPixels", mParams.mHeight);
                jsonObject.put("CroppedAreaLeftPixels", 0);
                jsonObject.put("CroppedAreaTopPixels", 0);
                jsonObject.put("InitialViewVerticalFOVDegrees", 100);
                jsonObject.put("InitialHorizontalFOVDegrees", 100);
            } catch (JSONException e) {
                sLogger.e("Facebook get pano photo bundle fail for JSONException!");
                e.printStackTrace();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_GET_PANO_PHOTO_BUNDLE_JSON_EXCEPTION;
            }
            mBundle.putString("spherical_metadata", jsonObject.toString());

            // As with video, privacy is sent only for timeline posts.
            if (mFbParamsItemItem.getGroupKey() == FbParamsItemItem.GroupKey.TimeLine)
                mBundle.putString("privacy", getPrivacy(mParams));

            if (!TextUtils.isEmpty(mParams.mTitle)) {
                try {
                    mBundle.putString("caption", new String(mParams.mTitle.getBytes(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sLogger.e("Facebook get pano photo bundle fail for title get bytes " +
                            "error!");
                    e.printStackTrace();
                    return FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_GET_PANO_PHOTO_BUNDLE_TITLE_GET_BYTE_EXCEPTION;
                }
            }

            // Reads the whole file into memory in 1 KB chunks. toByteArray then makes another full
            // copy, so a large photo briefly needs about twice its size in heap.
            BufferedInputStream bi;
            try {
                bi = new BufferedInputStream(new FileInputStream(mParams.mFilePath));
            } catch (FileNotFoundException e) {
                sLogger.e("Facebook get pano photo bundle fail for file not found!");
                e.printStackTrace();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_GET_PANO_PHOTO_BUNDLE_FILE_NOT_FOUND;
            }
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            int n;
            try {
                while ((n = bi.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                bi.close();
            } catch (IOException e) {
                sLogger.e("Facebook get pano photo bundle fail for file IOException!");
                e.printStackTrace();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_GET_PANO_PHOTO_BUNDLE_FILE_IOEXCEPTION;
            }
            byte[] b = out.toByteArray();
            mBundle.putByteArray("source", b);
            return FrameworksAppConstants.ErrorCode.OK;
        }

        @Override
        protected void onPostExecute(Integer error) {
            // Any failure code is forwarded with a platform code of -1 and an empty message, the
            // same as on the video path.
            if (error == FrameworksAppConstants.ErrorCode.OK) {
                startUpload(mParams, mBundle, mShareResultListener);
            } else {
                if (null != mShareResultListener) {
                    mShareResultListener.onFail(error, -1, "");
                }
            }
        }
    }


}
