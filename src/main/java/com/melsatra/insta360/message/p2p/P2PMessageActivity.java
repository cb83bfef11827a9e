/*
 * Runs a one-to-one chat screen. It reads the peer account, nickname and entry source from the
 * launching intent, titles the toolbar, puts a MessageFragment in the container and wires an
 * options menu whose actions go to P2PMessagePresenter. The activity is the presenter's View, so
 * profile, follow, blacklist, history, toast and browser results come back through the contract
 * methods here, which mostly toggle the follow hint banner. onStart asks for the peer's profile;
 * the presenter's home page, Facebook page and follow actions have a user id only after it
 * arrives. The time between onStart and onStop is reported with the unread count and follow state,
 * and a local logout broadcast closes the screen.
 */
package com.melsatra.insta360.message.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ComponentConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.message.IMManager;
import com.melsatra.insta360.message.MessageManager;
import com.melsatra.insta360.message.SessionManager;
import com.melsatra.insta360.message.analytics.MessageAnalyticsUtil;
import com.melsatra.insta360.message.analytics.MessageUmengAnalytics;
import com.melsatra.insta360.message.utils.CommonUtils;
import com.melsatra.insta360.nim.uikit.api.NimUIKit;
import com.melsatra.insta360.nim.uikit.api.model.session.SessionEventListener;
import com.melsatra.insta360.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.melsatra.insta360.nim.uikit.business.uinfo.UserInfoHelper;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class P2PMessageActivity extends FrameworksActivity implements P2PMessageContract.View, SessionEventListener {

    /**
     * Peer account read from the "account" extra, already lowercased by start(); every blacklist,
     * report, history and profile call uses it.
     */
    protected String mSessionId;
    private String mNickName;
    private MessageFragment mMessageFragment;
    private P2PMessagePresenter mPresenter;
    private Toolbar mToolbar;
    private String mTitle;
    private RelativeLayout mFollowHintRl;
    private LinearLayout mFollowBtnLl;
    /**
     * Set from CommonUtils.isOffical in onCreateByFrameworks and again in onNewIntent, before
     * onStart, onStop or menu preparation read it.
     */
    private Boolean isOfficalAccount;
    /**
     * Follow state reported in onStop; false until a profile response or follow result sets it
     * through followedUser or unFollowedUser.
     */
    private boolean isFollowed;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Entry source passed through to every analytics event this screen sends.
     */
    private String mEntry;
    /**
     * onStart sets this and onStop sets mEndTime; their difference is the visible duration
     * reported in onStop.
     */
    private long mStartTime;
    private long mEndTime;

    /**
     * Puts the three extras that initIntentData reads back. addFragment also hands the whole
     * extras bundle to the fragment. A non-empty id is lowercased, so "AbC" becomes "abc"; a null
     * or empty id is passed unchanged.
     */
    public static void start(Context context, String sessionId, String nickName, String entry) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(sessionId)) {
            sessionId = sessionId.toLowerCase();
        }
        intent.putExtra("nick_name", nickName);
        intent.putExtra("account", sessionId);
        intent.putExtra("entry", entry);
        intent.setClass(context, P2PMessageActivity.class);
        context.startActivity(intent);
    }


    /**
     * mSessionId must be read before the official check, the title and the fragment, because all
     * three use it. The presenter is built before the toolbar and view listeners can call it.
     */
    @Override
    protected void onCreateByFrameworks(@Nullable Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_p2p_message);
        initIntentData(getIntent());
        isOfficalAccount = CommonUtils.isOffical(mSessionId);
        mPresenter = new P2PMessagePresenter(this);
        NimUIKit.setSessionListener(this);
        initToolbar();
        initView();
        requestBuddyInfo();
        addFragment(getIntent());
        registerBroadReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with recordChatListEvent in onPause, so the two dependency calls bracket the time
        // the screen is resumed.
        MessageManager.getInstance().getDependency().setChatListTime();
    }

    @Override
    protected void onPause() {
        MessageManager.getInstance().getDependency().recordChatListEvent();
        super.onPause();
    }

    private void initIntentData(Intent intent) {
        mSessionId = intent.getStringExtra("account");
        mNickName = intent.getStringExtra("nick_name");
        mEntry = intent.getStringExtra("entry");
    }

    /**
     * The receiver registered here is unregistered in onDestroyByFrameworks.
     */
    private void registerBroadReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(IMManager.LOGOUT_ACTION);
        mLocalBroadcastManager.registerReceiver(mLogoutReceiver, filter);
    }

    /**
     * Closes the chat as soon as an IMManager.LOGOUT_ACTION broadcast arrives.
     */
    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * The profile is fetched again on each start, so the follow banner and cached user id reflect
     * changes made while the screen was hidden. Only official accounts log the entry event here,
     * with the current unread count.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.getUserProfile(mSessionId);
        mStartTime = System.currentTimeMillis();
        if (isOfficalAccount) {
            MessageUmengAnalytics.Message_EnterOfficalPrivateMessage(mEntry, SessionManager.getInstance().getRecentContactUnRead(mSessionId));
        }
    }


    /**
     * The fragment handles back first. The activity's own back runs only when there is no fragment
     * or the fragment returns false.
     */
    @Override
    public void onBackPressed() {
        if (mMessageFragment == null || !mMessageFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Example: start at 10000 ms and stop at 25000 ms reports a duration of 15000. The account
     * type comes from the official flag.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mEndTime = System.currentTimeMillis();
        long duration = mEndTime - mStartTime;
        String type;
        if (isOfficalAccount) {
            type = MessageAnalyticsUtil.OFFICAL_ACCOUNT;
        } else {
            type = MessageAnalyticsUtil.USER_ACCOUNT;
        }
        MessageUmengAnalytics.Message_EnterPrivateMessage(mEntry, type, SessionManager.getInstance().getRecentContactUnRead(mSessionId), isFollowed, duration);
    }

    /**
     * Reuses this instance for a new peer: extras, official flag and title are refreshed and the
     * fragment is replaced. The profile itself is requested in onStart, not here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntentData(intent);
        isOfficalAccount = CommonUtils.isOffical(mSessionId);
        requestBuddyInfo();
        addFragment(intent);
    }

    /**
     * The navigation icon closes the screen. The menu listener maps each MenuIds value to a dialog
     * or presenter call and returns true for every item, CANCEL included, which has no action.
     */
    private void initToolbar() {
        mToolbar = ((Toolbar) findViewById(R.id.toolbar));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        // 设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_left_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_actionbar_title));
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == MenuIds.CLEAR_CHATTING_HISTORY) {
                    showClearHistoryDialog();
                } else if (item.getItemId() == MenuIds.BLOCK) {
                    showAddBlackListDialog();
                } else if (item.getItemId() == MenuIds.REPORT) {
                    mPresenter.report(mSessionId);
                } else if (item.getItemId() == MenuIds.HOMEPAGE) {
                    // The id comes from the cached profile. Before the profile loads it is -1, and
                    // openUserHomePage ignores it.
                    mPresenter.openUserHomePage(mPresenter.getFromUserID(), mPresenter.getFromUserName());
                    MessageUmengAnalytics.Message_EnterProfilepage(MessageAnalyticsUtil.HOMEPAGE_ENTRY);
                } else if (item.getItemId() == MenuIds.UNBLOCK) {
                    mPresenter.removeBackList(mSessionId);
                    MessageUmengAnalytics.Message_PrivateMessageUnblock();
                } else if (item.getItemId() == MenuIds.FB_PAGE) {
                    mPresenter.openFbPage(mPresenter.getFromUserID());
                }
                return true;
            }
        });
    }

    /**
     * The follow button hands the tap to the presenter. The three hint lines take their text from
     * string resources.
     */
    private void initView() {
        mFollowHintRl = findViewById(R.id.rl_follow_hint);
        mFollowBtnLl = findViewById(R.id.ll_btn_follow);
        mFollowBtnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter ignores this account and follows by the cached profile id, so the
                // tap does nothing until the profile has loaded.
                mPresenter.doFollowUser(mSessionId);
            }
        });
        TextView tv1 = findViewById(R.id.include_follow_hint_tv1);
        tv1.setText(FrameworksApplication.getInstance().getText(R.string.follow));
        TextView tv2 = findViewById(R.id.include_follow_hint_tv2);
        tv2.setText(FrameworksApplication.getInstance().getText(R.string.follow_user_title));
        TextView tv3 = findViewById(R.id.include_follow_hint_tv3);
        tv3.setText(FrameworksApplication.getInstance().getText(R.string.follow_user_des));
    }

    /**
     * Confirm clears the local history through the presenter, which then calls clearHistorySuccess
     * to refresh the list. Cancel does nothing.
     */
    private void showClearHistoryDialog() {
        ComponentConfirmDialog dialog = new ComponentConfirmDialog(this);
        dialog.setDescription(FrameworksStringUtils.getInstance().getString(R.string.clear_chatting_history_hint));
        dialog.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.delete));
        dialog.setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        dialog.setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
            @Override
            public void onConfirm() {
                mPresenter.clearChattingHistory(mSessionId);
                MessageUmengAnalytics.Message_PrivateMessageDeleteChat();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.showDialog();
    }

    private void showAddBlackListDialog() {
        ComponentConfirmDialog dialog = new ComponentConfirmDialog(this);
        // mTitle is formatted into the prompt, so the title must be set by requestBuddyInfo before
        // the dialog shows.
        dialog.setDescription(FrameworksStringUtils.getInstance().getString(R.string.add_back_list_hint, mTitle));
        dialog.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        dialog.setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        dialog.setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
            @Override
            public void onConfirm() {
                mPresenter.addBackList(mSessionId);
                MessageUmengAnalytics.Message_PrivateMessageBlock();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.showDialog();
    }

    /**
     * Fragment arguments are the intent extras plus "type" = P2P. replace means a new intent swaps
     * out the previous fragment instead of stacking another.
     */
    private void addFragment(Intent intent) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle arguments = intent.getExtras();
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        mMessageFragment = new MessageFragment();
        mMessageFragment.setArguments(arguments);
        fragmentTransaction.replace(R.id.fl_container, mMessageFragment);
        try {
            // commitAllowingStateLoss lets the commit go ahead after state is saved, for example
            // when onNewIntent runs; any exception is only printed.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the XML menu, then adds seven items in group 0, all with order 100. Their
     * visibility is decided afterwards in onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载菜单条目
        getMenuInflater().inflate(R.menu.p2p_messsage_menu, menu);
        menu.add(0, MenuIds.HOMEPAGE, 100, FrameworksStringUtils.getInstance().getString(R.string.menu_homepage));
        menu.add(0, MenuIds.BLOCK, 100, FrameworksStringUtils.getInstance().getString(R.string.menu_block));
        menu.add(0, MenuIds.UNBLOCK, 100, FrameworksStringUtils.getInstance().getString(R.string.menu_unblock));
        menu.add(0, MenuIds.CLEAR_CHATTING_HISTORY, 100, FrameworksStringUtils.getInstance().getString(R.string.menu_clear_chatting_history));
        menu.add(0, MenuIds.FB_PAGE, 100, FrameworksStringUtils.getInstance().getString(R.string.menu_fb_page));
        menu.add(0, MenuIds.REPORT, 100, FrameworksStringUtils.getInstance().getString(R.string.menu_report));
        menu.add(0, MenuIds.CANCEL, 100, FrameworksStringUtils.getInstance().getString(R.string.menu_cancel));
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The "more" event is logged only when a menu object is passed in.
        if (menu != null) {
            MessageUmengAnalytics.Message_EnterPrivateMessageMore();
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Official accounts lose block, unblock and report. Any other peer shows exactly one of
        // block or unblock, following the SDK blacklist answer at the moment the menu is prepared.
        // A blocked peer shows only unblock.
        if (isOfficalAccount) {
            menu.findItem(MenuIds.BLOCK).setVisible(false);
            menu.findItem(MenuIds.UNBLOCK).setVisible(false);
            menu.findItem(MenuIds.REPORT).setVisible(false);

        } else if (mPresenter.isInBackList(mSessionId)) {
            menu.findItem(MenuIds.BLOCK).setVisible(false);
            menu.findItem(MenuIds.UNBLOCK).setVisible(true);
        } else {
            menu.findItem(MenuIds.BLOCK).setVisible(true);
            menu.findItem(MenuIds.UNBLOCK).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        // Detaches the session listener, the logout receiver and the presenter's profile
        // subscriptions so none of them reach this activity after it is destroyed.
        NimUIKit.setSessionListener(null);
        mLocalBroadcastManager.unregisterReceiver(mLogoutReceiver);
        mPresenter.release();
    }

    /**
     * 以昵称或用户名设置标题
     */
    private void requestBuddyInfo() {
        // A nickname from the intent wins. Otherwise the title comes from UserInfoHelper. mTitle
        // is reused by the blacklist dialog and the failure toasts.
        if (TextUtils.isEmpty(mNickName)) {
            mTitle = UserInfoHelper.getUserTitleName(mSessionId, SessionTypeEnum.P2P);
        } else {
            mTitle = mNickName;
        }
        setTitle(mTitle);
    }

    @Override
    public void followedUser() {
        // Called when the profile says followed or a follow request succeeds; the banner is
        // hidden.
        mFollowHintRl.setVisibility(View.GONE);
        isFollowed = true;
    }

    @Override
    public void unFollowedUser() {
        // The banner is shown only if it was hidden. The message list is then refreshed and the
        // input panel re-expanded to fit the changed layout. The flag is cleared in both cases,
        // including after a failed follow.
        if (mFollowHintRl.getVisibility() == View.GONE) {
            mFollowHintRl.setVisibility(View.VISIBLE);
            mMessageFragment.refreshMessageList();
            mMessageFragment.onInputPanelExpand();
        }
        isFollowed = false;
    }

    @Override
    public void doFollowSuccess() {
        // Only hides the banner; isFollowed is left as it is.
        mFollowHintRl.setVisibility(View.GONE);
    }

    @Override
    public void doFollowFailed() {
        mFollowHintRl.setVisibility(View.VISIBLE);
    }

    @Override
    public void addBackListSuccess() {

    }

    @Override
    public void addBackListFailed(String error) {
        // The error code is not shown; the toast names the peer by mTitle.
        InstaToast toast = new InstaToast();
        toast.setInfoText(FrameworksStringUtils.getInstance().getString(R.string.failed_block, mTitle));
        showToast(toast);

    }

    @Override
    public void removeBackListSuccess() {

    }

    @Override
    public void removeBackListFailed(String error) {
        InstaToast toast = new InstaToast();
        toast.setInfoText(FrameworksStringUtils.getInstance().getString(R.string.failed_unblock, mTitle));
        showToast(toast);

    }

    @Override
    public void clearHistorySuccess() {
        // Tells the message list panel helper that this session's messages were cleared, so the
        // shown list empties.
        MessageListPanelHelper.getInstance().notifyClearMessages(mSessionId);
    }

    @Override
    public void clearHistoryFailed(String error) {

    }

    @Override
    public void showToast(String text) {
        InstaToast toast = new InstaToast().setInfoText(text);
        showToast(toast);
    }

    @Override
    public void openBrowser(String url) {
        FrameworksSystemUtils.openBrowser(this, true, url);
    }

    @Override
    public void onAvatarClicked(Context context, IMMessage message) {
        // An incoming message opens the peer's page from the cached profile. An outgoing one opens
        // the logged-in user's own page, and only if someone is logged in. A null message does
        // nothing.
        if (message != null && message.getDirect() == MsgDirectionEnum.In) {
            mPresenter.openUserHomePage(mPresenter.getFromUserID(), mPresenter.getFromUserName());
            MessageUmengAnalytics.Message_EnterProfilepage(MessageAnalyticsUtil.AVATAR_ENTRY);
        } else if (message != null && message.getDirect() == MsgDirectionEnum.Out && MessageManager.getInstance().getDependency().hasLogin()) {
            mPresenter.openUserHomePage(MessageManager.getInstance().getDependency().getLoginId(), MessageManager.getInstance().getDependency().getLoginName());
        }
    }

    @Override
    public void onAvatarLongClicked(Context context, IMMessage message) {

    }

    /**
     * Each id is used both to add its item and to dispatch its click and to find it in
     * onPrepareOptionsMenu, so the values must stay distinct.
     */
    interface MenuIds {
        int CANCEL = 6;
        int REPORT = 3;
        int HOMEPAGE = 4;
        int UNBLOCK = 5;
        int BLOCK = 2;
        int CLEAR_CHATTING_HISTORY = 1;
        int FB_PAGE = 7;
    }
}
