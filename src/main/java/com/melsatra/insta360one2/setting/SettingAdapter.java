/*
 * Shows the main settings list, mapping each SettingItem subclass (user, common, group, selection
 * and footer) to its own view type, layout and holder. getItemViewType picks the type from the
 * item's class, onCreateViewHolder builds the matching holder, and the payload form of
 * onBindViewHolder fills it. The user row's view comes from the community API rather than from a
 * layout. A full bind happens only when no payload is given; notifyUserChanged sends PAYLOAD_USER
 * across all rows so that only the user row reloads while the other rows keep what they show.
 */
package com.melsatra.insta360one2.setting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.setting.item.CommonSettingItem;
import com.melsatra.insta360one2.setting.item.FooterSettingItem;
import com.melsatra.insta360one2.setting.item.GroupSettingItem;
import com.melsatra.insta360one2.setting.item.SelectionSettingItem;
import com.melsatra.insta360one2.setting.item.SettingItem;
import com.melsatra.insta360one2.setting.item.UserSettingItem;

import java.util.List;

public class SettingAdapter extends BaseSettingAdapter {

    private static final Logger sLogger = Logger.getLogger(SettingAdapter.class);

    /**
     * Payload that asks only the user row to reload; other holders skip rebinding when it is
     * present.
     */
    private static final String PAYLOAD_USER = "PAYLOAD_USER";

    private static final int ITEM_TYPE_USER = 1;
    private static final int ITEM_TYPE_COMMON = 2;
    private static final int ITEM_TYPE_GROUP = 3;
    private static final int ITEM_TYPE_SELECTION = 4;
    private static final int ITEM_TYPE_FOOTER = 5;

