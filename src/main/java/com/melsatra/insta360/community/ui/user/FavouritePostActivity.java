package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetUserLikePostsBeanEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360.community.ui.community.PostCommunityDelegate;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.data.TipData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityAppConstants;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/**
 * The posts a user liked, paged by page number. On one's own list a tip says that liked posts are
 * public, until it is closed once.
 */
public class FavouritePostActivity extends FrameworksActivity {

    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;
    BGARefreshLayout mRefreshLayout;

    private PostCommunityDelegate mDelegate;
    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;

    private int mUserId;
    private int mGetNewPostsEventId;
    private int mGetMorePostsEventId;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_post_list);

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.community_post_list_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.community_post_list_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.community_post_list);
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.favourite_posts));

        mUserId = getIntent().getIntExtra("user_id", 0);

        boolean isShowTip = CommunityUtils.isMySelf(mUserId)
                && SharedPreferenceUtils.getBoolean(CommunityAppConstants.Key.FAVOURITE_POST_LIST_HEADER_TIP_IS_SHOW, true);
        mAdapterData = new AdapterData();
        mAdapterData.addAtLast("tip", new TipData(isShowTip, FrameworksStringUtils.getInstance().getString(R.string.favourite_post_public_tips)));
        mAdapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight()));
        mAdapterData.addAtLast("post", new PostData(true, PostView.Mode.FAVOURITE));
        mAdapterData.addAtLast("footer", new FooterData(false));

        mAdapter = new BaseCommunityAdapter(this, "FavouritePostList");
        mAdapter.setData(mAdapterData);
        mAdapter.setOnClickTipViewListener(new BaseCommunityAdapter.IOnClickTipViewListener() {
            @Override
            public void onCloseClick() {
                SharedPreferenceUtils.setBoolean(CommunityAppConstants.Key.FAVOURITE_POST_LIST_HEADER_TIP_IS_SHOW, false);
                // The tip is the list's first row: the list learns that it is gone, and the posts move up.
                mAdapterData.get("tip").setVisible(false);
                mAdapter.notifyItemRemoved(0);
            }
        });

        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                mGetNewPostsEventId = FrameworksApplication.getInstance().getEventId();
                CommunityController.getInstance().getUserLikePostsBean(mGetNewPostsEventId, mUserId, 1);
            }

            @Override
            public void onLoadMoreData() {
                mGetMorePostsEventId = FrameworksApplication.getInstance().getEventId();
                CommunityController.getInstance().getUserLikePostsBean(mGetMorePostsEventId, mUserId, mAdapterData.getCurrentPage() + 1);
            }

            @Override
            public void onItemDeleted() {
                onDataChanged(0);
            }
        });

        mRefreshLayout.beginRefreshing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        mDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        mDelegate.destroy();
        super.onDestroyByFrameworks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserLikePostsBeanEvent(CommunityGetUserLikePostsBeanEvent event) {
        boolean isRefresh = event.getEventId() == mGetNewPostsEventId;
        if (!isRefresh && event.getEventId() != mGetMorePostsEventId) {
            return;
        }
        int size = event.getUserLikePostsBean() != null ? event.getUserLikePostsBean().getPosts().size() : 0;
        if (event.getErrorCode() == 0) {
            if (isRefresh) {
                AdapterUtils.setPostData(mAdapter, "post", event.getUserLikePostsBean().getPosts());
            } else {
                AdapterUtils.addPostData(mAdapter, "post", event.getUserLikePostsBean().getPosts());
            }
            mAdapterData.setCurrentPage(event.getUserLikePostsBean().getPage());
        } else {
            CommunityUtils.showErrorToast(this, event);
        }
        AdapterUtils.setFooterStatus(mAdapter, size, event, isRefresh);
        if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
            mDelegate.stopRefreshingOrLoading(isRefresh);
        }
        onDataChanged(event.getErrorCode());
    }

    private void onDataChanged(int errorCode) {
        boolean isEmpty = AdapterUtils.isDataEmpty(mAdapter, "post");
        AdapterUtils.setVisible(mAdapter, "footer", !isEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isEmpty, mAdapter, errorCode);
    }
}
