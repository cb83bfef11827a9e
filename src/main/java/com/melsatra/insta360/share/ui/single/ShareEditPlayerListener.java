/*
 * Receives player events for ShareEditActivity and turns them into screen changes. Loading start
 * and end are posted to the UI thread as ShowLoadingRunnable and HideLoadingRunnable, which reach
 * the activity back through this listener's activity field. Play and pause refresh the screen on
 * the UI thread; the other events either do nothing or act on the player view directly.
 */
package com.melsatra.insta360.share.ui.single;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

class ShareEditPlayerListener implements IPlayerView.IPlayerViewListener {

    final ShareEditActivity activity;
    final IPlayerView playerView;

    ShareEditPlayerListener(ShareEditActivity activity, IPlayerView playerView) {
        this.activity = activity;
        this.playerView = playerView;
    }

    @Override
    public void onCalculateAntiShakeDataProgress(float progress) {
        // progress is a fraction, so 0.42 becomes 42, truncated by the int cast; this call is not
        // posted to the UI thread.
        activity.updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (int) (progress * 100)));
    }

    @Override
    public void onLoadExtraDataStatusChanged() {
        // Reads the activity's mPlayer, while onSourceLoadStatusChanged reads the playerView
        // passed to the constructor.
        if (activity.mPlayer.isLoadingExtraData()) {
            activity.runOnUiThread(new ShowLoadingRunnable(this));
        }
    }

    @Override
    public void onSourceLoadStatusChanged() {
        if (!playerView.isLoadingSource()) {
            activity.runOnUiThread(new HideLoadingRunnable(this));
        }
    }

    @Override
    public void onVideoPlaying() {
        activity.runOnUiThread(() -> activity.updateUI(false));
    }

    @Override
    public void onVideoPaused() {
        activity.runOnUiThread(() -> activity.updateUI(false));
    }

    @Override
    public void onVideoStopped() {
    }

    @Override
    public void onVideoProgressChanged(long mCurrent, long total) {
    }

    @Override
    public void onRenderSurfaceSizeChanged(int width, int height) {
        // Only turns the watermark on; when isNeedWatermark is false the current state is left as
        // it is.
        if (ShareSingleUtils.isNeedWatermark(activity.mShareType, activity.mWork)) {
            playerView.setWatermarkEnabled(true);
        }
    }

    @Override
    public void onSourceLoadError() {
    }

    @Override
    public void onRenderAfter() {

    }
}
