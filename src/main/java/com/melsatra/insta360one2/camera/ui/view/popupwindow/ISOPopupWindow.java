/*
 * Shows a full-width popup with a horizontal list of integer values, where any value of 0 or below
 * is labelled with the localized auto string instead of a number. The adapter keeps the selected
 * index in yellow and reports each change, from a tap or from setValue, as an index plus an
 * Integer. setValue moves the highlight to a given value and scrolls to it.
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

public class ISOPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;

    private RecyclerAdapter mAdapter;

    public ISOPopupWindow(List<Integer> isoList, RecyclerAdapter.IOnItemClickListener onItemClickListener) {
        // Inflated without a parent, so the size comes only from the explicit width and height;
        // the popup starts focusable.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_iso, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = ((RecyclerView) getContentView().findViewById(R.id.popup_iso_recyclerview));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        // Index 0 starts highlighted without a listener call.
        mAdapter = new RecyclerAdapter(isoList, onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Calls equals on each list entry, so entries must be non-null, while a null iso simply
     * matches nothing. The first equal entry wins, and an absent value leaves the selection as it
     * was.
     */
    public void setValue(Integer iso) {
        List<Integer> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(iso)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private int mPosition;
        private IOnItemClickListener mOnItemClickListener;
        private List<Integer> mISOList;

        class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            private MyViewHolder(View itemView) {
                super(itemView);
                mText = ((TextView) itemView.findViewById(R.id.recyclerview_iso_item_text));
            }
        }

        public List<Integer> getData() {
            return mISOList;
        }

        public RecyclerAdapter(List<Integer> isoList, IOnItemClickListener onItemClickListener) {
            mISOList = isoList;
            mOnItemClickListener = onItemClickListener;
            // mPosition already holds 0, so this returns without notifying.
            setPosition(0);
        }

        public void setPosition(int position) {
            // The same index means no callback and no rebind.
            if (mPosition == position) {
                return;
            }
            mPosition = position;
            if (mOnItemClickListener != null) {
                // The boxed Integer is passed straight through, so no unboxing happens at this
                // call.
                mOnItemClickListener.onItemClick(position, mISOList.get(position));
            }
            // Rebinds every row so only the new index shows yellow.
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_iso, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            Integer iso = mISOList.get(position);
            // The comparison unboxes iso; e.g. 400 is shown as 400, while 0 or -1 show the auto
            // text.
            holder.mText.setText(iso > 0 ? String.valueOf(iso) : FrameworksStringUtils.getInstance().getString(R.string.auto));
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the bound one can be stale;
                    // clicks on a NO_POSITION holder are ignored.
                    final int position = holder.getAdapterPosition();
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

        public interface IOnItemClickListener {
            void onItemClick(int position, Integer iso);
        }
    }

    /**
     * Stops outside touches from dismissing the popup and lets them pass to the window behind;
     * PopupWindow applies this on its next show or update().
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

}
