package com.melsatra.insta360one2.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360one2.app.ApiFactory;

/**
 * The activity WeChat calls back (<application id>.wxapi.WXEntryActivity) with the reply to a
 * sign-in or share request. The reply goes to the third platform module, which ends the pending
 * WeChat sign-in, and the screen closes at once.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiFactory.getInstance().getThirdPlatformApi().wechatHandleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ApiFactory.getInstance().getThirdPlatformApi().wechatHandleIntent(intent);
        finish();
    }
}
