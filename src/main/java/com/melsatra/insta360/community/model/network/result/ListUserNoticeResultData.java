/*
 * Turns the "notices" array into ApiAction objects, skipping any element for which
 * ApiAction.getApiAction returns null.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiAction;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class ListUserNoticeResultData extends BaseApiResultData {

    /**
     * Null when "notices" is missing; otherwise it holds only the conversions that succeeded, in
     * array order.
     */
    public List<ApiAction> notices; /*可空*/

    public ListUserNoticeResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        if (jsonData.containsKey("notices")) {
            notices = new ArrayList<>();
            JSONArray jsonArray = jsonData.getJSONArray("notices");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ApiAction apiAction = ApiAction.getApiAction(jsonObject);
                // The filter can make the list shorter than the array. With three notices where
                // getApiAction returns null for the second, notices holds two entries, so list
                // positions no longer match JSON indexes.
                if (apiAction != null)
                    notices.add(apiAction);
            }
        }
    }

    @Override
    public String toString() {
        return "ListUserNoticeResultData{" +
                "notices=" + notices +
                '}';
    }
}
