/*
 * Holds a nested RecyclerView for recommended users and sets the row's heading text once. The
 * nested adapter field starts null and is not assigned in this class.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.community.adapter.RecommendUserAdapter;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class RecommendUsersRecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView mRecyclerView;
    /**
     * The constructor leaves this null; whatever binds the row must assign it before use.
     */
    public RecommendUserAdapter mAdapter;

    public RecommendUsersRecyclerViewHolder(View itemView) {
        super(itemView);
        mRecyclerView = itemView.findViewById(R.id.community_recommend_users_recycler_view);

        TextView textView1 = itemView.findViewById(R.id.recyclerview_item_community_recommend_recycler_users_tv1);
        textView1.setText(FrameworksStringUtils.getInstance().getString(R.string.you_might_like));
    }
}
