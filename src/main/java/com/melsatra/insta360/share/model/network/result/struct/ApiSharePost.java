/*
 * Holds the fields of a share request and turns them into a fastjson JSONObject through toJson,
 * the opposite direction from the response parsers beside it. toJson always writes the plain
 * fields and adds the optional parts only when they are set. It passes that work to
 * GpsInfo.toJson, to ApiShareWork.toJson for each item and to ApiCoverData.toJson. toString prints
 * every field.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.share.model.GpsInfo;

import java.util.List;

public class ApiSharePost {

    /**
     * share_source : insta360App
     * isPublic : true
     * title : test_title
     * cover_shape : square
     * platform :
     * bgm : 0
     * activity : 0
     * share_gps : {"latitude":1.6,"longitude":2.7}
     * items : [{"type":"string","identifier":"string","md5":"string","device_type":"string","device_serial":"string","capture_time":30000,"size":200000,"duration":5,"rotate_x":0,"rotate_y":0,"description":"string"}]
     * cover_flag : 0
     * cover_data : {}
     */

    public String share_source;
    /**
     * Written under the key public, because public is a Java keyword.
     */
    public boolean isPublic;
    public String title;
    public String cover;
    public String cover_shape;
    public String platform;
    /**
     * bgm and activity start at 0 as int fields, so a new object sends 0 for each unless the
     * caller sets -1 to leave the field out.
     */
    public int bgm;
    public int activity;
    public GpsInfo share_gps;
    public List<ApiShareWork> items;
    public int cover_flag;
    public ApiCoverData cover_data;

    /**
     * 对象转Json数据
     */
    public static JSONObject toJson(ApiSharePost apiSharePost) {
        if(apiSharePost == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("share_source", apiSharePost.share_source);
        // String fields that are null are still put, so the map holds the key with a null value;
        // unlike bgm and activity, these keys are never left out.
        jsonObject.put("public", apiSharePost.isPublic);
        jsonObject.put("title", apiSharePost.title);
        jsonObject.put("cover", apiSharePost.cover);
        jsonObject.put("cover_shape", apiSharePost.cover_shape);
        jsonObject.put("platform", apiSharePost.platform);
        jsonObject.put("cover_flag", apiSharePost.cover_flag);

        // -1 means the field is left out of the request
        if(apiSharePost.bgm != -1) {
            jsonObject.put("bgm", apiSharePost.bgm);
        }

        if(apiSharePost.activity != -1) {
            jsonObject.put("activity", apiSharePost.activity);
        }

        if(apiSharePost.share_gps != null) {
            jsonObject.put("share_gps", GpsInfo.toJson(apiSharePost.share_gps));
        }

        if(apiSharePost.items != null) {
            // Items keep their list order, and a null item becomes a null element because
            // ApiShareWork.toJson returns null for it.
            JSONArray jsonArray = new JSONArray();
            for(ApiShareWork apiShareWork : apiSharePost.items) {
                jsonArray.add(ApiShareWork.toJson(apiShareWork));
            }

            jsonObject.put("items", jsonArray);
        }

        if(apiSharePost.cover_data != null) {
            // The cover data is written with flat dotted keys such as euler.x, which match what
            // ApiPost later reads back.
            jsonObject.put("cover_data", ApiCoverData.toJson(apiSharePost.cover_data));
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return "ApiSharePost{" +
                "share_source='" + share_source + '\'' +
                ", isPublic=" + isPublic +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", cover_shape='" + cover_shape + '\'' +
                ", platform='" + platform + '\'' +
                ", bgm=" + bgm +
                ", activity=" + activity +
                ", share_gps=" + share_gps +
                ", items=" + items +
                ", cover_flag=" + cover_flag +
                ", cover_data=" + cover_data +
                '}';
    }

}
