/*
 * Holds one share session's analytics values in public mutable fields and turns them into a JSON
 * object for storage. Null strings and -1 numbers mean "not set", and toJSON leaves those keys
 * out, so the output carries only the fields that were filled.
 */
package com.melsatra.insta360.share.analytics.server;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareServerAnalyticsData {

    public static final String EXIT_TYPE_SAVE = "save";
    public static final String EXIT_TYPE_SHARE = "share";

    public static final String RETURN_RESULT_SUCCEED = "succeed";
    public static final String RETURN_RESULT_COMPRESS_FAIL = "compressFail";
    public static final String RETURN_RESULT_UPLOAD_FAIL = "uploadFail";
    public static final String RETURN_RESULT_CANCEL = "cancel";

    public static final String VIDEO_TYPE_PANO = "pano";
    public static final String VIDEO_TYPE_FLAT = "flat";

    public String mCameraID;
    /**
     * -1 is the unset marker, so a user id that really equals -1 is left out of the JSON just like
     * a missing one.
     */
    public int mUserIDUser = -1;
    public String mPhoneType;
    public String mFileIdentifier;
    public String mChannel;
    /**
     * Filled by ShareServerAnalyticsUtils.setShareDataDuration as end minus start, in whatever
     * unit the caller's timestamps use; -1 means unset.
     */
    public long mExportDuration = -1;
    public String mReturnResult;
    public String mVideoType;
    public String mExitType;

    /**
     * Builds a new object on each call and adds a key only for a field that differs from its unset
     * marker. For example, with only mChannel = "local" and mExportDuration = 2500 set, the result
     * is {"channel":"local","exportDuration":2500}.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (mCameraID != null) {
                jsonObject.put("cameraID", mCameraID);
            }
            if (mUserIDUser != -1) {
                jsonObject.put("userIDUser", mUserIDUser);
            }
            if (mPhoneType != null) {
                jsonObject.put("phoneType", mPhoneType);
            }
            if (mFileIdentifier != null) {
                jsonObject.put("fileIdentifier", mFileIdentifier);
            }
            if (mChannel != null) {
                jsonObject.put("channel", mChannel);
            }
            if (mExportDuration != -1) {
                jsonObject.put("exportDuration", mExportDuration);
            }
            if (mReturnResult != null) {
                jsonObject.put("returnResult", mReturnResult);
            }
            if (mVideoType != null) {
                jsonObject.put("videoType", mVideoType);
            }
            if (mExitType != null) {
                jsonObject.put("exitType", mExitType);
            }
        } catch (JSONException e) {
            // If a put fails, the trace is printed and the partly filled object is still returned,
            // so callers get no error signal.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
