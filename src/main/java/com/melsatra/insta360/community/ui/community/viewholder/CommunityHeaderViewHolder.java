/*
 * Keeps a reference to the title text view of a tag header row, looked up once from the row layout
 * when the holder is built.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.community.R;

public class CommunityHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTagHeader;

    public CommunityHeaderViewHolder(View itemView) {
        super(itemView);
        mTvTagHeader = itemView.findViewById(R.id.tag_header_title);
    }
}
