/*
 * Stores a title, summary and id for a live broadcast, rebuilt from a JSON string and written back
 * under the same three keys.
 */
package com.melsatra.insta360one2.live.liveinfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WbLiveInfo extends LiveInfo {
    public String mTitle;
    public String mSummary;
    public String mId;

    public WbLiveInfo() {
        super(null);
    }

    /**
     * Keys absent from the JSON leave their fields null; a malformed string throws while building
     * the JSONObject, is only logged, and leaves every field null.
     */
    public WbLiveInfo(String json) {
        super(json);
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject(json);
            if (jsonObject.has("title")) {
                mTitle = jsonObject.getString("title");
            }
            if (jsonObject.has("summary")) {
                mSummary = jsonObject.getString("summary");
            }

            if (jsonObject.has("id")) {
                mId = jsonObject.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so fields never set are left out
            // of the output.
            jsonObject.put("title", mTitle);
            jsonObject.put("summary", mSummary);
            jsonObject.put("id", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public void reset() {
        // Clears to empty strings rather than null, so a later toJson writes all three keys.
        mTitle = "";
        mSummary = "";
        mId = "";
    }
}
