/*
 * Shows a player tutorial page in a WebView, loaded from the path given to launch or
 * launchForResult, with a close control on top. The forceClose extra decides whether the close
 * control is drawn and whether back finishes the page. Script in the page can close the activity
 * or send log lines through the "android" bridge. Opening the page sets a shared preference flag.
 * On destroy the WebView is torn down, then the static callback from launchForResult is fired and
 * cleared.
 */
package com.melsatra.insta360one2.player.introduce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;

public class PlayerIntroduceActivity extends FrameworksActivity {

    private static final String INTRODUCE_FORCE_CLOSE_KEY = "INTRODUCE_FORCE_CLOSE_KEY";
    private static final String INTRODUCE_FILE_PATH_KEY = "INTRODUCE_FILE_PATH_KEY";

    private WebView mWebView;
    /**
     * Static, so only one pending callback exists; each later launch replaces or clears it.
     */
    private static ILaunchCallback sILaunchCallback;

    public static void launch(Context context, String filePath, boolean forceClose) {
        Intent intent = new Intent(context, PlayerIntroduceActivity.class);
        intent.putExtra(INTRODUCE_FORCE_CLOSE_KEY, forceClose);
        intent.putExtra(INTRODUCE_FILE_PATH_KEY, filePath);
        context.startActivity(intent);
        // Clears a callback left over from an earlier launchForResult, so it does not fire when
        // this page is destroyed.
        sILaunchCallback = null;
    }

    public static void launchForResult(Context context, String filePath, boolean forceClose, ILaunchCallback launchCallback) {
        Intent intent = new Intent(context, PlayerIntroduceActivity.class);
        intent.putExtra(INTRODUCE_FORCE_CLOSE_KEY, forceClose);
        intent.putExtra(INTRODUCE_FILE_PATH_KEY, filePath);
        context.startActivity(intent);
        sILaunchCallback = launchCallback;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_player_instruction);

        mWebView = (WebView) findViewById(R.id.introduce_web_view);
        IntroduceCloseView closeView = (IntroduceCloseView) findViewById(R.id.introduce_close_view);
        // The control is visible only when forceClose is true; otherwise it is transparent but
        // still finishes the activity when tapped.
        closeView.setTransparent(!getIntent().getBooleanExtra(INTRODUCE_FORCE_CLOSE_KEY, false));
        closeView.setOnClickListener(v -> {
            finish();
            NewPlayerUmengAnalytics.PlaybackVideo_SkipTutorial();
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Exposes AndroidtoJs to page script as window.android.
        mWebView.addJavascriptInterface(new AndroidtoJs(), "android");
        WebChromeClient webChromeClient = new WebChromeClient();
        mWebView.setWebChromeClient(webChromeClient);

        mWebView.loadUrl(getIntent().getStringExtra(INTRODUCE_FILE_PATH_KEY));

        // Set each time the page opens, not when the tutorial is completed.
        SharedPreferenceUtils.setBoolean("NEW_PLAYER_INTRODUCED", true);
    }


    @Override
    public void onBackPressed() {
        // Back only closes the page when closing is allowed
        if (getIntent().getBooleanExtra(INTRODUCE_FORCE_CLOSE_KEY, false)) {
            finish();
        }
    }

    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        mWebView.removeAllViews();
        // Detaches the WebView from its parent before destroy() and drops the reference.
        ViewParent parent = mWebView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(mWebView);
        }
        mWebView.destroy();
        mWebView = null;

        // Runs from onDestroy, so it fires however the activity ends: close control, back, or the
        // script bridge.
        if (sILaunchCallback != null) {
            sILaunchCallback.onFinish();
            sILaunchCallback = null;
        }
    }

    @SuppressWarnings("unused")
    public class AndroidtoJs {

        @JavascriptInterface
        public void finish() {
            PlayerIntroduceActivity.this.finish();
        }

        @JavascriptInterface
        public void call(String methodName, String data) {
            showLog(methodName, data);
        }
    }

    public interface ILaunchCallback {
        void onFinish();
    }

    public void showLog(String methodName, String data) {
        sLogger.i("webView Console：" + "MethodName:" + methodName + ",data:" + data);
    }
}
