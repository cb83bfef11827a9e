/*
 * Builds a banner page link from a network record or a stored row. Both constructors copy the same
 * two fields.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBWebView;
import com.melsatra.insta360.community.model.network.result.struct.ApiWebview;

/**
 * A banner's web page: the URL to open and its cover.
 */
public class WebView {

    private String url;
    private String cover;

    public WebView(ApiWebview apiWebview) {
        url = apiWebview.url;
        cover = apiWebview.cover;
    }

    public WebView(DBWebView dbWebView) {
        url = dbWebView.realmGet$url();
        cover = dbWebView.realmGet$cover();
    }

    public String getUrl() {
        return url;
    }
}
