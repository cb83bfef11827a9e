/*
 * Parses a tag record (counts, initiator, location, display value and group) from a fastjson
 * object. The class has a public default constructor and no toString.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiTag {
    /**
     * Read from the key "create_time"; unlike the other fields, the field name is in camel case.
     */
    public long createTime;
    public int user_count;
    public int initiator;
    public String location;
    public int id;
    public int post_count;
    public String value;
    /**
     * A boxed Integer, so it stays null when "group" is absent or holds a JSON null, unlike the
     * int fields, which default to 0.
     */
    public Integer group;
    public String initiator_type;

    /**
     * Returns null only for null input. Each key is copied only if present, and a key present with
     * a JSON null value throws on unboxing for the primitive fields.
     */
    public static ApiTag getApiTag(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiTag apiTag = new ApiTag();

            if (jsonObject.containsKey("create_time")) {
                apiTag.createTime = jsonObject.getLong("create_time");
            }
            if (jsonObject.containsKey("user_count")) {
                apiTag.user_count = jsonObject.getInteger("user_count");
            }
            if (jsonObject.containsKey("initiator")) {
                apiTag.initiator = jsonObject.getInteger("initiator");
            }
            if (jsonObject.containsKey("location")) {
                apiTag.location = jsonObject.getString("location");
            }
            if (jsonObject.containsKey("id")) {
                apiTag.id = jsonObject.getInteger("id");
            }
            if (jsonObject.containsKey("post_count")) {
                apiTag.post_count = jsonObject.getInteger("post_count");
            }
            if (jsonObject.containsKey("value")) {
                apiTag.value = jsonObject.getString("value");
            }
            if (jsonObject.containsKey("group")) {
                apiTag.group = jsonObject.getInteger("group");
            }
            if (jsonObject.containsKey("initiator_type")) {
                apiTag.initiator_type = jsonObject.getString("initiator_type");
            }
            return apiTag;
        }
        return null;
    }
}
