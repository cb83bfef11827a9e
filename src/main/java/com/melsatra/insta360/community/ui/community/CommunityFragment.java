package com.melsatra.insta360.community.ui.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.event.CommunityUnReadActionEvent;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.statistics.CommunityUsageStatisticsUtils;
import com.melsatra.insta360.community.ui.user.BackgroundTaskController;
import com.melsatra.insta360.community.ui.user.MessageActivity;
import com.melsatra.insta360.community.ui.user.MessageMainLandActivity;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.util.RedCircleSpan;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityFragment extends FrameworksFragment implements Community.ICommunityFragmentScrollToTopAndRefresh {

    private static final String ANALYTICS_ENTRY = "Explore";

    private FloatingActionButton mFabPost;
    private ImageView mIvAvatar;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private BaseCommunityFragment[] mFragments;
    private ImageView mIvMessage;
    private TextView mTvMessageCount;
    private boolean mEntryMessageFlag;

    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener = new ICommunityDependency.ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            updateUI(mFragments[mViewPager.getCurrentItem()]);
        }
    };

    @Override
    public void onCreateByFragment(@Nullable Bundle savedInstanceState) {
        super.onCreateByFragment(savedInstanceState);
        mEntryMessageFlag = false;
        Community.getInstance().registerCommunityFragmentScrollToTopAndRefresh(this);
        Community.getInstance().getCommunityDependency().registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commuinty, null, false);
        mViewPager = (ViewPager) view.findViewById(R.id.community_fragment_container);
        mTabLayout = (TabLayout) view.findViewById(R.id.community_fragment_tabs);
        mIvAvatar = (ImageView) view.findViewById(R.id.community_fragment_tab_avatar);
        mIvMessage = (ImageView) view.findViewById(R.id.community_fragment_tab_iv_message);
        mTvMessageCount = (TextView) view.findViewById(R.id.community_fragment_tab_message);
        mFabPost = (FloatingActionButton) view.findViewById(R.id.community_fragment_post);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerMessageBroadcast();

        final BaseCommunityFragment.IBaseCommunityFragmentListener baseCommunityFragmentListener = new BaseCommunityFragment.IBaseCommunityFragmentListener() {
            @Override
            public boolean isCurrentBaseCommunityFragment(BaseCommunityFragment fragment) {
                return !isHidden()
                        && mViewPager.getAdapter() != null
                        && (fragment == ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem()));
            }
        };

        FollowFragment followFragment = FollowFragment.newInstance();
        followFragment.setBaseCommunityFragmentListener(baseCommunityFragmentListener);

        HotFragment hotFragment = HotFragment.newInstance();
        hotFragment.setBaseCommunityFragmentListener(baseCommunityFragmentListener);

        NewFragment newFragment = NewFragment.newInstance();
        newFragment.setBaseCommunityFragmentListener(baseCommunityFragmentListener);

        mFragments = new BaseCommunityFragment[]{
                followFragment,
                hotFragment,
                newFragment,
        };

        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                BaseCommunityFragment fragment = (BaseCommunityFragment) super.instantiateItem(container, position);
                fragment.setBaseCommunityFragmentListener(baseCommunityFragmentListener);
                mFragments[position] = fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return ((BaseCommunityFragment) getItem(position)).getTabName();
            }
        });
        mViewPager.setOffscreenPageLimit(mFragments.length - 1);

        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.getTabAt(1).select();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
                    if (i == tab.getPosition()) {
                        mFragments[i].resume();
                    } else {
                        mFragments[i].pause();
                    }
                }

                AnalyticsTabSelect(tab.getPosition(), false);
                mFragments[tab.getPosition()].stayAnalytics();
                updateUI(mFragments[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                mFragments[tab.getPosition()].scrollToHead();

                AnalyticsTabSelect(tab.getPosition(), true);
            }
        });

        mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommunityUtils.checkLogin(getActivity())) {
                    UserHomeActivity.launch(getActivity(), Community.getInstance().getCommunityDependency().getLoginUserId(), Community.getInstance().getCommunityDependency().getLoginUserAccount(), "HomePage");
                }
            }
        });
        mIvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityUmengAnalytics.Message_ClickMessage(Community.getInstance().getCommunityDependency().getMessageCount() + BackgroundTaskController.getInstance().getUnReadNotificationCount());
                if (CommunityUtils.checkLogin(getActivity())) {
                    if (Community.getInstance().getCommunityDependency().isMainLand()) {
                        MessageMainLandActivity.launch(getActivity(), ANALYTICS_ENTRY);
                    } else {
                        MessageActivity.launch(getActivity(), ANALYTICS_ENTRY);
                    }
                } else {
                    // 请求登录
                    mEntryMessageFlag = true;
                }
            }
        });
        mFabPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostShareActivity.launch(getActivity(), null, ANALYTICS_ENTRY);
                CommunityUmengAnalytics.Community_ClickUploadFAB(ANALYTICS_ENTRY);
                CommunityUmengAnalytics.Community_ExploreSubmmit();
            }
        });

        updateUI(mFragments[mViewPager.getCurrentItem()]);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEntryMessageFlag && !Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            if (Community.getInstance().getCommunityDependency().isMainLand()) {
                MessageMainLandActivity.launch(getActivity(), ANALYTICS_ENTRY);
            } else {
                MessageActivity.launch(getActivity(), ANALYTICS_ENTRY);
            }
        }
        mEntryMessageFlag = false;
    }

    @Override
    public void onPause() {
        CommunityUsageStatisticsUtils.saveRecord();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterMessageBroadcast();
    }

    @Override
    public void onDestroyByFrameworks() {
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        Community.getInstance().unregisterCommunityFragmentScrollToTopAndRefresh(this);
        super.onDestroyByFrameworks();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (mViewPager != null && mFragments != null) {
            if (hidden) {
                CommunityUsageStatisticsUtils.saveRecord();
                mFragments[mViewPager.getCurrentItem()].pause();
            } else {
                mFragments[mViewPager.getCurrentItem()].resume();
                mFragments[mViewPager.getCurrentItem()].stayAnalytics();
            }
        }
    }

    @Override
    public void scrollToTopAndRefresh() {
        mFragments[mTabLayout.getSelectedTabPosition()].scrollToHeadAndRefresh();
    }

    private void AnalyticsTabSelect(int position, boolean isReselect) {
        switch (position) {
            case 0:
                CommunityUmengAnalytics.Community_ClickFollowTab(isReselect);
                break;
            case 1:
                CommunityUmengAnalytics.Community_ClickHotTab(isReselect);
                break;
            case 2:
                CommunityUmengAnalytics.Community_ClickNewTab(isReselect);
                break;
        }
    }

    private void updateUI(BaseCommunityFragment fragment) {
        CommunityUtils.setAvatar(getActivity(),
                Community.getInstance().getCommunityDependency().isLoginUserNull() ? null : Community.getInstance().getCommunityDependency().getLoginUserAvatarUrl(),
                mIvAvatar, 24);
        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            mTvMessageCount.setText("");
        } else {
            int unreadCount = BackgroundTaskController.getInstance().getUnReadNotificationCount() + Community.getInstance().getCommunityDependency().getMessageCount();
            if (Community.getInstance().getCommunityDependency().isMainLand()) {
                unreadCount = 0;
            }
            if (unreadCount == 0) {
                mTvMessageCount.setText("");
            } else {
                SpannableString spannableString = new SpannableString(",");
                spannableString.setSpan(new RedCircleSpan(CommunityUtils.getCommunityMessageCountFormat(unreadCount), 0), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mTvMessageCount.setText(spannableString);
            }
        }
        if (fragment != null && (fragment instanceof FollowFragment)) {
            if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
                mFabPost.setVisibility(View.GONE);
            } else {
                mFabPost.setVisibility(View.VISIBLE);
            }
        } else {
            mFabPost.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUnReadActionEvent(CommunityUnReadActionEvent event) {
        updateUI(mFragments[mViewPager.getCurrentItem()]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUserUpdateEvent(CommunityUserUpdateEvent event) {
        if (CommunityUtils.isMySelf(event.getUserId())) {
            updateUI(mFragments[mViewPager.getCurrentItem()]);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityNotificationUnReadCountChangeEvent(CommunityNotificationUnReadCountChangeEvent event) {
        updateUI(mFragments[mViewPager.getCurrentItem()]);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(Community.getInstance().getCommunityDependency().getMessageCountBroadcastAction())) {
                updateUI(mFragments[mViewPager.getCurrentItem()]);
            }
        }
    };

    private void registerMessageBroadcast() {
        IntentFilter intentFilter = new IntentFilter(Community.getInstance().getCommunityDependency().getMessageCountBroadcastAction());
        LocalBroadcastManager.getInstance(FrameworksApplication.getInstance()).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unRegisterMessageBroadcast() {
        LocalBroadcastManager.getInstance(FrameworksApplication.getInstance()).unregisterReceiver(broadcastReceiver);
    }

}
