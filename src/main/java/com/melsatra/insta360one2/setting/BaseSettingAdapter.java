/*
 * Supplies the shared parts of the setting list adapters: a list of SettingItem objects replaced
 * through setDataList, its size as the item count, a fallback view type of 0 with a placeholder
 * view for items a subclass cannot map, and a text helper that hides empty labels. Subclasses
 * decide each position's view type and build and bind their own holders.
 */
package com.melsatra.insta360one2.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360one2.setting.item.SettingItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type 0 is the fallback; subclasses number their own types from 1 so they never collide
     * with it.
     */
    private static final int ITEM_TYPE_UNSUPPORT = 0;

    protected Context mContext;
    protected List<SettingItem> mDataList = new ArrayList<>();

    public BaseSettingAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list leaves the current items in place and an empty list clears them. Items are
     * copied into the adapter's own list, and no notify call is made here, so callers set the list
     * before attaching the adapter or notify afterwards.
     */
    public void setDataList(List<SettingItem> list) {
        if (list != null) {
            this.mDataList.clear();
            if (!list.isEmpty()) {
                this.mDataList.addAll(list);
            }
        }
    }

    @Override
    public abstract int getItemViewType(int position);

    /**
     * Gives unmapped view types a bare View, so the list can still create a holder for them.
     */
    protected RecyclerView.ViewHolder onCreateUnSupportViewHolder(ViewGroup parent, int viewType) {
        return new UnSupportViewHolder(new View(mContext));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Every path returns the fallback type 0, whatever the item or position.
     */
    protected int getUnSupportItemViewType(SettingItem item, int position) {
        if (mDataList.isEmpty() || mDataList.size() <= position) {
            return ITEM_TYPE_UNSUPPORT;
        }

        if (item == null) {
            return ITEM_TYPE_UNSUPPORT;
        }
        return ITEM_TYPE_UNSUPPORT;
    }

    /**
     * Null or empty text sets the view to GONE so it takes no space; otherwise it is made visible
     * again. That matters because a recycled view may have been hidden by an earlier item.
     */
    protected void setViewText(TextView view, String text) {
        if (view == null) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    private class UnSupportViewHolder extends RecyclerView.ViewHolder {

        public UnSupportViewHolder(View itemView) {
            super(itemView);
        }
    }
}
