/*
 * Supplies the session list to its view, taking a snapshot from SessionManager on construction and
 * again whenever SessionManager reports an update. The constructor registers a session-update
 * callback and an online-status observer, and release() removes both, so release must be called
 * when the view goes away. Online status codes become status-bar text or hide the bar, and a
 * kick-out code is passed straight to the view. Deleting a session removes both the recent contact
 * and its chat history, always as a one-to-one session.
 */
package com.melsatra.insta360.message.session;

import android.app.Activity;

import com.melsatra.insta360.message.SessionManager;
import com.melsatra.insta360.message.callback.SessionUpdateCallback;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class SessionListPresenter implements SessionListContract.Presenter {
    private SessionListContract.View mView;
    private Activity mActivity;
    /**
     * Refilled from SessionManager on each refresh, and the view copies it into its own list.
     */
    private List<RecentContact> mItems;

    // 在线状态观察者，被踢出时通知界面，其余状态显示或隐藏状态栏
    Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // Codes that will not auto-login are handed to kickOut. Otherwise CONNECTING and
            // LOGINING share the connecting text, NET_BROKEN and UNLOGIN each get their own text,
            // and any other code hides the bar.
            if (code.wontAutoLogin()) {
                mView.kickOut(code);
            } else {
                if (code == StatusCode.NET_BROKEN) {
                    mView.showStatusView(mActivity.getString(R.string.net_broken));
                } else if (code == StatusCode.UNLOGIN) {
                    mView.showStatusView(mActivity.getString(R.string.nim_status_unconnected));
                } else if (code == StatusCode.CONNECTING) {
                    mView.showStatusView(mActivity.getString(R.string.nim_status_connecting));
                } else if (code == StatusCode.LOGINING) {
                    mView.showStatusView(mActivity.getString(R.string.nim_status_connecting));
                } else {
                    mView.hideStatusView();
                }
            }
        }
    };

    public SessionListPresenter(Activity activity, SessionListContract.View view) {
        this.mView = view;
        this.mItems = new ArrayList<>();
        // mView is set before the initial refresh below, so that refresh reaches the view.
        this.mActivity = activity;

        // 初始化时需要主动拉一遍会话列表
        refreshMessages();

        // Update callbacks are registered only after the initial pull, so the view starts with
        // data.
        SessionManager.getInstance().addSessionUpdateCallback(mCallback);

        // Passing true registers the observer; release passes false with the same instance to
        // unregister it.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, true);
    }

    // 刷新消息列表
    private void refreshMessages() {
        // Clears the list before refilling, so each refresh replaces the previous snapshot rather
        // than adding to it.
        mItems.clear();
        mItems.addAll(SessionManager.getInstance().getItems());

        if (mView != null) {
            mView.refreshMessage(mItems);
        }
    }

    private SessionUpdateCallback mCallback = new SessionUpdateCallback() {
        @Override
        public void refreshMessages() {
            // The qualified call reaches the outer method; an unqualified call would resolve to
            // this callback method and recurse forever.
            SessionListPresenter.this.refreshMessages();
        }

        @Override
        public void refreshViewHolderByIndex(int index) {
            if (mView != null) {
                mView.refreshViewHolderByIndex(index);
            }
        }
    };

    @Override
    public void release() {
        // Unregisters the same two objects that the constructor registered.
        SessionManager.getInstance().removeSessionUpdateCallback(mCallback);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, false);
    }

    @Override
    public void openUserHomePage(String cameraSN, String userId) {
    }

    /**
     * Removes the recent-contact entry first and then clears the stored chat history, both keyed
     * by id as a one-to-one session.
     */
    @Override
    public void deleteSession(String id) {
        // 删除最近会话
        NIMClient.getService(MsgService.class).deleteRecentContact2(id, SessionTypeEnum.P2P);
        // 删除聊天记录
        NIMClient.getService(MsgService.class).clearChattingHistory(id, SessionTypeEnum.P2P);
    }
}
