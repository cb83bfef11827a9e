/*
 * Screen that lists cameras found by scanning and lets the user connect to or disconnect from one,
 * split into this view and ConnectCameraPresenter. Adapter clicks and dialog events go to the
 * presenter, and the presenter pushes back the list through updateDataList and drives the
 * authorization, connecting and tutorial screens. Scanning starts in onStart only when location
 * permissions are already held, or later from the permission result, and stops in onStop unless
 * the activity is finishing. finish hands the presenter to destroy. On connect success, a caller
 * that launched this for result with a known origin receives RESULT_OK.
 */
package com.melsatra.insta360one2.camera.connect;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.onecamera.camerarequest.WifiInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ConnectCameraActivity extends FrameworksActivity implements ConnectCameraContract.IView,
        ConnectCameraDialog.IConnectCameraDialogListener {

    /**
     * Matched in onRequestPermissionsResult; results carrying any other code are ignored.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;

    /**
     * The authorization and connecting states share one dialog instance, so both are shown under
     * this tag.
     */
    private static final String TAG_DIALOG_CHECK_AUTHORIZATION = "tag_dialog_connect_fail";
    private static final String TAG_DIALOG_CONNECT_SUCCESS = "tag_dialog_connect_success";
    private static final String TAG_DIALOG_DISCONNECT_CONFIRM = "tag_dialog_disconnect_confirm";

    /**
     * Intent extra holding a FromActivity. Only launchForResult sets it, and onConnectSuccess
     * reads it.
     */
    private static final String KEY_FROM_ACTIVITY = "key_From_activity";

    /**
     * 从哪个Activity跳转过来，以便区分不同Activity连接成功的返回事件
     */
    public enum FromActivity {
        SettingGyroCalibration,
    }


    /**
     * Both must be granted: a single denial in the result array sends the presenter
     * onNoSystemPermission instead of starting a scan.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private HeaderBar mHeaderBar;
    private RecyclerView mRecyclerView;
    private TextView mCameraNotFind;
    private ConnectCameraAdapter mAdapter;
    /**
     * Replaced wholesale by updateDataList, and the adapter is given this same list reference.
     */
    private List<ConnectCameraAdapter.ConnectCameraData> mDataList = new ArrayList<>();
    private ConnectCameraContract.IPresenter mPresenter;
    /**
     * Created on the first disconnect click and reused afterwards, so its title keeps the device
     * name from that first click.
     */
    private ConfirmDialog mDisconnectDialog;
    /**
     * One dialog reused for both the authorization and connecting states; onDialogCancel reads its
     * current type to pick the presenter callback.
     */
    private ConnectCameraDialog mConnectCameraDialog;


    //CameraNotFind tv点击后打开连接教程页
    private class CameraNotFindClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            // Colors the whole link text. super is not called, so the base class's default link
            // color and underline are not applied.
            ds.setColor(Color.parseColor("#FFF7B300"));
        }

        @Override
        public void onClick(View widget) {
            ConnectCameraTutorialActivity.launch(ConnectCameraActivity.this);
        }
    }


    /**
     * Plain launch with no origin extra, so onConnectSuccess sets no result before finishing.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ConnectCameraActivity.class);
        context.startActivity(intent);
    }

    /**
     * The origin enum is stored as a serializable extra; onConnectSuccess reads it back to decide
     * whether to set RESULT_OK.
     */
    public static void launchForResult(Activity activity, FromActivity fromActivity, int requestCode) {
        Intent intent = new Intent(activity, ConnectCameraActivity.class);
        intent.putExtra(KEY_FROM_ACTIVITY, fromActivity);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_camera);
        mHeaderBar = (HeaderBar) findViewById(R.id.headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.connect_camera_rv);
        mCameraNotFind = (TextView) findViewById(R.id.connect_camera_not_find_tv);
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_select_camera));
        mAdapter = new ConnectCameraAdapter();
        mAdapter.setOnCameraSelectedListener(new ConnectCameraAdapter.IOnCameraSelectedListener() {
            @Override
            public void onCameraSelected(ConnectCameraAdapter.ConnectCameraData data) {
                // Only rows not marked connected reach here; the adapter routes connected rows to
                // onDisconnectedClick.
                mPresenter.connectCamera(data.mScanResult);
            }

            @Override
            public void onDisconnectedClick(ConnectCameraAdapter.ConnectCameraData data) {
                if (mDisconnectDialog == null) {
                    mDisconnectDialog = new ConfirmDialog()
                            .setTitle(FrameworksStringUtils.getInstance()
                                    .getString(R.string.connect_camera_disconnect_or_not, data.mScanResult.getDevice().getName()))
                            .setTitleVisible(true)
                            .setDescriptionVisible(false)
                            .setBtnPrimaryText(R.string.connect_camera_disconnect)
                            .setPrimaryBtnVisible(true)
                            .setButtonSecondary(R.string.cancel)
                            .setSecondaryBtnVisible(true)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    mPresenter.disconnectCamera();
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                }
                            });
                }
                // Showing a fragment that is already added throws, so repeated clicks while the
                // dialog is open are ignored.
                if (!mDisconnectDialog.isAdded()) {
                    mDisconnectDialog.show(getSupportFragmentManager(), TAG_DIALOG_DISCONNECT_CONFIRM);
                }
            }

        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        SpannableString spannableString = new SpannableString(FrameworksStringUtils.getInstance()
                .getString(R.string.connect_camera_camera_not_find));
        // The span covers the entire text, so a tap anywhere on it opens the tutorial.
        spannableString.setSpan(new CameraNotFindClickableSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCameraNotFind.setText(spannableString);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        mCameraNotFind.setMovementMethod(LinkMovementMethod.getInstance());

        // The presenter is created and started before the permission check, so a startScan call
        // from onStart or from the permission result finds it set.
        mPresenter = new ConnectCameraPresenter(this);
        mPresenter.start();
        updateUI();

        // If permissions are missing, scanning waits for onRequestPermissionsResult, because the
        // check in the onStart that follows also fails.
        if (!FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
            // wifi scan StartScan maybe need get call coarse_location or fine_location
            // request dynamic call permission maybe get answer
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION_CODE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on each return to the foreground, restarting a scan that onStop stopped.
        if (FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
            // wifi scan StartScan maybe need call permission
            mPresenter.startScan();
        }
    }

    @Override
    protected void onStop() {
        // Skipped when finishing, since the overridden finish has already called the presenter's
        // destroy.
        if (!isFinishing()) {
            mPresenter.stopScan();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Starts true, so an empty grantResults (an interrupted request) also starts the scan.
            // For example, [GRANTED, DENIED] sets it to false and calls onNoSystemPermission.
            boolean isPermissionAllGet = true;
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_DENIED) {
                    isPermissionAllGet = false;
                    break;
                }
            }

            if (isPermissionAllGet) {
                // wifi scan StartScan maybe need call permission
                mPresenter.startScan();
            } else {
                // request permission denied
                mPresenter.onNoSystemPermission();
            }
            return;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Presenter teardown is tied to finish, so it also runs when onConnectSuccess finishes the
        // screen.
        mPresenter.destroy();
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void setPresenter(ConnectCameraContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void updateDataList(List<ConnectCameraAdapter.ConnectCameraData> dataList) {
        // Keeps the presenter's list reference rather than a copy, and hands the adapter that same
        // list.
        mDataList = dataList;
        mAdapter.updateData(mDataList);
    }

    @Override
    public void onConnectSuccess() {
        // Null when the screen was started through launch; then no result is set before finishing.
        FromActivity fromActivity = (FromActivity) getIntent().getSerializableExtra(KEY_FROM_ACTIVITY);
        if (fromActivity != null) {
            switch (fromActivity) {
                case SettingGyroCalibration:
                    // An origin without its own case falls to default and finishes with no result
                    // set.
                    setResult(RESULT_OK);
                    break;
                default:
                    break;
            }
        }

        finish();
    }

    @Override
    public void showAuthorizationDialog(String deviceName) {
        // Creation is shared with showConnectingDialog, and the cancel listener is wired once to
        // this activity.
        if (mConnectCameraDialog == null) {
            mConnectCameraDialog = new ConnectCameraDialog();
            mConnectCameraDialog.setCheckAuthorizationDialogListener(this);
        }
        // Type and name are set before the isAdded check, so an already showing dialog is not
        // shown again but still has its type updated for onDialogCancel.
        mConnectCameraDialog.setType(ConnectCameraDialog.Type.AUTHORIZATION);
        mConnectCameraDialog.setDeviceName(deviceName);
        if (!mConnectCameraDialog.isAdded()) {
            // Uses the platform fragment manager, while the disconnect dialog uses the support
            // one.
            mConnectCameraDialog.show(getFragmentManager(), TAG_DIALOG_CHECK_AUTHORIZATION);
        }
    }

    @Override
    public void showConnectingDialog() {
        if (mConnectCameraDialog == null) {
            mConnectCameraDialog = new ConnectCameraDialog();
            mConnectCameraDialog.setCheckAuthorizationDialogListener(this);
        }
        mConnectCameraDialog.setType(ConnectCameraDialog.Type.CONNECTING);
        if (!mConnectCameraDialog.isAdded()) {
            mConnectCameraDialog.show(getFragmentManager(), TAG_DIALOG_CHECK_AUTHORIZATION);
        }
    }


    @Override
    public void dismissDialog() {
        // The null check covers the case where no connection dialog was ever created.
        // dismissAllowingStateLoss avoids an exception if state was already saved.
        if (mConnectCameraDialog != null && mConnectCameraDialog.isAdded()) {
            mConnectCameraDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void showTutorial(WifiInfo wifiInfo, Integer errorCode, String errorText) {
        if (mConnectCameraDialog != null && mConnectCameraDialog.isAdded()) {
            mConnectCameraDialog.dismissAllowingStateLoss();
        }

        // 有 wifi 信息
        if (wifiInfo != null && wifiInfo.getSsid() != null && wifiInfo.getPwd() != null) {
            ConnectCameraWifiAPInfoActivity.launch(this, wifiInfo.getSsid(), wifiInfo.getPwd(), errorCode, errorText);
        }
        // 无 wifi 信息
        else {
            // errorCode is unboxed here, so this branch needs a non-null code; the Wi-Fi branch
            // passes it on boxed.
            ConnectCameraTutorialActivity.launch(this, errorCode.intValue(), errorText);
        }
    }

    @Override
    public void onDialogCancel() {
        // Only this dialog has this activity as its listener, and one of the show methods creates
        // it first, so it is non-null when this callback arrives.
        if (mConnectCameraDialog.getType() == ConnectCameraDialog.Type.AUTHORIZATION) {
            mPresenter.onCheckAuthorizationDialogCancel();
        } else if (mConnectCameraDialog.getType() == ConnectCameraDialog.Type.CONNECTING) {
            mPresenter.onConnectingDialogCancel();
        }
    }


}
