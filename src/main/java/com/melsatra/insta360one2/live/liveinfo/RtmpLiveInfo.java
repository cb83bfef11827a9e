/*
 * Keeps the RTMP push address of a live and converts it to and from JSON under the key "url";
 * reset empties the address.
 */
package com.melsatra.insta360one2.live.liveinfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RtmpLiveInfo extends LiveInfo {
    public String url = "";

    public RtmpLiveInfo() {
        super(null);
    }

    /**
     * Reads "url" only if present, so a missing key leaves it empty. A malformed json string is
     * only logged, and the object keeps its defaults.
     */
    public RtmpLiveInfo(String json) {
        super(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("url")) {
                this.url = jsonObject.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only url is written, so a toJson result passed back to the string constructor
            // restores the same address.
            jsonObject.put("url", this.url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void reset() {
        this.url = "";
    }
}
