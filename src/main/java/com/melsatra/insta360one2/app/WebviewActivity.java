/*
 * Shows a web page in an embedded WebView, with an optional bottom bar for back, forward, reload
 * and share. Callers use the static launch overloads, which put the URL, title, bottom-bar choice
 * and an optional error message into the Intent. During creation, handleIntent reads those extras,
 * initView sets up the WebView and title, and initToken with initData loads the URL, so the extras
 * must be parsed before loading. Links whose host matches HANDLE_URI_HOST go to SchemeLauncher
 * instead of being loaded, and an inner chrome client swaps the page for a full-screen landscape
 * video view on request. The first time the window gains focus, any error text passed in appears
 * as an error toast.
 */
package com.melsatra.insta360one2.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.launch.SchemeLauncher;
import com.melsatra.insta360one2.utils.One2SystemUtils;

public class WebviewActivity extends FrameworksActivity {

    /**
     * Compared case-insensitively against a link's host in handleUrlJump; links with this host go
     * to SchemeLauncher and are not loaded in the page.
     */
    private static final String HANDLE_URI_HOST = "applinks.vendor.example";

    /**
     * Intent extra keys written by launch and read back in handleIntent and onWindowFocusChanged.
     */
    public static final String WEBVIEW_PAGE_URL = "webview_page_url";
    public static final String WEBVIEW_PAGE_TITLE = "webview_page_title";
    public static final String WEBVIEW_PAGE_TYPE = "webview_page_page_type";
    public static final String WEBVIEW_ERROR_CODE = "webview_page_error_code";
    public static final String WEBVIEW_ERROR_TEXT = "webview_page_error_text";

    private static final Logger sLogger = Logger.getLogger(WebviewActivity.class);

    private FrameLayout mHeaderLayout;
    private LinearLayout mHelpBottom;
    private WebView mWebView;
    private HeaderBar mHeaderBar;
    private CircularProgress loadingProgress;

    private String url;
    private String title;
    private PageType mPageType;
    /**
     * Guards the one-time error toast in onWindowFocusChanged; it is false after creation and set
     * true on the first focus gain.
     */
    private boolean mIsInit;

    /**
     * The shorter overloads default to an empty title, a visible bottom bar and no error, and each
     * one ends in the six-argument launch.
     */
    public static void launch(Context context, String url) {
        launch(context, url, "", true);
    }

    public static void launch(Context context, String url, String title) {
        launch(context, url, title, true);
    }

    public static void launch(Context context, String url, String title, boolean isShowHelpBottom) {
        launch(context, url, title, isShowHelpBottom, null, null);
    }

