/*
 * Realm accessor pairs for a banner record, with scalar fields plus three to-one links to
 * DBBrowserOpen, DBTag and DBWebView, which is why those model classes are imported.
 */
package io.realm;

import com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen;
import com.melsatra.insta360.community.model.dbstruct.DBTag;
import com.melsatra.insta360.community.model.dbstruct.DBWebView;

public interface DBBannerRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$titleEn();
    public void realmSet$titleEn(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$cover();
    public void realmSet$cover(String value);
    public int realmGet$detailUserId();
    public void realmSet$detailUserId(int value);
    /**
     * A link getter returns the linked Realm object or null when no link is set, and setting null
     * clears the link; this applies equally to detailTag and detailWebView.
     */
    public DBBrowserOpen realmGet$detailBrowserOpen();
    public void realmSet$detailBrowserOpen(DBBrowserOpen value);
    public String realmGet$detailPostId();
    public void realmSet$detailPostId(String value);
    public DBTag realmGet$detailTag();
    public void realmSet$detailTag(DBTag value);
    public String realmGet$detailUserName();
    public void realmSet$detailUserName(String value);
    public DBWebView realmGet$detailWebView();
    public void realmSet$detailWebView(DBWebView value);
}
