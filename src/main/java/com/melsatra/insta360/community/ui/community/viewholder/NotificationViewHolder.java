/*
 * Wraps a NotificationView that is the row root and exposes it typed, so the adapter binds
 * notification data straight onto it.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.NotificationView;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    public NotificationView mNotificationView;

    public NotificationViewHolder(NotificationView itemView) {
        super(itemView);
        mNotificationView = itemView;
    }
}
