/*
 * Runs the recent-posts tab with the same section layout as the featured tab, minus the banners.
 * refreshData and loadMoreData store fresh event ids, and the EventBus handler acts only on
 * replies that match them. Each request also carries a queue string and a queue index, which
 * successful network replies update. A refresh replaces the posts and a load-more appends them,
 * the last post id becomes the next cursor, and onDataChanged then toggles the footer and the
 * empty placeholder.
 */
package com.melsatra.insta360.community.ui.community;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityAnalyticsEvent;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetNewPostsBeanEvent;
import com.melsatra.insta360.community.statistics.CommunityUsageStatisticsUtils;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.data.SearchData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewFragment extends BaseCommunityFragment {

    /**
     * Counts the network replies to refresh requests; scrollToHead reads it before it is
     * incremented.
     */
    private int mRefreshCount = 0;

    private int mGetNewPostsBeanEventId;
    private int mGetMoreNewPostsBeanEventId;

    /**
     * Sent with every request: the index counts successful network refreshes, and the queue holds
     * the string from the last successful network reply, empty until one arrives.
     */
    private int mQueueIndex = 0;
    private String mQueue = "";

    public NewFragment() {
        AdapterData data = new AdapterData();
        data.addAtLast("search", new SearchData(true));
        data.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - FrameworksSystemUtils.dp2px(40f + 16f)));
        data.addAtLast("post", new PostData(true, PostView.Mode.DEFAULT));
        data.addAtLast("footer", new FooterData(false));
        mAdapterData = data;
    }

    public static NewFragment newInstance() {
        return new NewFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommunityUsageStatisticsUtils.setRecentEnterTime();
    }

    /**
     * The recent event is recorded before super.onPause runs.
     */
    @Override
    public void onPause() {
        CommunityUsageStatisticsUtils.recordRecentEvent();
        super.onPause();
    }

    @Override
    void refreshData() {
        mAdapterData.setCurrentId(null);
        mGetNewPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        // The null cursor with true asks for the first page; the current queue state goes with it.
        CommunityController.getInstance().getNewPostsBean(mGetNewPostsBeanEventId, null, mQueue, mQueueIndex, true);
        CommunityUmengAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
    }

    @Override
    void loadMoreData() {
        mGetMoreNewPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        // Reuses the saved cursor and the current queue state, with false marking a load-more.
        CommunityController.getInstance().getNewPostsBean(mGetMoreNewPostsBeanEventId, mAdapterData.getCurrentId(), mQueue, mQueueIndex, false);
        CommunityUmengAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
    }

    @Override
    String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.new_str);
    }

    @Override
    void stayAnalytics() {
        CommunityUmengAnalytics.Community_StayNew();
    }

    @Override
    void initCommunityData() {
        mRefreshLayout.beginRefreshing();
    }

    @Override
    String onFragmentStayEventName() {
        return CommunityAnalyticsEvent.Community_StayNew.getEventId();
    }

    /**
     * The first network refresh reply scrolls to position 1; later ones scroll to 0.
     */
    @Override
    public void scrollToHead() {
        if (mRefreshCount == 0) {
            scrollTo(1);
        } else {
            scrollTo(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetNewPostsBeanEvent(final CommunityGetNewPostsBeanEvent event) {
        if (event.getEventId() == mGetNewPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                // 正确获得最新帖子列表
                AdapterUtils.setPostData(mAdapter, "post", event.getNewPostsBean().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, event.getNewPostsBean() != null ? event.getNewPostsBean().getPosts().size() : 0, event, true);
                mAdapterData.setCurrentId(event.getNewPostsBean().getLastId());
                // Example: the first refresh sends index 0 and an empty queue; a successful
                // network reply raises the index to 1 and stores the returned queue, so the next
                // refresh sends 1 and that queue.
                if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                    mQueueIndex++;
                    mQueue = event.getQueue();
                }
            } else {
                // 最新帖子列表请求失败
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, event.getNewPostsBean() != null ? event.getNewPostsBean().getPosts().size() : 0, event, true);
            }
            // Only network results stop the spinner, scroll, bump the count and fetch accessories.
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
                scrollToHead();
                mRefreshCount++;
                if (event.getNewPostsBean() != null) {
                    mDelegate.getPostAccessory(event.getNewPostsBean().getPosts());
                }
            }
            onDataChanged(event.getErrorCode());
        }
        if (event.getEventId() == mGetMoreNewPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                // 正确获得最新帖子列表
                AdapterUtils.addPostData(mAdapter, "post", event.getNewPostsBean().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, event.getNewPostsBean() != null ? event.getNewPostsBean().getPosts().size() : 0, event, false);
                mAdapterData.setCurrentId(event.getNewPostsBean().getLastId());
                // A load-more updates only the queue, never the index.
                if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                    mQueue = event.getQueue();
                }
            } else {
                // 最新帖子列表请求失败
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, event.getNewPostsBean() != null ? event.getNewPostsBean().getPosts().size() : 0, event, false);
            }
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
                if (event.getNewPostsBean() != null) {
                    mDelegate.getPostAccessory(event.getNewPostsBean().getPosts());
                }
            }
            onDataChanged(event.getErrorCode());
        }
    }

    /**
     * The footer is shown only when posts exist, and the empty placeholder receives the error
     * code.
     */
    @Override
    void onDataChanged(int errorCode) {
        boolean isDataEmpty = AdapterUtils.isDataEmpty(mAdapter, "post");
        AdapterUtils.setVisible(mAdapter, "footer", !isDataEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isDataEmpty, mAdapter, errorCode);
    }

    @Override
    String getAdapterName() {
        return "Recent";
    }
}
