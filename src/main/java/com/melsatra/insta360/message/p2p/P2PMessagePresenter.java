/*
 * Carries out the chat screen's actions for a view that is also an Activity. Blacklist add and
 * remove go through the NIM FriendService and report back through View callbacks, while the
 * blacklist check is answered on the spot. getUserProfile loads ProfileData through
 * MessageRepository and keeps it. The follow action, the user id and the user name all read that
 * kept profile, so they have no value or do nothing until it loads. Rx subscriptions are gathered
 * in one composite so that release() can cancel them together.
 */
package com.melsatra.insta360.message.p2p;

import android.app.Activity;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.message.IMessageDependency;
import com.melsatra.insta360.message.MessageManager;
import com.melsatra.insta360.message.bean.ProfileData;
import com.melsatra.insta360.message.bean.ResponseResult;
import com.melsatra.insta360.message.callback.FollowCallback;
import com.melsatra.insta360.message.data.MessageRepository;
import com.melsatra.insta360.message.utils.Constants;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class P2PMessagePresenter implements P2PMessageContract.Presenter {

    private P2PMessageContract.View mView;
    private ProfileData mProfileData;
    private Activity mActivity;
    private IMessageDependency mDependency;

    private MessageRepository mRepository;
    private CompositeSubscription mSubscriptions;

    /**
     * The view is cast to Activity, so only an Activity can be passed; dependency actions such as
     * report and opening pages need it.
     */
    public P2PMessagePresenter(P2PMessageContract.View view) {
        mView = view;
        mActivity = (Activity) view;
        mDependency = MessageManager.getInstance().getDependency();
        mRepository = MessageRepository.getInstance();
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void addBackList(String account) {
        NIMClient.getService(FriendService.class).addToBlackList(account).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mView.addBackListSuccess();
            }

            @Override
            public void onFailed(int i) {
                // A failure code is turned into text, e.g. 408 becomes "408". Exceptions pass
                // their message instead.
                mView.addBackListFailed(String.valueOf(i));
            }

            @Override
            public void onException(Throwable throwable) {
                throwable.printStackTrace();
                mView.addBackListFailed(throwable.getMessage());
            }
        });
    }

    @Override
    public void removeBackList(String account) {
        NIMClient.getService(FriendService.class).removeFromBlackList(account).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mView.removeBackListSuccess();
            }

            @Override
            public void onFailed(int i) {
                mView.removeBackListFailed(String.valueOf(i));
            }

            @Override
            public void onException(Throwable throwable) {
                throwable.printStackTrace();
                mView.removeBackListFailed(throwable.getMessage());
            }
        });

    }

    @Override
    public boolean isInBackList(String account) {
        // Answered directly from the SDK without a callback, so onPrepareOptionsMenu can call it
        // while it builds the menu.
        return NIMClient.getService(FriendService.class).isInBlackList(account);
    }

    @Override
    public void report(String account) {
        // A leading ACCID_PREFIX is removed before reporting, e.g. the prefix followed by "123" is
        // reported as "123".
        if (account.startsWith(Constants.ACCID_PREFIX)) {
            account = account.substring(Constants.ACCID_PREFIX.length());
        }
        mDependency.report(mActivity, "chat", account);
    }

    @Override
    public void openUserHomePage(int id, String userName) {
        // Non-positive ids are ignored, which includes the -1 that getFromUserID returns before a
        // profile loads.
        if (id > 0) {
            mDependency.openUserHomePage(mActivity, id, userName);
        }
    }

    @Override
    public void getUserProfile(String account) {
        // The subscription joins mSubscriptions so release() can cancel it.
        Subscription subscription = mRepository.getProfile(account)
                .subscribe(new Subscriber<ResponseResult<ProfileData>>() {


                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error is only printed. The view is not told, so the banner and the
                        // kept profile stay as they were.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ResponseResult<ProfileData> profileDataResponseResult) {
                        // The profile is kept and the view updated only when both the response and
                        // its data are present.
                        if (profileDataResponseResult != null && profileDataResponseResult.getData() != null) {
                            mProfileData = profileDataResponseResult.getData();
                            if (profileDataResponseResult.getData().isFollowed()) {
                                mView.followedUser();
                            } else {
                                mView.unFollowedUser();
                            }
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void clearChattingHistory(String account) {
        NIMClient.getService(MsgService.class).clearChattingHistory(account, SessionTypeEnum.P2P);
        // Success is reported right after the SDK call, without waiting for any result.
        mView.clearHistorySuccess();
    }


    @Override
    public void doFollowUser(String account) {
        // The account argument is not used. The follow is keyed by the kept profile's id and is
        // skipped while no profile is loaded. A failure calls unFollowedUser, which shows the
        // banner again.
        if (mProfileData != null && mProfileData.getAccount() != null) {
            mDependency.doFollow(mProfileData.getAccount().getId(), new FollowCallback() {
                @Override
                public void doFollowSuccess() {
                    mView.followedUser();
                }

                @Override
                public void doFollowFailed(String error) {
                    mView.unFollowedUser();
                }
            });
        }
    }

    @Override
    public void release() {
        // Cancels the profile requests still pending, so their callbacks stop reaching the
        // destroyed view.
        mSubscriptions.unsubscribe();
    }

    @Override
    public int getFromUserID() {
        if (mProfileData != null && mProfileData.getAccount() != null) {
            return mProfileData.getAccount().getId();
        }
        // -1 is the value the callers check for meaning no profile; openUserHomePage treats it as
        // no-op.
        return -1;
    }

    @Override
    public String getFromUserName() {
        if (mProfileData != null && mProfileData.getAccount() != null) {

            return mProfileData.getAccount().getNickname();
        }
        return null;
    }

    @Override
    public void openFbPage(int id) {
        // The loading state is ended in the callback. An empty or null URL shows a no-page toast;
        // any other URL opens in the browser.
        mView.showLoading();
        MessageManager.getInstance().getDependency().getFbPage(id, new IMessageDependency.IOnGetUserFbPageCallback() {
            @Override
            public void onComplete(String fbPageUrl) {
                mView.hideLoading();
                if (TextUtils.isEmpty(fbPageUrl)) {
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.messenger_no_fb_page_title));
                } else {
                    mView.openBrowser(fbPageUrl);
                }
            }
        });
    }
}
