/*
 * Image button that cycles through a list of player view modes and shows an icon for the current
 * one. setData supplies the list; each click advances the index with wrap-around and notifies the
 * listener. setViewMode selects a mode and picks the icon from its name, and getViewMode returns
 * the mode at the current index.
 */
package com.melsatra.insta360one2.player.newPlayer.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;

import java.util.List;

public class ScreenSizeView extends AppCompatImageButton {

    private static final Logger sLogger = Logger.getLogger(ScreenSizeView.class);

    /**
     * Index into mViewModeList; setViewMode sets it to -1 for a mode not in the list, and
     * getViewMode then falls back to 0.
     */
    private int mCurrentViewModeIndex = 0;
    private List<INewPlayerView.ViewMode> mViewModeList;

    private IOnScreenSizeChangedByClickListener mOnScreenSizeChangedByClickListener;

    public ScreenSizeView(Context context) {
        this(context, null);
    }

    public ScreenSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click stores false under this preference key before moving to the next
                // mode.
                SharedPreferenceUtils.setBoolean("new_player_new_view_mode_rl", false);
                next();
            }
        });
    }

    public void setData(List<INewPlayerView.ViewMode> viewModeList) {
        mViewModeList = viewModeList;
    }

    /**
     * Returns null when no list is set or it is empty; an out-of-range index, e.g. after a shorter
     * list is set, is first reset to 0.
     */
    public INewPlayerView.ViewMode getViewMode() {
        if (mViewModeList != null && mViewModeList.size() > 0) {
            if (mCurrentViewModeIndex < 0 || mCurrentViewModeIndex > mViewModeList.size() - 1) {
                mCurrentViewModeIndex = 0;
            }
            return mViewModeList.get(mCurrentViewModeIndex);
        }
        return null;
    }

    /**
     * The list and the name are read without null checks, so setData must come first. Matching is
     * by substring: 9X16 is tested before 16X9, and BULLET_TIME or RL picks the rl icon for 9X16,
     * 1X1 and 16X9. An unmatched name keeps the current icon and logs an error.
     */
    public void setViewMode(INewPlayerView.ViewMode viewMode) {
        mCurrentViewModeIndex = mViewModeList.indexOf(viewMode);
        String viewModeName = viewMode.getViewModeName();
        if (viewModeName.contains("9X16")) {
            if (viewModeName.contains("BULLET_TIME") || viewModeName.contains("RL")) {
                setImageResource(R.drawable.ic_player_new_ratio_9_16_rl);
            } else {
                setImageResource(R.drawable.ic_player_new_ratio_9_16);
            }
        } else if (viewModeName.contains("1X1")) {
            if (viewModeName.contains("BULLET_TIME") || viewModeName.contains("RL")) {
                setImageResource(R.drawable.ic_player_new_ratio_1_1_rl);
            } else {
                setImageResource(R.drawable.ic_player_new_ratio_1_1);
            }
        } else if (viewModeName.contains("4X3")) {
            setImageResource(R.drawable.ic_player_new_ratio_4_3);
        } else if (viewModeName.contains("16X9")) {
            if (viewModeName.contains("BULLET_TIME") || viewModeName.contains("RL")) {
                setImageResource(R.drawable.ic_player_new_ratio_16_9_rl);
            } else if(viewModeName.contains("LINEAR")) {
                setImageResource(R.drawable.ic_player_new_ratio_16_9_linear);
            } else {
                setImageResource(R.drawable.ic_player_new_ratio_16_9);
            }
        } else if (viewModeName.contains("47X20")) {
            setImageResource(R.drawable.ic_player_new_ratio_47_20);
        } else {
            sLogger.e("Error : unknown ScreenRatio");
        }
    }

    /**
     * Only moves the index, wrapping from the last mode to 0, e.g. with three modes 2 becomes 0;
     * the icon changes only when setViewMode is called.
     */
    private void next() {
        mCurrentViewModeIndex += 1;
        if (mCurrentViewModeIndex < 0 || mCurrentViewModeIndex > mViewModeList.size() - 1) {
            mCurrentViewModeIndex = 0;
        }

        if (mOnScreenSizeChangedByClickListener != null) {
            mOnScreenSizeChangedByClickListener.onScreenSizeChangedByClick();
        }
    }

    public void setOnScreenSizeChangedByClickListener(IOnScreenSizeChangedByClickListener listener) {
        mOnScreenSizeChangedByClickListener = listener;
    }

    public interface IOnScreenSizeChangedByClickListener {
        void onScreenSizeChangedByClick();
    }

}
