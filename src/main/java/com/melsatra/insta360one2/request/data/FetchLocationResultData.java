/*
 * Copies country, province and city from the location object of a response into three string
 * fields.
 */
package com.melsatra.insta360one2.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class FetchLocationResultData extends BaseApiResultData {

    public String country;
    public String province;
    public String city;

    public FetchLocationResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Each field is set on its own, so a location with only country leaves province and city
        // null, and without a location key all three stay null.
        if (data.containsKey("location")) {
            JSONObject location = data.getJSONObject("location");
            if (location.containsKey("country")) {
                country = location.getString("country");
            }
            if (location.containsKey("province")) {
                province = location.getString("province");
            }
            if (location.containsKey("city")) {
                city = location.getString("city");
            }
        }
    }
}
