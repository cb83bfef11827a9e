/*
 * Parses one media work attached to a post: transcode state, rotation, size, device and title
 * strings, timestamps and the nested ApiUrls from "app_urls". ApiPost.getApiPost calls getApiWork
 * for each entry of its "works" array, and copies size from the work when the post has exactly
 * one. Keys are copied only when present, and the private constructor leaves the factory as the
 * only way to build an instance.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiWork {
    public int transcode_state;
    public int rotate_x;
    public int rotate_y;
    public int uid;
    /**
     * ApiPost copies this value into its own size when the post holds a single work.
     */
    public long size;
    public long capture_time;
    public long create_time;
    public String storage;
    public String firework_param;
    public String title_en;
    public String source_device_serial;
    public String title;
    public String id;
    public String type;
    public String source_device_type;
    public String resolution;
    public ApiUrls app_urls;

    private ApiWork() {
    }

    /**
     * Returns null only for null input; each absent key leaves its field at 0 or null.
     */
    public static ApiWork getApiWork(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiWork apiWork = new ApiWork();
            if (jsonObject.containsKey("transcode_state")) {
                apiWork.transcode_state = jsonObject.getInteger("transcode_state");
            }
            if (jsonObject.containsKey("storage")) {
                apiWork.storage = jsonObject.getString("storage");
            }
            // A present "size" key with a JSON null value makes getLong return null, and the
            // explicit longValue() call then throws NullPointerException.
            if (jsonObject.containsKey("size")) {
                // Read as a Long, so values beyond int range are kept whole.
                // For example, 2048 becomes 2048L.
                apiWork.size = jsonObject.getLong("size").longValue();
            }
            if (jsonObject.containsKey("rotate_y")) {
                apiWork.rotate_y = jsonObject.getInteger("rotate_y");
            }
            if (jsonObject.containsKey("rotate_x")) {
                apiWork.rotate_x = jsonObject.getInteger("rotate_x");
            }
            if (jsonObject.containsKey("firework_param")) {
                apiWork.firework_param = jsonObject.getString("firework_param");
            }
            if (jsonObject.containsKey("title_en")) {
                apiWork.title_en = jsonObject.getString("title_en");
            }
            if (jsonObject.containsKey("source_device_serial")) {
                apiWork.source_device_serial = jsonObject.getString("source_device_serial");
            }
            if (jsonObject.containsKey("title")) {
                apiWork.title = jsonObject.getString("title");
            }
            if (jsonObject.containsKey("id")) {
                apiWork.id = jsonObject.getString("id");
            }
            if (jsonObject.containsKey("uid")) {
                // Read through getInteger into an int; as with the other int fields, a JSON null
                // here throws on unboxing.
                apiWork.uid = jsonObject.getInteger("uid");
            }
            if (jsonObject.containsKey("type")) {
                apiWork.type = jsonObject.getString("type");
            }
            if (jsonObject.containsKey("source_device_type")) {
                apiWork.source_device_type = jsonObject.getString("source_device_type");
            }
            if (jsonObject.containsKey("create_time")) {
                // getLongValue returns a primitive, so a JSON null create_time becomes 0 instead
                // of throwing, unlike the boxed getLong used for size. For example, "create_time":
                // null gives 0.
                apiWork.create_time = jsonObject.getLongValue("create_time");
            }
            if (jsonObject.containsKey("app_urls")) {
                // Parsed by ApiUrls.getAppUrls; a JSON null value passes the key check and leaves
                // app_urls null.
                apiWork.app_urls = ApiUrls.getAppUrls(jsonObject.getJSONObject("app_urls"));
            }
            if (jsonObject.containsKey("resolution")) {
                apiWork.resolution = jsonObject.getString("resolution");
            }
            return apiWork;
        }
        return null;
    }


    /**
     * String fields are printed in quotes, and app_urls prints through ApiUrls.toString, or as
     * null when absent.
     */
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
