/*
 * Shows the cameras found by a BLE scan and lets the user connect to one or disconnect from it,
 * leaving scanning and connecting to a presenter behind BleConnectContract. A caller may pass a
 * one-shot result listener. launch stores it in a static map under a new event id, and onCreate
 * removes it and hands it to the presenter along with the finish-when-connected flag. Scanning
 * starts only when the location permissions are held, either in onStart or after the permission
 * result, and stops in onStop. The presenter sends the camera list and dialog requests back
 * through the IView methods.
 */
package com.melsatra.insta360one2.camera.connect.ble;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.connect.ConnectCameraTutorialActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BleConnectActivity extends FrameworksActivity implements BleConnectContract.IView,
        BleConnectDialog.IConnectCameraDialogListener {

    public interface IBleConnectListener {

        /**
         * 连接结果返回。
         */
        void onResult(int errorCode);

    }

    private static final String KEY_FINISH_WHEN_CONNECTED_OTHERWISE = "key_finish_when_connected_otherwise";
    private static final String KEY_EVENT_ID = "key_event_id";

    /**
     * Location permissions, which Android requires before a BLE scan returns results. Scanning
     * starts from onRequestPermissionsResult only if every requested permission is granted.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static final int REQUEST_PERMISSION_CODE = 1;

    private static final String TAG_DIALOG_DISCONNECT_CONFIRM = "tag_dialog_disconnect_confirm";
    private static final String TAG_DIALOG_CHECK_AUTHORIZATION = "tag_dialog_connect_fail";

    /**
     * 用于存储和 Activity 无关的一次性回调
     */
    private static HashMap<Integer, BleConnectActivity.IBleConnectListener> sListenerMap = new HashMap<>();

    /*
     *  相机连接对话框
     */
    private BleConnectDialog mBleConnectDialog;
    private ConfirmDialog mDisconnectDialog;

    /*
     * 基础控件
     */
    private HeaderBar mHeaderBar;
    private TextView mOpenGpsTip;
    private TextView mCameraNotFind;
    private RecyclerView mRecyclerView;

    /*
     * RecyclerView 适配相关
     */
    private BleConnectAdapter mAdapter;
    /**
     * Replaced rather than filled by updateDataList, so it refers to the list last passed in.
     */
    private List<BleConnectAdapter.ConnectCameraData> mDataList = new ArrayList<>();

    private BleConnectContract.IPresenter mPresenter;

    private class CameraNotFindClickableSpan extends ClickableSpan {

        /**
         * Sets only the link color; because the superclass is not called, the default underline is
         * not applied.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FFF7B300"));
        }

        @Override
        public void onClick(View widget) {
            ConnectCameraTutorialActivity.launch(BleConnectActivity.this);
        }

    }

    /**
     * Without extras, onCreate reads event id -1 and finishWhenConnectedOtherwise as true.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, BleConnectActivity.class));
    }

    /**
     * The listener stays in sListenerMap under the event id, and only the id travels in the
     * intent. A null listener stores nothing, and the presenter then receives null from the map.
     */
    public static void launch(Context context, boolean finishWhenConnectedOtherwise, BleConnectActivity.IBleConnectListener listener) {
        int eventId = One2Application.getInstance().getEventId();

        if (listener != null) {
            sListenerMap.put(eventId, listener);
        }

        Intent intent = new Intent(context, BleConnectActivity.class);
        intent.putExtra(KEY_EVENT_ID, eventId);
        intent.putExtra(KEY_FINISH_WHEN_CONNECTED_OTHERWISE, finishWhenConnectedOtherwise);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_connect_camera);
        mHeaderBar = (HeaderBar) findViewById(R.id.headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.connect_camera_rv);
        mOpenGpsTip = (TextView) findViewById(R.id.connect_camera_open_gps_tip);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_select_camera));

        mOpenGpsTip.setText(FrameworksStringUtils.getInstance().getString(R.string.camera_connect_ble_open_gps_tip));

        mAdapter = new BleConnectAdapter();
        mAdapter.setOnCameraSelectedListener(new BleConnectAdapter.IOnCameraSelectedListener() {
            @Override
            public void onCameraSelected(BleConnectAdapter.ConnectCameraData data) {
                mPresenter.connectCamera(data.mScanResult);
            }

            @Override
            public void onDisconnectedClick(BleConnectAdapter.ConnectCameraData data) {
                // The confirm dialog is built on the first disconnect click and reused afterwards.
                // The isAdded check keeps a second tap from showing it twice.
                if (mDisconnectDialog == null) {
                    mDisconnectDialog = new ConfirmDialog()
                            .setTitle(FrameworksStringUtils.getInstance().getString(
                                    R.string.connect_camera_disconnect_or_not,
                                    data.mScanResult.getDevice().getName()
                            ))
                            .setTitleVisible(true)
                            .setDescriptionVisible(false)
                            .setBtnPrimaryText(R.string.connect_camera_disconnect)
                            .setPrimaryBtnVisible(true)
                            .setButtonSecondary(R.string.cancel)
                            .setSecondaryBtnVisible(true)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    // The primary button asks the presenter to disconnect; the
                                    // secondary button has no action here.
                                    mPresenter.disconnectCamera(true);
                                }

                                @Override
                                public void onBtnSecondaryClicked() {

                                }
                            });
                }
                if (!mDisconnectDialog.isAdded()) {
                    mDisconnectDialog.show(getSupportFragmentManager(), TAG_DIALOG_DISCONNECT_CONFIRM);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        Intent intent = getIntent();
        // Missing extras fall back to -1 and true. Because remove hands the listener over only
        // once, a recreated activity with the same intent finds no listener in the map.
        int eventId = intent.getIntExtra(KEY_EVENT_ID, -1);
        boolean finishWhenConnectOtherwise = intent.getBooleanExtra(KEY_FINISH_WHEN_CONNECTED_OTHERWISE, true);

        // The presenter is created before the permission request, so onStart and
        // onRequestPermissionsResult can call it.
        mPresenter = new bleConnectPresenter(this, finishWhenConnectOtherwise, sListenerMap.remove(eventId));
        mPresenter.start();

        // 检测是否具有相关权限
        if (!FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION_CODE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 检测是否具有相关权限
        if (FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
            mPresenter.startScan();
        }
    }

    @Override
    protected void onStop() {
        // When finishing, finish() has already destroyed the presenter, so it is not asked to stop
        // scanning afterwards.
        if (!isFinishing()) {
            mPresenter.stopScan();
        }

        super.onStop();
    }

    @Override
    protected void onDestroyByFrameworks() {
        if (!isFinishing()) {
            mPresenter.destroy();
        }
        super.onDestroyByFrameworks();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Rechecks Bluetooth and GPS each time the window regains focus, so changes made while
        // another window was in front are picked up.
        if (hasFocus) {
            mPresenter.checkBleAndGps();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            boolean granted = true;
            // Every result must be granted. An empty grantResults array leaves granted true and
            // starts the scan.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                mPresenter.startScan();
            } else {
                mPresenter.onNoSystemPermission();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The presenter is released here when finishing; onDestroyByFrameworks covers a destroy
        // without finish().
        mPresenter.destroy();
    }

    @Override
    public void setGpsTipVisible(boolean visible) {
        mOpenGpsTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPresenter(BleConnectContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void updateDataList(List<BleConnectAdapter.ConnectCameraData> dataList) {
        mDataList = dataList;
        mAdapter.updateData(mDataList);
    }

    @Override
    public void showAuthorizationDialog(String cameraName) {
        // One dialog instance is created lazily and reused. Its type and device name are updated
        // before each show, and isAdded keeps it from being shown twice.
        if (mBleConnectDialog == null) {
            mBleConnectDialog = new BleConnectDialog();
            mBleConnectDialog.setCheckAuthorizationDialogListener(this);
        }

        mBleConnectDialog.setType(BleConnectDialog.Type.AUTHORIZATION);
        mBleConnectDialog.setDeviceName(cameraName);
        if (!mBleConnectDialog.isAdded()) {
            mBleConnectDialog.show(getFragmentManager(), TAG_DIALOG_CHECK_AUTHORIZATION);
        }
    }

    @Override
    public void dismissDialog() {
        // dismissAllowingStateLoss lets this run after the activity's state has been saved, when a
        // plain dismiss would throw.
        if (mBleConnectDialog != null && mBleConnectDialog.isAdded()) {
            mBleConnectDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDialogCancel() {
        // Only a cancel of the authorization dialog is reported to the presenter; cancels of other
        // dialog types are ignored.
        if (mBleConnectDialog.getType() == BleConnectDialog.Type.AUTHORIZATION) {
            mPresenter.onCheckAuthorizationDialogCancel();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

}
