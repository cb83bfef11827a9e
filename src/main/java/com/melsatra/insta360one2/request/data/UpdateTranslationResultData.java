/*
 * Reads the translation object of a response into app, version and url, each only when its key is
 * present.
 */
package com.melsatra.insta360one2.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class UpdateTranslationResultData extends BaseApiResultData {

    public String app;
    public long version;
    public String url;

    public UpdateTranslationResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Without a translation key all three fields keep their defaults: null strings and a
        // version of 0.
        if (data.containsKey("translation")) {
            JSONObject translation = data.getJSONObject("translation");
            if (translation.containsKey("app")) {
                app = translation.getString("app");
            }
            if (translation.containsKey("version")) {
                // version is held as a long number here, not as a string like the version in the
                // upgrade classes, and stays 0 when the key is missing.
                version = translation.getLong("version");
            }
            if (translation.containsKey("url")) {
                url = translation.getString("url");
            }
        }
    }

    @Override
    public String toString() {
        return "UpdateTranslationResultData{" +
                "app='" + app + '\'' +
                ", version=" + version +
                ", url='" + url + '\'' +
                '}';
    }
}
