/*
 * Feeds a RecyclerView with AccountBindBaseItem rows, each showing the item's primary and value
 * text in one inflated layout. A tap on a row's container is forwarded with the tapped item to the
 * single IOnClickItemListener, which decides what happens.
 */
package com.melsatra.insta360.account.ui.bind;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.account.R;

import java.util.ArrayList;
import java.util.List;

public class SettingAccountBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AccountBindBaseItem> mData;
    private IOnClickItemListener mListener;

    public void setOnClickItemListener(IOnClickItemListener listener) {
        mListener = listener;
    }


    /**
     * A null list is replaced by an empty one so getItemCount returns 0 instead of failing. A
     * non-null list is stored as given, not copied, and getData returns that same list.
     */
    public void setData(List<AccountBindBaseItem> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
    }

    public List<AccountBindBaseItem> getData() {
        return mData;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AccountBindHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_account_bind_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates AccountBindHolder instances.
        AccountBindHolder myHolder = (AccountBindHolder) holder;
        myHolder.mTvPrimaryText.setText(mData.get(position).getPrimaryText());
        myHolder.mTvValueText.setText(mData.get(position).getValueText());

        // The handler captures the position from this bind and looks the item up when clicked. It
        // does nothing while no listener is set.
        myHolder.mRlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickItem(mData.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds a row's two text views and its clickable container, which are looked up once per
     * inflated row.
     */
    class AccountBindHolder extends RecyclerView.ViewHolder {

        TextView mTvPrimaryText;
        TextView mTvValueText;
        RelativeLayout mRlContainer;

        public AccountBindHolder(View itemView) {
            super(itemView);
            mTvPrimaryText = (TextView) itemView.findViewById(R.id.account_bind_primary_text);
            mTvValueText = (TextView) itemView.findViewById(R.id.account_bind_value_text);
            mRlContainer = (RelativeLayout) itemView.findViewById(R.id.account_bind_rl_container);
        }
    }

    interface IOnClickItemListener {
        void onClickItem(AccountBindBaseItem item);
    }
}
