/*
 * Shows a cancellable loading dialog while the edit player loads extra data; cancelling it
 * finishes the edit activity through CancelLoadingListener.
 */
package com.melsatra.insta360.share.ui.single;

class ShowLoadingRunnable implements Runnable {

    final ShareEditPlayerListener listener;

    ShowLoadingRunnable(ShareEditPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ShareEditActivity.sLogger.d("show loading for start loading extra data");
        listener.activity.showLoading(true, new CancelLoadingListener(this));
    }
}
