/*
 * Caches the avatar, name, extra text, follow control and badge image of a user search result row.
 * Each is found once by id at construction, and binding code later fills them for each user.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.community.view.FollowView;

public class SearchUserViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvAvatar;
    public TextView mTvName;
    public TextView mTvExtra;
    public FollowView mFollowView;
    public ImageView mIvKol;

    public SearchUserViewHolder(View itemView) {
        super(itemView);
        mIvAvatar = itemView.findViewById(R.id.search_users_item_avatar);
        // Assigned without a cast, so the element at this id must be a FollowView or the
        // assignment throws.
        mFollowView = itemView.findViewById(R.id.search_users_item_follow);
        mTvExtra = itemView.findViewById(R.id.search_users_item_extra);
        mTvName = itemView.findViewById(R.id.search_users_item_user_name);
        mIvKol = itemView.findViewById(R.id.search_users_item_iv_kol);
    }
}
