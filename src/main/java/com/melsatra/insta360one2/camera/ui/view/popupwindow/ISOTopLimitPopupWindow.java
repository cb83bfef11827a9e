/*
 * Shows a list of ISO top-limit integers as one horizontally scrolling row inside a popup and
 * tracks which entry is selected. The window owns a RecyclerView whose adapter holds the list, the
 * selected index and a listener. setValue finds an entry and moves both the highlight and the
 * scroll to it. A selection change made through the adapter's setPosition, by a tap or by
 * setValue, calls the listener with the index and value, then rebinds every row so only the
 * selected one is yellow.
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

public class ISOTopLimitPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public ISOTopLimitPopupWindow(List<Integer> list, RecyclerAdapter.IOnItemClickListener itemClickListener) {
        // The layout is inflated with no parent, fills the width and wraps its height; the final
        // true makes the popup focusable.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_iso_top_limit, null),
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = getContentView().findViewById(R.id.popup_iso_top_limit_recyclerview);
        // The layout manager is horizontal and not reversed, so entries run left to right in list
        // order.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(list, itemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Does a linear search for the first entry equal to value; if none matches, the selection and
     * scroll stay as they were. Matching uses equals, so a null value matches nothing. A match
     * re-selects through the adapter, which calls the listener only when the index actually
     * changes.
     */
    public void setValue(Integer value) {
        List<Integer> list = mAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            Integer item = list.get(i);
            if (item.equals(value)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                return;
            }
        }
    }

    /**
     * Clears the focusable flag set by the constructor and turns off outside touches, while
     * keeping the popup touchable so its rows still receive taps.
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
                mText = itemView.findViewById(R.id.recyclerview_iso_top_limit_item_text);
            }

        }

        public interface IOnItemClickListener {
            void onItemClick(int position, Integer mode);
        }

        private List<Integer> mISOList;

        /**
         * Index of the highlighted row; it starts at 0 and is the only state setPosition compares
         * against.
         */
        private int mPosition;

        private IOnItemClickListener mOnItemClickListener;


        public RecyclerAdapter(List<Integer> list, IOnItemClickListener itemClickListener) {
            mISOList = list;
            mOnItemClickListener = itemClickListener;
            // mPosition is already 0, so this returns at once: row 0 starts highlighted and the
            // listener is not called during construction.
            setPosition(0);
        }

        public List<Integer> getData() {
            return mISOList;
        }

        /**
         * Ignores a repeat of the current index, so re-tapping the selected row notifies nothing.
         * position must be a valid index into the list, because the listener receives the entry at
         * that index.
         */
        public void setPosition(int position) {
            if (mPosition == position)
                return;

            mPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, mISOList.get(position));
            }
            // Rebinding all rows is what moves the yellow colour from the old row to the new one.
            notifyDataSetChanged();
        }

        @Override
        public ISOTopLimitPopupWindow.RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_iso_top_limit, parent,
                    false);
            final MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ISOTopLimitPopupWindow.RecyclerAdapter.MyViewHolder holder, int position) {
            Integer item = mISOList.get(position);
            // Positive limits show as an upper bound, so 1600 becomes "<1600"; zero or a negative
            // value shows the localized auto string.
            holder.mText.setText(item > 0 ? "<" + item : FrameworksStringUtils.getInstance().getString(R.string.auto));
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than taken from bind time, since
                    // the bound value can be stale after the list changes; NO_POSITION means the
                    // holder is no longer tied to an item.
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
            return mISOList.size();
        }

    }

}
