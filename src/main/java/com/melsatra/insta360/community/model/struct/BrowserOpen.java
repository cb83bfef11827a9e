/*
 * Wraps the URL of a "browser_open" banner detail, copied from a network result or a stored
 * record. It has no setter, so the URL is fixed once built.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen;
import com.melsatra.insta360.community.model.network.result.struct.ApiBrowserOpen;

public class BrowserOpen {

    private String url;

    public BrowserOpen(ApiBrowserOpen apiBrowserOpen) {
        url = apiBrowserOpen.url;
    }

    public BrowserOpen(DBBrowserOpen dbBrowserOpen) {
        url = dbBrowserOpen.realmGet$url();
    }

    public String getUrl() {
        return url;
    }
}
