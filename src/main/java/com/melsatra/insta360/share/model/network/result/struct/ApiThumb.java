/*
 * Parses the three image strings of a post thumbnail from fastjson; ApiPost calls getApiThumb for
 * its thumb key, and each key is copied only when present.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiThumb {

    public String ball_image;
    public String star_image;
    public String thumb2d_image;

    /**
     * Private, so instances come only from getApiThumb.
     */
    private ApiThumb(){

    }

    /**
     * A null input gives null, which leaves ApiPost.thumb null; absent keys leave their fields
     * null.
     */
    public static ApiThumb getApiThumb(JSONObject jsonObject){

        if(jsonObject == null){
            return null;
        }

        ApiThumb apiThumb = new ApiThumb();

        if(jsonObject.containsKey("ball_image")){
            apiThumb.ball_image = jsonObject.getString("ball_image");
        }

        if(jsonObject.containsKey("star_image")){
            apiThumb.star_image = jsonObject.getString("star_image");
        }

        if(jsonObject.containsKey("thumb2d_image")){
            apiThumb.thumb2d_image = jsonObject.getString("thumb2d_image");
        }

        return apiThumb;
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
