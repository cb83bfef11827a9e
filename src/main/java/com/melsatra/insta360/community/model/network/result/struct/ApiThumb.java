/*
 * Holds three image strings for a post thumbnail, read from "ball_image", "star_image" and
 * "thumb2d_image". ApiPost builds it from its "thumb" key.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiThumb {
    public String ball_image;
    public String star_image;
    public String thumb2d_image;

    private ApiThumb() {
    }

    /**
     * The private constructor makes this the only way to create an instance. Null input gives
     * null, and each absent key leaves its string null.
     */
    public static ApiThumb getApiThumb(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiThumb thumb = new ApiThumb();
            if (jsonObject.containsKey("ball_image")) {
                thumb.ball_image = jsonObject.getString("ball_image");
            }
            if (jsonObject.containsKey("star_image")) {
                thumb.star_image = jsonObject.getString("star_image");
            }
            if (jsonObject.containsKey("thumb2d_image")) {
                thumb.thumb2d_image = jsonObject.getString("thumb2d_image");
            }
            return thumb;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiThumb{" +
                "ball_image='" + ball_image + '\'' +
                ", star_image='" + star_image + '\'' +
                ", thumb2d_image='" + thumb2d_image + '\'' +
                '}';
    }
}
