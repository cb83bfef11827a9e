/*
 * Wires a RecyclerView and a BGARefreshLayout to a BaseCommunityAdapter and turns user gestures
 * into data requests. A pull-down calls startRefresh, and scrolling down near the list end calls
 * startLoad. Each sets a busy flag, updates the footer and asks the IOnDataChangeListener for
 * data. The owner must then call stopRefreshingOrLoading to clear the flag, or every later request
 * of that kind is dropped. Scroll events and adapter events are also passed on to the optional
 * listeners and to the subclass hooks.
 */
package com.melsatra.insta360.community.ui.community;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.statistics.CommunityStatisticsRealTimeUtil;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.view.FooterView;
import com.melsatra.insta360.community.util.CommunityGridLayoutManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.RefreshViewHolder;

public class BaseCommunityDelegate implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Number of items from the end at which loading starts; with 20 items, the last fully visible
     * position must be above 17, so 18 or 19.
     */
    private static final int DEFAULT_LOAD_MORE_DISTANCE = 3;

    protected FrameworksActivity mActivity;
    protected RecyclerView mRecyclerView;
    protected BGARefreshLayout mRefreshLayout;
    protected BaseCommunityAdapter mAdapter;

    private IOnDataChangeListener mOnDataChangeListener;
    private IOnScrollListener mOnScrollListener;

    /**
     * Busy flags that keep refresh and load-more requests from overlapping; they are
     * package-visible so same-package subclasses can read them.
     */
    boolean mIsRefreshing;
    boolean mIsLoading;
    /**
     * Only toggled by onResume and onPause here.
     */
    boolean mIsResumed;

    GridLayoutManager mLayoutManager;

    public BaseCommunityDelegate(FrameworksActivity activity, final RecyclerView recyclerView, BGARefreshLayout refreshLayout,
                                 final BaseCommunityAdapter adapter, IOnDataChangeListener onDataChangeListener) {
        mActivity = activity;
        mRecyclerView = recyclerView;
        mRefreshLayout = refreshLayout;
        mAdapter = adapter;
        mIsResumed = false;

        mOnDataChangeListener = onDataChangeListener;

        // 初始化 RefreshLayout
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new RefreshViewHolder(mRecyclerView.getContext(), true));
        mRefreshLayout.setPullDownRefreshEnable(true);

        // 初始化 RecyclerView
        mLayoutManager = new CommunityGridLayoutManager(mRecyclerView.getContext(), adapter.getSpanCount());
        // Each item's width in grid columns comes from the adapter, out of the total set by
        // adapter.getSpanCount, so headers and posts can span different widths.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanByPosition(position);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A zero change duration makes updated items redraw at once instead of cross-fading.
        recyclerView.getItemAnimator().setChangeDuration(0);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                onRecyclerViewScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                onRecyclerViewScrolled(dx, dy);

                // 自动加载更多
                if (!mIsRefreshing && mLayoutManager.findLastCompletelyVisibleItemPosition() > mLayoutManager.getItemCount() - DEFAULT_LOAD_MORE_DISTANCE
                        && dy > 0 && ((FooterData) adapter.getData().get("footer")).get(0).getStatus() != FooterView.Status.NO_MORE) {
                    startLoad();
                }
            }
        });

        adapter.setBaseCommunityAdapterListener(new BaseCommunityAdapter.IBaseCommunityAdapterListener() {
            @Override
            public void onEmptyViewClickListener() {
                // Starts the layout's own refresh, so a tap on the empty view takes the same path
                // as a pull-down.
                mRefreshLayout.beginRefreshing();
            }

            @Override
            public void onBeforeDataSetChanged() {
                BaseCommunityDelegate.this.onBeforeDataSetChanged();
            }

            @Override
            public void onAfterDataSetChanged() {
                BaseCommunityDelegate.this.onAfterDataSetChanged();
            }

            @Override
            public void onItemDeleted() {
                if (mOnDataChangeListener != null) {
                    mOnDataChangeListener.onItemDeleted();
                }
            }
        });
    }

    /**
     * No-op hook that subclasses override to act around adapter data changes.
     */
    protected void onBeforeDataSetChanged() {
    }

    protected void onAfterDataSetChanged() {
    }

    public void onResume() {
        mIsResumed = true;
    }

    public void onPause() {
        mIsResumed = false;
    }

    /**
     * An offset of 0 puts the item flush with the top edge of the list.
     */
    public void scrollTo(int position) {
        mLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    protected void onRecyclerViewScrollStateChanged(int newState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onRecyclerViewScrollStateChanged(newState);
        }
    }

    protected void onRecyclerViewScrolled(int dx, int dy) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onRecyclerViewScrolled(dx, dy);
        }
    }

    /**
     * The pull is recorded for statistics before the data request starts.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // 埋点：下拉刷新
        CommunityStatisticsRealTimeUtil.getInstance().recordPullToRefresh();
        // 刷新数据
        startRefresh();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false leaves the layout's own load-more unused; loading more is driven by the
        // scroll listener instead.
        return false;
    }

    /**
     * Ignored while a refresh is running. The footer is set to EMPTY, which is not NO_MORE, so
     * scroll loading can start again after the refresh.
     */
    protected void startRefresh() {
        if (mIsRefreshing) {
            return;
        }

        mIsRefreshing = true;
        AdapterUtils.setFooterStatus(mAdapter, FooterView.Status.EMPTY);

        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onRefreshData();
        }
    }

    /**
     * Ends the layout's refresh indicator as well as clearing the flag.
     */
    private void stopRefresh() {
        mRefreshLayout.endRefreshing();
        mIsRefreshing = false;
    }

    /**
     * Rejected while either request is running, so a load never overlaps a refresh.
     */
    protected void startLoad() {
        if (mIsLoading || mIsRefreshing) {
            return;
        }

        mIsLoading = true;
        AdapterUtils.setFooterStatus(mAdapter, FooterView.Status.LOADING);

        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onLoadMoreData();
        }
    }

    /**
     * Only clears the flag; the footer keeps whatever status the data owner sets.
     */
    private void stopLoading() {
        mIsLoading = false;
    }

    /**
     * isHead true ends a refresh, false ends a load-more; one call is needed after each request
     * finishes or fails.
     */
    public void stopRefreshingOrLoading(boolean isHead) {
        if (isHead) {
            stopRefresh();
        } else {
            stopLoading();
        }
    }

    /**
     * Nothing to release here; subclasses may override.
     */
    public void destroy() {

    }

    public void setOnScrollListener(IOnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public interface IOnScrollListener {
        void onRecyclerViewScrollStateChanged(int newState);

        void onRecyclerViewScrolled(int dx, int dy);
    }

    public interface IOnDataChangeListener {
        void onRefreshData();

        void onLoadMoreData();

        void onItemDeleted();
    }
}
