/*
 * Turns a scheme URI into an in-app screen launch, picking a target from the "module" and "type"
 * query parameters. Matching on both is case-insensitive. The public launch method checks the URI,
 * applies a 3-second throttle and hands off to one handler per module (community, setting,
 * capture). Each handler then dispatches on "type" to one leaf method that starts an activity. The
 * throttle uses two static fields, so every instance shares it. The boolean result reports whether
 * a screen was started.
 */
package com.melsatra.insta360one2.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.ui.login.AccountSigninIndexActivity;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.DataConvertUtil;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.setting.about.SettingAboutActivity;
import com.melsatra.insta360one2.setting.logo.ChooseLogoActivity;

/**
 * scheme://?module=community&type=homepage&userId=1234567
 * scheme://?module=setting&type=logo
 * scheme://?module=capture&type=capture|record|live|360live
 */
public class SchemeLauncher {

    private static final Logger sLogger = Logger.getLogger(SchemeLauncher.class);

    /**
     * Both keys are read only from the query string, so the scheme's host and path play no part in
     * choosing the screen.
     */
    private static final String KEY_PARAM_ACTION = "module";
    private static final String KEY_PARAM_TYPE = "type";
    private static final String PARAM_MODULE_COMMUNITY = "community";
    private static final String PARAM_MODULE_SETTING = "setting";
    private static final String PARAM_MODULE_CAPTURE = "capture";

    private static final String KEY_PARAM_USER_ID = "userId";
    private static final String KEY_PARAM_POST_ID = "postId";
    private static final String KEY_PARAM_SEARCH_TAG = "tag";
    private static final String PARAM_TYPE_HOME_PAGE = "homepage";
    private static final String PARAM_TYPE_SINGLE_POST = "singlepost";
    private static final String PARAM_TYPE_SEARCH_RESULT = "searchResult";

    private static final String PARAM_TYPE_PERSONAL_CONTENT = "personalContent";
    private static final String PARAM_TYPE_LOGO = "logo";
    private static final String PARAM_TYPE_ABOUT = "about";

    private static final String PARAM_TYPE_CAPTURE = "capture";
    private static final String PARAM_TYPE_RECORD = "record";
    private static final String PARAM_TYPE_LIVE = "live";
    private static final String PARAM_TYPE_360LIVE = "360live";

    /**
     * Throttle window in milliseconds, measured against mLastLaunchTime.
     */
    private static final long LAUNCH_INTERVAL = 3 * 1000l;

    /**
     * Static so the throttle spans separate instances, since each launcher activity builds a new
     * SchemeLauncher per link. Starting at 0 means the first call always clears the interval test.
     */
    private static long mLastLaunchTime = 0l;
    private static String mLastLaunchHost = "";

    /**
     * Returns false for a null URI, an empty module, a throttled call or an unknown module.
     * Otherwise it returns what the chosen module handler returns.
     */
    public boolean launch(final Context context, Uri uri) {
        if (uri == null) {
            sLogger.e("SchemeLauncher failed: Illegal Param, url is null");
            return false;
        }
        String moduleStr = uri.getQueryParameter(KEY_PARAM_ACTION);
        if (TextUtils.isEmpty(moduleStr)) {
            sLogger.e("SchemeLauncher failed: Illegal Param, module is null");
            return false;
        }

        // 避免在极近的时间内连续调用，3秒间隔
        if (System.currentTimeMillis() - mLastLaunchTime < LAUNCH_INTERVAL && !mLastLaunchHost.equalsIgnoreCase(uri.getHost())) {
            // A call is rejected only when both conditions hold. Example: the last launch was at
            // 10000 ms with host "a". A call at 11500 ms with host "b" gives 1500 < 3000 and a
            // different host, so it is rejected. The same call with host "a" passes.
            sLogger.e("SchemeLauncher failed: launch happen too frequency! url = " + uri.toString());
            return false;
        }
        // Time and host are recorded only after the check passes, so a rejected call does not
        // restart the window.
        mLastLaunchTime = System.currentTimeMillis();
        mLastLaunchHost = uri.getHost();

        if (moduleStr.equalsIgnoreCase(PARAM_MODULE_COMMUNITY)) {
            return launchCommunity(context, uri);
        } else if (moduleStr.equalsIgnoreCase(PARAM_MODULE_SETTING)) {
            return launchSetting(context, uri);
        } else if (moduleStr.equalsIgnoreCase(PARAM_MODULE_CAPTURE)) {
            return launchCapture(context, uri);
        }
        sLogger.e("SchemeLauncher failed: unknown module");
        return false;
    }

