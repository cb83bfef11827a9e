// Stand-in for the Umeng share SDK's com.umeng.socialize.ShareAction (5.x/6.0 API, not served):
// shares a link (title, text, URL, picture) to a platform's client app. With the client installed
// the link goes to it (ACTION_SEND, for a result) and the client's reply comes back through
// UMShareAPI.onActivityResult; without it the share fails, as the SDK reports it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMImage mImage;
    private String mTargetUrl;
    private String mText;
    private String mTitle;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        try {
            mActivity.getPackageManager().getPackageInfo(mPlatform.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (mListener != null) {
                mListener.onError(mPlatform, new Throwable("2008: the " + mPlatform + " client is not installed"));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(mPlatform.getPackageName());
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        intent.putExtra(Intent.EXTRA_TEXT, mText + " " + mTargetUrl);
        if (mImage != null) {
            intent.putExtra("image", mImage.toByte());
        }
        UMShareAPI.get(mActivity).await(mPlatform, mListener);
        mActivity.startActivityForResult(intent, UMShareAPI.REQUEST_SHARE);
    }
}
