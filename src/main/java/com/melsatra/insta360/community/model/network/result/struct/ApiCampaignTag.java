/*
 * Parses a campaign tag from JSON into link, tag text, id, the enabled flag, handle_type and text,
 * plus an ApiContent built from the nested "content" object. getApiCampaignTag copies each key
 * only when it is present, so missing keys keep null, 0 or false. A null input returns null.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCampaignTag {

    public String link;
    public String tag;
    public int id;
    /**
     * Filled from the "content" key, not "apiContent"; it stays null when content is missing or
     * holds JSON null.
     */
    public ApiContent apiContent;
    /**
     * enabled is false both for an explicit false and for a missing key.
     */
    public boolean enabled;
    public String handle_type;
    public String text;

    public static ApiCampaignTag getApiCampaignTag(JSONObject jsonObject) {

        if (jsonObject != null) {
            ApiCampaignTag apiCampaignSharetag = new ApiCampaignTag();
            if (jsonObject.containsKey("link")) {
                apiCampaignSharetag.link = jsonObject.getString("link");
            }

            if (jsonObject.containsKey("id")) {
                apiCampaignSharetag.id = jsonObject.getInteger("id");
            }

            if (jsonObject.containsKey("tag")) {
                apiCampaignSharetag.tag = jsonObject.getString("tag");
            }

            if (jsonObject.containsKey("enabled")) {
                apiCampaignSharetag.enabled = jsonObject.getBoolean("enabled");
            }

            if (jsonObject.containsKey("text")) {
                apiCampaignSharetag.text = jsonObject.getString("text");
            }

            if (jsonObject.containsKey("content")) {
                apiCampaignSharetag.apiContent = ApiContent.getApiContent(jsonObject.getJSONObject("content"));
            }

            if (jsonObject.containsKey("handle_type")) {
                apiCampaignSharetag.handle_type = jsonObject.getString("handle_type");
            }

            return apiCampaignSharetag;
        }

        return null;
    }

}
