/*
 * Caches the name label and the extra button of a header row in tag search results. Both are found
 * once by id, so the adapter only sets text and listeners when binding.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.community.R;

public class SearchTagHeaderViewHolder extends RecyclerView.ViewHolder {

    public Button btnHeaderExtra;
    public TextView tvHeaderName;

    public SearchTagHeaderViewHolder(View itemView) {
        super(itemView);
        btnHeaderExtra = (Button) itemView.findViewById(R.id.community_search_tags_header_item_extra);
        tvHeaderName = (TextView) itemView.findViewById(R.id.community_search_tags_header_item_name);
    }
}
