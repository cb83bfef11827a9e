/*
 * Runs a gyro-calibration screen as a four-state machine: the activity registers itself as the
 * camera singleton's calibration callback, the Next button moves Init to Calibrating and triggers
 * calibrateGyro, and the camera's result code moves it to success or failure. Each state change is
 * followed by updateUI, which is the only place the views are rewritten. A main-thread
 * camera-status event closes the screen when the camera goes absent, and a RESULT_OK return from
 * the connect request starts calibration directly.
 */
package com.melsatra.insta360one2.setting.gyrocalibration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.utils.One2AppConstants;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingGyroCalibrationActivity extends FrameworksActivity implements
        One2Camera.IOne2CameraCalibrateGyroCallback {

    /**
     * Request code matched in onActivityResult; results for any other request code are ignored.
     */
    private static final int REQUEST_CODE_FOR_CAMERA_CONNECT_ACTIVITY = 100;

    /**
     * Flow is Init, then Calibrating, then CalibrateSuccess or CalibrateFail; nothing in this
     * class moves back to Init.
     */
    private enum State {
        Init,
        Calibrating,
        CalibrateSuccess,
        CalibrateFail,
    }

    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private Button mBtnNext;
    private Button mBtnCancel;

    /**
     * Current step, read by the Next click handler and by updateUI, so it must be assigned before
     * updateUI is called.
     */
    private State mState;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingGyroCalibrationActivity.class));
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_gyro_calibration);
        mIvIcon = (ImageView) findViewById(R.id.setting_gyro_calibration_activity_iv_icon);
        mTvTitle = (TextView) findViewById(R.id.setting_gyro_calibration_activity_tv_title);
        mTvDesc = (TextView) findViewById(R.id.setting_gyro_calibration_activity_tv_desc);
        mBtnNext = (Button) findViewById(R.id.setting_gyro_calibration_activity_btn_next);
        mBtnCancel = (Button) findViewById(R.id.setting_gyro_calibration_activity_btn_cancel);

        // The views must be bound above before this call, because updateUI dereferences them.
        mState = State.Init;
        updateUI();
        initData();
    }

    private void initData() {
        // Registers this activity so onOne2CameraCalibrateGyroResult receives the outcome of
        // calibrateGyro.
        One2Camera.getInstance().setOne2CameraCalibrateGyroCallback(this);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calibrating has no case, so a click in that state is ignored; the button is also
                // invisible then.
                switch (mState) {
                    case Init:
                        // If the camera is not ready, the click does nothing and the screen stays
                        // in Init.
                        if (One2Camera.getInstance().isReady()) {
                            // State and UI change before the calibrate call, so both buttons are
                            // already hidden while calibration runs.
                            mState = State.Calibrating;
                            updateUI();
                            One2Camera.getInstance().calibrateGyro();
                        }
                        break;
                    case CalibrateSuccess:
                    case CalibrateFail:
                        finish();
                        break;
                }
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onOne2CameraCalibrateGyroResult(int result) {
        // Zero means success; any other code, such as 1 or -1, is treated as failure.
        if (result == 0) {
            mState = State.CalibrateSuccess;
        } else {
            mState = State.CalibrateFail;
        }
        updateUI();
    }

    private void updateUI() {
        switch (mState) {
            // Init is only set at creation, so this branch sets texts only and leaves visibilities
            // as inflated from the layout.
            case Init:
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_start_title));
                mTvDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_start_description));
                mBtnNext.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_start_next));
                mBtnCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_start_cancel));
                break;
            // Success and failure differ only in title: the description is removed with GONE, Next
            // is shown again as a finish button, and Cancel is hidden with INVISIBLE so it keeps
            // its space.
            case CalibrateSuccess:
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrate_success_title));
                mTvDesc.setVisibility(View.GONE);
                mBtnNext.setVisibility(View.VISIBLE);
                mBtnNext.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrate_finish));
                mBtnCancel.setVisibility(View.INVISIBLE);
                break;
            case CalibrateFail:
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrate_fail_title));
                mTvDesc.setVisibility(View.GONE);
                mBtnNext.setVisibility(View.VISIBLE);
                mBtnNext.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrate_finish));
                mBtnCancel.setVisibility(View.INVISIBLE);
                break;
            // Both buttons are hidden, so the user can neither restart nor cancel until the result
            // callback arrives.
            case Calibrating:
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrating_title));
                mTvDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrating_description));
                mBtnNext.setVisibility(View.INVISIBLE);
                mBtnCancel.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Delivered on the main thread; only the ABSENT status acts, closing the screen when it is in
     * the foreground.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            switch (One2Camera.getInstance().getCameraStatus()) {
                case ABSENT:
                    if (isActivityForeground()) {
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Follows the Init click path but without the isReady check.
        if (requestCode == REQUEST_CODE_FOR_CAMERA_CONNECT_ACTIVITY && resultCode == RESULT_OK) {
            mState = State.Calibrating;
            updateUI();
            One2Camera.getInstance().calibrateGyro();
        }
    }

}
