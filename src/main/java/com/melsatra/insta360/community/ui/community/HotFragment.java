/*
 * Runs the featured-posts tab of the community screen, with a banner carousel above the posts. The
 * constructor fixes the order of the adapter sections, and initCommunityData wires up banner
 * clicks and puts the refresh layout into its refreshing state. refreshData and loadMoreData each
 * take a fresh event id and ask CommunityController for posts. The replies arrive on the main
 * thread through EventBus and are handled only when they match the stored ids. A refresh replaces
 * the posts and banners, a load-more appends posts, and both save the last post id as the cursor
 * for the next page.
 */
package com.melsatra.insta360.community.ui.community;

import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityAnalyticsEvent;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetBannersBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetHotPostsBeanEvent;
import com.melsatra.insta360.community.model.struct.Banner;
import com.melsatra.insta360.community.model.struct.Tag;
import com.melsatra.insta360.community.model.struct.WebView;
import com.melsatra.insta360.community.statistics.CommunityUsageStatisticsUtils;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.BannerData;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.data.SearchData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotFragment extends BaseCommunityFragment {

    /**
     * Counts the network replies to refresh requests; scrollToHead reads it before it is
     * incremented.
     */
    private int mRefreshCount = 0;

    /**
     * Ids of the latest refresh and load-more post requests; a reply whose id matches neither is
     * ignored, so starting a new request drops any earlier outstanding reply of that kind.
     */
    private int mGetHotPostsBeanEventId;
    private int mGetMoreHotPostsBeanEventId;

    /**
     * Taken afresh on each refresh, next to the refresh posts id.
     */
    private int mGetBannersBeanEventId;

    /**
     * Sections are appended in screen order; the empty placeholder is 40 + 16 dp shorter than the
     * default empty height, and the footer starts hidden until onDataChanged finds posts.
     */
    public HotFragment() {
        AdapterData data = new AdapterData();
        data.addAtLast("search", new SearchData(true));
        data.addAtLast("banner", new BannerData(true));
        data.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - FrameworksSystemUtils.dp2px(40f + 16f)));
        data.addAtLast("post", new PostData(true, PostView.Mode.DEFAULT));
        data.addAtLast("footer", new FooterData(false));
        mAdapterData = data;
    }

    public static HotFragment newInstance() {
        return new HotFragment();
    }
    
    /**
     * Paired with onPause: entering marks the feature start time, and leaving records the feature
     * event.
     */
    @Override
    public void onResume() {
        super.onResume();
        CommunityUsageStatisticsUtils.setFeatureEnterTime();
    }

    @Override
    public void onPause() {
        super.onPause();
        CommunityUsageStatisticsUtils.recordFeatureEvent();
    }

    @Override
    void initCommunityData() {
        // Dispatches on the banner's type string; an unknown type, or a share_tag banner with no
        // tag, opens nothing but still reaches the click analytics after the switch.
        mAdapter.setOnClickBannerListener(new BaseCommunityAdapter.IOnClickBannerListener() {
            @Override
            public void onBannerClick(BGABanner banner, ImageView bannerImageView, Banner bannerModel, int position) {
                switch (bannerModel.getType()) {
                    case "webview": {
                        WebView webView = bannerModel.getDetailWebView();
                        // The host activity must be a FrameworksActivity for this cast to succeed.
                        Community.getInstance().getCommunityDependency().openWebLink((FrameworksActivity) getActivity(),
                                bannerModel.getTitle(), webView.getUrl());
                        break;
                    }
                    case "share_post": {
                        String postId = bannerModel.detailPostId;
                        SinglePostListActivity.launch(getActivity(), postId, false, true, mAdapter.getAdapterName());
                        break;
                    }
                    case "share_tag": {
                        Tag tag = bannerModel.getDetailTag();
                        if (tag != null) {
                            // The tag entry is reported with source "banner" and the banner id as
                            // a string before the tag page opens.
                            CommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(),
                                    tag.value, "banner", String.valueOf(bannerModel.getId()));
                            TagActivity.launch(getActivity(), tag.getValue(), tag.getValue());
                        }
                        break;
                    }
                    case "browser_open": {
                        FrameworksSystemUtils.openBrowser(getActivity(), false, bannerModel.detailBrowserOpen.getUrl());
                        break;
                    }
                    case "account": {
                        UserHomeActivity.launch(getActivity(), bannerModel.detailUserId, bannerModel.detailUserName, mAdapter.getAdapterName());
                        break;
                    }
                    case "signin": {
                        CommunityUtils.checkLogin(getActivity());
                        break;
                    }
                    default:
                        break;
                }
                CommunityUmengAnalytics.Community_ClickBanner(position, bannerModel.getId());
            }
        });
        // The click listener is set first, so banners that arrive from the refresh already respond
        // to taps.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    void refreshData() {
        // Clearing the cursor and passing null with true asks for the first page; the banners are
        // requested at the same time under their own id.
        mAdapterData.setCurrentId(null);
        mGetHotPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        mGetBannersBeanEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getHotPostsBean(mGetHotPostsBeanEventId, null, true);
        CommunityController.getInstance().getBanners(mGetBannersBeanEventId);
        // Only a logged-in user triggers doFollowOfficial; its event id is not stored, so this
        // fragment handles no reply to it.
        if (!Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            CommunityController.getInstance().doFollowOfficial(FrameworksApplication.getInstance().getEventId());
        }
        CommunityUmengAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
    }

    @Override
    void loadMoreData() {
        mGetMoreHotPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        // Passes the cursor saved from the previous successful reply, with false marking a
        // load-more.
        CommunityController.getInstance().getHotPostsBean(mGetMoreHotPostsBeanEventId, mAdapterData.getCurrentId(), false);
        CommunityUmengAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
    }

    @Override
    String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.top_posts);
    }

    @Override
    void stayAnalytics() {
        CommunityUmengAnalytics.Community_StayFeatured();
    }

    @Override
    String onFragmentStayEventName() {
        return CommunityAnalyticsEvent.Community_StayFeatured.getEventId();
    }

    /**
     * The first network refresh reply scrolls to position 1, because the count is still 0 when
     * this runs; every later one scrolls to position 0.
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
    public void onCommunityGetHotPostsBeanEvent(final CommunityGetHotPostsBeanEvent event) {
        // Refresh reply: on success the post section is replaced and the cursor is updated; on
        // failure a toast is shown and the old posts stay. The footer gets the post count, or 0
        // when there is no bean.
        if (event.getEventId() == mGetHotPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                // 正确获得热门帖子列表
                AdapterUtils.setPostData(mAdapter, "post", event.getHotPostsBeans().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, event.getHotPostsBeans() != null ? event.getHotPostsBeans().getPosts().size() : 0, event, true);
                mAdapterData.setCurrentId(event.getHotPostsBeans().getLastId());
            } else {
                // 热门帖子列表请求失败
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, event.getHotPostsBeans() != null ? event.getHotPostsBeans().getPosts().size() : 0, event, true);
            }
            // Only network results stop the spinner, scroll, bump the refresh count and fetch post
            // accessories; any other result type updates the list but leaves refreshing active.
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
                scrollToHead();
                mRefreshCount++;
                if (event.getHotPostsBeans() != null) {
                    mDelegate.getPostAccessory(event.getHotPostsBeans().getPosts());
                }
            }
            onDataChanged(event.getErrorCode());
        }
        // Load-more reply: it appends instead of replacing, passes false to the footer and to
        // stopRefreshingOrLoading, and neither scrolls nor counts.
        if (event.getEventId() == mGetMoreHotPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                // 正确获得热门帖子列表
                AdapterUtils.addPostData(mAdapter, "post", event.getHotPostsBeans().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, event.getHotPostsBeans() != null ? event.getHotPostsBeans().getPosts().size() : 0, event,false);
                mAdapterData.setCurrentId(event.getHotPostsBeans().getLastId());
            } else {
                // 热门帖子列表请求失败
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, event.getHotPostsBeans() != null ? event.getHotPostsBeans().getPosts().size() : 0, event,false);
            }
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
                if (event.getHotPostsBeans() != null) {
                    mDelegate.getPostAccessory(event.getHotPostsBeans().getPosts());
                }
            }
            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetBannersBeanEvent(final CommunityGetBannersBeanEvent event) {
        // A banner reply is applied only when it matches the latest banner id and has error code
        // 0; on failure the previous banners stay, with no toast.
        if (event.getEventId() == mGetBannersBeanEventId && event.getErrorCode() == 0) {
            // 正确获得Banner列表
            AdapterUtils.setBannerData(mAdapter, "banner", event.getBannersBean().getBanners());
        }
    }

    /**
     * Runs after every matching post reply, success or failure: the footer is shown only when the
     * post section holds items, and the empty placeholder receives the emptiness and the error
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
        return "Featured";
    }
}
