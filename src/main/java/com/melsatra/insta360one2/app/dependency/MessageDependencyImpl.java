/*
 * Supplies the message module's IMessageDependency by forwarding follow, report, profile and post
 * navigation to the community API, tagging those calls with the entry value "message". Login state
 * is read from the LoginUser singleton rather than the account API, with 0 and an empty string
 * standing for no user. Browser links open in WebviewActivity, and the analytics country comes
 * from the application's location data.
 */
package com.melsatra.insta360one2.app.dependency;

import android.content.Context;

import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.message.IMessageDependency;
import com.melsatra.insta360.message.callback.FollowCallback;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.app.WebviewActivity;

public class MessageDependencyImpl implements IMessageDependency {
    /**
     * Passed as the last argument to community API calls so they carry this module as their entry.
     */
    private static String entry = "message";
    @Override
    public void doFollow(int uid, FollowCallback callback) {
        ApiFactory.getInstance().getCommunityApi().doFollow(uid);
        // Success is reported as soon as doFollow returns; this method has no failure path.
        callback.doFollowSuccess();
    }

    @Override
    public void report(Context context, String type, String id) {
        ApiFactory.getInstance().getCommunityApi().showReportDialog(context,type,id, entry);
    }

    @Override
    public void openUserHomePage(Context context, int uid, String userName) {
        ApiFactory.getInstance().getCommunityApi().launchUserHomeActivity(context,uid, userName, entry);
    }

    @Override
    public void openSinglePostPage(Context context, String pid) {
        ApiFactory.getInstance().getCommunityApi().launchSinglePostListActivity(context,pid,false,true, entry);
    }

    @Override
    public boolean hasLogin() {
        // Logged in here means a LoginUser instance exists; TutorialDependencyImpl asks the
        // account API instead.
        return LoginUser.getInstance() != null;
    }

    @Override
    public void openUriByWebview(Context context, String url,String title) {
    }

    @Override
    public void launchBrowser(Context context, String url, String title) {
        WebviewActivity.launch(context, url, title);
    }

    @Override
    public int getLoginId() {
        // Falls back to 0 when no user instance exists.
        return LoginUser.getInstance() != null ? LoginUser.getInstance().getUid() : 0;
    }

    @Override
    public String getLoginName() {
        // Falls back to an empty string when no user instance exists.
        return LoginUser.getInstance() != null ? LoginUser.getInstance().getAccount() : "";
    }

    @Override
    public String getAnalyticsLocal() {
        if (One2Application.getInstance().mFetchLocationResultData == null){
            return null;
        } else {
            return One2Application.getInstance().mFetchLocationResultData.country;
        }
    }

    @Override
    public void getFbPage(int uid, IOnGetUserFbPageCallback onGetUserFbPageCallback) {
        // Forwards the page URL as received, and skips the call when the callback is null.
        ApiFactory.getInstance().getCommunityApi().getUserFbPage(uid, new ICommunityApi.IOnGetUserFbPageCallback() {
            @Override
            public void onComplete(String url) {
                if (onGetUserFbPageCallback != null) {
                    onGetUserFbPageCallback.onComplete(url);
                }
            }
        });
    }

    @Override
    public void setChatListTime() {
        ApiFactory.getInstance().getCommunityApi().setChatListEnterTime();
    }

    @Override
    public void recordChatListEvent() {
        ApiFactory.getInstance().getCommunityApi().recordChatListEvent();
    }
}
