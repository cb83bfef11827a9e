/*
 * Caches the avatar, nickname, follow control and badge image of one recommended-user card. Each
 * is found by id once at construction, so binding code can fill them on every reuse.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.community.view.FollowView;

public class RecommendUsersViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvUserAvatar;
    public TextView mTvNickName;
    public FollowView mFollowView;
    public ImageView mIvKol;

    public RecommendUsersViewHolder(View itemView) {
        super(itemView);
        mIvUserAvatar = itemView.findViewById(R.id.community_recommend_user_avatar);
        mTvNickName = itemView.findViewById(R.id.community_recommend_user_nickname);
        // The generic findViewById assigns this without a cast, so a layout element of another
        // type at this id fails with ClassCastException.
        mFollowView = itemView.findViewById(R.id.community_recommend_user_follow_view);
        mIvKol = itemView.findViewById(R.id.community_recommend_user_iv_kol);
    }
}
