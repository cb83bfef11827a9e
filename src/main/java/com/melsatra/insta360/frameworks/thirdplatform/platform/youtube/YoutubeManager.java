/*
 * Shares a local video to YouTube by handing it to the YouTube upload intent. A file path is first
 * resolved to a MediaStore content URI; an existing URI is used as is. Authentication and profile
 * calls are no-ops or report fixed results, and the auth request reports success at once. The
 * listener's onSuccess fires right after the upload activity is started, not when an upload
 * completes.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.youtube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.google.android.youtube.player.YouTubeIntents;

public class YoutubeManager implements IThirdPlatform, IThirdPlatformShare {

    private static final Logger sLogger = Logger.getLogger(YoutubeManager.class);
    private static YoutubeManager sInstance;

    /**
     * Created lazily on first call without locking, so the single-instance guarantee holds only
     * when calls come from one thread.
     */
    public static YoutubeManager getInstance() {
        if (sInstance == null) {
            sInstance = new YoutubeManager();
        }
        return sInstance;
    }

    private YoutubeManager() {
    }

    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType authType) {
        // Always false, like isAuth, because this platform keeps no login state here.
        return false;
    }

    @Override
    public boolean isAuth() {
        return false;
    }

    @Override
    public void authWithPermission(Activity activity, IThirdPlatformApi.AuthType authType, IThirdPlatformApi.IAuthResultListener iAuthResultListener) {
        if (iAuthResultListener != null) {
            // Reports success immediately without any login, so callers can go straight to
            // sharing.
            iAuthResultListener.onSuccess();
        }
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener iCancelAuthResultListener) {

    }

    @Override
    public void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener iGetProfileResultListener) {

    }

    @Override
    public void updateToken(Context context, IThirdPlatformApi.IUpdateTokenResultListener iUpdateTokenResultListener) {

    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        return true;
    }

    @Override
    public void shareAsResources(Activity activity, IThirdPlatformApi.ShareResourcesParams params, IThirdPlatformApi.IShareResultListener listener) {
        // A file path takes precedence over a URI when both are set. If neither is set, the
        // request is only logged and the listener is never called.
        if (params.mFilePath != null) {
            shareAsResources(activity, params.mFilePath, listener);
        } else if (params.mFileUri != null) {
            shareAsResources(activity, params.mFileUri, listener);
        } else {
            sLogger.e("IThirdPlatformApi.ShareResourcesParams do not contains any info");
        }
    }

    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams params, IThirdPlatformApi.IShareResultListener listener) {
    }

    @Override
    public void stopShare() {

    }

    /**
     * Resolves the path through the media store, then follows the same URI path as a
     * caller-supplied URI, including its null handling.
     */
    private void shareAsResources(Activity activity, String filePath, IThirdPlatformApi.IShareResultListener listener) {
        Uri uri = getUri(activity, filePath);
        shareAsResources(activity, uri, listener);
    }

    private void shareAsResources(Activity activity, Uri uri, IThirdPlatformApi.IShareResultListener listener) {
        // A null URI, for example a path not indexed by the media store, shows a toast and returns
        // without notifying the listener.
        if (uri == null) {
            sLogger.e("share uri, but uri is null");
            Toast.makeText(activity, R.string.share_resource_not_found, Toast.LENGTH_LONG).show();
            return;
        }
        activity.grantUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent intent = YouTubeIntents.createUploadIntent(activity, uri);
        // The read and write grant flags let the receiving app open the content URI carried by the
        // intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivity(intent);
        // Success here means the upload screen was launched; it does not mean the upload finished.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private Uri getUri(Context context, String filePath) {
        Uri uri = MediaStore.Video.Media.getContentUri("external");
        sLogger.d("mediaStore uri: " + uri);
        String[] proj = {MediaStore.Video.Media._ID};
        // The path goes through LIKE, so any '%' or '_' in it acts as a wildcard rather than a
        // literal character.
        Cursor cursor = context.getContentResolver().query(uri, proj, "_data LIKE ?", new String[]{filePath}, null);
        if (null != cursor) {
            // file not indexed in the media store
            if (!cursor.moveToFirst()) {
                cursor.close();
                sLogger.e("cursor is empty, result string & uri is: null");
                return null;
            }
            // Only the first matching row is used; further matches are ignored.
            long id = cursor.getLong(cursor.getColumnIndex(proj[0]));
            cursor.close();
            String resultStr = uri.toString() + "/" + id;
            sLogger.d("cursor is not null, result string is: " + resultStr);
            Uri result = Uri.parse(resultStr);
            sLogger.d("cursor is not null, result uri is: " + result);
            return result;
        } else {
            sLogger.e("cursor is null, result string & uri is: null");
            return null;
        }
    }
}
