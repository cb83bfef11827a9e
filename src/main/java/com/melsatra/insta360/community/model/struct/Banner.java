/*
 * Builds a banner model from either a stored record (DBBanner) or a network result (ApiBanner).
 * Both constructors copy the shared fields (id, type, cover and two titles) and then switch on the
 * type string to fill only the detail field or fields that type carries; every other detail field
 * stays null, or 0 for detailUserId. Callers should read getType before choosing which detail
 * getter to use, because an unmatched getter simply returns null or 0.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBBanner;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiBanner;
import com.melsatra.insta360.community.model.network.result.struct.ApiBrowserOpen;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.community.model.network.result.struct.ApiTag;
import com.melsatra.insta360.community.model.network.result.struct.ApiWebview;

public class Banner {
    private int id;
    private String type;
    private String cover;
    private String title;
    private String titleEn;

    /**
     * Filled only for type "account"; 0 and null for every other type.
     */
    public int detailUserId;
    public String detailUserName;

    /**
     * Filled only for type "share_post".
     */
    public String detailPostId;

    /**
     * Filled only for type "webview".
     */
    private WebView detailWebView;

    /**
     * Filled only for type "share_tag".
     */
    private Tag detailTag;

    /**
     * Filled only for type "browser_open".
     */
    public BrowserOpen detailBrowserOpen;

    public Banner(DBBanner banner) {
        this.id = banner.realmGet$id();
        this.type = banner.realmGet$type();
        this.cover = banner.realmGet$cover();
        this.title = banner.realmGet$title();
        this.titleEn = banner.realmGet$titleEn();
        // Switching on a String calls its hashCode, so a null type throws NullPointerException
        // here. A type matched by no case, and also "signin", leaves all detail fields unset.
        switch (type) {
            case "account":
                detailUserId = banner.realmGet$detailUserId();
                detailUserName = banner.realmGet$detailUserName();
                break;
            case "share_post":
                detailPostId = banner.realmGet$detailPostId();
                break;
            case "webview":
                // For "webview" and the cases below, the matching stored sub-record is passed
                // straight to the wrapper, so it is expected to be present for that type.
                detailWebView = new WebView(banner.realmGet$detailWebView());
                break;
            case "share_tag":
                detailTag = new Tag(banner.realmGet$detailTag());
                break;
            case "browser_open":
                detailBrowserOpen = new BrowserOpen(banner.realmGet$detailBrowserOpen());
                break;
            case "signin":
                break;
        }
    }

    public Banner(ApiBanner banner) {
        this.id = banner.id;
        this.type = banner.type;
        this.cover = banner.cover;
        // title is taken from title_cn and titleEn from title_en, so the two titles come from
        // differently labelled source fields.
        this.title = banner.title_cn;
        this.titleEn = banner.title_en;
        // The generic detail object is cast according to type, so type and detail class must
        // agree. For example, type "account" needs an ApiAccount, and any other class throws
        // ClassCastException.
        switch (type) {
            case "account":
                // For accounts, the name comes from the account's username field. User(ApiAccount)
                // reads nickname instead, so the two can differ.
                detailUserName = ((ApiAccount) banner.detail).username;
                detailUserId = ((ApiAccount) banner.detail).id;
                break;
            case "share_post":
                detailPostId = ((ApiPost) banner.detail).id;
                break;
            case "webview":
                detailWebView = new WebView((ApiWebview) banner.detail);
                break;
            case "share_tag":
                detailTag = new Tag((ApiTag) banner.detail);
                break;
            case "browser_open":
                detailBrowserOpen = new BrowserOpen((ApiBrowserOpen) banner.detail);
                break;
            case "signin":
                break;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public WebView getDetailWebView() {
        return detailWebView;
    }

    public void setDetailWebView(WebView detailWebView) {
        this.detailWebView = detailWebView;
    }

    public Tag getDetailTag() {
        return detailTag;
    }

    public void setDetailTag(Tag detailTag) {
        this.detailTag = detailTag;
    }

    public String getDetailPostId() {
        return detailPostId;
    }

    public void setDetailPostId(String detailPostId) {
        this.detailPostId = detailPostId;
    }

    public String getDetailUserName() {
        return detailUserName;
    }

    public void setDetailUserName(String detailUserName) {
        this.detailUserName = detailUserName;
    }

    public int getDetailUserId() {
        return detailUserId;
    }

    public void setDetailUserId(int detailUserId) {
        this.detailUserId = detailUserId;
    }

    public BrowserOpen getDetailBrowserOpen() {
        return detailBrowserOpen;
    }

    public void setDetailBrowserOpen(BrowserOpen detailBrowserOpen) {
        this.detailBrowserOpen = detailBrowserOpen;
    }
}
