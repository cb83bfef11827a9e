/*
 * Empty-state view for the sample album. It inflates a fixed layout into itself and hands itself
 * to the album list as a RecyclerView item through a ViewHolder, so the list can show it in place
 * of content.
 */
package com.melsatra.insta360one2.view.albumEmptyView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360one2.R;

public class AlbumSampleEmptyView extends FrameLayout implements IAlbumDependency.IEmptyView {

    private AlbumSampleEmptyViewHolder mAlbumSampleEmptyViewHolder;

    public AlbumSampleEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public AlbumSampleEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the parent attaches the layout's children directly to the
        // FrameLayout. init runs afterwards so the holder wraps the populated view.
        LayoutInflater.from(context).inflate(R.layout.recycler_view_item_album_type_sample_empty, this);
        init();
    }

    private void init() {
        mAlbumSampleEmptyViewHolder = new AlbumSampleEmptyViewHolder(this);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return mAlbumSampleEmptyViewHolder;
    }

    /**
     * The holder adds no behaviour, because RecyclerView can only display items that are wrapped
     * in a ViewHolder.
     */
    public class AlbumSampleEmptyViewHolder extends RecyclerView.ViewHolder {
        public AlbumSampleEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
