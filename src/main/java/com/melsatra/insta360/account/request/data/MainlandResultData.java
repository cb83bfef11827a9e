/*
 * Wraps the server's is_mainland flag in a new MainlandData object.
 */
package com.melsatra.insta360.account.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.model.MainlandData;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * 功能：获取地区国内外信息返回数据
 */
public class MainlandResultData extends BaseApiResultData {

    public MainlandData mainlandData;

    public MainlandResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * A fresh MainlandData replaces any earlier one on each parse, and is_mainland is read without
     * a presence check.
     */
    @Override
    protected void parseData(JSONObject dataObject) {
        mainlandData = new MainlandData();
        mainlandData.isMainland = dataObject.getBoolean("is_mainland");
    }
}
