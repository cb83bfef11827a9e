package com.melsatra.insta360.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melsatra.insta360.message.callback.SessionUpdateCallback;
import com.melsatra.insta360.message.utils.Constants;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the recent sessions of the IM user, newest first, and tells the session lists and the
 * app's unread badges when they change. All calls come on the main thread.
 */
public class SessionManager {

    private static SessionManager sInstance;

    private Context mContext;
    private final List<RecentContact> mItems = new ArrayList<>();
    private final List<SessionUpdateCallback> mCallbacks = new CopyOnWriteArrayList<>();

    public static synchronized SessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeRecentContact(mRecentContactObserver, true);
        service.observeRecentContactDeleted(mRecentContactDeletedObserver, true);
    }

    /**
     * Loads the sessions of the IM user just logged in.
     */
    public void loadRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> recents) {
                mItems.clear();
                mItems.addAll(recents);
                sortAndNotify();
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

    /**
     * Drops the sessions when the IM user logs out.
     */
    public void clear() {
        mItems.clear();
        sortAndNotify();
    }

    public List<RecentContact> getItems() {
        return mItems;
    }

    public int getRecentContactUnRead(String account) {
        int index = indexOf(account);
        return index < 0 ? 0 : mItems.get(index).getUnreadCount();
    }

    public int getTotalUnReadCount() {
        int count = 0;
        for (RecentContact recent : mItems) {
            count += recent.getUnreadCount();
        }
        return count;
    }

    public void addSessionUpdateCallback(SessionUpdateCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeSessionUpdateCallback(SessionUpdateCallback callback) {
        mCallbacks.remove(callback);
    }

    private final Observer<List<RecentContact>> mRecentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            // A single session that changed without moving is redrawn alone; anything else
            // redraws the list.
            int changedIndex = -1;
            boolean reorder = recentContacts.size() != 1;
            for (RecentContact recent : recentContacts) {
                int index = indexOf(recent.getContactId());
                if (index < 0) {
                    mItems.add(recent);
                    reorder = true;
                } else {
                    mItems.set(index, recent);
                    changedIndex = index;
                }
            }
            List<RecentContact> before = new ArrayList<>(mItems);
            sort();
            if (reorder || !before.equals(mItems)) {
                notifyRefresh();
            } else {
                for (SessionUpdateCallback callback : mCallbacks) {
                    callback.refreshViewHolderByIndex(changedIndex);
                }
            }
            sendUnreadBroadcast();
        }
    };

    private final Observer<RecentContact> mRecentContactDeletedObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact recentContact) {
            int index = indexOf(recentContact.getContactId());
            if (index >= 0) {
                mItems.remove(index);
                sortAndNotify();
            }
        }
    };

    private int indexOf(String contactId) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getContactId().equals(contactId)) {
                return i;
            }
        }
        return -1;
    }

    private void sort() {
        Collections.sort(mItems, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact o1, RecentContact o2) {
                return Long.compare(o2.getTime(), o1.getTime());
            }
        });
    }

    private void sortAndNotify() {
        sort();
        notifyRefresh();
        sendUnreadBroadcast();
    }

    private void notifyRefresh() {
        for (SessionUpdateCallback callback : mCallbacks) {
            callback.refreshMessages();
        }
    }

    private void sendUnreadBroadcast() {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Constants.SESSION_UNREAD_UPDATE_ACTION));
    }
}
