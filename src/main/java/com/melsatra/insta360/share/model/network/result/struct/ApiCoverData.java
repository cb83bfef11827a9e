/*
 * Converts a cover's distance, yfov and three euler values between ApiCoverData and fastjson, in
 * both directions. toJson and getApiCoverData use the same flat keys, so an object written by one
 * reads back through the other; ApiSharePost calls toJson and ApiPost calls getApiCoverData.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCoverData {

    public double distance;
    public double eulerz;
    public double eulery;
    public double yfov;
    public double eulerx;

    /**
     * 对象转Json数据
     */
    public static JSONObject toJson(ApiCoverData apiCoverData) {
        if(apiCoverData == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("distance", apiCoverData.distance);
        jsonObject.put("yfov", apiCoverData.yfov);
        // The dot is part of a flat key name, so the value is stored at the top level as
        // "euler.x", not nested under an euler object.
        jsonObject.put("euler.x", apiCoverData.eulerx);
        jsonObject.put("euler.y", apiCoverData.eulery);
        jsonObject.put("euler.z", apiCoverData.eulerz);

        return jsonObject;
    }

    /**
     * json数据转对象
     */
    public static ApiCoverData getApiCoverData(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }
        
        ApiCoverData apiCover = new ApiCoverData();
        // Unlike the other parsers, this one checks no keys first. All five keys must be present
        // with non-null numbers, because a missing one comes back null from getDouble and cannot
        // be unboxed into a double.
        apiCover.distance = jsonObject.getDouble("distance");
        apiCover.yfov = jsonObject.getDouble("yfov");
        apiCover.eulerx = jsonObject.getDouble("euler.x");
        apiCover.eulery = jsonObject.getDouble("euler.y");
        apiCover.eulerz = jsonObject.getDouble("euler.z");

        return apiCover;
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
