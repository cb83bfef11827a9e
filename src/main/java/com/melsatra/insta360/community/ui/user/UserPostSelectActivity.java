/*
 * Lets the current user pick several of their posts from an image grid and then delete them or
 * make them public or private in one request. The grid starts from the CommunityUtils post cache
 * for the list id in the intent and pages further through CommunityController, matching replies by
 * stored event ids just like the list screen. Taps toggle a selected flag on each item. The
 * select-all button, the privacy dialog and the delete confirmation all read those flags through
 * getSelectedPostList. Privacy and delete requests send the selected ids joined by commas, show a
 * loading state, and on success finish the activity with a distinct result code the caller can
 * check.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.ProfilePageUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360.community.event.CommunityPostDeleteEvent;
import com.melsatra.insta360.community.event.CommunitySetPrivacyEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360.community.ui.community.CommunitySingleSelectDialog;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostImageData;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserPostSelectActivity extends FrameworksActivity {

    private RecyclerView mRecyclerView;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Result code set when a privacy change succeeds; it is passed as the result code itself.
     */
    public static final int COMMUNITY_SET_PRIVACY_SUCCESS = 1016;
    /**
     * Result code set when a deletion succeeds, so the caller can tell the two outcomes apart.
     */
    public static final int COMMUNITY_DELETE_SUCCESS = 1017;

    /**
     * Key into the CommunityUtils post cache, read at creation and rewritten after each successful
     * page.
     */
    private int mListId;
    /**
     * Decides whether refresh and load-more send requests and whether pull-down is enabled.
     */
    private int mUserId;

    /**
     * Event ids of the latest refresh and load-more requests; replies carrying any other id are
     * ignored by the handler.
     */
    private int mGetNewUserPostsBeanEventId;
    private int mGetMoreUserPostsBeanEventId;
    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;
    private BaseCommunityDelegate mDelegate;
    /**
     * Ids of the pending privacy and delete requests, compared against each reply before loading
     * is hidden.
     */
    private int mSetPrivacyEventId;
    private int mDeleteEventId;
    private static final String DIALOG_SET_PRIVACY = "dialog_set_privacy";
    private static final String DIALOG_DELETE = "dialog_delete";

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        mDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroyByFrameworks();
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_user_post_select);

        ((TextView) findViewById(R.id.community_user_post_select_delete)).setText(FrameworksStringUtils.getInstance().getString(R.string.delete));
        ((TextView) findViewById(R.id.community_user_post_select_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.please_select_file));
        ((TextView) findViewById(R.id.community_user_post_select_set_privacy)).setText(FrameworksStringUtils.getInstance().getString(R.string.set_privacy));

        mRefreshLayout = findViewById(R.id.community_user_post_select_refresh_layout);
        mRecyclerView = findViewById(R.id.community_user_post_select_list);

        // These listeners read mAdapterData, which is assigned further down; they only run on a
        // click, after creation has finished.
        findViewById(R.id.community_user_post_select_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.community_user_post_select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Post> selectedPostList = getSelectedPostList();
                PostImageData postImageData = (PostImageData) mAdapterData.get("post_image");
                // Toggles select-all: if not every item is selected, all become selected; if all
                // are, all are cleared. E.g. 3 of 5 selected selects all 5, and 5 of 5 clears
                // them. With 0 items the counts match, so it clears nothing.
                setAllSelected(selectedPostList.size() != postImageData.size());
            }
        });
        findViewById(R.id.community_user_post_select_set_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is captured now, so the dialog acts on what was selected when it
                // opened even if the grid changes meanwhile.
                final List<Post> selectedPostList = getSelectedPostList();
                // With nothing selected the button does nothing and no dialog opens.
                if (selectedPostList.size() == 0) {
                    return;
                }
                // Option order matters: index 0 is public, 1 private, 2 cancel, and the click
                // handler relies on these positions.
                String[] titles = new String[]{
                        getString(R.string.public_str),
                        FrameworksStringUtils.getInstance().getString(R.string.private_str),
                        FrameworksStringUtils.getInstance().getString(R.string.cancel)};
                CommunitySingleSelectDialog dialog = new CommunitySingleSelectDialog();
                dialog.setTitles(titles);
                dialog.setOnClickItemListener(new CommunitySingleSelectDialog.IOnClickItemListener() {
                    @Override
                    public void onClickItem(int itemIndex) {
                        // Only the first two options send a request; index 0 sets public to true
                        // and index 1 sets it to false, while cancel just closes the dialog.
                        if (itemIndex == 0 || itemIndex == 1) {
                            // Loading is shown before the request and hidden only in
                            // onCommunitySetPrivacyEvent when the matching reply arrives.
                            showLoading();
                            mSetPrivacyEventId = FrameworksApplication.getInstance().getEventId();
                            String postIds = getPostListString(selectedPostList);
                            CommunityController.getInstance().setPublic(mSetPrivacyEventId, postIds, itemIndex == 0);
                            ProfilePageUmengAnalytics.ProfilePage_ClickSetPrivacy(itemIndex == 0, selectedPostList.size());
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), DIALOG_SET_PRIVACY);
            }
        });
        findViewById(R.id.community_user_post_select_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the privacy button, this captures the selection once and ignores the click
                // when nothing is selected.
                final List<Post> selectedPostList = getSelectedPostList();
                if (selectedPostList.size() == 0) {
                    return;
                }
                new ConfirmDialog()
                        .setIcon(R.drawable.dialog_ic_problem)
                        .setTitle(R.string.delete_post)
                        .setDescription(R.string.delete_post_desc)
                        .setButtonSecondary(R.string.cancel)
                        .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                            @Override
                            public void onBtnPrimaryClicked() {
                                // The deletion is sent only after the primary confirm button; the
                                // secondary button just lets the dialog close.
                                showLoading();
                                mDeleteEventId = FrameworksApplication.getInstance().getEventId();
                                CommunityController.getInstance().deletePost(mDeleteEventId, getPostListString(selectedPostList));
                                ProfilePageUmengAnalytics.ProfilePage_ClickDelete(selectedPostList.size());
                            }

                            @Override
                            public void onBtnSecondaryClicked() {

                            }
                        })
                        .show(getSupportFragmentManager(), DIALOG_DELETE);
            }
        });

        // 解析参数
        mUserId = getIntent().getIntExtra("community_post_list_user_id", 0);
        mListId = getIntent().getIntExtra("community_post_list_id", 0);

        AdapterData data = new AdapterData();
        data.addAtLast("empty", new EmptyData(false, AdapterUtils.getDefaultEmptyHeight() - FrameworksSystemUtils.dp2px(56.0F)));
        // The image section is built in selection mode; the empty placeholder before it is 56 dp
        // shorter than the default height.
        data.addAtLast("post_image", new PostImageData(true, PostImageView.SelectMode.SELECT, PostImageView.Mode.User, -1));
        data.addAtLast("footer", new FooterData(true));
        mAdapterData = data;

        mAdapter = new BaseCommunityAdapter(this, "UserPostSelectList");
        mAdapter.setData(mAdapterData);

        // Seeds the grid and page counter from the cache so selection can start before any network
        // request.
        CommunityUtils.PostCache postCache = CommunityUtils.getPostCache(mListId);
        AdapterUtils.setPostImageData(mAdapter, "post_image", postCache.mPostList);
        mAdapterData.setCurrentPage(postCache.mPage);
        mAdapter.setOnClickPostImageViewListener(new BaseCommunityAdapter.IOnClickPostImageViewListener() {
            @Override
            public void onPostImageViewClick(int position, AdapterData.AdapterItem adapterItem) {
                // Each grid item's content is its PostImageInfo; a tap flips its selected flag and
                // redraws the image items with the image payload.
                PostImageData.PostImageInfo postImageInfo = (PostImageData.PostImageInfo) adapterItem.mContent;
                postImageInfo.setSelected(!postImageInfo.isSelected());
                mAdapter.notifyDataSetChangedWithPayload("PAYLOAD_POST_IMAGE");
            }

            // Long clicks are ignored on this screen.
            @Override
            public void onPostImageViewLongClick(int position, AdapterData.AdapterItem adapterItem) {

            }
        });

        // The delegate drives pull-to-refresh and load-more and calls back into these methods.
        mDelegate = new BaseCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                // 只加载本人的帖子
                if (!CommunityUtils.isMySelf(mUserId)) {
                    return;
                }
                mGetNewUserPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
                if (CommunityUtils.isMySelf(mUserId)) {
                    // A refresh always requests page 1 with 21 posts per page.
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
                    // Requests the page after the last stored one, e.g. stored page 1 requests
                    // page 2, 21 posts per page.
                    CommunityController.getInstance().getSelfHomePostsBean(mGetMoreUserPostsBeanEventId, false, mAdapterData.getCurrentPage() + 1, 21);
                }
            }

            @Override
            public void onItemDeleted() {
                // A deletion is not a load error, so 0 is passed when recomputing the footer and
                // empty rows.
                onDataChanged(0);
            }
        });
        mDelegate.scrollTo(getIntent().getIntExtra("community_post_list_position", 0));

        // 别人没有下拉刷新
        mRefreshLayout.setPullDownRefreshEnable(CommunityUtils.isMySelf(mUserId));
    }

    /**
     * Sets every grid item to the same selected state, then redraws with a single payload
     * notification rather than one per item.
     */
    private void setAllSelected(boolean selected) {
        PostImageData postImageData = (PostImageData) mAdapterData.get("post_image");
        for (int i = 0; i < postImageData.size(); i++) {
            PostImageData.PostImageInfo postImageInfo = postImageData.get(i);
            postImageInfo.setSelected(selected);
        }
        mAdapter.notifyDataSetChangedWithPayload("PAYLOAD_POST_IMAGE");
    }

    /**
     * Collects the posts whose flag is set, in grid order; returns an empty list when nothing is
     * selected or the grid is empty.
     */
    private List<Post> getSelectedPostList() {
        PostImageData postImageData = (PostImageData) mAdapterData.get("post_image");
        List<Post> postList = new ArrayList<>();
        for (int i = 0; i < postImageData.size(); i++) {
            PostImageData.PostImageInfo postImageInfo = postImageData.get(i);
            if (postImageInfo.isSelected()) {
                postList.add(postImageInfo.getPost());
            }
        }
        return postList;
    }

    /**
     * Joins the post ids with commas and no trailing comma, e.g. posts with ids 5, 8 and 13 give
     * "5,8,13"; an empty list gives an empty string.
     */
    private String getPostListString(List<Post> selectedPostList) {
        StringBuilder postIds = new StringBuilder();
        for (int i = 0; i < selectedPostList.size(); i++) {
            Post post = selectedPostList.get(i);
            postIds.append(post.getId());
            if (i != selectedPostList.size() - 1) {
                postIds.append(",");
            }
        }
        return postIds.toString();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserHomePostsBeanEvent(CommunityGetUserHomePostsBeanEvent event) {
        if (event.getEventId() == mGetNewUserPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setPostImageData(mAdapter, "post_image", event.getUserHomePostsBean().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, true);
                mAdapterData.setCurrentPage(event.getUserHomePostsBean().getPage());
                CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(((PostImageData) mAdapterData.get("post_image")).getPostList(), mAdapterData.getCurrentPage()));
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, true);
            }
            // The indicator is stopped only for network results; other result types leave it as it
            // is.
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            onDataChanged(event.getErrorCode());
        }
        if (event.getEventId() == mGetMoreUserPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.addPostImageData(mAdapter, "post_image", event.getUserHomePostsBean().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, false);
                mAdapterData.setCurrentPage(event.getUserHomePostsBean().getPage());
                CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(((PostImageData) mAdapterData.get("post_image")).getPostList(), mAdapterData.getCurrentPage()));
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunitySetPrivacyEvent(CommunitySetPrivacyEvent event) {
        if (event.getEventId() == mSetPrivacyEventId) {
            hideLoading();
            if (event.getErrorCode() == 0) {
                setResult(COMMUNITY_SET_PRIVACY_SUCCESS);
                finish();
            } else {
                showToast(new InstaToast().setInfoText(R.string.set_privacy_fail).setErrorCode(event.getErrorCode()));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityPostDeleteEvent(CommunityPostDeleteEvent event) {
        if (event.getEventId() == mDeleteEventId) {
            hideLoading();
            if (event.getErrorCode() == 0) {
                setResult(COMMUNITY_DELETE_SUCCESS);
                finish();
            } else {
                showToast(new InstaToast().setInfoText(R.string.delete_fail).setErrorCode(event.getErrorCode()));
            }
        }
    }

    /**
     * Hides the footer and shows the empty placeholder, with the error code, when the image
     * section has no items.
     */
    private void onDataChanged(int errorCode) {
        boolean dataEmpty = AdapterUtils.isDataEmpty(mAdapter, "post_image");
        AdapterUtils.setVisible(mAdapter, "footer", !dataEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(dataEmpty, mAdapter, errorCode);
    }
}
