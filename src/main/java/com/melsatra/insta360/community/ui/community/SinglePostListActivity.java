/*
 * Shows one community post in a list with a footer, given the post id passed by launch.
 * onCreateByFrameworks builds the adapter data, wraps the list in a PostCommunityDelegate, and
 * requests the post from CommunityController under a stored event id. onCommunityPostBeanEvent
 * fills the "post" section only for a successful reply carrying that id, sets the header title by
 * language, and asks the delegate for the post's accessory data. Lifecycle callbacks forward to
 * the delegate and mark when the post view is entered and left for usage statistics.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityPostBeanEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.statistics.CommunityUsageStatisticsUtils;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SinglePostListActivity extends FrameworksActivity {

    /**
     * Bound by findViewById in onCreateByFrameworks; null before that.
     */
    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    private PostCommunityDelegate mDelegate;
    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;
    /**
     * Event id of the single post request; replies with any other id are ignored.
     */
    private int mGetPostEvent;

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
        // Records the entry time after the delegate resumes; onPause pairs with it by recording
        // the event before the base pause.
        CommunityUsageStatisticsUtils.setPostEnterTime();
    }

    @Override
    protected void onPause() {
        CommunityUsageStatisticsUtils.recordPostEvent();
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // The delegate is destroyed and released before the base teardown; after this mDelegate is
        // null.
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroyByFrameworks();
    }

    /**
     * source is used only for the analytics call and is not put into the Intent; the extra keys
     * must match those read in onCreateByFrameworks.
     */
    public static void launch(Context context, String postId, boolean needCache, boolean needNet, String source) {
        Intent intent = new Intent(context, SinglePostListActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("single_post_list_need_cache", needCache);
        intent.putExtra("single_post_list_need_net", needNet);
        context.startActivity(intent);
        CommunityUmengAnalytics.Community_EnterOnePost(source);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setContentView(R.layout.activity_post_list);

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.community_post_list_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.community_post_list_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.community_post_list);

        String postId = getIntent().getStringExtra("post_id");
        // A missing extra defaults to no cache and to network on.
        boolean needCache = getIntent().getBooleanExtra("single_post_list_need_cache", false);
        boolean needNet = getIntent().getBooleanExtra("single_post_list_need_net", true);

        // Two sections in order, "post" then "footer"; the "post" key is what
        // AdapterUtils.setPostData targets when the reply arrives.
        AdapterData adapterData = new AdapterData();
        adapterData.addAtLast("post", new PostData(true, PostView.Mode.USER_CUSTOM));
        adapterData.addAtLast("footer", new FooterData(false));
        mAdapterData = adapterData;
        mAdapter = new BaseCommunityAdapter(this, "SinglePostList");
        mAdapter.setData(mAdapterData);
        // The delegate gets the already-populated adapter, so the adapter data must be set before
        // this line.
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, null);
        // Pull-down refresh is turned off because the only load is the single request below.
        mRefreshLayout.setPullDownRefreshEnable(false);
        mGetPostEvent = FrameworksApplication.getInstance().getEventId();
        // The id is stored before the request is sent, so the handler can match even a reply
        // delivered quickly.
        CommunityController.getInstance().getPost(mGetPostEvent, postId, needCache, needNet);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityPostBeanEvent(CommunityPostBeanEvent event) {
        // Replies for other requests are skipped, and a non-zero error code leaves the list and
        // title unchanged.
        if (event.getEventId() == mGetPostEvent) {
            if (event.getErrorCode() == 0) {
                // The single post is wrapped in a one-element list because setPostData and
                // getPostAccessory both take a list.
                List<Post> posts = new ArrayList<>();
                posts.add(event.getPostBean().getPost());
                AdapterUtils.setPostData(mAdapter, "post", posts);
                // Simplified Chinese uses getTitle; every other language uses getTitle_en.
                if (LanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
                    mHeaderBar.setTitle(event.getPostBean().getPost().getTitle());
                } else {
                    mHeaderBar.setTitle(event.getPostBean().getPost().getTitle_en());
                }
                mDelegate.getPostAccessory(posts);
            }
        }
    }

}
