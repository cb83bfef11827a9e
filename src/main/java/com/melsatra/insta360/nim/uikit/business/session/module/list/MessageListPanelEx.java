/*
 * Runs one chat's message list: a RecyclerView whose adapter renders mItems. The list is filled
 * first by an asynchronous history query, then extended by onMsgSend and onIncomingMessage. Status
 * events from the IM SDK and clear events from MessageListPanelHelper edit the same list, so the
 * constructor registers both observers and onDestroy must unregister them. reload swaps the
 * Container and starts a new query, and results of a query started for an earlier container are
 * dropped. Every change edits mItems first and then notifies the adapter.
 */
package com.melsatra.insta360.nim.uikit.business.session.module.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.nim.custom.CustomAttachment;
import com.melsatra.insta360.nim.uikit.api.NimUIKit;
import com.melsatra.insta360.nim.uikit.api.model.session.SessionEventListener;
import com.melsatra.insta360.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.melsatra.insta360.nim.uikit.business.session.module.Container;
import com.melsatra.insta360.nim.uikit.impl.NimUIKitImpl;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of one chat, in R.id.messageListView of the host's view: history from the
 * local store, then what is sent and received while it is shown.
 */
public class MessageListPanelEx {

    /**
     * Number of messages fetched per history query, counted back from the anchor.
     */
    private static final int LOAD_MESSAGE_COUNT = 100;

    /**
     * Not final because reload replaces it. The observers read it when an event arrives, so they
     * follow whichever chat is shown at that moment.
     */
    private Container mContainer;
    private final boolean mRecordOnly;
    private final RecyclerView mMessageListView;
    /**
     * Oldest first: the last index holds the newest message and is the scroll target.
     */
    private final List<IMMessage> mItems = new ArrayList<>();
    private final MsgAdapter mAdapter;

