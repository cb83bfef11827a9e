/*
 * Shows an avatar in a full-screen dialog with no dimming that closes on a tap. The caller sets
 * the URL with setAvatarUrl before showing it, and onSaveInstanceState keeps the URL so a
 * recreated dialog can load it again in onViewCreated.
 */
package com.melsatra.insta360.community.ui.user;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;

public class UserAvatarDialog extends DialogFragment{

    private ImageView mIvAvatar;

    private static final String KEY_AVATAR_URL = "avatar_url";

    private String mAvatarUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_user_avatar, container, false);
        mIvAvatar = (ImageView) view.findViewById(R.id.dialog_iv_user_avatar);
        // The image is a square as wide as the screen; a screen 1080 wide gives a 1080 by 1080
        // image.
        int width = FrameworksSystemUtils.getScreenSize(getActivity())[0];
        mIvAvatar.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // requestFeature must come before the dialog's content is set, which DialogFragment does
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0);
        // Touches outside do not cancel the dialog, but the root view's listener dismisses it on
        // any tap on the view; dismissAllowingStateLoss lets that happen even after state has been
        // saved.
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onStart() {
        int[] arr= FrameworksSystemUtils.getScreenSize(getActivity());
        int dialogWidth = arr[0];
        int dialogHeight = arr[1];
        // The window is sized to the full screen before super.onStart, which shows the dialog.
        getDialog().getWindow().getAttributes().width = dialogWidth;
        getDialog().getWindow().getAttributes().height = dialogHeight;
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A saved URL replaces the one set on this instance; an empty or null URL falls back to
        // the bundled default image.
        if (savedInstanceState != null) {
            mAvatarUrl = savedInstanceState.getString(KEY_AVATAR_URL);
        }
        if (TextUtils.isEmpty(mAvatarUrl)) {
            mIvAvatar.setImageResource(R.mipmap.avatar_default_full);
        } else {
            Glide.with(getActivity()).load(mAvatarUrl).into(mIvAvatar);
        }
    }

    /**
     * Must be called before the view is created, because onViewCreated reads the URL only once.
     */
    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_AVATAR_URL, mAvatarUrl);
    }
}
