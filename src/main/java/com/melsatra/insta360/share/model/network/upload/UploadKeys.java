/*
 * Serializable set of storage keys for the uploaded variants of one work, copied from a JSON data
 * object when constructed; a key the object lacks leaves its field null.
 */
package com.melsatra.insta360.share.model.network.upload;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class UploadKeys implements Serializable {

    public String ball_image;
    public String star_image;
    public String origin_image;
    public String video_preview;
    public String origin_video;
    public String thumb2d_image;

    /**
     * data is dereferenced at once, so a null argument fails here.
     */
    public UploadKeys(JSONObject data) {
        // ball_image is read from "star_image", star_image from "little_star_image"
        ball_image = data.getString("star_image");
        star_image = data.getString("little_star_image");
        origin_image = data.getString("origin_image");
        video_preview = data.getString("video_preview");
        origin_video = data.getString("origin_video");
        thumb2d_image = data.getString("thumb2d_image");
    }
}
