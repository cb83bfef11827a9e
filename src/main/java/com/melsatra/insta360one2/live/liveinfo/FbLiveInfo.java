package com.melsatra.insta360one2.live.liveinfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FbLiveInfo extends LiveInfo {
    public String userId = "";

    public String liveId = "";

    public String title = "";

    /**
     * Length of the last pushed session of liveId, kept so a resumed live can continue from it.
     */
    public long lastRecord = 0;

    public FbLiveInfo() {
        super(null);
    }

    /**
     * A key missing from the json keeps its empty or zero default. A JSONException is only logged.
     */
    public FbLiveInfo(String json) {
        super(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("userId")) {
                this.userId = jsonObject.getString("userId");
            }
            if (jsonObject.has("liveId")) {
                this.liveId = jsonObject.getString("liveId");
            }
            if (jsonObject.has("title")) {
                this.title = jsonObject.getString("title");
            }
            if (jsonObject.has("lastRecord")) {
                this.lastRecord = jsonObject.getLong("lastRecord");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", this.userId);
            jsonObject.put("liveId", this.liveId);
            jsonObject.put("title", this.title);
            jsonObject.put("lastRecord", this.lastRecord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The user and the title are kept; only the live video and its record time are cleared.
     */
    @Override
    public void reset() {
        this.liveId = "";
        this.lastRecord = 0;
    }
}
