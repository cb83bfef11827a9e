/*
 * Reads the splash object of a response into id, url and handle_type, setting each field only when
 * its key is present.
 */
package com.melsatra.insta360one2.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class UpdateSplashResultData extends BaseApiResultData {

    /**
     * parseData stores handle_type exactly as received and never compares it with these two
     * constants.
     */
    public static final String HANDLE_TYPE_BROWSER_OPEN = "browser_open";
    public static final String HANDLE_TYPE_HTML = "html";

    public int id;
    public String url;
    public String handle_type;

    public UpdateSplashResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("splash")) {
            JSONObject splash = data.getJSONObject("splash");
            // A splash key whose value is null returns here, leaving id at 0 and url and
            // handle_type null.
            if (splash == null) {
                return;
            }
            if (splash.containsKey("id")) {
                id = splash.getInteger("id");
            }
            if (splash.containsKey("url")) {
                url = splash.getString("url");
            }
            if (splash.containsKey("handle_type")) {
                handle_type = splash.getString("handle_type");
            }
        }
    }

    @Override
    public String toString() {
        return "UpdateSplashResultData{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", handle_type='" + handle_type + '\'' +
                '}';
    }
}
