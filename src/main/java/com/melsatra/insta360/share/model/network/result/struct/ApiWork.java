/*
 * Converts one work record, given as a fastjson JSONObject, into an ApiWork whose public fields
 * take the JSON key names one to one. The constructor is private, so getApiWork is how other
 * classes get an instance. That factory copies a key only when the object contains it, so an
 * absent key leaves its field at the Java default: 0 for the numeric fields and null for the
 * strings and app_urls. The nested app_urls object is passed on to ApiUrls.getAppUrls, and
 * toString renders the fields for logs.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiWork {

    public int transcode_state;
    public String storage;
    public long size;
    public int rotate_y;
    public int rotate_x;
    public String firework_param;
    public String title_en;
    public String source_device_serial;
    public String title;
    public String id;
    public int uid;
    public long capture_time;
    public String type;
    public String source_device_type;
    public long create_time;
    public ApiUrls app_urls;
    public String resolution;

    /**
     * Private so instances come only from getApiWork, which fills the fields after construction.
     */
    private ApiWork() {
    }

    /**
     * Returns null for null input. Otherwise it returns a new instance, even when the object holds
     * none of the expected keys; in that case every field keeps its default.
     */
    public static ApiWork getApiWork(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        ApiWork work = new ApiWork();

        // Each containsKey check keeps a missing key from overwriting the default; for example, an
        // object with only id set yields transcode_state 0 and title null.
        if (jsonObject.containsKey("transcode_state")) {
            work.transcode_state = jsonObject.getInteger("transcode_state");
        }
        if (jsonObject.containsKey("storage")) {
            work.storage = jsonObject.getString("storage");
        }
        if (jsonObject.containsKey("size")) {
            // size, capture_time and create_time are read with getLong into long fields, and the
            // other numbers with getInteger into int fields.
            work.size = jsonObject.getLong("size");
        }
        if (jsonObject.containsKey("rotate_y")) {
            work.rotate_y = jsonObject.getInteger("rotate_y");
        }
        if (jsonObject.containsKey("rotate_x")) {
            work.rotate_x = jsonObject.getInteger("rotate_x");
        }
        if (jsonObject.containsKey("firework_param")) {
            work.firework_param = jsonObject.getString("firework_param");
        }
        if (jsonObject.containsKey("title_en")) {
            work.title_en = jsonObject.getString("title_en");
        }
        if (jsonObject.containsKey("source_device_serial")) {
            work.source_device_serial = jsonObject.getString("source_device_serial");
        }
        if (jsonObject.containsKey("title")) {
            work.title = jsonObject.getString("title");
        }
        if (jsonObject.containsKey("id")) {
            work.id = jsonObject.getString("id");
        }
        if (jsonObject.containsKey("uid")) {
            work.uid = jsonObject.getInteger("uid");
        }
        if (jsonObject.containsKey("capture_time")) {
            work.capture_time = jsonObject.getLong("capture_time");
        }
        if (jsonObject.containsKey("type")) {
            work.type = jsonObject.getString("type");
        }
        if (jsonObject.containsKey("source_device_type")) {
            work.source_device_type = jsonObject.getString("source_device_type");
        }
        if (jsonObject.containsKey("create_time")) {
            work.create_time = jsonObject.getLong("create_time");
        }
        if (jsonObject.containsKey("app_urls")) {
            // app_urls is built from the nested object by ApiUrls.getAppUrls rather than copied as
            // a string.
            work.app_urls = ApiUrls.getAppUrls(jsonObject.getJSONObject("app_urls"));
        }
        if (jsonObject.containsKey("resolution")) {
            work.resolution = jsonObject.getString("resolution");
        }
        return work;
    }

    @Override
    public String toString() {
        return "ApiWork{" +
                ", transcode_state=" + transcode_state +
                ", storage='" + storage + '\'' +
                ", size=" + size +
                ", rotate_y=" + rotate_y +
                ", rotate_x=" + rotate_x +
                ", firework_param='" + firework_param + '\'' +
                ", title_en='" + title_en + '\'' +
                ", source_device_serial='" + source_device_serial + '\'' +
                ", title='" + title + '\'' +
                ", id='" + id + '\'' +
                ", uid=" + uid +
                ", capture_time=" + capture_time +
                ", type='" + type + '\'' +
                ", source_device_type='" + source_device_type + '\'' +
                ", create_time=" + create_time +
                ", app_urls=" + app_urls +
                '}';
    }
}
