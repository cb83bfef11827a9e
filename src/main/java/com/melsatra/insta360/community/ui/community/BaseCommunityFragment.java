/*
 * Abstract base for the community post-list tabs. It inflates a layout with login prompts, then
 * builds a PostCommunityDelegate whose refresh, load-more and item-deleted events go to abstract
 * methods that subclasses implement. The fragment is retained across configuration changes, and
 * the adapter is rebuilt whenever the host activity changes. A login-status listener stays
 * registered from creation to destruction and reloads data on each change. Resume and pause reach
 * the delegate only while the host's listener reports this fragment as the current one.
 */
package com.melsatra.insta360.community.ui.community;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

public abstract class BaseCommunityFragment extends FrameworksFragment {
    private static final Logger sLogger = Logger.getLogger(BaseCommunityFragment.class);

    protected RecyclerView mRecyclerView;
    protected BGARefreshLayout mRefreshLayout;
    BaseCommunityAdapter mAdapter;
    PostCommunityDelegate mDelegate;
    AdapterData mAdapterData;
    /**
     * The activity the current adapter was built for, compared in getAdapter to spot a new host.
     */
    private Activity mAdapterActivity;

    //当前最新用户
    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener = new ICommunityDependency.ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            // Login state changed, so the subclass reloads its data.
            initCommunityData();
        }
    };

    private BaseCommunityFragment.IBaseCommunityFragmentListener mBaseCommunityFragmentListener;

    @Override
    public void onCreateByFragment(@Nullable Bundle savedInstanceState) {
        super.onCreateByFragment(savedInstanceState);

        // The retained instance keeps mAdapterData across configuration changes. getAdapter then
        // hands it to a new adapter made for the new activity.
        setRetainInstance(true);

        // Registered once per fragment instance, not per view, and unregistered in
        // onDestroyByFrameworks.
        Community.getInstance().getCommunityDependency().registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Texts for the login prompt shown in this layout are filled in from
        // FrameworksStringUtils.
        View view = inflater.inflate(R.layout.fragment_new_hot_follow, container, false);

        TextView mTvLogin1 = ((TextView) view.findViewById(R.id.fragment_new_hot_follow_tv1));
        mTvLogin1.setText(FrameworksStringUtils.getInstance().getString(R.string.login_des_follow));
        TextView mTvLogin2 = ((TextView) view.findViewById(R.id.follow_fragment_signup_btn));
        mTvLogin2.setText(FrameworksStringUtils.getInstance().getString(R.string.register));
        TextView mTvLogin3 = ((TextView) view.findViewById(R.id.follow_fragment_login_btn));
        mTvLogin3.setText(FrameworksStringUtils.getInstance().getString(R.string.login));

        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.layout_refresh_home);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.community_hot_post_list);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new delegate is made on each view creation, while getAdapter reuses the adapter as
        // long as the host activity is the same. The host must be a FrameworksActivity for this
        // cast to hold.
        mDelegate = new PostCommunityDelegate((FrameworksActivity) getActivity(), mRecyclerView, mRefreshLayout, getAdapter(), new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                refreshData();
            }

            @Override
            public void onLoadMoreData() {
                loadMoreData();
            }

            @Override
            public void onItemDeleted() {
                // Deletion is reported to the subclass as operation type 0.
                onDataChanged(0);
            }
        });

        // Runs on every view creation, including the one after a configuration change.
        initCommunityData();
    }

    /**
     * Name handed to each new BaseCommunityAdapter.
     */
    abstract String getAdapterName();

    abstract String getTabName();

    abstract void initCommunityData();

    abstract void loadMoreData();

    abstract void refreshData();

    abstract void onDataChanged(int operationType);

    abstract String onFragmentStayEventName();

    abstract void stayAnalytics();

    @Override
    public void onResume() {
        super.onResume();
        // With no listener set, the delegate is never marked resumed.
        if (mBaseCommunityFragmentListener != null && mBaseCommunityFragmentListener.isCurrentBaseCommunityFragment(this)) {
            resume();
        }
    }

    @Override
    public void onPause() {
        // The delegate is paused before the framework's own pause runs.
        if (mBaseCommunityFragmentListener != null && mBaseCommunityFragmentListener.isCurrentBaseCommunityFragment(this)) {
            pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyByFrameworks() {
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        // After this, the null checks below turn scroll, resume and pause calls into no-ops.
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroyByFrameworks();
    }

    /**
     * Scrolls to position 0 with the item flush at the top.
     */
    public void scrollToHead() {
        if (mDelegate != null) {
            scrollTo(0);
        }
    }

    public void scrollTo(int position) {
        if (mDelegate != null) {
            mDelegate.scrollTo(position);
        }
    }

    public void scrollToHeadAndRefresh() {
        // The combined scroll-and-refresh step belongs to PostCommunityDelegate.
        if (mDelegate != null) {
            mDelegate.scrollToHeadAndRefresh();
        }
    }

    public void resume() {
        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    public void pause() {
        if (mDelegate != null) {
            mDelegate.onPause();
        }
    }

    public void toast(Integer errorCode, String msg) {
        // Skipped when the fragment is detached; the host must be a FrameworksActivity.
        if (getActivity() != null) {
            ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(msg).setErrorCode(errorCode));
        }
    }

    /**
     * Created again whenever the host activity changes. mAdapterData is handed over only when the
     * adapter is created, so later assignments do not reach the adapter.
     */
    private BaseCommunityAdapter getAdapter() {
        // After a rotation, the retained fragment sees a new activity that differs from
        // mAdapterActivity, so a new adapter is built and given the kept mAdapterData.
        if (mAdapter == null || mAdapterActivity != getActivity()) {
            if (mAdapter != null) {
                // The replaced adapter no longer hears events nor keeps its post views loading.
                mAdapter.unregister();
                mAdapter.clear();
            }
            mAdapterActivity = getActivity();
            mAdapter = new BaseCommunityAdapter(getActivity(), getAdapterName());
            mAdapter.setData(mAdapterData);
        }
        return mAdapter;
    }

    public void setBaseCommunityFragmentListener(IBaseCommunityFragmentListener listener) {
        mBaseCommunityFragmentListener = listener;
    }

    /**
     * Lets the host say which tab is showing, so only that tab's delegate is resumed or paused.
     */
    public interface IBaseCommunityFragmentListener {
        boolean isCurrentBaseCommunityFragment(BaseCommunityFragment f);
    }
}
