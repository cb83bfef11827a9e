/*
 * Keeps direct references to the nine views of one album data item row, so an adapter can bind the
 * thumbnail layers, type icon, duration, selection index and trim marker without searching the
 * view tree on every bind. All lookups happen once in the constructor. After that, the public
 * fields are read and changed freely by whatever code binds the row.
 */
package com.melsatra.insta360.album.mvp.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.album.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class DataItemViewHolder extends RecyclerView.ViewHolder {

    public RoundedImageView mRivThumbnail;
    public RoundedImageView mRivThumbnailRing;
    public RoundedImageView mRivSelectedCover;
    public ImageView mIvVideoTypeIcon;
    public TextView mTvDuration;
    public TextView mTvSelectIndex;
    public RoundedImageView mRivTrim;
    public FrameLayout mFlContainer;
    public RoundedImageView mRivThumbnailBring;

    /**
     * Looks up each view by id in the item layout passed in. A missing id leaves that field null,
     * so the layout must contain all nine ids before any binding code touches the fields.
     */
    public DataItemViewHolder(View itemView) {
        super(itemView);
        mFlContainer = itemView.findViewById(R.id.recycler_view_item_album_type_data_item_fl_container);
        mRivThumbnail = itemView.findViewById(R.id.recycler_view_item_album_type_data_item_riv_thumbnail);
        mRivThumbnailRing = itemView.findViewById(R.id.recycler_view_item_album_type_data_item_riv_thumbnail_ring);
        mRivSelectedCover = itemView.findViewById(R.id.recycler_view_item_album_type_data_item_riv_selected_cover);
        mIvVideoTypeIcon = itemView.findViewById(R.id.recycler_view_item_album_type_data_item_iv_icon);
        mTvDuration = itemView.findViewById(R.id.recycler_view_item_album_type_data_item_tv_duration);
        mTvSelectIndex = itemView.findViewById(R.id.recycler_view_item_album_type_data_item_tv_selected_index);
        mRivTrim = itemView.findViewById(R.id.recycler_view_item_album_type_data_item_riv_trim);
        mRivThumbnailBring = itemView.findViewById(R.id.recycler_view_item_album_type_data_item_riv_selected_cover_bring);
    }
}
