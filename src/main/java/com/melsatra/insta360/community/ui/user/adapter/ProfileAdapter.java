/*
 * Renders a profile settings list that mixes ProfileItem rows with Integer entries drawn as blank
 * spacer rows. Both kinds live in one untyped list, and getItemViewType picks the layout by
 * checking whether an entry is a ProfileItem. onBindViewHolder fills only those rows from the
 * item's primary text, optional sub text, value (text or avatar image), base line flag and arrow
 * flag. A tap on a row is handed to the item's own onClick, so each ProfileItem subclass decides
 * what happens.
 */
package com.melsatra.insta360.community.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItem;
import com.melsatra.insta360.community.util.CommunityUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Holds only ProfileItem and Integer entries, as enforced by addItem; an Integer's value is
     * never read, it only marks a spacer.
     */
    private List<Object> mItems;

    private final int TYPE_PROFILE = 1;
    private final int TYPE_MARGIN = 2;

    public ProfileAdapter(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    /**
     * Duplicates are judged by equals, so calling addItem(1) twice yields one spacer; pass
     * different numbers to get several spacers. The list is refreshed even when nothing was added.
     */
    public void addItem(Object object) {
        // 只添加ProfileItem或者margin，且不重复添加
        if ((object instanceof ProfileItem || object instanceof Integer) && !mItems.contains(object)) {
            mItems.add(object);
        }

        // 直接更新数据源，刷新UI
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 加载用户信息的item
        if (viewType == TYPE_PROFILE) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_profile, parent, false);
            return new ProfileItemViewHolder(view);
        }

        // 加载分割行的item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_margin, parent, false);
        return new MarginViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a ProfileItem (in practice an Integer) becomes a spacer, which
        // onCreateViewHolder builds from the margin layout.
        if (mItems.get(position) instanceof ProfileItem) {
            return TYPE_PROFILE;
        } else {
            return TYPE_MARGIN;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spacer rows have nothing to bind, so only profile rows are filled.
        if (getItemViewType(position) == TYPE_PROFILE) {

            final ProfileItem profileItem = (ProfileItem) mItems.get(position);
            ProfileItemViewHolder itemHolder = (ProfileItemViewHolder) holder;
            // 处理Primary text
            if (TextUtils.isEmpty(profileItem.getPrimaryText())) {
                // Text is reset explicitly because view holders are recycled and would otherwise
                // keep a previous row's text.
                itemHolder.mTvPrimary.setText("");
            } else {
                itemHolder.mTvPrimary.setText(profileItem.getPrimaryText());
            }

            // 处理Sub text
            if (TextUtils.isEmpty(profileItem.getSubText())) {
                // GONE rather than INVISIBLE, so rows without sub text collapse that space.
                itemHolder.mTvSub.setVisibility(View.GONE);
                itemHolder.mTvSub.setText("");
            } else {
                itemHolder.mTvSub.setVisibility(View.VISIBLE);
                itemHolder.mTvSub.setText(profileItem.getSubText());
            }

            // 处理右端的文字内容
            if (profileItem.getType() == ProfileItem.TYPE_IMAGE) { // 内容是图片

                // For TYPE_IMAGE the value string is handed to CommunityUtils.setAvatar as the
                // image source instead of being shown as text.
                itemHolder.mTvInfo.setVisibility(View.GONE);
                itemHolder.mIvAvatar.setVisibility(View.VISIBLE);
                CommunityUtils.setAvatar(mContext,profileItem.getValue(),itemHolder.mIvAvatar,24);

            } else { // 内容是文字

                itemHolder.mTvInfo.setVisibility(View.VISIBLE);
                itemHolder.mIvAvatar.setVisibility(View.GONE);

                if (TextUtils.isEmpty(profileItem.getValue())) {
                    itemHolder.mTvInfo.setText("");
                } else {
                    itemHolder.mTvInfo.setText(profileItem.getValue());
                }
            }

            // 点击事件
            itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileItem.onClick(mContext);
                }
            });
            // 处理底部分割线
            if (profileItem.isShowBaseLine()) {

                itemHolder.mBaseLine.setVisibility(View.VISIBLE);
            } else {

                itemHolder.mBaseLine.setVisibility(View.GONE);
            }

            // 处理右端箭头

            if (profileItem.mShowArrow){
                itemHolder.mIvArrow.setBackgroundResource(R.drawable.arrow);
            }else {
                itemHolder.mIvArrow.setBackgroundResource(R.color.white);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Caches the child views of recyclerview_item_profile so each bind avoids repeated
     * findViewById lookups.
     */
    class ProfileItemViewHolder extends RecyclerView.ViewHolder {

        View mView;
        TextView mTvPrimary;
        TextView mTvSub;
        TextView mTvInfo;
        LinearLayout mBaseLine;
        ImageView mIvAvatar;
        ImageView mIvArrow;

        ProfileItemViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mTvPrimary = (TextView) itemView.findViewById(R.id.tv_info_primary);
            mBaseLine = (LinearLayout) itemView.findViewById(R.id.ll_info_baseline);
            mTvInfo = (TextView) itemView.findViewById(R.id.tv_info_value);
            mIvAvatar = (ImageView) itemView.findViewById(R.id.iv_info_avatar);
            mTvSub = (TextView) itemView.findViewById(R.id.tv_info_sub);
            mIvArrow = (ImageView) itemView.findViewById(R.id.iv_info_arrow);
        }
    }

    /**
     * Spacer rows have no child views to bind.
     */
    class MarginViewHolder extends RecyclerView.ViewHolder {

        MarginViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Removes by equals and sends no change notification, so the displayed list catches up only on
     * the next notify call, such as the one in addItem.
     */
    public void removeItem(ProfileItem item){
        mItems.remove(item);
    }

}
