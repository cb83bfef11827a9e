/*
 * Offers integer latency choices in a horizontally scrolling popup row, showing 0 as a localized
 * close label and every other value with an s suffix. The adapter owns the list, the selected
 * index and a listener. Its setPosition is the single path that changes the selection, notifies
 * the listener and recolours the rows. The window's setValue maps a value back to its index and
 * scrolls there.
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
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360one2.R;

import java.util.List;

public class LatencyPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public LatencyPopupWindow(List<Integer> list, RecyclerAdapter.IOnItemClickListener itemClickListener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_latency, null),
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = getContentView().findViewById(R.id.popup_latency_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(list, itemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Each boxed entry is unboxed and compared numerically with value, so equal numbers match even
     * when they are different Integer objects. The first match wins, and a missing value leaves
     * everything unchanged.
     */
    public void setValue(int value) {
        List<Integer> list = mAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            Integer shutter = list.get(i);
            if (shutter == value) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                return;
            }
        }
    }

    /**
     * Keeps the popup touchable but turns off focus and outside-touch handling.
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
                mText = itemView.findViewById(R.id.recyclerview_latency_item_text);
            }

        }

        public interface IOnItemClickListener {
            void onItemClick(int position, int value);
        }

        private List<Integer> mLatencyList;

        /**
         * Highlighted index, initially 0.
         */
        private int mPosition;

        private IOnItemClickListener mOnItemClickListener;


        public RecyclerAdapter(List<Integer> list, IOnItemClickListener itemClickListener) {
            mLatencyList = list;
            mOnItemClickListener = itemClickListener;
            // This is a no-op at construction because mPosition is already 0; the listener first
            // fires on a change away from row 0.
            setPosition(0);
        }

        public List<Integer> getData() {
            return mLatencyList;
        }

        /**
         * A same-index call does nothing. Otherwise the new index is stored, the listener gets the
         * index and its unboxed value, and every row is rebound so the colours follow the
         * selection.
         */
        public void setPosition(int position) {
            if (mPosition == position)
                return;

            mPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, mLatencyList.get(position));
            }
            notifyDataSetChanged();
        }

        @Override
        public LatencyPopupWindow.RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_latency, parent,
                    false);
            final MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(LatencyPopupWindow.RecyclerAdapter.MyViewHolder holder, int position) {
            // Unboxing here means the list must not hold null entries.
            int latency = mLatencyList.get(position);
            // 0 is the off choice and gets the localized close text; any other value, such as 5,
            // renders as "5s".
            if (latency == 0) {
                holder.mText.setText(FrameworksStringUtils.getInstance().getString(R.string.close));
            } else {
                holder.mText.setText(latency + "s");
            }
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            // The listener is set on the text view rather than on itemView. The position is
            // resolved when tapped, and NO_POSITION means the holder no longer maps to an item.
            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    setPosition(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mLatencyList.size();
        }

    }

}
