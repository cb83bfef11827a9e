/*
 * A dialog asks the user to pick between two confirm options or cancel, and reports the choice to
 * a listener. The question and the callback both depend on mType. Callers set the type and the
 * listener, then show the dialog. onCreateDialog builds a full-screen, content-sized window.
 * onCreateView binds the views, restores the type from saved state if none was set, and fills in
 * the labels. The isCreate flag lets setType be called before or after the views exist. Clicks are
 * routed by button id and mType to one listener method.
 */
package com.melsatra.insta360one2.player;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360one2.R;

public class PlayerShellStitchConfirmDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Which callback runs depends on both the button and mType. For SELECTED_SHELL_TYPE, primary
     * calls onWaterproofConfirmClick and secondary calls onSubmersibleConfirmClick. For
     * SELECTED_SUBMERSIBLE_TYPE, primary calls onSubmersibleOutOfWaterConfirmClick and secondary
     * calls onSubmersibleInWaterConfirmClick. Cancel calls onCancelClick for either type.
     */
    public interface IShellStitchConfirmListener {
        void onWaterproofConfirmClick();
        void onSubmersibleConfirmClick();
        void onCancelClick();
        void onSubmersibleOutOfWaterConfirmClick();
        void onSubmersibleInWaterConfirmClick();
    }

    /**
     * Picks the question set: the shell type asks waterproof versus submersible, and the
     * submersible type asks out of water versus in water.
     */
    public enum Type {
        SELECTED_SHELL_TYPE,
        SELECTED_SUBMERSIBLE_TYPE
    }

    private TextView mTitle;
    private TextView mCancelItem;
    private Type mType;
    private TextView mPrimaryConfirmItem;
    private TextView mSecondaryConfirmItem;

    /**
     * Becomes true only in onCreateView, once the TextViews are bound. Before that, updateUI
     * returns early, so setType only stores the type.
     */
    private boolean isCreate = false;
    private IShellStitchConfirmListener mListener;

    /**
     * Bundle key used to write mType here and read it back in onCreateView.
     */
    private static final String STATE_TYPE = "shell_stitch_confirm_type";

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the type goes into the saved state. A recreated instance gets its type back but not
        // its listener.
        outState.putSerializable(STATE_TYPE, mType);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.WaterproofConfirmDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sticky immersive mode with hidden navigation, plus FLAG_FULLSCREEN, keeps the system
        // bars hidden while the dialog window is shown.
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // WRAP_CONTENT in both directions sizes the window to the inflated layout instead of the
        // theme's default size.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_player_waterproof_confirm, container, false);

        mTitle = (TextView) view.findViewById(R.id.player_shell_stitch_title);
        ((TextView) view.findViewById(R.id.player_shell_stitch_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        ((TextView) view.findViewById(R.id.player_shell_stitch_primary_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_shell_stitch_waterproof));
        ((TextView) view.findViewById(R.id.player_shell_stitch_secondary_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_shell_stitch_submersible));

        mCancelItem = (TextView) view.findViewById(R.id.player_shell_stitch_cancel);
        mPrimaryConfirmItem = (TextView) view.findViewById(R.id.player_shell_stitch_primary_confirm);
        mSecondaryConfirmItem = (TextView) view.findViewById(R.id.player_shell_stitch_secondary_confirm);

        mCancelItem.setOnClickListener(this);
        mPrimaryConfirmItem.setOnClickListener(this);
        mSecondaryConfirmItem.setOnClickListener(this);

        // A type already set through setType wins. The bundle is read only when mType is still
        // null, as on a fresh instance restored from saved state.
        if (mType == null && savedInstanceState != null) {
            mType = (Type) savedInstanceState.getSerializable(STATE_TYPE);
        }

        // The flag must be set before updateUI, or updateUI would return early and leave the
        // labels unchanged.
        isCreate = true;
        updateUI();

        return view;
    }

    @Override
    public void onClick(View v) {
        // With no listener, every click, including cancel, is ignored. This method never dismisses
        // the dialog itself.
        if (mListener == null) {
            return;
        }

        int id = v.getId();
        // Example: with mType set to SELECTED_SUBMERSIBLE_TYPE, tapping primary calls
        // onSubmersibleOutOfWaterConfirmClick.
        if (id == R.id.player_shell_stitch_primary_confirm) {
            switch (mType){
                case SELECTED_SHELL_TYPE:
                    mListener.onWaterproofConfirmClick();
                    break;
                case SELECTED_SUBMERSIBLE_TYPE:
                    mListener.onSubmersibleOutOfWaterConfirmClick();
                    break;
            }
        }

        if (id == R.id.player_shell_stitch_secondary_confirm) {
            switch (mType){
                case SELECTED_SHELL_TYPE:
                    mListener.onSubmersibleConfirmClick();
                    break;
                case SELECTED_SUBMERSIBLE_TYPE:
                    mListener.onSubmersibleInWaterConfirmClick();
                    break;
            }
        }

        // Cancel ignores mType. Back-press or an outside touch cancels through the Dialog and does
        // not reach this method.
        if (id == R.id.player_shell_stitch_cancel) {
            mListener.onCancelClick();
        }
    }

    private void updateUI(){
        if (!isCreate){
            return;
        }

        switch (mType){
            case SELECTED_SHELL_TYPE:
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.player_shell_stitch_is_waterproof_or_submersible));
                mPrimaryConfirmItem.setText(FrameworksStringUtils.getInstance().getString(R.string.player_shell_stitch_waterproof));
                mSecondaryConfirmItem.setText(FrameworksStringUtils.getInstance().getString(R.string.player_shell_stitch_submersible));
                break;
            case SELECTED_SUBMERSIBLE_TYPE:
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.player_shell_stitch_is_in_or_out_of_water));
                mPrimaryConfirmItem.setText(FrameworksStringUtils.getInstance().getString(R.string.player_setting_submersible_out_of_water));
                mSecondaryConfirmItem.setText(FrameworksStringUtils.getInstance().getString(R.string.player_setting_submersible_in_water));
                break;
        }
    }

    /**
     * When called after onCreateView, the new type's labels appear at once. When called earlier,
     * they are applied when the view is created.
     */
    public void setType(Type type) {
        mType = type;
        updateUI();
    }

    /**
     * Kept only in the field. It must be set again on an instance recreated from saved state.
     */
    public void setShellStitchConfirmListener(IShellStitchConfirmListener listener) {
        mListener = listener;
    }
}
