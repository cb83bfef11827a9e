/*
 * Caches the title text of a sticky section header, looked up once by id so the header can be
 * rebound cheaply.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.community.R;

public class StickyHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView mHeaderTitle;

    public StickyHeaderViewHolder(View view) {
        super(view);
        mHeaderTitle = view.findViewById(R.id.community_sticky_header_title);
    }
}
