/*
 * Backs the device list with a list of items, each wrapping one scanned peripheral together with
 * its selected flag and connect status. Every row shows the peripheral name plus selected and
 * connected marks, and a tapped row is passed to the listener along with its current adapter
 * position. setSelected and setConnected mark at most one item and refresh the whole list.
 */
package com.melsatra.insta360one2.setting.bleRemoteControl;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360one2.R;
import com.melsatra.onecamera.cameranotification.BTPeripheral;

import java.util.ArrayList;
import java.util.List;

public class SettingBleRemoteControlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnBleItemClickListener mOnBleItemClickListener;
    private List<BleRemoteDeviceItem> mData;

    public void setData(List<BleRemoteDeviceItem> data) {
        // A null argument becomes an empty list. Otherwise the caller's list is kept by reference,
        // so later changes show after a notify call.
        mData = data == null ? new ArrayList<>() : data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BleDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_ble_remote_device, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        BleDeviceViewHolder bleDeviceViewHolder = (BleDeviceViewHolder) holder;
        bleDeviceViewHolder.mTvName.setText(mData.get(position).mBTPeripheral.name);
        bleDeviceViewHolder.mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than captured at bind time,
                // and NO_POSITION is skipped because a holder whose item was removed has no valid
                // position.
                if(mOnBleItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mOnBleItemClickListener.onItemClick(holder.getAdapterPosition(), mData.get(holder.getAdapterPosition()));
                }
            }
        });
        bleDeviceViewHolder.mIvSelect.setVisibility(mData.get(position).mIsSelected ? View.VISIBLE : View.GONE);
        // Only CONNECTED shows the mark; any other status, including an unset one, hides it.
        bleDeviceViewHolder.mIvConnected.setVisibility(mData.get(position).mConnectStatus == ConnectStatus.CONNECTED ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Marks only the given index as connected and every other item as unconnected. An out-of-range
     * position leaves every item unconnected.
     */
    public void setConnected(int position) {
        for (int i = 0; i < mData.size(); i++) {
            if (i == position) {
                mData.get(i).mConnectStatus = ConnectStatus.CONNECTED;
            } else {
                mData.get(i).mConnectStatus = ConnectStatus.UNCONNECTED;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * For example, setSelected(1) on three items leaves only item 1 selected. Because the whole
     * list is refreshed, each row's select mark is redrawn.
     */
    public void setSelected(int position) {
        for (int i = 0; i < mData.size(); i++) {
            if (i == position) {
                mData.get(i).mIsSelected = true;
            } else {
                mData.get(i).mIsSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * True as soon as any item is CONNECTED; an empty list gives false.
     */
    public boolean isConnected() {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).mConnectStatus == ConnectStatus.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    class BleDeviceViewHolder extends RecyclerView.ViewHolder {

        TextView mTvName;
        ImageView mIvConnected;
        ImageView mIvSelect;
        private View mItemView;

        private BleDeviceViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mTvName = itemView.findViewById(R.id.ble_remote_device_name);
            mIvConnected = itemView.findViewById(R.id.ble_remote_device_connected);
            mIvSelect = itemView.findViewById(R.id.ble_remote_device_select);
        }
    }

    /**
     * Pairs a peripheral with the display state the adapter keeps for it.
     */
    public static class BleRemoteDeviceItem {
        public BleRemoteDeviceItem(BTPeripheral btPeripheral) {
            mBTPeripheral = btPeripheral;
        }

        public boolean mIsSelected;
        public BTPeripheral mBTPeripheral;
        public ConnectStatus mConnectStatus;
    }

    public enum ConnectStatus {
        UNCONNECTED,
        CONNECTING,
        CONNECTED
    }

    public void setOnBleItemClickListener(OnBleItemClickListener onBleItemClickListener) {
        mOnBleItemClickListener = onBleItemClickListener;
    }

    public interface OnBleItemClickListener{
        void onItemClick(int position, SettingBleRemoteControlAdapter.BleRemoteDeviceItem bleRemoteDeviceItem);
    }
}
