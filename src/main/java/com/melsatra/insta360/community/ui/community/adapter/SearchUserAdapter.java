/*
 * Shows user search results in a RecyclerView, one row per user with avatar, name, badge, counts
 * and a follow toggle, or a single nearly full-screen placeholder row when the list is empty. The
 * placeholder's look comes from mEmptyState, which the host sets through setEmptyState, and taps
 * on its error view go to the refresh listener. Follow and unfollow requests go to
 * CommunityController. The resulting user-update event triggers a user fetch tagged with a fresh
 * event id, and only the matching get-user reply patches the row. The constructor registers with
 * EventBus and the login-status listener, so the host must call unregister when done.
 */
package com.melsatra.insta360.community.ui.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityGetUserEvent;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchUserViewHolder;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityAppConstants;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.widget.EmptyView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate the empty view, launch screens and check login; several paths cast it to
     * Activity, so it must be one.
     */
    private Context mContext;
    private List<User> mUserList;
    /**
     * Starts as LOADING, so the first bind of the empty row shows the loading state until the host
     * reports an outcome.
     */
    private EmptyState mEmptyState = EmptyState.LOADING;
    /**
     * The empty type is returned only when no users are held, and in that case getItemCount
     * reports exactly one row.
     */
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_USER = 2;

    public enum EmptyState {
        // 列表为空，正在加载中
        LOADING,
        // 列表为空，网络错误，是否重试
        ERROR,
        // 列表为空，无搜索结果
        NO_RESULT,
    }

    public interface IOnClickRefreshListener {
        void onClickRefresh();
    }

    // 订阅事件
    public SearchUserAdapter(Context context) {
        mContext = context;
        mUserList = new ArrayList<>();

        // Once registered here, the instance receives both event handlers below until unregister
        // is called.
        EventBus.getDefault().register(this);

        // Any change to the logged-in user triggers a full rebind, so follow buttons and the self
        // check match the new account.
        Community.getInstance().getCommunityDependency().registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
    }

    // 取消订阅
    public void unregister() {
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two this adapter produces.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_USER:
                viewHolder = new SearchUserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_user, parent, false));
                break;
            case TYPE_EMPTY:
                // Built in code rather than inflated; its height is set on each bind.
                viewHolder = new EmptyViewHolder(new EmptyView(mContext));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_USER:
                SearchUserViewHolder viewHolder = (SearchUserViewHolder) holder;
                // Both click listeners below capture this User, so they act on the object bound at
                // this moment.
                final User user = mUserList.get(position);
                CommunityUtils.setAvatar(mContext, user.getAvatarUrl(), viewHolder.mIvAvatar, 32);
                viewHolder.mTvName.setText(user.getUsername());
                // The KOL badge wins: a user who is both KOL and official shows the KOL icon.
                if (CommunityUtils.isUserKol(user)) {
                    viewHolder.mIvKol.setVisibility(View.VISIBLE);
                    viewHolder.mIvKol.setImageResource(R.drawable.ic_v);
                } else if(user.isOfficial()){
                    viewHolder.mIvKol.setVisibility(View.VISIBLE);
                    viewHolder.mIvKol.setImageResource(R.drawable.ic_official);
                } else {
                    viewHolder.mIvKol.setVisibility(View.GONE);
                }
                // Official users get only the post count plus a trailing space. Others get the
                // post count, a space, then the follower count, each number passed through the
                // community count formatter.
                viewHolder.mTvExtra.setText(FrameworksStringUtils.getInstance().getString(R.string.user_post_count, CommunityUtils.getCommunityCountFormat(user.getPublicPostCount())) + " " +
                        (user.isOfficial() ? "" : FrameworksStringUtils.getInstance().getString(R.string.user_follower_count, CommunityUtils.getCommunityCountFormat(user.getFollowerCount()))));
                // The toggle is hidden on the searcher's own row, so users cannot follow
                // themselves.
                if (CommunityUtils.isMySelf(user.getUserId())) {
                    viewHolder.mFollowView.setVisibility(View.GONE);
                } else {
                    viewHolder.mFollowView.setVisibility(View.VISIBLE);
                }
                // With nobody logged in, the button always shows the not-following state, whatever
                // state the User object holds.
                viewHolder.mFollowView.setState(Community.getInstance().getCommunityDependency().isLoginUserNull() ? CommunityAppConstants.FollowState.NO_FOLLOW : user.getFollowState());
                viewHolder.mFollowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 登录
                        if (CommunityUtils.checkLogin((Activity) mContext)) {
                            // 状态 0、2 时关注，状态 1、3 时取消关注
                            switch (user.getFollowState()) {
                                // The switch reads the state at click time, not bind time, so it
                                // sees any update that onCommunityGetUserEvent made to this User.
                                // A state outside these four does nothing.
                                case CommunityAppConstants.FollowState.NO_FOLLOW:
                                case CommunityAppConstants.FollowState.FOLLOWED:
                                    follow(user);
                                    break;
                                case CommunityAppConstants.FollowState.FOLLOWING:
                                case CommunityAppConstants.FollowState.FOLLOW_EACH_OTHER:
                                    unFollow(user);
                                    break;
                            }
                        }
                    }
                });
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the tapped user's home screen and passes this adapter's name as
                        // the source tag.
                        UserHomeActivity.launch(mContext, user.getUserId(), user.getUsername(), "SearchUserAdapter");
                    }
                });
                break;
            case TYPE_EMPTY:
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                // The listener is reattached on every bind, and a tap does nothing until
                // setOnClickRefreshListener has supplied a listener.
                emptyViewHolder.mEmptyView.mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 刷新
                        if (mListener != null) {
                            mListener.onClickRefresh();
                        }
                    }
                });
                // Sizes the placeholder to nearly fill the screen on every bind.
                emptyViewHolder.mEmptyView.setHeight(getDefaultEmptyViewHeight());
                // LOADING, ERROR and NO_RESULT map one-to-one onto the view's loading, error and
                // empty statuses.
                switch (mEmptyState) {
                    case LOADING:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.LOADING);
                        break;
                    case ERROR:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.ERROR);
                        break;
                    case NO_RESULT:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.EMPTY);
                        break;
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position maps to the empty type when no users are held; getItemCount then reports a
        // single row, position 0.
        if (mUserList.size() == 0) {
            return TYPE_EMPTY;
        }
        return TYPE_USER;
    }

    // 默认高度为 [屏幕高度 - 92dp]
    private int getDefaultEmptyViewHeight() {
        // Index 1 of the screen-size array is the height, and 61 + 31 gives 92 dp. Example: a 1920
        // px tall screen at a density where 92 dp is 276 px gives 1644 px.
        return FrameworksSystemUtils.getScreenSize((Activity) mContext)[1] - FrameworksSystemUtils.dp2px(61 + 31);
    }

    /**
     * Repeats the login check from the click handler before asking the controller to follow. The
     * request is tagged with a fresh event id from the application.
     */
    private void follow(User user) {
        // 关注
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            CommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), user.getUserId());
        }
    }

    /**
     * Mirrors follow but sends an unfollow request for the given user.
     */
    private void unFollow(User user) {
        // 取消关注
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            CommunityController.getInstance().unFollow(FrameworksApplication.getInstance().getEventId(), user.getUserId());
        }
    }

    @Override
    public int getItemCount() {
        // 列表为空时显示一个空视图
        if (mUserList.size() == 0) {
            // One row for the placeholder, so the empty view is visible even with no data.
            return 1;
        } else {
            return mUserList.size();
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes made by the caller or by
     * clear() act on the same list.
     */
    public void setUsers(List<User> users) {
        mUserList = users;
        notifyDataSetChanged();
    }

    /**
     * Rebinds everything, though the new state shows only while the user list is empty.
     */
    public void setEmptyState(EmptyState state) {
        mEmptyState = state;
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the held list in place, which after setUsers is the caller's own list, then
        // rebinds so the placeholder appears.
        mUserList.clear();
        notifyDataSetChanged();
    }

    /**
     * Optional; while it is null, taps on the error view are ignored.
     */
    private IOnClickRefreshListener mListener;

    public void setOnClickRefreshListener(IOnClickRefreshListener listener) {
        mListener = listener;
    }

    // 获取用户信息的事件号，只有事件号匹配时才进行操作
    private List<Integer> mGetUserEventIdList = new ArrayList<>();

    /**
     * Delivered on the main thread. After a successful update it refetches the first row whose id
     * matches and records the fetch's event id so the reply can be recognised. Updates for users
     * not in the list are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUserUpdateEvent(CommunityUserUpdateEvent event) {
        // 用户更新成功
        if (event.getErrorCode() == 0) {
            for (User user : mUserList) {
                if (user != null && user.getUserId() == event.getUserId()) {
                    // 刷新用户信息，以更新关注状态
                    int eventId = FrameworksApplication.getInstance().getEventId();
                    // The id is stored before the request is sent, so the reply is already
                    // expected when it arrives.
                    mGetUserEventIdList.add(eventId);
                    CommunityController.getInstance().getUser(eventId, user.getUserId());

                    // Sends only one fetch per update event, even if the same user appears in
                    // several rows; the reply still patches every matching row.
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserEvent(CommunityGetUserEvent event) {
        // Replies to fetches this adapter did not start are ignored, since other code posts the
        // same event type on the shared bus.
        if (mGetUserEventIdList.contains(event.getEventId())) {
            // Boxing into Integer selects remove(Object), which removes the id value rather than
            // the element at that index. The id is dropped even when the fetch failed, so a
            // failure is not retried.
            mGetUserEventIdList.remove(new Integer(event.getEventId()));
            if (event.getErrorCode() == 0) {
                // Every row with the reply's user id is patched and redrawn on its own, including
                // the searcher's own row.
                for (int i = 0; i < mUserList.size(); i++) {
                    User user = mUserList.get(i);
                    // 如果是自己，也更新
                    if (user.getUserId() == event.getUser().getUserId()) {
                        // 更新用户信息、关注状态
                        user.setUserId(event.getUser().getUserId());
                        user.setUsername(event.getUser().getUsername());
                        user.setAvatarUrl(event.getUser().getAvatarUrl());
                        user.setFollowState(event.getUser().getFollowState());

                        // 刷新列表
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Kept in a field so the same instance can be passed to both register and unregister.
     */
    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener = new ICommunityDependency.ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            notifyDataSetChanged();
        }
    };
}
