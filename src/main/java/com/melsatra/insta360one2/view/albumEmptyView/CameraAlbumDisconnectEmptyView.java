/*
 * Empty-state view for the camera album while no camera is connected. It offers three actions: a
 * connect button that starts the Wi-Fi connect flow, a "can't connect" link to the connection
 * tutorial, and a link to buy an adapter. All labels are set from FrameworksStringUtils. The whole
 * view is exposed as a RecyclerView item through its holder.
 */
package com.melsatra.insta360one2.view.albumEmptyView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.camera.connect.ConnectCameraTutorialActivity;
import com.melsatra.insta360one2.camera.connect.ConnectManager;
import com.melsatra.insta360one2.utils.One2SystemUtils;

public class CameraAlbumDisconnectEmptyView extends FrameLayout implements IAlbumDependency.IEmptyView {

    private CameraAlbumDisconnectEmptyViewHolder mCameraAlbumDisconnectEmptyViewHolder;

    public CameraAlbumDisconnectEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public CameraAlbumDisconnectEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.recycler_view_item_album_type_camera_album_disconnect_empty, this);
        init(context, root);
    }

    private void init(Context context, View root) {
        // Text is set in code from FrameworksStringUtils rather than from the layout, so every
        // label comes from the same string source.
        TextView tvConnect = root.findViewById(R.id.camera_album_empty_connect_wifi);
        tvConnect.setText(FrameworksStringUtils.getInstance().getString(R.string.album_camera_album_wifi_connect_title));
        TextView tvCantConnect = root.findViewById(R.id.camera_album_empty_can_not_connect);
        TextView tvBuyAdapter = root.findViewById(R.id.camera_album_empty_tv_buy_adapter);
        tvBuyAdapter.setText(FrameworksStringUtils.getInstance().getString(R.string.album_phone_empty_buy));
        ((TextView) root.findViewById(R.id.camera_album_empty_connect_wifi_btn)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_tip_connect_immediately));
        ((TextView) root.findViewById(R.id.camera_album_empty_adapter)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_tip_connect_adapter_also));
        tvCantConnect.setText(FrameworksStringUtils.getInstance().getString(R.string.album_camera_album_connect_fail));
        // The connect flow needs a FrameworksActivity, so a click from any other context does
        // nothing.
        root.findViewById(R.id.camera_album_empty_connect_wifi_btn).setOnClickListener(v -> {
            if (context instanceof FrameworksActivity) {
                ConnectManager.getInstance().tryConnect((FrameworksActivity) context, ConnectManager.EnterPage.AlbumFragment);
            }
        });

        tvCantConnect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches from the constructor's context, whatever its type.
                ConnectCameraTutorialActivity.launch(context);
            }
        });

        tvBuyAdapter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store page opens only when checkApConnectAndToast returns false.
                if (!One2SystemUtils.checkApConnectAndToast((FrameworksActivity) getContext())) {
                    WebviewActivity.launch(getContext(), "https://www.store.example/r/onex_android_cable");
                }
            }
        });

        // The holder is created after the listeners are set, and it wraps this FrameLayout itself.
        mCameraAlbumDisconnectEmptyViewHolder = new CameraAlbumDisconnectEmptyViewHolder(this);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return mCameraAlbumDisconnectEmptyViewHolder;
    }

    public class CameraAlbumDisconnectEmptyViewHolder extends RecyclerView.ViewHolder {
        public CameraAlbumDisconnectEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

}
