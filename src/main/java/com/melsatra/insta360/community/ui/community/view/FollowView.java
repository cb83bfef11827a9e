/*
 * A follow button that draws one of the four FollowState values in one of two modes. setState and
 * setMode each store their value and redraw from both, so they can be called in either order. In
 * CustomUser mode, FOLLOWING and FOLLOW_EACH_OTHER become a narrow grey button with no label.
 * Every other combination gives a wider button with its label showing. A state outside the four
 * cases changes only the width and label visibility, leaving the icon, text and background from
 * the previous draw.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.util.CommunityAppConstants;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class FollowView extends LinearLayout {

    /**
     * The enum is package-private, so only code in this package can name a mode to pass to
     * setMode.
     */
    enum Mode {
        Normal,
        CustomUser,
    }

    ImageView mIvIcon;
    LinearLayout mLlBackground;
    TextView mTvText;
    /**
     * Stays 0 until setState is called.
     */
    private int mState;
    private Mode mMode;

    public FollowView(Context context) {
        super(context);
        initView();
    }

    public FollowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FollowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_follow, this, true);
        mMode = Mode.Normal;
        mIvIcon = (ImageView) findViewById(R.id.follow_state_icon);
        mLlBackground = (LinearLayout) findViewById(R.id.follow_state_background);
        mTvText = (TextView) findViewById(R.id.follow_state_text);
    }

    public void setState(int state) {
        mState = state;
        updateUI();
    }

    public void setMode(Mode mode) {
        mMode = mode;
        updateUI();
    }

    private void updateUI() {
        // Stays null outside the CustomUser grey case. In Normal mode, FOLLOWING and
        // FOLLOW_EACH_OTHER therefore set a null background, which removes it.
        Drawable drawable = null;
        if (mMode == Mode.CustomUser && (mState == CommunityAppConstants.FollowState.FOLLOWING || mState == CommunityAppConstants.FollowState.FOLLOW_EACH_OTHER)) {
            //灰色背景
            drawable = getContext().getResources().getDrawable(R.drawable.btn_community_small_grey);
            // A minimum of 48 dp for the button without a label, against 80 dp when the label
            // shows.
            mLlBackground.setMinimumWidth(FrameworksSystemUtils.dp2px(48));
            mTvText.setVisibility(GONE);
        } else {
            mLlBackground.setMinimumWidth(FrameworksSystemUtils.dp2px(80));
            mTvText.setVisibility(VISIBLE);
        }

        // The label text and color are set even while the label is hidden, so switching back to
        // Normal mode shows the right label.
        switch (mState) {
            case CommunityAppConstants.FollowState.FOLLOWING:
                mLlBackground.setBackground(drawable);
                mIvIcon.setImageResource(R.drawable.community_ic_following);
                mTvText.setText(FrameworksStringUtils.getInstance().getString(R.string.following));
                mTvText.setTextColor(getResources().getColor(R.color.community_black_light));
                break;
            case CommunityAppConstants.FollowState.NO_FOLLOW:
                mLlBackground.setBackground(getResources().getDrawable(R.drawable.btn_community_yellow));
                mTvText.setText(FrameworksStringUtils.getInstance().getString(R.string.follow));
                mTvText.setTextColor(getResources().getColor(R.color.community_black_dark));
                mIvIcon.setImageResource(R.drawable.community_ic_follow);
                break;
            // Shares the yellow background and follow label with NO_FOLLOW. The two states differ
            // only in their icon.
            case CommunityAppConstants.FollowState.FOLLOWED:
                mIvIcon.setImageResource(R.drawable.community_ic_followed);
                mLlBackground.setBackground(getResources().getDrawable(R.drawable.btn_community_yellow));
                mTvText.setText(FrameworksStringUtils.getInstance().getString(R.string.follow));
                mTvText.setTextColor(getResources().getColor(R.color.community_black_dark));
                break;
            case CommunityAppConstants.FollowState.FOLLOW_EACH_OTHER:
                mIvIcon.setImageResource(R.drawable.community_ic_followtogether);
                mLlBackground.setBackground(drawable);
                mTvText.setText(FrameworksStringUtils.getInstance().getString(R.string.following));
                mTvText.setTextColor(getResources().getColor(R.color.community_black_light));
                break;
        }
    }
}
