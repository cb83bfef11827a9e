/*
 * Shows a horizontal, full-width popup list of integer beauty levels and highlights the selected
 * one. The nested adapter owns the selection index. Row taps, the popup's setPosition and setValue
 * all go through the adapter's setPosition, which calls the listener with the index and level and
 * then rebinds every row. The popup adds scrolling to the chosen row and an optional background
 * color, applied each time showAtLocation runs.
 */
package com.melsatra.insta360one2.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;

import java.util.List;

public class BeautyFilterPopupWindow extends PopupWindow {

    private final LinearLayout mLlContainer;
    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;
    /**
     * Holds a color resource id, not a color value, because showAtLocation resolves it through
     * getColor. -1 means none is set, so the layout's own background stays, and a new value only
     * appears on the next showAtLocation.
     */
    private int mBackgroundColor = -1;

    public BeautyFilterPopupWindow(List<Integer> list, RecyclerAdapter.IOnItemClickListener onItemClickListener) {
        // The window is full width, as tall as its content, and focusable;
        // doNotDisappearWhenTouchOutside later turns focus off.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_beauty_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mLlContainer = (LinearLayout) getContentView().findViewById(R.id.popup_beauty_filter_container_ll);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_beauty_filter_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter's constructor selects item 0 without calling the listener, because mPosition
        // already starts at 0 and setPosition returns early.
        mAdapter = new RecyclerAdapter(list, onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The listener fires only if the index differs from the current one, and an index outside the
     * list makes the adapter's get throw.
     */
    public void setPosition(int position) {
        mAdapter.setPosition(position);
        mRecyclerView.smoothScrollToPosition(position);
    }

    public void setValue(int value) {
        List<Integer> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // data.get(i) is unboxed here, so levels compare by value and the first equal level
            // wins; for example, value 3 in [0,1,3] selects index 2. With no match nothing changes
            // and no callback fires.
            if (data.get(i) == value) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    /**
     * Outside touches no longer dismiss the popup, and with focus off it stops taking key input;
     * PopupWindow applies these flags on the next show or update, so call this before
     * showAtLocation.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mBackgroundColor != -1) {
            mLlContainer.setBackgroundColor(One2Application.getInstance().getResources().getColor(mBackgroundColor));
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<Integer> mLevelList;
        private IOnItemClickListener mOnItemClickListener;
        private int mPosition;

        public RecyclerAdapter(List<Integer> list, IOnItemClickListener onItemClickListener) {
            mLevelList = list;
            mOnItemClickListener = onItemClickListener;
            setPosition(0);
        }

        public List<Integer> getData() {
            return mLevelList;
        }

        /**
         * A repeated index is ignored; otherwise the listener gets the index and its level, and
         * every row is rebound so the old and new rows redraw their highlight. This method does
         * not scroll.
         */
        public void setPosition(int position) {
            if (mPosition == position) {
                return;
            }
            mPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, mLevelList.get(position));
            }
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_beauty_filter, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            int level = mLevelList.get(position);
            // Level 0 shows the image instead of a number, and any other level shows its number as
            // text; for example, level 2 shows "2".
            if (level == 0) {
                // None
                holder.mText.setVisibility(View.GONE);
                holder.mImage.setVisibility(View.VISIBLE);
            } else {
                holder.mText.setVisibility(View.VISIBLE);
                holder.mText.setText("" + level);
                holder.mImage.setVisibility(View.GONE);
            }
            // The selected row sets its text shadow radius to 0 and gets the focus background,
            // while other rows keep radius 3 and no background. Both views are styled even when
            // hidden, since a recycled holder may switch between number and image.
            if (mPosition != position) {
                holder.mText.setShadowLayer(3f, holder.mText.getShadowDx(), holder.mText.getShadowDy(), holder.mText.getShadowColor());
                holder.mText.setBackground(null);
                holder.mImage.setImageResource(R.drawable.ic_beauty_filter_none_unselect);
                holder.mImage.setBackground(null);
            } else {
                holder.mText.setShadowLayer(0f, holder.mText.getShadowDx(), holder.mText.getShadowDy(), holder.mText.getShadowColor());
                holder.mText.setBackgroundResource(R.drawable.bg_beauty_filter_focus);
                holder.mImage.setImageResource(R.drawable.ic_beauty_filter_none_select);
                holder.mImage.setBackgroundResource(R.drawable.bg_beauty_filter_focus);
            }
            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the bound one can be stale after
                    // rebinding; NO_POSITION means the row is mid-update, so the click is ignored.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    setPosition(position);
                }
            });

            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This repeats the text click's handling, so tapping the level-0 image selects
                    // that row too.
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
            return mLevelList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView mImage;
            private TextView mText;

            private MyViewHolder(View itemView) {
                super(itemView);
                mImage = (ImageView) itemView.findViewById(R.id.recyclerview_beauty_filter_item_image);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_beauty_filter_item_text);
            }
        }

        public interface IOnItemClickListener {
            /**
             * Receives the chosen index and the level stored at it.
             */
            void onItemClick(int position, int level);
        }
    }
}
