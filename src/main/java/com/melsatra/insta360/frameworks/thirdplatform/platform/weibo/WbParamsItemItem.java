/*
 * Holds one selectable Weibo option as an id and a label, and turns it into a JSONObject with "id"
 * and "name" keys and back.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.weibo;

import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Weibo audience choice: the privacy value as id ("everyone" or "self") and its label.
 */
public class WbParamsItemItem implements ISelectParamsItem {

    private String mId;
    private String mName;

    public WbParamsItemItem(String id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * Absent keys leave their fields null.
     */
    public WbParamsItemItem(JSONObject object) {
        // If reading "id" throws, the catch skips "name" too, so both fields stay null.
        try {
            if (object.has("id")) {
                mId = object.getString("id");
            }
            if (object.has("name")) {
                mName = object.getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // On org.json a put with a null value removes the key, so a null field is simply
            // absent and the JSONObject constructor reads it back as null.
            object.put("id", mId);
            object.put("name", mName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }
}
