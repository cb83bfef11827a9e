/*
 * Builds an ApiAccessory from one JSON object through the static factory getApiAccessory, and the
 * private constructor makes that factory the only way to get one. Snake-case keys such as post_id,
 * handle_type and create_time map to camel-case fields. Every key is optional, and an absent one
 * leaves null or 0. A null input returns null instead of an object.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiAccessory {

    public int id;
    public String app;
    public String postId;
    public String handleType;
    public String data;
    public long createTime;
    public String name;
    public String icon;
    public String language;
    public String version;

    private ApiAccessory() {

    }

    /**
     * Each field is copied only when its key exists, and the checks are independent of each other,
     * so their order does not change the result.
     */
    public static ApiAccessory getApiAccessory(JSONObject jsonObject) {

        if (jsonObject != null) {
            ApiAccessory apiAccessory = new ApiAccessory();

            if (jsonObject.containsKey("id")) {
                apiAccessory.id = jsonObject.getInteger("id");
            }

            if (jsonObject.containsKey("app")) {
                apiAccessory.app = jsonObject.getString("app");
            }

            if (jsonObject.containsKey("post_id")) {
                apiAccessory.postId = jsonObject.getString("post_id");
            }

            if (jsonObject.containsKey("handle_type")) {
                apiAccessory.handleType = jsonObject.getString("handle_type");
            }

            if (jsonObject.containsKey("data")) {
                // fastjson's getString turns a non-string value into its text form, so data holds
                // text whatever JSON type the server sends.
                apiAccessory.data = jsonObject.getString("data");
            }

            if (jsonObject.containsKey("create_time")) {
                apiAccessory.createTime = jsonObject.getLong("create_time");
            }

            if (jsonObject.containsKey("name")) {
                apiAccessory.name = jsonObject.getString("name");
            }

            if (jsonObject.containsKey("icon")) {
                apiAccessory.icon = jsonObject.getString("icon");
            }

            if (jsonObject.containsKey("language")) {
                apiAccessory.language = jsonObject.getString("language");
            }

            if (jsonObject.containsKey("version")) {
                apiAccessory.version = jsonObject.getString("version");
            }

            return apiAccessory;
        }
        return null;
    }
}
