/*
 * Shows one tag's page: a tag-info header, a short popular section and a paged recent section,
 * plus a button to share a post under the tag. A refresh first fetches the tag info. Only when
 * that succeeds are the popular and recent requests sent, each with a fresh event id that the bus
 * handlers match against. The two first-page handlers share the event-id fields, and whichever
 * finishes last sets the footer and stops the refresh. Tapping a post hands that section's list to
 * TagPostListActivity through a post cache keyed by mListId, and when that screen returns the list
 * is read back and the cache entry dropped.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityGetSearchTagInfoEvent;
import com.melsatra.insta360.community.event.CommunityGetTagPopularPostsEvent;
import com.melsatra.insta360.community.event.CommunityGetTagRecentPostsEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.statistics.CommunityUsageStatisticsUtils;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FadeLineData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostImageData;
import com.melsatra.insta360.community.ui.community.data.TagData;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagActivity extends FrameworksActivity implements BaseCommunityAdapter.IOnClickPostImageViewListener {
    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    /**
     * Entry label passed to the share screen and to the upload-button analytics call.
     */
    private static final String ANALYTICS_ENTRY = "TAG_ACTIVITY";

    /**
     * Size of the popular section: used for the first request and as the cap when a longer popular
     * list comes back from the detail screen.
     */
    private static final int DEFAULT_POPULAR_PAGE_SIZE = 6;
    /**
     * Page size for both the first recent request and each load-more.
     */
    private static final int DEFAULT_RECENT_PAGE_SIZE = 24;
    /**
     * Request code that onActivityResult matches before restoring a section from the post cache.
     */
    private static final int REQUEST_TAG_POST_LIST_ACTIVITY = 101;

    private BaseCommunityAdapter mAdapter;
    private PostCommunityDelegate mDelegate;
    private AdapterData mAdapterData;

    /**
     * Set once in onCreate from the same id source as the event ids, then passed to the detail
     * screen as the key of the shared post cache.
     */
    private int mListId;
    /**
     * The two first-page ids start as EVENT_ID_INVALID and are reset to it when their response
     * arrives, so that value doubles as a finished flag that each handler checks on the other.
     */
    private int mGetTagPopularEventId = FrameworksAppConstants.Constants.EVENT_ID_INVALID;
    private int mGetTagRecentEventId = FrameworksAppConstants.Constants.EVENT_ID_INVALID;
    /**
     * Overwritten by each new request, so a response carrying an older id no longer matches and is
     * ignored.
     */
    private int mGetMoreTagRecentEventId;
    private int mGetTagInfoEventId;
    /**
     * True when the last tapped cell was in the popular section; onActivityResult uses it to pick
     * which section to restore.
     */
    private boolean mIsPopularOrRecent;
    private String mTag;

    /**
     * Closes the page when the logged-in user changes; registered in onCreate and unregistered in
     * onDestroy so the two calls pair up.
     */
    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener = new ICommunityDependency.ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            // 用户变更，finish页面
            finish();
        }
    };

    /**
     * Opens the share screen prefilled with the current tag and logs the tap twice: once as an
     * upload-button click and once against the tag.
     */
    public void onClickPost() {
        PostShareActivity.launch(this, mTag, ANALYTICS_ENTRY);
        CommunityUmengAnalytics.Community_ClickUploadFAB(ANALYTICS_ENTRY);
        CommunityUmengAnalytics.Community_SearchResultPageSubmmit(mTag);
    }

    /**
     * Only the tag extra is needed; an empty or null title is left out, so onCreate falls back to
     * the tag as the title.
     */
    public static void launch(Context context, String tag, String title) {
        Intent intent = new Intent(context, TagActivity.class);
        intent.putExtra("community_tag", tag);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("community_tag_title", title);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_tag);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.tag_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.tag_header_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.tag_post_list);
        findViewById(R.id.floating_post).setOnClickListener(view -> onClickPost());
        mListId = FrameworksApplication.getInstance().getEventId();
        mTag = getIntent().getStringExtra("community_tag");
        // Strips every '#' from the tag so requests use the bare word; for example '#travel'
        // becomes 'travel'.
        if (null != mTag) {
            mTag = mTag.replace("#", "");
        }
        // The title falls back to the tag and is also stripped of '#', so the header shows a
        // single leading '#': a title of '##travel' shows as '#travel'.
        String title = getIntent().getStringExtra("community_tag_title");
        if (TextUtils.isEmpty(title)) {
            title = mTag;
        }
        if (null != title) {
            title = title.replace("#", "");
        }
        mHeaderBar.setTitle("#" + title);
        mAdapter = new BaseCommunityAdapter(this, "TagInfoList");
        mAdapter.setOnClickPostImageViewListener(this);
        mAdapterData = new AdapterData();
        // Sections are added in display order; AdapterUtils finds each one by these string keys,
        // so the keys must match the ones used in the handlers.
        mAdapterData.addAtLast("tag_info", new TagData());
        // Empty placeholder, switched on by onDataChanged when both post sections are empty.
        mAdapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight()));
        // Popular and recent carry different header ids, so the sticky-header decoration draws a
        // separate header for each.
        mAdapterData.addAtLast("popular", new PostImageData(true, PostImageView.SelectMode.NORMAL,
                PostImageView.Mode.Other, AdapterData.HEADER_ID_POPULAR));
        mAdapterData.addAtLast("fade_line", new FadeLineData());
        mAdapterData.addAtLast("recent", new PostImageData(true, PostImageView.SelectMode.NORMAL,
                PostImageView.Mode.Other, AdapterData.HEADER_ID_RECENT));
        // Footer starts hidden; onDataChanged shows it once either section has posts.
        mAdapterData.addAtLast("footer", new FooterData(false));

        mAdapter.setData(mAdapterData);

        StickyRecyclerHeadersDecoration stickyHeadersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(stickyHeadersDecoration);
        // The decoration caches header views, so it is invalidated on every full data change to
        // keep the headers in step with the sections.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyHeadersDecoration.invalidateHeaders();
            }
        });
        // The delegate drives pull-to-refresh and load-more; its callbacks route to refreshData
        // and loadMoreData, and deletions need no handling on this page.
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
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
            }
        });
        // Runs after the adapter and delegate exist, putting the page into its refreshing state on
        // entry.
        mRefreshLayout.beginRefreshing();
        // Tapping the header bar scrolls back to the top of the list.
        mHeaderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDelegate.scrollTo(0);
            }
        });
        ICommunityDependency communityDependency = Community
                .getInstance().getCommunityDependency();
        communityDependency.registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
        // The enter time is stamped on resume and the tag event recorded on pause, pairing each
        // visible stretch of the page.
        CommunityUsageStatisticsUtils.setTagEnterTime();
    }

    @Override
    protected void onPause() {
        // Recorded before super.onPause and before the delegate pauses, which closes the stretch
        // opened in onResume.
        CommunityUsageStatisticsUtils.recordTagEvent();
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        ICommunityDependency communityDependency = Community
                .getInstance().getCommunityDependency();
        // Removes the login listener added in onCreate, then destroys and drops the delegate;
        // mDelegate is null from here on and must not be used.
        communityDependency.unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroyByFrameworks();
    }

    /**
     * Refresh only asks for the tag info; the post requests follow from its success handler, so a
     * failed tag-info load leaves both sections as they were.
     */
    private void refreshData() {
        mGetTagInfoEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getSearchTagInfo(mGetTagInfoEventId, mTag);

    }

    /**
     * Asks for the next recent page from the cursor held in mAdapterData, which the recent handler
     * updates after each page.
     */
    private void loadMoreData() {
        mGetMoreTagRecentEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getTagRecentPosts(mGetMoreTagRecentEventId, mTag, DEFAULT_RECENT_PAGE_SIZE,
                mAdapterData.getCurrentId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetSearchTagInfoEvent(CommunityGetSearchTagInfoEvent event) {
        // Only the latest tag-info request is handled; replies to older ones are dropped.
        if (event.getEventId() == mGetTagInfoEventId) {
            if (event.getErrorCode() == 0 && null != event.getTagInfoBean()) {
                AdapterUtils.setTagInfoData(mAdapter,
                        "tag_info", event.getTagInfoBean());
                // Both post sections are cleared before the new requests go out, so the old lists
                // are not shown alongside the new ones.
                AdapterUtils.setPostImageData(mAdapter, "recent", new ArrayList<Post>());
                AdapterUtils.setPostImageData(mAdapter, "popular", new ArrayList<Post>());
                if (null != event.getTagInfoBean().getCampaignTag()) {
                    CommunityUmengAnalytics.Community_SearchPageBanner(event.getTagInfoBean().getCampaignTag()
                            .getLink(), event.getTagInfoBean().getCampaignTag().getTagValue());
                }
                // Fresh ids for both first-page requests; while a response is pending its id is
                // not EVENT_ID_INVALID, which tells the other handler it has not finished yet.
                mGetTagRecentEventId = FrameworksApplication.getInstance().getEventId();
                mGetTagPopularEventId = FrameworksApplication.getInstance().getEventId();
                // First pages pass a null cursor: popular asks for 6 posts and recent for 24.
                CommunityController.getInstance().getTagPopularPosts(mGetTagPopularEventId, mTag,
                        DEFAULT_POPULAR_PAGE_SIZE, null);
                CommunityController.getInstance().getTagRecentPosts(mGetTagRecentEventId,
                        mTag, DEFAULT_RECENT_PAGE_SIZE, null);
            } else {
                // On failure no post requests are sent, so the refresh indicator is stopped here.
                mDelegate.stopRefreshingOrLoading(true);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetTagPopularPostsEvent(CommunityGetTagPopularPostsEvent event) {
        // The popular section is replaced only on success, but the pending bookkeeping below runs
        // even on error.
        if (event.getEventId() == mGetTagPopularEventId) {
            if (event.getErrorCode() == 0 && null != event.getTagPopularPostsBean()) {
                AdapterUtils.setPostImageData(mAdapter, "popular", event.getTagPopularPostsBean().getPosts());
                mDelegate.getPostAccessory(event.getTagPopularPostsBean().getPosts());
            }
            // Recent has already finished, so this is the last response: the footer is set from
            // the current recent list size, treated as a first page.
            if (mGetTagRecentEventId == FrameworksAppConstants.Constants.EVENT_ID_INVALID) {
                List<Post> recentPosts = ((PostImageData) mAdapterData.get("recent")).getPostList();
                AdapterUtils.setFooterStatus(mAdapter, null != recentPosts ? recentPosts.size() : 0, event,
                        true);
            }

            if (event.getEventId() == mGetTagPopularEventId) {
                // Marks popular as finished and stops the refresh indicator.
                mGetTagPopularEventId = FrameworksAppConstants.Constants.EVENT_ID_INVALID;
                mDelegate.stopRefreshingOrLoading(true);
            }
        }
        onDataChanged(event.getErrorCode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetTagRecentPostsEvent(CommunityGetTagRecentPostsEvent event) {
        // Serves both the first recent page and load-more pages, told apart by which id matches.
        if (event.getEventId() == mGetTagRecentEventId || event.getEventId() == mGetMoreTagRecentEventId) {
            if (event.getErrorCode() == 0 && null != event.getTagRecentPostsBean()) {
                // A first page replaces the section; a load-more page appends to it.
                if (event.getEventId() == mGetTagRecentEventId) {
                    AdapterUtils.setPostImageData(mAdapter, "recent", event.getTagRecentPostsBean().getPosts());
                } else {
                    AdapterUtils.addPostImageData(mAdapter, "recent", event.getTagRecentPostsBean().getPosts());
                }
                mDelegate.getPostAccessory(event.getTagRecentPostsBean().getPosts());
                // Stores the server's cursor for the next loadMoreData call.
                mAdapterData.setCurrentId(event.getTagRecentPostsBean().getCurrentId());
            }
            // Errors are toasted here for the first page and load-more alike; the popular handler
            // shows no toast.
            if (event.getErrorCode() != 0) {
                CommunityUtils.showErrorToast(this, event);
            }
            // Runs only when popular is done: the footer status comes from this page's post count
            // and the indicator stops. For example, if the recent first page of 24 arrives while
            // popular is still pending, this step is left to the popular handler.
            if (mGetTagPopularEventId == FrameworksAppConstants.Constants.EVENT_ID_INVALID) {
                AdapterUtils.setFooterStatus(mAdapter, null != event.getTagRecentPostsBean() ?
                        event.getTagRecentPostsBean().getPosts().size() : 0, event,
                        event.getEventId() == mGetTagRecentEventId);
                mDelegate.stopRefreshingOrLoading(event.getEventId() == mGetTagRecentEventId);
            }
            // Reset after the check above so that the popular handler can see recent has finished.
            if (event.getEventId() == mGetTagRecentEventId) {
                mGetTagRecentEventId = FrameworksAppConstants.Constants.EVENT_ID_INVALID;
            }
        }
        onDataChanged(event.getErrorCode());
    }

    /**
     * Caches the tapped section's posts under mListId and opens the full list at the tapped index,
     * waiting for a result.
     */
    @Override
    public void onPostImageViewClick(int position, AdapterData.AdapterItem item) {
        // Any key other than popular is treated as recent.
        mIsPopularOrRecent = Objects.equals(item.mKey, "popular");
        CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(
                ((PostImageData) mAdapterData.get(item.mKey)).getPostList(), mAdapterData.getCurrentPage()));
        Intent intent = new Intent(this, TagPostListActivity.class);
        intent.putExtra("community_tag", mTag);
        intent.putExtra("community_post_list_id", mListId);
        intent.putExtra("community_tag_popular_or_recent_flag", mIsPopularOrRecent);
        intent.putExtra("community_post_list_position", item.mSubPosition);
        startActivityForResult(intent, REQUEST_TAG_POST_LIST_ACTIVITY);
        if (mIsPopularOrRecent) {
            CommunityUmengAnalytics.Community_SearchPageClickHot();
        } else {
            CommunityUmengAnalytics.Community_SearchPageClickRecent();
        }
    }

    @Override
    public void onPostImageViewLongClick(int position, AdapterData.AdapterItem item) {
    }

    /**
     * Empty means both post sections have no posts; the footer is then hidden and the empty view
     * shown with the error code, otherwise the reverse.
     */
    private void onDataChanged(int errorCode) {
        boolean isEmptyData = AdapterUtils.isDataEmpty(mAdapter, "recent",
                "popular");
        AdapterUtils.setVisible(mAdapter, "footer", !isEmptyData,
                "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isEmptyData, mAdapter, errorCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAG_POST_LIST_ACTIVITY) {
            // Rebuilds the tapped section from the cache the detail screen may have extended, then
            // drops the cache entry.
            CommunityUtils.PostCache postCache = CommunityUtils.getPostCache(mListId);
            List<Post> postList = postCache.mPostList;
            // Popular keeps its 6-post size: a returned list of 20 is cut to its first 6 posts.
            if (mIsPopularOrRecent && null != postList && postList.size() > DEFAULT_POPULAR_PAGE_SIZE) {
                postList = postList.subList(0, DEFAULT_POPULAR_PAGE_SIZE);
            }
            AdapterUtils.setPostImageData(mAdapter, mIsPopularOrRecent ? "popular" : "recent", postList);
            // Only recent is paged on this page, so only its cursor is taken from the cache.
            if (!mIsPopularOrRecent) {
                mAdapterData.setCurrentId(postCache.getLastId());
            }
            CommunityUtils.removePostCache(mListId);
        }
    }
}
