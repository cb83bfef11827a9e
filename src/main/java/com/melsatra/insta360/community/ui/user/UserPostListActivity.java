/*
 * Shows one user's posts as a scrolling list that can be refreshed and extended a page at a time.
 * The list starts from the post cache kept by CommunityUtils under the list id passed in the
 * intent. New pages are fetched only when the user is the current user: the delegate's refresh and
 * load-more callbacks ask CommunityController for a page and remember an event id. The main-thread
 * event handler then matches replies by that id, merges the posts into the adapter, and writes the
 * list back to the cache. After each reply or deletion, the footer and empty-state rows are
 * updated to match whether any posts remain.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360.community.ui.community.PostCommunityDelegate;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserPostListActivity extends FrameworksActivity {

    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;
    private BaseCommunityAdapter mAdapter;

    /**
     * Key into the CommunityUtils post cache; read once at creation and overwritten after every
     * successful page so other screens sharing the id see the same list.
     */
    private int mListId;
    /**
     * Decides whether refresh and load-more do anything, whether pull-down is enabled and whether
     * the title is set.
     */
    private int mUserId;
    /**
     * Id of the latest refresh request; a reply is applied only when its event id equals this, so
     * stale or foreign replies are ignored.
     */
    private int mGetNewUserPostsBeanEventId;
    /**
     * Id of the latest load-more request, matched the same way but appended instead of replacing.
     */
    private int mGetMoreUserPostsBeanEventId;
    private AdapterData mAdapterData;
    private PostCommunityDelegate mDelegate;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.community_post_list_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.community_post_list_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.community_post_list);

        // 解析参数
        mUserId = getIntent().getIntExtra("community_post_list_user_id", 0);
        mListId = getIntent().getIntExtra("community_post_list_id", 0);

        // Builds three keyed sections in display order (empty placeholder, posts, footer); later
        // calls find them by these same string keys.
        AdapterData data = new AdapterData();
        // The placeholder height is the adapter's default empty height minus 56 dp converted to
        // pixels.
        data.addAtLast("empty", new EmptyData(false, AdapterUtils.getDefaultEmptyHeight() - FrameworksSystemUtils.dp2px(56.0F)));
        // Posts are drawn in the "mine" mode for the current user's own list and in the custom
        // mode for anyone else's.
        data.addAtLast("post", new PostData(true, CommunityUtils.isMySelf(mUserId) ? PostView.Mode.USER_MINE : PostView.Mode.USER_CUSTOM));
        data.addAtLast("footer", new FooterData(true));
        mAdapterData = data;

        mAdapter = new BaseCommunityAdapter(this, "UserPostList");
        mAdapter.setData(mAdapterData);

        // Seeds the list and page counter from the cache so the screen opens with what the
        // previous screen already loaded, before any network call.
        CommunityUtils.PostCache postCache = CommunityUtils.getPostCache(mListId);
        AdapterUtils.setPostData(mAdapter, "post", postCache.mPostList);
        mAdapterData.setCurrentPage(postCache.mPage);

        // The delegate calls back here when the user pulls to refresh, scrolls to the end or
        // removes an item.
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                // 只加载本人的帖子
                if (!CommunityUtils.isMySelf(mUserId)) {
                    return;
                }
                mGetNewUserPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
                if (CommunityUtils.isMySelf(mUserId)) {
                    // A refresh always asks for page 1 with 21 posts per page.
                    CommunityController.getInstance().getSelfHomePostsBean(mGetNewUserPostsBeanEventId, false, 1, 21);
                }
            }

            @Override
            public void onLoadMoreData() {
                // 只加载本人的帖子
                if (!CommunityUtils.isMySelf(mUserId)) {
                    return;
                }
                mGetMoreUserPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
                if (CommunityUtils.isMySelf(mUserId)) {
                    // Asks for the page after the last one stored, e.g. current page 2 requests
                    // page 3, still 21 posts per page.
                    CommunityController.getInstance().getSelfHomePostsBean(mGetMoreUserPostsBeanEventId, false, mAdapterData.getCurrentPage() + 1, 21);
                }
            }

            @Override
            public void onItemDeleted() {
                // A deletion carries no error, so 0 is passed to recompute the footer and empty
                // rows.
                onDataChanged(0);
            }
        });
        // Scrolls to the position given in the intent, defaulting to the top.
        mDelegate.scrollTo(getIntent().getIntExtra("community_post_list_position", 0));

        // 别人没有下拉刷新
        mRefreshLayout.setPullDownRefreshEnable(CommunityUtils.isMySelf(mUserId));
        // 设置标题文案
        if (CommunityUtils.isMySelf(mUserId)) { // 本人
            // The title shows the post count from the intent, formatted by CommunityUtils; for
            // other users the header title is left untouched.
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.my_posts, CommunityUtils.getCommunityCountFormat(getIntent().getIntExtra("community_post_list_count", 0))));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        // The delegate is paused before the activity's own pause, mirroring onResume where it
        // resumes after super.
        mDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        mDelegate.destroy();
        // Dropped after destroy so the finished delegate is not kept by this activity.
        mDelegate = null;
        super.onDestroyByFrameworks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserHomePostsBeanEvent(CommunityGetUserHomePostsBeanEvent event) {
        if (event.getEventId() == mGetNewUserPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                // Replaces the whole post section with the returned page.
                AdapterUtils.setPostData(mAdapter, "post", event.getUserHomePostsBean().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, true);
                mAdapterData.setCurrentPage(event.getUserHomePostsBean().getPage());
                // Saves the merged list and page back under the list id so the cache stays in step
                // with what is shown.
                CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(((PostData) mAdapterData.get("post")).getPostList(), mAdapterData.getCurrentPage()));
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, true);
            }
            // The refresh or loading indicator is stopped only for network results; replies of any
            // other result type leave it running.
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            onDataChanged(event.getErrorCode());
        }
        if (event.getEventId() == mGetMoreUserPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                // Appends the new page after the posts already shown.
                AdapterUtils.addPostData(mAdapter, "post", event.getUserHomePostsBean().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, false);
                mAdapterData.setCurrentPage(event.getUserHomePostsBean().getPage());
                CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(((PostData) mAdapterData.get("post")).getPostList(), mAdapterData.getCurrentPage()));
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, false);
            }
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    /**
     * Hides the footer when no posts remain and shows the empty placeholder in that case, passing
     * the error code so the placeholder can reflect a failed load.
     */
    private void onDataChanged(int errorCode) {
        boolean dataEmpty = AdapterUtils.isDataEmpty(mAdapter, "post");
        AdapterUtils.setVisible(mAdapter, "footer", !dataEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(dataEmpty, mAdapter, errorCode);
    }
}
