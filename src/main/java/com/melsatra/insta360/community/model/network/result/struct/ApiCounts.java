/*
 * Turns a fastjson object of per-account tallies into an ApiCounts holder; the constructor is
 * private, so getApiCounts is the only way to build one, and it returns null only for null input.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCounts {
    public long follower;
    public long post;
    public long like;
    public long got_like;
    public long follows;

    private ApiCounts() {
    }

    /**
     * Each tally is copied only when its key is present, so a missing key leaves that field at 0.
     * For example, {"post": 3} gives post=3 and 0 for the other four. A key present with a JSON
     * null value makes getLong return null, and unboxing that into the long field throws
     * NullPointerException.
     */
    public static ApiCounts getApiCounts(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiCounts counts = new ApiCounts();
            if (jsonObject.containsKey("follower")) {
                counts.follower = jsonObject.getLong("follower");
            }
            if (jsonObject.containsKey("post")) {
                counts.post = jsonObject.getLong("post");
            }
            if (jsonObject.containsKey("like")) {
                counts.like = jsonObject.getLong("like");
            }
            if (jsonObject.containsKey("got_like")) {
                counts.got_like = jsonObject.getLong("got_like");
            }
            if (jsonObject.containsKey("follows")) {
                counts.follows = jsonObject.getLong("follows");
            }
            return counts;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiCounts{" +
                "follower=" + follower +
                ", post=" + post +
                ", like=" + like +
                ", got_like=" + got_like +
                ", follows=" + follows +
                '}';
    }
}
