/*
 * Single-method callback that LiveManager.startLive hands to the active LivePlatform for status
 * changes.
 */
package com.melsatra.insta360one2.live;

public interface LiveListener {
    public void onStatusChanged();
}
