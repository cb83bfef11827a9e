/*
 * Backs the camera list: one row per scanned camera, plus a searching row that is always last.
 * Connected rows are taller and indented further and show the current-device label and a
 * disconnect button, and both row and button taps go to onDisconnectedClick. Other camera rows
 * send taps to onCameraSelected. The owning screen supplies data through updateData, which redraws
 * every row.
 */
package com.melsatra.insta360one2.camera.connect;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.clj.fastble.data.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class ConnectCameraAdapter extends RecyclerView.Adapter<ConnectCameraAdapter.ConnectCameraViewHolder> {

    /**
     * Implemented by ConnectCameraActivity, which forwards selection to the presenter's
     * connectCamera and turns disconnect clicks into a confirm dialog.
     */
    interface IOnCameraSelectedListener {
        void onCameraSelected(ConnectCameraData data);

        void onDisconnectedClick(ConnectCameraData data);
    }

    /**
     * mIsConnect chooses between the connected layout and the selectable layout when the row is
     * bound.
     */
    static class ConnectCameraData {
        ScanResult mScanResult;
        boolean mIsConnect;
    }

     /**
      * Holds both the camera text layout and the searching indicator, because any holder may be
      * rebound to either kind of row.
      */
     class ConnectCameraViewHolder extends RecyclerView.ViewHolder {

        private View mBaseView;
        private LinearLayout mTvBaseLayout;
        private TextView mCameraName;
        private TextView mCurrentCameraText;

        private ImageView mDisconnectBtn;

        private FrameLayout mSearchCamera;

        private TextView mSearchCameraText;

        private ConnectCameraViewHolder(View itemView) {
            super(itemView);
            mBaseView = itemView;
            mTvBaseLayout = (LinearLayout) itemView.findViewById(R.id.connect_camera_tv_base);
            mCameraName = (TextView) itemView.findViewById(R.id.connect_camera_camera_name);
            mCurrentCameraText = (TextView) itemView.findViewById(R.id.connect_camera_current_camera);
            mDisconnectBtn = (ImageView) itemView.findViewById(R.id.connect_camera_disconnect);
            mSearchCamera = (FrameLayout) itemView.findViewById(R.id.connect_camera_searching_camera);
            mSearchCameraText = (TextView) itemView.findViewById(R.id.connect_camera_searching_camera_tv);
        }
    }

    /**
     * Starts empty, so before any update the list shows only the searching row.
     */
    private List<ConnectCameraData> mDataList = new ArrayList<>();


    private IOnCameraSelectedListener mOnCameraSelectedListener;


    @Override
    public ConnectCameraAdapter.ConnectCameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(FrameworksApplication.getInstance())
                .inflate(R.layout.item_connect_camera, parent, false);
        ConnectCameraAdapter.ConnectCameraViewHolder helloWorldViewHolder = new ConnectCameraAdapter.ConnectCameraViewHolder(view);
        return helloWorldViewHolder;
    }

    @Override
    public void onBindViewHolder(ConnectCameraAdapter.ConnectCameraViewHolder holder, int position) {
        // Positions below the data size are camera rows, and the one extra position from
        // getItemCount is the searching row. Holders are recycled across both kinds, so each
        // branch resets the visibility, height and listeners it relies on.
        if (position < mDataList.size()) {
            holder.mBaseView.setBackgroundResource(R.drawable.bg_connect_camera_item);
            holder.mSearchCamera.setVisibility(View.GONE);
            holder.mTvBaseLayout.setVisibility(View.VISIBLE);
            ConnectCameraData data = mDataList.get(position);
            holder.mCameraName.setText(data.mScanResult.getDevice().getName());
            if (data.mIsConnect) {

                ViewGroup.LayoutParams lp = holder.mBaseView.getLayoutParams();
                // Connected rows are 64dp tall with 24dp left padding, and other rows are 56dp
                // with 16dp. Only the left padding changes.
                lp.height = FrameworksSystemUtils.dp2px(64);
                holder.mBaseView.setLayoutParams(lp);
                holder.mTvBaseLayout.setPadding(FrameworksSystemUtils.dp2px(24), holder.mTvBaseLayout.getPaddingTop(),
                        holder.mTvBaseLayout.getPaddingRight(), holder.mTvBaseLayout.getPaddingBottom());
                holder.mCurrentCameraText.setVisibility(View.VISIBLE);
                holder.mCurrentCameraText.setText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_current_device));
                holder.mDisconnectBtn.setVisibility(View.VISIBLE);
                // The whole row and the disconnect button both ask to disconnect, so tapping a
                // connected camera never starts a new connection to it.
                holder.itemView.setOnClickListener(v -> {
                    if (mOnCameraSelectedListener != null) {
                        mOnCameraSelectedListener.onDisconnectedClick(data);
                    }
                });
                holder.mDisconnectBtn.setOnClickListener(v -> {
                    if (mOnCameraSelectedListener != null) {
                        mOnCameraSelectedListener.onDisconnectedClick(data);
                    }
                });
            } else {

                ViewGroup.LayoutParams lp = holder.mBaseView.getLayoutParams();
                lp.height = FrameworksSystemUtils.dp2px(56);
                holder.mBaseView.setLayoutParams(lp);
                holder.mTvBaseLayout.setPadding(FrameworksSystemUtils.dp2px(16), holder.mTvBaseLayout.getPaddingTop(),
                        holder.mTvBaseLayout.getPaddingRight(), holder.mTvBaseLayout.getPaddingBottom());
                holder.mCurrentCameraText.setVisibility(View.GONE);
                holder.mDisconnectBtn.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> {
                    if (mOnCameraSelectedListener != null) {
                        mOnCameraSelectedListener.onCameraSelected(data);
                    }
                });
                // Cleared so a recycled holder does not keep a disconnect handler from an earlier
                // connected row.
                holder.mDisconnectBtn.setOnClickListener(null);
            }

        } else if (position == getItemCount() - 1) {
            // This branch is the searching row: no background, no tap action, 56dp tall. The
            // condition matches position == mDataList.size(); for example, 3 cameras give camera
            // rows 0 to 2 and the searching row at 3.
            holder.mBaseView.setBackground(null);
            holder.mSearchCamera.setVisibility(View.VISIBLE);
            holder.mTvBaseLayout.setVisibility(View.GONE);
            // Also hides the disconnect button that a recycled connected row may have left
            // visible.
            holder.mDisconnectBtn.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            ViewGroup.LayoutParams lp = holder.mBaseView.getLayoutParams();
            lp.height = FrameworksSystemUtils.dp2px(56);
            holder.mBaseView.setLayoutParams(lp);
            holder.mSearchCameraText.setText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_searching_camera));
        }
    }

    @Override
    public int getItemCount() {
        // One more than the data size, so an empty list still shows the searching row.
        return mDataList.size() + 1;
    }


    public void setOnCameraSelectedListener(IOnCameraSelectedListener mOnCameraSelectedListener) {
        this.mOnCameraSelectedListener = mOnCameraSelectedListener;
    }

    /**
     * Keeps the caller's list by reference and redraws all rows, with no change notifications for
     * single items.
     */
    public void updateData(List<ConnectCameraData> dataList) {
        this.mDataList = dataList;
        this.notifyDataSetChanged();
    }
}
