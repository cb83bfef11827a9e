/*
 * Feeds a RecyclerView from a list of adapter items. Each TutorialItem is shown as a
 * TutorialAdapterItemView, and each NoMoreItem as an inflated end-of-list row. getItemViewType
 * maps each entry's class to a view type, and onCreateViewHolder builds the matching holder.
 * onBindViewHolder binds only the tutorial rows, because the end row's text is fixed when its
 * holder is created.
 */
package com.melsatra.insta360.tutorial.mvp.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.tutorial.R;
import com.melsatra.insta360.tutorial.mvp.model.IAdapterItem;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialViewModel;
import com.melsatra.insta360.tutorial.mvp.model.NoMoreItem;
import com.melsatra.insta360.tutorial.mvp.model.impl.TutorialItem;

import java.util.ArrayList;
import java.util.List;

public class TutorialItemAdapter extends RecyclerView.Adapter {
    private List<IAdapterItem> mDataList = new ArrayList<>();
    private Context mContext;

    public TutorialItemAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null argument leaves the current list as it is, while an empty one clears it. Entries are
     * copied into the adapter's own list, so later changes to the caller's list are not seen. No
     * change notification is sent here, so the caller must notify the adapter itself.
     */
    public void setDataList(List<IAdapterItem> viewModels) {
        if (viewModels == null) {
            return;
        }
        mDataList.clear();
        if (!viewModels.isEmpty()) {
            mDataList.addAll(viewModels);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == COMMON_ITEM) {
            return new CommonItemViewHolder(new TutorialAdapterItemView(mContext));
        } else if (viewType == NO_MORE_ITEM) {
            return new NoMoreItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tutorial_no_more, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommonItemViewHolder) {
            // The entry is cast to ITutorialViewModel. Only CommonItemViewHolder rows reach this
            // point, and those exist only for TutorialItem entries.
            displayTutorialItem((CommonItemViewHolder) holder, (ITutorialViewModel) mDataList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (mDataList == null || mDataList.isEmpty()) {
            return 0;
        }
        return mDataList.size();
    }

    private static final int COMMON_ITEM = 1;
    private static final int NO_MORE_ITEM = 2;

    @Override
    public int getItemViewType(int position) {
        // Positions past the end and entries of any other class give type 0, which matches neither
        // constant.
        if (mDataList == null || mDataList.size() <= position) {
            return 0;
        }

        IAdapterItem item = mDataList.get(position);
        if (item instanceof TutorialItem) {
            return COMMON_ITEM;
        } else if (item instanceof NoMoreItem) {
            return NO_MORE_ITEM;
        } else {
            return 0;
        }
    }

    private void displayTutorialItem(CommonItemViewHolder holder, ITutorialViewModel viewModel) {
        holder.mTutorialItemView.display(viewModel);
    }

    private class CommonItemViewHolder extends RecyclerView.ViewHolder {
        TutorialAdapterItemView mTutorialItemView;

        public CommonItemViewHolder(View itemView) {
            super(itemView);
            // The cast relies on onCreateViewHolder passing a TutorialAdapterItemView as the item
            // view.
            mTutorialItemView = (TutorialAdapterItemView) itemView;
        }
    }

    private class NoMoreItemViewHolder extends RecyclerView.ViewHolder {
        public NoMoreItemViewHolder(View itemView) {
            super(itemView);
            // The text is set once here because onBindViewHolder does nothing for this holder
            // type.
            TextView tvNoMore = (TextView) itemView.findViewById(R.id.no_more_text);
            tvNoMore.setText(FrameworksStringUtils.getInstance().getString(R.string.tutorial_no_more));
        }
    }
}
