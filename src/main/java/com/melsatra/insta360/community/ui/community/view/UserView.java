/*
 * Shows one community user's profile header as a RecyclerView item. It fills in avatar, name,
 * description and counts from a UserHomeInfoBean, and its click handlers open the avatar dialog,
 * the profile editor, the follow lists and favourites, follow or unfollow the user, or start a
 * chat. setUserHomeInfoBean stores the bean and calls updateUI, which shows or hides each part
 * depending on a null bean, the mainland flag, whether the user is the signed-in one, official or
 * KOL status, and follow state. The chat account id arrives asynchronously: updateUI requests it
 * through getIMUserInfo, and getIMUserSuccess stores it in mAccId and runs updateUI again.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.melsatra.insta360.community.analytics.ProfilePageUmengAnalytics;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.ui.user.FavouritePostActivity;
import com.melsatra.insta360.community.ui.user.FollowListActivity;
import com.melsatra.insta360.community.ui.user.ProfileActivity;
import com.melsatra.insta360.community.ui.user.UserAvatarDialog;
import com.melsatra.insta360.community.util.CommunityAppConstants;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.bumptech.glide.Glide;

/**
 * recyclerview item 中的 user view
 */
public class UserView extends FrameLayout implements ICommunityDependency.IGetIMUserInfoCallBack {

    /**
     * All constructors call initView, which binds these fields from the inflated layout.
     */
    ImageView mIvAvatar;
    FollowView mFollowView;
    ImageView mIvKol;
    TextView mTvUserName;
    TextView mTvDescribe;
    TextView mTvFollowerCount;
    ImageView mIvChat;
    LinearLayout mLayoutLikingCount;
    LinearLayout mLayoutFollower;
    TextView mTvFollowingCount;
    LinearLayout mLayoutFollowing;
    TextView mTvLikedCount;
    TextView mTvLikingCount;
    TextView mTvLikedCountUnit;
    LinearLayout mLlCount;

    /**
     * Fragment tag under which the avatar dialog is shown.
     */
    private static final String AVATAR_DIALOG = "AVATAR_DIALOG";

    private Context mContext;

    /**
     * Bean currently shown. Null means the placeholder state, and every click handler except the
     * chat one returns early while it is null.
     */
    private UserHomeInfoBean mUserHomeInfoBean;
    /**
     * IM account id used by the chat click. Only getIMUserSuccess writes it, and while it is empty
     * updateUI hides the chat icon.
     */
    private String mAccId;

