/*
 * Parses a campaign tag object from fastjson into public fields, copying each key only when
 * present so that missing keys keep their defaults. The nested content object is handed to
 * ApiContent.getApiContent, and ApiPost calls getApiCampaignTag for a post's campaign_tag key.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCampaignTag {

    public String link;
    public int id;
    public String tag;
    public boolean enabled;
    public String text;
    public ApiContent apiContent;
    public String handle_type;

    public static ApiCampaignTag getApiCampaignTag(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }

        ApiCampaignTag apiCampaignTag = new ApiCampaignTag();

        if(jsonObject.containsKey("link")) {
            apiCampaignTag.link = jsonObject.getString("link");
        }

        if(jsonObject.containsKey("id")) {
            apiCampaignTag.id = jsonObject.getInteger("id");
        }

        if(jsonObject.containsKey("tag")) {
            apiCampaignTag.tag = jsonObject.getString("tag");
        }

        if(jsonObject.containsKey("enabled")) {
            apiCampaignTag.enabled = jsonObject.getBoolean("enabled");
        }

        if(jsonObject.containsKey("text")) {
            apiCampaignTag.text = jsonObject.getString("text");
        }

        // The JSON key is content but the field is apiContent. A content value of null yields a
        // null apiContent, because getApiContent returns null for null.
        if(jsonObject.containsKey("content")) {
            apiCampaignTag.apiContent = ApiContent.getApiContent(jsonObject.getJSONObject("content"));
        }

        if(jsonObject.containsKey("handle_type")) {
            apiCampaignTag.handle_type = jsonObject.getString("handle_type");
        }

        return apiCampaignTag;
    }



}
