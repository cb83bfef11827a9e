/*
 * Reads "total_points" from a bonus-points response into an int field, which toString reports.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class GetUserBonusPointsResultData extends BaseApiResultData {

    public int total_points;//总积分数

    public GetUserBonusPointsResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // Without the key the field stays 0, the same as zero points. A present key must map to a
        // non-null number, because the result is unboxed.
        if (jsonData.containsKey("total_points")) {
            total_points = jsonData.getInteger("total_points");
        }
    }

    @Override
    public String toString() {
        return "GetUserBonusPointsResultData{" +
                "total_points=" + total_points +
                '}';
    }
}