    /**
     * anchor: the newest message to show, or null for the latest history. recordOnly: history
     * only, new messages are not added. remote: history from the server rather than the local
     * store; both are one store here.
     */
    public MessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        mContainer = container;
        mRecordOnly = recordOnly;
        mMessageListView = (RecyclerView) rootView.findViewById(R.id.messageListView);
        mMessageListView.setLayoutManager(new LinearLayoutManager(container.activity));
        mAdapter = new MsgAdapter();
        mMessageListView.setAdapter(mAdapter);
        // Both registrations last until onDestroy; without that call, the SDK and the helper
        // singleton keep referencing this panel.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(mMessageStatusObserver, true);
        MessageListPanelHelper.getInstance().registerObserver(mLocalMessageObserver, true);
        loadMessages(anchor);
    }

    /**
     * Shows another chat in the same list.
     */
    public void reload(Container container, IMMessage anchor) {
        mContainer = container;
        mItems.clear();
        // Clearing before the query returns blanks the old chat at once, rather than showing it
        // until the new history arrives.
        mAdapter.notifyDataSetChanged();
        loadMessages(anchor);
    }

    private void loadMessages(final IMMessage anchor) {
        // With no anchor, an empty message for this chat with time 0 is the start point of the
        // query.
        IMMessage from = anchor != null ? anchor : MessageBuilder.createEmptyMessage(mContainer.account, mContainer.sessionType, 0);
        // Captured so the callback can tell whether reload replaced mContainer while the query was
        // running.
        final Container container = mContainer;
        NIMClient.getService(MsgService.class).queryMessageListEx(from, QueryDirectionEnum.QUERY_OLD, LOAD_MESSAGE_COUNT, true)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        // A reload in the meantime belongs to another chat.
                        if (container != mContainer) {
                            return;
                        }
                        // Inserting at the front keeps any messages that onMsgSend or
                        // onIncomingMessage added during the query at the end, after the history.
                        mItems.addAll(0, messages);
                        if (anchor != null) {
                            // The anchor goes right after the fetched history. With 100 messages
                            // fetched, it lands at index 100, ahead of anything added meanwhile.
                            mItems.add(messages.size(), anchor);
                        }
                        mAdapter.notifyDataSetChanged();
                        scrollToBottom();
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                    }
                });
    }

    public void onResume() {
        // Names may have changed while away.
        mAdapter.notifyDataSetChanged();
    }

    public void onPause() {
    }

    public void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(mMessageStatusObserver, false);
        MessageListPanelHelper.getInstance().registerObserver(mLocalMessageObserver, false);
    }

    /**
     * The list itself has nothing to close on back.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void refreshMessageList() {
        // Posted through the activity, so callers off the main thread can use this; adapter
        // notifications belong on the main thread.
        mContainer.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void scrollToBottom() {
        // An empty list has no last position, so no scroll to -1 is attempted.
        if (!mItems.isEmpty()) {
            mMessageListView.scrollToPosition(mItems.size() - 1);
        }
    }

    /**
     * Appends with none of the chat, duplicate or mRecordOnly checks that onIncomingMessage
     * applies.
     */
    public void onMsgSend(IMMessage message) {
        mItems.add(message);
        mAdapter.notifyItemInserted(mItems.size() - 1);
        scrollToBottom();
    }

    /**
     * Adds the messages that belong to this chat and are not shown yet.
     */
    public void onIncomingMessage(List<IMMessage> messages) {
        if (mRecordOnly) {
            return;
        }
        // A batch with no matching new message causes no refresh and no scroll.
        boolean added = false;
        for (IMMessage message : messages) {
            // The uuid check means a repeated delivery is added only once; for example, a message
            // already added by onMsgSend is skipped. Each check scans mItems linearly.
            if (isMyMessage(message) && indexOf(message.getUuid()) < 0) {
                mItems.add(message);
                added = true;
            }
        }
        if (added) {
            mAdapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    /**
     * Tells the other side of a P2P chat that its newest message shown here was read.
     */
    public void sendReceipt() {
        // Sends nothing when receipts are turned off in the options or when the chat is not P2P.
        if (!NimUIKitImpl.getOptions().shouldHandleReceipt || mContainer.sessionType != SessionTypeEnum.P2P) {
            return;
        }
        // Walks from the newest end and stops at the first incoming message that is not a tip, so
        // at most one receipt is sent. Outgoing messages and tips are skipped.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            IMMessage message = mItems.get(i);
            if (message.getDirect() == MsgDirectionEnum.In && message.getMsgType() != MsgTypeEnum.tip) {
                NIMClient.getService(MsgService.class).sendMessageReceipt(mContainer.account, message);
                return;
            }
        }
    }

    /**
     * The other side read messages of this chat.
     */
    public void receiveReceipt() {
        refreshMessageList();
    }

    private boolean isMyMessage(IMMessage message) {
        // Checks the session id for null first, so a message without one never matches this chat.
        return message.getSessionType() == mContainer.sessionType
                && message.getSessionId() != null && message.getSessionId().equals(mContainer.account);
    }

    private int indexOf(String uuid) {
        for (int i = 0; i < mItems.size(); i++) {
            // Calls equals on each stored item's uuid, so stored messages are expected to have a
            // non-null uuid.
            if (mItems.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    private final Observer<IMMessage> mMessageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // Events for other chats map to -1 and are ignored. For a match, only the status is
            // copied onto the stored message, and only that row is rebound.
            int index = isMyMessage(message) ? indexOf(message.getUuid()) : -1;
            if (index >= 0) {
                mItems.get(index).setStatus(message.getStatus());
                mAdapter.notifyItemChanged(index);
            }
        }
    };

    private final MessageListPanelHelper.LocalMessageObserver mLocalMessageObserver = new MessageListPanelHelper.LocalMessageObserver() {
        @Override
        public void onClearMessages(String account) {
            // Clears only when the event names the chat shown now; a null account matches nothing.
            if (account != null && account.equals(mContainer.account)) {
                mItems.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * One view type: every message, tip or not, uses nim_message_item, and bind shows or hides its
     * parts.
     */
    private class MsgAdapter extends RecyclerView.Adapter<MsgViewHolder> {

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MsgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_message_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MsgViewHolder holder, int position) {
            holder.bind(mItems.get(position));
        }
    }

    private class MsgViewHolder extends RecyclerView.ViewHolder {
        final TextView tip;
        final LinearLayout body;
        final ImageView portraitLeft;
        final ImageView portraitRight;
        final TextView content;
        final TextView failed;

        MsgViewHolder(View itemView) {
            super(itemView);
            tip = (TextView) itemView.findViewById(R.id.message_item_tip);
            body = (LinearLayout) itemView.findViewById(R.id.message_item_body);
            portraitLeft = (ImageView) itemView.findViewById(R.id.message_item_portrait_left);
            portraitRight = (ImageView) itemView.findViewById(R.id.message_item_portrait_right);
            content = (TextView) itemView.findViewById(R.id.message_item_content);
            failed = (TextView) itemView.findViewById(R.id.message_item_failed);
        }

        void bind(final IMMessage message) {
            // A tip is a centred line; other messages are bubbles beside the sender's avatar.
            boolean isTip = message.getMsgType() == MsgTypeEnum.tip;
            tip.setVisibility(isTip ? View.VISIBLE : View.GONE);
            body.setVisibility(isTip ? View.GONE : View.VISIBLE);
            if (isTip) {
                tip.setText(message.getContent());
                return;
            }
            // Incoming messages align to the start with the left avatar, and outgoing ones to the
            // end with the right avatar. Every visibility is set on each bind because holders are
            // recycled.
            boolean incoming = message.getDirect() == MsgDirectionEnum.In;
            body.setGravity(incoming ? Gravity.START : Gravity.END);
            portraitLeft.setVisibility(incoming ? View.VISIBLE : View.GONE);
            portraitRight.setVisibility(incoming ? View.GONE : View.VISIBLE);
            failed.setVisibility(message.getStatus() == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
            // Custom attachments show their title in place of the text content.
            if (message.getAttachment() instanceof CustomAttachment) {
                content.setText(((CustomAttachment) message.getAttachment()).getTitle());
            } else {
                content.setText(message.getContent());
            }
            // Listeners are created on each bind so that they capture this row's message; a reused
            // holder gets new ones.
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The session listener is looked up at click time, so one set later still
                    // applies. With none set, clicks do nothing.
                    SessionEventListener listener = NimUIKit.getSessionListener();
                    if (listener != null) {
                        listener.onAvatarClicked(mContainer.activity, message);
                    }
                }
            };
            View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SessionEventListener listener = NimUIKit.getSessionListener();
                    // Returning false when there is no listener, or long clicks are turned off,
                    // leaves the press unconsumed.
                    if (listener != null && mContainer.proxy.isLongClickEnabled()) {
                        listener.onAvatarLongClicked(mContainer.activity, message);
                        return true;
                    }
                    return false;
                }
            };
            portraitLeft.setOnClickListener(onClick);
            portraitRight.setOnClickListener(onClick);
            portraitLeft.setOnLongClickListener(onLongClick);
            portraitRight.setOnLongClickListener(onLongClick);
        }
    }
}
