/*
 * Wraps a ContentPublishedView that is both the row's root view and the field the adapter binds
 * to, so no child lookup is needed.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.ContentPublishedView;

public class ContentPublishedViewHolder extends RecyclerView.ViewHolder {

    public ContentPublishedView mContentPublishedView;

    public ContentPublishedViewHolder(ContentPublishedView itemView) {
        super(itemView);
        mContentPublishedView = itemView;
    }
}
