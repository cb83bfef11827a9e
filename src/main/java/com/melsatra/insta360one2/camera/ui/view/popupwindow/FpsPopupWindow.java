/*
 * Shows a full-width popup with a horizontal list of integer frame rates, highlighting the
 * selected one in yellow. The adapter owns the selected index. It reports each change to
 * IOnItemClickListener as an index and an unboxed int, whether the change comes from a tap or from
 * setValue. setValue moves the highlight to a known rate and scrolls it into view.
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

import java.util.List;

public class FpsPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;

    private RecyclerAdapter mAdapter;

    public FpsPopupWindow(List<Integer> fpsList, RecyclerAdapter.IOnItemClickListener onItemClickListener) {
        // Inflated without a parent, so the size comes only from the explicit width and height;
        // the popup starts focusable.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_fps, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = ((RecyclerView) getContentView().findViewById(R.id.popup_fps_recyclerview));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        // Starts with index 0 highlighted and makes no callback for it.
        mAdapter = new RecyclerAdapter(fpsList, onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setValue(Integer fps) {
        final List<Integer> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // Matches an entry that is the same object or equal by value, so a null fps matches a
            // null entry. The first match wins, and a rate not in the list leaves the selection
            // unchanged.
            if (data.get(i) == fps || (fps != null && fps.equals(data.get(i)))) {
                // Moving to a different index also fires the listener.
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private int mPosition;
        private IOnItemClickListener mOnItemClickListener;
        private List<Integer> mFpsList;

        class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            private MyViewHolder(View itemView) {
                super(itemView);
                mText = ((TextView) itemView.findViewById(R.id.recyclerview_fps_item_text));
            }
        }

        public List<Integer> getData() {
            return mFpsList;
        }

        public RecyclerAdapter(List<Integer> fpsList, IOnItemClickListener onItemClickListener) {
            mFpsList = fpsList;
            mOnItemClickListener = onItemClickListener;
            // mPosition already holds 0, so this returns without notifying.
            setPosition(0);
        }

        public void setPosition(int position) {
            if (mPosition == position) {
                return;
            }
            mPosition = position;
            if (mOnItemClickListener != null) {
                // The Integer is unboxed for the int parameter, so every entry must be non-null;
                // the same holds when binding.
                mOnItemClickListener.onItemClick(position, mFpsList.get(position));
            }
            // Rebinds every row so only the new index shows yellow.
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_fps, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            int fps = mFpsList.get(position);
            holder.mText.setText(fps + "");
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
            return mFpsList.size();
        }

        public interface IOnItemClickListener {
            void onItemClick(int position, int fps);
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
