/*
 * Shows a community user's profile page as one RecyclerView whose rows are keyed sections of an
 * AdapterData: user info, group headers, post images, posts, an empty placeholder and a footer.
 * The layout depends on whose profile it is. The signed-in user's own profile shows a grid of post
 * images with multi-select and a recovery or sync empty state. Another user's profile shows
 * popular post images followed by a post list. Pull-to-refresh and load-more go through
 * PostCommunityDelegate callbacks, which request data from CommunityController under a fresh event
 * id; the @Subscribe handlers accept only the response whose id matches, write it into the
 * adapter, and then call onDataChanged to recompute visibility, header counts and the empty row.
 * Post lists are passed to child activities through the CommunityUtils post cache keyed by mListId
 * and are read back in onActivityResult.
 */
package com.melsatra.insta360.community.ui.user;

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
import com.melsatra.insta360.community.analytics.ProfilePageUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetUserHomeAllBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360.community.event.CommunityRecoveryEvent;
import com.melsatra.insta360.community.statistics.CommunityUsageStatisticsUtils;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360.community.ui.community.CommunityRecoveryDialog;
import com.melsatra.insta360.community.ui.community.PostCommunityDelegate;
import com.melsatra.insta360.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360.community.ui.community.bean.UserHomePostsBean;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.ContentPublishedEntryData;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.EmptySyncData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.GroupHeaderData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.data.PostImageData;
import com.melsatra.insta360.community.ui.community.data.UserData;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserHomeActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(UserHomeActivity.class);
    /**
     * Both request codes restore the post cache in onActivityResult; only the select result also
     * shows a toast, chosen by the result code.
     */
    private static final int REQUEST_CODE_POST_LIST = 100;
    private static final int REQUEST_CODE_POST_SELECT = 101;

    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;
    private PostCommunityDelegate mDelegate;
    /**
     * Key into the CommunityUtils post cache shared with child activities; it is saved in the
     * instance state so recreation keeps the same key.
     */
    private int mListId;
    private int mUserId;
    /**
     * Ids of the latest refresh and load-more requests; a response carrying any other id is
     * ignored, so an older request finishing late cannot overwrite newer data.
     */
    private int mGetHomeAllBeanEventId;
    private int mGetHomePostsBeanEventId;
    /**
     * Total post count reported by the server, decremented locally on delete; it feeds the group
     * header titles and is passed to UserPostListActivity.
     */
    private int mUserPostCount;

    public static void launch(Context context, int userId, String username, String source) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("community_post_list_user_id", userId);
        // An empty or null username is left out of the intent, so onCreate keeps the default title
        // until the profile loads.
        if (!TextUtils.isEmpty(username)) {
            intent.putExtra("username", username);
        }
        context.startActivity(intent);
        CommunityUmengAnalytics.Community_ClickEntryProfilePage(userId, source);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.user_home_refresh);
        mHeaderBar = (HeaderBar) findViewById(R.id.user_home_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.user_home_list);

        // Tapping the header bar scrolls the list to the top; mDelegate is assigned later in this
        // method, before any click can arrive.
        mHeaderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.scrollTo(0);
            }
        });
        // A fresh launch reads the user id from the intent (defaulting to 0) and allocates a new
        // list id; a recreated activity restores both from the bundle, so it still finds cache
        // entries written under the old key.
        if (savedInstanceState == null) {
            mUserId = getIntent().getIntExtra("community_post_list_user_id", 0);
            mListId = FrameworksApplication.getInstance().getEventId();
        } else {
            mUserId = savedInstanceState.getInt("community_post_list_user_id", 0);
            mListId = savedInstanceState.getInt("community_post_list_id", 0);
        }

        mUserPostCount = 0;
        // The own-profile sections are user, group_header1 (post count plus multi-select button),
        // one empty row, post_image, footer and content_published_entry, in that order.
        if (CommunityUtils.isMySelf(mUserId)) {
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.page_me));
            AdapterData adapterData = new AdapterData();
            adapterData.addAtLast("user", new UserData(true));
            GroupHeaderData groupHeaderData = new GroupHeaderData(true,
                    FrameworksStringUtils.getInstance().getString(R.string.my_posts, CommunityUtils.getCommunityCountFormat(0L)), true);
            adapterData.addAtLast("group_header1", groupHeaderData);
            // When "is_has_recovery" is true a plain empty row is added; otherwise a sync row is
            // added whose click opens the recovery dialog. Both heights are the default empty
            // height minus the user row height minus 32dp: a 600px default, a 200px user row and
            // 32dp at density 2 (64px) give 336px.
            if (SharedPreferenceUtils.getBoolean("is_has_recovery", false)) {
                int emptyHeight = AdapterUtils.getDefaultEmptyHeight() - ((UserData) adapterData.get("user")).get(0).getHeight()
                        - FrameworksSystemUtils.dp2px(32.0F);
                adapterData.addAtLast("empty", new EmptyData(true, emptyHeight));
            } else {
                int emptyHeight = AdapterUtils.getDefaultEmptyHeight() - ((UserData) adapterData.get("user")).get(0).getHeight()
                        - FrameworksSystemUtils.dp2px(32.0F);
                adapterData.addAtLast("empty_sync", new EmptySyncData(true, emptyHeight));
            }
            adapterData.addAtLast("post_image", new PostImageData(true, PostImageView.SelectMode.NORMAL, PostImageView.Mode.User, -1));
            adapterData.addAtLast("footer", new FooterData(false, -1));
            adapterData.addAtLast("content_published_entry", new ContentPublishedEntryData());
            mAdapterData = adapterData;
            mAdapter = new BaseCommunityAdapter(this, "UserHomeList");
            mAdapter.setData(mAdapterData);
            // Before multi-select opens, the current image list and page are cached under mListId,
            // and onActivityResult reads them back under the same key.
            mAdapter.setOnClickGroupTitleExtraBtnListener(() -> {
                ProfilePageUmengAnalytics.ProfilePage_ClickMultiSelect();
                CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(
                        ((PostImageData) mAdapterData.get("post_image")).getPostList(),
                        mAdapterData.getCurrentPage()));
                Intent intent = new Intent(UserHomeActivity.this, UserPostSelectActivity.class);
                intent.putExtra("community_post_list_user_id", mUserId);
                intent.putExtra("community_post_list_position", 0);
                intent.putExtra("community_post_list_id", mListId);
                startActivityForResult(intent, REQUEST_CODE_POST_SELECT);
            });
            // A successful recovery started from this dialog comes back as a
            // CommunityRecoveryEvent.
            mAdapter.setOnClickEmptySyncListener(() -> new CommunityRecoveryDialog().show(UserHomeActivity.this.getFragmentManager(), "EmptySync"));
        } else {
            // For another user the intent's username is only a provisional title; a successful
            // load replaces it with the nickname.
            String userName = getIntent().getStringExtra("username");
            if (!TextUtils.isEmpty(userName)) {
                mHeaderBar.setTitle(userName);
            }
            AdapterData adapterData = new AdapterData();
            adapterData.addAtLast("user", new UserData(true));
            // group_header1 labels the popular images and group_header2 shows the post count above
            // the post list. The empty height here subtracts only the user row, without the 32dp
            // used on the own profile.
            GroupHeaderData groupHeaderData1 = new GroupHeaderData(false,
                    FrameworksStringUtils.getInstance().getString(R.string.hot), false);
            adapterData.addAtLast("group_header1", groupHeaderData1);
            adapterData.addAtLast("post_image", new PostImageData(true, PostImageView.SelectMode.NORMAL, PostImageView.Mode.User, -1));
            GroupHeaderData groupHeaderData2 = new GroupHeaderData(true,
                    FrameworksStringUtils.getInstance().getString(R.string.post_item, CommunityUtils.getCommunityCountFormat(0L)), false);
            adapterData.addAtLast("group_header2", groupHeaderData2);
            int emptyHeight = AdapterUtils.getDefaultEmptyHeight() - ((UserData) adapterData.get("user")).get(0).getHeight();
            adapterData.addAtLast("empty", new EmptyData(true, emptyHeight));
            adapterData.addAtLast("post", new PostData(true, PostView.Mode.USER_CUSTOM));
            adapterData.addAtLast("footer", new FooterData(false));
            mAdapterData = adapterData;
            mAdapter = new BaseCommunityAdapter(this, "UserHomeList");
            mAdapter.setData(mAdapterData);
        }
        mAdapter.setOnClickPostImageViewListener(new BaseCommunityAdapter.IOnClickPostImageViewListener() {
            @Override
            public void onPostImageViewClick(int position, AdapterData.AdapterItem item) {
                if (CommunityUtils.isMySelf(mUserId)) {
                    CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(
                            ((PostImageData) mAdapterData.get(item.mKey)).getPostList(),
                            mAdapterData.getCurrentPage()));
                    Intent intent = new Intent(UserHomeActivity.this, UserPostListActivity.class);
                    intent.putExtra("community_post_list_user_id", mUserId);
                    intent.putExtra("community_post_list_count", mUserPostCount);
                    intent.putExtra("community_post_list_position", item.mSubPosition);
                    intent.putExtra("community_post_list_id", mListId);
                    startActivityForResult(intent, REQUEST_CODE_POST_LIST);
                } else {
                    SinglePostListActivity.launch(UserHomeActivity.this,
                            ((PostImageData.PostImageInfo) item.mContent).getPost().getId(),
                            true, false, mAdapter.getAdapterName());
                }
            }

            @Override
            public void onPostImageViewLongClick(int position, AdapterData.AdapterItem item) {
                if (CommunityUtils.isMySelf(mUserId)) {
                    CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(
                            ((PostImageData) mAdapterData.get(item.mKey)).getPostList(),
                            mAdapterData.getCurrentPage()));
                    Intent intent = new Intent(UserHomeActivity.this, UserPostSelectActivity.class);
                    intent.putExtra("community_post_list_user_id", mUserId);
                    intent.putExtra("community_post_list_position", 0);
                    intent.putExtra("community_post_list_id", mListId);
                    startActivityForResult(intent, REQUEST_CODE_POST_SELECT);
                }
            }
        });
        // The delegate binds the list, refresh layout and adapter, and calls back here for
        // refresh, load-more and item deletion.
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                // Every refresh takes a new event id, so only the newest request's response passes
                // the id check in the handler.
                mGetHomeAllBeanEventId = FrameworksApplication.getInstance().getEventId();
                if (CommunityUtils.isMySelf(mUserId)) {
                    CommunityController.getInstance().getSelfHomeAllBean(mGetHomeAllBeanEventId, true);
                } else {
                    CommunityController.getInstance().getCustomHomeAllBean(mGetHomeAllBeanEventId, mUserId);
                }
            }

            @Override
            public void onLoadMoreData() {
                mGetHomePostsBeanEventId = FrameworksApplication.getInstance().getEventId();
                if (CommunityUtils.isMySelf(mUserId)) {
                    // Load-more asks for the page after the stored current page: 21 posts per page
                    // on the own profile and 20 for other users. With current page 1, page 2 is
                    // requested.
                    CommunityController.getInstance().getSelfHomePostsBean(mGetHomePostsBeanEventId, false, mAdapterData.getCurrentPage() + 1, 21);
                } else {
                    CommunityController.getInstance().getCustomHomePostsBean(mGetHomePostsBeanEventId, mUserId, mAdapterData.getCurrentPage() + 1, 20);
                }
            }

            @Override
            public void onItemDeleted() {
                // A deletion only lowers the local count and recomputes headers and the empty row;
                // nothing is refetched.
                mUserPostCount--;
                onDataChanged(0);
            }
        });
        // The extra header button stays hidden until the own profile loads successfully.
        mHeaderBar.setBtnExtraVisibility(false);
        // No data request is made elsewhere in onCreate, so the first load depends on this refresh
        // starting.
        mRefreshLayout.beginRefreshing();
        // Registered here and unregistered in onDestroyByFrameworks, so the listener lives exactly
        // as long as the activity.
        Community.getInstance().getCommunityDependency().registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
        // Marks when the page was entered; onPause records the page event against this time.
        CommunityUsageStatisticsUtils.setUserPageEnterTime();
    }

    @Override
    protected void onPause() {
        mDelegate.onPause();
        CommunityUsageStatisticsUtils.recordUserPageEvent();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the two values that onCreate reads back when savedInstanceState is non-null.
        outState.putInt("community_post_list_user_id", mUserId);
        outState.putInt("community_post_list_id", mListId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroyByFrameworks() {
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        mDelegate.destroy();
        // The delegate is dropped after destroy; any later use of mDelegate would throw.
        mDelegate = null;
        super.onDestroyByFrameworks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_POST_LIST:
                // Each child was started only after its list was cached under mListId. The entry
                // is read, removed so it does not linger, and its images and page are written
                // back, so edits made in the child appear here.
                CommunityUtils.PostCache pc1 = CommunityUtils.getPostCache(mListId);
                CommunityUtils.removePostCache(mListId);
                AdapterUtils.setPostImageData(mAdapter, "post_image", pc1.mPostList);
                mAdapterData.setCurrentPage(pc1.mPage);
                break;
            case REQUEST_CODE_POST_SELECT:
                CommunityUtils.PostCache pc2 = CommunityUtils.getPostCache(mListId);
                CommunityUtils.removePostCache(mListId);
                AdapterUtils.setPostImageData(mAdapter, "post_image", pc2.mPostList);
                mAdapterData.setCurrentPage(pc2.mPage);
                // Result codes other than these two restore the list without showing a toast.
                switch (resultCode) {
                    case UserPostSelectActivity.COMMUNITY_SET_PRIVACY_SUCCESS:
                        showToast(new InstaToast().setInfoText(R.string.ser_privacy_success).setType(InstaToast.Type.Success));
                        break;
                    case UserPostSelectActivity.COMMUNITY_DELETE_SUCCESS:
                        showToast(new InstaToast().setInfoText(R.string.delete_success).setType(InstaToast.Type.Success));
                        break;
                }
                break;
        }
    }

    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener = new ICommunityDependency.ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            // Closes the profile as soon as no user is logged in.
            if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
                finish();
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserHomeAllBeanEvent(CommunityGetUserHomeAllBeanEvent event) {
        // Responses for superseded or unrelated requests are dropped here.
        if (event.getEventId() == mGetHomeAllBeanEventId) {
            if (event.getErrorCode() == 0) {
                mUserPostCount = event.getUserHomeAllBean().getUserHomePostsBean().getTotalCount();
                AdapterUtils.setUserData(mAdapter, "user", event.getUserHomeAllBean().getUserHomeInfoBean());
                if (CommunityUtils.isMySelf(mUserId)) {
                    mHeaderBar.setBtnExtraVisibility(true);
                    // The settings button is enabled only after the own profile loads
                    // successfully.
                    mHeaderBar.setOnClickBtnExtraListener(view -> ProfileActivity.launch(UserHomeActivity.this, "SETTING_BUTTON"));
                    AdapterUtils.setPostImageData(mAdapter, "post_image", event.getUserHomeAllBean().getUserHomePostsBean().getPosts());
                } else {
                    mHeaderBar.setTitle(event.getUserHomeAllBean().getUserHomeInfoBean().mNickName);
                    ArrayList popularPostData = new ArrayList<>();
                    ArrayList postData = new ArrayList<>();
                    UserHomePostsBean userHomePostsBean = event.getUserHomeAllBean().getUserHomePostsBean();
                    // The first getPopularSize() posts are the popular ones shown as images
                    for (int i = 0; i < userHomePostsBean.getPosts().size(); i++) {
                        if (i < userHomePostsBean.getPopularSize()) {
                            popularPostData.add(userHomePostsBean.getPosts().get(i));
                        } else {
                            postData.add(userHomePostsBean.getPosts().get(i));
                        }
                    }
                    // With 10 posts and a popular size of 3, three go to the image section and
                    // seven to the post list; accessories are fetched only for the list posts.
                    AdapterUtils.setPostImageData(mAdapter, "post_image", popularPostData);
                    AdapterUtils.setPostData(mAdapter, "post", postData);
                    mDelegate.getPostAccessory(postData);
                }
                // Footer status comes from how many posts this response returned, or 0 when the
                // bean is missing; true marks this as a refresh, while the load-more handler
                // passes false.
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomeAllBean() != null &&
                        event.getUserHomeAllBean().getUserHomePostsBean() != null ?
                        event.getUserHomeAllBean().getUserHomePostsBean().getPosts().size() : 0, event, true);
                // Storing the server's page lets the next load-more request page + 1.
                mAdapterData.setCurrentPage(event.getUserHomeAllBean().getUserHomePostsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomeAllBean() != null &&
                        event.getUserHomeAllBean().getUserHomePostsBean() != null ?
                        event.getUserHomeAllBean().getUserHomePostsBean().getPosts().size() : 0, event, true);
            }
            // Only a NETWORK result stops the refresh indicator; other result types leave it
            // running.
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            // Runs after both success and failure, so the error code can choose which empty row
            // appears.
            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserHomePostsBeanEvent(CommunityGetUserHomePostsBeanEvent event) {
        if (event.getEventId() == mGetHomePostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                mUserPostCount = event.getUserHomePostsBean().getTotalCount();
                if (CommunityUtils.isMySelf(mUserId)) {
                    // Load-more appends rather than replaces: images on the own profile, posts
                    // plus their accessories for other users.
                    AdapterUtils.addPostImageData(mAdapter, "post_image", event.getUserHomePostsBean().getPosts());
                } else {
                    AdapterUtils.addPostData(mAdapter, "post", event.getUserHomePostsBean().getPosts());
                    mDelegate.getPostAccessory(event.getUserHomePostsBean().getPosts());
                }
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ?
                        event.getUserHomePostsBean().getPosts().size() : 0, event, false);
                mAdapterData.setCurrentPage(event.getUserHomePostsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ?
                        event.getUserHomePostsBean().getPosts().size() : 0, event, false);
            }
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityRecoveryEvent(CommunityRecoveryEvent event) {
        // On a successful recovery the empty row is recomputed first; a nonzero recovered count
        // then triggers a refresh to fetch the recovered posts.
        if (event.getErrorCode() == 0) {
            onDataChanged(0);
            if (event.getCount() != 0) {
                mRefreshLayout.beginRefreshing();
            }
        }
    }

    private void onDataChanged(int errorCode) {
        // The page counts as empty only when both the post and post_image sections are empty; the
        // footer is shown only when something is listed.
        boolean isEmpty = AdapterUtils.isDataEmpty(mAdapter, "post", "post_image");
        AdapterUtils.setVisible(mAdapter, "footer", !isEmpty, "PAYLOAD_FOOTER");
        if (CommunityUtils.isMySelf(mUserId)) {
            AdapterUtils.setGroupHeaderTitle(mAdapter, "group_header1",
                    FrameworksStringUtils.getInstance().getString(R.string.my_posts, CommunityUtils.getCommunityCountFormat(mUserPostCount)));
            // The empty row is swapped to match the current recovery flag, with the same height
            // rule as onCreate. Replace runs only if the other variant is present, so repeated
            // calls keep a single empty row.
            if (SharedPreferenceUtils.getBoolean("is_has_recovery", false)) {
                if (mAdapterData.get("empty_sync") != null) {
                    int emptyHeight = AdapterUtils.getDefaultEmptyHeight() - ((UserData) mAdapterData.get("user")).get(0).getHeight()
                            - FrameworksSystemUtils.dp2px(32.0F);
                    mAdapterData.replace("empty_sync", "empty", new EmptyData(true, emptyHeight));
                }
                AdapterUtils.setEmptyData(isEmpty, mAdapter, errorCode);
            } else {
                if (mAdapterData.get("empty") != null) {
                    int emptyHeight = AdapterUtils.getDefaultEmptyHeight() - ((UserData) mAdapterData.get("user")).get(0).getHeight()
                            - FrameworksSystemUtils.dp2px(32.0F);
                    mAdapterData.replace("empty", "empty_sync", new EmptySyncData(true, emptyHeight));
                }
                AdapterUtils.setEmptySyncData(isEmpty, mAdapter);
            }
        } else {
            // The popular-images header is hidden when no popular images were returned.
            AdapterUtils.setVisible(mAdapter, "group_header1", mAdapterData.get("post_image").size() > 0, "PAYLOAD_GROUP_HEADER");
            AdapterUtils.setGroupHeaderTitle(mAdapter, "group_header2",
                    FrameworksStringUtils.getInstance().getString(R.string.post_item, CommunityUtils.getCommunityCountFormat(mUserPostCount)));
            AdapterUtils.setEmptyData(isEmpty, mAdapter, errorCode);
        }
    }
}
