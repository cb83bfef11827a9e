/*
 * Represents one selectable Facebook share target, which is a timeline, a group or a page, with
 * its id, its display name and an extra string that the uploader uses as the page access token.
 * toJson and the JSONObject constructor use the same four keys, so saved items can be rebuilt.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook;

import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;

import org.json.JSONException;
import org.json.JSONObject;

public class FbParamsItemItem implements ISelectParamsItem {

    private String mExtraAccessToken;
    private GroupKey mGroupKey;
    private String mId;
    private String mName;

    public FbParamsItemItem(GroupKey key, String id, String name, String token) {
        this.mId = id;
        this.mName = name;
        this.mGroupKey = key;
        this.mExtraAccessToken = token;
    }

    /**
     * Missing keys leave their fields null. An unknown "key" string makes valueOf throw
     * IllegalArgumentException, which the JSONException catch does not handle.
     */
    public FbParamsItemItem(JSONObject object) {
        try {
            if (object.has("id")) {
                mId = object.getString("id");
            }
            if (object.has("name")) {
                mName = object.getString("name");
            }
            if (object.has("key")) {
                mGroupKey = GroupKey.valueOf(object.getString("key"));
            }
            if (object.has("extra")) {
                mExtraAccessToken = object.getString("extra");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", mId);
            object.put("name", mName);
            // Throws a NullPointerException if the group key was never set, for example when it
            // was built from JSON without a "key" entry.
            object.put("key", mGroupKey.name());
            object.put("extra", mExtraAccessToken);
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

    public GroupKey getGroupKey() {
        return mGroupKey;
    }

    public String getExtra() {
        return mExtraAccessToken;
    }

    public enum GroupKey {
        TimeLine, Group, Page
    }
}
