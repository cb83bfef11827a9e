/*
 * Shows a list of recommended users, one row each, with avatar, name, a kol or official badge and
 * a follow button. Tapping a row opens that user's home page, and the follow button asks
 * CommunityController to follow or unfollow based on the row's current state. The adapter
 * subscribes to the event bus as soon as it is built, so the owner must call unregister when done.
 * A successful user-update event for a listed user triggers a fresh getUser request, and the reply
 * then writes the new follow state into the matching rows and redraws them.
 */
package com.melsatra.insta360.community.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.analytics.ProfilePageUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityGetUserEvent;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.viewholder.RecommendUsersViewHolder;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityAppConstants;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Rv适配器，显示一列推荐用户
 */

public class RecommendUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Holds the User objects that are shown. onCommunityGetUserEvent changes these same objects in
     * place, and the click handlers read them.
     */
    private List<User> mRecommendUsers;

    public RecommendUserAdapter(Context context) {
        mContext = context;
        mRecommendUsers = new ArrayList<>();
        // Registration happens here rather than on attach, so events arrive from construction
        // onward. The event bus keeps a reference to this adapter until unregister is called.
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_community_recommend_users, parent, false);
        return new RecommendUsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RecommendUsersViewHolder usersViewHolder = (RecommendUsersViewHolder) holder;
        // This is the list element itself, not a copy. A follow state written later by
        // onCommunityGetUserEvent is what the follow button's switch reads on its next click.
        final User user = mRecommendUsers.get(position);

        // 设置用户头像，根据 kol 与 官方状态设置相应标识
        CommunityUtils.setAvatar(FrameworksApplication.getInstance(), user.getAvatarUrl(), usersViewHolder.mIvUserAvatar, 32);
        usersViewHolder.mTvNickName.setText(user.getUsername());
        usersViewHolder.mFollowView.setState(user.getFollowState());
        if (CommunityUtils.isUserKol(user)) {
            usersViewHolder.mIvKol.setVisibility(View.VISIBLE);
            usersViewHolder.mIvKol.setImageResource(R.drawable.ic_v);
        } else if (user.isOfficial()) {
            usersViewHolder.mIvKol.setVisibility(View.VISIBLE);
            usersViewHolder.mIvKol.setImageResource(R.drawable.ic_official);
        } else {
            usersViewHolder.mIvKol.setVisibility(View.GONE);
        }

        // 点击条目进入用户主页，点击关注按钮根据当前关注状态关注或取消关注
        usersViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHomeActivity.launch(mContext, user.getUserId(), user.getUsername(), "FeedRecommendUsers");
            }
        });
        usersViewHolder.mFollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action depends on the state at click time. NO_FOLLOW or FOLLOWED issues
                // doFollow, and FOLLOWING or FOLLOW_EACH_OTHER issues unFollow. Any other value
                // does nothing, and the row itself is not changed here.
                switch (user.getFollowState()) {
                    case CommunityAppConstants.FollowState.NO_FOLLOW:
                    case CommunityAppConstants.FollowState.FOLLOWED:
                        ProfilePageUmengAnalytics.ProfilePage_ClickCustomProfilePageFollowButton();
                        CommunityUmengAnalytics.Community_Follow_FollowYouMightLike();
                        CommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), user.getUserId());
                        break;
                    case CommunityAppConstants.FollowState.FOLLOWING:
                    case CommunityAppConstants.FollowState.FOLLOW_EACH_OTHER:
                        CommunityUmengAnalytics.Community_Follow_NotFollowShowYouMightLike();
                        CommunityController.getInstance().unFollow(FrameworksApplication.getInstance().getEventId(), user.getUserId());
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRecommendUsers.size();
    }

    public void setUsers(List<User> users) {
        // Keeps the caller's list rather than a copy and does not call notifyDataSetChanged, so
        // the caller decides when the rows redraw.
        mRecommendUsers = users;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUserUpdateEvent(CommunityUserUpdateEvent event) {
        // A nonzero error code means the update failed, so nothing is refetched.
        if (event.getErrorCode() != 0) {
            return;
        }

        // Only the first row with a matching id triggers a getUser request, and its reply is
        // handled by onCommunityGetUserEvent.
        for (User u : mRecommendUsers) {
            if (u.getUserId() == event.getUserId()) {
                CommunityController.getInstance().getUser(FrameworksApplication.getInstance().getEventId(), u.getUserId());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserEvent(CommunityGetUserEvent event) {
        if (event.getErrorCode() != 0) {
            return;
        }

        // Every row with the returned user's id takes the new follow state, with no break, and
        // then the whole list redraws so the follow buttons show it.
        for (User u : mRecommendUsers) {
            if (u.getUserId() == event.getUser().getUserId()) {
                u.setFollowState(event.getUser().getFollowState());
            }
        }
        notifyDataSetChanged();
    }
}
