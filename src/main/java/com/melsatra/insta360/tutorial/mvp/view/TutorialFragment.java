/*
 * Shows the tutorial items of one category as a list with pull-to-refresh and load-more.
 * newInstance puts the category id in the arguments, and onCreateByFragment builds a presenter for
 * it. The view then shows data the presenter already holds, or asks it to load. First loads,
 * refreshes and load-mores all end in onLoadDataFinish. That routes to displayResult, which stops
 * the refresh indicators and shows the list, an empty page, or an error page with a toast. The
 * container calls scrollToTop and refresh from its tab strip.
 */
package com.melsatra.insta360.tutorial.mvp.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.RefreshViewHolder;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.ui.widget.EmptyView;
import com.melsatra.insta360.tutorial.R;
import com.melsatra.insta360.tutorial.analytics.server.TutorialStatisticsUtil;
import com.melsatra.insta360.tutorial.analytics.umeng.TutorialUmengAnalytics;
import com.melsatra.insta360.tutorial.module.Tutorial;
import com.melsatra.insta360.tutorial.mvp.TutorialContract;
import com.melsatra.insta360.tutorial.mvp.presenter.TutorialPresenterImpl;

public class TutorialFragment extends FrameworksFragment implements TutorialContract.ITutorialView {

    private static final Logger sLogger = Logger.getLogger(TutorialFragment.class);
    private static final String KEY_CATEGORY_ID = "category_id";

    private EmptyView mEmptyView;
    private RecyclerView mRecyclerView;
    private BGARefreshLayout mRefreshLayout;
    private TutorialContract.ITutorialPresenter mPresenter;
    private TutorialItemAdapter mAdapter;
    private RefreshViewHolder mRefreshViewHolder;
    private long mCategoryId;

    public static TutorialFragment newInstance(long categoryId) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CATEGORY_ID, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    public void refresh() {
        // Refresh goes through the layout, whose delegate then calls the presenter, so the header
        // animation and the load start together. It is skipped while a load runs or before the
        // view exists.
        if (mPresenter.isLoading() || mRefreshLayout == null) {
            return;
        }
        mRefreshLayout.beginRefreshing();
        TutorialStatisticsUtil.recordPullToRefresh();
    }

    @Override
    public void onCreateByFragment(@Nullable Bundle savedInstanceState) {
        super.onCreateByFragment(savedInstanceState);
        // The fragment must be created through newInstance; without arguments no category id is
        // read and no presenter is built.
        if (getArguments() == null) {
            sLogger.e("argument is null");
            return;
        }
        mCategoryId = getArguments().getLong(KEY_CATEGORY_ID);
        mPresenter = new TutorialPresenterImpl(this, mCategoryId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.tutorial_recycler_view);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.tutorial_refresh_view);
        mEmptyView = (EmptyView) view.findViewById(R.id.tutorial_empty_view);
        // 设置空页面,默认为加载状态
        mEmptyView.setStatus(EmptyView.Status.LOADING);
        mEmptyView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the error page returns to the loading state and reloads the first
                // page of items.
                mEmptyView.setStatus(EmptyView.Status.LOADING);
                mPresenter.loadItemList();
            }
        });
        mAdapter = new TutorialItemAdapter(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshViewHolder = new RefreshViewHolder(getContext(), true);
        mRefreshLayout.setRefreshViewHolder(mRefreshViewHolder);
        mRefreshLayout.setPullDownRefreshEnable(true);
        mRefreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                mPresenter.refreshData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false tells the layout there is nothing more to load, so no load-more
                // indicator stays running.
                if (mPresenter.hasMore()) {
                    mPresenter.loadMore();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.start();
        // Data the presenter already holds is shown at once as a success with error code 0,
        // instead of loading again.
        if (mPresenter.hasLoadData()) {
            displayResult(true, 0);
        } else {
            mPresenter.loadItemList();
        }
        TutorialUmengAnalytics.openSubTab(mCategoryId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新列表显示
        if (mPresenter.getTutorialItemCount() > 0 && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The id check skips the call that comes before the arguments are read, while mCategoryId
        // is still 0. The first showing is reported from onViewCreated instead.
        if (isVisibleToUser && mCategoryId != 0) {
            // 第一次展示界面时,调用无效,因为调用顺序为
            // 1. setUserVisibleHint(true)
            // 2. onCreate...
            // 3. onResume
            TutorialUmengAnalytics.openSubTab(mCategoryId);
        }
    }

    @Override
    public void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        mPresenter.destroy();
    }

    @Override
    public void onLoadDataFinish(boolean success, int errorCode) {
        displayResult(success, errorCode);
    }

    @Override
    public void setPresenter(TutorialContract.ITutorialPresenter presenter) {
        // use onCreate
    }

    private void displayResult(boolean success, int errorCode) {
        // Both indicators are ended because first loads, refreshes and load-mores all finish here.
        mRefreshLayout.endRefreshing();
        mRefreshLayout.endLoadingMore();
        if (success) {
            // When items exist, the adapter gets the presenter's whole list; with none, the empty
            // page shows instead.
            if (mPresenter.getTutorialItemCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setStatus(EmptyView.Status.EMPTY);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mAdapter.setDataList(mPresenter.getAdapterItemList());
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // A failure with no items shows an error page whose text depends on whether the
            // camera's access point is connected. A failure with items keeps the list. Either way
            // a toast follows, and it carries the error code only off the access point.
            if (mPresenter.getTutorialItemCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setStatus(EmptyView.Status.ERROR);
                if (Tutorial.getInstance().getDependency().isConnectCameraAp()) {
                    mEmptyView.setErrorText(FrameworksStringUtils.getInstance().getString(R.string.ap_network_error_toast));
                } else {
                    mEmptyView.setErrorText(FrameworksStringUtils.getInstance().getString(R.string.network_error));
                }
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
            InstaToast toast = new InstaToast();
            if (Tutorial.getInstance().getDependency().isConnectCameraAp()) {
                toast.setInfoText(FrameworksStringUtils.getInstance().getString(R.string.ap_network_error_toast))
                        .setType(InstaToast.Type.Info);
            } else {
                toast.setInfoText(FrameworksStringUtils.getInstance().getString(R.string.network_error))
                        .setErrorCode(errorCode);
            }
            ((FrameworksActivity) getActivity()).showToast(toast);
        }
    }

}
