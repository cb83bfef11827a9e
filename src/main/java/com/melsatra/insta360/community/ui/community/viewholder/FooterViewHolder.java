/*
 * Wraps a FooterView used as the row root, so the adapter can update the list footer through a
 * typed field.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.FooterView;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterView mFooterView;

    public FooterViewHolder(FooterView itemView) {
        super(itemView);
        mFooterView = itemView;
    }
}
