/*
 * Shows a one-to-one chat. The view is inflated first; once the activity exists, the session
 * account, type and optional anchor message are read from the arguments and used to build or
 * reload the MessageListPanelEx that renders the conversation. Typed text becomes a NIM text
 * message. It passes an allow hook and a blacklist check, is handed to the SDK and appears in the
 * panel at once, and the SDK callback then records analytics and adds a local tip when the peer
 * has blocked the user. Observers feed incoming messages and receipts to the panel, and onResume
 * and onPause tell the SDK which session is open.
 */
package com.melsatra.insta360.message.p2p;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.message.analytics.MessageUmengAnalytics;
import com.melsatra.insta360.nim.uikit.business.session.module.Container;
import com.melsatra.insta360.nim.uikit.business.session.module.ModuleProxy;
import com.melsatra.insta360.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.melsatra.insta360.nim.uikit.common.fragment.TFragment;
import com.melsatra.insta360.nim.uikit.impl.NimUIKitImpl;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.List;

/**
 * 单聊界面
 */
public class MessageFragment extends TFragment implements ModuleProxy {

    // constant
    protected static final String TAG = "MessageActivity";
    /**
     * Milliseconds between touching the input box and showing the keyboard; hideInputMethod
     * cancels a show that is still pending.
     */
    private static final int SHOW_LAYOUT_DELAY = 200;

    // view
    protected EditText mInputPanel;
    /**
     * Built in parseIntent, so it stays null until onActivityCreated, yet the lifecycle, send and
     * observer code all dereference it.
     */
    protected MessageListPanelEx mMessageListPanel;
    private View mRootView;
    private Button mSendBtn;

    // data
    protected SessionTypeEnum mSessionType;
    protected String mSessionId;

    private Handler mUIHandler;
    /**
     * Starts true, so the first show leaves the cursor where the touch put it. hideInputMethod
     * clears it, so the next show moves the cursor to the end.
     */
    private boolean isKeyboardShowed = true;

