// Stand-in for the Umeng share SDK's com.umeng.socialize.utils.SocializeUtils (not served).
package com.umeng.socialize.utils;

import android.app.Dialog;

public class SocializeUtils {
    public static void safeShowDialog(Dialog dialog) {
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // The window of the dialog's activity is gone.
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            // The window of the dialog's activity is gone.
        }
    }
}
