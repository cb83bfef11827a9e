/*
 * Defines the interface the rest of the app uses to reach the community module: factories for its
 * fragment and settings view, launchers for its screens, a start hook, notification and
 * Facebook-page callbacks, reporting, following and usage-statistics calls. AccountInfo carries
 * user data from outside the module and turns it into the module's ApiAccount through
 * getApiAccount.
 */
package com.melsatra.insta360.community;

import android.content.Context;
import android.view.View;

import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

public interface ICommunityApi extends IApi {

    FrameworksFragment getCommunityFragment();

    void communityFragmentScrollToTopAndRefresh();

    /**
     * The return type is a plain View; DefaultCommunityApiImpl returns a SettingUserView.
     */
    View getSettingUserView(Context context);

    void settingUserViewRefreshData();

    void launchUserHomeActivity(Context context,int uid, String userNickName, String from);
    void launchSinglePostListActivity(Context context, String postId, boolean showCommentDialog, boolean anim, String from);
    void launchTagActivity(Context context,String tagId, String from);

    void start();

    int getUnReadNotificationCount();

    void addUserInfoToDB(int uid, AccountInfo accountInfo);

    void doFollow(int uid);

    /**
     * The context passed in must be a FrameworksActivity in DefaultCommunityApiImpl, which casts
     * it to show the dialog and a toast.
     */
    void showReportDialog(Context context, String contentType,String contentId, String from);

    @Deprecated
    void onAppKilledByDoublePressBack();

    void registerNotificationCountCallback(IOnNotificationCountCallback callback);
    void unRegisterNotificationCountCallback(IOnNotificationCountCallback callback);

    /**
     * The answer arrives later through the callback; DefaultCommunityApiImpl passes null when no
     * user comes back.
     */
    void getUserFbPage(int uid, IOnGetUserFbPageCallback onGetUserFbPageCallback);

    /**
     * Signals only that the unread count changed; the new value is read through
     * getUnReadNotificationCount.
     */
    interface IOnNotificationCountCallback {

        void onCountChanged();
    }

    interface IOnGetUserFbPageCallback {
        void onComplete(String fbPage);
    }

    void setChatListEnterTime();



    void recordChatListEvent();

    void uploadCommunityUsageRecords();

    /**
     * A mutable holder whose public fields have the same names as ApiAccount's fields, so external
     * code can fill it without depending on the network struct.
     */
    class AccountInfo {
        public boolean is_official;
        public long create_time;
        public int gender;
        public String nickname;
        public String description;
        public int id;
        public String avatar;
        public String source;
        public String username;
        public String password_tag;
        public boolean followed;
        public String email;
        public int follow_state;
        public int follower;
        public int post;
        public int public_post;


        /**
         * Builds a new ApiAccount on every call, copying all sixteen fields; string fields share
         * references, not copies. A field added to either class must also be added here or it is
         * silently left at its default.
         */
        public ApiAccount getApiAccount() {
            ApiAccount apiAccount = new ApiAccount();
            apiAccount.is_official = is_official;
            apiAccount.create_time = create_time;
            apiAccount.gender = gender;
            apiAccount.nickname = nickname;
            apiAccount.description = description;
            apiAccount.id = id;
            apiAccount.avatar = avatar;
            apiAccount.source = source;
            apiAccount.username = username;
            apiAccount.password_tag = password_tag;
            apiAccount.followed = followed;
            apiAccount.email = email;
            apiAccount.follow_state = follow_state;
            apiAccount.follower = follower;
            apiAccount.post = post;
            apiAccount.public_post = public_post;
            return apiAccount;
        }
    }

}
