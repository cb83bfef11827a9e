/*
 * Hosts the tutorial screen, a tab strip over a ViewPager with one TutorialFragment page per
 * category that the presenter supplies. The presenter is created in onCreateByFragment and started
 * once the views exist. It reports back through onLoadCategoryListFinish, which shows an empty or
 * error state, attaches the pager adapter on the first success, or rebuilds the pages when the
 * category set changed. The shared Tutorial instance holds a new-items flag: this fragment clears
 * it while shown and sets it while hidden if unread content exists. Statistics records are
 * uploaded when the view is created and saved when it is destroyed.
 */
package com.melsatra.insta360.tutorial.mvp.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.ui.widget.EmptyView;
import com.melsatra.insta360.frameworks.ui.widget.PagerSlidingTabStrip;
import com.melsatra.insta360.tutorial.R;
import com.melsatra.insta360.tutorial.analytics.server.TutorialStatisticsUtil;
import com.melsatra.insta360.tutorial.analytics.umeng.TutorialUmengAnalytics;
import com.melsatra.insta360.tutorial.module.Tutorial;
import com.melsatra.insta360.tutorial.mvp.TutorialContainerContract;
import com.melsatra.insta360.tutorial.mvp.presenter.TutorialContainerPresenterImpl;

public class TutorialContainerFragment extends FrameworksFragment implements TutorialContainerContract.ITutorialContainerView {

    private static final Logger sLogger = Logger.getLogger(TutorialContainerFragment.class);

    private PagerSlidingTabStrip mTab;
    private ViewPager mViewPager;
    private View mTabMoreCover;
    private EmptyView mEmptyView;
    private TutorialContainerContract.ITutorialContainerPresenter mPresenter;
    private PagerAdapter mPagerAdapter;

