/*
 * Finishes the edit activity when the user cancels the loading dialog that ShowLoadingRunnable
 * opens, reaching the activity through that runnable's listener.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.DialogInterface;

class CancelLoadingListener implements DialogInterface.OnCancelListener {

    final ShowLoadingRunnable runnable;

    CancelLoadingListener(ShowLoadingRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        runnable.listener.activity.finish();
    }
}
