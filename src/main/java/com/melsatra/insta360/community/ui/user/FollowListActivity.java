package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetFollowBeanEvent;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.statistics.CommunityUsageStatisticsUtils;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FollowData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowListActivity extends FrameworksActivity {

    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;
    BGARefreshLayout mRefreshLayout;

    private BaseCommunityDelegate mDelegate;
    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;

    private int mGetNewFollowBeanEventId;
    private int mGetMoreFollowBeanEventId;
    private int mUserId;
    private boolean mIsFollowList;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_user_follow);

        mHeaderBar = (HeaderBar) findViewById(R.id.user_follow_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.user_follow_list);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.user_follow_refresh);

        mHeaderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDelegate.scrollTo(0);
            }
        });

        mUserId = getIntent().getExtras().getInt("user_id");
        mIsFollowList = getIntent().getExtras().getBoolean("follow_or_following");

        mAdapterData = new AdapterData();
        mAdapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight()));
        mAdapterData.addAtLast("follow", new FollowData(true));
        mAdapterData.addAtLast("footer", new FooterData(false));

        mAdapter = new BaseCommunityAdapter(this, "FollowList");
        mAdapter.setData(mAdapterData);
        mAdapter.setOnClickFollowViewListener(new BaseCommunityAdapter.IOnClickFollowViewListener() {
            @Override
            public void onUserClick(User user) {
                UserHomeActivity.launch(FollowListActivity.this, user.getUserId(), user.getUsername(), "FollowList");
            }
        });

        mDelegate = new BaseCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                mGetNewFollowBeanEventId = FrameworksApplication.getInstance().getEventId();
                if (mIsFollowList) {
                    CommunityController.getInstance().getFollowerBean(mGetNewFollowBeanEventId, mUserId, 1);
                } else {
                    CommunityController.getInstance().getFollowingBean(mGetNewFollowBeanEventId, mUserId, 1);
                }
            }

            @Override
            public void onLoadMoreData() {
                mGetMoreFollowBeanEventId = FrameworksApplication.getInstance().getEventId();
                if (mIsFollowList) {
                    CommunityController.getInstance().getFollowerBean(mGetMoreFollowBeanEventId, mUserId, mAdapterData.getCurrentPage() + 1);
                } else {
                    CommunityController.getInstance().getFollowingBean(mGetMoreFollowBeanEventId, mUserId, mAdapterData.getCurrentPage() + 1);
                }
            }

            @Override
            public void onItemDeleted() {
                onDataChanged(0);
            }
        });

        // 设置标题
        if (mIsFollowList) {
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.follower));
        } else {
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.following));
        }

        // 刷新数据
        mRefreshLayout.beginRefreshing();

        Community.getInstance().getCommunityDependency().registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
        if (mIsFollowList) {
            CommunityUsageStatisticsUtils.setUserFollowEnterTime();
        } else {
            CommunityUsageStatisticsUtils.setFansFollowEnterTime();
        }
    }

    @Override
    protected void onPause() {
        mDelegate.onPause();
        if (mIsFollowList) {
            CommunityUsageStatisticsUtils.recordUserFollowEvent();
        } else {
            CommunityUsageStatisticsUtils.recordFansFollowEvent();
        }
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        super.onDestroyByFrameworks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetFollowBeanEvent(CommunityGetFollowBeanEvent event) {
        // 刷新
        if (event.getEventId() == mGetNewFollowBeanEventId) {
            if (event.getErrorCode() == 0) {
                // 刷新并设置数据
                AdapterUtils.setFollowData(mAdapter, "follow", event.getFollowBean().getUsers());
                // 设置 footer 状态
                AdapterUtils.setFooterStatus(mAdapter, (event.getFollowBean() != null && event.getFollowBean() != null) ? event.getFollowBean().getUsers().size() : 0, event, true);
                // 设置页数
                mAdapterData.setCurrentPage(event.getFollowBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                // 设置 footer 状态
                AdapterUtils.setFooterStatus(mAdapter, (event.getFollowBean() != null && event.getFollowBean() != null) ? event.getFollowBean().getUsers().size() : 0, event, true);
            }
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            onDataChanged(event.getErrorCode());
        }

        // 加载更多
        if (event.getEventId() == mGetMoreFollowBeanEventId) {
            if (event.getErrorCode() == 0) {
                // 添加数据
                AdapterUtils.addFollowData(mAdapter, "follow", event.getFollowBean().getUsers());
                // 设置 footer 状态
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowBean() != null ? event.getFollowBean().getUsers().size() : 0, event, false);
                // 设置页数
                mAdapterData.setCurrentPage(event.getFollowBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                // 设置 footer 状态
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowBean() != null ? event.getFollowBean().getUsers().size() : 0, event, false);
            }
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    private void onDataChanged(int errorCode) {
        // 设置 footer 是否显示
        boolean isEmpty = AdapterUtils.isDataEmpty(mAdapter, "follow");
        AdapterUtils.setVisible(mAdapter, "footer", !isEmpty, "PAYLOAD_FOOTER");
        // 设置空页面
        AdapterUtils.setEmptyData(isEmpty, mAdapter, errorCode);
    }

    /**
     * 用户登录信息发生变更时结束该页面
     */
    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener = new ICommunityDependency.ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            finish();
        }
    };
}
