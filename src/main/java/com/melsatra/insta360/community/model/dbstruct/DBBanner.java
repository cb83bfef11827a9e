/*
 * Realm-persisted banner built from an ApiBanner, flattening its type-dependent detail object into
 * whichever field fits the banner type. The common fields (id, type, cover and the two titles) are
 * always copied. The switch on type then fills exactly one detail group, or none for "signin" and
 * unknown types, and leaves the rest null or zero. The stored type therefore tells which detail
 * field is meaningful.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiBanner;
import com.melsatra.insta360.community.model.network.result.struct.ApiBrowserOpen;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.community.model.network.result.struct.ApiTag;
import com.melsatra.insta360.community.model.network.result.struct.ApiWebview;

import io.realm.DBBannerRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBBanner extends RealmObject implements DBBannerRealmProxyInterface {

    @PrimaryKey
    public int id;

    public String type;

    public String cover;
    public String title;
    public String titleEn;

    // account
    public String detailUserName;
    /**
     * Stays 0 unless type is "account", since an int field cannot be null.
     */
    public int detailUserId;

    // share_post
    public String detailPostId;

    // webview
    public DBWebView detailWebView;

    // share_tag
    public DBTag detailTag;

    // browser_open
    public DBBrowserOpen detailBrowserOpen;

    public DBBanner() {
    }

    /**
     * type must be non-null, because switching on a null String throws NullPointerException.
     * apiBanner.detail must be the Api class that matches the type, or the cast throws
     * ClassCastException. Example: type "share_post" with an ApiPost detail of id "p1" sets
     * detailPostId to "p1" and leaves detailTag, detailWebView and detailBrowserOpen null.
     */
    public DBBanner(ApiBanner apiBanner) {
        this.id = apiBanner.id;
        this.type = apiBanner.type;
        this.cover = apiBanner.cover;
        this.title = apiBanner.title_cn;
        this.titleEn = apiBanner.title_en;

        switch (this.type) {
            case "browser_open":
                // Browser, tag and webview details become Realm objects of their own, which Realm
                // stores as linked rows beside the banner.
                this.detailBrowserOpen = new DBBrowserOpen((ApiBrowserOpen) apiBanner.detail);
                break;
            case "share_post":
                this.detailPostId = ((ApiPost) apiBanner.detail).id;
                break;
            // Only the account's username and id are kept, not a full user object.
            case "account":
                this.detailUserName = ((ApiAccount) apiBanner.detail).username;
                this.detailUserId = ((ApiAccount) apiBanner.detail).id;
                break;
            case "share_tag":
                this.detailTag = new DBTag((ApiTag) apiBanner.detail);
                break;
            case "webview":
                this.detailWebView = new DBWebView((ApiWebview) apiBanner.detail);
                break;
            // "signin" carries no detail, so it shares the no-op default with unrecognised types.
            case "signin":
            default:
                break;
        }
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public DBBrowserOpen realmGet$detailBrowserOpen() {
        return detailBrowserOpen;
    }

    @Override
    public String realmGet$detailPostId() {
        return detailPostId;
    }

    @Override
    public DBTag realmGet$detailTag() {
        return detailTag;
    }

    @Override
    public int realmGet$detailUserId() {
        return detailUserId;
    }

    @Override
    public String realmGet$detailUserName() {
        return detailUserName;
    }

    @Override
    public DBWebView realmGet$detailWebView() {
        return detailWebView;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$titleEn() {
        return titleEn;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$cover(String value) {
        cover = value;
    }

    @Override
    public void realmSet$detailBrowserOpen(DBBrowserOpen value) {
        detailBrowserOpen = value;
    }

    @Override
    public void realmSet$detailPostId(String value) {
        detailPostId = value;
    }

    @Override
    public void realmSet$detailTag(DBTag value) {
        detailTag = value;
    }

    @Override
    public void realmSet$detailUserId(int value) {
        detailUserId = value;
    }

    @Override
    public void realmSet$detailUserName(String value) {
        detailUserName = value;
    }

    @Override
    public void realmSet$detailWebView(DBWebView value) {
        detailWebView = value;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public void realmSet$title(String value) {
        title = value;
    }

    @Override
    public void realmSet$titleEn(String value) {
        titleEn = value;
    }

    @Override
    public void realmSet$type(String value) {
        type = value;
    }
}
