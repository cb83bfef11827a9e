/*
 * A full-width settings popup for the player: each row can be shown or hidden, each switch can be
 * set by the hosting screen, and user taps and toggles are reported through one listener
 * interface. The constructor builds everything up front. It inflates the layout, fills every label
 * with a localized string, looks up the rows and switches, routes their events to this object's
 * two handlers, and hides every optional row. The host then reveals the rows it needs, sets switch
 * states and registers a listener; until a listener is set, every tap and toggle is dropped, the
 * close button included. The download row is a small state machine: its status is set first, then
 * progress updates follow.
 */
package com.melsatra.insta360one2.player;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360one2.R;

/**
 * Acts as its own click and checked-change listener, so every event arrives in onClick or
 * onCheckedChanged, which decide by comparing view ids.
 */
public class PlayerSettingPopupWindow extends PopupWindow implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Row containers (LinearLayouts). Visibility is switched on these so a label and its switch
     * appear or vanish together.
     */
    private LinearLayout mDownloadFromCameraItem;
    private LinearLayout mAntiShakeItem;
    private LinearLayout mDirectionalAntiShakeItem;
    private LinearLayout mAutoFixItem;
    private LinearLayout mManualFixItem;
    private LinearLayout mRotationItem;
    private LinearLayout mVrItem;
    private LinearLayout mRemovePurpleItem;
    private LinearLayout mLutItem;
    private LinearLayout mLogoItem;
    private LinearLayout mHDRItem;
    private LinearLayout mSeamlessItem;
    private TextView mSeamlessText;
    private LinearLayout mShellStitchItem;
    private LinearLayout mTutorialItem;
    private LinearLayout mClearAllFreeCaptureItem;
    private LinearLayout mOffsetOptimizeItem;
    private LinearLayout mDrifferOptimizeItem;
    private LinearLayout mDashBoardItem;

    /**
     * Switches. Rotation, LUT, logo, auto-fix, remove-purple, HDR, seamless, shell-stitch and
     * offset-optimize report through onCheckedChanged. Anti-shake, directional anti-shake and
     * drifter-optimize are wired for clicks instead.
     */
    private SwitchCompat mRotation;
    private SwitchCompat mLut;
    private SwitchCompat mLogo;
    private SwitchCompat mAntiShake;
    private SwitchCompat mDirectionalAntiShake;
    private SwitchCompat mAutoFix;
    private SwitchCompat mRemovePurple;
    private SwitchCompat mHDR;
    private SwitchCompat mSeamless;
    private SwitchCompat mShellStitch;
    private SwitchCompat mOffsetOptimize;
    private SwitchCompat mDrifferOptimize;

    private TextView mClearFreeCaptureTv;

    private ImageView mClose;

    private TextView mDelete;

    private TextView mDownloadFromCamera;

    private TextView mFileInfo;

    /**
     * Receives every user event; while it is null, both handlers return at once.
     */
    private IPlayerSettingChanged mPlayerSettingChangedListener;

    /**
     * Null until setDownloadFromCameraStatus is first called, so progress updates made before then
     * are ignored.
     */
    private CameraWorkDownloadStatus mCameraWorkDownloadStatus;
    /**
     * Last progress shown while downloading. It is only reset here in the constructor, so entering
     * DOWNLOADING again shows the previous value until a new progress call arrives.
     */
    private int mCameraWorkDownloadProgress;

    public PlayerSettingPopupWindow() {
        // Inflates from the application context with a null parent, so the root's own layout
        // params are dropped. The popup is match-parent wide, wraps its content in height and is
        // focusable.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_player_setting, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv6)).setText(FrameworksStringUtils.getInstance().getString(R.string.waterproof_case_stitch));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv7)).setText(FrameworksStringUtils.getInstance().getString(R.string.play_auto_level));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_lut)).setText(FrameworksStringUtils.getInstance().getString(R.string.play_lut));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv4)).setText(FrameworksStringUtils.getInstance().getString(R.string.play_logo));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv5)).setText(FrameworksStringUtils.getInstance().getString(R.string.stabilization));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_directional_anti_shake)).setText(FrameworksStringUtils.getInstance().getString(R.string.directional_anti_shake));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_download_from_camera_button)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_download_from_camera_ok));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv8)).setText(FrameworksStringUtils.getInstance().getString(R.string.play_manual_level));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv9)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_download_from_camera));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.rotation));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv3)).setText(FrameworksStringUtils.getInstance().getString(R.string.glasses_mode));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.more_set));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_file_info_button)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_set_file_info));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_delete_button)).setText(FrameworksStringUtils.getInstance().getString(R.string.delete));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv10)).setText(FrameworksStringUtils.getInstance().getString(R.string.purple_boundary));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_hdr_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_setting_hdr));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_seamless_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.settings_seamless));

        ((TextView) getContentView().findViewById(R.id.popup_player_setting_tv11)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_tutorial));
        ((TextView) getContentView().findViewById(R.id.popup_player_setting_driffer_optimize_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_setting_driffer_optimize));


        ((TextView) getContentView().findViewById(R.id.popup_player_setting_offset_optimize_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.settings_seamless_video));

        ((TextView) getContentView().findViewById(R.id.popup_player_dash_board_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_setting_dash_board));
        ((TextView) getContentView().findViewById(R.id.popup_player_dash_board_desc_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_setting_dash_board_desc));

        // Kept as a field because setClearAllFreeCaptureText can replace this default label later.
        mClearFreeCaptureTv = getContentView().findViewById(R.id.popup_player_clear_free_capture_tv);
        mClearFreeCaptureTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_clear_all_freecapture));

        // Starts at zero, so a DOWNLOADING status set before any progress update reads "0%".
        mCameraWorkDownloadProgress = 0;

        mClose = (ImageView) getContentView().findViewById(R.id.popup_player_setting_close_button);

        mDelete = (TextView) getContentView().findViewById(R.id.popup_player_setting_delete_button);

        mFileInfo = (TextView) getContentView().findViewById(R.id.popup_player_setting_file_info_button);

        mRotation = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_rotation_button);

        mLut = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_lut_button);

        mLogo = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_logo_button);

        mAntiShake = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_anti_shake_button);

        mDirectionalAntiShake = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_directional_anti_shake_button);

        mAutoFix = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_auto_fix_button);

        mRemovePurple = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_remove_purple_button);

        mHDR = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_hdr_button);
        mSeamless = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_seamless_button);

        mDownloadFromCamera = (TextView) getContentView().findViewById(R.id.popup_player_setting_download_from_camera_button);

        mAntiShakeItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_anti_shake_item);

        mDirectionalAntiShakeItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_directional_anti_shake_item);

        mAutoFixItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_auto_fix_item);

        mManualFixItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_manual_fix_item);

        mRotationItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_rotation_item);

        mVrItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_vr_item);

        mRemovePurpleItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_remove_purple_item);

        mDownloadFromCameraItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_download_from_camera_item);

        mLutItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_lut_item);

        mLogoItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_logo_item);

        mHDRItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_hdr_item);

        mSeamlessItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_seamless_item);
        mSeamlessText = getContentView().findViewById(R.id.popup_player_setting_seamless_text);

        mShellStitchItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_shell_stitch_item);
        mShellStitch = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_shell_stitch_button);

        mTutorialItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_tutorial_item);

        mDrifferOptimizeItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_driffer_optimize);
        mClearAllFreeCaptureItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_clear_free_capture);
        mDrifferOptimize = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_driffer_optimize_button);

        mOffsetOptimizeItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_offset_optimize_item);
        mOffsetOptimize = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_offset_optimize_button);

        mDashBoardItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_dash_board);

        // Only the first three switches listed below are wired for clicks, so programmatic
        // setChecked on them never raises an event. Every other switch gets a checked-change
        // listener, which fires for programmatic changes too.
        mClose.setOnClickListener(this);
        mManualFixItem.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mFileInfo.setOnClickListener(this);
        mRotation.setOnCheckedChangeListener(this);
        mVrItem.setOnClickListener(this);
        mAntiShake.setOnClickListener(this);
        mDirectionalAntiShake.setOnClickListener(this);
        mAutoFix.setOnCheckedChangeListener(this);
        mRemovePurple.setOnCheckedChangeListener(this);
        mLut.setOnCheckedChangeListener(this);
        mLogo.setOnCheckedChangeListener(this);
        mHDR.setOnCheckedChangeListener(this);
        mSeamless.setOnCheckedChangeListener(this);
        mShellStitch.setOnCheckedChangeListener(this);
        mTutorialItem.setOnClickListener(this);
        mClearAllFreeCaptureItem.setOnClickListener(this);
        mDrifferOptimize.setOnClickListener(this);

        mOffsetOptimize.setOnCheckedChangeListener(this);

        mDashBoardItem.setOnClickListener(this);

        // Default visibility
        setAntiShakeVisibility(false);
        // Every optional row starts hidden, and the host turns rows on per file. The dashboard row
        // is not in this list, so it keeps whatever visibility the layout gives it until
        // setDashBoardItemVisibility is called.
        setDirectionalAntiShakeVisibility(false);
        setManualFixVisibility(false);
        setAutoFixVisibility(false);
        setRotationVisibility(false);
        setVRModeVisibility(false);
        setLutVisibility(false);
        setLogoVisibility(false);
        setRemovePurpleVisibility(false);
        setDownloadFromCameraVisibility(false);
        setHDRVisibility(false);
        setSeamlessVisibility(false);
        setShellStitchVisibility(false);

        setTutorialVisibility(false);
        setClearAllFreeCaptureVisibility(false);

        setOffsetOptimizeVisibility(false);

        setDrifferOptimizeItemVisible(false);
        setFileInfoVisibility(false);

        // Outside touch plus a non-null background lets a tap outside the popup dismiss it.
        // PopupWindow needs a background drawable for this on older platform versions.
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * A disabled rotation switch ignores user taps, but setRotationOn can still change it.
     */
    public void setRotationEnabled(boolean enabled) {
        mRotation.setEnabled(enabled);
    }

    /**
     * Changes the switch state. If the listener is already set and the state actually changes,
     * onRotationChanged fires as if the user had toggled it. The same applies to the LUT, logo,
     * auto-fix, remove-purple, HDR, seamless, shell-stitch and offset-optimize setters below.
     */
    public void setRotationOn(boolean on) {
        mRotation.setChecked(on);
    }

    public void setLutOn(boolean on) {
        mLut.setChecked(on);
    }

    public void setLogoOn(boolean on) {
        mLogo.setChecked(on);
    }

    /**
     * Anti-shake is wired for clicks, so setting it here notifies no one.
     */
    public void setAntiShakeOn(boolean on) {
        mAntiShake.setChecked(on);
    }

    /**
     * Lets the host read the new state after onAntiShakeClicked. A CompoundButton toggles itself
     * before its click listener runs, so this already reflects the tap.
     */
    public boolean isAntiShakeOn() {
        return mAntiShake.isChecked();
    }

    public void setDirectionalAntiShakeOn(boolean on) {
        mDirectionalAntiShake.setChecked(on);
    }

    /**
     * Read after onDirectionalAntiShakeClicked for the same reason: that callback carries no
     * state.
     */
    public boolean isDirectionalAntiShakeOn() {
        return mDirectionalAntiShake.isChecked();
    }

    public void setAutoFixOn(boolean on) {
        mAutoFix.setChecked(on);
    }

    public void setRemovePurpleOn(boolean on) {
        mRemovePurple.setChecked(on);
    }

    public void setHDROn(boolean on) {
        mHDR.setChecked(on);
    }

    public void setSeamlessOn(boolean on) {
        mSeamless.setChecked(on);
    }

    /**
     * Disables user toggling of the seamless switch only; its row stays visible.
     */
    public void setSeamlessEnabled(boolean enabled){
        mSeamless.setEnabled(enabled);
    }

    public void setShellStitchOn(boolean on) {
        mShellStitch.setChecked(on);
    }

    /**
     * Drifter-optimize is click-wired, so this programmatic change raises no callback.
     */
    public void setDrifferOptimizeOn(boolean on) {
        mDrifferOptimize.setChecked(on);
    }

    /**
     * Gives the host the post-tap state, since onDrifterOptimizeClicked carries none.
     */
    public boolean isDrifferOptimizeOn() {
        return mDrifferOptimize.isChecked();
    }

    public void setOffsetOptimizeOn(boolean on) {
        mOffsetOptimize.setChecked(on);
    }

    /**
     * Each visibility setter maps true to VISIBLE and false to GONE. GONE removes the row from
     * layout, so hidden rows leave no gap and the popup's wrapped height shrinks.
     */
    public void setAntiShakeVisibility(boolean visible) {
        mAntiShakeItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDirectionalAntiShakeVisibility(boolean visible) {
        mDirectionalAntiShakeItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setManualFixVisibility(boolean visible) {
        mManualFixItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAutoFixVisibility(boolean visible) {
        mAutoFixItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRotationVisibility(boolean visible) {
        mRotationItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The VR row itself is the click target; there is no switch behind it.
     */
    public void setVRModeVisibility(boolean visible) {
        mVrItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLutVisibility(boolean visible) {
        mLutItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLogoVisibility(boolean visible) {
        mLogoItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRemovePurpleVisibility(boolean visible) {
        mRemovePurpleItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the whole download row. Its button text and clickability come from
     * setDownloadFromCameraStatus.
     */
    public void setDownloadFromCameraVisibility(boolean visible) {
        mDownloadFromCameraItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHDRVisibility(boolean visible) {
        mHDRItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSeamlessVisibility(boolean visible){
        mSeamlessItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShellStitchVisibility(boolean visible) {
        mShellStitchItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTutorialVisibility(boolean visible) {
        mTutorialItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setClearAllFreeCaptureVisibility(boolean visible) {
        mClearAllFreeCaptureItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * The only optional row not hidden by the constructor.
     */
    public void setDashBoardItemVisibility(boolean visible) {
        mDashBoardItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    /**
     * A null or empty string is ignored, so the current label (at first the localized default)
     * stays. For example, passing "" leaves the text unchanged.
     */
    public void setClearAllFreeCaptureText(String text) {
        if (!TextUtils.isEmpty(text)){
            mClearFreeCaptureTv.setText(text);
        }
    }

    public void setOffsetOptimizeVisibility(boolean visible) {
        mOffsetOptimizeItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the whole drifter-optimize row, switch included.
     */
    public void setDrifferOptimizeItemVisible(boolean visible) {
        mDrifferOptimizeItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The status must be non-null, because a switch on a null enum throws NullPointerException.
     * Only UNDOWNLOADED attaches the click listener, so taps reach onDownloadCameraWorkClicked
     * only before a download starts. DOWNLOADING shows the stored percentage, and DOWNLOADED shows
     * the done label; both remove the listener so repeated taps do nothing.
     */
    public void setDownloadFromCameraStatus(CameraWorkDownloadStatus status) {
        mCameraWorkDownloadStatus = status;
        switch (mCameraWorkDownloadStatus) {
            case UNDOWNLOADED:
                mDownloadFromCamera.setText(FrameworksStringUtils.getInstance().getString(R.string.player_download_from_camera_not_yet));
                mDownloadFromCamera.setOnClickListener(this);
                break;

            case DOWNLOADING:
                // Shows the progress stored so far rather than zero, for example "37%" if the last
                // update was 37.
                mDownloadFromCamera.setText(mCameraWorkDownloadProgress + "%");
                mDownloadFromCamera.setOnClickListener(null);
                break;

            case DOWNLOADED:
                mDownloadFromCamera.setText(FrameworksStringUtils.getInstance().getString(R.string.player_download_from_camera_ok));
                mDownloadFromCamera.setOnClickListener(null);
                break;

            default:
                break;
        }
    }

    /**
     * Updates are dropped unless the status is DOWNLOADING. For example, with status DOWNLOADING,
     * progress 42 stores 42 and shows "42%". With status DOWNLOADED, the call changes nothing and
     * the stored value stays as it was.
     */
    public void setDownloadFromCameraProgress(int progress) {
        if (mCameraWorkDownloadStatus == CameraWorkDownloadStatus.DOWNLOADING) {
            mCameraWorkDownloadProgress = progress;
            mDownloadFromCamera.setText(mCameraWorkDownloadProgress + "%");
        }
    }

    /**
     * Sets visibility on the file-info button directly, since it has no wrapping row.
     */
    public void setFileInfoVisibility(boolean visible) {
        mFileInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Dispatches by view id through an if-else chain, so the first match wins. With no listener,
     * even the close button does nothing, because the null check comes first.
     */
    @Override
    public void onClick(View v) {
        if (mPlayerSettingChangedListener == null) {
            return;
        }

        if (v.getId() == mClose.getId()) {
            // Close is the only action handled here; it never reaches the listener.
            dismiss();

        } else if (v.getId() == mVrItem.getId()) {
            mPlayerSettingChangedListener.onVRModeClicked();

        } else if (v.getId() == mAntiShake.getId()) {
            mPlayerSettingChangedListener.onAntiShakeClicked();

        } else if (v.getId() == mDirectionalAntiShake.getId()) {
            mPlayerSettingChangedListener.onDirectionalAntiShakeClicked();

        } else if (v.getId() == mManualFixItem.getId()) {
            mPlayerSettingChangedListener.onGyroManualClicked();

        } else if (v.getId() == mDelete.getId()) {
            mPlayerSettingChangedListener.onDeleteClicked();

        } else if (v.getId() == mFileInfo.getId()) {
            mPlayerSettingChangedListener.onFileInfoClicked();

        } else if (v.getId() == mDownloadFromCamera.getId()) {
            // Reached only while the status is UNDOWNLOADED, since that is the only state that
            // attaches this listener.
            mPlayerSettingChangedListener.onDownloadCameraWorkClicked();

        } else if (v.getId() == mTutorialItem.getId()) {  //教程
            mPlayerSettingChangedListener.onTutorialClicked();

        } else if (v.getId() == mClearAllFreeCaptureItem.getId()) { //解除所有FreeCapture
            mPlayerSettingChangedListener.onClearAllFreeCaptureClicked();

        } else if (v.getId() == mDrifferOptimize.getId()) { //去漂移
            mPlayerSettingChangedListener.onDrifterOptimizeClicked();
        } else if (v.getId() == mDashBoardItem.getId()) {
            mPlayerSettingChangedListener.onDashBoardClicked();
        }
    }

    /**
     * Fires for user toggles and for programmatic setChecked calls that change state, so the host
     * can receive a callback for its own set*On calls made after setting the listener. Setting the
     * switches before registering the listener avoids this, because the null check drops those
     * events.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mPlayerSettingChangedListener == null) {
            return;
        }

        if (buttonView.getId() == mRotation.getId()) {
            mPlayerSettingChangedListener.onRotationChanged(isChecked);


        } else if (buttonView.getId() == mLut.getId()) {
            mPlayerSettingChangedListener.onLutChanged(isChecked);

        } else if (buttonView.getId() == mLogo.getId()) {
            mPlayerSettingChangedListener.onLogoChanged(isChecked);

        } else if (buttonView.getId() == mAutoFix.getId()) {
            mPlayerSettingChangedListener.onGyroAutoChanged(isChecked);

        } else if (buttonView.getId() == mRemovePurple.getId()) {
            mPlayerSettingChangedListener.onRemovePurpleChanged(isChecked);

        } else if (buttonView.getId() == mHDR.getId()) {
            mPlayerSettingChangedListener.onHDRChanged(isChecked);

        } else if (buttonView.getId() == mSeamless.getId()) {
            mPlayerSettingChangedListener.onSeamlessChanged(isChecked);

        } else if (buttonView.getId() == mShellStitch.getId()) {
            // Shell-stitch is a checked-change switch, yet it reports through the callback named
            // as a click, with the new state.
            mPlayerSettingChangedListener.onShellStitchClicked(isChecked);

        } else if (buttonView.getId() == mOffsetOptimize.getId()) {
            mPlayerSettingChangedListener.onOffsetOptimizeChanged(isChecked);
        }
    }

    /**
     * Passing null silences every callback and the close button. Set it after the initial set*On
     * calls if those should not echo back.
     */
    public void setPlayerSettingChangedListener(IPlayerSettingChanged listener) {
        mPlayerSettingChangedListener = listener;
    }

    /**
     * Drives the download button: UNDOWNLOADED is tappable, DOWNLOADING shows a percentage, and
     * DOWNLOADED shows the done label.
     */
    public enum CameraWorkDownloadStatus {
        UNDOWNLOADED,
        DOWNLOADING,
        DOWNLOADED
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the events it cares
     * about. The boolean callbacks carry the switch's new state. The plain click callbacks carry
     * none; the host reads state through the is*On getters where they exist.
     */
    public interface IPlayerSettingChanged {
        default void onFileInfoClicked() {
        }

        default void onRotationChanged(boolean enabled) {
        }

        default void onLutChanged(boolean enabled) {
        }

        default void onLogoChanged(boolean enabled) {
        }

        /**
         * Comes from a click on the anti-shake switch, after it has already toggled; isAntiShakeOn
         * gives the new value.
         */
        default void onAntiShakeClicked() {
        }

        default void onDirectionalAntiShakeClicked() {
        }

        default void onGyroAutoChanged(boolean enabled) {
        }

        default void onVRModeClicked() {
        }

        default void onGyroManualClicked() {
        }

        default void onDeleteClicked() {
        }

        /**
         * Sent only while the download status is UNDOWNLOADED.
         */
        default void onDownloadCameraWorkClicked() {
        }

        default void onRemovePurpleChanged(boolean enabled) {
        }

        default void onHDRChanged(boolean enabled) {
        }

        default void onSeamlessChanged(boolean enabled) {
        }

        /**
         * Called from a checked change, not a click, and carries the new state.
         */
        default void onShellStitchClicked(boolean enabled) {
        }

        default void onTutorialClicked() {
        }

        default void onClearAllFreeCaptureClicked() {
        }

        default void onOffsetOptimizeChanged(boolean enabled) {
        }

        /**
         * The switch has already toggled; read isDrifferOptimizeOn for its new state.
         */
        default void onDrifterOptimizeClicked() {
        }

        default void onDashBoardClicked() {
        }

    }
}
