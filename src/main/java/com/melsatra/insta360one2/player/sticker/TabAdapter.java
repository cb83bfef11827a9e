/*
 * Shows a row of tab icons, one for each drawable resource id in the list, with a dark overlay on
 * every tab except the current one. The current position starts at -1, so no tab is lit until
 * setPosition runs, either from a tap or from other code. setPosition notifies the listener only
 * when the position actually changes, but redraws every time.
 */
package com.melsatra.insta360one2.player.sticker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360one2.R;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    private List<Integer> mTabList;
    /**
     * -1 means no tab is current, so every tab gets the overlay.
     */
    private int mCurrentPosition;
    private IOnItemClickListener mOnItemClickListener;

    public TabAdapter(List<Integer> mTabList) {
        this.mTabList = mTabList;
        mCurrentPosition = -1;
    }

    public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Public, so code outside the adapter can move the highlight too; such calls fire the listener
     * just as a tap does, while tapping the current tab fires nothing.
     */
    public void setPosition(int position) {
        if (mCurrentPosition != position) {
            mCurrentPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        }
        TabAdapter.this.notifyDataSetChanged();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_sticker_tab, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, int position) {
        holder.mImage.setImageResource(mTabList.get(position));
        // The current tab gets a clear background and the others a semi-transparent black one, so
        // unselected icons look dimmed.
        if (position == mCurrentPosition)
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#00000000")));
        else
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#99000000")));
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time; NO_POSITION during removal is ignored.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    setPosition(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTabList.size();
    }

    // ViewHolder

    public class TabViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImage;

        public TabViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.recyclerview_sticker_tab_image);
        }
    }



    // RecyclerView item 点击事件接口抽象

    public interface IOnItemClickListener {
        /**
         * Receives the adapter position of the tab that has just become current.
         */
        void onItemClick(int position);
    }
}
