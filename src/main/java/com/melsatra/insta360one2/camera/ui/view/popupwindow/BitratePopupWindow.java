/*
 * A popup with a horizontal list of bitrates. One item is highlighted as the current choice, and
 * any item equal to the recommended value carries a recommend label. The adapter holds the
 * selected index. A tap on an item's text or a call to setValue moves that index, reports the
 * index and bitrate to the listener, and rebinds the list to move the highlight. Selecting the
 * index that is already chosen reports nothing.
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

/**
 * 码率选择窗口
 */

public class BitratePopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public BitratePopupWindow(List<Integer> bitrateList, int recommendBitrate, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_bitrate, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_bitrate_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(bitrateList, recommendBitrate, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Matches by value, with each list element unboxed for the comparison. An unknown bitrate
     * leaves the selection alone. A match at the current index only scrolls and does not call the
     * listener.
     */
    public void setValue(int bitrate) {
        List<Integer> bitrateList = mAdapter.getData();
        for (int i = 0; i < bitrateList.size(); i++) {
            if (bitrateList.get(i) == bitrate) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Turns off focus and outside touches so a tap elsewhere does not dismiss the popup.
     * PopupWindow applies such changes on the next show or update() call, so call this before
     * showing.
     */
    public void doNotDisappearWhenTouchOutside() {
        super.setOutsideTouchable(false);
        super.setFocusable(false);
        super.setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<Integer> mBitrateList;
        private IOnItemClickListener mOnItemClickListener;
        /**
         * Index of the highlighted item; it starts at 0 from the field default.
         */
        private int mPosition;
        private int mRecommandBitrate;

        public RecyclerAdapter(List<Integer> bitrateList, int recommandBitrate, IOnItemClickListener listener) {
            mBitrateList = bitrateList;
            mOnItemClickListener = listener;
            mRecommandBitrate = recommandBitrate;
            // mPosition is already 0, so this returns early. Item 0 starts highlighted, the
            // listener is not called during construction, and an empty list is never indexed.
            setPosition(0);
        }

        public List<Integer> getData() {
            return mBitrateList;
        }

        public void setPosition(int position) {
            if (mPosition == position) {
                return;
            }
            mPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, mBitrateList.get(position));
            }
            // Rebinding every item moves the highlight from the old index to the new one.
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_bitrate, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            Integer bitrate = mBitrateList.get(position);
            // For example, a value of 40 shows as "40M".
            holder.mText.setText(bitrate + "M");
            holder.mRecommend.setVisibility(bitrate == mRecommandBitrate ? View.VISIBLE : View.GONE);

            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
                holder.mRecommend.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
                holder.mRecommend.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            // The adapter position is read at tap time because the bound position can be stale
            // after updates. NO_POSITION means the holder is no longer tied to an item, so the tap
            // is dropped.
            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    setPosition(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mBitrateList.size();
        }

        public interface IOnItemClickListener {
            void onItemClick(int position, int bitrate);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;
            public TextView mRecommend;

            public MyViewHolder(View view) {
                super(view);

                mText = (TextView) view.findViewById(R.id.recyclerview_bitrate_item_text);
                mRecommend = (TextView) view.findViewById(R.id.recyclerview_bitrate_item_recommend);
                // The label text is set once per holder; binding only toggles its visibility and
                // color.
                mRecommend.setText(FrameworksStringUtils.getInstance().getString(R.string.recommend));
            }
        }
    }
}
