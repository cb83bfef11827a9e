/*
 * Follow tab of the community screen. For a logged-in user it shows recommended users above a feed
 * of posts from followed accounts, paged by a feed-time cursor; with no logged-in user it shows a
 * login/sign-up overlay and turns off pull-down refresh. The base fragment calls the overridden
 * hooks initCommunityData, refreshData, loadMoreData and onDataChanged. Each request is tagged
 * with an event ID, and EventBus replies on the main thread are matched against the stored IDs. A
 * login-status listener is registered on create and removed on destroy, and it runs
 * initDataWithUser again whenever the login state changes.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityAnalyticsEvent;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetFeedRecommendUsersEvent;
import com.melsatra.insta360.community.event.CommunityGetFollowPostsBeanEvent;
import com.melsatra.insta360.community.statistics.CommunityUsageStatisticsUtils;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FeedData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.RecommendUserData;
import com.melsatra.insta360.community.util.CommunityAppConstants;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowFragment extends BaseCommunityFragment {

    /**
     * IDs of the latest recommended-users, feed-refresh and feed-load-more requests; replies
     * carrying any other ID are ignored.
     */
    private int mGetFeedRecommendUsersEventId;
    private int mGetFollowPostsBeanEventId;
    private int mGetMoreFollowPostsBeanEventId;

    private FrameLayout mLoginView;

    private TextView mTvWelcome;
    private TextView mTvWelcomeSub;

    public static FollowFragment newInstance() {
        return new FollowFragment();
    }

    /**
     * The sections are built in the constructor, so mAdapterData already exists when the base
     * class first uses it. Display order is recommended users, empty view, feed, footer, and the
     * empty view is 56dp shorter than the default empty height.
     */
    public FollowFragment() {
        AdapterData adapterData = new AdapterData();
        adapterData.addAtLast("recommend_user", new RecommendUserData());
        adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - FrameworksSystemUtils.dp2px(56)));
        adapterData.addAtLast("feed", new FeedData(true));
        adapterData.addAtLast("footer", new FooterData(false));
        mAdapterData = adapterData;
    }
    @Override
    public void onCreateByFragment(@Nullable Bundle savedInstanceState) {
        super.onCreateByFragment(savedInstanceState);
        // The same listener instance is removed in onDestroyByFrameworks, so the dependency stops
        // calling this fragment after it is destroyed.
        Community.getInstance().getCommunityDependency().registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout; the login overlay and welcome texts are looked up
        // inside that view.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mLoginView = (FrameLayout) view.findViewById(R.id.follow_fragment_login_view);
        mTvWelcome = (TextView) view.findViewById(R.id.community_welcome_tv);
        mTvWelcomeSub = (TextView) view.findViewById(R.id.community_welcome_tv2);
        mTvWelcome.setText(FrameworksStringUtils.getInstance().getString(R.string.community_welcome_title));
        mTvWelcomeSub.setText(FrameworksStringUtils.getInstance().getString(R.string.community_welcome_title_sub));

        view.findViewById(R.id.follow_fragment_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be a FrameworksActivity.
                Community.getInstance().getCommunityDependency().startUserLogin((FrameworksActivity) getActivity());
            }
        });

        view.findViewById(R.id.follow_fragment_signup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Community.getInstance().getCommunityDependency().startUserRegister((FrameworksActivity) getActivity());
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The enter time set here is recorded in onPause, so each visible stretch of the tab is
        // counted once.
        CommunityUsageStatisticsUtils.setFollowEnterTime();
    }

    @Override
    public void onPause() {
        CommunityUsageStatisticsUtils.recordFollowEvent();
        super.onPause();
    }
    @Override
    public void onDestroyByFrameworks() {
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        super.onDestroyByFrameworks();
    }

    @Override
    void initCommunityData() {
        initDataWithUser();
    }

    public void initDataWithUser() {
        // When logged in, the overlay is hidden, pull-down is enabled and a refresh starts. When
        // logged out, the overlay is shown and pull-down is disabled, so no feed request starts
        // from here; existing list data is not cleared.
        if(!Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            mLoginView.setVisibility(View.GONE);
            mRefreshLayout.setPullDownRefreshEnable(true);
            mRefreshLayout.beginRefreshing();
        } else {
            mLoginView.setVisibility(View.VISIBLE);
            mRefreshLayout.setPullDownRefreshEnable(false);
        }
    }

    @Override
    void refreshData() {
        // With no logged-in user, nothing is requested.
        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            return;
        }
        // The feed-time cursor is reset before the request, so the refresh and later load-mores
        // start again from the beginning.
        mAdapterData.setCurrentFeedTime(CommunityAppConstants.Constants.FEED_WITHOUT_FEED_TIME);
        mGetFollowPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        // Both IDs come from the same application counter, and the two requests run side by side;
        // each reply is handled by its own subscriber, in whatever order they arrive.
        mGetFeedRecommendUsersEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getFeedRecommendUsers(mGetFeedRecommendUsersEventId);
        CommunityController.getInstance().getFollowPostsBeans(mGetFollowPostsBeanEventId, CommunityAppConstants.Constants.FEED_WITHOUT_FEED_TIME, true);
        CommunityUmengAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
    }

    @Override
    void loadMoreData() {
        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            return;
        }
        mGetMoreFollowPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        // Load-more sends the cursor saved from the last successful reply; a failed reply leaves
        // the cursor as it is, so a retry asks for the same page.
        CommunityController.getInstance().getFollowPostsBeans(mGetMoreFollowPostsBeanEventId, mAdapterData.getCurrentFeedTime(), false);
        CommunityUmengAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
    }

    @Override
    String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.follow_tab);
    }

    ///////////////////////////////////////////////////////////////////////////
    // slots (EventBus callback)
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetFeedRecommendUsersEvent(CommunityGetFeedRecommendUsersEvent event) {
        // Failures here are silent, with no toast and no footer change. The analytics event fires
        // only when at least one user is returned.
        if(event.getEventId() == mGetFeedRecommendUsersEventId && event.getErrorCode() == 0) {
            AdapterUtils.setRecommendUsers(mAdapter, "recommend_user", event.getRecommendUsers());
            if(event.getRecommendUsers() != null && event.getRecommendUsers().size() > 0) {
                CommunityUmengAnalytics.Community_Follow_ShowYouMightLike();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetFollowPostsBeanEvent(CommunityGetFollowPostsBeanEvent event) {
        // A refresh reply replaces the feed, sets the footer from the number of feeds and advances
        // the cursor to the reply's feed time. On error a toast is shown, and the footer count
        // falls back to 0 when there is no bean.
        if (event.getEventId() == mGetFollowPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setFeedData(mAdapter, "feed", event.getFollowPostsBean().getFeeds());
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowPostsBean() != null ? event.getFollowPostsBean().getFeeds().size() : 0, event, true);
                mAdapterData.setCurrentFeedTime(event.getFollowPostsBean().getFeedTime());
            } else {
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowPostsBean() != null ? event.getFollowPostsBean().getFeeds().size() : 0, event, true);
            }
            // Only network results stop the indicator and fetch extra post data for the posts in
            // the feed.
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
                if (event.getFollowPostsBean() != null) {
                    mDelegate.getPostAccessory(event.getFollowPostsBean().getPostsInFeed());
                }
            }
            onDataChanged(event.getErrorCode());
        }

        // Load-more follows the same steps, but appends feeds and passes false to the footer
        // update and to stopRefreshingOrLoading.
        if (event.getEventId() == mGetMoreFollowPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.addFeedData(mAdapter, "feed", event.getFollowPostsBean().getFeeds());
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowPostsBean() != null ? event.getFollowPostsBean().getFeeds().size() : 0, event, false);
                mAdapterData.setCurrentFeedTime(event.getFollowPostsBean().getFeedTime());
            } else {
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowPostsBean() != null ? event.getFollowPostsBean().getFeeds().size() : 0, event, false);
            }
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
                if (event.getFollowPostsBean() != null) {
                    mDelegate.getPostAccessory(event.getFollowPostsBean().getPostsInFeed());
                }
            }
            onDataChanged(event.getErrorCode());
        }
    }

    @Override
    void onDataChanged(int eventId) {
        // The footer is shown only while the feed has items, and the empty view follows the same
        // check together with the passed code.
        boolean dataEmpty = AdapterUtils.isDataEmpty(mAdapter, "feed");
        AdapterUtils.setVisible(mAdapter, "footer", !dataEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(dataEmpty, mAdapter, eventId);
    }

    /**
     * This field is set before the constructor body runs, so it already exists when
     * onCreateByFragment registers it. Passing the same instance lets the later unregister match
     * it.
     */
    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener = new ICommunityDependency.ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            initDataWithUser();
        }
    };

    @Override
    String getAdapterName() {
        return "Follow";
    }

    @Override
    void stayAnalytics() {
        CommunityUmengAnalytics.Community_StayFollow();
    }

    @Override
    String onFragmentStayEventName() {
        // Returns the stay-analytics event's ID, which is the same event stayAnalytics reports.
        return CommunityAnalyticsEvent.Community_StayFollow.getEventId();
    }
}
