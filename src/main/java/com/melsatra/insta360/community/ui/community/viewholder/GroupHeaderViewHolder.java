/*
 * Caches the title and the extra image button of a group header row. The title is looked up by the
 * same id that StickyHeaderViewHolder uses.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.R;

public class GroupHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTitle;
    public ImageView mIvExtraBtn;

    public GroupHeaderViewHolder(View view) {
        super(view);
        mTvTitle = view.findViewById(R.id.community_sticky_header_title);
        mIvExtraBtn = view.findViewById(R.id.community_sticky_header_iv);
    }
}
