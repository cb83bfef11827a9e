/*
 * Holds the title TextView of a header row in the album list, looked up once when the holder is
 * created so binding can set its text directly.
 */
package com.melsatra.insta360.album.mvp.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.album.R;

public class StickerHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTitle;

    public StickerHeaderViewHolder(View itemView) {
        super(itemView);
        mTvTitle = itemView.findViewById(R.id.recycler_view_item_album_sticker_header_tv_title);
    }
}
