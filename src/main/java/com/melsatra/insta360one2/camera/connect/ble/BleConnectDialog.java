/*
 * A full-screen dialog fragment that shows one of two faces, chosen by mType. The AUTHORIZATION
 * face shows a prompt naming the device. The CONNECTING face shows a progress message. Setters may
 * be called before the view exists. They only store the value, and updateUI applies it once the
 * fragment is resumed. Both buttons, and a system cancel, end in one onDialogCancel call to the
 * registered listener.
 */
package com.melsatra.insta360one2.camera.connect.ble;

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

public class BleConnectDialog extends DialogFragment {

    public interface IConnectCameraDialogListener {
        void onDialogCancel();
    }

    public enum Type {
        AUTHORIZATION, CONNECTING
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
        // The dialog uses a custom style.
        Dialog dialog = new Dialog(getActivity(), R.style.CheckAuthorizationConfirmDialog);
        switch (mType) {
            case CONNECTING:
                dialog.setCancelable(false);
                break;
            case AUTHORIZATION:
                dialog.setCancelable(true);
                break;
            default:
                break;
        }
        dialog.setCancelable(true);
        // Touching outside the dialog never cancels it. The back key does cancel it, since
        // cancelable is left true, and that cancel reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Immersive sticky mode with a hidden navigation bar keeps the system bars out of the way,
        // and MATCH_PARENT in both directions makes the window fill the screen.
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_connect_camera, container, false);
        mConnectText = (TextView) view.findViewById(R.id.dialog_connect_camera_tv_connecting);
        mTextTitle = (TextView) view.findViewById(R.id.dialog_connect_camera_title);
        mTextContent = (TextView) view.findViewById(R.id.dialog_connect_camera_content);
        mBtn = (TextView) view.findViewById(R.id.dialog_connect_camera_btn);
        mBtn2 = (TextView) view.findViewById(R.id.dialog_connect_camera_btn2);

        mAuthorizationLayout = (LinearLayout) view.findViewById(R.id.dialog_connect_camera_authorization);
        mConnectingLayout = (LinearLayout) view.findViewById(R.id.dialog_connect_camera_connecting);

        mTextTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.check_authorization_camera_authorize_title));
        // The device name is formatted into the body string. If it is still null at this point,
        // updateUI formats the body again later with the current name.
        mTextContent.setText(FrameworksStringUtils.getInstance().getString(R.string.check_authorization_camera_authorize_body, mDeviceName));
        mBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        mBtn2.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        mConnectText.setText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_connect_connecting));

        // The button dismisses the dialog and then notifies the listener. A plain dismiss does not
        // trigger onCancel, so the listener is called only once.
        mBtn.setOnClickListener(v -> {
            BleConnectDialog.this.dismiss();
            if (mCheckAuthorizationDialogListener != null) {
                mCheckAuthorizationDialogListener.onDialogCancel();
            }
        });
        // The second button behaves the same as the first, one on each layout face, so either face
        // can be closed.
        mBtn2.setOnClickListener(v -> {
            BleConnectDialog.this.dismiss();
            if (mCheckAuthorizationDialogListener != null) {
                mCheckAuthorizationDialogListener.onDialogCancel();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the type and name that were stored while the fragment was not resumed, such as
        // values set before show().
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

    public void updateUI() {
        // Before the fragment resumes, the views may not exist yet. The stored fields are applied
        // on the next onResume instead.
        if (!isResumed()) {
            return;
        }
        switch (mType) {
            case AUTHORIZATION:
                mAuthorizationLayout.setVisibility(View.VISIBLE);
                mConnectingLayout.setVisibility(View.GONE);
                // The body is formatted again on every update, so a device name set after the view
                // was created still appears.
                mTextContent.setText(FrameworksStringUtils.getInstance().getString(R.string.check_authorization_camera_authorize_body, mDeviceName));
                break;
            case CONNECTING:
                mAuthorizationLayout.setVisibility(View.GONE);
                mConnectingLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setCheckAuthorizationDialogListener(IConnectCameraDialogListener listener) {
        mCheckAuthorizationDialogListener = listener;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
        // Refreshes the text immediately only if the dialog is already resumed; otherwise onResume
        // picks up the name.
        updateUI();
    }

    public void setType(Type type) {
        // The new type is stored first, so both the cancelable switch and updateUI below act on
        // it.
        mType = type;
        Dialog dialog = getDialog();
        if (dialog != null) {
            switch (mType) {
                case CONNECTING:
                    dialog.setCancelable(true);
                    break;
                case AUTHORIZATION:
                    dialog.setCancelable(true);
                    break;
                default:
                    break;
            }
        }
        // The layout switches to the new face immediately when resumed, or on the next onResume
        // otherwise.
        updateUI();
    }

    public Type getType() {
        return mType;
    }

}
