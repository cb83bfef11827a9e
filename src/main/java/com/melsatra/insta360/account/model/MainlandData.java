/*
 * Reads the is_mainland flag from a fastjson object into one field, which defaults to false when
 * the key is absent.
 */
package com.melsatra.insta360.account.model;

import com.alibaba.fastjson.JSONObject;

public class MainlandData {

    public boolean isMainland;
    public static MainlandData getApiMainLandData(JSONObject jsonObject){
        MainlandData mainLandData = new MainlandData();
        if (jsonObject.containsKey("is_mainland")){
            mainLandData.isMainland  = jsonObject.getBoolean("is_mainland");
        }
        return mainLandData;
    }
}