    @Override
    public void onCreateByFragment(@Nullable Bundle savedInstanceState) {
        super.onCreateByFragment(savedInstanceState);
        // Created before any view exists, so onViewCreated and the hidden-state callbacks can rely
        // on it.
        mPresenter = new TutorialContainerPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_container, container, false);
        mTab = (PagerSlidingTabStrip) view.findViewById(R.id.tutorial_tab);
        mViewPager = (ViewPager) view.findViewById(R.id.tutorial_view_pager);
        mTabMoreCover = view.findViewById(R.id.tutorial_tab_more_cover);
        mEmptyView = (EmptyView) view.findViewById(R.id.tutorial_empty_view);
        // Opening the screen counts as seeing new content, so the new-item flag is cleared.
        Tutorial.getInstance().notifyNewItem(false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before start: it creates mPagerAdapter, and onLoadCategoryListFinish
        // ignores any result while the adapter is null.
        initView();
        mPresenter.start();
        TutorialUmengAnalytics.enterTutorial();
        TutorialStatisticsUtil.uploadRecords();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, loaded content is marked read and the flag is cleared. When hidden,
        // the flag is set if the presenter has unread items, or if nothing has loaded yet and
        // Tutorial reports new content from before the load.
        if (!hidden) {
            TutorialUmengAnalytics.enterTutorial();
            if (mPresenter.hasLoadData()) {
                mPresenter.read();
            }
            Tutorial.getInstance().notifyNewItem(false);
        } else if (hidden && (mPresenter.hasNew() || !mPresenter.hasLoadData() && Tutorial.getInstance().hasNewBeforeLoad())) {
            Tutorial.getInstance().notifyNewItem(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TutorialStatisticsUtil.saveRecord();
    }

    @Override
    public void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        mPresenter.destroy();
    }

    @Override
    public void onLoadCategoryListFinish(boolean success, int errorCode, boolean categoryChanged) {
        // Results that arrive before initView created the adapter are only logged.
        if (mPagerAdapter == null) {
            sLogger.d("onLoadDataSuccess mPagerAdapter is null ");
            return;
        }
        if (success) {
            // A successful load with zero categories shows the empty state instead of a pager.
            if (mPresenter.getCategoryCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setStatus(EmptyView.Status.EMPTY);
            } else {
                // 显示加载更多分类图标
                if (mPresenter.getCategoryCount() > 3) {
                    mTabMoreCover.setVisibility(View.VISIBLE);
                } else {
                    mTabMoreCover.setVisibility(View.GONE);
                }
                mEmptyView.setVisibility(View.GONE);
                // The adapter is attached only on the first successful load; later loads refresh
                // it in place.
                if (mViewPager.getAdapter() == null) {
                    mViewPager.setAdapter(mPagerAdapter);
                    mTab.setViewPager(mViewPager);
                } else {
                    if (categoryChanged) {
                        // A changed category set bumps the generation, which changes every
                        // getItemId, and marks the pages stale so getItemPosition returns
                        // POSITION_NONE during this notify. The flag is reset right after, so
                        // later notifies keep the existing pages.
                        mPagerAdapter.mGeneration++;
                        mPagerAdapter.mPagesStale = true;
                    }
                    mPagerAdapter.notifyDataSetChanged();
                    mPagerAdapter.mPagesStale = false;
                    if (categoryChanged) {
                        mTab.notifyDataSetChanged();
                    }
                }
                // While hidden, unread items raise the flag; while shown, they are marked read at
                // once.
                if (isHidden() && mPresenter.hasNew()) {
                    Tutorial.getInstance().notifyNewItem(true);
                } else if (!isHidden()) {
                    mPresenter.read();
                }
            }
        } else {
            // On failure, an empty pager gets an error page whose text depends on whether the
            // camera's access point is connected, while a filled pager stays visible. Either way a
            // toast reports the error, with the error code only off the access point.
            if (mPresenter.getCategoryCount() == 0) {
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

    @Override
    public void setPresenter(TutorialContainerContract.ITutorialContainerPresenter presenter) {
        // no use
    }

    private void initView() {
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        mEmptyView.setStatus(EmptyView.Status.LOADING);
        // Retrying from the error page returns to the loading state and reloads the categories.
        mEmptyView.setOnErrorClickListener(v -> {
            mEmptyView.setStatus(EmptyView.Status.LOADING);
            mPresenter.loadCategoryList();
        });
        // Lets code outside this fragment make the current page scroll up and refresh; nothing
        // happens before the pager has set a primary page.
        Tutorial.getInstance().setRefreshTutorialListener(() -> {
            if (mPagerAdapter != null && mPagerAdapter.getCurrentFragment() != null) {
                mPagerAdapter.getCurrentFragment().scrollToTop();
                mPagerAdapter.getCurrentFragment().refresh();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each tab switch is recorded against the category id at the new position.
                TutorialStatisticsUtil.recordTabSwitch(mPresenter.getCategoryId(position));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Pager adapter backed by the presenter's category list, with one TutorialFragment per
     * category. It also answers the tab strip's red-dot and reselect callbacks and keeps track of
     * the primary page.
     */
    private class PagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.RedDotProvider, PagerSlidingTabStrip.ReselectListener {

        private TutorialFragment mCurrentFragment;
        // Bumped when the category set changes, so that pages of the old set are not reused.
        private int mGeneration;
        /**
         * True only during the notifyDataSetChanged that follows a category change, so that every
         * existing page is dropped.
         */
        private boolean mPagesStale;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public TutorialFragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public int getCount() {
            return mPresenter.getCategoryCount();
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialFragment.newInstance(mPresenter.getCategoryId(position));
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter finds existing page fragments by this id, so putting the
            // generation in the upper 32 bits gives new ids after a change. For example,
            // generation 2 at position 1 gives 8589934593, where generation 1 gave 4294967297.
            return ((long) mGeneration << 32) | position;
        }

        @Override
        public int getItemPosition(Object object) {
            return mPagesStale ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mPresenter.getCategoryName(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page the pager treats as current, for reselect and the refresh listener.
            super.setPrimaryItem(container, position, object);
            mCurrentFragment = (TutorialFragment) object;
        }

        @Override
        public boolean hasRedDot(int position) {
            // A category with unread items shows a dot unless it is the current page. Asking about
            // the current page marks that category read, so its dot clears while the user is on
            // that tab.
            if (mPresenter.categoryHasNew(position)) {
                if (mViewPager.getCurrentItem() == position) {
                    mPresenter.readCategory(position);
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReselect(int position) {
            // Tapping the current tab again scrolls its page to the top and starts a refresh.
            mCurrentFragment.scrollToTop();
            mCurrentFragment.refresh();
        }
    }
}
