/*
 * Wraps a UserView used as the row root and exposes it typed, so the adapter binds user data
 * directly.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.UserView;

public class UserViewHolder extends RecyclerView.ViewHolder {

    public UserView mUserView;

    public UserViewHolder(UserView userView) {
        super(userView);
        mUserView = userView;
    }
}
