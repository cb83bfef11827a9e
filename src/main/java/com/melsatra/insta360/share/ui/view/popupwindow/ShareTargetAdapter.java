/*
 * Binds each ShareTarget to one grid cell, showing its name and loading its icon resource with
 * Glide. SharePopupWindow supplies the data and handles clicks.
 */
package com.melsatra.insta360.share.ui.view.popupwindow;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.bumptech.glide.Glide;

public class ShareTargetAdapter extends BGARecyclerViewAdapter<ShareTarget> {

    public ShareTargetAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_share_popup_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, ShareTarget model) {
        helper.getTextView(R.id.share_popup_item_text).setText(model.getName());
        // mContext comes from the base adapter; the icon is a resource id loaded straight into the
        // cell's image view.
        Glide.with(mContext).load(model.getIconRes()).into(helper.getImageView(R.id.share_popup_item_image));
    }
}
