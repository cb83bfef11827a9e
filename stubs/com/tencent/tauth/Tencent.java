// Stand-in for the Tencent QQ Open SDK's com.tencent.tauth.Tencent (not served): shares a local
// picture to QQ. With QQ installed the picture goes to it (ACTION_SEND, request code 10103) and
// QQ's reply comes back through onActivityResultData (the Umeng share stand-in forwards activity
// results here); without QQ the share fails with -6, as the SDK does.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static IUiListener sPendingListener;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-6, "QQ is not installed", null));
            }
            return;
        }
        String path = params.getString("imageLocalUrl");
        if (path == null || !new File(path).isFile()) {
            if (listener != null) {
                listener.onError(new UiError(-6, "imageLocalUrl is not a local file", path));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra("app_id", mAppId);
        intent.putExtra("app_name", params.getString("appName"));
        intent.putExtra("req_type", params.getInt("req_type"));
        intent.putExtra("cflag", params.getInt("cflag"));
        sPendingListener = listener;
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    /** QQ's reply: RESULT_OK with "ret" 0 is done, another "ret" an error, anything else a cancel. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        IUiListener l = listener != null ? listener : sPendingListener;
        sPendingListener = null;
        if (l == null) {
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            l.onCancel();
        } else if (data.getIntExtra("ret", 0) != 0) {
            l.onError(new UiError(data.getIntExtra("ret", -1), data.getStringExtra("msg"), null));
        } else {
            l.onComplete(data.getStringExtra("response"));
        }
        return true;
    }
}
