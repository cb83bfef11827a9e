/*
 * Shows the comment thread of one post in a pull-to-refresh list, with an editor at the bottom for
 * posting a top-level comment or a reply. Each request goes through CommunityController with a
 * fresh event id. Results come back as EventBus events on the main thread, and a handler acts only
 * when the event id matches the id stored for that request. The adapter data holds three named
 * sections (empty, comment, footer), and onDataChanged sets the empty placeholder and footer
 * visibility after each change. A login-status listener is registered in onCreateByFrameworks and
 * removed in onDestroyByFrameworks; it closes the screen once no user is logged in.
 */
package com.melsatra.insta360.community.ui.community;

import android.app.Activity;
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
import com.melsatra.insta360.community.event.CommunityCommentBeanEvent;
import com.melsatra.insta360.community.event.CommunityCommentsBeanEvent;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.model.struct.Comment;
import com.melsatra.insta360.community.statistics.CommunityUsageStatisticsUtils;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.bean.MenuItem;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.CommentData;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.view.CommentEditor;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.ui.view.popupwindow.PopupMenuWindow;
import com.melsatra.insta360.community.util.CommunityAppConstants;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentActivity extends FrameworksActivity {

    /**
     * Fragment tag for the report-reason dialog.
     */
    private static final String DIALOG_TAG_COMMUNITY_REPORT = "community_report";

    public static final Logger slogger = Logger.getLogger(CommentActivity.class);

    /**
     * Owns the list, refresh layout and adapter, and calls back into this screen for refresh,
     * load-more and item deletion.
     */
    private BaseCommunityDelegate mDelegate;
    private BaseCommunityAdapter mAdapter;
    /**
     * The same object handed to the adapter; it also keeps the last loaded page number used to
     * compute the next load-more page.
     */
    private AdapterData mAdapterData;

    RecyclerView mCommentList;
    BGARefreshLayout mRefreshLayout;
    CommentEditor mCommentEditor;

    /**
     * Parent comment id for the next created comment; the default constant means a top-level
     * comment, and only resetEditText changes it.
     */
    private int mParentId = CommunityAppConstants.Constants.CREATE_COMMENT_WITHOUT_PARENT_ID;
    private String mPostId;
    /**
     * Used only for analytics here; it is -1 when the launch intent lacks the extra.
     */
    private int mUserId;
    private String mEntry;
    /**
     * Last keyboard state reported by the visibility listener, so a list drag hides the keyboard
     * only when it is actually open.
     */
    private boolean mIsOpen;
    /**
     * Each id is overwritten right before its request is sent, so a reply to an older or unrelated
     * request no longer matches and is ignored by the handlers.
     */
    private int mRefreshCommentId;
    private int mGetCommentId;
    private int mCreateCommentId;
    // 弹窗选项列表
    private List<MenuItem> mMenuItemLists;

    /**
     * Starts nothing and returns false when the login check fails; the extra keys must match the
     * ones read in onCreateByFrameworks.
     */
    public static boolean launch(Activity activity, String postId, int userId, String entry, boolean autoOpenKeyboard) {
        if(CommunityUtils.checkLogin(activity)){
            Intent intent = new Intent(activity, CommentActivity.class);
            intent.putExtra("post_id", postId);
            intent.putExtra("user_id", userId);
            intent.putExtra("entry", entry);
            intent.putExtra("auto_open_keyboard", autoOpenKeyboard);
            activity.startActivity(intent);

            return true;
        }
        return false;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_comment);
        mRefreshLayout = findViewById(R.id.comment_refresh);
        mCommentList = findViewById(R.id.comment_recycler_view);
        mCommentEditor = findViewById(R.id.comment_editor);
        HeaderBar headerBar = findViewById(R.id.comment_headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.comments));
        // Tapping the header bar scrolls the list back to the first item.
        findViewById(R.id.comment_headerBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.scrollTo(0);
            }
        });

        // Defaults apply when an extra is absent: keyboard focus on, user id -1, entry "UNKNOWN".
        boolean autoOpenKeyboard = getIntent().getExtras().getBoolean("auto_open_keyboard", true);
        mPostId = getIntent().getExtras().getString("post_id");
        mUserId = getIntent().getExtras().getInt("user_id", -1);
        mEntry = getIntent().getExtras().getString("entry", "UNKNOWN");
        AdapterData data = new AdapterData();
        // Placeholder height is the default empty height minus the 48dp header; at density 2 that
        // takes 96px off, e.g. 800px becomes 704px.
        int defaultEmptyHeight = AdapterUtils.getDefaultEmptyHeight() - FrameworksSystemUtils.dp2px(48);
        EmptyData emptyData = new EmptyData(true, defaultEmptyHeight);
        // Insertion order fixes the section order (placeholder, comments, footer), and these keys
        // are the names later passed to AdapterUtils.
        data.addAtLast("empty", emptyData);
        data.addAtLast("comment", new CommentData(true));
        data.addAtLast("footer", new FooterData(false, getResources().getColor(R.color.white)));
        mAdapterData = data;
        mAdapter = new BaseCommunityAdapter(this, "CommentList");
        mAdapter.setData(mAdapterData);
        mDelegate = new BaseCommunityDelegate(this, mCommentList, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                // A refresh always asks for page 1 with 20 per page, and its result replaces the
                // whole list.
                mRefreshCommentId = FrameworksApplication.getInstance().getEventId();
                CommunityController.getInstance().getComments(mRefreshCommentId, mPostId, 1, 20);
            }

            @Override
            public void onLoadMoreData() {
                mGetCommentId = FrameworksApplication.getInstance().getEventId();
                // Asks for the page after the last one loaded, e.g. page 4 after page 3. The page
                // only advances on a successful response, so a failed load-more retries the same
                // page.
                CommunityController.getInstance().getComments(mGetCommentId, mPostId, mAdapterData.getCurrentPage() + 1, 20);
            }

            @Override
            public void onItemDeleted() {
                // A row was removed, so recompute placeholder and footer as if no error occurred.
                onDataChanged(0);
            }
        });
        // No other call in this method requests comments, so the first page depends on this
        // refresh start.
        mRefreshLayout.beginRefreshing();

        // Order matters: index 0 is Delete and index 1 is Report, and showPopupMenu slices the
        // list by these positions.
        mMenuItemLists = new ArrayList<>();
        mMenuItemLists.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.delete), R.drawable.ic_delete_n));
        mMenuItemLists.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.report), R.drawable.ic_report_n));
        mAdapter.setOnClickCommentViewListener(new BaseCommunityAdapter.IOnClickCommentViewListener() {
            @Override
            public void onAvatarClick(Comment comment) {
                UserHomeActivity.launch(CommentActivity.this, comment.getUser().getUserId(), comment.getUser().getUsername(), "COMMENT_PAGE");
            }

            @Override
            public void onReplyClick(Comment comment) {
                // Focus comes before showing the keyboard so it attaches to the edit text;
                // resetEditText then sets this comment as the reply target.
                mCommentEditor.mEdComment.requestFocus();
                UIUtil.showKeyboard(CommentActivity.this, mCommentEditor.mEdComment);
                resetEditText(comment);
            }

            @Override
            public void onMoreClick(Comment comment, View v) {
                showPopupMenu(comment, v);
            }
        });

        mCommentEditor.setOnClickSendListener(new CommentEditor.IOnClickSendListener() {
            @Override
            public void onClickSend(String content) {
                // The current mParentId at send time decides whether the text is posted as a reply
                // or as a top-level comment.
                mCreateCommentId = FrameworksApplication.getInstance().getEventId();
                CommunityController.getInstance().createComment(mCreateCommentId, mPostId, content, mParentId);
            }
        });

        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // The reply target is cleared only when the keyboard closes with an empty field,
                // so a half-typed reply keeps its target.
                mIsOpen = isOpen;
                // 关闭键盘且输入为空时,恢复Hint
                if(!isOpen && TextUtils.isEmpty(mCommentEditor.mEdComment.getText().toString())){
                    resetEditText(null);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        // This only focuses the editor; unlike a reply tap, it does not call showKeyboard.
        if(autoOpenKeyboard){
            mCommentEditor.mEdComment.requestFocus();
        }

        mDelegate.setOnScrollListener(new BaseCommunityDelegate.IOnScrollListener() {
            @Override
            public void onRecyclerViewScrolled(int dx, int dy) {
            }

            @Override
            public void onRecyclerViewScrollStateChanged(int newState) {
                // Starting a drag on the list dismisses an open keyboard.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    if(mIsOpen){
                        UIUtil.hideKeyboard(CommentActivity.this);
                    }
                }
            }
        });

        //注册用户状态变化监听事件
        Community.getInstance().getCommunityDependency().registerLoginUserStatusChangeListener(
                mLoginUserStatusChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enter time is set on every resume and the comment event is recorded on every pause, so
        // each visible stretch is measured separately.
        mDelegate.onResume();
        //评论页面进入时间
        CommunityUsageStatisticsUtils.setCommentEnterTime();
    }

    @Override
    protected void onPause() {
        // The delegate is paused and the statistics recorded before the framework's own pause
        // handling.
        mDelegate.onPause();

        //评论页面事件记录
        CommunityUsageStatisticsUtils.recordCommentEvent();
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Pairs with the registration at the end of onCreateByFrameworks.
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(
                mLoginUserStatusChangeListener);
        super.onDestroyByFrameworks();
    }

    /**
     * Own comments get only Delete (subList(0, 1)); other users' comments get only Report
     * (subList(1, 2)).
     */
    private void showPopupMenu(Comment comment, View v) {
        PopupMenuWindow popupWindow = new PopupMenuWindow(this);
        if(CommunityUtils.isMySelf(comment.getUser().getUserId())){
            popupWindow.setItems(mMenuItemLists.subList(0, 1));
        }else{
            popupWindow.setItems(mMenuItemLists.subList(1, 2));
        }
        popupWindow.setOnItemClickListener(new PopupMenuWindow.onClickItemListener() {
            @Override
            public void onClickItem(int position, MenuItem menuItem) {
                popupWindow.dismiss();
                // The action is chosen by drawable id rather than position, since the shown list
                // has a single item at position 0 either way.
                if(menuItem.getResourceId() == R.drawable.ic_delete_n){
                    delete(comment);
                }else if(menuItem.getResourceId() == R.drawable.ic_report_n) {
                    report(String.valueOf(comment.getId()));
                }
            }
        });
        popupWindow.showAsDropDown(v);
    }

    /**
     * Asks for confirmation before deleting. No event id is stored for the delete request, so its
     * result is not handled here.
     */
    private void delete(final Comment comment){
        ConfirmDialog confirmDialog = new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(R.string.comment_delete_title)
                .setBtnPrimaryText(R.string.delete)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        //友盟统计评论删除
                        CommunityUmengAnalytics.Community_ClickDeleteComment(mEntry,
                                mUserId);
                        // This is a request event id; the comment's own id is comment.getId().
                        int commentId = FrameworksApplication.getInstance().getEventId();
                        CommunityController.getInstance().deleteComment(commentId, comment.getId(), mPostId);
                        // The row is removed locally and the success toast shown right after
                        // sending, without waiting for a server response.
                        AdapterUtils.removeCommentData(mAdapter, "comment",comment);
                        showToast(new InstaToast()
                                .setInfoText(R.string.comment_deleted)
                                .setType(InstaToast.Type.Success));
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                });
        confirmDialog.show(getSupportFragmentManager(), "DELETE");
    }

    private void report(final String commentId) {
        // The chosen reason's text, not its index, is sent with the report.
        final String[] titles = {
                FrameworksStringUtils.getInstance().getString(R.string.report_reason1),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason2),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason3),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason4),
        };
        CommunitySingleSelectDialog singleSelectDialog = new CommunitySingleSelectDialog()
                .setTitles(titles)
                .setOnClickItemListener(new CommunitySingleSelectDialog.IOnClickItemListener() {
                    @Override
                    public void onClickItem(int position) {
                        // Reports go out as type "post_comment" with the comment id as a string,
                        // and success is shown at once.
                        CommunityController.getInstance().report(FrameworksApplication.getInstance().getEventId(), "post_comment", commentId, titles[position]);
                        showToast(new InstaToast()
                                .setInfoText(R.string.report_success)
                                .setType(InstaToast.Type.Success));
                    }
                });
        singleSelectDialog.show(getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_REPORT);
    }

    /**
     * Null clears the text, resets to a top-level comment and restores the default hint. A
     * different comment becomes the reply target, clears the text and shows a "Reply name:" hint.
     * Replying again to the current target leaves the draft untouched.
     */
    private void resetEditText(Comment comment){
        if(comment == null){
            mCommentEditor.mEdComment.setText("");
            mParentId = CommunityAppConstants.Constants.CREATE_COMMENT_WITHOUT_PARENT_ID;
            mCommentEditor.mEdComment.setHint(FrameworksStringUtils.getInstance().getString(R.string.comment_hint));
        }
        else if(comment.getId() != mParentId){
            mParentId = comment.getId();
            mCommentEditor.mEdComment.setText("");
            mCommentEditor.mEdComment.setHint(FrameworksStringUtils.getInstance().getString(R.string.reply) + " " + comment.getUser().getUsername() + ":");
        }
    }

    /**
     * Routes responses by event id: a refresh match replaces the list, a load-more match appends
     * to it; the last argument to setFooterStatus tells the two apart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityCommentsBeanEvent(CommunityCommentsBeanEvent event) {
        if(event.getEventId() == mRefreshCommentId){
            if(event.getErrorCode() == 0){
                AdapterUtils.setCommentData(mAdapter, "comment", event.getCommentBeans().getComments());
                AdapterUtils.setFooterStatus(mAdapter, event.getCommentBeans() == null || event.getCommentBeans() == null ? 0 : event.getCommentBeans().getComments().size(), event, true);
                // Stores the page number reported by the server, which the next load-more request
                // builds on.
                mAdapterData.setCurrentPage(event.getCommentBeans().getPage());
            }
            else{
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getCommentBeans() == null || event.getCommentBeans() == null ? 0 : event.getCommentBeans().getComments().size(), event, true);
            }
            // Only a network result stops the refresh or load indicator; other result types leave
            // it running.
            if(event.getResultType() == CommunityEvent.ResultType.NETWORK){
                mDelegate.stopRefreshingOrLoading(true);
            }
            // Runs on success and failure alike, so the placeholder can show an error state when
            // the list is empty.
            onDataChanged(event.getErrorCode());
        }
        if(event.getEventId() == mGetCommentId){
            if(event.getErrorCode() == 0){
                AdapterUtils.addCommentData(mAdapter, "comment",event.getCommentBeans().getComments());
                // The footer state is derived from how many comments this page returned.
                AdapterUtils.setFooterStatus(mAdapter, event.getCommentBeans() == null ? 0 : event.getCommentBeans().getComments().size(), event, false);
                mAdapterData.setCurrentPage(event.getCommentBeans().getPage());
            }
            else{
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getCommentBeans() == null ? 0 : event.getCommentBeans().getComments().size(), event, false);
            }
            if(event.getResultType() == CommunityEvent.ResultType.NETWORK){
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    /**
     * The footer is visible only when comments exist; the empty placeholder is shown when none
     * exist, and the error code selects its state.
     */
    private void onDataChanged(int errorCode) {
        boolean isEmpty = AdapterUtils.isDataEmpty(mAdapter, "comment");
        AdapterUtils.setVisible(mAdapter, "footer", !isEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isEmpty, mAdapter, errorCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityCommentBeanEvent(CommunityCommentBeanEvent event){
        // On success the new comment goes to the top, the list scrolls there, the editor is told
        // of success and the keyboard hides. On failure a toast with the error code is shown and
        // the editor is told of the failure.
        if(event.getEventId() == mCreateCommentId){
            if(event.getErrorCode() == 0){
                AdapterUtils.addCommentDataAtFirst(mAdapter, "comment", event.getCommentBean().getComment());
                onDataChanged(0);
                mDelegate.scrollTo(0);
                mCommentEditor.submitSuccess();
                UIUtil.hideKeyboard(this);
                //用户点击评论发表成功
                CommunityUmengAnalytics.Community_CommentSuccess(mEntry, mUserId);
            }
            else{
                showToast(new InstaToast()
                        .setInfoText(R.string.comment_fail)
                        .setErrorCode(event.getErrorCode()));
                mCommentEditor.submitFail();
            }
        }
    }

    /**
     * 用户状态变化监听
     */
    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener = new ICommunityDependency
            .ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            // Leaves the screen when no user is logged in; otherwise rebinds every row so
            // login-dependent views update.
            if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
                finish();
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    };
}
