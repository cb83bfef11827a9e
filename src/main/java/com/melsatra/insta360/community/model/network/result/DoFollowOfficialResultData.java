/*
 * Result type for the follow-official call. Its parseData reads no fields, so the object carries
 * only what its BaseApiResultData part holds.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class DoFollowOfficialResultData extends BaseApiResultData {

    public DoFollowOfficialResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {

    }
}
