/*
 * Holds the data for one toast entry, built through chained setters that each return the same
 * instance. It carries message and action text (given directly or looked up from resource ids), a
 * type that picks the icon and decides whether the entry can be closed, a dismissal mode, an
 * optional duration and two callbacks. The id is fixed at construction and is how a scheduled
 * removal finds the entry again. The other fields are read by the adapter, the popup window and
 * the row view when the entry is shown or dismissed.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class InstaToast {
    private CharSequence mInfoResText;

    private String mOperationText;

    private int mId;

    private int mErrorCode;

    private Type mType;

    private DisappearType mDisappearType;

    private IOnCancelListener mOnCancelListener;

    private IOnOperationClickedListener mOnOperationClickedListener;

    /**
     * -1 means no duration was set, so the popup waits its 3000 ms default; any other value is the
     * delay in ms before removal.
     */
    private long mDuration = -1;

    /**
     * Defaults are Info type and Future dismissal, so an entry with no further setup is removed
     * after the default delay once it is added to a popup.
     */
    public InstaToast() {
        mId = FrameworksApplication.getInstance().getEventId();
        mType = Type.Info;
        mDisappearType = DisappearType.Future;
    }

    public enum DisappearType {
        /**
         * Future schedules removal after the duration; Never keeps the entry until it is removed
         * explicitly. Snackbar and Close entries are never scheduled, whatever this is set to.
         */
        Future,
        Never,
    }

    public enum Type {
        Info, Warn, Error, Success, Snackbar, Close,
    }

    public enum ToastTheme {
        dark, light,
    }

    public interface IOnCancelListener {
        void onCancel();
    }

    public interface IOnOperationClickedListener {
        void onOperationClicked();
    }

    public InstaToast setInfoText(int infoRes) {
        mInfoResText = FrameworksStringUtils.getInstance().getString(infoRes);
        return this;
    }

    public InstaToast setInfoText(CharSequence charSequence) {
        mInfoResText = charSequence;
        return this;
    }

    public CharSequence getInfoText() {
        return mInfoResText;

    }

    public InstaToast setDisappearType(DisappearType disappearType) {
        mDisappearType = disappearType;
        return this;
    }

    public DisappearType getDisappearType() {
        return mDisappearType;
    }

    public InstaToast setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * Also forces the type to Error, so a later setType call overrides it. The code is shown in
     * brackets after the text only when it is non-zero, e.g. 42 gives "Upload failed(42)".
     */
    public InstaToast setErrorCode(int errorCode) {
        mErrorCode = errorCode;
        mType = Type.Error;
        return this;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public InstaToast setOperationText(int operationTextRes) {
        mOperationText = FrameworksStringUtils.getInstance().getString(operationTextRes);
        return this;
    }

    public InstaToast setOperationText(String operationText) {
        mOperationText = operationText;
        return this;
    }

    public String getOperationText() {
        return mOperationText;
    }

    public InstaToast setOnOperationClicked(IOnOperationClickedListener onOperationClickedListener) {
        mOnOperationClickedListener = onOperationClickedListener;
        return this;
    }

    public IOnOperationClickedListener getOnOperationClickedListener() {
        return mOnOperationClickedListener;
    }

    public InstaToast setOnCancelListener(IOnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
        return this;
    }

    public IOnCancelListener getOnCancelListener() {
        return mOnCancelListener;
    }

    public InstaToast setType(Type type) {
        mType = type;
        return this;
    }

    public Type getType() {
        return mType;
    }

    public int getId() {
        return mId;
    }

}
