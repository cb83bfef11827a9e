/*
 * Shows a full-width popup with a horizontal list of WB options, each drawn as a text label and an
 * icon. The adapter stores the selected index, and both a row tap and setValue change it through
 * RecyclerAdapter.setPosition. That method tells the listener passed to the constructor and
 * rebinds all rows, so the chosen row shows yellow text with its enabled icon and the rest show
 * white text with their disabled icons. Unlike the shutter popup, setValue finds its entry with
 * WB.equals rather than by name.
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
import com.melsatra.insta360one2.camera.settings.WB;

import java.util.List;

public class WBPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public WBPopupWindow(List<WB> list, RecyclerAdapter.IOnItemClickListener listener) {
        // The final true makes the popup focusable from the start; doNotDisappearWhenTouchOutside
        // later clears that.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_wb, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = getContentView().findViewById(R.id.popup_wb_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(list, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setValue(WB wb) {
        List<WB> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // Whether an equal but separate WB object is found depends on WB's equals. When
            // nothing matches, the selection, the scroll position and the listener are left alone.
            if (data.get(i).equals(wb)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Keeps the popup open on touches outside it while its rows still take taps, since the window
     * is no longer focusable or outside-touchable.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        public interface IOnItemClickListener {
            void onItemClick(int position, WB wb);
        }

        private List<WB> mWbList;
        /**
         * Selected row index; it starts at 0 without any assignment.
         */
        private int mPosition;
        private IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<WB> list, IOnItemClickListener listener) {
            mWbList = list;
            mOnItemClickListener = listener;
            // Because mPosition is already 0, this returns at once, so row 0 is shown as selected
            // and onItemClick is not called for it.
            setPosition(0);
        }

        public List<WB> getData() {
            return mWbList;
        }

        /**
         * A repeat of the selected index returns without calling the listener or redrawing. A new
         * index is stored before the listener runs, so the listener sees the updated selection,
         * and then the whole list is rebound so the old row loses its highlight.
         */
        public void setPosition(int position) {
            if (mPosition == position) {
                return;
            }
            mPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, mWbList.get(position));
            }
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_wb, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            WB wb = mWbList.get(position);
            // mNameResId is resolved as a string resource through the application context.
            holder.mText.setText(FrameworksApplication.getInstance().getText(wb.mNameResId));

            // The text colour and the icon are both set on every bind so a recycled row never
            // keeps the look of the row it showed before.
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
                holder.mIvWb.setImageDrawable(FrameworksApplication.getInstance().getResources().getDrawable(wb.mIconResIdDisabled));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
                holder.mIvWb.setImageDrawable(FrameworksApplication.getInstance().getResources().getDrawable(wb.mIconResIdEnabled));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click uses the holder's current adapter position rather than the bound
                    // one, and ignores the tap when that position is NO_POSITION.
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
            return mWbList.size();
        }

        static class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView mText;
            public ImageView mIvWb;
            private MyViewHolder(View view) {
                super(view);
                this.mText = view.findViewById(R.id.recyclerview_wb_item_text);
                this.mIvWb = view.findViewById(R.id.recyclerview_wb_item_image);
            }
        }
    }
}
