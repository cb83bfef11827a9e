/*
 * Caches the close button and the tip label of a tip row, and fills the label once with the public
 * favourite-posts tip text.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class TipViewHolder extends RecyclerView.ViewHolder {

    public ImageButton mTipClose;
    public TextView mTvTip;

    public TipViewHolder(View itemView) {
        super(itemView);
        mTipClose = (ImageButton) itemView.findViewById(R.id.community_tip_close);
        mTvTip = (TextView) itemView.findViewById(R.id.community_tip_tv);

        // This is the same id as mTvTip, so it is the same view receiving its text.
        TextView textView1 = itemView.findViewById(R.id.community_tip_tv);
        textView1.setText(FrameworksStringUtils.getInstance().getString(R.string.favourite_post_public_tips));
    }
}
