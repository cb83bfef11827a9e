/*
 * Converts cover view parameters (distance, vertical field of view and three Euler angles) between
 * ApiCoverData and a flat fastjson object in both directions. Both methods use the same five keys.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCoverData {
    public double distance;
    public double eulerz;
    public double eulery;
    public double yfov;
    public double eulerx;

    /**
     * The keys "euler.x", "euler.y" and "euler.z" are literal names that contain a dot, not nested
     * objects. Null input gives null output.
     */
    public static JSONObject toJson(ApiCoverData apiCoverData) {
        if (apiCoverData != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("distance", apiCoverData.distance);
            jsonObject.put("yfov", apiCoverData.yfov);
            jsonObject.put("euler.x", apiCoverData.eulerx);
            jsonObject.put("euler.y", apiCoverData.eulery);
            jsonObject.put("euler.z", apiCoverData.eulerz);
            return jsonObject;
        }
        return null;
    }

    /**
     * No key is checked first, so all five keys must be present with numeric values. A missing key
     * makes getDouble return null, and unboxing that into a double field throws
     * NullPointerException.
     */
    public static ApiCoverData getApiCoverData(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiCoverData coverData = new ApiCoverData();
            coverData.distance = jsonObject.getDouble("distance");
            coverData.yfov = jsonObject.getDouble("yfov");
            coverData.eulerx = jsonObject.getDouble("euler.x");
            coverData.eulery = jsonObject.getDouble("euler.y");
            coverData.eulerz = jsonObject.getDouble("euler.z");
            return coverData;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiCoverData{" +
                "distance=" + distance +
                ", eulerz=" + eulerz +
                ", eulery=" + eulery +
                ", yfov=" + yfov +
                ", eulerx=" + eulerx +
                '}';
    }
}
