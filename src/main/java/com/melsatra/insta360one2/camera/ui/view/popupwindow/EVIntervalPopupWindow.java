/*
 * Shows a horizontal strip of EV interval names in a popup, with one of them highlighted in
 * yellow. The nested adapter holds the highlighted index. Every change to that index, whether from
 * a tap or from the caller's setValue, goes through setPosition, which notifies the listener and
 * then rebinds the rows.
 */
package com.melsatra.insta360one2.camera.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.settings.EVInterval;

import java.util.List;

public class EVIntervalPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public EVIntervalPopupWindow(List<EVInterval> intervalList, RecyclerAdapter.IOnItemClickListener onItemClickListener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_ev_interval, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_ev_interval_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(intervalList, onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Highlights and scrolls to the first entry equal to interval. Because this goes through
     * setPosition, a change made here also reaches the listener. An interval that is unknown or
     * already highlighted leaves the selection and the listener untouched.
     */
    public void setValue(EVInterval interval) {
        List<EVInterval> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(interval)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                return;
            }
        }
    }

    public void doNotDisappearWhenTouchOutside() {
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        this.setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            private MyViewHolder(View view) {
                super(view);
                mText = (TextView) view.findViewById(R.id.recyclerview_ev_interval_item_text);
            }
        }

        public interface IOnItemClickListener {
            void onItemClick(int position, EVInterval interval);
        }

        private List<EVInterval> mEVIntervalList;
        private IOnItemClickListener mOnItemClickListener;
        /**
         * Highlighted index. It starts at the int default of 0, so the first interval is
         * highlighted.
         */
        private int mPosition;

        public RecyclerAdapter(List<EVInterval> intervalList, IOnItemClickListener onItemClickListener) {
            mEVIntervalList = intervalList;
            mOnItemClickListener = onItemClickListener;
            // Returns at the guard because mPosition is already 0, so the listener is not called
            // during construction.
            setPosition(0);
        }

        public List<EVInterval> getData() {
            return mEVIntervalList;
        }

        /**
         * The position has to lie within the list, because the listener receives the entry at that
         * index. Re-selecting the current index returns early, so the listener sees only real
         * changes.
         */
        public void setPosition(int position) {
            if (mPosition == position) return;
            mPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mPosition, mEVIntervalList.get(mPosition));
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_ev_interval, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final EVInterval interval = mEVIntervalList.get(position);
            holder.mText.setText(interval.mName);
            // Each bind sets the colour in both cases, so a recycled view does not keep the yellow
            // of another row.
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the live adapter position at tap time and ignores NO_POSITION. Tapping
                    // the highlighted row reaches setPosition but stops at its guard, so nothing
                    // is reported.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    setPosition(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mEVIntervalList.size();
        }
    }
}
