/*
 * Copies the string fields of a content object from fastjson into an ApiContent, each only when
 * its key is present; ApiCampaignTag uses it for its nested content. A null input returns null,
 * and absent keys leave their fields null.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiContent {

    public String cover;
    public String tag_value;
    public String link;
    public String description;
    public int tag;
    public String language;
    public String text;

    /**
     * Values are read with getString, so a key whose value is JSON null also leaves its field
     * null.
     */
    public static ApiContent getApiContent(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }

        ApiContent apiContent = new ApiContent();

        if(jsonObject.containsKey("cover")) {
            apiContent.cover = jsonObject.getString("cover");
        }

        if(jsonObject.containsKey("tag_value")) {
            apiContent.tag_value = jsonObject.getString("tag_value");
        }

        if(jsonObject.containsKey("link")) {
            apiContent.link = jsonObject.getString("link");
        }

        if(jsonObject.containsKey("description")) {
            apiContent.description = jsonObject.getString("description");
        }

        if(jsonObject.containsKey("language")) {
            apiContent.language = jsonObject.getString("language");
        }

        if(jsonObject.containsKey("text")) {
            apiContent.text = jsonObject.getString("text");
        }

        return apiContent;
    }
}
