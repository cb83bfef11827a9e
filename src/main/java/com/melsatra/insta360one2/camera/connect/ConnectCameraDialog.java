/*
 * Shows a full-screen dialog with one of two panels while a camera is being linked. The
 * authorization panel has a title, a body naming the device and a cancel button; the connecting
 * panel has a status text and its own cancel button. Callers set the device name, type and
 * listener. Each setter that changes what is shown calls updateUI, which touches the views only
 * once the fragment is resumed, and onResume calls it again so earlier values are applied. Both
 * buttons and a cancel of the dialog itself report to the listener's onDialogCancel.
 */
package com.melsatra.insta360one2.camera.connect;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360one2.R;

public class ConnectCameraDialog extends DialogFragment {

    /**
     * Chooses which panel updateUI makes visible; mType starts as AUTHORIZATION.
     */
    public enum Type {
        AUTHORIZATION,
        CONNECTING,
    }

    /**
     * Told when the user backs out, whether by either button or by the dialog being cancelled.
     */
    public interface IConnectCameraDialogListener {
        void onDialogCancel();
    }

    private TextView mConnectText;
    private TextView mTextTitle;
    private TextView mTextContent;
    private TextView mBtn;
    private TextView mBtn2;
    private LinearLayout mAuthorizationLayout;
    private LinearLayout mConnectingLayout;
    private IConnectCameraDialogListener mCheckAuthorizationDialogListener;
    private String mDeviceName;
    private Type mType = Type.AUTHORIZATION;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CheckAuthorizationConfirmDialog);
        switch (mType) {
            case AUTHORIZATION:
                dialog.setCancelable(true);
                break;
            case CONNECTING:
                dialog.setCancelable(false);
                break;
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // The window is stretched to MATCH_PARENT in both directions and asked to hide the
        // navigation bar with sticky immersive mode, so the dialog covers the whole screen.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_connect_camera,container,false);
        mConnectText = ((TextView) view.findViewById(R.id.dialog_connect_camera_tv_connecting));
        mTextTitle = ((TextView) view.findViewById(R.id.dialog_connect_camera_title));
        mTextContent = ((TextView) view.findViewById(R.id.dialog_connect_camera_content));
        mBtn = ((TextView) view.findViewById(R.id.dialog_connect_camera_btn));
        mBtn2 = ((TextView) view.findViewById(R.id.dialog_connect_camera_btn2));
        mAuthorizationLayout = (LinearLayout) view.findViewById(R.id.dialog_connect_camera_authorization);
        mConnectingLayout = (LinearLayout) view.findViewById(R.id.dialog_connect_camera_connecting);

        // The body is set again in updateUI, so a device name given after inflation still reaches
        // the text.
        mTextTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.check_authorization_camera_authorize_title));
        mTextContent.setText(FrameworksStringUtils.getInstance().getString(R.string.check_authorization_camera_authorize_body, mDeviceName));
        mBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        mBtn2.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        mConnectText.setText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_connect_connecting));

        // Dismisses first, then notifies; DialogFragment.dismiss does not route through onCancel,
        // so the listener hears this click once.
        mBtn.setOnClickListener(v -> {
            dismiss();
            if (mCheckAuthorizationDialogListener != null) {
                mCheckAuthorizationDialogListener.onDialogCancel();
            }
        });

        mBtn2.setOnClickListener(v -> {
            dismiss();
            if (mCheckAuthorizationDialogListener != null) {
                mCheckAuthorizationDialogListener.onDialogCancel();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mCheckAuthorizationDialogListener != null) {
            mCheckAuthorizationDialogListener.onDialogCancel();
        }
    }

    /**
     * The view fields exist only after onCreateView, so this returns early until the fragment is
     * resumed; onResume calls it again, so a type or name set before then is still applied.
     */
    public void updateUI() {
        if (!isResumed()) {
            return;
        }
        switch (mType) {
            case AUTHORIZATION:
                mAuthorizationLayout.setVisibility(View.VISIBLE);
                mConnectingLayout.setVisibility(View.GONE);
                mTextContent.setText(FrameworksStringUtils.getInstance().getString(R.string.check_authorization_camera_authorize_body, mDeviceName));
                break;
            case CONNECTING:
                mAuthorizationLayout.setVisibility(View.GONE);
                mConnectingLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setCheckAuthorizationDialogListener(IConnectCameraDialogListener checkAuthorizationDialogListener) {
        mCheckAuthorizationDialogListener = checkAuthorizationDialogListener;
    }

    /**
     * Stores the name and refreshes the body, which only happens if the fragment is already
     * resumed.
     */
    public void setDeviceName(String DeviceName) {
        this.mDeviceName = DeviceName;
        updateUI();
    }

    /**
     * Before onCreateDialog has run, getDialog returns null and only mType is kept; the existing
     * dialog, when present, is made cancelable in both cases before refreshing.
     */
    public void setType(Type type) {
        mType = type;
        Dialog mDialog = getDialog();
        if (mDialog != null) {
            switch (type) {
                case AUTHORIZATION:
                    mDialog.setCancelable(true);
                    break;
                case CONNECTING:
                    mDialog.setCancelable(true);
                    break;
            }
        }
        updateUI();
    }

    public Type getType() {
        return mType;
    }
}
