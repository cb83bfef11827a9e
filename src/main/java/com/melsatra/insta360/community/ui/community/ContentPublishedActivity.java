/*
 * Shows the current user's published posts as a paged list with pull-to-refresh and load-more. The
 * adapter's data has three named sections, "empty", "content_published" and "footer", which
 * AdapterUtils updates by name. The delegate calls onRefreshData and onLoadMoreData, which send
 * controller requests tagged with a fresh event ID; replies come back as EventBus events on the
 * main thread and are matched against the stored IDs, so replies to other requests are ignored.
 * Tapping a post opens its share link, a long press asks whether to delete it, and both the empty
 * view's extra button and the header's extra button open a recovery dialog whose successful result
 * starts a new refresh.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityContentPublishedEvent;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityRecoveryEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.ContentPublishedData;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ComponentConfirmDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContentPublishedActivity extends FrameworksActivity implements BaseCommunityDelegate.IOnDataChangeListener {

    HeaderBar mHeaderBar;

    BGARefreshLayout mRefreshLayout;

    RecyclerView mRecyclerView;

    /**
     * Event IDs of the latest refresh and load-more requests; a newer request replaces the ID, so
     * a late reply to an older request matches neither and is dropped.
     */
    private int mRefreshId;
    private int mGetMoreId;

    /**
     * Fragment tag shared by both places that open the recovery dialog.
     */
    private static final String DIALOG_RECOVERY_UNLIST = "dialog_recovery_unlist";

    private BaseCommunityDelegate mDelegate;
    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_content_published);
        CommunityUmengAnalytics.Click_Unlist();

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.community_content_published_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.community_content_published_header_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.community_content_published_recycler_view);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.post));

        mAdapter = new BaseCommunityAdapter(this, "ContentPublishedList");

        mAdapterData = new AdapterData();
        EmptyData emptyData = new EmptyData(true, AdapterUtils.getDefaultEmptyHeight());
        // The extra button label is set on the empty section's first item.
        emptyData.get(0).setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.recovery_share));
        // Sections are added in display order: empty view, then posts, then footer.
        mAdapterData.addAtLast("empty", emptyData);
        mAdapterData.addAtLast("content_published", new ContentPublishedData());
        mAdapterData.addAtLast("footer", new FooterData(false));
        mAdapter.setData(mAdapterData);

        mAdapter.setOnClickEmptyViewExtraListener(new BaseCommunityAdapter.IOnClickEmptyViewExtraListener() {
            @Override
            public void onClickExtraBtn() {
                new CommunityRecoveryDialog().show(getFragmentManager(), DIALOG_RECOVERY_UNLIST);
            }
        });
        mAdapter.setOnClickContentPublishListener(new BaseCommunityAdapter.IOnClickContentPublishedListener() {
            @Override
            public void onClick(final Post post) {
                // When the current language is Simplified Chinese the link opens with getTitle();
                // for any other language it uses getTitle_en().
                Community.getInstance().getCommunityDependency().openWebLink(ContentPublishedActivity.this, LanguageManager.getInstance().getCurrentLanguage() == Language.SIMPLIFIED_CHINESE ? post.getTitle() : post.getTitle_en(), post.getShareUrl());
            }

            @Override
            public void onLongClick(final Post post) {
                ComponentConfirmDialog dialog = new ComponentConfirmDialog(ContentPublishedActivity.this);
                dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.delete_post_desc));
                dialog.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                dialog.setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                dialog.setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // The deletion request gets a fresh event ID that is not stored, so
                        // neither branch of onCommunityContentPublishedEvent matches its reply.
                        CommunityController.getInstance().deletePost(FrameworksApplication.getInstance().getEventId(), post.getId());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.showDialog();
            }
        });

        // The activity passes itself as the IOnDataChangeListener, so the delegate's refresh and
        // load-more calls reach onRefreshData and onLoadMoreData; refreshing starts only once the
        // delegate is in place.
        mDelegate = new BaseCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, this);
        mRefreshLayout.beginRefreshing();

        mHeaderBar.setOnClickBtnExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommunityRecoveryDialog().show(getFragmentManager(), DIALOG_RECOVERY_UNLIST);
            }
        });
        mHeaderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the header bar scrolls the list back to position 0.
                mDelegate.scrollTo(0);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // IOnDataChangeListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onRefreshData() {
        // The page is reset to 1 before the request, so a refresh always asks for the first page.
        mAdapterData.setCurrentPage(1);
        mRefreshId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getContentPublished(mRefreshId, mAdapterData.getCurrentPage());
    }

    @Override
    public void onLoadMoreData() {
        mGetMoreId = FrameworksApplication.getInstance().getEventId();
        // The next page is requested without changing the stored page; it moves forward only when
        // a successful reply brings its page number. If the current page is 3 and page 4 fails,
        // the page stays 3 and a retry asks for 4 again.
        CommunityController.getInstance().getContentPublished(mGetMoreId, mAdapterData.getCurrentPage() + 1);
    }

    @Override
    public void onItemDeleted() {
        // 0 is passed as the code, so the empty state is computed as if there were no error.
        onDataChanged(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        // The delegate is paused before the activity and resumed after it, mirroring onResume.
        mDelegate.onPause();

        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        mDelegate.destroy();
        mDelegate = null;

        super.onDestroyByFrameworks();
    }

    ///////////////////////////////////////////////////////////////////////////
        // slots (EventBus callback)
        ///////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityContentPublishedEvent(CommunityContentPublishedEvent event) {
        // The reply to the latest refresh replaces the list, and the page number comes from the
        // response rather than being counted here.
        if (event.getEventId() == mRefreshId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setContentPublishedData(mAdapter, "content_published", event.getContentPublishedsBean().getPosts());
                mAdapterData.setCurrentPage(event.getContentPublishedsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
            }
            // The post count falls back to 0 when the reply has no bean; true marks this as the
            // refresh path, and the load-more branch passes false.
            AdapterUtils.setFooterStatus(mAdapter, event.getContentPublishedsBean() != null ? event.getContentPublishedsBean().getPosts().size() : 0, event, true);
            // Only network results stop the refresh indicator; a reply of any other result type
            // leaves it running.
            if(event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            // The reply's error code is passed on so setEmptyData can take it into account.
            onDataChanged(event.getErrorCode());
        }

        // A separate if rather than else; a single ID can only equal one of the two fields once
        // they differ, so at most one branch runs.
        if (event.getEventId() == mGetMoreId) {
            if (event.getErrorCode() == 0) {
                // Load-more replies are appended to the section instead of replacing it.
                AdapterUtils.addContentPublishedData(mAdapter, "content_published", event.getContentPublishedsBean().getPosts());
                mAdapterData.setCurrentPage(event.getContentPublishedsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
            }
            AdapterUtils.setFooterStatus(mAdapter, event.getContentPublishedsBean() != null ? event.getContentPublishedsBean().getPosts().size() : 0, event, false);
            if(event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }

            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityRecoveryEvent(CommunityRecoveryEvent event) {
        // A refresh starts only when recovery succeeded and its count is non-zero; a failure or a
        // zero count leaves the list as it is.
        if (event.getErrorCode() == 0 && event.getCount() != 0) {
            mRefreshLayout.beginRefreshing();
        }
    }

    /**
     * The footer is shown only while posts exist, and the empty view is set from the same
     * emptiness check, so exactly one of the two is active.
     */
    private void onDataChanged(int eventId) {
        boolean dataEmpty = AdapterUtils.isDataEmpty(mAdapter, "content_published");
        AdapterUtils.setVisible(mAdapter, "footer", !dataEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(dataEmpty, mAdapter, eventId);
    }
}
