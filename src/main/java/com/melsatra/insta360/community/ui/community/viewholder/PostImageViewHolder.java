/*
 * Wraps a PostImageView passed in as the row root and keeps it as a typed field, so binding needs
 * no child lookups.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.PostImageView;

public class PostImageViewHolder extends RecyclerView.ViewHolder {

    public PostImageView mPostImageView;

    public PostImageViewHolder(PostImageView itemView) {
        super(itemView);
        mPostImageView = itemView;
    }
}
