/*
 * Draws the About list, where every row is an AboutSettingItem shown as a title, a value, an arrow
 * and a red dot. Any other item class is logged and given the base fallback type. That type gets a
 * placeholder holder and is left unbound.
 */
package com.melsatra.insta360one2.setting.about;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.setting.BaseSettingAdapter;
import com.melsatra.insta360one2.setting.item.AboutSettingItem;
import com.melsatra.insta360one2.setting.item.SettingItem;

public class SettingAboutAdapter extends BaseSettingAdapter {

    private static final Logger sLogger = Logger.getLogger(SettingAboutAdapter.class);
    /**
     * Starts at 1 to stay clear of the base fallback type 0.
     */
    private static final int ITEM_TYPE_ABOUT = 1;

    public SettingAboutAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_ABOUT) {
            return new AboutViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_about, parent, false));
        }
        return super.onCreateUnSupportViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AboutViewHolder) {
            displayAboutItemView((AboutSettingItem) mDataList.get(position), (AboutViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        SettingItem item = mDataList.get(position);
        if (item instanceof AboutSettingItem) {
            return ITEM_TYPE_ABOUT;
        }
        sLogger.e("unsupport type");
        return super.getUnSupportItemViewType(item, position);
    }

    private class AboutViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitleView;
        private TextView mValueView;
        private ImageView mArrowView;
        private ImageView mIvRedDot;

        public AboutViewHolder(View itemView) {
            super(itemView);
            mTitleView = (TextView) itemView.findViewById(R.id.setting_item_about_title);
            mValueView = (TextView) itemView.findViewById(R.id.setting_item_about_value);
            mArrowView = (ImageView) itemView.findViewById(R.id.setting_item_about_arrow);
            mIvRedDot = (ImageView) itemView.findViewById(R.id.setting_item_about_red_dot);
        }
    }

    /**
     * An empty value hides the value text, so only the title shows. The arrow and red dot are
     * reset on every bind so recycled rows don't keep a previous item's state. The click passes
     * the position captured at bind time.
     */
    private void displayAboutItemView(AboutSettingItem item, AboutViewHolder holder, int position) {
        setViewText(holder.mTitleView, item.getTitle());
        setViewText(holder.mValueView, item.getValue());
        holder.mArrowView.setVisibility(item.isShowArrow() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> item.onItemClick(position));
        holder.mIvRedDot.setVisibility(item.isShowRedDot()?View.VISIBLE:View.GONE);
    }
}
