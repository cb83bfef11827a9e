package com.melsatra.insta360.nim.uikit.api;

/**
 * Switches of the IM screens.
 */
public class UIKitOptions {

    /**
     * P2P chats send read receipts for what they show and refresh when the other side reads.
     */
    public boolean shouldHandleReceipt = true;
}
