/*
 * Sets up the search entry row and keeps the row in mView for click handling. It picks the hint
 * text at construction time from the community dependency's mainland flag.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class SearchViewHolder extends RecyclerView.ViewHolder {

    public View mView;

    public SearchViewHolder(View itemView) {
        super(itemView);
        mView = itemView;
        // Checked once per holder, so a later change of the flag does not update rows already
        // created. When the flag is true the tag search hint is used; otherwise the general search
        // hint is used.
        if (Community.getInstance().getCommunityDependency().isMainLand()) {
            TextView textView1 = mView.findViewById(R.id.recyclerview_item_community_search_tv1);
            textView1.setText(FrameworksStringUtils.getInstance().getString(R.string.search_tag_hint));
        } else {
            TextView textView1 = mView.findViewById(R.id.recyclerview_item_community_search_tv1);
            textView1.setText(FrameworksStringUtils.getInstance().getString(R.string.search_hint));
        }
    }
}
