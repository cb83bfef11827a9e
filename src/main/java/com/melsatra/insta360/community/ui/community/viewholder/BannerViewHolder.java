/*
 * Holds the banner widget found in a row view, so the list adapter can bind banner pages without
 * looking the widget up again.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.melsatra.insta360.community.R;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    public BGABanner mBgaBanner;

    public BannerViewHolder(View itemView) {
        super(itemView);
        mBgaBanner = itemView.findViewById(R.id.community_banner);
    }
}
