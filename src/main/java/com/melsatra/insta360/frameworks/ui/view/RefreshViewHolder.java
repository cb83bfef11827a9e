/*
 * Supplies a refresh header, a padded FrameLayout with a centred CircularProgress, and maps the
 * layout's states onto it: hidden when idle or finished, shown while pulling or refreshing, faded
 * by the pull scale.
 */
package com.melsatra.insta360.frameworks.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

/**
 * Pull-to-refresh header of the app's BGARefreshLayouts: a CircularProgress that appears while
 * the list is pulled and turns while it refreshes.
 */
public class RefreshViewHolder extends BGARefreshViewHolder {

    private CircularProgress mProgress;

    public RefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }

    @Override
    public View getRefreshHeaderView() {
        // The header is built once and cached; mProgress is set here as well, and every state
        // callback dereferences it, so this must run before any of them.
        if (mRefreshHeaderView == null) {
            FrameLayout header = new FrameLayout(mContext);
            int padding = FrameworksSystemUtils.dp2px(12);
            header.setPadding(0, padding, 0, padding);
            mProgress = new CircularProgress(mContext);
            int size = FrameworksSystemUtils.dp2px(28);
            header.addView(mProgress, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            // Starts hidden so nothing shows until a pull begins.
            mProgress.setVisibility(View.INVISIBLE);
            mRefreshHeaderView = header;
        }
        return mRefreshHeaderView;
    }

    @Override
    public void handleScale(float scale, int moveYDistance) {
        // Scale is clamped into 0..1 for alpha: a pull past the threshold (scale above 1) stays
        // fully opaque, and a negative scale is fully transparent.
        mProgress.setAlpha(Math.min(1f, Math.max(0f, scale)));
    }

    @Override
    public void changeToIdle() {
        mProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void changeToPullDown() {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeToReleaseRefresh() {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeToRefreshing() {
        // Alpha goes back to 1 because the last handleScale may have left the progress faded.
        mProgress.setAlpha(1f);
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEndRefreshing() {
        mProgress.setVisibility(View.INVISIBLE);
    }
}
