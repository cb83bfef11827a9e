/*
 * Builds a confirmation dialog fragment whose content, visibility flags, texts and listeners are
 * stored in fields by chainable setters and only pushed into the views by updateUI. onCreateView
 * inflates the frame, picks a two- or three-button row, looks up the views and calls updateUI
 * once, so setters called before showing take effect automatically. Setters called after the view
 * exists need a further updateUI call. Button clicks call the matching listener and then dismiss
 * the dialog. Cancelling the dialog, rather than dismissing it, goes to a separate back-cancel
 * listener.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;

public class ConfirmDialog extends DialogFragment {

    private static final Logger sLogger = Logger.getLogger(ConfirmDialog.class);
    private static final int CONTAINER_WIDTH_MARGIN_OF_SCREEN_SIZE_DP = 32;

    /**
     * Each listener may stay null; every click handler checks its field when the click happens, so
     * a listener set after updateUI still takes effect.
     */
    private ConfirmDialogLinkClickListener mConfirmDialogLinkClickListener;
    private ConfirmDialogButtonClickListener mConfirmDialogButtonClickListener;
    private ConfirmDialogCancelButtonClickListener mConfirmDialogCancelButtonClickListener;
    private ConfirmDialogBackCancelClickListener mConfirmDialogBackCancelClickListener;

    /**
     * Also serves as the marker updateUI checks to know the views have been created.
     */
    private FrameLayout mDialogContent;
    private LinearLayout mLlContainer;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private TextView mTextViewLink;
    private CheckBox mCheckbox;
    private FrameLayout mButtonContainer;
    private AppCompatTextView mBtnPrimary;
    private AppCompatTextView mBtnCancel;
    private AppCompatTextView mButtonSecondary;
    private ProgressBar mProgressBar;

    /**
     * Null means no icon was set, and updateUI then hides the icon view.
     */
    private Integer mIconResId = null;
    private String mTitleText = "";
    private boolean mIsTitleVisible = true;
    private String mDescriptionText = "";
    private boolean mIsDescriptionVisible = true;
    private String mLinkText = "";
    /**
     * The default texts are resolved through the FrameworksStringUtils singleton when the fragment
     * object is constructed.
     */
    private String mCheckBoxText = FrameworksStringUtils.getInstance().getString(R.string.not_show_tip);
    /**
     * Starts checked, but the checkbox is hidden until setCheckBoxVisible(true).
     */
    private boolean mIsCheckBoxChecked = true;
    private boolean mIsCheckBoxVisible = false;
    private String mBtnPrimaryText = FrameworksStringUtils.getInstance().getString(R.string.sure);
    private String mBtnCancelText = FrameworksStringUtils.getInstance().getString(R.string.cancel);
    /**
     * The secondary button defaults to the same cancel string as the optional cancel button.
     */
    private String mButtonSecondaryText = FrameworksStringUtils.getInstance().getString(R.string.cancel);
    private boolean mIsPrimaryBtnVisible = true;
    /**
     * False by default, so the two-button row layout is used unless the cancel button is
     * requested.
     */
    private boolean mIsCancelBtnVisible = false;
    private boolean mIsSecondaryBtnVisible = true;
    private boolean mIsProgressBarVisible = false;
    private boolean mIsDescriptionCenter = false;
    private boolean mIsButtonConfirmEnabled = true;
    private int mProgress = 0;

    /**
     * Fires only when the dialog is cancelled; button clicks go through dismiss(), so they never
     * reach the back-cancel listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mConfirmDialogBackCancelClickListener != null) {
            mConfirmDialogBackCancelClickListener.onBackCancelClicked();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setCanceledOnTouchOutside(false) keeps taps outside the dialog from cancelling it.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_confirm);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mDialogContent = (FrameLayout) inflater.inflate(R.layout.dialog, container, true);

        mButtonContainer = mDialogContent.findViewById(R.id.dialog_confirm_btn_container);
        View view;
        // The button row layout is chosen once, when the view is created, so setCancelBtnVisible
        // must be called before the dialog is shown; mBtnCancel is only looked up when this flag
        // is true at that moment. Turned on later, the row keeps its two buttons.
        if (mIsCancelBtnVisible) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_three_button, mButtonContainer, false);
        } else {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confrim_two_button, mButtonContainer, false);
        }
        // The row is inflated without attaching, so it gets layout params from mButtonContainer,
        // and is then added explicitly.
        mButtonContainer.addView(view);

        mLlContainer = mDialogContent.findViewById(R.id.dialog_confirm_ll_container);

        mImageViewIcon = mDialogContent.findViewById(R.id.dialog_confirm_iv_icon);
        mTextViewTitle = mDialogContent.findViewById(R.id.dialog_confirm_tv_title);
        mTextViewDescription = mDialogContent.findViewById(R.id.dialog_confirm_tv_description);
        mTextViewLink = mDialogContent.findViewById(R.id.dialog_air_confirm_tv_link);
        mCheckbox = mDialogContent.findViewById(R.id.dialog_confirm_checkbox);
        // Both row layouts must define the primary and secondary ids, since these lookups run for
        // either choice.
        mBtnPrimary = mButtonContainer.findViewById(R.id.dialog_confirm_btn_primary);
        mButtonSecondary = mButtonContainer.findViewById(R.id.dialog_confirm_btn_secondary);
        if (mIsCancelBtnVisible) {
            mBtnCancel = mButtonContainer.findViewById(R.id.dialog_confirm_btn_cancel);
        }
        mProgressBar = mDialogContent.findViewById(R.id.dialog_confirm_progress_bar);

        // Applies every value stored by the setters so far; later setter calls change only fields
        // until updateUI runs again.
        updateUI();

        setCancelable(false);

        return mDialogContent;
    }

    /**
     * Copies all stored fields into the views and re-registers the click listeners. Each call
     * replaces the earlier listeners instead of adding to them, so it can be repeated. It logs and
     * returns early if called before onCreateView.
     */
    public void updateUI() {
        if (mDialogContent == null) {
            sLogger.e("updateUi must be called after view created");
            return;
        }
        mBtnPrimary.setVisibility(mIsPrimaryBtnVisible ? View.VISIBLE : View.GONE);
        mButtonSecondary.setVisibility(mIsSecondaryBtnVisible ? View.VISIBLE : View.GONE);
        if(!mIsSecondaryBtnVisible && !mIsCancelBtnVisible){       //只保留一个按钮时去掉左侧的边距
            // The cast requires the primary button's parent in the row layout to be a
            // LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtnPrimary.getLayoutParams();
            params.leftMargin = 0;
            mBtnPrimary.setLayoutParams(params);
        }
        mBtnPrimary.setEnabled(mIsButtonConfirmEnabled);
        // INVISIBLE rather than GONE keeps the bar's space, so showing or hiding progress does not
        // shift the rest of the layout.
        mProgressBar.setVisibility(mIsProgressBarVisible ? View.VISIBLE : View.INVISIBLE);

        if (mIconResId != null) {
            mImageViewIcon.setImageResource(mIconResId);
        } else {
            mImageViewIcon.setVisibility(View.GONE);
        }
        mTextViewTitle.setText(mTitleText);
        mTextViewTitle.setVisibility(mIsTitleVisible ? View.VISIBLE : View.GONE);
        mTextViewDescription.setText(mDescriptionText);
        mTextViewDescription.setVisibility(mIsDescriptionVisible ? View.VISIBLE : View.GONE);
        // Lets the description scroll when its text is taller than the view.
        mTextViewDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A null or empty link hides the link view entirely.
        if (TextUtils.isEmpty(mLinkText)) {
            mTextViewLink.setVisibility(View.GONE);
        } else {
            mTextViewLink.setVisibility(View.VISIBLE);
            mTextViewLink.setText(mLinkText);
        }
        mTextViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmDialogLinkClickListener != null) {
                    mConfirmDialogLinkClickListener.onLinkClicked();
                }
            }
        });
        mCheckbox.setText(mCheckBoxText);
        mCheckbox.setChecked(mIsCheckBoxChecked);
        mCheckbox.setVisibility(mIsCheckBoxVisible ? View.VISIBLE : View.GONE);
        mBtnPrimary.setText(mBtnPrimaryText);

        // mBtnCancel exists only if the flag was already true when the view was created, so both
        // conditions are needed here.
        if (mIsCancelBtnVisible && mBtnCancel != null) {
            mBtnCancel.setText(mBtnCancelText);
            // The cancel listener runs before dismiss, so it still sees the live views, for
            // example the checkbox state.
            mBtnCancel.setOnClickListener(view -> {
                if (mConfirmDialogCancelButtonClickListener != null) {
                    mConfirmDialogCancelButtonClickListener.onBtnCancelClicked();
                }
                dismiss();
            });
        }

        mButtonSecondary.setText(mButtonSecondaryText);

        // Primary and secondary both report to the same ConfirmDialogButtonClickListener,
        // distinguished by the method called.
        mBtnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmDialogButtonClickListener != null) {
                    mConfirmDialogButtonClickListener.onBtnPrimaryClicked();
                }
                dismiss();
            }
        });

        mButtonSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmDialogButtonClickListener != null) {
                    mConfirmDialogButtonClickListener.onBtnSecondaryClicked();
                }
                dismiss();
            }
        });
        mTextViewDescription.setGravity(mIsDescriptionCenter?Gravity.CENTER:Gravity.START);
        // ProgressBar clamps the value to its own range; negative values show as empty.
        mProgressBar.setProgress(mProgress);
    }

    /**
     * Unlike setTitle, this applies at once if the view exists. A null or empty title keeps the
     * previous text, so updateTitle("") after setTitle("Saving") still shows "Saving".
     */
    public void updateTitle(String title) {
        if (!TextUtils.isEmpty(title))
            this.mTitleText = title;
        if (mTextViewTitle != null)
            mTextViewTitle.setText(this.mTitleText);
    }

    /**
     * Setters only store the value and return this for chaining; the views change on the next
     * updateUI.
     */
    public ConfirmDialog setIcon(int iconResId) {
        mIconResId = iconResId;
        return this;
    }

    /**
     * The string is resolved at call time, not when the dialog is shown.
     */
    public ConfirmDialog setTitle(int titleResId) {
        mTitleText = FrameworksStringUtils.getInstance().getString(titleResId);
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        mTitleText = title;
        return this;
    }

    public ConfirmDialog setTitleVisible(boolean visible) {
        mIsTitleVisible = visible;
        return this;
    }

    public ConfirmDialog setDescription(int descriptionResId) {
        mDescriptionText = FrameworksStringUtils.getInstance().getString(descriptionResId);
        return this;
    }

    public ConfirmDialog setDescription(String description) {
        mDescriptionText = description;
        return this;
    }

    public ConfirmDialog setDescriptionVisible(boolean visible) {
        mIsDescriptionVisible = visible;
        return this;
    }

    public ConfirmDialog setLink(int linkResId) {
        mLinkText = FrameworksStringUtils.getInstance().getString(linkResId);
        return this;
    }

    public ConfirmDialog setLink(String link) {
        mLinkText = link;
        return this;
    }

    /**
     * Only a resource-id overload exists for the checkbox text.
     */
    public ConfirmDialog setCheckBoxText(int checkBoxTextResId) {
        mCheckBoxText = FrameworksStringUtils.getInstance().getString(checkBoxTextResId);
        return this;
    }

    public ConfirmDialog setCheckBoxChecked(boolean checked) {
        mIsCheckBoxChecked = checked;
        return this;
    }

    public ConfirmDialog setCheckBoxVisible(boolean visible) {
        mIsCheckBoxVisible = visible;
        return this;
    }

    public ConfirmDialog setDescriptionCenter(boolean value) {
        mIsDescriptionCenter = value;
        return this;
    }

    public ConfirmDialog setBtnPrimaryText(int btnPrimaryTextResId) {
        mBtnPrimaryText = FrameworksStringUtils.getInstance().getString(btnPrimaryTextResId);
        return this;
    }

    public ConfirmDialog setBtnPrimaryText(String btnPrimaryText) {
        mBtnPrimaryText = btnPrimaryText;
        return this;
    }

    public ConfirmDialog setBtnCancelText(int btnCancelTextResId) {
        mBtnCancelText = FrameworksStringUtils.getInstance().getString(btnCancelTextResId);
        return this;
    }

    public ConfirmDialog setBtnCancelText(String btnCancelText) {
        mBtnCancelText = btnCancelText;
        return this;
    }

    /**
     * Sets the secondary button's text, not its visibility.
     */
    public ConfirmDialog setButtonSecondary(int buttonSecondaryTextResId) {
        mButtonSecondaryText = FrameworksStringUtils.getInstance().getString(buttonSecondaryTextResId);
        return this;
    }

    public ConfirmDialog setButtonSecondary(String buttonSecondaryText) {
        this.mButtonSecondaryText = buttonSecondaryText;
        return this;
    }

    /**
     * Disabling the primary button blocks its click handler, including the dismiss it performs.
     */
    public ConfirmDialog setButtonConfirmEnabled(boolean value) {
        this.mIsButtonConfirmEnabled = value;
        return this;
    }

    public ConfirmDialog setConfirmDialogLinkClickListener(ConfirmDialogLinkClickListener confirmDialogLinkClickListener) {
        mConfirmDialogLinkClickListener = confirmDialogLinkClickListener;
        return this;
    }

    public ConfirmDialog setConfirmDialogButtonClickListener(ConfirmDialogButtonClickListener confirmDialogButtonClickListener) {
        mConfirmDialogButtonClickListener = confirmDialogButtonClickListener;
        return this;
    }

    public ConfirmDialog setConfirmDialogCancelButtonClickListener(ConfirmDialogCancelButtonClickListener confirmDialogCancelButtonClickListener) {
        mConfirmDialogCancelButtonClickListener = confirmDialogCancelButtonClickListener;
        return this;
    }

    public ConfirmDialog setConfirmDialogBackCancelClickListener(ConfirmDialogBackCancelClickListener confirmDialogBackCancelClickListener) {
        mConfirmDialogBackCancelClickListener = confirmDialogBackCancelClickListener;
        return this;
    }

    public ConfirmDialog setPrimaryBtnVisible(boolean value){
        mIsPrimaryBtnVisible = value;
        return this;
    }

    public ConfirmDialog setCancelBtnVisible(boolean visible){
        mIsCancelBtnVisible = visible;
        return this;
    }

    /**
     * When this and the cancel flag are both false, updateUI zeroes the primary button's left
     * margin.
     */
    public ConfirmDialog setSecondaryBtnVisible(boolean value){
        mIsSecondaryBtnVisible = value;
        return this;
    }

    public ConfirmDialog setProgressBarVisible(boolean value){
        mIsProgressBarVisible = value;
        return this;
    }

    public ConfirmDialog setProgress(int value){
        this.mProgress = value;
        return this;
    }

    /**
     * Reads the live CheckBox rather than mIsCheckBoxChecked, so it reflects the user's toggling.
     * It must only be called after onCreateView, because mCheckbox is null before that.
     */
    public boolean isCheckBoxChecked() {
        return mCheckbox.isChecked();
    }

    public interface ConfirmDialogLinkClickListener {
        void onLinkClicked();
    }

    /**
     * One listener serves both buttons of the row.
     */
    public interface ConfirmDialogButtonClickListener {
        void onBtnPrimaryClicked();
        void onBtnSecondaryClicked();
    }

    public interface ConfirmDialogCancelButtonClickListener {
        void onBtnCancelClicked();
    }

    /**
     * Notified from onCancel, not from any button.
     */
    public interface ConfirmDialogBackCancelClickListener {
        void onBackCancelClicked();
    }
}
