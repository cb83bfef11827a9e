/*
 * Shows a horizontal, full-width popup list of StyleFilter entries, each drawn with its image, its
 * text and two masks that mark the selected one, plus a button that jumps to a random other entry.
 * Selection lives in the nested adapter: image taps, the random button and setValue all go through
 * its setPosition, which calls the listener and rebinds all rows. Taps and the random button also
 * save the filter as last used through FilterUtils, while setValue does not. A background color
 * resource, if set, is applied on each showAtLocation.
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
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.utils.FilterUtils;

import java.util.List;

public class StyleFilterPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;
    /**
     * Color resource id resolved in showAtLocation; -1 keeps the layout's background.
     */
    private int mBackgroundColor = -1;
    private ImageView mRandom;
    private LinearLayout mLlContainer;

    public StyleFilterPopupWindow(List<StyleFilter> list, RecyclerAdapter.IOnItemClickListener onItemClickListener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_style_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mLlContainer = (LinearLayout) getContentView().findViewById(R.id.popup_style_filter_container_ll);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_style_filter_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        // Constructing the adapter selects index 0 silently, because mPosition starts at 0 and
        // setPosition returns before saving or calling the listener.
        mAdapter = new RecyclerAdapter(list, onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
        mRandom = (ImageView) getContentView().findViewById(R.id.popup_style_filter_random);
        mRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No other filter to pick from
                if (mAdapter.getItemCount() <= 1) {
                    return;
                }
                // Math.random() lies in [0,1), so the cast yields 0 to count-1; for example, count
                // 5 and a draw of 0.73 give 3.65, which truncates to 3.
                int position = (int) (Math.random() * mAdapter.getItemCount());
                // Redraws until the index differs from the current one, and the guard above keeps
                // this from looping forever when only one entry exists.
                while (position == mAdapter.getCurrentPosition()) {
                    position = (int) (Math.random() * mAdapter.getItemCount());
                }
                setPosition(position);
            }
        });
    }

    /**
     * Used by the random button; unlike setValue, it records the filter as last used.
     */
    private void setPosition(int position) {
        mAdapter.setPosition(position, true);
        mRecyclerView.smoothScrollToPosition(position);
    }

    public void setValue(StyleFilter styleFilter) {
        List<StyleFilter> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // References are compared, so only the same StyleFilter instance in the list matches,
            // not an equal copy. A match selects without recording last used, and no match leaves
            // the selection unchanged.
            if (data.get(i) == styleFilter) {
                mAdapter.setPosition(i, false);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    public void setBackgroundColor(int color) {
        this.mBackgroundColor = color;
    }

    /**
     * Same flags as the beauty popup, so it must also be called before the window is shown.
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

        private List<StyleFilter> mStyleFilterList;
        private IOnItemClickListener mOnItemClickListener;
        private int mPosition;

        public RecyclerAdapter(List<StyleFilter> list, IOnItemClickListener onItemClickListener) {
            mStyleFilterList = list;
            mOnItemClickListener = onItemClickListener;
            setPosition(0, false);
        }

        public List<StyleFilter> getData() {
            return mStyleFilterList;
        }

        /**
         * recordLastUsed separates user picks (taps and the random button pass true) from
         * programmatic selection (the constructor and setValue pass false). A repeated index
         * returns before both saving and the listener; otherwise the filter is saved if asked, the
         * listener is called and all rows are rebound.
         */
        public void setPosition(int position, boolean recordLastUsed) {
            if (mPosition == position) {
                return;
            }
            mPosition = position;
            if (recordLastUsed) {
                FilterUtils.setStyleFilterLastestUsed(mStyleFilterList.get(position));
            }
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, mStyleFilterList.get(position));
            }
            notifyDataSetChanged();
        }

        /**
         * Read by the random button so it never lands on the filter already selected.
         */
        public int getCurrentPosition() {
            return mPosition;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_style_filter, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            StyleFilter styleFilter = mStyleFilterList.get(position);
            holder.mImage.setImageResource(styleFilter.getImageResId());
            holder.mText.setText(styleFilter.getText());
            // Unselected rows hide both masks: mask1 with INVISIBLE keeps its layout space, and
            // mask2 with GONE takes none. The selected row shows both.
            if (mPosition != position) {
                // 未选中
                holder.mMask1.setVisibility(View.INVISIBLE);
                holder.mMask2.setVisibility(View.GONE);
            } else {
                holder.mMask1.setVisibility(View.VISIBLE);
                holder.mMask2.setVisibility(View.VISIBLE);
            }
            // Only the image takes taps; the position is read at click time, and NO_POSITION is
            // ignored because the row may be mid-update.
            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    setPosition(position, true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mStyleFilterList.size();
        }

        public interface IOnItemClickListener {
            /**
             * Receives the chosen index and the filter object at it.
             */
            void onItemClick(int position, StyleFilter styleFilter);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView mImage;
            public View mMask1;
            public View mMask2;
            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mImage = (ImageView) itemView.findViewById(R.id.recyclerview_style_filter_item_image);
                mMask1 = itemView.findViewById(R.id.recyclerview_style_filter_item_mask1);
                mMask2 = itemView.findViewById(R.id.recyclerview_style_filter_item_mask2);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_style_filter_item_text);
            }
        }
    }
}
