/*
 * A single shared instance passes "history cleared" events to each registered
 * LocalMessageObserver, such as a message list panel. Observers stay registered until they call
 * registerObserver with register set to false.
 */
package com.melsatra.insta360.nim.uikit.business.session.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes local changes of a chat's history to the message lists showing it.
 */
public class MessageListPanelHelper {

    private static MessageListPanelHelper sInstance;

    /**
     * A plain list: registering the same observer twice adds it twice, and each removal drops one
     * occurrence.
     */
    private final List<LocalMessageObserver> mObservers = new ArrayList<>();

    public static synchronized MessageListPanelHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MessageListPanelHelper();
        }
        return sInstance;
    }

    public void registerObserver(LocalMessageObserver observer, boolean register) {
        if (register) {
            mObservers.add(observer);
        } else {
            mObservers.remove(observer);
        }
    }

    /**
     * The history with this account was cleared.
     */
    public void notifyClearMessages(String account) {
        // Loops over a copy, so an observer may unregister itself inside onClearMessages without
        // breaking the loop.
        for (LocalMessageObserver observer : new ArrayList<>(mObservers)) {
            observer.onClearMessages(account);
        }
    }

    public interface LocalMessageObserver {
        void onClearMessages(String account);
    }
}
