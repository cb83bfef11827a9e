/*
 * Shows a full-screen dialog that cannot be dismissed by the user and whose title ends in one to
 * three dots that cycle while the fragment is resumed. Callers set a base title and a Type before
 * showing it. updateUI then redraws the title: for DoingOptimized it shows the description and
 * cancel button, and for Canceling it hides both. The dot animation is a main-thread Runnable that
 * reposts itself, started in onResume and removed in onStop. The cancel button only forwards the
 * tap to an optional listener.
 */
package com.melsatra.insta360one2.player.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

public class DoingOptimizedDialog extends DialogFragment {

    /**
     * Delay in milliseconds between dot updates, used for the first post and for every repost.
     */
    private static final int DOT_COUNT_INTERVAL = 750;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private TextView mCancelBtn;

    private String mBaseTitle;
    private Type mType = Type.DoingOptimized;

    private TextView mTitle;
    private TextView mDescription;
    private int dotCount = 1;

    /**
     * One post keeps the animation running, because each run reschedules itself until
     * removeCallbacks in onStop.
     */
    private Runnable mDotRunnable = new Runnable() {
        @Override
        public void run() {
            // Cycles 1→2→3→1: with dotCount 3, 3 % 3 + 1 gives 1; with 1, 1 % 3 + 1 gives 2.
            dotCount = dotCount % 3 + 1;
            updateUI();
            mHandler.postDelayed(this, DOT_COUNT_INTERVAL);
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DoingOptimizedDialog);
        // The Dialog and the fragment are both made non-cancelable, so back presses and outside
        // touches do not dismiss it; the cancel button's listener is the only exit offered here.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Hides the navigation bar in sticky immersive mode and stretches the window to fill the
        // screen.
        wlp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_player_setting_doing_optimized, container, false);
        mTitle = root.findViewById(R.id.dialog_doing_optimized_title);
        mDescription = root.findViewById(R.id.dialog_doing_optimized_description);
        mCancelBtn = root.findViewById(R.id.dialog_doing_optimized_cancel_btn);
        mCancelBtn.setOnClickListener(view -> {
            if (mDoingOptimizedCancelClickListener != null) {
                mDoingOptimizedCancelClickListener.onCancelClick();
            }
        });
        // Fills the views at once, so the title and button match the current type before the first
        // dot tick.
        updateUI();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.postDelayed(mDotRunnable, DOT_COUNT_INTERVAL);
    }

    @Override
    public void onStop() {
        mHandler.removeCallbacks(mDotRunnable);
        super.onStop();
    }

    /**
     * Writes to the inflated views, so it must not run before onCreateView.
     */
    public void updateUI() {
        // Builds dotCount NUL characters and turns each into '.', so with dotCount 2 the title
        // gets ".." appended.
        mTitle.setText(mBaseTitle + new String(new char[dotCount]).replace('\0', '.'));
        
        switch (mType) {
            case DoingOptimized:
                mDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_optimized_description));
                mDescription.setVisibility(View.VISIBLE);
                mCancelBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                mCancelBtn.setVisibility(View.VISIBLE);
                break;
            case Canceling:
                mDescription.setVisibility(View.GONE);
                mCancelBtn.setVisibility(View.GONE);
                break;
        }
    }

    public void setBaseTitle(String baseTitle) {
        mBaseTitle = baseTitle;
    }

    /**
     * Does not refresh the views; the change shows on the next updateUI call or dot tick.
     */
    public void setType(Type type) {
        mType = type;
        switch (mType) {
            // Canceling overwrites any title from setBaseTitle with the canceling string, while
            // DoingOptimized keeps the current title.
            case Canceling:
                mBaseTitle = FrameworksStringUtils.getInstance().getString(R.string.canceling);
                break;
        }
    }

    public enum Type {
        DoingOptimized,
        Canceling
    }

    public interface IDoingOptimizedCancelClickListener {
        void onCancelClick();
    }

    private IDoingOptimizedCancelClickListener mDoingOptimizedCancelClickListener;

    public void setOnDoingOptimizedCancelClickListener(IDoingOptimizedCancelClickListener doingOptimizedCancelClickListener) {
        mDoingOptimizedCancelClickListener = doingOptimizedCancelClickListener;
    }

}
