/*
 * Renders the user header of the settings screen: avatar, nickname, likes, badge and bonus points
 * when logged in, or a default avatar with a login prompt when not. Data arrives asynchronously.
 * refreshData sends a user-info request, only while no profile is cached, and a bonus-points
 * request, each tagged with an event id. The EventBus callbacks accept only replies whose id
 * matches and whose error code is zero, then call updateUI. The view listens to EventBus, the
 * Community refresh hook and login status changes only while it is attached to a window.
 */
package com.melsatra.insta360.community.ui.user;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityGetUserInfoEvent;
import com.melsatra.insta360.community.event.CommunityGetUserTotalBonusPointsEvent;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingUserView extends FrameLayout implements Community.ISettingUserViewRefreshData {

    private static final Logger sLogger = Logger.getLogger(SettingUserView.class);

    /**
     * 在设置界面的用户栏
     * 当用户登陆时
     * 左:头像 中间:昵称 获赞数
     * 当用户未登陆时
     * 左:默认头像 中:登录
     */

    private ImageView mIvAvatar;
    private TextView mTvUserName;
    private ImageView mIvKol;
    private TextView mTvLikesCount;
    private TextView mTvBonusPoints;
    private LinearLayout mIvBonusPointsLayout;

    /**
     * Cached profile; null means it has not loaded yet or was cleared by a login change, and that
     * null is what lets refreshUserInfo fetch again.
     */
    private UserHomeInfoBean mUserHomeInfoBean;
    /**
     * Bonus total already converted to text; null means no total has been received, and it is then
     * shown as empty text.
     */
    private String mUserTotalBonusPoints;

    private LinearLayout mLlUser;

    private Context mContext;

    /**
     * Ids of the latest requests; each new request overwrites them, so replies to older requests
     * no longer match.
     */
    private int mGetUserInfoEventId;

    private int mGetUserTotalBonusPointsEventId;

    /**
     * Both caches are cleared before refreshData because refreshUserInfo skips the fetch while a
     * profile is cached; updateUI then shows the logged-out or placeholder state until replies
     * arrive.
     */
    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener = new ICommunityDependency.ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            mUserHomeInfoBean = null;
            mUserTotalBonusPoints = null; //用户态变更后，立刻清下缓存
            refreshData();
            updateUI();
        }
    };


    /**
     * Every constructor ends in initView, so the layout and the first refresh happen whichever way
     * the view is created.
     */
    public SettingUserView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SettingUserView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SettingUserView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // refreshData runs again after registering so its replies reach the subscriber methods,
        // which only receive events while this view is registered.
        EventBus.getDefault().register(this);
        Community.getInstance().registerSettingUserViewRefreshData(this);
        Community.getInstance().getCommunityDependency().registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        refreshData();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters in the reverse order of onAttachedToWindow, so a detached view neither
        // refreshes nor redraws from events.
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        Community.getInstance().unregisterSettingUserViewRefreshData(this);
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.setting_user_layout, this);

        TextView tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserName.setText(FrameworksStringUtils.getInstance().getString(R.string.login));

        mLlUser = (LinearLayout) findViewById(R.id.ll_user);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mIvAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        mTvLikesCount = (TextView) findViewById(R.id.tv_user_likes);
        mTvBonusPoints = (TextView) findViewById(R.id.setting_bonus_points_counts);
        mIvBonusPointsLayout = (LinearLayout) findViewById(R.id.setting_bonus_points_layout);
        mIvKol = (ImageView) findViewById(R.id.tv_user_name_iv_kol);
        TextView tvBonusPointsStore = (TextView) findViewById(R.id.setting_bonus_points_store);
        tvBonusPointsStore.setText(FrameworksStringUtils.getInstance().getString(R.string.community_setting_bonus_points_store));
        // Runs before any reply has been stored, so it draws either the logged-out state or the
        // placeholder built from the login avatar URL.
        refreshData();
        updateUI();
    }

    /**
     * Chooses one of three states: logged out, logged in without a cached profile, and logged in
     * with one. Click listeners are replaced on every call, so taps always follow the state last
     * drawn.
     */
    public void updateUI() {
        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            mTvLikesCount.setVisibility(View.GONE);
            Glide.with(mContext).load(R.drawable.ic_avatar_default_64).into(mIvAvatar);
            mTvUserName.setText(FrameworksStringUtils.getInstance().getString(R.string.login));
            mTvBonusPoints.setText("");
            // When logged out, both the user row and the bonus area start login; only the user row
            // records an analytics event, and mContext must be a FrameworksActivity for the cast.
            mLlUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunityUmengAnalytics.CommunityPlay_SettingLogin();
                    Community.getInstance().getCommunityDependency().startUserLogin((FrameworksActivity) mContext);
                }
            });
            mIvBonusPointsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Community.getInstance().getCommunityDependency().startUserLogin((FrameworksActivity) mContext);
                }
            });
            mIvKol.setVisibility(View.GONE);
        } else {
            mTvLikesCount.setVisibility(VISIBLE);
            if (mUserHomeInfoBean != null) {
                mTvUserName.setText(mUserHomeInfoBean.mNickName);
                // When isMainLand is true the likes text is blank; otherwise the liked count is
                // cast to int, formatted by getCommunityCountFormat and followed by a space and
                // the likes label.
                if (Community.getInstance().getCommunityDependency().isMainLand()) {
                    mTvLikesCount.setText("");
                } else {
                    mTvLikesCount.setText(CommunityUtils.getCommunityCountFormat((int) mUserHomeInfoBean.mLikedCount) + " " + FrameworksStringUtils.getInstance().getString(R.string.like_posts));
                }
                CommunityUtils.setAvatar(mContext, mUserHomeInfoBean.mAvatarUrl, mIvAvatar, 64);

                // V和官方只会显示一个
                if (CommunityUtils.isUserKol(mUserHomeInfoBean)) {
                    mIvKol.setVisibility(View.VISIBLE);
                    mIvKol.setImageResource(R.drawable.ic_v);
                } else if (mUserHomeInfoBean.mIsOfficial) {
                    mIvKol.setVisibility(View.VISIBLE);
                    mIvKol.setImageResource(R.drawable.ic_official);
                } else {
                    mIvKol.setVisibility(View.GONE);
                }
            } else {
                // Profile not loaded yet: the texts and badge are cleared and the avatar comes
                // from the login user's URL, so the header is not blank while waiting.
                mTvUserName.setText("");
                mTvLikesCount.setText("");
                mIvKol.setVisibility(View.GONE);
                CommunityUtils.setAvatar(mContext, Community.getInstance().getCommunityDependency().getLoginUserAvatarUrl(), mIvAvatar, 64);
            }

            // For example, a total of 120 is shown as "120" followed directly by the unit string,
            // with no space.
            if (mUserTotalBonusPoints != null) {
                mTvBonusPoints.setText(mUserTotalBonusPoints + FrameworksStringUtils.getInstance().getString(R.string.community_setting_bonus_points_unit));
            } else {
                mTvBonusPoints.setText("");
            }

            mLlUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHomeActivity.launch(mContext, Community.getInstance().getCommunityDependency().getLoginUserId(), null, "SettingUserView");
                }
            });

            mIvBonusPointsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The web link needs a FrameworksActivity; with any other context the tap only
                    // logs an error.
                    if (mContext instanceof FrameworksActivity) {
                        Community.getInstance().getCommunityDependency()
                                .openWebLink((FrameworksActivity)mContext,
                                        FrameworksStringUtils.getInstance().getString(R.string.community_setting_bonus_points_store),
                                        Community.getInstance().getCommunityDependency().getBonusPointWebLink());
                    }
                    else {
                        sLogger.e("bonus points clicked, but no FrameworksActivity reference");
                    }
                }
            });
        }
    }

    @Override
    public void refreshData() {
        refreshUserInfo();
        refreshUserBonusPoints();
    }

    private void refreshUserInfo() {
        // Nothing is fetched when logged out or when a profile is already cached, so repeated
        // refreshes reuse the cache until a login change clears it.
        if (!Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            if (mUserHomeInfoBean == null) {
                // 获取用户信息
                mGetUserInfoEventId = FrameworksApplication.getInstance().getEventId();
                CommunityController.getInstance().getUserInfo(mGetUserInfoEventId, Community.getInstance().getCommunityDependency().getLoginUserId(), true, true);
            }
        }
    }

    /**
     * Returns early when logged out and leaves mUserTotalBonusPoints unchanged; otherwise it
     * requests a new total on every refresh.
     */
    private void refreshUserBonusPoints() {
        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            return;
        }

        // 获取用户积分，不判断是否为空了
        mGetUserTotalBonusPointsEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getUserTotalBonusPoints(mGetUserTotalBonusPointsEventId);
    }

    // 获取用户信息的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserInfoEvent(CommunityGetUserInfoEvent communityGetUserInfoEvent) {
        // Accepts only the reply to the latest user-info request, and only when its error code is
        // 0; on failure the cached profile and the header stay as they were.
        if (communityGetUserInfoEvent.getEventId() == mGetUserInfoEventId && communityGetUserInfoEvent.getErrorCode() == 0) {
            mUserHomeInfoBean = communityGetUserInfoEvent.getUserHomeInfoBean();
            updateUI();
        }
    }

    // 获取用户积分信息的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserTotalBonusPointsEvent(CommunityGetUserTotalBonusPointsEvent communityGetUserTotalBonusPointsEvent) {
        if (communityGetUserTotalBonusPointsEvent.getEventId() == mGetUserTotalBonusPointsEventId && communityGetUserTotalBonusPointsEvent.getErrorCode() == 0) {
            // The total is turned into text once here, so updateUI can keep using null as the
            // marker for not received.
            mUserTotalBonusPoints = "" + communityGetUserTotalBonusPointsEvent.getTotalBonusPoints();
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUserUpdateEvent(CommunityUserUpdateEvent communityUserUpdateEvent) {
        // After a successful edit of the logged-in user, the profile is fetched even though one is
        // cached, bypassing the check in refreshUserInfo; the new id makes older replies be
        // ignored.
        if ((communityUserUpdateEvent.getErrorCode() == 0) && (CommunityUtils.isMySelf(communityUserUpdateEvent.getUserId()))) {
            // 重新拉取个人信息
            mGetUserInfoEventId = FrameworksApplication.getInstance().getEventId();
            CommunityController.getInstance().getUserInfo(mGetUserInfoEventId, Community.getInstance().getCommunityDependency().getLoginUserId(), true, false);
        }
    }
}
