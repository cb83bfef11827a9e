/*
 * Wraps an EmptyView that serves as the row itself and keeps it typed, so the adapter can
 * configure the empty state directly.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.frameworks.ui.widget.EmptyView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyView mEmptyView;

    public EmptyViewHolder(EmptyView emptyView) {
        super(emptyView);
        mEmptyView = emptyView;
    }
}
