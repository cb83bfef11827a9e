/*
 * Holds one altitude, longitude and latitude triple and turns it into a fastjson object whose keys
 * match the field names.
 */
package com.melsatra.insta360.share.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class GpsInfo {

    public double altitude; // 高程
    public double longitude; // 经度
    public double latitude; // 纬度

    public GpsInfo(double altitude, double longitude, double latitude) {
        this.altitude = altitude;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Returns null when given null, so callers must check the result; otherwise it puts the three
     * doubles under the keys altitude, longitude and latitude, and if a JSONException is caught it
     * prints the stack trace and returns the object as filled up to that point.
     */
    public static JSONObject toJson(GpsInfo gpsInfo) {
        JSONObject jsonObject = null;
        if (null != gpsInfo) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("altitude", gpsInfo.altitude);
                jsonObject.put("longitude", gpsInfo.longitude);
                jsonObject.put("latitude", gpsInfo.latitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "GpsInfo{" +
                "altitude=" + altitude +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                '}';
    }
}