    /**
     * errorCode is boxed so that null can mean no code. A toast appears only when errorText is
     * non-null, and it carries the code only if one was given. For example, passing false, null
     * and "Failed" opens the page without the bottom bar and later shows "Failed" with no code.
     */
    public static void launch(Context context, String url, String title, boolean isShowHelpBottom, Integer errorCode, String errorText) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra(WEBVIEW_PAGE_URL, url);
        intent.putExtra(WEBVIEW_PAGE_TITLE, title);
        intent.putExtra(WEBVIEW_PAGE_TYPE, isShowHelpBottom ? PageType.HELP_BOTTOM : PageType.NONE_HELP_BOTTOM);
        intent.putExtra(WEBVIEW_ERROR_CODE, errorCode);
        intent.putExtra(WEBVIEW_ERROR_TEXT, errorText);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_webviewpage);

        mHeaderLayout = findViewById(R.id.webview_page_header);
        mHelpBottom = findViewById(R.id.webview_page_rl_help_bottom);
        mWebView = findViewById(R.id.webview_page_webView);
        loadingProgress = findViewById(R.id.webview_page_loading_progress);

        // The bottom-bar buttons act on the WebView's own history; back and forward do nothing
        // when there is no page in that direction.
        findViewById(R.id.help_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });
        findViewById(R.id.help_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });
        findViewById(R.id.help_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        findViewById(R.id.help_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopupWindow();
            }
        });
        // Order matters here: the header bar must be found before initView sets its title, and
        // handleIntent must fill url, title and mPageType before initView and initData use them.
        initHeaderBar();
        handleIntent(getIntent());
        initView();
        initToken();
        // Reset so that the first window-focus gain after creation shows the error toast.
        mIsInit = false;
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Releases the WebView before the framework's own teardown runs.
        mWebView.destroy();
        super.onDestroyByFrameworks();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once per creation, on the first focus gain, so the toast is shown over a visible
        // window rather than during setup.
        if (!mIsInit && hasFocus) {
            mIsInit = true;
            // The code was stored with putExtra(String, Integer), which saves it as a
            // Serializable, so it is read back the same way and may be null.
            Integer errorCode = (Integer) getIntent().getSerializableExtra(WEBVIEW_ERROR_CODE);
            String errorMsg = getIntent().getStringExtra(WEBVIEW_ERROR_TEXT);
            if (errorMsg != null) {
                if (errorCode != null) {
                    showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(errorMsg).setErrorCode(errorCode));
                } else {
                    showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(errorMsg));
                }
            }
        }
    }

    protected void handleIntent(Intent intent) {
        title = intent.getStringExtra(WEBVIEW_PAGE_TITLE);
        url = intent.getStringExtra(WEBVIEW_PAGE_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        mPageType = (PageType) intent.getSerializableExtra(WEBVIEW_PAGE_TYPE);
        if (mPageType == null) {
            mPageType = PageType.HELP_BOTTOM;
        }
    }

    /**
     * Protected hook; initView handles a null header bar by skipping the title.
     */
    protected void initHeaderBar() {
        mHeaderBar = findViewById(R.id.webview_page_headerBar);
    }

    /**
     * The bottom bar is hidden only for NONE_HELP_BOTTOM; any other value, including null, shows
     * it.
     */
    protected void initView() {
        initWebView();
        if (mHeaderBar != null) {
            mHeaderBar.setTitle(title);
        }

        if (mPageType != null && mPageType.equals(PageType.NONE_HELP_BOTTOM)) {
            mHelpBottom.setVisibility(View.GONE);
        } else {
            mHelpBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls One2SystemUtils.initToken() before the first page load in initData.
     */
    protected void initToken() {
        One2SystemUtils.initToken();
        initData();
    }

    protected void initData() {
        mWebView.loadUrl(url);
    }

    /**
     * Shows the loading indicator, enables JavaScript and DOM storage, and installs both clients.
     * The indicator is hidden as soon as a page starts loading, not when it finishes.
     */
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        loadingProgress.setVisibility(View.VISIBLE);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        mWebView.setWebChromeClient(new EnableVideoWebChromeClient());

        // 覆盖点击行为
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // Returning true stops the WebView from loading the URL. Only URLs consumed by
            // handleUrlJump are stopped; every other URL follows the default WebViewClient
            // behaviour.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                sLogger.d(url);
                if (handleUrlJump(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Passing FLAG_FULLSCREEN as both value and mask turns that flag on and leaves the other
     * window flags as they are.
     */
    private void setFullScreen() {
        getWindow().setFlags(
                       WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Clears the full-screen bit in the window attributes and also clears FLAG_LAYOUT_NO_LIMITS.
     */
    private void quitFullScreen() {
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Returns true only when the URL parses to a non-empty host equal, ignoring case, to
     * HANDLE_URI_HOST and SchemeLauncher.launch reports that it handled the URI. Empty URLs, URIs
     * without a host and other hosts all return false.
     */
    private boolean handleUrlJump(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);

        if (uri == null) {
            return false;
        }

        if (!TextUtils.isEmpty(uri.getHost()) && uri.getHost().equalsIgnoreCase(HANDLE_URI_HOST)) {
            return new SchemeLauncher().launch(this, uri);
        }

        return false;

    }

    /**
     * Opens a picker of link share targets. Once a target is chosen, it shares the current url
     * with a title made of the app name, a space and the page title, and uses that same title for
     * both language variants.
     */
    private void showSharePopupWindow() {
        ApiFactory.getInstance().getShareApi().selectShareTarget(this, IShareApi.ShareTargetType.LINK, null, new IShareApi.IOnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(String callingPackage, String shareMode) {
                IShareApi.ShareParamsLink shareParamsLink = new IShareApi.ShareParamsLink();
                shareParamsLink.mUrl = url;
                shareParamsLink.mTitle_cn = FrameworksApplication.getInstance().getFrameworksConfig().getAppName() + " " + title;
                shareParamsLink.mTitle_en = FrameworksApplication.getInstance().getFrameworksConfig().getAppName() + " " + title;
                ApiFactory.getInstance().getShareApi().shareLink(WebviewActivity.this, callingPackage, shareParamsLink, null);
            }
        });
    }

    /**
     * Chosen from the isShowHelpBottom flag in launch and carried as a Serializable extra.
     */
    private enum PageType {
        /**
         * 底部没有帮助栏
         */
        NONE_HELP_BOTTOM,
        /**
         * 显示帮助栏
         */
        HELP_BOTTOM
    }

    //处理video标签播放全屏
    private class EnableVideoWebChromeClient extends WebChromeClient {

        /**
         * The full-screen view now shown; it is non-null only between onShowCustomView and
         * onHideCustomView and is used to remove that view on exit.
         */
        private View myView = null;

        /**
         * Locks landscape and hides the page, header and bottom bar. It then adds the supplied
         * view on a black background to the WebView's parent and enters full screen.
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ViewGroup videoparentlayout = (ViewGroup) mWebView.getParent();
            mWebView.setVisibility(View.GONE);
            mHeaderBar.setVisibility(View.GONE);
            mHelpBottom.setVisibility(View.GONE);
            view.setBackgroundColor(Color.BLACK);
            videoparentlayout.addView(view);
            myView = view;
            setFullScreen();
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // A hide request is ignored when no custom view is showing. Otherwise it restores
            // sensor orientation and the hidden views, and brings back the bottom bar only if the
            // page type allows it, as initView does.
            if (myView != null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                ViewGroup videoparentlayout = (ViewGroup) myView.getParent();
                videoparentlayout.removeView(myView);
                mWebView.setVisibility(View.VISIBLE);
                mHeaderBar.setVisibility(View.VISIBLE);
                mHelpBottom.setVisibility(mPageType == PageType.NONE_HELP_BOTTOM ? View.GONE : View.VISIBLE);
                myView = null;
                quitFullScreen();
            }
        }
    }

}
