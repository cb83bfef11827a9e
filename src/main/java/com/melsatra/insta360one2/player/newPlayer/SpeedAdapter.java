/*
 * RecyclerView adapter that shows speed options as text rows and reports taps. A row whose value
 * equals the hyperlapse speed gets "(hyperlapse)" appended. setEnabled only switches every row
 * between white and grey text; clicks still reach the listener while disabled.
 */
package com.melsatra.insta360one2.player.newPlayer;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360one2.R;

import java.util.List;

public class SpeedAdapter extends RecyclerView.Adapter<SpeedAdapter.MyViewHolder> {

    public interface IOnItemClickListener {
        void onItemClick(int position, SpeedItem speedItem);
    }

    private List<SpeedItem> mSpeedItemList;
    private IOnItemClickListener mOnItemClickListener;
    /**
     * Compared with == against each item's value when a row is bound.
     */
    private float mHyperlapseSpeed;
    private boolean mEnabled = true;

    public SpeedAdapter(List<SpeedItem> speedItemList, float hyperlapseSpeed, IOnItemClickListener onItemClickListener) {
        mSpeedItemList = speedItemList;
        mHyperlapseSpeed = hyperlapseSpeed;
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * notifyDataSetChanged rebinds every row so the new colour is applied.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list the adapter reads from, not a copy.
     */
    public List<SpeedItem> getData() {
        return mSpeedItemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_speed, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SpeedItem speedItem = mSpeedItemList.get(holder.getAdapterPosition());
        String text = speedItem.getText();
        holder.mText.setText(mHyperlapseSpeed == speedItem.getValue() ? (text + "(hyperlapse)") : text);
        holder.mText.setTextColor(Color.parseColor(mEnabled ? "#FFFFFF" : "#666666"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because the row may have moved since
                // binding. NO_POSITION skips taps on rows that are being removed or not yet laid
                // out.
                if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition(), mSpeedItemList.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSpeedItemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView mText;

        public MyViewHolder(View view) {
            super(view);
            mText = (TextView) view.findViewById(R.id.recycler_view_item_speed);
        }

    }
}
