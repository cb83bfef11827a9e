/*
 * Caches the name and count labels of one tag search result, looked up once when the holder is
 * created, so rebinding a recycled row only changes text.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.community.R;

public class SearchTagViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTagName;
    public TextView mTvTagCount;

    public SearchTagViewHolder(View itemView) {
        super(itemView);
        mTvTagName = (TextView) itemView.findViewById(R.id.community_search_tags_item_name);
        mTvTagCount = (TextView) itemView.findViewById(R.id.community_search_tags_item_count);
    }
}
