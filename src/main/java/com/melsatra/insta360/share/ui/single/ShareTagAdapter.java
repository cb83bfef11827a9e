/*
 * A RecyclerView adapter over a plain array of tag strings. Each row shows its tag prefixed with
 * "#" and carries a divider that is hidden on the last row. Tapping a row reports its current
 * adapter position to the registered listener.
 */
package com.melsatra.insta360.share.ui.single;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.share.R;

public class ShareTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static Logger sLogger = Logger.getLogger(ShareTagAdapter.class);

    /**
     * Null until setData runs; setData must come before the adapter is queried, since getItemCount
     * reads its length.
     */
    private String[] mTags;
    private ItemClickListener mItemClickListener;

    /**
     * A null argument becomes an empty array; otherwise the caller's array is kept by reference,
     * not copied.
     */
    public void setData(String[] tags) {
        if (tags == null) {
            mTags = new String[0];
        } else {
            mTags = tags;
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ShareTagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_share_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ShareTagHolder shareTagHolder = (ShareTagHolder) holder;

        // For a tag "travel" the row shows "#travel".
        shareTagHolder.mTvTagTitle.setText("#" + mTags[holder.getAdapterPosition()]);

        shareTagHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    // The position is read when the tap happens, so it reflects the row's current
                    // place in the adapter.
                    mItemClickListener.onItemClickListener(holder.getAdapterPosition());
                }
            }
        });

        // With three tags, rows 0 and 1 show the divider and row 2 hides it; the else branch
        // restores it on recycled rows.
        if (holder.getAdapterPosition() == mTags.length - 1) {
            shareTagHolder.mVLine.setVisibility(View.GONE);
        } else {
            shareTagHolder.mVLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mTags.length;
    }

    public interface ItemClickListener {
        void onItemClickListener(int position);
    }

    class ShareTagHolder extends RecyclerView.ViewHolder {
        TextView mTvTagTitle;
        View mVLine;
        LinearLayout mLayout;


        public ShareTagHolder(View itemView) {
            super(itemView);
            mTvTagTitle = itemView.findViewById(R.id.share_tag_title);
            mVLine = itemView.findViewById(R.id.share_tag_line);
            mLayout = itemView.findViewById(R.id.share_tag_layout);
        }
    }
}
