/*
 * Drives a community post feed in a RecyclerView by turning ScrollUtil callbacks into muted
 * 2D-video autoplay, delayed visit counting, exposure statistics and Glide image preloading, and
 * by handling taps on posts according to their type. It shares three pieces of state across these
 * paths: the one PostView tracked as playing 2D video, a Handler queue that holds pending visit
 * reports and the delayed re-enabling of ScrollUtil, and a map of preload targets keyed by URL.
 * ScrollUtil is switched off around data changes, programmatic scrolls, pause and the full-screen
 * player dialog. It comes back on only when the delegate is resumed and neither loading nor
 * refreshing, usually after a 100 ms delay.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.statistics.CommunityStatisticsRealTimeUtil;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.view.Community2DVideoPlayerView;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.community.util.ScrollUtil;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.PreloadTarget;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostCommunityDelegate extends BaseCommunityDelegate {

    private static final Logger sLogger = Logger.getLogger(PostCommunityDelegate.class);

    private static final String DIALOG_TAG_COMMUNITY_PLAYER = "community_player";

    /**
     * In milliseconds. A post must stay centred this long before its visit is sent, because
     * leaving the screen earlier removes the pending message.
     */
    private static final int DEFAULT_DELAY_ADD_POST_VISIT = 3000;  // 默认post统计访问的Delay时间

    /**
     * How many items after the last visible position the adapter is asked to return preload URLs
     * for.
     */
    private static final int DEFAULT_PRELOAD_SIZE = 5;

    /**
     * Carries the delayed visit messages and the delayed ScrollUtil enable, and holds this
     * delegate only weakly.
     */
    private CommunityDelegateHandler mCommunityDelegateHandler;
    private ScrollUtil mScrollUtil;

    /**
     * Null when no inline video is tracked. It is set by autoplay or by a confirmed tap, and
     * cleared when that view leaves the screen or is disabled.
     */
    private PostView mPostViewFor2DVideo;  // 当前应该显示2D视频的PostView

    /**
     * Keyed by URL so that a URL already requested is not preloaded again until cancelPreLoad
     * empties the map.
     */
    private HashMap<String, PreloadTarget> mPreLoadTargetMap;


    public PostCommunityDelegate(FrameworksActivity activity,
                                 RecyclerView recyclerView,
                                 BGARefreshLayout refreshLayout,
                                 BaseCommunityAdapter adapter,
                                 IOnDataChangeListener onDataChangeListener) {
        super(activity, recyclerView, refreshLayout, adapter, onDataChangeListener);

        mCommunityDelegateHandler = new CommunityDelegateHandler(this);
        mPreLoadTargetMap = new HashMap<>();

        // ScrollUtil works out from the layout manager which PostView is centred or visible and
        // reports it through the listener below.
        mScrollUtil = new ScrollUtil(mLayoutManager, mRecyclerView);
        mScrollUtil.setScrollUtilListener(new ScrollUtil.IScrollUtilListener() {
            @Override
            public void onPostViewFor2DVideoCalculated(PostView postViewFor2DVideoConfirmed) {
                tryPlay2DVideo(postViewFor2DVideoConfirmed);
            }

            @Override
            public void onPostViewCenterOutOfScreen(PostView postView) {
                sLogger.d("post view out of screen: " + postView.getPost().getId());
                // The video stops only if this is the tracked view. Other views leaving the screen
                // leave the playing video alone.
                if (mPostViewFor2DVideo == postView) {
                    sLogger.d("stop 2D video for scroll: " + postView.getPost().getId());
                    mPostViewFor2DVideo.stop2DVideo();
                    mPostViewFor2DVideo = null;
                }

                // 屏外则不加入浏览统计
                removePostVisitDelayed(postView.getPost().getId());
            }

            @Override
            public void onPostViewCenterIntoScreen(PostView postView) {
                sLogger.d("post view into screen: " + postView.getPost().getId());
                // 滚动至屏幕中央时增加浏览统计
                addPostVisitDelayed(postView.getPost().getId(), postView.getUserId());

                // Preloading starts from the last visible item, so the URLs come from the posts
                // just below the current screen.
                startPreLoad(mLayoutManager.findLastVisibleItemPosition(), DEFAULT_PRELOAD_SIZE);
            }

            @Override
            public void onPostViewEnableStatusChanged(PostView postView, boolean enabled) {
                // When disabled, the view stops downloading and, if it is the tracked video,
                // playback stops too, so a disabled view never keeps playing.
                if (enabled) {
                    // 恢复PostView的资源访问
                    postView.notifyReloadResources();
                } else {
                    // 停止PostView的下载
                    postView.stopDownload();
                    if (mPostViewFor2DVideo == postView) {
                        sLogger.d("stop 2D video for enable change: " + postView.getPost().getId());
                        mPostViewFor2DVideo.stop2DVideo();
                        mPostViewFor2DVideo = null;
                    }
                }
            }

            @Override
            public void onPostViewIn(PostView postView) {
                sLogger.d("ldh onPostIntoScreen:" + postView.getPost().getId());
                // Stores the time the post entered view. recordPostExpose in onPostViewOut reports
                // against this cached entry, tagged with the adapter name.
                CommunityStatisticsRealTimeUtil.getInstance()
                        .cachePostIn(postView.getPost(), System.currentTimeMillis(), mAdapter.getAdapterName());
            }

            @Override
            public void onPostViewOut(PostView postView) {
                sLogger.d("ldh onPostViewOutOfScreen:" + postView.getPost().getId());
                CommunityStatisticsRealTimeUtil.getInstance()
                        .recordPostExpose(postView.getPost(), System.currentTimeMillis(), mAdapter.getAdapterName());
            }
        });

        adapter.setOnClickPostViewListener(new BaseCommunityAdapter.IOnClickPostViewListener() {
            @Override
            public void onPostViewClick(final PostView postView) {
                // Only type 1 sets a real load state. Every other type reports NO_NEED_TO_LOAD.
                CommunityUmengAnalytics.PostLoadState state = CommunityUmengAnalytics.PostLoadState.NO_NEED_TO_LOAD;
                final Post post = postView.getPost();
                // A click is counted at once through the handler with the click flag set,
                // separately from the delayed centre-of-screen visit.
                addPostVisit(post.getId(), postView.getUserId());
                switch (post.getType()) {
                    // Type 1 opens the full player dialog straight away. ScrollUtil is disabled so
                    // that no autoplay or visibility callbacks fire under the dialog, and
                    // onDismiss turns it back on.
                    case 1:
                        state = postView.isLoadCompleted() ?
                                CommunityUmengAnalytics.PostLoadState.LOADED :
                                CommunityUmengAnalytics.PostLoadState.LOADING;
                        setScrollUtilDisabled();
                        showCommunityPlayerDialog(postView.getPosition());
                        break;
                    // Type 2 is blocked while the camera AP is connected in forced Wi-Fi mode.
                    // Otherwise it opens the player only after the user confirms the Wi-Fi dialog.
                    case 2:
                        if (Community.getInstance().getCommunityDependency().isConnectCameraAp() &&
                                Community.getInstance().getCommunityDependency().isForceWiFiMode()) {
                            mActivity.showToast(new InstaToast()
                                    .setInfoText(R.string.ap_network_error_toast)
                                    .setType(InstaToast.Type.Info));
                            // Returning here also skips the click analytics at the end of the
                            // method.
                            return;
                        } else {
                            CommunityUtils.showWifiConfirmDialog(mActivity.getSupportFragmentManager(), new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    setScrollUtilDisabled();
                                    showCommunityPlayerDialog(postView.getPosition());
                                }

                                @Override
                                public void onBtnSecondaryClicked() {

                                }
                            });
                        }
                        break;
                    // Type 4 plays inline 2D video rather than opening the dialog, and uses the
                    // same camera AP block as type 2.
                    case 4:
                        if (Community.getInstance().getCommunityDependency().isConnectCameraAp() &&
                                Community.getInstance().getCommunityDependency().isForceWiFiMode()) {
                            mActivity.showToast(new InstaToast()
                                    .setInfoText(R.string.ap_network_error_toast)
                                    .setType(InstaToast.Type.Info));
                            return;
                        }
                        CommunityStatisticsRealTimeUtil.getInstance().record2DVideoClick(post.getId());
                        // If this view is already the autoplaying one, which plays at volume 0,
                        // the tap only unmutes it, unless the volume was already opened. No dialog
                        // is shown.
                        if (mPostViewFor2DVideo == postView) {
                            Community2DVideoPlayerView community2DVideoPlayerView = postView.getCommunity2DVideoPlayerView();
                            if (community2DVideoPlayerView != null && !community2DVideoPlayerView.hasSetVolumeOpened()) {
                                community2DVideoPlayerView.setVolume(1.0F);
                            }
                            return;
                        } else {
                            CommunityUtils.showWifiConfirmDialog(mActivity.getSupportFragmentManager(), new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    // The click has already been counted, so the pending delayed
                                    // visit for this post is dropped. Then the other tracked video
                                    // stops before this one takes over at full volume.
                                    removePostVisitDelayed(post.getId());
                                    if (mPostViewFor2DVideo != null) {
                                        sLogger.d("stop 2D video for use click: " + mPostViewFor2DVideo.getPost().getId());
                                        mPostViewFor2DVideo.stop2DVideo();
                                    }
                                    mPostViewFor2DVideo = postView;
                                    sLogger.d("play 2D video for use click: " + mPostViewFor2DVideo.getPost().getId());
                                    mPostViewFor2DVideo.play2DVideo(1.0F);
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                }
                            });
                        }
                        break;
                    case 5:
                        // Type 5 hands the post's title and share URL to the dependency to open as
                        // a web link.
                        Community.getInstance().getCommunityDependency().openWebLink(mActivity, post.getTitle(), post.getShareUrl());
                        break;
                    default:
                        break;
                }
                // The user id falls back to 0 when the post has no user.
                CommunityUmengAnalytics.Community_ClickCover(adapter.getAdapterName(), post.getUser() != null ? post.getUser().getUserId() : 0, post.getType(), state);
            }
        });
    }

    @Override
    protected void onBeforeDataSetChanged() {
        super.onBeforeDataSetChanged();
        // ScrollUtil is switched off before the adapter data changes, so that its callbacks do not
        // run against items that are being replaced.
        setScrollUtilDisabled();
    }

    @Override
    protected void onAfterDataSetChanged() {
        super.onAfterDataSetChanged();
        // ScrollUtil is re-enabled only through the delayed path, which checks again whether
        // loading, refreshing and resume state allow it.
        setScrollUtilEnabledIfAvailableDelayed();
    }

    @Override
    protected void onRecyclerViewScrollStateChanged(int newState) {
        // Scroll events during a refresh are not forwarded, so no autoplay, visit or preload is
        // triggered while the list is reloading.
        if (mIsRefreshing) {
            return;
        }
        mScrollUtil.onScrollStateChanged(newState);
    }

    @Override
    protected void onRecyclerViewScrolled(int dx, int dy) {
        if (mIsRefreshing) {
            return;
        }
        mScrollUtil.onScrolled();
    }

    /**
     * ScrollUtil stays untouched while loading or refreshing. Otherwise it follows mIsResumed, so
     * calling this while paused leaves it disabled.
     */
    private void setScrollUtilEnabledIfAvailable() {
        if (!mIsLoading && !mIsRefreshing) {
            mScrollUtil.setEnabled(mIsResumed);
        }
    }

    /**
     * The 100 ms delay means the checks in setScrollUtilEnabledIfAvailable run when the message is
     * handled, not at the moment it is posted.
     */
    private void setScrollUtilEnabledIfAvailableDelayed() {
        Message message = Message.obtain();
        message.what = CommunityDelegateHandler.MSG_SCROLLUTIL_ENABLE;
        mCommunityDelegateHandler.sendMessageDelayed(message, 100);
    }

    private void setScrollUtilDisabled() {
        // Any pending delayed enable is removed first. Without this, a message queued earlier
        // could turn ScrollUtil back on right after this disable.
        mCommunityDelegateHandler.removeMessages(CommunityDelegateHandler.MSG_SCROLLUTIL_ENABLE);
        mScrollUtil.setEnabled(false);
    }

    @Override
    protected void startLoad() {
        // A load is not started while another load or a refresh is running. Pending preloads are
        // cancelled before a new load begins.
        if (mIsLoading || mIsRefreshing) {
            return;
        }
        cancelPreLoad();
        super.startLoad();
    }

    @Override
    protected void startRefresh() {
        // Refreshing is allowed during a load but not during another refresh. Outstanding preloads
        // are cleared first.
        if (mIsRefreshing) {
            return;
        }
        cancelPreLoad();
        super.startRefresh();
    }

    @Override
    public void onResume() {
        sLogger.i("onResume");
        // Unlike the data-change path, resume enables ScrollUtil immediately, still subject to the
        // loading and refreshing checks.
        mIsResumed = true;
        setScrollUtilEnabledIfAvailable();
    }

    @Override
    public void onPause() {
        // Pausing cancels preloads and disables ScrollUtil, which also drops any pending delayed
        // enable.
        cancelPreLoad();
        sLogger.i("onPause");
        mIsResumed = false;
        setScrollUtilDisabled();
    }

    @Override
    public void destroy() {
        BaseCommunityAdapter adapter = (BaseCommunityAdapter) mRecyclerView.getAdapter();
        adapter.unregister();
        mAdapter.clear();
        // Passing null removes every queued message, so pending delayed visits and the ScrollUtil
        // enable are discarded and not sent.
        mCommunityDelegateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void scrollTo(int position) {
        // ScrollUtil is disabled across the jump so that items passed by
        // scrollToPositionWithOffset do not trigger callbacks, then it is re-enabled after the
        // delay.
        setScrollUtilDisabled();
        mLayoutManager.scrollToPositionWithOffset(position, 0);
        setScrollUtilEnabledIfAvailableDelayed();
    }

    public void scrollToHeadAndRefresh() {
        setScrollUtilDisabled();
        mLayoutManager.scrollToPositionWithOffset(0, 0);

        // A refresh begins only when nothing is loading or refreshing. In the else branch no
        // refresh starts here, so ScrollUtil is re-enabled through the delay.
        if (!mIsRefreshing && !mIsLoading) {
            mRefreshLayout.beginRefreshing();
        } else {
            setScrollUtilEnabledIfAvailableDelayed();
        }
    }

    /**
     * 外部获取一组Post的Accessory数据
     */
    public void getPostAccessory(List<Post> posts) {
        if (posts == null) {
            return;
        }
        // Issues one accessory request to CommunityController for each post id. A null list does
        // nothing.
        for (Post post : posts) {
            CommunityController.getInstance().getAccessory(post.getId());
        }
    }

    /**
     * The handler is static and holds the delegate through a WeakReference, so queued delayed
     * messages do not keep the delegate reachable.
     */
    private static class CommunityDelegateHandler extends Handler {
        private static final int MSG_VIEW_COUNT = 0;
        private static final int MSG_VIEW_CLICK_COUNT = 2;
        private static final int MSG_SCROLLUTIL_ENABLE = 3;

        private WeakReference<PostCommunityDelegate> mWeakCommunityDelegate;

        public CommunityDelegateHandler(PostCommunityDelegate postCommunityDelegate) {
            mWeakCommunityDelegate = new WeakReference<>(postCommunityDelegate);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A delayed centre-of-screen visit. The post id travels in obj, the entry and user
                // in the bundle, and it is reported with the click flag false.
                case MSG_VIEW_COUNT:
                    Bundle bundle = msg.getData();
                    String entry = bundle.getString("entry");
                    int userId = bundle.getInt("userId");
                    CommunityController.getInstance().addPostVisit(
                            FrameworksApplication.getInstance().getEventId(), (String) msg.obj, userId, entry, false);
                    break;
                // Carries the same payload as MSG_VIEW_COUNT but reports it as a click, with the
                // flag true.
                case MSG_VIEW_CLICK_COUNT:
                    bundle = msg.getData();
                    entry = bundle.getString("entry");
                    userId = bundle.getInt("userId");
                    CommunityController.getInstance().addPostVisit(
                            FrameworksApplication.getInstance().getEventId(), (String) msg.obj, userId, entry, true);
                    break;
                case MSG_SCROLLUTIL_ENABLE:
                    // The delegate may already have been collected by the time the delayed enable
                    // runs, in which case the message is ignored.
                    PostCommunityDelegate postCommunityDelegate = mWeakCommunityDelegate.get();
                    if (postCommunityDelegate != null) {
                        postCommunityDelegate.setScrollUtilEnabledIfAvailable();
                    }
                    break;
            }
        }
    }

    /**
     * The click visit is sent without delay but still goes through the handler, so it is reported
     * from the handler's looper like the delayed visits.
     */
    private void addPostVisit(String postId, int userId) {
        Message message = Message.obtain();
        message.what = CommunityDelegateHandler.MSG_VIEW_CLICK_COUNT;
        Bundle bundle = new Bundle();
        bundle.putString("entry", mAdapter.getAdapterName());
        bundle.putInt("userId", userId);
        message.setData(bundle);
        message.obj = postId;
        mCommunityDelegateHandler.sendMessage(message);
    }

    /**
     * At most one delayed visit is queued per post. Handler's hasMessages and removeMessages
     * compare obj by reference, so duplicate checks and removal match the same id String instance.
     */
    private void addPostVisitDelayed(String postId, int userId) {
        // 相同的post id已存在
        if (mCommunityDelegateHandler.hasMessages(
                CommunityDelegateHandler.MSG_VIEW_COUNT, postId)) {
            return;
        }

        Message message = Message.obtain();
        message.what = CommunityDelegateHandler.MSG_VIEW_COUNT;
        Bundle bundle = new Bundle();
        bundle.putString("entry", mAdapter.getAdapterName());
        bundle.putInt("userId", userId);
        message.setData(bundle);
        message.obj = postId;
        mCommunityDelegateHandler.sendMessageDelayed(message, DEFAULT_DELAY_ADD_POST_VISIT);
    }

    private void removePostVisitDelayed(String postId) {
        // Cancels only the delayed visit. A click visit already sent through addPostVisit is not
        // affected.
        mCommunityDelegateHandler.removeMessages(CommunityDelegateHandler.MSG_VIEW_COUNT, postId);
    }

    /**
     * Each guard returns without starting anything. For example, if post A is already tracked,
     * centring post B does nothing until A is stopped by leaving the screen or being disabled.
     * Playback then starts at volume 0, which is muted.
     */
    private void tryPlay2DVideo(PostView postViewFor2DVideo) {
        if (postViewFor2DVideo == null) {
            return;
        }

        if (mPostViewFor2DVideo != null) {
            return;
        }

        if (!FrameworksSystemUtils.isWifiNetWorkAvailable()) {
            return;
        }

        if (Community.getInstance().getCommunityDependency().isConnectCameraAp() &&
                Community.getInstance().getCommunityDependency().isForceWiFiMode()) {
            return;
        }

        mPostViewFor2DVideo = postViewFor2DVideo;
        mPostViewFor2DVideo.play2DVideo(0.0F);
    }

    private void showCommunityPlayerDialog(int position) {
        // The dialog pulls posts and neighbour positions from the adapter through this listener,
        // starting at the position passed in the arguments.
        CommunityPlayerDialog communityPlayerDialog = new CommunityPlayerDialog();
        communityPlayerDialog.setOnCommunityPlayerDialogListener(new CommunityPlayerDialog.IOnCommunityPlayerDialogListener() {
            @Override
            public Post getPost(int position) {
                return mAdapter.getPost(position);
            }

            @Override
            public int getPreviousPosition(int position) {
                // Walks backwards and skips null posts and any post that is not type 1 or 2. For
                // example, starting at 5 with a type 4 post at 4 and a type 2 post at 3, it
                // returns 3. It returns -1 when nothing qualifies.
                for (int i = position - 1; i >= 0; --i) {
                    Post post = getPost(i);
                    if (post == null) {
                        continue;
                    }
                    if (post.getType() == 1 || post.getType() == 2) {
                        sLogger.d("get previous position is " + i);
                        return i;
                    }
                }
                return -1;
            }

            @Override
            public int getNextPosition(int position) {
                // This mirrors getPreviousPosition but walks forwards up to getItemCount,
                // returning -1 when no later type 1 or 2 post exists.
                for (int i = position + 1; i < mAdapter.getItemCount(); ++i) {
                    Post post = mAdapter.getPost(i);
                    if (post == null) {
                        continue;
                    }
                    if (post.getType() == 1 || post.getType() == 2) {
                        sLogger.d("get next position is " + i);
                        return i;
                    }
                }
                return -1;
            }

            @Override
            public void onDismiss() {
                // Re-enables ScrollUtil without the delay, undoing the disable done before the
                // dialog was shown.
                setScrollUtilEnabledIfAvailable();
            }

            @Override
            public String getEntryName() {
                return mAdapter.getAdapterName();
            }
        });
        Bundle bundle = new Bundle();
        // The dialog reads its starting post index from this argument key.
        bundle.putInt("pano_community_player_position", position);
        communityPlayerDialog.setArguments(bundle);
        communityPlayerDialog.show(mActivity.getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_PLAYER);
    }

    // pre load
    private void startPreLoad(int lastVisibleItemPosition, int preLoadSize) {
        // Preloading happens only on Wi-Fi. On other networks this call does nothing.
        if (FrameworksSystemUtils.isWifiNetWorkAvailable()) {
            for (String url : mAdapter.getPreLoadUrls(lastVisibleItemPosition, preLoadSize)) {
                // Empty URLs and URLs already in the map are skipped, so repeated centring of
                // posts does not request the same image twice.
                if (!TextUtils.isEmpty(url) && !mPreLoadTargetMap.containsKey(url)) {
                    PreloadTarget target = (PreloadTarget) Glide.with(mActivity).load(url).preload();
                    mPreLoadTargetMap.put(url, target);
                }
            }
            // Logs the total number of tracked targets, including those kept from earlier calls.
            sLogger.i("start preLoad:" + mPreLoadTargetMap.size());
        }
    }

    private void cancelPreLoad() {
        // Each stored target is cleared through Glide before the map is emptied, which lets later
        // calls preload the same URLs again.
        for (Map.Entry<String, PreloadTarget> entry : mPreLoadTargetMap.entrySet()) {
            Glide.with(mActivity).clear(entry.getValue());
        }
        sLogger.i("cancel preLoad:" + mPreLoadTargetMap.size());
        mPreLoadTargetMap.clear();
    }
}
