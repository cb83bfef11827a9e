package com.melsatra.insta360.community.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.statistics.CommunityUsageStatisticsUtils;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.RedCircleSpan;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity extends FrameworksActivity {

    private static final String KEY_ENTRY = "KEY_ENTRY";

    public static void launch(Context context, String entry) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(KEY_ENTRY, entry);
        context.startActivity(intent);
    }

    private HeaderBar mHeaderBar;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private Fragment[] mFragments;

    //数组+index
    private final static int TAB_COUNT = 2;
    private final static int TAB_INDEX_NOTIFICATION = 0;
    private final static int TAB_INDEX_MESSAGE = 1;
    private final String[] mFragmentsTabName = new String[]{
            FrameworksStringUtils.getInstance().getString(R.string.community_notification),
            FrameworksStringUtils.getInstance().getString(R.string.community_message)
    };

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_message);

        //是否缺省页标志
        boolean isNotifi = SharedPreferenceUtils.getBoolean("community_message_in_notification_tab", true);
        int selectTab = isNotifi ? TAB_INDEX_NOTIFICATION : TAB_INDEX_MESSAGE;
        //埋点
        CommunityUmengAnalytics.Message_Enter(getIntent().getStringExtra(KEY_ENTRY),
                BackgroundTaskController.getInstance().getUnReadNotificationCount() + Community.getInstance().getCommunityDependency().getMessageCount(),
                selectTab == TAB_INDEX_MESSAGE ? "TAB_MESSAGE" : "TAB_NOTIFICATION");

        registerMessageBroadcast();

        mViewPager = (ViewPager) findViewById(R.id.community_message_view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.community_message_tab_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.community_message_header_bar);
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.my_notification));

        Fragment messageFragment = Community.getInstance().getCommunityDependency().getMessageFragment();
        NotificationFragment mNotificationFragment = NotificationFragment.newInstance(isNotifi);
        mFragments = new Fragment[TAB_COUNT];
        mFragments[TAB_INDEX_NOTIFICATION] = mNotificationFragment;
        mFragments[TAB_INDEX_MESSAGE] = messageFragment;

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getTitle(position);
            }
        });
        mViewPager.setOffscreenPageLimit(TAB_COUNT);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //埋点
                if (tab.getPosition() == TAB_INDEX_NOTIFICATION) {
                    CommunityUmengAnalytics.Message_EnterNotificationTab(BackgroundTaskController.getInstance().getUnReadNotificationCount(), true);
                    CommunityUmengAnalytics.Message_ClickNotificationTab(BackgroundTaskController.getInstance().getUnReadNotificationCount());
                    mNotificationFragment.init();
                } else {
                    CommunityUmengAnalytics.Message_EnterPrivateMessageListTab("Explore", Community.getInstance().getCommunityDependency().getMessageCount());
                    CommunityUmengAnalytics.Message_ClickPrivateMessageListTab(Community.getInstance().getCommunityDependency().getMessageCount());
                }
                updateTabs();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //埋点
                if (tab.getPosition() == TAB_INDEX_NOTIFICATION) {
                    CommunityUmengAnalytics.Message_ClickNotificationTab(BackgroundTaskController.getInstance().getUnReadNotificationCount());
                } else {
                    CommunityUmengAnalytics.Message_ClickPrivateMessageListTab(Community.getInstance().getCommunityDependency().getMessageCount());
                }
            }
        });
        if (selectTab == TAB_INDEX_MESSAGE) {
            CommunityUmengAnalytics.Message_EnterPrivateMessageListTab("Explore", Community.getInstance().getCommunityDependency().getMessageCount());
            mTabLayout.getTabAt(selectTab).select();
        }

        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
            if (tabAt == null) {
                continue;
            }
            TextView tabView = new TextView(this);
            tabView.setTextColor(getResources().getColor(R.color.community_black_light));
            tabView.setGravity(Gravity.CENTER);
            tabView.setText(getTitle(i));

            tabAt.setCustomView(tabView);
        }

        updateTabs();
        Community.getInstance().getCommunityDependency().registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommunityUsageStatisticsUtils.setNotificationEnterTime();
    }

    @Override
    protected void onPause() {
        CommunityUsageStatisticsUtils.recordNotificationEvent();
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        SharedPreferenceUtils.setBoolean("community_message_in_notification_tab", mTabLayout.getSelectedTabPosition() == TAB_INDEX_NOTIFICATION);
        super.onDestroyByFrameworks();
        unRegisterMessageBroadcast();
    }

    private CharSequence getTitle(int position) {
        if (position == TAB_INDEX_NOTIFICATION) {
            int unreadNotificationCount = BackgroundTaskController.getInstance().getUnReadNotificationCount();
            if (unreadNotificationCount == 0) {
                return mFragmentsTabName[TAB_INDEX_NOTIFICATION];
            } else {
                SpannableString spannableString = new SpannableString(mFragmentsTabName[TAB_INDEX_NOTIFICATION] + ",");
                int len = mFragmentsTabName[TAB_INDEX_NOTIFICATION].length();
                spannableString.setSpan(new RedCircleSpan(CommunityUtils.getCommunityMessageCountFormat(unreadNotificationCount), 0), len, len + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        } else {
            int messageCount = Community.getInstance().getCommunityDependency().getMessageCount();
            if (messageCount == 0) {
                return mFragmentsTabName[TAB_INDEX_MESSAGE];
            } else {
                SpannableString spannableString = new SpannableString(mFragmentsTabName[TAB_INDEX_MESSAGE] + ",");
                int len = mFragmentsTabName[TAB_INDEX_MESSAGE].length();
                spannableString.setSpan(new RedCircleSpan(CommunityUtils.getCommunityMessageCountFormat(messageCount), 0), len, len + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUnReadActionEvent(CommunityNotificationUnReadCountChangeEvent event) {
        updateTabs();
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

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(Community.getInstance().getCommunityDependency().getMessageCountBroadcastAction())) {
                updateTabs();
            }
        }
    };

    private void registerMessageBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Community.getInstance().getCommunityDependency().getMessageCountBroadcastAction());
        LocalBroadcastManager.getInstance(FrameworksApplication.getInstance()).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unRegisterMessageBroadcast() {
        LocalBroadcastManager.getInstance(FrameworksApplication.getInstance()).unregisterReceiver(broadcastReceiver);
    }

    private void updateTabs() {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab mTabAt = mTabLayout.getTabAt(i);
            if (mTabAt == null) {
                continue;
            }
            TextView mTabText = (TextView) mTabAt.getCustomView();
            if (mTabText != null) {
                mTabText.setText(getTitle(i));
                int color;
                if (mTabLayout.getSelectedTabPosition() == i) {
                    color = getResources().getColor(R.color.username_text_dark);
                } else {
                    color = getResources().getColor(R.color.community_black_light);
                }
                mTabText.setTextColor(color);
            }
        }
    }
}
