/*
 * Caches a search history entry's name label and its close image, which acts as the delete button,
 * so the adapter can bind the text and the delete action for each row.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.R;

public class SearchTagHistoryViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvHistoryName;
    public ImageView mBtnDelete;

    public SearchTagHistoryViewHolder(View itemView) {
        super(itemView);

        mTvHistoryName = (TextView) itemView.findViewById(R.id.community_search_tags_history_item_name);
        mBtnDelete = (ImageView) itemView.findViewById(R.id.community_search_tags_history_item_close);
    }
}
