/*
 * Lets the user pick a Facebook share target from three tabs (timeline, groups, pages) shown in a
 * ViewPager with a TabLayout. Every tab selection goes through requestPermission, which either
 * loads that tab's list at once or first asks for the tab's Facebook permission. If the request
 * fails or is cancelled, the tab jumps back to the last tab that loaded. The inherited cached
 * selection is serialized to JSON and placed in each new sub-fragment's arguments. Its GroupKey
 * also decides which tab is preselected. getCurrentSelectParamsItem asks the fragment under the
 * selected tab for its chosen item.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui.ThirdPlatformParamsSelectFragment;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;

import java.util.ArrayList;
import java.util.List;

public class FbParamsSelectFragment extends ThirdPlatformParamsSelectFragment {
    private static Logger sLogger = Logger.getLogger(FbParamsSelectFragment.class);

    private List<FbSubParamsFragment> mFbSubParamsFragments;
    private TabLayout mTabLayout;
    /**
     * Index of the last tab whose list was allowed to load. Tabs revert to it when a permission
     * request fails or is cancelled. It starts at 0, the timeline tab, which needs no permission.
     */
    private int mLastTabPosition;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass's returned view is discarded; only the layout inflated below is shown.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_third_platform_params_select_fb, container, false);

        mTabLayout = rootView.findViewById(R.id.fragment_third_party_params_select_fb_tab);
        ViewPager viewPager = rootView.findViewById(R.id.fragment_third_party_params_select_fb_view_pager);

        mLastTabPosition = 0;

        String timeline = FrameworksStringUtils.getInstance().getString(R.string.share_to_timeline);
        String page = FrameworksStringUtils.getInstance().getString(R.string.share_to_pages);
        // Title order must match the fragment list order below, because getPageTitle and getItem
        // both index by the same position.
        String[] mTitles = {timeline, FrameworksStringUtils.getInstance().getString(R.string.share_to_groups), page};

        mFbSubParamsFragments = new ArrayList<>();
        // restoredOr hands back the instance the child FragmentManager already holds after
        // recreation. The pager and this list then refer to the same fragments that are actually
        // displayed.
        mFbSubParamsFragments.add(restoredOr(new FbSubParamsTimelineFragment()));
        mFbSubParamsFragments.add(restoredOr(new FbSubParamsGroupFragment()));
        mFbSubParamsFragments.add(restoredOr(new FbSubParamsPageFragment()));

        for (FbSubParamsFragment fbSubParamsFragment : mFbSubParamsFragments) {
            Bundle args = new Bundle();
            // Only fragments not yet added get the cached selection as arguments. Restored ones
            // keep the arguments they were given before.
            if (mCacheSelectParamsItem != null && !fbSubParamsFragment.isAdded()) {
                args.putString("third_platform_param", mCacheSelectParamsItem.toJson().toString());
                fbSubParamsFragment.setArguments(args);
            }
        }

        // With only three pages, a limit of 3 keeps every page alive, so loaded lists and
        // selections survive tab switches.
        viewPager.setOffscreenPageLimit(3);
        // With autoRefresh set to true, the TabLayout rebuilds its tabs when the adapter is set
        // afterwards, taking titles from getPageTitle.
        mTabLayout.setupWithViewPager(viewPager, true);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFbSubParamsFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFbSubParamsFragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }
        });

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Programmatic selects, such as the revert in onError and onCancel, also arrive
                // here and run the permission check again.
                requestPermission(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        if (mCacheSelectParamsItem != null) {
            FbParamsItemItem fbParamsItemItem = (FbParamsItemItem) mCacheSelectParamsItem;
            FbParamsItemItem.GroupKey groupKey = fbParamsItemItem.getGroupKey();
            // The GroupKey ordinal is used directly as the tab index, so the enum order must match
            // the list order. For example, ordinal 2 selects the third tab, Pages.
            final TabLayout.Tab tab = mTabLayout.getTabAt(groupKey.ordinal());
            if (tab != null) {
                // Selection is deferred by 100 ms through a Handler on the calling thread's looper
                // instead of happening during view creation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tab.select();
                        // Tab 0 is already selected by default, so select() only fires
                        // onTabReselected; the permission check and load are triggered by hand
                        // here.
                        if (tab.getPosition() == 0) {
                            requestPermission(tab.getPosition());
                        }
                    }
                }, 100);
            }
        }

        return rootView;
    }

    private void requestPermission(final int position) {
        final FbSubParamsFragment fbSubParamsFragment = mFbSubParamsFragments.get(position);
        // If the tab already has permission, record it as the fallback position and load its list.
        if (fbSubParamsFragment.hasPermission()) {
            mLastTabPosition = position;
            fbSubParamsFragment.onSelect();
        } else {
            fbSubParamsFragment.requirePermission(new FbSubParamsFragment.IRequirePermissionListener() {
                @Override
                public void onSuccess() {
                    // The auth result can come back after the activity is gone, so the tab state
                    // is only touched while the activity is alive.
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        mLastTabPosition = position;
                        fbSubParamsFragment.onSelect();
                    }
                }

                @Override
                public void onError(int errorCode) {
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        // Selecting the previous tab fires onTabSelected again. That tab normally
                        // passes hasPermission and just reloads if needed. For example, on the
                        // timeline, tapping Pages and then declining returns to tab 0.
                        mTabLayout.getTabAt(mLastTabPosition).select();
                    }
                }

                @Override
                public void onCancel() {
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        mTabLayout.getTabAt(mLastTabPosition).select();
                    }
                }
            });

        }
    }

    private FbSubParamsFragment restoredOr(FbSubParamsFragment created) {
        // Matches on the exact class and returns the first hit. The freshly created instance is
        // discarded when a restored one exists.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.getClass() == created.getClass()) {
                return (FbSubParamsFragment) fragment;
            }
        }
        return created;
    }

    @Override
    public IThirdPlatformApi.Platform getPlatform() {
        return IThirdPlatformApi.Platform.FACEBOOK;
    }

    @Override
    public ISelectParamsItem getCurrentSelectParamsItem() {
        // The result comes from whichever tab is showing, not from the tab that last loaded
        // successfully.
        return mFbSubParamsFragments.get(mTabLayout.getSelectedTabPosition()).getCurrentSelectParamsItem();
    }
}
