package com.melsatra.insta360.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.bean.ResponseResult;
import com.melsatra.insta360.message.data.MessageRepository;
import com.melsatra.insta360.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import rx.Subscriber;
import rx.Subscription;

/**
 * Logs the app's user in to and out of IM. The IM account and its token come from the app's
 * server.
 */
public class IMManager {

    /**
     * Local broadcast sent on logout; open chats close on it.
     */
    public static final String LOGOUT_ACTION = "com.melsatra.insta360.message.LOGOUT_ACTION";

    private static final Logger sLogger = Logger.getLogger(IMManager.class);

    private static IMManager sInstance;

    private Context mContext;
    private String mAccount;
    private Subscription mLoginSubscription;

    public static synchronized IMManager getInstance() {
        if (sInstance == null) {
            sInstance = new IMManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        NIMClient.init(mContext, null, null);
        NimUIKit.init(mContext);
        SessionManager.getInstance().init(mContext);
    }

    /**
     * Another IM account still logged in (the app's user changed) is logged out first.
     */
    public void login() {
        IMessageDependency dependency = MessageManager.getInstance().getDependency();
        if (!dependency.hasLogin()) {
            return;
        }
        if (mAccount != null) {
            logout();
        }
        if (mLoginSubscription != null) {
            mLoginSubscription.unsubscribe();
        }
        mLoginSubscription = MessageRepository.getInstance().getIMUserInfo(dependency.getLoginId())
                .subscribe(new Subscriber<ResponseResult<IMUserData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        sLogger.e("get IM user failed: " + e);
                    }

                    @Override
                    public void onNext(ResponseResult<IMUserData> result) {
                        if (result != null && result.getCode() == 0 && result.getData() != null) {
                            loginIM(result.getData());
                        } else {
                            sLogger.e("no IM user: " + (result == null ? null : result.getMsg()));
                        }
                    }
                });
    }

    private void loginIM(IMUserData data) {
        NIMClient.getService(AuthService.class).login(new LoginInfo(data.getAccid(), data.getToken()))
                .setCallback(new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        mAccount = loginInfo.getAccount();
                        SessionManager.getInstance().loadRecentContacts();
                    }

                    @Override
                    public void onFailed(int code) {
                        sLogger.e("IM login failed: " + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        sLogger.e("IM login failed: " + exception);
                    }
                });
    }

    public void logout() {
        if (mLoginSubscription != null) {
            mLoginSubscription.unsubscribe();
            mLoginSubscription = null;
        }
        NIMClient.getService(AuthService.class).logout();
        mAccount = null;
        SessionManager.getInstance().clear();
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(LOGOUT_ACTION));
    }
}
