/*
 * Backs a RecyclerView list of parameter items with a single-choice checkmark, and falls back to
 * one tall placeholder row when the list is empty. setParamsItems stores the list and the index of
 * the previous choice. getItemCount and getItemViewType both key off whether the list is empty, so
 * an empty list yields exactly one row: a loading row while setLoading(true) is in effect, and an
 * empty-message row otherwise. Tapping a row moves the selected index and rebinds every row, and
 * getSelectedParamsItem reads that index back.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

public class ThirdPlatformParamsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_PARAMS = 2;
    private static final int TYPE_LOADING = 3;
    /**
     * Replaced whole by setParamsItems, not copied. It starts empty, so the adapter shows one
     * placeholder row before any data arrives.
     */
    private List<ISelectParamsItem> mBaseSelectParamsItems = new ArrayList<>();
    /**
     * Index into mBaseSelectParamsItems of the row that shows the checkmark. It is set from the
     * previous choice in setParamsItems and moved by row taps.
     */
    private int mPosition;
    /**
     * Only read while the list is empty, to choose between the loading row and the empty-message
     * row.
     */
    private boolean isLoading = false;
    private String mEmptyMsg;

    /**
     * The second argument is the previously chosen item to pre-select. A null item, or one whose
     * id is not in the list, selects index 0.
     */
    public void setParamsItems(List<ISelectParamsItem> selectParamsItems, ISelectParamsItem selectParamsItem) {
        mBaseSelectParamsItems = selectParamsItems;
        // Must come after the assignment above, because the position lookup searches
        // mBaseSelectParamsItems.
        mPosition = caculatePositionForLastParamsItem(selectParamsItem);
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        notifyDataSetChanged();
    }

    public void setEmptyMsg(String msg) {
        mEmptyMsg = msg;
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return mBaseSelectParamsItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_PARAMS:
                View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recycler_view_item_third_platform_params_select, parent, false);
                return new ThirdPlatformParamsViewHolder(view);
            case TYPE_EMPTY:
                view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recycler_view_item_third_platform_params_select_empty, parent, false);
                return new ThirdPlatformEmptyViewHolder(view);
            case TYPE_LOADING:
                view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recycler_view_item_third_platform_params_select_loading, parent, false);
                return new ThirdPlatformLoadingViewHolder(view);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same view type rule as onCreateViewHolder, so the cast in each branch matches
        // the holder created for that type.
        switch (getItemViewType(position)) {
            case TYPE_PARAMS:
                ThirdPlatformParamsViewHolder viewHolder = (ThirdPlatformParamsViewHolder) holder;
                viewHolder.mText.setText(mBaseSelectParamsItems.get(position).getName());
                // Only one row shows the checkmark. Other rows set it GONE explicitly because
                // holders are recycled and may still carry a visible image from an earlier
                // binding.
                if (position == mPosition) {
                    viewHolder.mSelectImg.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mSelectImg.setVisibility(View.GONE);
                }

                viewHolder.mBg.setOnClickListener(v -> {
                    // Reads the holder's position at click time rather than the position it was
                    // bound with, so the index stays right even if the row has moved.
                    // notifyDataSetChanged then rebinds every row, which hides the old checkmark.
                    mPosition = viewHolder.getAdapterPosition();
                    notifyDataSetChanged();
                });

                break;
            case TYPE_EMPTY:
                ThirdPlatformEmptyViewHolder emptyViewHolder = (ThirdPlatformEmptyViewHolder) holder;

                // The placeholder row is stretched to the height computed by getDefaultEmptyHeight
                // instead of its inflated height.
                emptyViewHolder.setHeight(getDefaultEmptyHeight());
                emptyViewHolder.mText.setText(mEmptyMsg);
                break;
            case TYPE_LOADING:

                ThirdPlatformLoadingViewHolder thirdPlatformLoadingViewHolder = (ThirdPlatformLoadingViewHolder) holder;
                thirdPlatformLoadingViewHolder.setHeight(getDefaultEmptyHeight());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-empty list makes every row a params row, and the loading flag is ignored.
        if (mBaseSelectParamsItems.size() == 0) {
            if (isLoading) {
                return TYPE_LOADING;
            } else {
                return TYPE_EMPTY;
            }
        }
        return TYPE_PARAMS;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the loading or empty placeholder can be shown.
        if (mBaseSelectParamsItems.size() == 0) {
            return 1;
        }
        return mBaseSelectParamsItems.size();
    }

    /**
     * Returns null when the list is empty. Otherwise it returns the item at mPosition, which is 0
     * unless a previous choice matched or a row was tapped.
     */
    public ISelectParamsItem getSelectedParamsItem() {
        if (mBaseSelectParamsItems.size() == 0) {
            return null;
        }
        return mBaseSelectParamsItems.get(mPosition);
    }

    /**
     * Matches by getId equality and returns the first match. For example, with ids a, b, c and a
     * previous item whose id is b, the result is 1.
     */
    private int caculatePositionForLastParamsItem(ISelectParamsItem selectParamsItem) {
        if (selectParamsItem == null) {
            return 0;
        }
        for (int i = 0; i < mBaseSelectParamsItems.size(); i++) {
            if (mBaseSelectParamsItems.get(i).getId().equals(selectParamsItem.getId())) {
                return i;
            }
        }
        // No match falls back to the first row.
        return 0;
    }

    /**
     * Screen height minus the status bar, the header bar and another 44 dp. For example, a 1920 px
     * screen, a 60 px status bar, a 144 px header bar and 132 px for the 44 dp term give 1584 px.
     */
    private int getDefaultEmptyHeight() {
        return FrameworksSystemUtils.getScreenSize()[1] - FrameworksSystemUtils.getStatusBarHeight() - FrameworksSystemUtils.getHeaderBarHeight() - FrameworksSystemUtils.dp2px(44);
    }

    /**
     * Row with the item name, a checkmark image, and a clickable background layout that receives
     * the selection tap.
     */
    class ThirdPlatformParamsViewHolder extends RecyclerView.ViewHolder {

        public TextView mText;
        ImageView mSelectImg;
        LinearLayout mBg;

        ThirdPlatformParamsViewHolder(View itemView) {
            super(itemView);
            mBg = (LinearLayout) itemView.findViewById(R.id.recycler_view_item_third_platform_params_bg);
            mText = (TextView) itemView.findViewById(R.id.recycler_view_item_third_platform_params_text);
            mSelectImg = (ImageView) itemView.findViewById(R.id.recycler_view_item_third_platform_params_img);
        }
    }

    class ThirdPlatformEmptyViewHolder extends RecyclerView.ViewHolder {

        public TextView mText;

        ThirdPlatformEmptyViewHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.recycler_view_item_third_platform_params_select_empty_msg);
        }

        /**
         * Changes only the height of the item's existing layout params, which exist because the
         * row was inflated against its parent. Width and the other inflated values stay as they
         * were.
         */
        public void setHeight(int height) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = height;
            itemView.setLayoutParams(layoutParams);
        }
    }

    class ThirdPlatformLoadingViewHolder extends RecyclerView.ViewHolder {


        ThirdPlatformLoadingViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Same height override as the empty row's setHeight.
         */
        public void setHeight(int height) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = height;
            itemView.setLayoutParams(layoutParams);
        }
    }
}
