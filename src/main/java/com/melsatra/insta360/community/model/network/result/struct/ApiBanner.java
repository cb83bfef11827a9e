/*
 * Builds a banner from JSON: the title texts, cover and id, plus a detail object whose class
 * depends on type. getApiBanner reads type first and only then looks at detail. The share_post,
 * account and share_tag cases read a nested object named share_post, account or tag inside detail,
 * while webview and browser_open parse the detail object itself. signin, any unknown type or a
 * missing type key leave detail null.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.log.Logger;

public class ApiBanner {

    private static final Logger sLogger = Logger.getLogger(ApiBanner.class);

    /**
     * Holds an ApiPost, ApiAccount, ApiWebview, ApiTag or ApiBrowserOpen that matches type, or
     * null; callers cast according to type.
     */
    public Object detail;
    public String type;
    public String cover;
    public String title_cn;
    public String title_en;
    public int id;

    public static ApiBanner getApiBanner(JSONObject jsonObject) {

        if (jsonObject != null) {
            ApiBanner apiBanner = new ApiBanner();
            if ((jsonObject.containsKey("type"))) {
                apiBanner.type = jsonObject.getString("type");
                // detail is read only when type is present, because the switch needs it; for
                // example {"type":"webview","detail":{...}} passes the whole detail object to
                // ApiWebview.getApiWebview.
                if (jsonObject.containsKey("detail")) {
                    JSONObject detailObject = jsonObject.getJSONObject("detail");
                    switch (apiBanner.type){
                        case "share_post":
                            apiBanner.detail = ApiPost.getApiPost(detailObject.getJSONObject("share_post"));
                            break;
                        case "account":
                            apiBanner.detail = ApiAccount.getApiAccount(detailObject.getJSONObject("account"));
                            break;
                        case "webview":
                            apiBanner.detail = ApiWebview.getApiWebview(detailObject);
                            break;
                        case "share_tag":
                            apiBanner.detail = ApiTag.getApiTag(detailObject.getJSONObject("tag"));
                            break;
                        case "browser_open":
                            apiBanner.detail = ApiBrowserOpen.getApiBrowserOpen(detailObject);
                            break;
                        // signin matches but parses nothing, so detail stays null, as it does for
                        // an unknown type.
                        case "signin":
                            break;
                    }
                }
            }

            if (jsonObject.containsKey("id")) {
                apiBanner.id = jsonObject.getInteger("id");
            }

            if (jsonObject.containsKey("cover")) {
                apiBanner.cover = jsonObject.getString("cover");
            }

            if (jsonObject.containsKey("title_cn")) {
                apiBanner.title_cn = jsonObject.getString("title_cn");
            }

            if (jsonObject.containsKey("title_en")) {
                apiBanner.title_en = jsonObject.getString("title_en");
            }
            return apiBanner;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiBanner{" +
                "detail=" + detail +
                ", type='" + type + '\'' +
                ", cover='" + cover + '\'' +
                ", title_cn='" + title_cn + '\'' +
                ", title_en='" + title_en + '\'' +
                '}';
    }
}
