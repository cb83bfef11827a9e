/*
 * Shows a live-stream link, given through setUrl, in a dialog and copies it to the clipboard with
 * a short toast inside the dialog. The link survives recreation because onSaveInstanceState writes
 * it and onCreateView reads it back only when setUrl was not called on the new instance.
 * onCreateDialog supplies a styled dialog that ignores outside touches, and both the close and
 * cancel buttons dismiss it.
 */
package com.melsatra.insta360one2.live.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.ui.view.toast.ToastView;
import com.melsatra.insta360one2.R;

public class LiveInfoDialog extends DialogFragment {

    private String url;
    /**
     * Created in onCreateView and used by copy to remove the toast after a delay.
     */
    private Handler mHandler;
    TextView tvUrl;
    LinearLayout mLlToast;
    /**
     * Non-null while a copy toast is showing; copy uses this to avoid stacking toasts.
     */
    private ToastView mToastView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.dialog_live_info, container, false);
        ((TextView)root.findViewById(R.id.dialog_live_info_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_to_link));
        ((TextView)root.findViewById(R.id.dialog_live_info_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.broadcast_share_content));
        ((TextView)root.findViewById(R.id.live_dialog_url)).setText(FrameworksStringUtils.getInstance().getString(R.string.dgts__digits_com_settings_url));
        ((TextView)root.findViewById(R.id.live_dialog_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.close_btn));
        tvUrl = root.findViewById(R.id.live_dialog_url);
        mLlToast = root.findViewById(R.id.live_info_air_toast_container);
        root.findViewById(R.id.live_dialog_air_confirm_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.findViewById(R.id.live_dialog_copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy();
            }
        });
        root.findViewById(R.id.live_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A url set through setUrl wins over saved state; the saved value is used only when none
        // was set.
        if (url == null && savedInstanceState != null) {
            url = savedInstanceState.getString("live_info_url");
        }
        tvUrl.setText(url);
        mHandler = new Handler();
        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreateView.
        outState.putString("live_info_url", url);
    }

    /**
     * The clipboard is written on every tap, but a toast is added only when none is showing; the
     * delayed removal clears mToastView, so taps at 0 s and 1 s give one toast, which disappears
     * at 3 s, and a later tap shows a new one.
     */
    private void copy() {
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(url);
        InstaToast toast = new InstaToast().setInfoText(R.string.copy_link);
        if (mToastView != null) {
            return;
        }
        mToastView = new ToastView(getContext());
        mToastView.setToast(toast, InstaToast.ToastTheme.light, new ToastView.IOnClickToastIconListener() {
            @Override
            public void onClick(InstaToast toast) {

            }
        });
        mLlToast.addView(mToastView);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mToastView != null) {
                    mLlToast.removeView(mToastView);
                    mToastView = null;
                }
            }
        }, 3000);
    }
}
