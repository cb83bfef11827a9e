package com.melsatra.insta360.message;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.message.analytics.MessageAnalyticsUtil;
import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.bean.ResponseResult;
import com.melsatra.insta360.message.callback.GetIMUserCallback;
import com.melsatra.insta360.message.data.MessageRepository;
import com.melsatra.insta360.message.p2p.P2PMessageActivity;
import com.melsatra.insta360.message.session.SessionListFragment;

import rx.Subscriber;

public class DefaultMessageApiImpl implements IMessageApi {

    public DefaultMessageApiImpl(IMessageDependency dependency) {
        MessageManager.getInstance().setDependency(dependency);
    }

    @Override
    public void init() {
        IMManager.getInstance().init(FrameworksApplication.getInstance());
        // A user restored at start logs in here; later changes arrive through login and logout.
        if (MessageManager.getInstance().getDependency().hasLogin()) {
            login();
        }
    }

    @Override
    public Fragment getSessionListFragment() {
        return new SessionListFragment();
    }

    @Override
    public int getTotalUnReadCount() {
        return SessionManager.getInstance().getTotalUnReadCount();
    }

    @Override
    public void login() {
        IMManager.getInstance().login();
    }

    @Override
    public void logout() {
        IMManager.getInstance().logout();
    }

    @Override
    public void getIMUserInfo(int uid, final GetIMUserCallback callback) {
        MessageRepository.getInstance().getIMUserInfo(uid)
                .subscribe(new Subscriber<ResponseResult<IMUserData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.getIMUserFailed(e.getMessage());
                    }

                    @Override
                    public void onNext(ResponseResult<IMUserData> result) {
                        if (result != null && result.getCode() == 0 && result.getData() != null) {
                            callback.getIMUserSuccess(result.getData());
                        } else {
                            callback.getIMUserFailed(result == null ? null : result.getMsg());
                        }
                    }
                });
    }

    @Override
    public void startP2PMessageActivity(Context context, String account, String nickName) {
        P2PMessageActivity.start(context, account, nickName, MessageAnalyticsUtil.HOMEPAGE_ENTRY);
    }
}
