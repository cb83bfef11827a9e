/*
 * Shows a modal summary of a live session: elapsed time, view, like and comment counts, and a
 * circle-cropped avatar. Callers chain the setters to store values, then show the fragment.
 * onCreateView copies the stored values into the views once, so values set after the view exists
 * are not shown. The avatar is the exception, because setAvatar can be called directly later. Back
 * press and outside touches are blocked, so the dialog stays open until its confirm button
 * dismisses it.
 */
package com.melsatra.insta360one2.live.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class FbLiveDialog extends DialogFragment {

    /**
     * Filled by the setters before the view is created; each stays zero if its setter is never
     * called.
     */
    private long mTime, mViews, mLikes, mComments;

    public ImageView mIvAvatar;
    public TextView mTvViews;
    public TextView mTvComment;
    public TextView mTvTime;
    public TextView mTvLikes;

    /**
     * Avatar address kept until onCreateView, which loads it only when it is non-null.
     */
    private String mAvatarUrls = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog_fb_live);
        // Works together with setCancelable(false) in onCreateView to keep the dialog open until
        // the confirm button is pressed.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.dialog_air_fb_live, container, false);
        ((TextView) contentView.findViewById(R.id.dialog_air_fb_live_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.time));
        ((TextView) contentView.findViewById(R.id.dialog_air_fb_live_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.views));
        ((TextView) contentView.findViewById(R.id.dialog_air_fb_live_tv3)).setText(FrameworksStringUtils.getInstance().getString(R.string.like));
        ((TextView) contentView.findViewById(R.id.dialog_air_fb_live_tv4)).setText(FrameworksStringUtils.getInstance().getString(R.string.comment));
        ((TextView) contentView.findViewById(R.id.fb_sure)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        mIvAvatar = contentView.findViewById(R.id.fb_user_avatar);
        mTvViews = (TextView) contentView.findViewById(R.id.fb_views);
        mTvComment = contentView.findViewById(R.id.fb_comments);
        mTvTime = contentView.findViewById(R.id.fb_time);
        mTvLikes = contentView.findViewById(R.id.fb_likes);

        // mTime is integer-divided by 1000 before formatting, so a setTime value of 65400 is
        // passed on as 65.
        mTvTime.setText(FrameworksSystemUtils.getFormattedTime(mTime / 1000));
        mTvLikes.setText(FrameworksSystemUtils.getCountFormat(mLikes));
        mTvComment.setText(FrameworksSystemUtils.getCountFormat(mComments));
        mTvViews.setText(FrameworksSystemUtils.getCountFormat(mViews));

        if (mAvatarUrls != null) {
            setAvatar(mAvatarUrls);
        }

        contentView.findViewById(R.id.fb_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without throwing even if the host's instance state has already been
                // saved.
                dismissAllowingStateLoss();
            }
        });

        this.setCancelable(false);
        return contentView;
    }

    /**
     * The setters only store values and return this for chaining. Call them before the view is
     * created, because only onCreateView copies them into the text views.
     */
    public FbLiveDialog setTime(long time) {
        mTime = time;
        return this;
    }

    public FbLiveDialog setViews(long views) {
        mViews = views;
        return this;
    }

    public FbLiveDialog setLikes(long likes) {
        mLikes = likes;
        return this;
    }

    public FbLiveDialog setComments(long comments) {
        mComments = comments;
        return this;
    }

    public FbLiveDialog setAvatarUrl(String urls) {
        mAvatarUrls = urls;
        return this;
    }

    /**
     * Loads the URL with Glide, circle-cropped, into the avatar view. It returns early when the
     * fragment is hidden or has no activity, since the activity is what gets passed to Glide.with.
     */
    public void setAvatar(String avatarUrls) {
        if (isHidden()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        Glide.with(getActivity())
                .load(avatarUrls)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(mIvAvatar);
    }
}
