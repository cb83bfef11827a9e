/*
 * Keeps at most one progress dialog in a static field. Showing a new one first dismisses the
 * previous one, and dismissing clears the field so a second dismiss does nothing.
 */
package com.melsatra.insta360.nim.uikit.common.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time for the IM screens.
 */
public class DialogMaker {

    private static ProgressDialog sProgressDialog;

    public static ProgressDialog showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        sProgressDialog = new ProgressDialog(context);
        sProgressDialog.setMessage(message);
        sProgressDialog.show();
        return sProgressDialog;
    }

    public static void dismissProgressDialog() {
        if (sProgressDialog != null) {
            if (sProgressDialog.isShowing()) {
                sProgressDialog.dismiss();
            }
            sProgressDialog = null;
        }
    }
}