    public SettingAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type here must match a value returned by getItemViewType; any other type, including
        // the base fallback 0, falls through to the placeholder holder.
        if (viewType == ITEM_TYPE_USER) {
            // The community API builds this view and also refreshes it later through
            // settingUserViewRefreshData.
            return new UserViewHolder(ApiFactory.getInstance().getCommunityApi().getSettingUserView(mContext));
        } else if (viewType == ITEM_TYPE_COMMON) {
            return new CommonViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_common, parent, false));
        } else if (viewType == ITEM_TYPE_GROUP) {
            return new GroupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_group, parent, false));
        } else if (viewType == ITEM_TYPE_SELECTION) {
            return new SelectionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_selection, parent, false));
        } else if (viewType == ITEM_TYPE_FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_footer, parent, false));
        }
        return super.onCreateUnSupportViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof UserViewHolder) {
            // The user row reloads on a full bind or when PAYLOAD_USER is among the payloads; any
            // other payload leaves it alone.
            if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_USER)) {
                ApiFactory.getInstance().getCommunityApi().settingUserViewRefreshData();
            }
        } else if (holder instanceof CommonViewHolder) {
            // The other rows redraw only on a full bind, so a partial update such as PAYLOAD_USER
            // keeps their current content. Each cast relies on getItemViewType having chosen this
            // holder from the same item's class.
            if (payloads == null || payloads.isEmpty()) {
                displayCommonItemView((CommonSettingItem) mDataList.get(position), (CommonViewHolder) holder, position);
            }
        } else if (holder instanceof GroupViewHolder) {
            if (payloads == null || payloads.isEmpty()) {
                displayGroupItemView((GroupSettingItem) mDataList.get(position), (GroupViewHolder) holder);
            }
        } else if (holder instanceof SelectionViewHolder) {
            if (payloads == null || payloads.isEmpty()) {
                displaySelectionItemView((SelectionSettingItem) mDataList.get(position), (SelectionViewHolder) holder, position);
            }
        } else if (holder instanceof FooterViewHolder) {
            if (payloads == null || payloads.isEmpty()) {
                displayFooterItemView((FooterSettingItem) mDataList.get(position), (FooterViewHolder) holder);
            }
        }
    }

    /**
     * Left empty because the payload overload above does all the binding.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        // Unknown item classes are logged and fall back to the base type 0, which gets the
        // placeholder holder and no binding.
        SettingItem item = mDataList.get(position);
        if (item instanceof UserSettingItem) {
            return ITEM_TYPE_USER;
        } else if (item instanceof CommonSettingItem) {
            return ITEM_TYPE_COMMON;
        } else if (item instanceof GroupSettingItem) {
            return ITEM_TYPE_GROUP;
        } else if (item instanceof SelectionSettingItem) {
            return ITEM_TYPE_SELECTION;
        } else if (item instanceof FooterSettingItem) {
            return ITEM_TYPE_FOOTER;
        }
        sLogger.e("unsupport type");
        return super.getUnSupportItemViewType(item, position);
    }

    /**
     * Marks every row as changed with PAYLOAD_USER. With 8 items, for example, this covers
     * positions 0 to 7, but only the user row acts on it, by refreshing its data from the
     * community API.
     */
    public void notifyUserChanged() {
        notifyItemRangeChanged(0, mDataList.size(), PAYLOAD_USER);
    }

    /**
     * Matches by String equality. Non-String payloads are skipped, and an empty list gives false.
     */
    private boolean containsPayLoad(List<Object> payloads, String targetPayload) {
        for (Object payload : payloads) {
            if (payload instanceof String) {
                if (((String) payload).equals(targetPayload)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Holds no view references because the community API builds and refreshes the user view.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {

        private UserViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class CommonViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitleView;
        private TextView mDescView;
        private TextView mTipView;
        private ImageView mArrowView;
        private SwitchCompat mSwitchCompat;
        private ImageView mIvRedDot;

        private CommonViewHolder(View itemView) {
            super(itemView);
            mTitleView = (TextView) itemView.findViewById(R.id.setting_item_title);
            mDescView = (TextView) itemView.findViewById(R.id.setting_item_desc);
            mTipView = (TextView) itemView.findViewById(R.id.setting_item_tip);
            mArrowView = (ImageView) itemView.findViewById(R.id.setting_item_arrow);
            mSwitchCompat = (SwitchCompat) itemView.findViewById(R.id.setting_item_switch);
            mIvRedDot = (ImageView) itemView.findViewById(R.id.setting_item_red_dot);
        }
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {

        private TextView mGroupTitle;

        private GroupViewHolder(View itemView) {
            super(itemView);
            mGroupTitle = (TextView) itemView.findViewById(R.id.setting_item_group_title);
        }
    }

    private class SelectionViewHolder extends RecyclerView.ViewHolder {

        private TextView mPrimaryTextView;
        private TextView mSecondaryTextView;
        private ImageView mCheckView;

        private SelectionViewHolder(View itemView) {
            super(itemView);
            mPrimaryTextView = (TextView) itemView.findViewById(R.id.setting_selection_item_primaryTextView);
            mSecondaryTextView = (TextView) itemView.findViewById(R.id.setting_selection_item_subTextView);
            mCheckView = (ImageView) itemView.findViewById(R.id.setting_selection_item_checkView);
        }

    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private TextView mContent;

        private FooterViewHolder(View itemView) {
            super(itemView);
            mContent = (TextView) itemView.findViewById(R.id.setting_item_footer_content);
        }

    }

    private void displaySelectionItemView(SelectionSettingItem item, SelectionViewHolder holder, int position) {
        setViewText(holder.mPrimaryTextView, item.getPrimaryText());
        setViewText(holder.mSecondaryTextView, item.getSecondaryText());
        holder.mCheckView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
        // The click passes the position captured when this row was bound.
        holder.itemView.setOnClickListener(v -> item.onItemClick(position));
    }

    private void displayCommonItemView(CommonSettingItem item, CommonViewHolder holder, int position) {
        setViewText(holder.mTitleView, item.getTitle());
        setViewText(holder.mDescView, item.getDesc());
        setViewText(holder.mTipView, item.getTips());
        // The arrow, switch and red dot are each set to visible or gone on every bind, so a
        // recycled row never keeps a previous item's state.
        holder.mArrowView.setVisibility(item.isShowArrow() ? View.VISIBLE : View.GONE);

        if (item.isShowSwitcher()) {
            holder.mSwitchCompat.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked so that restoring this item's state on
            // a recycled switch calls no onCheckChange, neither the previous item's nor this
            // one's. The new listener is attached only afterwards.
            holder.mSwitchCompat.setOnCheckedChangeListener(null);
            holder.mSwitchCompat.setChecked(item.isSwitcherOn());
            holder.mSwitchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> item.onCheckChange(isChecked));
        } else {
            holder.mSwitchCompat.setVisibility(View.GONE);
        }

        holder.mIvRedDot.setVisibility(item.isShowRedDot()?View.VISIBLE:View.GONE);
        holder.itemView.setOnClickListener(v -> item.onItemClick(position));
    }

    private void displayGroupItemView(GroupSettingItem item, GroupViewHolder holder) {
        // The title is set directly rather than through setViewText, so an empty title still
        // leaves the group header visible.
        holder.mGroupTitle.setText(item.getTitle());
    }

    private void displayFooterItemView(FooterSettingItem item, FooterViewHolder holder) {
        // LinkMovementMethod lets clickable spans in the content respond to taps.
        holder.mContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Clearing first is needed because append adds to any text left from an earlier bind of
        // this recycled view; the spans are then joined in list order.
        holder.mContent.setText("");
        for (SpannableString content : item.getContent()) {
            holder.mContent.append(content);
        }
    }
}
