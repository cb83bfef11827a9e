/*
 * Parses a content block, such as the one under a campaign tag's "content" key, into the text
 * fields cover, tag_value, link, description, language and text. Each key is copied only when
 * present, and a null input returns null.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiContent {

    public String language;
    public String cover;
    public String tag_value;
    public String link;
    public String description;
    public String text;
    public int tag;

    public static ApiContent getApiContent(JSONObject jsonObject) {

        if (jsonObject != null) {
            ApiContent apiContent = new ApiContent();

            if (jsonObject.containsKey("cover")) {
                apiContent.cover = jsonObject.getString("cover");
            }

            // tag_value is read as text, so a numeric value sent by the server arrives in string
            // form.
            if (jsonObject.containsKey("tag_value")) {
                apiContent.tag_value = jsonObject.getString("tag_value");
            }

            if (jsonObject.containsKey("link")) {
                apiContent.link = jsonObject.getString("link");
            }

            if (jsonObject.containsKey("description")) {
                apiContent.description = jsonObject.getString("description");
            }

            if (jsonObject.containsKey("language")) {
                apiContent.language = jsonObject.getString("language");
            }

            if (jsonObject.containsKey("text")) {
                apiContent.text = jsonObject.getString("text");
            }

            return apiContent;
        }

        return null;
    }

}