    public UserView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Passes a default style attribute of 0, then binds views like the other constructors.
     */
    public UserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public UserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout with this view as root, so the layout's views become children and
     * findViewById below can find them. It then sets the fixed labels, binds the fields and
     * attaches every click listener once.
     */
    private void initView(Context context) {
        mContext = context;

        LayoutInflater.from(mContext).inflate(
                R.layout.recyclerview_item_community_user,
                this);

        ((TextView) findViewById(R.id.recyclerview_item_community_user_tv3)).setText(FrameworksStringUtils.getInstance().getString(R.string.favourite_posts));
        ((TextView) findViewById(R.id.recyclerview_item_community_user_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.following));
        ((TextView) findViewById(R.id.recyclerview_item_community_user_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.follower));

        // RecyclerView.LayoutParams let this view serve directly as a list item: full width,
        // height wrapping the content.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mFollowView = (FollowView) findViewById(R.id.community_user_follow);
        mIvAvatar = (ImageView) findViewById(R.id.community_user_avatar);
        mTvFollowerCount = (TextView) findViewById(R.id.community_user_follower_count);
        mLayoutLikingCount = (LinearLayout) findViewById(R.id.community_user_layout_liking_count);
        mLayoutFollower = (LinearLayout) findViewById(R.id.community_user_layout_follower_count);
        mTvFollowingCount = (TextView) findViewById(R.id.community_user_following_count);
        mLayoutFollowing = (LinearLayout) findViewById(R.id.community_user_layout_following_count);
        mTvUserName = (TextView) findViewById(R.id.community_user_name);
        mTvDescribe = (TextView) findViewById(R.id.community_user_description);
        mTvLikedCount = (TextView) findViewById(R.id.community_user_liked_count);
        mLlCount = (LinearLayout) findViewById(R.id.community_user_layout_count_view);
        mTvLikingCount = (TextView) findViewById(R.id.community_user_liking_count);
        mTvLikedCountUnit = (TextView) findViewById(R.id.community_user_liked_unit);
        mIvChat = (ImageView) findViewById(R.id.community_user_chat);
        mIvKol = (ImageView) findViewById(R.id.community_user_iv_kol);

        mFollowView.setMode(FollowView.Mode.CustomUser);

        // 点击头像查看大图
        mIvAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() is cast to Activity to reach its FragmentManager, so this view must
                // be created with an Activity context.
                if (mUserHomeInfoBean == null) return;
                UserAvatarDialog userAvatarDialog = new UserAvatarDialog();
                userAvatarDialog.setAvatarUrl(mUserHomeInfoBean.mAvatarUrl);
                userAvatarDialog.show(((Activity) getContext()).getFragmentManager(), AVATAR_DIALOG);
            }
        });

        // 修改昵称
        mTvUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean == null) return;
                // Only the signed-in user's own name opens the editor; the string tells
                // ProfileActivity which item to edit.
                if (CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                    ProfileActivity.launch(mContext, "ITEM_USER_NAME");
                }
            }
        });

        // 修改简介
        mTvDescribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean == null) return;
                if (CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                    ProfileActivity.launch(mContext, "ITEM_DESCRIPTION");
                }
            }
        });

        // 粉丝
        mLayoutFollower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Official accounts show "---" as their follower count in updateUI, and their
                // follower list is not opened either.
                if (mUserHomeInfoBean == null || mUserHomeInfoBean.mIsOfficial) return;

                ProfilePageUmengAnalytics.ProfilePage_ClickFollowerList();

                Intent intent = new Intent(mContext, FollowListActivity.class);
                intent.putExtra("user_id", mUserHomeInfoBean.mUserId);
                // true opens the followers list; the following-list handler below passes false to
                // the same activity.
                intent.putExtra("follow_or_following", true);
                mContext.startActivity(intent);
            }
        });

        // 关注
        mLayoutFollowing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean == null) return;

                ProfilePageUmengAnalytics.ProfilePage_ClickFollowingList();

                Intent intent = new Intent(mContext, FollowListActivity.class);
                intent.putExtra("user_id", mUserHomeInfoBean.mUserId);
                intent.putExtra("follow_or_following", false);
                mContext.startActivity(intent);
            }
        });

        // 喜欢
        mLayoutLikingCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean == null) return;

                ProfilePageUmengAnalytics.ProfilePage_ClickMyFavoriteList();

                Intent intent = new Intent(mContext, FavouritePostActivity.class);
                intent.putExtra("user_id", mUserHomeInfoBean.mUserId);
                mContext.startActivity(intent);
            }
        });

        // 点击 关注 / 取消关注
        mFollowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean == null) return;

                // NO_FOLLOW and FOLLOWED both lead to doFollow, while FOLLOWING and
                // FOLLOW_EACH_OTHER lead to unFollow. Both paths need checkLogin to pass and send
                // the app's event id. The button's state is not changed here, and only the follow
                // path logs the analytics event.
                switch (mUserHomeInfoBean.followState) {
                    case CommunityAppConstants.FollowState.NO_FOLLOW:
                    case CommunityAppConstants.FollowState.FOLLOWED:
                        ProfilePageUmengAnalytics.ProfilePage_ClickCustomProfilePageFollowButton();

                        if (CommunityUtils.checkLogin((Activity) mContext)) {
                            CommunityController.getInstance().doFollow(
                                FrameworksApplication.getInstance().getEventId(),
                                mUserHomeInfoBean.mUserId);
                        }

                        break;

                    case CommunityAppConstants.FollowState.FOLLOWING:
                    case CommunityAppConstants.FollowState.FOLLOW_EACH_OTHER:
                        if (CommunityUtils.checkLogin((Activity) mContext)) {
                            CommunityController.getInstance().unFollow(
                                FrameworksApplication.getInstance().getEventId(),
                                mUserHomeInfoBean.mUserId);
                        }

                        break;
                }
            }
        });

        // 聊天
        mIvChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here. The icon is visible only when updateUI had a
                // non-null bean and a non-empty mAccId, and a hidden view receives no clicks.
                Community.getInstance().getCommunityDependency().performToChat(
                    getContext(), mAccId, mUserHomeInfoBean.mNickName);
            }
        });
    }

    /**
     * Public entry point: replaces the bean (null is allowed) and redraws at once.
     */
    public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
        mUserHomeInfoBean = userHomeInfoBean;

        updateUI();
    }

    private void updateUI() {

        // Placeholder state: hides the follow button, badge, chat icon and counts row and shows
        // the default avatar. Name and description keep whatever text they had before.
        if (mUserHomeInfoBean == null) {
            mFollowView.setVisibility(GONE);
            mIvKol.setVisibility(GONE);
            Glide.with(mContext)
                .load(R.drawable.ic_avatar_default_64)
                .into(mIvAvatar);
            mIvChat.setVisibility(GONE);
            mLlCount.setVisibility(GONE);

        } else {
            CommunityUtils.setAvatar(mContext, mUserHomeInfoBean.mAvatarUrl, mIvAvatar, 64);

            mTvUserName.setText(mUserHomeInfoBean.mNickName);

            // A null or empty description hides and clears the field; otherwise the text is
            // trimmed before it is shown.
            if (TextUtils.isEmpty(mUserHomeInfoBean.mDescription)) {
                mTvDescribe.setVisibility(GONE);
                mTvDescribe.setText("");
            } else {
                mTvDescribe.setVisibility(VISIBLE);
                mTvDescribe.setText(mUserHomeInfoBean.mDescription.trim());
            }

            // On mainland builds the liked count and its unit are cleared and the whole counts
            // container is hidden.
            if (Community.getInstance().getCommunityDependency().isMainLand()){
                mTvLikedCount.setText("");
                mTvLikedCountUnit.setText("");
                mLlCount.setVisibility(GONE);
            } else {
                mTvLikedCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mLikedCount));
                mTvLikedCountUnit.setText(FrameworksStringUtils.getInstance().getString(R.string.like_posts));
                mLlCount.setVisibility(VISIBLE);
            }

            mTvFollowingCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowingCount));

            // On the user's own profile the follower and liking counts and the liking entry are
            // shown, and the follow button and chat icon are hidden.
            if (CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                mTvFollowerCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowerCount));
                mTvLikingCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mLikingCount));

                mLayoutLikingCount.setVisibility(VISIBLE);
                mFollowView.setVisibility(GONE);

                mIvChat.setVisibility(GONE);

            } else {
                // For other users the follow button is hidden on mainland builds.
                if (Community.getInstance().getCommunityDependency().isMainLand()) {
                    mFollowView.setVisibility(GONE);
                } else {
                    mFollowView.setVisibility(VISIBLE);
                }
                // for 官方账号
                if (mUserHomeInfoBean.mIsOfficial) {
                    // Official accounts show a fixed "---" instead of a follower count.
                    mTvFollowerCount.setText("---");
                } else {
                    mTvFollowerCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowerCount));
                }

                mLayoutLikingCount.setVisibility(GONE);

                // FollowView receives the raw follow state and draws its own look from it.
                mFollowView.setState(mUserHomeInfoBean.followState);

                // Example: the first bind with FOLLOWING and an empty mAccId hides chat and
                // requests the IM id. The success callback stores the id and calls updateUI, which
                // now takes the else branch and shows chat unless the build is mainland. With
                // NO_FOLLOW nothing is requested and chat stays hidden.
                if (TextUtils.isEmpty(mAccId)) {
                    mIvChat.setVisibility(GONE);

                    // 已关注时才获取 IM 账号
                    if (mUserHomeInfoBean.followState == CommunityAppConstants.FollowState.FOLLOWING
                            || mUserHomeInfoBean.followState == CommunityAppConstants.FollowState.FOLLOW_EACH_OTHER) {
                        // The request is made on mainland builds too; the else branch hides chat
                        // there once an id exists.
                        Community.getInstance().getCommunityDependency().getIMUserInfo(mUserHomeInfoBean.mUserId, this);
                    }

                } else {
                    if (Community.getInstance().getCommunityDependency().isMainLand()){// 大陆版本不显示聊天
                        mIvChat.setVisibility(GONE);
                    } else {
                        if (mUserHomeInfoBean.followState == CommunityAppConstants.FollowState.FOLLOWING
                                || mUserHomeInfoBean.followState == CommunityAppConstants.FollowState.FOLLOW_EACH_OTHER) {
                            mIvChat.setVisibility(VISIBLE);
                        } else {
                            mIvChat.setVisibility(GONE);
                        }
                    }
                }
            }

            // The KOL badge takes precedence over the official badge when both apply; with
            // neither, the badge view is hidden.
            if (CommunityUtils.isUserKol(mUserHomeInfoBean)) {
                mIvKol.setVisibility(VISIBLE);
                mIvKol.setImageResource(R.drawable.ic_v);

            } else if (mUserHomeInfoBean.mIsOfficial) {
                mIvKol.setVisibility(VISIBLE);
                mIvKol.setImageResource(R.drawable.ic_official);

            } else {
                mIvKol.setVisibility(GONE);
            }
        }
    }

    /**
     * Results that arrive while the view is detached from a window are dropped. Otherwise the id
     * is stored and the current bean is redrawn so the chat icon can appear.
     */
    @Override
    public void getIMUserSuccess(String accId) {
        if (isAttachedToWindow()) {
            mAccId = accId;
            updateUI();
        }
    }

    /**
     * On failure mAccId stays empty and chat stays hidden; a later updateUI with a following state
     * asks again.
     */
    @Override
    public void getIMUserFailed(String errMsg) {

    }
}
