package com.melsatra.insta360.message;

import android.content.Context;

import com.melsatra.insta360.frameworks.IDependency;
import com.melsatra.insta360.message.callback.FollowCallback;

/**
 * What the message module needs from the app: the login user, the community actions reached from
 * a chat, and analytics.
 */
public interface IMessageDependency extends IDependency {

    void doFollow(int uid, FollowCallback callback);

    void report(Context context, String type, String id);

    void openUserHomePage(Context context, int uid, String userName);

    void openSinglePostPage(Context context, String pid);

    boolean hasLogin();

    void openUriByWebview(Context context, String url, String title);

    void launchBrowser(Context context, String url, String title);

    int getLoginId();

    String getLoginName();

    String getAnalyticsLocal();

    void getFbPage(int uid, IOnGetUserFbPageCallback onGetUserFbPageCallback);

    void setChatListTime();

    void recordChatListEvent();

    interface IOnGetUserFbPageCallback {
        void onComplete(String fbPageUrl);
    }
}
