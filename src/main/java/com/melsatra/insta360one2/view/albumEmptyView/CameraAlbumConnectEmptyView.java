/*
 * Empty-state view for the camera album while a camera is connected. It shows either a "no SD
 * card" message or a per-type empty message chosen from the album type. When built with an album
 * type, it subscribes to EventBus storage-change events and redraws through updateUI on the main
 * thread. It re-registers on attach and unregisters on detach, so events reach it only while it is
 * on screen.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360one2.utils.One2AppConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraAlbumConnectEmptyView extends FrameLayout implements IAlbumDependency.IEmptyView {

    private TextView mTvTitle;
    private ImageView mIvIcon;
    private CameraAlbumConnectEmptyViewHolder mCameraAlbumConnectEmptyViewHolder;
    private IAlbumDependency.AlbumType mAlbumType;
    /**
     * Set only by the album-type constructor, so the view re-registers for storage events on later
     * attaches. Views built without a type never subscribe.
     */
    private boolean mSubscribesToStorage;

    public CameraAlbumConnectEmptyView(@NonNull Context context) {
        this(context, (AttributeSet) null);
    }

    public CameraAlbumConnectEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.recycler_view_item_album_type_camera_album_connect_empty, this);
        init(root);
    }

    /**
     * Registers immediately, without waiting for attach, then renders once so the title and icon
     * are correct before the view is shown.
     */
    public CameraAlbumConnectEmptyView(@NonNull Context context, IAlbumDependency.AlbumType albumType) {
        this(context);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mSubscribesToStorage = true;
        mAlbumType = albumType;
        updateUI();
    }

    /**
     * Both views must be found before updateUI runs, because updateUI writes to them
     * unconditionally.
     */
    private void init(View root) {
        mTvTitle = root.findViewById(R.id.recycler_view_item_album_type_camera_album_connect_empty_tv_tile);
        mIvIcon = root.findViewById(R.id.recycler_view_item_album_type_camera_album_connect_empty_iv_icon);
        mCameraAlbumConnectEmptyViewHolder = new CameraAlbumConnectEmptyViewHolder(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check prevents a double registration when the constructor already
        // registered. The UI is refreshed here because storage changes made while the view was
        // detached were never delivered.
        if (mSubscribesToStorage && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            updateUI();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach keeps the bus from holding this view after it leaves the window.
        // Registration is restored in onAttachedToWindow.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return mCameraAlbumConnectEmptyViewHolder;
    }

    private void updateUI() {

        // Album types other than PHOTO, VIDEO and BULLET_TIME, or a null type, leave the title
        // empty. An empty title is then shown under the has-card icon.
        String title = "";
        if (mAlbumType != null) {
            switch (mAlbumType) {
                case PHOTO:
                    title = FrameworksStringUtils.getInstance().getString(R.string.album_camera_album_connect_has_sd_card_empty_photo_title);
                    break;
                case VIDEO:
                    title = FrameworksStringUtils.getInstance().getString(R.string.album_camera_album_connect_has_sd_card_empty_video_title);
                    break;
                case BULLET_TIME:
                    title = FrameworksStringUtils.getInstance().getString(R.string.album_camera_album_connect_has_sd_card_empty_bullet_time_title);
                    break;
                default:
                    break;
            }
        }

        // storage card state 1 is shown as "no sd card"
        if (!One2Camera.getInstance().isReady() || One2Camera.getInstance().getStorageCardState() == 1) {
            mIvIcon.setImageResource(R.drawable.ic_album_type_camera_album_connect_no_sd_card_empty);
            mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.album_camera_album_connect_no_sd_card_empty_title));
        } else {
            // This branch is reached only when the camera is ready and its storage card state is
            // not 1.
            mIvIcon.setImageResource(R.drawable.ic_album_type_camera_album_connect_has_sd_card_empty);
            mTvTitle.setText(title);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStorageStateChangeEvent(CameraStorageStateChangeEvent event) {
        // Other event ids carried by the same event class are ignored.
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STORAGE_STATE_CHANGED) {
            updateUI();
        }
    }

    public class CameraAlbumConnectEmptyViewHolder extends RecyclerView.ViewHolder {
        public CameraAlbumConnectEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
