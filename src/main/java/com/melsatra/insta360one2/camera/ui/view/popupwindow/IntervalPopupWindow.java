/*
 * Presents a list of Interval settings as a horizontally scrolling popup row, labels each one by
 * its mName and highlights the selected one in yellow. The adapter keeps the list, the selected
 * index and a listener. A tap and setValue both go through the adapter's setPosition, which calls
 * the listener with the new index and Interval and then rebinds all rows. The window's setValue
 * also scrolls the row so the chosen entry comes into view.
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
import com.melsatra.insta360one2.camera.settings.Interval;

import java.util.List;

public class IntervalPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public IntervalPopupWindow(List<Interval> list, RecyclerAdapter.IOnItemClickListener itemClickListener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_interval, null),
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = getContentView().findViewById(R.id.popup_interval_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(list, itemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Entries are matched by mName string equality, not by object identity, so a different
     * Interval instance with the same name still selects the listed one. Only the first match is
     * used, and with no match nothing changes. value and each entry's mName must be non-null.
     */
    public void setValue(Interval value) {
        List<Interval> list = mAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            Interval item = list.get(i);
            if (item.mName.equals(value.mName)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                return;
            }
        }
    }

    /**
     * Drops the focusable and outside-touch behaviour while leaving the rows clickable.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            private MyViewHolder(View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.recyclerview_interval_item_text);
            }

        }

        public interface IOnItemClickListener {
            void onItemClick(int position, Interval value);
        }

        private List<Interval> mShutterList;

        /**
         * Selected row index, compared in setPosition to skip redundant updates.
         */
        private int mPosition;

        private IOnItemClickListener mOnItemClickListener;


        public RecyclerAdapter(List<Interval> list, IOnItemClickListener itemClickListener) {
            mShutterList = list;
            mOnItemClickListener = itemClickListener;
            // Returns immediately because mPosition starts at 0, so construction never calls the
            // listener.
            setPosition(0);
        }

        public List<Interval> getData() {
            return mShutterList;
        }

        /**
         * mPosition is updated before the listener runs, so a listener that calls back into
         * setPosition with the same index is ignored. All rows are then rebound to recolour the
         * highlight.
         */
        public void setPosition(int position) {
            if (mPosition == position)
                return;

            mPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, mShutterList.get(position));
            }
            notifyDataSetChanged();
        }

        @Override
        public IntervalPopupWindow.RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_interval, parent,
                    false);
            final MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(IntervalPopupWindow.RecyclerAdapter.MyViewHolder holder, int position) {
            Interval item = mShutterList.get(position);
            // The label is the Interval's own name, with no formatting.
            holder.mText.setText(item.mName);
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the current adapter position, not the one captured at bind time; taps
                    // on a holder already detached from the data are dropped.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    setPosition(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mShutterList.size();
        }

    }

}
