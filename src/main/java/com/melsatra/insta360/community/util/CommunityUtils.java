package com.melsatra.insta360.community.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers shared by the community screens: login and self checks, count texts, avatars, error
 * toasts, the mobile-data prompt, and the post lists handed between a list and its detail screen.
 */
public class CommunityUtils {

    private static final String DIALOG_WIFI_CONFIRM = "community_wifi_confirm_dialog";

    /**
     * Post lists handed from one screen to the next under a list id, so the list is not put in
     * the intent.
     */
    private static final Map<Integer, PostCache> sPostCacheMap = new HashMap<>();

    /**
     * A list of posts and the page it had reached; the last post's id is the cursor for lists
     * that page by id.
     */
    public static class PostCache {
        public List<Post> mPostList;
        public int mPage;

        public PostCache(List<Post> postList, int page) {
            mPostList = postList;
            mPage = page;
        }

        public String getLastId() {
            if (mPostList == null || mPostList.isEmpty()) {
                return null;
            }
            return mPostList.get(mPostList.size() - 1).getId();
        }
    }

    public static void setPostCache(int listId, PostCache postCache) {
        sPostCacheMap.put(listId, postCache);
    }

    public static PostCache getPostCache(int listId) {
        return sPostCacheMap.get(listId);
    }

    public static void removePostCache(int listId) {
        sPostCacheMap.remove(listId);
    }

    /**
     * True when a user is logged in; otherwise opens the login screen and returns false.
     */
    public static boolean checkLogin(Activity activity) {
        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            Community.getInstance().getCommunityDependency().startUserLogin((FrameworksActivity) activity);
            return false;
        }
        return true;
    }

    public static boolean isMySelf(int userId) {
        return !Community.getInstance().getCommunityDependency().isLoginUserNull()
                && Community.getInstance().getCommunityDependency().getLoginUserId() == userId;
    }

    public static boolean isUserKol(User user) {
        return user != null && "kol".equals(user.getType());
    }

    public static boolean isUserKol(UserHomeInfoBean userHomeInfoBean) {
        return userHomeInfoBean != null && "kol".equals(userHomeInfoBean.type);
    }

    public static String getCommunityCountFormat(long count) {
        return FrameworksSystemUtils.getCountFormat(count);
    }

    public static String getCommunityLikesCountFormat(long count) {
        return FrameworksSystemUtils.getCountFormat(count);
    }

    public static String getCommunityCommentsCountFormat(long count) {
        return FrameworksSystemUtils.getCountFormat(count);
    }

    /**
     * Text of an unread badge: the count up to 99, then "99+".
     */
    public static String getCommunityMessageCountFormat(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    public static int[] getScreenSize() {
        return FrameworksSystemUtils.getScreenSize();
    }

    /**
     * Loads a round avatar of sizeDp; a null or failing url shows the default avatar.
     */
    public static void setAvatar(Context context, String url, ImageView imageView, int sizeDp) {
        int size = FrameworksSystemUtils.dp2px(sizeDp);
        Glide.with(context).load(url)
                .apply(RequestOptions.circleCropTransform()
                        .override(size, size)
                        .placeholder(R.drawable.ic_avatar_default_64)
                        .error(R.drawable.ic_avatar_default_64))
                .into(imageView);
    }

    /**
     * Shows the request's error as a toast. A cache miss (-9997) is no error to the user, and a
     * network failure (-9998) shows the network message.
     */
    public static void showErrorToast(FrameworksActivity activity, CommunityEvent event) {
        if (activity == null || event.getErrorCode() == FrameworksAppConstants.ErrorCode.DB_ERROR) {
            return;
        }
        int infoText = event.getErrorCode() == FrameworksAppConstants.ErrorCode.NETWORK_ERROR ? R.string.network_error
                : CommunityErrorCodeTranslate.getCommunityErrorString(event.getErrorCode());
        activity.showToast(new InstaToast().setInfoText(infoText).setErrorCode(event.getErrorCode()));
    }

    /**
     * On Wi-Fi goes on at once; on mobile data asks first and goes on only from the primary
     * button.
     */
    public static void showWifiConfirmDialog(FragmentManager fragmentManager, ConfirmDialog.ConfirmDialogButtonClickListener listener) {
        if (FrameworksSystemUtils.isWifiNetWorkAvailable()) {
            listener.onBtnPrimaryClicked();
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setIcon(R.drawable.dialog_ic_problem);
        confirmDialog.setTitle(R.string.non_wifi)
                .setConfirmDialogButtonClickListener(listener)
                .show(fragmentManager, DIALOG_WIFI_CONFIRM);
    }

    /**
     * Icon of the device a post was shared from. The app has no per-device icons, so every source
     * gives 0 and the caller hides the icon.
     */
    public static int getDeviceMipmap(String shareSource) {
        return 0;
    }

    /**
     * Marks a campaign link as opened from the app, keeping the link's own query.
     */
    public static String appendParamsForTagUrl(String link) {
        if (link == null) {
            return null;
        }
        return link + (link.contains("?") ? "&" : "?") + "utm_source="
                + FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest()
                + "&utm_medium=tag";
    }

    /**
     * File path of a picked item: a file uri gives its path, a content uri the media store's
     * DATA column; anything else gives null.
     */
    public static String getPathFormUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    return index >= 0 ? cursor.getString(index) : null;
                }
            }
        }
        return null;
    }
}
