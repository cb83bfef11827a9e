/*
 * Stands in for the NetEase NIM cloud and the SDK service process behind NIMClient.getService,
 * which can't be reached here: an in-memory chat server. It keeps each account's messages, recent
 * sessions with unread counts, blacklist and read receipts, delivers a message the logged-in
 * account sends into the other account's store, and refuses it with 7101 when that account has
 * blacklisted the sender. The app's backend creates the accounts here with their names (putAccount).
 * Observers and callbacks are called on the main thread, as the SDK does.
 * Each service interface of the served SDK is answered by a proxy that calls the method of the same
 * name and parameters here; SDK methods the app doesn't call are not here and throw.
 */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocalNimServer {

    static final LocalNimServer INSTANCE = new LocalNimServer();

    private final Map<String, Store> mStores = new HashMap<>();
    private String mAccount;
    private String mChattingAccount;

    private final List<Observer<StatusCode>> mOnlineObservers = new ArrayList<>();
    private final List<Observer<LoginSyncStatus>> mSyncObservers = new ArrayList<>();
    private final List<Observer<List<IMMessage>>> mReceiveObservers = new ArrayList<>();
    private final List<Observer<List<MessageReceipt>>> mReceiptObservers = new ArrayList<>();
    private final List<Observer<List<RecentContact>>> mRecentObservers = new ArrayList<>();
    private final List<Observer<RecentContact>> mRecentDeletedObservers = new ArrayList<>();
    private final List<Observer<IMMessage>> mMsgStatusObservers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    <T> T getService(final Class<T> clazz) {
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                Method local;
                try {
                    local = LocalNimServer.class.getMethod(method.getName(), method.getParameterTypes());
                } catch (NoSuchMethodException e) {
                    throw new UnsupportedOperationException(clazz.getSimpleName() + "." + method.getName()
                            + " is not served by the in-memory NIM stand-in");
                }
                try {
                    return local.invoke(LocalNimServer.this, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }

    // ------------------------------------ AuthService ------------------------------------

    public synchronized Result<LoginInfo> login(LoginInfo info) {
        Result<LoginInfo> result = new Result<>();
        if (info == null || !info.valid()) {
            result.fail(ResponseCode.RES_EUIDPASS);
            return result;
        }
        if (mAccount != null) {
            logout();
        }
        // Any token is accepted here, and an account that putAccount never created just gets a new
        // empty store. The NIM server instead refuses a wrong token or an unknown account with
        // RES_EUIDPASS.
        mAccount = info.getAccount();
        Store store = storeOf(mAccount);
        post(mOnlineObservers, StatusCode.LOGINING);
        post(mSyncObservers, LoginSyncStatus.BEGIN_SYNC);
        post(mOnlineObservers, StatusCode.LOGINED);
        // Receipts sent while this account was away arrive with the sync.
        if (!store.receipts.isEmpty()) {
            List<MessageReceipt> receipts = new ArrayList<>();
            for (Map.Entry<String, Long> entry : store.receipts.entrySet()) {
                receipts.add(new MessageReceipt(entry.getKey(), entry.getValue()));
            }
            post(mReceiptObservers, receipts);
        }
        post(mSyncObservers, LoginSyncStatus.SYNC_COMPLETED);
        result.succeed(info);
        return result;
    }

    public synchronized void logout() {
        if (mAccount != null) {
            mAccount = null;
            mChattingAccount = null;
            post(mOnlineObservers, StatusCode.UNLOGIN);
        }
    }

    // -------------------------------- AuthServiceObserver --------------------------------

    public synchronized void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(mOnlineObservers, observer, register);
    }

    public synchronized void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        observe(mSyncObservers, observer, register);
    }

    // ------------------------------------- MsgService -------------------------------------

    /**
     * The sender is the logged-in account. The other account gets its own copy of the message,
     * coming in and unread.
     */
    public synchronized Result<Void> sendMessage(IMMessage message, boolean resend) {
        Result<Void> result = new Result<>();
        if (mAccount == null) {
            message.setStatus(MsgStatusEnum.fail);
            result.fail(ResponseCode.RES_EXCEPTION);
            return result;
        }
        String peer = message.getSessionId();
        Store mine = storeOf(mAccount);
        message.setFromAccount(mAccount);
        if (!resend || findMessage(mine, peer, message.getUuid()) == null) {
            historyOf(mine, peer).add(message);
        }
        Store theirs = storeOf(peer);
        if (theirs.blackList.contains(mAccount)) {
            message.setStatus(MsgStatusEnum.fail);
            updateRecent(mAccount, peer, message, false);
            post(mMsgStatusObservers, message);
            result.fail(ResponseCode.RES_IN_BLACK_LIST);
            return result;
        }
        message.setStatus(MsgStatusEnum.success);
        updateRecent(mAccount, peer, message, false);
        post(mMsgStatusObservers, message);

        IMMessage copy = copyForReceiver(message);
        historyOf(theirs, mAccount).add(copy);
        CustomMessageConfig config = message.getConfig();
        updateRecent(peer, mAccount, copy, config == null || config.enableUnreadCount);
        if (peer.equals(mAccount)) {
            post(mReceiveObservers, Collections.singletonList(copy));
        }
        result.succeed(null);
        return result;
    }

    /**
     * Keeps a message in the logged-in account's store only; notify passes it to the receive
     * observers as if it had come in.
     */
    public synchronized Result<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        Result<Void> result = new Result<>();
        if (mAccount == null) {
            result.fail(ResponseCode.RES_EXCEPTION);
            return result;
        }
        if (message.getFromAccount() == null) {
            message.setFromAccount(mAccount);
        }
        historyOf(storeOf(mAccount), message.getSessionId()).add(message);
        CustomMessageConfig config = message.getConfig();
        boolean unread = message.getDirect() == MsgDirectionEnum.In && (config == null || config.enableUnreadCount);
        updateRecent(mAccount, message.getSessionId(), message, unread);
        if (notify) {
            post(mReceiveObservers, Collections.singletonList(message));
        }
        result.succeed(null);
        return result;
    }

    public synchronized void updateIMMessageStatus(IMMessage message) {
        if (mAccount == null) {
            return;
        }
        Store mine = storeOf(mAccount);
        IMMessage stored = findMessage(mine, message.getSessionId(), message.getUuid());
        if (stored != null) {
            stored.setStatus(message.getStatus());
        }
        Recent recent = mine.recents.get(message.getSessionId());
        if (recent != null && message.getUuid().equals(recent.recentMessageId)) {
            recent.msgStatus = message.getStatus();
            post(mRecentObservers, Collections.<RecentContact>singletonList(recent));
        }
    }

    /**
     * sessionType is ignored here and only the P2P history kept under that id is dropped. The NIM
     * SDK clears the local history of the session of the given type, team sessions included.
     */
    public synchronized void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        if (mAccount != null) {
            storeOf(mAccount).history.remove(account);
        }
    }

    /**
     * sessionType is ignored here, so a team id would remove the P2P entry with the same id. The
     * NIM SDK deletes only the recent contact of the given session type.
     */
    public synchronized void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        if (mAccount == null) {
            return;
        }
        Recent recent = storeOf(mAccount).recents.remove(account);
        if (recent != null) {
            post(mRecentDeletedObservers, recent);
        }
    }

    /**
     * Messages of the open chat come in already read; opening a chat reads what was unread.
     */
    public synchronized void setChattingAccount(String account, SessionTypeEnum sessionType) {
        mChattingAccount = account;
        if (mAccount == null || account == null) {
            return;
        }
        Recent recent = storeOf(mAccount).recents.get(account);
        if (recent != null && recent.unreadCount > 0) {
            recent.unreadCount = 0;
            post(mRecentObservers, Collections.<RecentContact>singletonList(recent));
        }
    }

    public synchronized Result<List<RecentContact>> queryRecentContacts() {
        Result<List<RecentContact>> result = new Result<>();
        if (mAccount == null) {
            result.fail(ResponseCode.RES_EXCEPTION);
        } else {
            result.succeed(new ArrayList<RecentContact>(storeOf(mAccount).recents.values()));
        }
        return result;
    }

    /**
     * Messages of anchor's session before (QUERY_OLD) or after (QUERY_NEW) the anchor's time; an
     * anchor time of 0 means from the newest.
     */
    public synchronized Result<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                   int limit, boolean asc) {
        Result<List<IMMessage>> result = new Result<>();
        if (mAccount == null) {
            result.fail(ResponseCode.RES_EXCEPTION);
            return result;
        }
        long time = anchor.getTime();
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage message : historyOf(storeOf(mAccount), anchor.getSessionId())) {
            boolean old = time == 0 || message.getTime() < time;
            if (direction == QueryDirectionEnum.QUERY_OLD ? old : message.getTime() > time) {
                found.add(message);
            }
        }
        if (found.size() > limit) {
            found = direction == QueryDirectionEnum.QUERY_OLD
                    ? found.subList(found.size() - limit, found.size()) : found.subList(0, limit);
        }
        List<IMMessage> list = new ArrayList<>(found);
        if (!asc) {
            Collections.reverse(list);
        }
        result.succeed(list);
        return result;
    }

    /**
     * Tells the other account that the logged-in one has read its messages up to this one.
     */
    public synchronized Result<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        Result<Void> result = new Result<>();
        if (mAccount == null) {
            result.fail(ResponseCode.RES_EXCEPTION);
            return result;
        }
        // The receipt only waits in the other account's store and reaches its observers at that
        // account's next login. NIM pushes a receipt to the other account while it is online.
        storeOf(sessionId).receipts.put(mAccount, message.getTime());
        result.succeed(null);
        return result;
    }

    // --------------------------------- MsgServiceObserve ---------------------------------

    public synchronized void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(mReceiveObservers, observer, register);
    }

    public synchronized void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        observe(mReceiptObservers, observer, register);
    }

    public synchronized void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(mRecentObservers, observer, register);
    }

    public synchronized void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        observe(mRecentDeletedObservers, observer, register);
    }

    public synchronized void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe(mMsgStatusObservers, observer, register);
    }

    // ------------------------------------ FriendService ------------------------------------

    public synchronized Result<Void> addToBlackList(String account) {
        return changeBlackList(account, true);
    }

    public synchronized Result<Void> removeFromBlackList(String account) {
        return changeBlackList(account, false);
    }

    public synchronized boolean isInBlackList(String account) {
        return mAccount != null && storeOf(mAccount).blackList.contains(account);
    }

    // ------------------------------------- UserService -------------------------------------

    /**
     * Accounts this server has seen; null for others.
     */
    public synchronized NimUserInfo getUserInfo(String account) {
        Store store = mStores.get(account);
        return store == null ? null : store.user;
    }

    // ------------------------- server API (called by the app's backend) -------------------------

    /**
     * Creates the account, or gives it the new name when it exists, as NIM's server API does for
     * the app's backend.
     */
    public static void putAccount(String account, String name) {
        synchronized (INSTANCE) {
            INSTANCE.storeOf(account).user.name = name;
        }
    }

    // ---------------------------------------- store ----------------------------------------

    private Result<Void> changeBlackList(String account, boolean add) {
        Result<Void> result = new Result<>();
        if (mAccount == null) {
            result.fail(ResponseCode.RES_EXCEPTION);
            return result;
        }
        Set<String> blackList = storeOf(mAccount).blackList;
        if (add) {
            blackList.add(account);
        } else {
            blackList.remove(account);
        }
        result.succeed(null);
        return result;
    }

    private Store storeOf(String account) {
        Store store = mStores.get(account);
        if (store == null) {
            store = new Store(account);
            mStores.put(account, store);
        }
        return store;
    }

    private static List<IMMessage> historyOf(Store store, String sessionId) {
        List<IMMessage> history = store.history.get(sessionId);
        if (history == null) {
            history = new ArrayList<>();
            store.history.put(sessionId, history);
        }
        return history;
    }

    private static IMMessage findMessage(Store store, String sessionId, String uuid) {
        for (IMMessage message : historyOf(store, sessionId)) {
            if (message.getUuid().equals(uuid)) {
                return message;
            }
        }
        return null;
    }

    /**
     * The receiver's copy: its session is the sender's account.
     */
    private IMMessage copyForReceiver(IMMessage message) {
        IMMessage copy;
        // Only text and tip keep their type here; every other type reaches the receiver as a
        // custom message with the same content and attachment. The NIM server delivers each
        // message with its own type.
        if (message.getMsgType() == MsgTypeEnum.text) {
            copy = MessageBuilder.createTextMessage(mAccount, SessionTypeEnum.P2P, message.getContent());
        } else if (message.getMsgType() == MsgTypeEnum.tip) {
            copy = MessageBuilder.createTipMessage(mAccount, SessionTypeEnum.P2P);
            copy.setContent(message.getContent());
        } else {
            copy = MessageBuilder.createCustomMessage(mAccount, SessionTypeEnum.P2P, message.getContent(), message.getAttachment());
        }
        copy.setFromAccount(mAccount);
        copy.setDirect(MsgDirectionEnum.In);
        copy.setStatus(MsgStatusEnum.unread);
        copy.setConfig(message.getConfig());
        copy.setRemoteExtension(message.getRemoteExtension());
        return copy;
    }

    /**
     * Puts the message at the head of owner's session with contactId. When owner is the one logged
     * in, its observers hear of it; a counted message in the open chat stays read.
     */
    private void updateRecent(String owner, String contactId, IMMessage message, boolean countUnread) {
        Store store = storeOf(owner);
        Recent recent = store.recents.get(contactId);
        if (recent == null) {
            recent = new Recent(contactId);
            store.recents.put(contactId, recent);
        }
        boolean online = owner.equals(mAccount);
        boolean chatting = online && contactId.equals(mChattingAccount);
        recent.fromAccount = message.getFromAccount();
        recent.recentMessageId = message.getUuid();
        recent.msgType = message.getMsgType();
        recent.msgStatus = message.getStatus();
        recent.content = message.getContent();
        recent.time = message.getTime();
        recent.attachment = message.getAttachment();
        if (countUnread && !chatting) {
            recent.unreadCount++;
        }
        if (online) {
            post(mRecentObservers, Collections.<RecentContact>singletonList(recent));
        }
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    private static <T> void post(List<Observer<T>> observers, final T event) {
        for (final Observer<T> observer : new ArrayList<>(observers)) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(event);
                }
            });
        }
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class Store {
        final Map<String, List<IMMessage>> history = new HashMap<>();
        final Map<String, Recent> recents = new LinkedHashMap<>();
        final Set<String> blackList = new HashSet<>();
        /** Read receipts from other accounts: their account to the time read up to. */
        final Map<String, Long> receipts = new HashMap<>();
        final User user;

        Store(String account) {
            user = new User(account);
        }
    }

    /**
     * A future that is complete when returned; its callback runs on the main thread.
     */
    static final class Result<T> implements AbortableFuture<T> {
        private boolean mDone;
        private boolean mSuccess;
        private T mValue;
        private int mCode;
        private RequestCallback<T> mCallback;

        void succeed(T value) {
            mDone = true;
            mSuccess = true;
            mValue = value;
        }

        void fail(int code) {
            mDone = true;
            mCode = code;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void setCallback(RequestCallback callback) {
            if (!mDone || callback == null) {
                return;
            }
            final RequestCallback<T> requestCallback = callback;
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (mSuccess) {
                        requestCallback.onSuccess(mValue);
                    } else {
                        requestCallback.onFailed(mCode);
                    }
                }
            });
        }

        @Override
        public boolean abort() {
            // Already complete: nothing is left to abort.
            return false;
        }
    }

    private static final class Recent implements RecentContact {
        final String contactId;
        String fromAccount;
        String recentMessageId;
        MsgTypeEnum msgType;
        MsgStatusEnum msgStatus;
        int unreadCount;
        String content;
        long time;
        MsgAttachment attachment;
        long tag;
        Map<String, Object> extension;

        Recent(String contactId) {
            this.contactId = contactId;
        }

        @Override public String getContactId() { return contactId; }
        @Override public String getFromAccount() { return fromAccount; }
        /**
         * This gives the sender's account id in place of a nickname. NIM's RecentContact gives the
         * sender's nick here.
         */
        @Override public String getFromNick() { return fromAccount; }
        /**
         * Every session is reported as P2P here. NIM also reports team and other session types.
         */
        @Override public SessionTypeEnum getSessionType() { return SessionTypeEnum.P2P; }
        @Override public String getRecentMessageId() { return recentMessageId; }
        @Override public MsgTypeEnum getMsgType() { return msgType; }
        @Override public MsgStatusEnum getMsgStatus() { return msgStatus; }
        @Override public void setMsgStatus(MsgStatusEnum status) { msgStatus = status; }
        @Override public int getUnreadCount() { return unreadCount; }
        @Override public String getContent() { return content; }
        @Override public long getTime() { return time; }
        @Override public MsgAttachment getAttachment() { return attachment; }
        @Override public void setTag(long tag) { this.tag = tag; }
        @Override public long getTag() { return tag; }
        @Override public Map<String, Object> getExtension() { return extension; }
        @Override public void setExtension(Map<String, Object> extension) { this.extension = extension; }
    }

    /**
     * What this server knows of an account: its id and the name its backend gave it.
     */
    private static final class User implements NimUserInfo, UserInfo {
        final String account;
        String name;

        User(String account) {
            this.account = account;
        }

        @Override public String getAccount() { return account; }
        @Override public String getName() { return name; }
        /**
         * Only the account and the name set by putAccount are kept here: the avatar, signature,
         * email, birthday, mobile and extensions are always null and the gender is UNKNOWN. NIM
         * returns what the account has set.
         */
        @Override public String getAvatar() { return null; }
        @Override public String getSignature() { return null; }
        @Override public GenderEnum getGenderEnum() { return GenderEnum.UNKNOWN; }
        @Override public String getEmail() { return null; }
        @Override public String getBirthday() { return null; }
        @Override public String getMobile() { return null; }
        @Override public String getExtension() { return null; }
        @Override public Map<String, Object> getExtensionMap() { return null; }
    }
}
