package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.community.R;

/**
 * One recommended tag on the search page, showing only the tag name.
 */
public class SearchRecommendTagViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTag;

    public SearchRecommendTagViewHolder(View itemView) {
        super(itemView);
        mTvTag = (TextView) itemView.findViewById(R.id.community_search_recommend_tag_name);
    }
}