    private boolean launchCommunity(Context context, Uri uri) {
        String actionStr = uri.getQueryParameter(KEY_PARAM_TYPE);
        if (TextUtils.isEmpty(actionStr)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return false;
        }

        if (actionStr.equalsIgnoreCase(PARAM_TYPE_HOME_PAGE)) {
            return launchCommunityHomePage(context, uri);
        } else if (actionStr.equalsIgnoreCase(PARAM_TYPE_SINGLE_POST)) {
            return launchCommunitySinglePost(context, uri);
        } else if (actionStr.equalsIgnoreCase(PARAM_TYPE_SEARCH_RESULT)) {
            return launchCommunitySearchResult(context, uri);
        }
        sLogger.e("SchemeLauncher failed: unknown type");
        return false;
    }

    private boolean launchCommunityHomePage(Context context, Uri uri) {
        String userIdStr = uri.getQueryParameter(KEY_PARAM_USER_ID);
        // The user id goes through string2int before the call. The method returns true whatever
        // the id parses to, and "Scheme" is passed as the source label.
        ApiFactory.getInstance().getCommunityApi().launchUserHomeActivity(context, DataConvertUtil.string2int(userIdStr), "", "Scheme");
        return true;
    }

    private boolean launchCommunitySinglePost(Context context, Uri uri) {
        String postId = uri.getQueryParameter(KEY_PARAM_POST_ID);
        // The post id is passed on as a raw string, and true is returned even when the parameter
        // is absent.
        ApiFactory.getInstance().getCommunityApi().launchSinglePostListActivity(context, postId, false, true, "Scheme");
        return true;
    }

    private boolean launchCommunitySearchResult(Context context, Uri uri) {
        String tag = uri.getQueryParameter(KEY_PARAM_SEARCH_TAG);
        ApiFactory.getInstance().getCommunityApi().launchTagActivity(context, tag, null);
        return true;
    }

    private boolean launchSetting(Context context, Uri uri) {
        String actionStr = uri.getQueryParameter(KEY_PARAM_TYPE);
        if (TextUtils.isEmpty(actionStr)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return false;
        }

        if (actionStr.equalsIgnoreCase(PARAM_TYPE_PERSONAL_CONTENT)) {
            return launchSettingPersonalContent(context, uri);
        } else if (actionStr.equalsIgnoreCase(PARAM_TYPE_LOGO)) {
            return launchSettingLogo(context, uri);
        } else if (actionStr.equalsIgnoreCase(PARAM_TYPE_ABOUT)) {
            return launchSettingAbout(context, uri);
        }

        // An unknown setting type returns false without logging, unlike the community branch.
        return false;
    }

    /**
     * A logged-in user is sent to their own home page by uid; otherwise the sign-in screen opens.
     * Both cases count as success.
     */
    private boolean launchSettingPersonalContent(Context context, Uri uri) {
        if (LoginUser.getInstance() != null) {
            ApiFactory.getInstance().getCommunityApi().launchUserHomeActivity(context, LoginUser.getInstance().getUid(), "", "Scheme");
        } else {
            context.startActivity(new Intent(context, AccountSigninIndexActivity.class));
        }
        return true;
    }

    private boolean launchSettingLogo(Context context, Uri uri) {
        ChooseLogoActivity.launch(context);
        return true;
    }

    private boolean launchSettingAbout(Context context, Uri uri) {
        SettingAboutActivity.launch(context);
        return true;
    }

    private boolean launchCapture(Context context, Uri uri) {
        String actionStr = uri.getQueryParameter(KEY_PARAM_TYPE);
        if (TextUtils.isEmpty(actionStr)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return false;
        }

        if (actionStr.equalsIgnoreCase(PARAM_TYPE_CAPTURE)) {
            return launchCaptureCapture(context, uri);
        } else if (actionStr.equalsIgnoreCase(PARAM_TYPE_RECORD)) {
            return launchCaptureRecord(context, uri);
        } else if (actionStr.equalsIgnoreCase(PARAM_TYPE_LIVE)) {
            return launchCaptureLive(context, uri);
        } else if (actionStr.equalsIgnoreCase(PARAM_TYPE_360LIVE)) {
            return launchCapture360Live(context, uri);
        }

        return false;
    }

    private boolean launchCaptureCapture(Context context, Uri uri) {
        CaptureActivity.launch(context, CaptureActivity.CaptureMode.CAPTURE);
        return true;
    }

    private boolean launchCaptureRecord(Context context, Uri uri) {
        CaptureActivity.launch(context, CaptureActivity.CaptureMode.RECORD);
        return true;
    }

    /**
     * "live" maps to LIVE_ANIMATION, while "360live" maps to LIVE.
     */
    private boolean launchCaptureLive(Context context, Uri uri) {
        CaptureActivity.launch(context, CaptureActivity.CaptureMode.LIVE_ANIMATION);
        return true;
    }

    private boolean launchCapture360Live(Context context, Uri uri) {
        CaptureActivity.launch(context, CaptureActivity.CaptureMode.LIVE);
        return true;
    }
}
