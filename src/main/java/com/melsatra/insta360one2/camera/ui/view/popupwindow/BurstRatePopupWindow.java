/*
 * A popup with a horizontal list of burst-rate choices, each shown by its mName, with the selected
 * one highlighted. The adapter keeps the selected index. Tapping an item or calling setValue moves
 * that index, passes the index and the BurstRate to the listener, and rebinds the list.
 * Reselecting the current index reports nothing to the listener.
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
import com.melsatra.insta360one2.camera.settings.BurstRate;

import java.util.List;

/**
 * 变速拍摄的倍率
 */
public class BurstRatePopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public BurstRatePopupWindow(List<BurstRate> shutterList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_rate, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_rate_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(shutterList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Items are matched by mName with equals, not by object identity, so the passed object need
     * not come from this list. Each listed item's mName must be non-null, and no match leaves the
     * selection unchanged.
     */
    public void setValue(BurstRate value) {
        List<BurstRate> shutterList = mAdapter.getData();
        for (int i = 0; i < shutterList.size(); i++) {
            if (shutterList.get(i).mName.equals(value.mName)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Keeps the popup open on outside taps by dropping focus and outside touch. PopupWindow
     * applies these changes on the next show or update() call.
     */
    public void doNotDisappearWhenTouchOutside() {
        super.setOutsideTouchable(false);
        super.setFocusable(false);
        super.setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<BurstRate> mShutterList;
        private IOnItemClickListener mOnItemClickListener;
        /**
         * Index of the highlighted item.
         */
        private int mPosition;

        public RecyclerAdapter(List<BurstRate> shutterList, IOnItemClickListener listener) {
            mShutterList = shutterList;
            mOnItemClickListener = listener;
            // mPosition already defaults to 0, so this returns at once. The first item starts
            // highlighted, the listener is not told, and an empty list is not indexed.
            setPosition(0);
        }

        public List<BurstRate> getData() {
            return mShutterList;
        }

        public void setPosition(int position) {
            if (mPosition == position) {
                return;
            }
            mPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, mShutterList.get(position));
            }
            // Rebinds all rows so the old and new selected rows switch colors.
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_rate, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            BurstRate shutter = mShutterList.get(position);
            holder.mText.setText(shutter.mName);

            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            // The whole row is clickable here. The position is read at tap time, and taps that
            // find NO_POSITION are dropped because the holder has no current item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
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
            return mShutterList.size();
        }

        public interface IOnItemClickListener {
            void onItemClick(int position, BurstRate rate);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView mText;

            private MyViewHolder(View view) {
                super(view);

                mText = (TextView) view.findViewById(R.id.recyclerview_rate_item_text);
            }
        }
    }
}
