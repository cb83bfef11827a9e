/*
 * Builds a confirmation dialog with a title, a description and confirm/cancel buttons, configured
 * through chainable setters that only store values in fields. showDialog copies the stored values
 * onto the views and then calls show, so setters take effect only if they run before showDialog.
 * Each button dismisses the dialog first and then notifies the listener, if one is set. Touches
 * outside the dialog do not close it.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

/**
 * 提示弹框
 */
public class ComponentConfirmDialog extends Dialog {
    /**
     * Optional; both button handlers check it for null before calling it.
     */
    private OnComponentConfirmDialogListener mOnComponentConfirmDialogListener;

    private String mTitle;
    private String mDesc;

    private final TextView mTvTitle;
    private final TextView mTvDesc;
    private final TextView mTvConfirm;
    private final TextView mTvCancel;

    /**
     * -1 marks a colour as not set, and showDialog then leaves the layout's colour in place.
     */
    private int mConfirmTextColor = -1;
    private int mConcelTextColor = -1;
    private String mCancelText;
    private String mConfirmText;
    /**
     * True by default, so the cancel button shows unless setCancelVisible(false) is called.
     */
    private boolean mCancelVisible = true;

    public interface OnComponentConfirmDialogListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * The layout is inflated without a parent and becomes the content view at the end of the
     * constructor.
     */
    public ComponentConfirmDialog(@NonNull Context context) {
        super(context, R.style.air_component_confirm_dialog);

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_component, null);

        // These lookups return the same views later stored in mTvConfirm and mTvCancel. They set
        // default labels that showDialog replaces only when setConfirmText or setCancelText was
        // given non-empty text.
        TextView confirm = v.findViewById(R.id.dialog_air_component_confirm_tv_confirm);
        confirm.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));

        TextView cancel = v.findViewById(R.id.dialog_air_component_confirm_tv_cancel);
        cancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        mTvTitle = v.findViewById(R.id.dialog_air_component_confirm_tv_title);
        mTvDesc = v.findViewById(R.id.dialog_air_component_confirm_tv_desc);

        mTvConfirm = v.findViewById(R.id.dialog_air_component_confirm_tv_confirm);
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the callback, so the listener runs after the dialog has
                // been dismissed.
                dismissDialog();
                if (mOnComponentConfirmDialogListener != null) {
                    mOnComponentConfirmDialogListener.onConfirm();
                }
            }
        });

        mTvCancel = v.findViewById(R.id.dialog_air_component_confirm_tv_cancel);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (mOnComponentConfirmDialogListener != null) {
                    mOnComponentConfirmDialogListener.onCancel();
                }
            }
        });

        // The minimum width is getScreenSize()[0] minus dp2px(80). For example, 1080 and 240 give
        // a minimum width of 840.
        v.setMinimumWidth(FrameworksSystemUtils.getScreenSize()[0] - FrameworksSystemUtils.dp2px(80.0F));

        // Outside touches no longer close the dialog; Dialog's default back-key cancelling is left
        // unchanged.
        setCanceledOnTouchOutside(false);
        setContentView(v);
    }

    /**
     * Like every setter below, this stores the value and returns this for chaining; the views
     * change only in showDialog.
     */
    public ComponentConfirmDialog setOnComponentConfirmDialogListener (OnComponentConfirmDialogListener listener) {
        mOnComponentConfirmDialogListener = listener;
        return this;
    }

    public ComponentConfirmDialog setTitle (String text) {
        mTitle = text;
        return this;
    }

    public ComponentConfirmDialog setDescription (String desc) {
        mDesc = desc;
        return this;
    }

    public ComponentConfirmDialog setConfirmTextColor (int color) {
        mConfirmTextColor = color;
        return this;
    }

    public ComponentConfirmDialog setCancelTextColor (int color) {
        mConcelTextColor = color;
        return this;
    }

    public ComponentConfirmDialog setConfirmText (String text) {
        mConfirmText = text;
        return this;
    }

    public ComponentConfirmDialog setCancelText (String text) {
        mCancelText = text;
        return this;
    }

    public ComponentConfirmDialog setCancelVisible (boolean visible) {
        mCancelVisible = visible;
        return this;
    }

    public ComponentConfirmDialog showDialog () {
        // A null or "" title is skipped, so the text already in the layout stays.
        if (mTitle != null && !mTitle.equals("")) {
            mTvTitle.setText(mTitle);
        }

        // The description is filled and made visible only when it is non-empty.
        if (mDesc != null && !mDesc.equals("")) {
            mTvDesc.setText(mDesc);
            mTvDesc.setVisibility(View.VISIBLE);
        }

        if (mConfirmTextColor != -1) {
            mTvConfirm.setTextColor(mConfirmTextColor);
        }

        if (mConcelTextColor != -1) {
            mTvCancel.setTextColor(mConcelTextColor);
        }

        if (mCancelText != null && !mCancelText.equals("")) {
            mTvCancel.setText(mCancelText);
        }

        // Applied on every call, unlike the text fields, which change only for non-empty values.
        mTvCancel.setVisibility(mCancelVisible ? View.VISIBLE : View.GONE);

        if (mConfirmText != null && !mConfirmText.equals("")) {
            mTvConfirm.setText(mConfirmText);
        }

        // show runs after all view updates, so the dialog first appears with its final content.
        show();
        return this;
    }

    /**
     * Both button handlers close the dialog through this wrapper.
     */
    public void dismissDialog () {
        dismiss();
    }
}
