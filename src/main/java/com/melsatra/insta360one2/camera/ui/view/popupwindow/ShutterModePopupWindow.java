/*
 * Shows ShutterMode choices in a horizontally scrolling popup row, labels each one by its string
 * resource and highlights the selected one. A tap here does not change the selection: it only
 * reports the tapped index and mode to the listener. The highlight moves only when setPosition or
 * setValue is called on the window. The adapter's setPosition updates the index and rebinds the
 * rows but never notifies the listener, so selection made from code stays silent.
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
import com.melsatra.insta360one2.camera.settings.ShutterMode;

import java.util.List;

public class ShutterModePopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public ShutterModePopupWindow(List<ShutterMode> list, RecyclerAdapter.IOnItemClickListener itemClickListener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_shutter_mode, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = getContentView().findViewById(R.id.popup_shutter_mode_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(list, itemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Selects by index and scrolls to it; no listener is called on this path.
     */
    public void setPosition(int position) {
        mAdapter.setPosition(position);
        mRecyclerView.smoothScrollToPosition(position);
    }

    public void setValue(ShutterMode value) {
        List<ShutterMode> list = mAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            ShutterMode resolution = list.get(i);
            // Matches by reference. The first identical entry is selected and scrolled to, and an
            // unmatched value changes nothing.
            if (resolution == value) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                return;
            }
        }
    }

    /**
     * Turns off focus and outside touch while keeping the rows clickable.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.recyclerview_shutter_mode_item_text);
            }

        }

        public interface IOnItemClickListener {
            void onItemClick(int position, ShutterMode value);
        }

        private List<ShutterMode> mShutterModeList;

        /**
         * Highlighted index; it is changed only through setPosition, never by a tap.
         */
        private int mPosition;

        private IOnItemClickListener mOnItemClickListener;


        public RecyclerAdapter(List<ShutterMode> list, IOnItemClickListener itemClickListener) {
            mShutterModeList = list;
            mOnItemClickListener = itemClickListener;
            // Has no effect at construction because mPosition starts at 0, so row 0 is
            // highlighted.
            setPosition(0);
        }

        public List<ShutterMode> getData() {
            return mShutterModeList;
        }

        /**
         * Skips same-index calls. Otherwise it records the index and rebinds every row to move the
         * yellow highlight. No listener is called here, so selecting from code does not reach the
         * listener.
         */
        public void setPosition(int position) {
            if (mPosition == position)
                return;

            mPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public ShutterModePopupWindow.RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_shutter_mode, parent,
                    false);
            final MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ShutterModePopupWindow.RecyclerAdapter.MyViewHolder holder, int position) {
            // Each mode carries a string resource id, mNameRes, which is resolved to localized
            // text for the label.
            holder.mText.setText(FrameworksStringUtils.getInstance().getString(mShutterModeList.get(position).mNameRes));
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only notifies the listener; the selection itself is not changed here
                    int position = holder.getAdapterPosition();
                    // Taps on the already selected row or on a detached holder are ignored, and
                    // nothing is sent when no listener was given.
                    if (position != RecyclerView.NO_POSITION && position != mPosition && mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, mShutterModeList.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mShutterModeList.size();
        }

    }

}
