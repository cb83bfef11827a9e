/*
 * Shows a full-width popup with a horizontal list of Shutter options, one of which is drawn as
 * selected. The adapter keeps the selected index. A tap on a row and a call to setValue both go
 * through RecyclerAdapter.setPosition, which reports the new choice to the listener given at
 * construction and redraws every row so only the selected one is yellow. setValue matches by the
 * Shutter's mName and scrolls the list to it.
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
import com.melsatra.insta360one2.camera.settings.Shutter;

import java.util.List;

public class ShutterPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public ShutterPopupWindow(List<Shutter> list, RecyclerAdapter.IOnItemClickListener listener) {
        // The popup is full width and wraps its content height; the final true makes it focusable
        // until doNotDisappearWhenTouchOutside turns that off.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_shutter, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = getContentView().findViewById(R.id.popup_shutter_recyclerview);
        // Rows run left to right in one scrolling line.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(list, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Selects the first option whose mName equals the given one; with no match, nothing changes
     * and the listener is not called. Because setPosition notifies the listener, choosing a value
     * from code also fires onItemClick unless that index is already selected.
     */
    public void setValue(Shutter shutter) {
        List<Shutter> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).mName.equals(shutter.mName)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Turns off outside-touch dismissal and focus but keeps the rows tappable, so the popup stays
     * shown while touches outside it go to the window beneath.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        public interface IOnItemClickListener {
            void onItemClick(int position, Shutter shutter);
        }

        private List<Shutter> mShutterList;
        /**
         * Index of the highlighted row; it starts at 0, Java's default for an int field.
         */
        private int mPosition;
        private IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<Shutter> list, IOnItemClickListener listener) {
            mShutterList = list;
            mOnItemClickListener = listener;
            // mPosition is already 0, so this call returns early: the first row is highlighted
            // without the listener being told.
            setPosition(0);
        }

        public List<Shutter> getData() {
            return mShutterList;
        }

        /**
         * Ignores the current index, so the listener fires only on a real change; tapping row 2
         * while row 2 is selected does nothing. Otherwise it stores the index, reports that
         * option, and rebinds every row so the old and new rows swap colours.
         */
        public void setPosition(int position) {
            if (mPosition == position) {
                return;
            }
            mPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, mShutterList.get(position));
            }
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_shutter, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            Shutter shutter = mShutterList.get(position);
            holder.mText.setText(shutter.mName);

            // Rows are recycled, so both colours are set on every bind; without the white branch a
            // reused view could stay yellow.
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's position at click time, because the position bound
                    // earlier can go stale. NO_POSITION, as after notifyDataSetChanged and before
                    // the next layout, drops the click.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    setPosition(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mShutterList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView mText;
            private MyViewHolder(View view) {
                super(view);
                this.mText = view.findViewById(R.id.recyclerview_shutter_item_text);
            }
        }
    }
}