    /**
     * ***************************************** 生命周期 ****************************************
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so mRootView already exists when parseIntent builds the panel
        // on it.
        parseIntent();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        ((TextView) mRootView.findViewById(R.id.btn_send)).setText(FrameworksStringUtils.getInstance().getString(R.string.send));
        // Created on the thread running onCreateView, the main thread, and used to post the
        // delayed keyboard show and hide runnables.
        mUIHandler = new Handler();
        initInputEditText();
        initSendBtn();
        return mRootView;
    }

    protected IMMessage createTextMessage(String text) {
        return MessageBuilder.createTextMessage(mSessionId, mSessionType, text);
    }

    private void initInputEditText() {
        mInputPanel = (EditText) mRootView.findViewById(R.id.edtTxt_input);
        mInputPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial touch schedules the show. Returning false lets the EditText
                // still handle the touch itself, so focus and cursor placement happen as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mUIHandler.postDelayed(mShowKeyboardRunnable, SHOW_LAYOUT_DELAY);
                }
                return false;
            }
        });
        mInputPanel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus, so once focus changes the hint never
                // comes back.
                mInputPanel.setHint("");
            }
        });
    }

    private void initSendBtn() {
        mSendBtn = (Button) mRootView.findViewById(R.id.btn_send);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInputPanel.getText().toString();
                // TextUtils.isEmpty only rejects null or zero-length text, so whitespace-only
                // input is still sent.
                if (!TextUtils.isEmpty(text)) {
                    IMMessage textMessage = createTextMessage(text);
                    // 发送消息。如果有特殊需求，可以在这里修改，或者发送自己定制的消息。
                    if (sendMessage(textMessage)) {
                        // sendMessage returns true as soon as the message is queued, before the
                        // server answers, so the box is cleared even if delivery later fails. The
                        // text stays when the allow check or the blacklist check stops the send.
                        restoreText(true);
                    }
                }
            }
        });
    }

    /**
     * 获取焦点并弹出软键盘。键盘之前未显示时，光标移动到文字最后。
     */
    private void showInputMethod(EditText editTextView) {
        editTextView.requestFocus();
        if (!isKeyboardShowed) {
            // Moves the cursor to the end only when the keyboard was last hidden, e.g. after back
            // was pressed.
            editTextView.setSelection(editTextView.getText().length());
            isKeyboardShowed = true;
        }
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editTextView, 0);
        // Through the ModuleProxy hook, which scrolls the message list to its last item.
        onInputPanelExpand();
    }

    private void hideInputMethod() {
        isKeyboardShowed = false;
        // Drops a show that is still waiting out its 200 ms delay, so a touch followed quickly by
        // a hide does not reopen the keyboard.
        mUIHandler.removeCallbacks(mShowKeyboardRunnable);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputPanel.getWindowToken(), 0);
        mInputPanel.clearFocus();
    }

    private void hideAllInputLayout(boolean immediately) {

        // A zero delay still posts the hide to the next pass of the message loop instead of
        // running it inline; otherwise the hide waits one double-tap timeout. The only caller here
        // passes true.
        long delayMillis = immediately ? 0 : ViewConfiguration.getDoubleTapTimeout();

        mUIHandler.postDelayed(mHideKeyboardRunnable, delayMillis);
    }

    private Runnable mHideKeyboardRunnable = new Runnable() {

        @Override
        public void run() {
            hideInputMethod();
        }
    };
    private Runnable mShowKeyboardRunnable = new Runnable() {

        @Override
        public void run() {
            showInputMethod(mInputPanel);
        }
    };

    private void restoreText(boolean clear) {
        if (clear) {
            mInputPanel.setText("");
        }
    }

    private void parseIntent() {

        // 获取参数
        mSessionId = getArguments().getString("account");
        // Expects account as a String, type as a SessionTypeEnum and an optional anchor IMMessage;
        // a value of another class makes the cast throw.
        mSessionType = (SessionTypeEnum) getArguments().getSerializable("type");
        IMMessage anchor = (IMMessage) getArguments().getSerializable("anchor");

        // 初始化消息列表
        Container container = new Container(getActivity(), mSessionId, mSessionType, this);
        // The first call builds the panel on mRootView; a later call keeps the same panel and
        // reloads it with the new container and anchor.
        if (mMessageListPanel == null) {
            mMessageListPanel = new MessageListPanelEx(container, mRootView, anchor, false, false);
        } else {
            mMessageListPanel.reload(container, anchor);
        }

        // Starts delivering incoming messages and receipts to the panel; onDestroy removes these
        // observers.
        registerObservers(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the open session in the SDK while the chat is off screen; onResume sets it back
        // to this session.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
        mMessageListPanel.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMessageListPanel.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(mSessionId, mSessionType); // 设置当前会话
        // Lets the hardware volume keys control the voice-call stream while this chat's activity
        // is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL); // 默认使用通话声道
        MessageUmengAnalytics.onFragmentResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the panel, then removes the observers, then ends the analytics page begun in
        // onResume.
        mMessageListPanel.onDestroy();
        registerObservers(false);
        MessageUmengAnalytics.onFragmentPause(this);
    }

    public boolean onBackPressed() {

        // 隐藏键盘
        hideAllInputLayout(true);

        // The keyboard hide has only been posted, so it runs after this method returns; the result
        // is simply whether the panel consumed the back press.
        if (mMessageListPanel.onBackPressed()) {
            return true;
        }

        return false;
    }

    public void refreshMessageList() {
        mMessageListPanel.refreshMessageList();
    }

    // 是否允许发送消息
    protected boolean isAllowSendMessage(final IMMessage message) {
        // Hook for subclasses to veto a send; returning false makes sendMessage return false and
        // leaves the input text in place.
        return true;
    }

    private boolean isBackListContact(String sessionId) {
        // True when the current user has put this account on their own blacklist, which is
        // different from being blocked by the peer.
        return NIMClient.getService(FriendService.class).isInBlackList(sessionId);
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        // 发送前的检查
        if (!isAllowSendMessage(message)) {
            return false;
        }

        // 对方在黑名单中时不发送，提示用户
        if (isBackListContact(message.getSessionId())) {
            // The host activity must be a P2PMessageActivity, since the blocked notice is shown
            // through it; nothing is sent in this case.
            P2PMessageActivity activity = (P2PMessageActivity) getActivity();
            InstaToast toast = new InstaToast();
            toast.setInfoText(FrameworksStringUtils.getInstance().getString(R.string.contact_blocked_tip));
            activity.showToast(toast);
            return false;
        }

        // These three hooks leave the message as it is: changeToRobotMsg returns the same instance
        // and both append methods are empty, so msg and message are the same object.
        appendTeamMemberPush(message);
        final IMMessage msg = changeToRobotMsg(message);
        appendPushConfig(msg);

        // 发送消息到服务器和更新本地数据库
        NIMClient.getService(MsgService.class).sendMessage(msg, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                MessageUmengAnalytics.Message_PrivateMessageSend(true);
            }

            @Override
            public void onFailed(int code) {
                // The blocked-by-peer handling runs first, and the send is still counted as failed
                // afterwards.
                sendFailWithBlackList(code, msg);
                MessageUmengAnalytics.Message_PrivateMessageSend(false);
            }

            @Override
            public void onException(Throwable exception) {
                // An exception is printed and counted as a failed send; the UI does not change.
                exception.printStackTrace();
                MessageUmengAnalytics.Message_PrivateMessageSend(false);
            }
        });

        // Adds the message to the list at once, before the SDK reports success or failure.
        mMessageListPanel.onMsgSend(msg);

        return true;
    }

    /**
     * Only the blocked-by-peer code is handled; any other failure code leaves the message and the
     * list as the SDK set them.
     */
    private void sendFailWithBlackList(int code, IMMessage msg) {
        // 7101: 被对方加入黑名单
        if (code == 7101) {
            // 如果被对方加入黑名单，不允许发送消息，更新UI，加tip
            msg.setStatus(MsgStatusEnum.success);
            // Persists the success status just set on the rejected message, so the redraw below
            // shows it without a failure mark.
            NIMClient.getService(MsgService.class).updateIMMessageStatus(msg);
            mMessageListPanel.refreshMessageList();
            // tip
            IMMessage tip = MessageBuilder.createTipMessage(msg.getSessionId(), msg.getSessionType());
            // The tip goes into the same session as the rejected message and carries the blocked
            // notice text.
            tip.setContent(getActivity().getString(R.string.black_list_send_tip));
            tip.setStatus(MsgStatusEnum.success);
            CustomMessageConfig config = new CustomMessageConfig();
            // Keeps this locally generated tip from raising the session's unread count.
            config.enableUnreadCount = false;
            tip.setConfig(config);
            // Stored only on this device and never sent; the true flag asks the SDK to notify
            // observers so that the tip appears in the list.
            NIMClient.getService(MsgService.class).saveMessageToLocal(tip, true);
        }
    }

    /**
     * ********************** implements ModuleProxy *********************
     */

    @Override
    public void onInputPanelExpand() {
        mMessageListPanel.scrollToBottom();
    }

    @Override
    public boolean isLongClickEnabled() {
        // Tells the panel that long clicks on message items are enabled.
        return true;
    }

    @Override
    public void shouldCollapseInputPanel() {
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
    }

    /**
     * Kept as a field because unregistering needs the same instance that was registered; unlike
     * the receipt observer, it is package-private.
     */
    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // Null or empty batches are skipped, so no read receipt goes out for them.
            if (messages == null || messages.isEmpty()) {
                return;
            }

            // The panel gets the whole batch first, and only then is the read receipt sent.
            mMessageListPanel.onIncomingMessage(messages);
            // 发送已读回执
            sendMsgReceipt();
        }
    };

    private Observer<List<MessageReceipt>> messageReceiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            // The receipt list is not read; the event only triggers the panel's own receipt
            // handling.
            receiveReceipt();
        }
    };

    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, register);
        // Both registering and unregistering check this option, so it must keep the same value for
        // the fragment's whole life or the receipt observer is never removed.
        if (NimUIKitImpl.getOptions().shouldHandleReceipt) {
            service.observeMessageReceipt(messageReceiptObserver, register);
        }
    }

    private void sendMsgReceipt() {
        mMessageListPanel.sendReceipt();
    }

    public void receiveReceipt() {
        mMessageListPanel.receiveReceipt();
    }

    private IMMessage changeToRobotMsg(IMMessage message) {
        return message;
    }

    private void appendPushConfig(IMMessage message) {
    }

    private void appendTeamMemberPush(IMMessage message) {
    }

}
