/*
 * Describes one media item of a share request and turns it into a fastjson JSONObject for
 * ApiSharePost.toJson. The four type constants name the values that type can hold. toJson uses the
 * two video constants to decide whether duration is sent, and it sends description only when it
 * has text. toString prints every field.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.share.model.GpsInfo;

public class ApiShareWork {


    /**
     * pic：photo2d
     * pano：photo
     * pic video：video2d
     * pano video：video
     */

    public final static String TYPE_NORMAL_PHOTO = "photo2d";
    public final static String TYPE_NORMAL_VIDEO = "video2d";
    public final static String TYPE_PANORAMA_PHOTO = "photo";
    public final static String TYPE_PANORAMA_VIDEO = "video";

    /**
     * type : string   photo video
     * identifier : string
     * md5 : string
     * device_type : string
     * device_serial : string
     * capture_time : 30000
     * size : 200000
     * duration : 5
     * rotate_x : 0
     * rotate_y : 0
     * description : string
     */

    public String type;
    public String identifier;
    public String md5;
    public String device_type;
    public String device_serial;
    public GpsInfo gps;
    public String storage;
    /**
     * capture_time is a long while size and duration are ints, and all three are written as given.
     */
    public long capture_time;
    public int size;
    public int duration;
    public int rotate_x;
    public int rotate_y;
    public String description;

    /**
     * 对象转Json数据
     */
    public static JSONObject toJson(ApiShareWork apiShareWork) {
        if(apiShareWork == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", apiShareWork.type);
        jsonObject.put("identifier", apiShareWork.identifier);
        jsonObject.put("md5", apiShareWork.md5);
        jsonObject.put("device_type", apiShareWork.device_type);
        jsonObject.put("device_serial", apiShareWork.device_serial);
        // gps is put as the GpsInfo object itself, not converted with GpsInfo.toJson as
        // ApiSharePost does for share_gps.
        jsonObject.put("gps", apiShareWork.gps);
        jsonObject.put("storage", apiShareWork.storage);
        jsonObject.put("capture_time", apiShareWork.capture_time);
        jsonObject.put("size", apiShareWork.size);

        // type must be non-null, because equals is called on it. For example, type video2d with
        // duration 5 adds duration 5, while photo2d with the same value leaves the key out.
        if(apiShareWork.type.equals(ApiShareWork.TYPE_NORMAL_VIDEO) || apiShareWork.type.equals(ApiShareWork.TYPE_PANORAMA_VIDEO)) {
            jsonObject.put("duration", apiShareWork.duration);
        }

        jsonObject.put("rotate_x", apiShareWork.rotate_x);
        jsonObject.put("rotate_y", apiShareWork.rotate_y);

        // A null or empty description is left out, so an empty string is never sent; any other
        // text, even a single space, is sent.
        if(apiShareWork.description != null && !apiShareWork.description.equals("")) {
            jsonObject.put("description", apiShareWork.description);
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return "ApiShareWork{" +
                "type='" + type + '\'' +
                ", identifier='" + identifier + '\'' +
                ", md5='" + md5 + '\'' +
                ", device_type='" + device_type + '\'' +
                ", device_serial='" + device_serial + '\'' +
                ", gps=" + gps +
                ", storage='" + storage + '\'' +
                ", capture_time=" + capture_time +
                ", size=" + size +
                ", duration=" + duration +
                ", rotate_x=" + rotate_x +
                ", rotate_y=" + rotate_y +
                ", description='" + description + '\'' +
                '}';
    }

}
