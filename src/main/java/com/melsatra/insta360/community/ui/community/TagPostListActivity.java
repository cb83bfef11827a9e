/*
 * Shows the full post list of one tag in either popular or recent mode, opened from the tag page.
 * It starts from the posts that page put in the shared post cache under the passed list id, takes
 * its paging cursor from that cache and scrolls to the tapped position. Pull-to-refresh and
 * load-more then send popular or recent requests according to the mode, and the matching bus
 * handler replaces or appends the posts. In recent mode every page is written back to the cache,
 * which the tag page reads when this screen closes.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetTagPopularPostsEvent;
import com.melsatra.insta360.community.event.CommunityGetTagRecentPostsEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own refresh and load-more listener for the delegate.
 */
public class TagPostListActivity extends FrameworksActivity implements BaseCommunityDelegate.IOnDataChangeListener {
    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    private BaseCommunityAdapter mAdapter;
    private PostCommunityDelegate mDelegate;
    private AdapterData mAdapterData;
    private String mTag;
    private int mListId;
    /**
     * Ids of the latest refresh and load-more; responses with other ids are ignored, and which one
     * matches decides between replace and append.
     */
    private int mGetNewTagPostsBeanEventId;
    private int mGetMoreTagPostsBeanEventId;
    /**
     * True for popular mode; defaults to true when the extra is missing.
     */
    private boolean isPopularOrRecent;


    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        initView();
        mTag = getIntent().getStringExtra("community_tag");
        // Defaults to 0 if absent; the cache entry under this id must already exist, because
        // onCreate reads its list directly.
        mListId = getIntent().getIntExtra("community_post_list_id", 0);
        isPopularOrRecent = getIntent().getBooleanExtra("community_tag_popular_or_recent_flag", true);
        mHeaderBar.setSubTitle(isPopularOrRecent ?
                FrameworksStringUtils.getInstance().getString(R.string.hot_topic) : FrameworksStringUtils.getInstance().getString(R.string.most_recent));
        mHeaderBar.setTitle("#" + mTag);
        mAdapter = new BaseCommunityAdapter(this, "TagPostDetailsList");
        mAdapterData = new AdapterData();
        // The empty view is 56dp shorter than the default height.
        mAdapterData.addAtLast("empty", new EmptyData(true,
                AdapterUtils.getDefaultEmptyHeight() - FrameworksSystemUtils.dp2px(56.0F)));
        mAdapterData.addAtLast("post", new PostData(true, PostView.Mode.DEFAULT));
        mAdapterData.addAtLast("footer", new FooterData(false));
        mAdapter.setData(mAdapterData);
        // Seeds the list from the cached posts, then updates the footer and empty view with no
        // error before any network response arrives.
        AdapterUtils.addPostData(mAdapter, "post", CommunityUtils.getPostCache(mListId).mPostList);
        onDataChanged(0);
        // The cursor comes from the cache, so load-more continues after the posts already shown.
        mAdapterData.setCurrentId(CommunityUtils.getPostCache(mListId).getLastId());
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, this);
        // Jumps to the position of the cell that was tapped on the tag page.
        mDelegate.scrollTo(getIntent().getIntExtra("community_post_list_position", 0));

    }

    private void initView() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.community_post_list_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.community_post_list_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.community_post_list);

        // The header bar's extra button scrolls back to the top.
        mHeaderBar.setOnClickBtnExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.scrollTo(0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // mDelegate is null after this point.
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroyByFrameworks();
    }

    @Override
    public void onRefreshData() {
        // Refresh asks for a first page with a null cursor: 6 posts in popular mode and 24 in
        // recent, matching the tag page's sizes.
        mGetNewTagPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        if (isPopularOrRecent) {
            CommunityController.getInstance().getTagPopularPosts(mGetNewTagPostsBeanEventId,
                    mTag, 6, null);
        } else {
            CommunityController.getInstance().getTagRecentPosts(mGetNewTagPostsBeanEventId,
                    mTag, 24, null);
        }
    }

    @Override
    public void onLoadMoreData() {
        // Load-more continues from the stored cursor; popular pages here are 20 posts and recent
        // pages are still 24.
        mGetMoreTagPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        if (isPopularOrRecent) {
            CommunityController.getInstance().getTagPopularPosts(mGetMoreTagPostsBeanEventId,
                    mTag, 20, mAdapterData.getCurrentId());
        } else {
            CommunityController.getInstance().getTagRecentPosts(mGetMoreTagPostsBeanEventId,
                    mTag, 24, mAdapterData.getCurrentId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetTagPopularPostsEvent(CommunityGetTagPopularPostsEvent event) {
        // On success the first page replaces the list, a later page appends, and the cursor moves
        // on; on error a toast is shown.
        if (event.getEventId() == mGetNewTagPostsBeanEventId || event.getEventId() == mGetMoreTagPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                if (event.getEventId() == mGetNewTagPostsBeanEventId) {
                    AdapterUtils.setPostData(mAdapter, "post", event.getTagPopularPostsBean().getPosts());
                } else {
                    AdapterUtils.addPostData(mAdapter, "post", event.getTagPopularPostsBean().getPosts());
                }
                mAdapterData.setCurrentId(event.getTagPopularPostsBean().getCurrentId());
            } else {
                CommunityUtils.showErrorToast(this, event);
            }
            // Footer status uses this page's post count, or 0 when the bean is null.
            AdapterUtils.setFooterStatus(mAdapter, null != event.getTagPopularPostsBean() ?
                    event.getTagPopularPostsBean().getPosts().size() : 0, event,
                    event.getEventId() == mGetNewTagPostsBeanEventId);
            // The indicator stop and the accessory fetch only follow a network result, so a result
            // of another type updates the list without ending the refresh.
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(event.getEventId() == mGetNewTagPostsBeanEventId);
                if (null != event.getTagPopularPostsBean()) {
                    mDelegate.getPostAccessory(event.getTagPopularPostsBean().getPosts());
                }
            }
            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetTagRecentPostsEvent(CommunityGetTagRecentPostsEvent event) {
        // Same flow as the popular handler, plus the merged list is stored in the post cache under
        // mListId for the tag page to restore.
        if (event.getEventId() == mGetNewTagPostsBeanEventId || event.getEventId() == mGetMoreTagPostsBeanEventId) {

            if (event.getErrorCode() == 0) {
                if (event.getEventId() == mGetNewTagPostsBeanEventId) {
                    AdapterUtils.setPostData(mAdapter, "post", event.getTagRecentPostsBean().getPosts());
                } else {
                    AdapterUtils.addPostData(mAdapter, "post", event.getTagRecentPostsBean().getPosts());
                }
                // Reads the whole section after the set or append, so the cache holds every post
                // loaded so far.
                List<Post> postList = ((PostData) mAdapterData.get("post")).getPostList();
                CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(postList, mAdapterData.getCurrentPage()));
                mAdapterData.setCurrentId(event.getTagRecentPostsBean().getCurrentId());
            } else {
                CommunityUtils.showErrorToast(this, event);
            }
            AdapterUtils.setFooterStatus(mAdapter, null != event.getTagRecentPostsBean() ?
                    event.getTagRecentPostsBean().getPosts().size() : 0, event,
                    event.getEventId() == mGetNewTagPostsBeanEventId);
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(event.getEventId() == mGetNewTagPostsBeanEventId);
                if (null != event.getTagRecentPostsBean()) {
                    mDelegate.getPostAccessory(event.getTagRecentPostsBean().getPosts());
                }
            }
            onDataChanged(event.getErrorCode());
        }
    }

    /**
     * Empty when the post section has no posts; the footer is then hidden and the empty view shown
     * with the error code, otherwise the reverse.
     */
    private void onDataChanged(int errorCode) {
        boolean isEmptyData = AdapterUtils.isDataEmpty(mAdapter, "post");
        AdapterUtils.setVisible(mAdapter, "footer", !isEmptyData,
                "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isEmptyData, mAdapter, errorCode);
    }

    @Override
    public void onItemDeleted() {
    }

}
