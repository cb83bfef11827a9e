/*
 * Shows a non-cancelable dialog for a camera whose activation failed because of its region, with a
 * title and description chosen by the phone's network state. Pressing confirm re-checks the
 * network, opens the Intercom messenger only when an ordinary network is available, and redraws
 * the texts. mStatus picks which views updateUI shows, and mNetWorkStatus picks the strings in
 * getTitle and getDesc, so both must be set before updateUI runs.
 */
package com.melsatra.insta360one2.camera.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;

import io.intercom.android.sdk.Intercom;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dialog for a camera activation region error. It registers with EventBus in show and unregisters
 * in dismiss or onDestroy. It closes itself when the camera becomes absent.
 */
public class One2CameraCheckActivationDialog extends DialogFragment{
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private ImageView mImageViewStatus;
    private ProgressBar mProgressBar;
    private Button mButtonConfirm;
    private Button mButtonCancel;

    private LinearLayout mDialogContent;

    private Status mStatus;
    private NetWorkStatus mNetWorkStatus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up before the first updateUI call below, because updateUI writes to
        // all of them.
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_camera_check_activation, container, false);
        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_description);
        mImageViewStatus = (ImageView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_status);
        mProgressBar = (ProgressBar) mDialogContent.findViewById(R.id.dialog_camera_check_activation_progress);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_camera_check_activation_confirm);
        mButtonCancel = (Button) mDialogContent.findViewById(R.id.dialog_camera_check_activation_cancel);
        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_icon);

        // Only the confirm button is used, and the cancel button stays hidden for the dialog's
        // lifetime.
        mButtonCancel.setVisibility(View.GONE);

        // Because the dialog is not cancelable, the back button does not close it; it closes only
        // through dismiss, as on the camera-absent event.
        setCancelable(false);

        mButtonConfirm.setOnClickListener(v -> {
            // A connected network reached through the camera's Wi-Fi access point gives
            // CameraWifi, and no network gives NONE. Any other connected case gives Available and
            // opens the Intercom messenger.
            if (FrameworksSystemUtils.isNetWorkAvailable(One2Application.getInstance()) && One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_AP) {
                    mNetWorkStatus = NetWorkStatus.CameraWifi;
                }else if (!FrameworksSystemUtils.isNetWorkAvailable(One2Application.getInstance())) {
                    mNetWorkStatus = NetWorkStatus.NONE;
                }else {
                    mNetWorkStatus = NetWorkStatus.Available;
                    Intercom.client().displayMessenger();
            }
                // Redraws the title and description for the newly chosen network state.
                updateUI();
        });
        // These defaults apply before the first draw: the region-error layout with the Available
        // texts.
        mStatus = Status.ACTIVATE_ERROR_REGION;
        mNetWorkStatus = NetWorkStatus.Available;

        updateUI();

        return mDialogContent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        // Touching outside the dialog does not close it either.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // EventBus throws when a subscriber registers twice, so a repeated show registers only
        // once.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // Adds the fragment synchronously and allows state loss, so the dialog can still appear
        // after the host has saved its state.
        manager.beginTransaction().add(this, tag).commitNowAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Unregisters first so that no camera event reaches a dismissed dialog, then removes it
        // while allowing state loss.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Covers a dialog that is destroyed without dismiss being called; the check skips the
        // unregister when dismiss has already done it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void updateUI() {
        // ACTIVATE_ERROR_REGION is the only status, so this case always runs. It shows the title,
        // icon, description and confirm button, while the status image (set to the failure icon)
        // and the progress bar stay hidden.
        switch (mStatus) {
            case ACTIVATE_ERROR_REGION:
                mTextViewTitle.setVisibility(View.VISIBLE);
                mTextViewTitle.setText(getTitle());
                mImageViewIcon.setVisibility(View.VISIBLE);
                mImageViewIcon.setImageResource(R.drawable.dialog_ic_problem_old);
                mTextViewDescription.setVisibility(View.VISIBLE);
                mTextViewDescription.setText(getDesc());
                mImageViewStatus.setVisibility(View.GONE);
                mImageViewStatus.setImageResource(R.drawable.ic_camera_active_fail);
                mProgressBar.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.active_fail_btn_title_service));
                break;
        }
    }

    private String getTitle() {
        switch (mNetWorkStatus) {
            case CameraWifi:
                return FrameworksStringUtils.getInstance().getString(R.string.active_region_error_title_camera_wifi);
            case NONE:
                // The NONE title takes -9998 as its format argument.
                return FrameworksStringUtils.getInstance().getString(R.string.active_region_error_title_no_network, -9998);
            case Available:
                return FrameworksStringUtils.getInstance().getString(R.string.active_region_error_title_network_available);
            // No current value reaches this branch, since all three are listed; it repeats the
            // Available title.
            default:
                return FrameworksStringUtils.getInstance().getString(R.string.active_region_error_title_network_available);
        }
    }

    private String getDesc() {
        switch (mNetWorkStatus) {
            // CameraWifi and Available share one description, and only NONE gets the network
            // description.
            case CameraWifi:
            case Available:
                return FrameworksStringUtils.getInstance().getString(R.string.active_region_error_desc);
            case NONE:
                return FrameworksStringUtils.getInstance().getString(R.string.active_region_error_desc_network);
            default:
                return FrameworksStringUtils.getInstance().getString(R.string.active_region_error_desc);
        }
    }

    /**
     * Runs on the main thread, where view and fragment calls are allowed. The dialog closes only
     * when the event id is -100 and the camera reports ABSENT, and dismiss also unregisters it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChange(CameraStatusChangeEvent event){
        if (event.getEventId() == -100
                && One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.ABSENT) {
            dismiss();
        }
    }

    private enum Status{
        ACTIVATE_ERROR_REGION,
    }

    private enum NetWorkStatus{
        CameraWifi,
        NONE,
        Available,

    }
}
