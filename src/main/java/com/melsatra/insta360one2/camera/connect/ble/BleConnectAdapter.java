/*
 * Lists the cameras found by a BLE scan in a RecyclerView, with one extra row at the end that
 * shows a searching message. The caller hands over a list through updateData, and that triggers a
 * full rebind. Positions below the list size bind as camera rows, and the one position past the
 * list binds as the searching row. For example, 2 results give 3 items: positions 0 and 1 are
 * cameras and position 2 is the searching row. Tapping a camera row passes its ConnectCameraData
 * to the registered listener.
 */
package com.melsatra.insta360one2.camera.connect.ble;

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

public class BleConnectAdapter extends RecyclerView.Adapter<BleConnectAdapter.ConnectCameraViewHolder> {

    private List<ConnectCameraData> mDataList = new ArrayList<>();
    private IOnCameraSelectedListener mOnCameraSelectedListener;

    @Override
    public ConnectCameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the application instance's context but with the parent's layout params;
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.item_connect_camera, parent, false);
        return new ConnectCameraViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConnectCameraViewHolder holder, int position) {
        // Rows are recycled between the two kinds, so each branch resets background, visibility
        // and click listeners; a skipped reset would leave state from the other kind on the row.
        if (position < mDataList.size()) {
            // scan result
            holder.mBaseView.setBackgroundResource(R.drawable.bg_connect_camera_item);
            holder.mSearchCamera.setVisibility(View.GONE);
            holder.mTvBaseLayout.setVisibility(View.VISIBLE);
            final ConnectCameraData data = mDataList.get(position);
            final String deviceName = data.mScanResult.getDevice().getName();
            holder.mCameraName.setText(deviceName);

            ViewGroup.LayoutParams layoutParams = holder.mBaseView.getLayoutParams();
            // Both row kinds force the same 56dp height, converted to pixels.
            layoutParams.height = FrameworksSystemUtils.dp2px(56.0f);
            holder.mBaseView.setLayoutParams(layoutParams);
            holder.mTvBaseLayout.setPadding(FrameworksSystemUtils.dp2px(16.0f), holder.mTvBaseLayout.getPaddingTop(), holder.mTvBaseLayout.getPaddingRight(), holder.mTvBaseLayout.getPaddingBottom());

            holder.mCurrentCameraText.setVisibility(View.GONE);
            holder.mDisconnectBtn.setVisibility(View.GONE);

            // The lambda captures this position's data at bind time, but reads the listener field
            // at click time, so a listener set after binding is still used.
            holder.itemView.setOnClickListener(view -> {
                if (mOnCameraSelectedListener != null) {
                    mOnCameraSelectedListener.onCameraSelected(data);
                }
            });
            holder.mDisconnectBtn.setOnClickListener(null);
        } else if (position == getItemCount() - 1) {
            holder.mBaseView.setBackground(null);
            holder.mSearchCamera.setVisibility(View.VISIBLE);
            holder.mTvBaseLayout.setVisibility(View.GONE);
            holder.mDisconnectBtn.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = holder.mBaseView.getLayoutParams();
            layoutParams.height = FrameworksSystemUtils.dp2px(56.0f);
            holder.mBaseView.setLayoutParams(layoutParams);
            holder.mSearchCameraText.setText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_searching_camera));
            // Clears any camera-row click handler left on a recycled view, so the searching row
            // does nothing when tapped.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the searching row, so an empty list still shows one item.
        return mDataList.size() + 1;
    }

    public void setOnCameraSelectedListener(IOnCameraSelectedListener listener) {
        mOnCameraSelectedListener = listener;
    }

    public void updateData(List<ConnectCameraData> list) {
        // Keeps the caller's list object itself rather than a copy, so the caller's later changes
        // show only after the next notify.
        mDataList = list;
        notifyDataSetChanged();
    }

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
            mTvBaseLayout = (LinearLayout) mBaseView.findViewById(R.id.connect_camera_tv_base);
            mCameraName = (TextView) mBaseView.findViewById(R.id.connect_camera_camera_name);
            mCurrentCameraText = (TextView) mBaseView.findViewById(R.id.connect_camera_current_camera);
            mDisconnectBtn = (ImageView) mBaseView.findViewById(R.id.connect_camera_disconnect);

            mSearchCamera = (FrameLayout) mBaseView.findViewById(R.id.connect_camera_searching_camera);
            mSearchCameraText = (TextView) mBaseView.findViewById(R.id.connect_camera_searching_camera_tv);
        }
    }

    /**
     * Pairs a scan result with a flag that the presenter sets when the device matches the camera
     * already connected.
     */
    static class ConnectCameraData {
        ScanResult mScanResult;
        boolean mIsConnect;
    }

    interface IOnCameraSelectedListener {
        void onCameraSelected(ConnectCameraData data);

        void onDisconnectedClick(ConnectCameraData data);
    }

}
