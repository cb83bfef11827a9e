// Stand-in for the Umeng share SDK's com.umeng.socialize.UMShareAPI (not served): takes the
// activity results of the client apps a share went to and reports them to the share's listener
// (RESULT_OK done, else cancelled); results of the QQ SDK's own requests go on to it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.tauth.Tencent;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    static final int REQUEST_SHARE = 10086;

    private static UMShareAPI sInstance;

    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    void await(SHARE_MEDIA platform, UMShareListener listener) {
        mPlatform = platform;
        mListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE) {
            UMShareListener listener = mListener;
            mListener = null;
            if (listener == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                listener.onResult(mPlatform);
            } else {
                listener.onCancel(mPlatform);
            }
            return;
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }
}
