/*
 * Stores a web page entry as a Realm object keyed by its url, with a cover value copied from an
 * ApiWebview result; the realmGet$/realmSet$ methods read and write the two fields directly.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiWebview;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBWebView extends RealmObject {

    @PrimaryKey
    public String url;

    public String cover;

    public DBWebView() {
    }

    public DBWebView(ApiWebview apiWebview) {
        this.url = apiWebview.url;
        this.cover = apiWebview.cover;
    }

    public String realmGet$cover() {
        return cover;
    }

    public String realmGet$url() {
        return url;
    }

    public void realmSet$cover(String value) {
        cover = value;
    }

    public void realmSet$url(String value) {
        url = value;
    }
}
