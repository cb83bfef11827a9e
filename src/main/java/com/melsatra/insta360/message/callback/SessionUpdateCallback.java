package com.melsatra.insta360.message.callback;

/**
 * Tells a session list that SessionManager's sessions changed.
 */
public interface SessionUpdateCallback {

    /**
     * The list changed as a whole (added, removed or reordered sessions).
     */
    void refreshMessages();

    /**
     * Only the session at this index changed, in place.
     */
    void refreshViewHolderByIndex(int index);
}
