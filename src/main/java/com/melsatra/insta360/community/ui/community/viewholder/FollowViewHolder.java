/*
 * Caches the avatar, name and badge views of a follow-list row. It also keeps the row itself in
 * mView, so callers can attach click handling to the whole item.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.R;

public class FollowViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivAvatar;
    public TextView tvUserName;
    public ImageView ivKol;
    /**
     * The same object as the inherited itemView, kept under a public name.
     */
    public View mView;

    public FollowViewHolder(View itemView) {
        super(itemView);
        tvUserName = (TextView) itemView.findViewById(R.id.tv_follow_name);
        ivAvatar = (ImageView) itemView.findViewById(R.id.iv_follow_avatar);
        ivKol = (ImageView) itemView.findViewById(R.id.tv_follow_iv_kol);
        mView = itemView;
    }
}
