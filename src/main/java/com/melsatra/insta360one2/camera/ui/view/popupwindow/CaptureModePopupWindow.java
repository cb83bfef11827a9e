/*
 * Shows a horizontal, scrollable strip of capture modes in a popup and highlights one of them. The
 * window builds a RecyclerView over the given list and hands the list to the nested adapter, which
 * keeps the highlighted index and a per-mode red-dot map. Taps are passed to the caller's listener
 * but do not move the highlight themselves. The caller moves the highlight through setValue, which
 * also scrolls the strip to that mode.
 */
package com.melsatra.insta360one2.camera.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.settings.Mode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptureModePopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public CaptureModePopupWindow(List<Mode> modesList, RecyclerAdapter.IOnItemClickListener onItemClickListener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_capture_mode, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_capture_mode_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(modesList, onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Finds the first entry equal to mode, then highlights it and scrolls to it. If nothing
     * matches, for example a mode not in the list, the highlight and scroll stay as they were.
     */
    public void setValue(Mode mode) {
        List<Mode> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(mode)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                return;
            }
        }
    }

    /**
     * Replaces the adapter's whole map and rebinds every row, so a mode left out of the new map
     * loses its dot.
     */
    public void updateRedDot(Map<Mode, Boolean> redDotMap) {
        mAdapter.setRedDotMap(redDotMap);
    }

    /**
     * With outside touch and focus both off, touches outside the popup reach the window beneath
     * and the popup stays shown, while taps inside still work. PopupWindow applies these flags at
     * the next show or update call, so calling this while the popup is already showing changes
     * nothing until then.
     */
    public void doNotDisappearWhenTouchOutside() {
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        this.setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        static class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;
            public ImageView mIvMode;
            public ImageView mRedDot;

            private MyViewHolder(View view) {
                super(view);
                mText = (TextView) view.findViewById(R.id.recyclerview_capture_mode_item_text);
                mIvMode = (ImageView) view.findViewById(R.id.recyclerview_capture_mode_item_image);
                mRedDot = (ImageView) view.findViewById(R.id.recyclerview_capture_mode_item_red_dot);
            }
        }

        public interface IOnItemClickListener {
            void onItemClick(int position, Mode mode);
        }

        private List<Mode> mModesList;
        private IOnItemClickListener mOnItemClickListener;
        /**
         * Index of the highlighted row. Its int default of 0 means the first mode starts
         * highlighted.
         */
        private int mPosition;
        private Map<Mode, Boolean> mRedDotMap = new HashMap<>();

        public RecyclerAdapter(List<Mode> modesList, IOnItemClickListener onItemClickListener) {
            mModesList = modesList;
            mOnItemClickListener = onItemClickListener;
            // mPosition is already 0 here, so this call returns at its guard and notifies nothing.
            setPosition(0);
        }

        public List<Mode> getData() {
            return mModesList;
        }

        public void setPosition(int position) {
            if (mPosition == position) return;
            mPosition = position;
            notifyDataSetChanged();
        }

        public void setRedDotMap(Map<Mode, Boolean> redDotMap) {
            mRedDotMap = redDotMap;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_capture_mode, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final Mode mode = mModesList.get(position);
            holder.mText.setText(FrameworksApplication.getInstance().getText(mode.mNameResId));
            // Only the row at mPosition gets yellow text and the checked icon. Every other row is
            // set back to white with the unchecked icon, so a recycled view never keeps another
            // row's highlight.
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
                holder.mIvMode.setImageDrawable(FrameworksApplication.getInstance().getResources().getDrawable(mode.mIconUncheckedResId));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
                holder.mIvMode.setImageDrawable(FrameworksApplication.getInstance().getResources().getDrawable(mode.mIconCheckedResId));
            }

            Boolean hasRedDot = mRedDotMap.get(mode);
            // A mode with no entry in the map counts as having no dot.
            if (hasRedDot == null) hasRedDot = false;
            holder.mRedDot.setVisibility(hasRedDot ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's live adapter position at tap time, because rows can shift
                    // after binding. NO_POSITION, which is returned while the row has no valid
                    // place in the data, is ignored.
                    int position = holder.getAdapterPosition();
                    // Taps on the mode that is already highlighted do nothing, and so do taps when
                    // there is no listener. The highlight is not changed here, so the listener has
                    // to call setValue to move it.
                    if (position != RecyclerView.NO_POSITION && position != mPosition && mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, mModesList.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mModesList.size();
        }
    }
}
