/*
 * Runs on the UI thread once the edit player stops loading its source: it hides the loading
 * dialog, may show the dashboard tip toast, then enables the cover entry and refreshes the edit
 * screen and its checkboxes.
 */
package com.melsatra.insta360.share.ui.single;

import android.view.View;

import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

class HideLoadingRunnable implements Runnable {

    final ShareEditPlayerListener listener;

    HideLoadingRunnable(ShareEditPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ShareEditActivity.sLogger.d("hide loading for source load finish");
        listener.activity.hideLoading();
        if (ShareSingleUtils.isNeedShowDashboardToast(listener.activity.mShareType, listener.activity.mPlayerParams)) {
            listener.activity.showToast(new InstaToast().setInfoText(R.string.share_dashboard_tip));
        }
        listener.activity.mCoverTextView.setEnabled(true);
        // Play/pause is hidden for photos, which have nothing to play.
        listener.activity.mPlayPause.setVisibility(listener.activity.mWork.isPhoto() ? View.GONE : View.VISIBLE);
        listener.activity.updateUI(false);
        listener.activity.updateCheckboxUI();
    }
}
